package com.dropbox.client2.session;

/** Stand-in for the Dropbox SDK v1 Session: the access type, isLinked() and unlink(). */
public interface Session
{
  enum AccessType { DROPBOX, APP_FOLDER }

  boolean isLinked();

  void unlink();
}
