package com.evernote.client.a;

/** Stand-in for the Evernote SDK's ApplicationInfo (obfuscated com.evernote.client.a.a): the app's identity. */
public class a_2
{
  public final String consumerKey, consumerSecret, host, appName, appVersion;

  public a_2(String consumerKey, String consumerSecret, String host, String appName, String appVersion)
  {
    this.consumerKey = consumerKey;
    this.consumerSecret = consumerSecret;
    this.host = host;
    this.appName = appName;
    this.appVersion = appVersion;
  }
}
