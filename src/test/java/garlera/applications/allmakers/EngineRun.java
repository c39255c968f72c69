package garlera.applications.allmakers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import garlera.applications.engine.EngineStandIn;

/** Starts PlanMaker as Android would and lets the UI thread handle the packets of the engine stand-in. */
final class EngineRun
{
  static ActivityController<MainGarleRaClass> controller;

  static MainGarleRaClass start(String... packets) throws InterruptedException
  {
    EngineStandIn.reset();
    controller = Robolectric.buildActivity(MainGarleRaClass.class).setup().windowFocusChanged(true);
    MainGarleRaClass activity = controller.get();
    // Packets are played only after the render thread has ended.
    FrameGarleRaClass.renderThread.join();
    play(packets);
    return activity;
  }

  static void play(String... packets)
  {
    for (String packet : packets)
      EngineStandIn.queue(packet);
    // The idle handler runs when the main looper becomes idle after a message
    new Handler(getMainLooper()).post(() -> { });
    // Advances the paused looper's clock by 100 ms so delayed messages posted while handling
    // packets also run.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** The last call to the engine with this code, or null. */
  static EngineStandIn.Call last(int code)
  {
    EngineStandIn.Call found = null;
    for (EngineStandIn.Call call : EngineStandIn.calls())
      if (call.code == code && call.method.equals("libIO"))
        found = call;
    return found;
  }

  static String text(EngineStandIn.Call call)
  {
    // Call bytes hold text as UTF-16 little-endian.
    return new String(call.bytes, StandardCharsets.UTF_16LE);
  }
}
