package com.dropbox.client2.session;

/** Stand-in for the Dropbox SDK v1 AppKeyPair: the application's key and secret. */
public class AppKeyPair
{
  public final String key, secret;

  public AppKeyPair(String key, String secret)
  {
    this.key = key;
    this.secret = secret;
  }
}
