package com.evernote.a.d;

/** Stand-in for Evernote's UserStore.Client (obfuscated com.evernote.a.d.f). The account folder of the note store stand-in
 *  answers the version check; it keeps no passwords, so a sign-in with user name and password is refused. */
public class f
{
  final a.a.a.b.a_2 in, out;

  public f(a.a.a.b.a_2 in, a.a.a.b.a_2 out)
  {
    this.in = in;
    this.out = out;
  }

  /** checkVersion(client name, major, minor) */
  public boolean a(String clientName) throws a.a.a.e
  {
    if (System.getProperty("evernote.account") == null)
      throw new a.a.a.e("no Evernote server");
    return true;
  }

  /** authenticate(user, password, consumer key, consumer secret) */
  public a_2 a(String user, String password, String key, String secret) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e
  {
    a(user);
    throw new com.evernote.a.a.f();
  }
}
