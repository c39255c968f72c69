package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 DropboxFileSizeException (obfuscated b). */
public class b extends com.dropbox.client2.exception.DropboxException
{
}
