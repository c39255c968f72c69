package com.evernote.a.a;

/** Stand-in for Evernote's EDAMUserException (obfuscated com.evernote.a.a.f). */
public class f extends Exception
{
}
