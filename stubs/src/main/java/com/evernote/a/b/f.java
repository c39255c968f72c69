package com.evernote.a.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.evernote.a.c.d;
import com.evernote.a.c.g;
import com.evernote.a.c.l;
import com.evernote.a.c.r;
import com.evernote.a.c.t;

/**
 * Stand-in for Evernote's NoteStore.Client (obfuscated com.evernote.a.b.f), with the members the file
 * manager calls. No Evernote server is reached: the account is a local folder named by the system property
 * evernote.account, a folder per notebook, in it a folder per note (its ENML in the file ".enml") holding the
 * note's attachments as files. GUIDs are name-based UUIDs of these paths, an attachment's with its MD5, so new
 * data makes a new resource; a note without attachments has no resource list (null), as Evernote leaves that
 * field unset. Without the property every call fails as a network error; an empty token is
 * refused, and a file "expired" in the account folder ends the login (AUTH_EXPIRED) for the next call.
 */
public class f
{
  final a.a.a.b.a_2 in, out;

  public f(a.a.a.b.a_2 in, a.a.a.b.a_2 out)
  {
    this.in = in;
    this.out = out;
  }

  /** The account folder, for a call with this token. */
  static File account(String token) throws com.evernote.a.a.f, a.a.a.e
  {
    String folder = System.getProperty("evernote.account");
    if (folder == null)
      throw new a.a.a.e("no Evernote server");
    if (token == null || token.length() == 0 || new File(folder, "expired").delete())
      throw new com.evernote.a.a.f();
    return new File(folder);
  }

  static String guid(String path)
  {
    return UUID.nameUUIDFromBytes(path.getBytes()).toString();
  }

  /** The folders (notebooks, notes) or the files (attachments) in a folder, by name, hidden ones left out. */
  static List<File> list(File folder, boolean folders)
  {
    List<File> found = new ArrayList<File>();
    File[] files = folder.listFiles();
    if (files != null)
      for (File file : files)
        if (file.isDirectory() == folders && !file.getName().startsWith("."))
          found.add(file);
    java.util.Collections.sort(found);
    return found;
  }

  static byte[] read(File file) throws a.a.a.e
  {
    try
    {
      byte[] data = new byte[(int) file.length()];
      InputStream input = new FileInputStream(file);
      for (int n = 0; n < data.length; )
        n += input.read(data, n, data.length - n);
      input.close();
      return data;
    }
    catch (IOException e)
    {
      throw new a.a.a.e(e.getMessage());
    }
  }

  static byte[] md5(byte[] data) throws a.a.a.e
  {
    try
    {
      return MessageDigest.getInstance("MD5").digest(data);
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      throw new a.a.a.e(e.getMessage());
    }
  }

  static String path(File file)
  {
    return file.getParentFile().getParentFile().getName() + "/" + file.getParentFile().getName() + "/" + file.getName();
  }

  static l notebook(File folder)
  {
    l notebook = new l();
    notebook.guid = guid(folder.getName());
    notebook.name = folder.getName();
    return notebook;
  }

  static r resource(File file, boolean withData) throws a.a.a.e
  {
    r resource = new r();
    resource.data = new d();
    byte[] body = read(file);
    resource.data.bodyHash = md5(body);
    resource.data.body = withData ? body : null;
    resource.guid = guid(path(file) + ":" + resource.data.c());
    resource.noteGuid = guid(file.getParentFile().getParentFile().getName() + "/" + file.getParentFile().getName());
    resource.mime = "application/octet-stream";
    resource.attributes = new t();
    resource.attributes.fileName = file.getName();
    resource.attributes.sourceUrl = file.toURI().toString();
    resource.attributes.timestamp = file.lastModified();
    return resource;
  }

  static g note(File folder, boolean withContent) throws a.a.a.e
  {
    g note = new g();
    note.guid = guid(folder.getParentFile().getName() + "/" + folder.getName());
    note.title = folder.getName();
    note.notebookGuid = guid(folder.getParentFile().getName());
    File enml = new File(folder, ".enml");
    if (withContent)
      note.content = enml.exists() ? new String(read(enml)) : "<en-note></en-note>";
    for (File file : list(folder, false))
      note.a(resource(file, false));
    return note;
  }

  /** The notebook (depth 1), note (2) or attachment (3) with this GUID. */
  static File find(File account, String guid, int depth) throws com.evernote.a.a.b, a.a.a.e
  {
    for (File notebook : list(account, true))
    {
      if (depth == 1 && guid(notebook.getName()).equals(guid))
        return notebook;
      for (File note : list(notebook, true))
      {
        if (depth == 2 && guid(notebook.getName() + "/" + note.getName()).equals(guid))
          return note;
        for (File file : depth == 3 ? list(note, false) : new ArrayList<File>())
          if (resource(file, false).guid.equals(guid))
            return file;
      }
    }
    throw new com.evernote.a.a.b();
  }

  static void write(File file, String text) throws a.a.a.e
  {
    try
    {
      OutputStream output = new FileOutputStream(file);
      output.write(text.getBytes());
      output.close();
    }
    catch (IOException e)
    {
      throw new a.a.a.e(e.getMessage());
    }
  }

  /** listNotebooks(token) */
  public List<l> a(String token) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e
  {
    List<l> notebooks = new ArrayList<l>();
    for (File folder : list(account(token), true))
      notebooks.add(notebook(folder));
    return notebooks;
  }

  /** findNotesMetadata(token, filter, 0, N, spec) */
  public aj a(String token, a_2 filter, ak spec) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    aj found = new aj();
    found.notes = new ArrayList<c>();
    // Every note of the notebook is returned. In Evernote, by contrast, the offset and the maximum
    // count of the call limit the list.
    for (File folder : list(find(account(token), filter.notebookGuid, 1), true))
    {
      c entry = new c();
      entry.guid = note(folder, false).guid;
      entry.title = spec.includeTitle ? folder.getName() : null;
      found.notes.add(entry);
    }
    return found;
  }

  /** createNotebook(token, notebook) */
  public l a(String token, l notebook) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e
  {
    File folder = new File(account(token), notebook.name);
    if (!folder.mkdir())
      throw new com.evernote.a.a.f();
    return notebook(folder);
  }

  /** createNote(token, note) */
  public g a(String token, g note) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    File folder = new File(find(account(token), note.notebookGuid, 1), note.title);
    if (!folder.mkdir())
      throw new com.evernote.a.a.f();
    write(new File(folder, ".enml"), note.content);
    return note(folder, false);
  }

  /** getNote(token, guid, withContent, ...) */
  public g a(String token, String guid, boolean withContent) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    return note(find(account(token), guid, 2), withContent);
  }

  /** getResource(token, guid, withData, ..., withAttributes, ...) */
  public r a(String token, String guid) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    return resource(find(account(token), guid, 3), true);
  }

  /** updateNote(token, note): the content, the attachments it keeps by GUID and the new ones with their data */
  public g b(String token, g note) throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
  {
    File folder = find(account(token), note.guid, 2);
    write(new File(folder, ".enml"), note.content);
    List<String> kept = new ArrayList<String>();
    for (r resource : note.resources)
      kept.add(resource.guid);
    for (File file : list(folder, false))
      if (!kept.contains(resource(file, false).guid))
        file.delete();
    try
    {
      for (r resource : note.resources)
        if (resource.guid == null)
        {
          OutputStream output = new FileOutputStream(new File(folder, resource.attributes.fileName));
          resource.data.write(output);
          output.close();
        }
    }
    catch (IOException e)
    {
      throw new a.a.a.e(e.getMessage());
    }
    return note(folder, false);
  }
}
