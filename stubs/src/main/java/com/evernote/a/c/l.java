package com.evernote.a.c;

/** Stand-in for Evernote's Notebook (obfuscated l): a() guid, b() name, a(name) sets the name. */
public class l
{
  public String guid, name;

  public String a()
  {
    return guid;
  }

  public String b()
  {
    return name;
  }

  public void a(String name)
  {
    this.name = name;
  }
}
