package a.a.a.c;

/** Stand-in for Thrift's TTransport (obfuscated name not visible in the callers), base of the app's HttpTransport2. */
public abstract class a_2
{
}
