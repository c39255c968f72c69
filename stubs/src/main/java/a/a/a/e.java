package a.a.a;

/** Stand-in for the Thrift TException of Evernote's libthrift (obfuscated a.a.a.e): a network or protocol failure. */
public class e extends Exception
{
  public e(String message)
  {
    super(message);
  }
}
