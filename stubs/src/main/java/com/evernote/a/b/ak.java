package com.evernote.a.b;

/** Stand-in for Evernote's NotesMetadataResultSpec (obfuscated ak): a() asks for the titles. */
public class ak
{
  public boolean includeTitle;

  public void a()
  {
    includeTitle = true;
  }
}
