package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 DropboxServerException (obfuscated h): HTTP status b and error body a. */
public class h extends com.dropbox.client2.exception.DropboxException
{
  public int b;
  public i a;
}
