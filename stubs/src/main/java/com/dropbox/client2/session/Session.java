package com.dropbox.client2.session;

/** Stand-in for the Dropbox SDK v1 Session: the access type and unlink(). */
public interface Session
{
  enum AccessType { DROPBOX, APP_FOLDER }

  void unlink();
}
