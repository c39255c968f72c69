package com.evernote.a.a;

/** Stand-in for Evernote's EDAMSystemException (obfuscated com.evernote.a.a.d). */
public class d extends Exception
{
}
