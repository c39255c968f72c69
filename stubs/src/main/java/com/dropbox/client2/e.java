package com.dropbox.client2;

import java.util.List;

/** Stand-in for DropboxAPI.Entry (obfuscated e): bytes a, isDir d, modified e, size i, contents n, path g. */
public class e
{
  public long a;
  public boolean d;
  public String e;
  public String g;
  public String i;
  public List<e> n;

  /** fileName() */
  public String a()
  {
    return g.substring(g.lastIndexOf('/') + 1);
  }
}
