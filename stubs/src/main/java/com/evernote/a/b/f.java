package com.evernote.a.b;

import java.util.List;

/**
 * Stand-in for Evernote's NoteStore.Client (obfuscated com.evernote.a.b.f), with the members the file
 * manager calls. No Evernote server is reached from here: every call fails as a network error.
 */
public class f
{
  final a.a.a.b.a_2 in, out;

  public f(a.a.a.b.a_2 in, a.a.a.b.a_2 out)
  {
    this.in = in;
    this.out = out;
  }

  private static a.a.a.e unreachable()
  {
    return new a.a.a.e("no Evernote server");
  }

  /** listNotebooks(token) */
  public List<com.evernote.a.c.l> a(String token) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e
  {
    throw unreachable();
  }

  /** findNotesMetadata(token, filter, 0, N, spec) */
  public aj a(String token, a_2 filter, ak spec) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    throw unreachable();
  }

  /** createNotebook(token, notebook) */
  public com.evernote.a.c.l a(String token, com.evernote.a.c.l notebook) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e
  {
    throw unreachable();
  }

  /** createNote(token, note) */
  public com.evernote.a.c.g a(String token, com.evernote.a.c.g note) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    throw unreachable();
  }

  /** getNote(token, guid, withContent, ...) */
  public com.evernote.a.c.g a(String token, String guid, boolean withContent) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    throw unreachable();
  }

  /** getResource(token, guid, withData, ..., withAttributes, ...) */
  public com.evernote.a.c.r a(String token, String guid) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    throw unreachable();
  }

  /** updateNote(token, note) */
  public com.evernote.a.c.g b(String token, com.evernote.a.c.g note) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    throw unreachable();
  }
}
