package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 DropboxIOException (obfuscated c). */
public class c extends com.dropbox.client2.exception.DropboxException
{
}
