package com.google.a.a.a;

/**
 * Stand-in for the licence checker of Google's licence verification library. The licence server
 * cannot be reached here, so it always refuses: the callback hears b(), whatever it is given.
 */
public class LicenseChecker
{
  /** Check the licence and report the answer to the callback. */
  public void checkAccess(m callback)
  {
    callback.b();
  }
}
