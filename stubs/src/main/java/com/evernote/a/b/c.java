package com.evernote.a.b;

/** Stand-in for Evernote's NoteMetadata (obfuscated c): a() guid, b() title. */
public class c
{
  public String guid, title;

  public String a()
  {
    return guid;
  }

  public String b()
  {
    return title;
  }
}
