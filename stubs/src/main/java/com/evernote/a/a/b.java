package com.evernote.a.a;

/** Stand-in for Evernote's EDAMNotFoundException (obfuscated com.evernote.a.a.b). */
public class b extends Exception
{
}
