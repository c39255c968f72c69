package com.dropbox.client2.exception;

/** Stand-in for the Dropbox SDK v1 DropboxException, base of the errors in com.dropbox.client2.a. */
public class DropboxException extends Exception
{
}
