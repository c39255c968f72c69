package com.evernote.client.oauth.android;

import java.io.File;

/**
 * Stand-in for the Evernote SDK's EvernoteSession of July 2012 (obfuscated b): a() logOut, b() the token,
 * c() a note store client, d() the authentication result. The note store is the stand-in's account folder.
 */
public class b
{
  final com.evernote.client.a.a_2 applicationInfo;
  a_2 authentication;
  final File tempDir;

  public b(com.evernote.client.a.a_2 applicationInfo, a_2 authentication, File tempDir)
  {
    this.applicationInfo = applicationInfo;
    this.authentication = authentication;
    this.tempDir = tempDir;
  }

  public b(com.evernote.client.a.a_2 applicationInfo, File tempDir)
  {
    this(applicationInfo, null, tempDir);
  }

  public void a()
  {
    authentication = null;
  }

  public String b()
  {
    return authentication == null ? null : authentication.authToken;
  }

  public com.evernote.a.b.f c() throws a.a.a.c.b
  {
    return new com.evernote.a.b.f(null, null);
  }

  public a_2 d()
  {
    return authentication;
  }
}
