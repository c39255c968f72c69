package a.a.a.b;

/** Stand-in for Thrift's TBinaryProtocol (obfuscated a.a.a.b.a): the protocol over a transport. */
public class a_2
{
  public final a.a.a.c.a_2 transport;

  public a_2(a.a.a.c.a_2 transport)
  {
    this.transport = transport;
  }
}
