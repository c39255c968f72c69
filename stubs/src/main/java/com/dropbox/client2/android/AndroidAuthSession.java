package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/** Stand-in for the Dropbox SDK v1 AndroidAuthSession: the app keys, the access type and the user's token pair until unlink(). */
public class AndroidAuthSession implements Session
{
  public final AppKeyPair appKeys;
  public final AccessType accessType;
  public AccessTokenPair accessTokens;

  public AndroidAuthSession(AppKeyPair appKeys, AccessType accessType)
  {
    this(appKeys, accessType, null);
  }

  public AndroidAuthSession(AppKeyPair appKeys, AccessType accessType, AccessTokenPair accessTokens)
  {
    this.appKeys = appKeys;
    this.accessType = accessType;
    this.accessTokens = accessTokens;
  }

  public boolean isLinked()
  {
    return accessTokens != null;
  }

  public void unlink()
  {
    accessTokens = null;
  }
}
