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
    // Cleared before sending, so only a later hover arms it again.
    active = false;
    FrameGarleRaClass.sendPointer(1, x, y);
  }
}
