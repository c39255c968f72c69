package com.evernote.a.b;

/** Stand-in for Evernote's NoteFilter (obfuscated com.evernote.a.b.a): a(guid) sets the notebook. */
public class a_2
{
  public String notebookGuid;

  public void a(String guid)
  {
    notebookGuid = guid;
  }
}
