package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;

/** Stand-in for DropboxAPI.UploadRequest (obfuscated h): a() abort, b() upload. */
public interface h
{
  void a();

  e b() throws DropboxException;
}
