package a.a.a.c;

/** Stand-in for Thrift's TTransportException (obfuscated a.a.a.c.b). */
public class b extends a.a.a.e
{
  public b(String message)
  {
    super(message);
  }
}
