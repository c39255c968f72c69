package com.evernote.a.b;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Evernote's NotesMetadataList (obfuscated aj): a() iterates the notes found. */
public class aj
{
  public List<c> notes;

  public Iterator<c> a()
  {
    return notes.iterator();
  }
}
