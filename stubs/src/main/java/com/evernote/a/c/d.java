package com.evernote.a.c;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for Evernote's Data (its obfuscated name is not visible in the callers): a() MD5 of the body, d() body,
 *  c() the hash in hex; write sends the body to the service as Thrift's write(TProtocol) does. */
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

  public void write(OutputStream out) throws IOException
  {
    out.write(body);
  }
}
