package com.evernote.client.oauth.android;

/** Stand-in for the Evernote SDK's AuthenticationResult (obfuscated a): token, note store URL, web API prefix, user id; c() the web API prefix. */
public class a_2
{
  public final String authToken, noteStoreUrl, webApiUrlPrefix;
  public final int userId;

  public a_2(String authToken, String noteStoreUrl, String webApiUrlPrefix, int userId)
  {
    this.authToken = authToken;
    this.noteStoreUrl = noteStoreUrl;
    this.webApiUrlPrefix = webApiUrlPrefix;
    this.userId = userId;
  }

  public String c()
  {
    return webApiUrlPrefix;
  }
}
