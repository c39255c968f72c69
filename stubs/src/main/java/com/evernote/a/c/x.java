package com.evernote.a.c;

/** Stand-in for Evernote's User (obfuscated x): the shard id. */
public class x
{
  public String shardId;

  public void a(String shardId)
  {
    this.shardId = shardId;
  }

  public String a()
  {
    return shardId;
  }
}
