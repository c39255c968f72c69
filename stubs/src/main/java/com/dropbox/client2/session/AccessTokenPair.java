package com.dropbox.client2.session;

/** Stand-in for the Dropbox SDK v1 AccessTokenPair: the user's token key and secret. */
public class AccessTokenPair
{
  public final String key, secret;

  public AccessTokenPair(String key, String secret)
  {
    this.key = key;
    this.secret = secret;
  }
}
