package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 DropboxPartialFileException (obfuscated f). */
public class f extends com.dropbox.client2.exception.DropboxException
{
}
