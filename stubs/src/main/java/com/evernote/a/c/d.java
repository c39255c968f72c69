package com.evernote.a.c;

/** Stand-in for Evernote's Data (its obfuscated name is not visible in the callers): a() MD5 of the body, d() body, c() the hash in hex. */
public class d
{
  public byte[] bodyHash, body;

  public byte[] a()
  {
    return bodyHash;
  }

  public byte[] d()
  {
    return body;
  }

  public String c()
  {
    StringBuilder hex = new StringBuilder();
    for (byte b : bodyHash)
      hex.append(String.format("%02x", b));
    return hex.toString();
  }
}
