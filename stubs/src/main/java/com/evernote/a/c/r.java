package com.evernote.a.c;

/** Stand-in for Evernote's Resource (obfuscated r): guid, note guid, data, mime type and attributes. */
public class r
{
  public String guid, noteGuid, mime;
  public d data;
  public t attributes;

  public String a()
  {
    return guid;
  }

  public String b()
  {
    return noteGuid;
  }

  public d c()
  {
    return data;
  }

  public t d()
  {
    return attributes;
  }

  public void a(d data)
  {
    this.data = data;
  }

  public void a(String mime)
  {
    this.mime = mime;
  }

  public void a(t attributes)
  {
    this.attributes = attributes;
  }
}
