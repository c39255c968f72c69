package com.dropbox.client2.a;

/** Stand-in for DropboxServerException.Error (obfuscated i): error a, userError b. */
public class i
{
  public String a, b;
}
