package com.evernote.a.d;

/** Stand-in for Evernote's userstore AuthenticationResult (obfuscated com.evernote.a.d.a): a() token, b() user. */
public class a_2
{
  public String token;
  public com.evernote.a.c.x user;

  public String a()
  {
    return token;
  }

  public com.evernote.a.c.x b()
  {
    return user;
  }
}
