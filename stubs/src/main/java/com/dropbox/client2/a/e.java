package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 DropboxParseException (obfuscated e). */
public class e extends com.dropbox.client2.exception.DropboxException
{
}
