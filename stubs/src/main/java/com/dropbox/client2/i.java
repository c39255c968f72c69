package com.dropbox.client2;

/** Stand-in for the SDK's ProgressListener (obfuscated i): a(bytes) reports the bytes moved so far. */
public abstract class i
{
  public abstract void a(long bytes);
}
