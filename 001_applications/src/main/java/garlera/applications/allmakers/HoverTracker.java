package garlera.applications.allmakers;

// ***** Pointer hovering over the document view, passed on when the UI thread is idle *****

final class HoverTracker
{
  /** A hover position waits to be sent. */
  public boolean active;
  int x, y;

  /** Send the hover position to the engine as a mouse move (event 1). */
  void handle()
  {
    active = false;
    byte[] buffer = new byte[12];
    MainGarleRaClass.putDword(buffer, 0, 1);
    MainGarleRaClass.putDword(buffer, 4, x);
    MainGarleRaClass.putDword(buffer, 8, y);
    MainGarleRaClass.libIO(7, 0, null);
    MainGarleRaClass.waitForServerResponse(9, true);
    MainGarleRaClass.libIO(6, 12, buffer);
    MainGarleRaClass.libIO(8, 0, null);
  }
}
