package com.google.a.a.a;

/**
 * Stand-in for the callback of Google's licence verification library (obfuscated name m):
 * a() licence allowed, b() not allowed, c() the check failed with an error.
 */
public interface m
{
  void a();

  void b();

  void c();
}
