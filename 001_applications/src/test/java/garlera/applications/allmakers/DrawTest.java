package garlera.applications.allmakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawTest
{
  /** The document view as it appears on screen. */
  private static Bitmap screen()
  {
    FrameGarleRaClass view = MainGarleRaClass.frameView;
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void documentTheEngineDrawsAppearsAndTheFlushIsAnswered() throws Exception
  {
    // Display bitmap, white background, a blue rectangle, flush
    EngineRun.start("4 0 200 200 0", "56 200 200", "1 1 0x00FFFFFF", "2 0 0 0 200 200",
        "1 1 0x00FF0000", "2 0 20 30 60 70", "36");
    assertNull(EngineRun.last(18));

    Bitmap shown = screen();
    assertEquals(Color.BLUE, shown.getPixel(40, 50));
    assertEquals(Color.WHITE, shown.getPixel(100, 50));
    assertNotNull(EngineRun.last(18));
    assertEquals(0, FrameGarleRaClass.pendingFlushTime);
  }

  @Test
  public void clipRegionCutsWhatIsDrawnAfterIt() throws Exception
  {
    // Clip to two rectangles, then fill across both and the gap between them
    EngineRun.start("4 0 200 200 0", "56 200 200", "3 2 0 0 50 100 100 0 150 100",
        "1 1 0x000000FF", "2 0 0 0 200 100", "3 1 0 0 200 200", "1 1 0x0000FF00", "2 0 0 150 10 160");

    Bitmap display = FrameGarleRaClass.bitmapCache.getBitmap(0);
    assertEquals(Color.RED, display.getPixel(25, 50));
    assertEquals(Color.RED, display.getPixel(125, 50));
    assertEquals(Color.BLACK, display.getPixel(75, 50));
    assertEquals(Color.BLACK, display.getPixel(175, 50));
    // A clip to everything draws everywhere again
    assertEquals(Color.GREEN, display.getPixel(5, 155));
  }

  @Test
  public void bitmapsOverTheBudgetSwapToFilesAndComeBackWithTheirPixels() throws Exception
  {
    // Bitmap 1: a red square; then bitmaps 2 to 5 of 4 MB each exceed the budget
    EngineRun.start("4 0 200 200 0", "56 200 200", "4 1 1000 1000 1", "1 1 0x000000FF", "2 1 0 0 1000 1000");
    EngineRun.play("4 2 1000 1000 1", "4 3 1000 1000 1", "4 4 1000 1000 1", "4 5 1000 1000 1");

    BitmapCache cache = FrameGarleRaClass.bitmapCache;
    assertNull(cache.bitmaps[1]);
    assertNotNull(cache.files[1]);

    // Reading its pixels brings it back
    EngineRun.play("30 1 500 500 1 1 32 0");
    byte[] pixel = EngineRun.last(16).bytes;
    assertEquals(Color.RED, MainGarleRaClass.getDword(pixel, 0));
    assertNotNull(cache.bitmaps[1]);
  }
}
