package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Dropbox SDK v1 API client (DropboxAPI), with the members the file manager calls
 * under their real and their obfuscated names. No Dropbox server is reached from here: every call
 * that would need one fails as "Dropbox couldn't be contacted".
 */
public class DropboxAPI<SESS_T extends Session>
{
  private final SESS_T session;

  public DropboxAPI(SESS_T session)
  {
    this.session = session;
  }

  public SESS_T getSession()
  {
    return session;
  }

  public e createFolder(String path) throws DropboxException
  {
    throw new com.dropbox.client2.a.c();
  }

  /** metadata(path, fileLimit, hash, list, rev) */
  public e a(String path, int fileLimit, boolean list) throws DropboxException
  {
    throw new com.dropbox.client2.a.c();
  }

  /** getFile(path, rev, stream, listener) */
  public Object a(String path, OutputStream os, i listener) throws DropboxException
  {
    throw new com.dropbox.client2.a.c();
  }

  /** putFileOverwriteRequest(path, stream, length, listener) */
  public h a(String path, InputStream is, long length, i listener) throws DropboxException
  {
    throw new com.dropbox.client2.a.c();
  }
}
