package com.evernote.a.c;

/** Stand-in for Evernote's ResourceAttributes (obfuscated t): file name, time stamp, attachment flag, source URL. */
public class t
{
  public String fileName, sourceUrl;
  public long timestamp;
  public boolean attachment;

  public void a(String fileName)
  {
    this.fileName = fileName;
  }

  public void a(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public void c()
  {
    attachment = true;
  }

  public String a()
  {
    return sourceUrl;
  }

  public String b()
  {
    return fileName;
  }
}
