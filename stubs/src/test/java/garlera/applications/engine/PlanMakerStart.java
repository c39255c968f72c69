package garlera.applications.engine;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// ***** START EXAMPLE *****
//
// Starts PlanMaker as Android would, with the engine stand-in playing a script:
//   mvn -q test -Dtest=PlanMakerStart [-Dplanmaker.script=<file>]
// (default script: stubs/planmaker-start.script). Writes the document view to
// target/planmaker-screen.png and prints what Java sent to the engine, one call a line.

@RunWith(RobolectricTestRunner.class)
public class PlanMakerStart
{
  @Test
  public void start() throws Exception
  {
    if (System.getProperty("planmaker.script") == null)
      System.setProperty("planmaker.script", "stubs/planmaker-start.script");

    // Launch; onCreate starts the engine thread, which queues the script
    Robolectric.buildActivity(MainGarleRaClass.class).setup();
    FrameGarleRaClass.renderThread.join(10000);

    // Let the idle handler read the packets until nothing changes any more
    ShadowLooper looper = shadowOf(getMainLooper());
    for (int round = 0, quiet = 0; round < 100 && quiet < 3; round++)
    {
      int pending = EngineStandIn.pending();
      int calls = EngineStandIn.calls().size();
      looper.idle();
      looper.idleFor(Duration.ofMillis(100));    // simulated time for code that waits on SystemClock
      Thread.sleep(10);
      boolean changed = EngineStandIn.pending() != pending || EngineStandIn.calls().size() != calls;
      quiet = (EngineStandIn.pending() == 0 && !changed) ? quiet + 1 : 0;
    }

    // Draw the document view
    int width = MainGarleRaClass.frameView.getWidth();
    int height = MainGarleRaClass.frameView.getHeight();
    Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    MainGarleRaClass.frameView.draw(new Canvas(screen));
    try (FileOutputStream out = new FileOutputStream("target/planmaker-screen.png"))
    {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Document view " + width + "x" + height + " written to target/planmaker-screen.png");
    if (EngineStandIn.pending() != 0)
      System.out.println(EngineStandIn.pending() + " packets still queued");

    // What Java sent to the engine
    for (EngineStandIn.Call call : EngineStandIn.calls())
      System.out.println((call.method + " " + call.code + " " + call.length + " " + readable(call.bytes)).trim());
  }

  /** The bytes as a UTF-16LE string if they read as one, else as int32s or hex; long data is cut. */
  private static String readable(byte[] bytes)
  {
    if (bytes.length == 0)
      return "";
    String text = new String(bytes, StandardCharsets.UTF_16LE);
    boolean isText = bytes.length % 2 == 0;
    for (char c : text.toCharArray())
      isText &= (c >= 0x20 && c < 0x7F) || (c >= 0xA0 && Character.isLetter(c));
    if (isText)
      return "\"" + text + "\"";

    StringBuilder shown = new StringBuilder();
    ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    for (int i = 0; i < Math.min(bytes.length, 64); i += (bytes.length % 4 == 0) ? 4 : 1)
      shown.append(bytes.length % 4 == 0 ? " " + data.getInt(i) : String.format(" %02x", bytes[i]));
    return shown.substring(1) + (bytes.length > 64 ? " ... (" + bytes.length + " bytes)" : "");
  }
}
