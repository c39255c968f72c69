package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 DropboxUnlinkedException (obfuscated j). */
public class j extends com.dropbox.client2.exception.DropboxException
{
}
