package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Dropbox SDK v1 API client (DropboxAPI), with the members the file manager calls
 * under their real and their obfuscated names. No Dropbox server is reached: the folder named by the
 * system property planmaker.dropbox stands for the account, its root for "/"; without that setting
 * every call fails as "Dropbox couldn't be contacted" (DropboxIOException). As with the SDK and its
 * server, a session without a token pair is refused (DropboxUnlinkedException), a missing path is the
 * server error 404, and a transfer broken off (a closed output stream, an aborted upload) is a
 * DropboxPartialFileException.
 */
public class DropboxAPI<SESS_T extends Session>
{
  private final SESS_T session;

  public DropboxAPI(SESS_T session)
  {
    this.session = session;
  }

  public SESS_T getSession()
  {
    return session;
  }

  /** The account's file at a path, for a linked session. */
  private File file(String path) throws DropboxException
  {
    if (!session.isLinked())
      throw new com.dropbox.client2.a.j();
    String account = System.getProperty("planmaker.dropbox");
    if (account == null)
      throw new com.dropbox.client2.a.c();
    return new File(account, path);
  }

  private File existing(String path) throws DropboxException
  {
    File file = file(path);
    if (!file.exists())
      throw serverError(404, "Path '" + path + "' not found");
    return file;
  }

  private static com.dropbox.client2.a.h serverError(int status, String error)
  {
    com.dropbox.client2.a.h exception = new com.dropbox.client2.a.h();
    exception.b = status;
    exception.a = new com.dropbox.client2.a.i();
    exception.a.a = error;
    return exception;
  }

  /** The metadata the server gives for a file or folder: size in bytes and as text, RFC 1123 date. */
  private static e entry(File file, String path)
  {
    e entry = new e();
    entry.g = path;
    entry.d = file.isDirectory();
    entry.a = entry.d ? 0 : file.length();
    double size = entry.a;
    int unit = 0;
    for (; size >= 1024 && unit < 3; unit++)
      size /= 1024;
    entry.i = unit == 0 ? entry.a + " bytes" : String.format(Locale.US, "%.1f%s", size, new String[] { "", "KB", "MB", "GB" }[unit]);
    entry.e = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(file.lastModified()));
    return entry;
  }

  /** Moves the bytes of a transfer and reports the count so far; a failed write breaks it off. */
  private static void copy(InputStream in, OutputStream out, i listener) throws DropboxException
  {
    byte[] buffer = new byte[8192];
    long done = 0;
    for (int n; ; )
    {
      try
      {
        n = in.read(buffer);
      }
      catch (IOException e)
      {
        throw new com.dropbox.client2.a.c();
      }
      if (n < 0)
        return;
      try
      {
        out.write(buffer, 0, n);
      }
      catch (IOException e)
      {
        throw new com.dropbox.client2.a.f();
      }
      listener.a(done += n);
    }
  }

  public e createFolder(String path) throws DropboxException
  {
    File folder = file(path);
    if (folder.exists() || !folder.mkdirs())
      throw serverError(403, "There is already a file or folder at '" + path + "'");
    return entry(folder, path);
  }

  /** metadata(path, fileLimit, hash, list, rev) */
  public e a(String path, int fileLimit, boolean list) throws DropboxException
  {
    File file = existing(path);
    e entry = entry(file, path);
    if (list && entry.d)
    {
      entry.n = new ArrayList<e>();
      // fileLimit is ignored here. The SDK's server instead refuses, with status 406, a folder
      // that holds more entries than that limit.
      for (File child : file.listFiles())
        entry.n.add(entry(child, path + "/" + child.getName()));
    }
    return entry;
  }

  /** getFile(path, rev, stream, listener) */
  public Object a(String path, OutputStream os, i listener) throws DropboxException
  {
    File file = existing(path);
    try
    {
      InputStream in = new FileInputStream(file);
      try
      {
        copy(in, os, listener);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new com.dropbox.client2.a.c();
    }
    return entry(file, path);
  }

  /** putFileOverwriteRequest(path, stream, length, listener): the file replaces the account's only when it arrived whole. */
  public h a(final String path, final InputStream is, long length, final i listener) throws DropboxException
  {
    final File file = file(path);
    final File part = new File(file.getPath() + ".part");
    return new h()
    {
      private boolean aborted;
      private OutputStream out;

      /** abort() */
      public synchronized void a()
      {
        aborted = true;
        try
        {
          if (out != null)
            out.close();
        }
        catch (IOException e)
        {
        }
      }

      /** upload() */
      public e b() throws DropboxException
      {
        try
        {
          synchronized (this)
          {
            if (aborted)
              throw new com.dropbox.client2.a.f();
            part.getParentFile().mkdirs();
            out = new FileOutputStream(part);
          }
          copy(is, out, listener);
          out.close();
          if (!part.renameTo(file))
            throw new com.dropbox.client2.a.c();
          return entry(file, path);
        }
        catch (IOException e)
        {
          throw new com.dropbox.client2.a.c();
        }
        finally
        {
          part.delete();
        }
      }
    };
  }
}
