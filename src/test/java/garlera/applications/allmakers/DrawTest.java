package garlera.applications.allmakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts a fresh activity through EngineRun.start, so the state these tests assert on
 * comes from the packets played in that test.
 */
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
    // The flush is answered only once the view has been drawn. Before screen() runs there must be
    // no call with code 18.
    assertNull(EngineRun.last(18));

    Bitmap shown = screen();
    // Packet colours are in 0x00BBGGRR order: 0x00FF0000 must come out as BLUE and 0x00FFFFFF as
    // WHITE.
    assertEquals(Color.BLUE, shown.getPixel(40, 50));
    assertEquals(Color.WHITE, shown.getPixel(100, 50));
    assertNotNull(EngineRun.last(18));
    // Drawing the view answers the pending flush and resets its time to 0.
    assertEquals(0, FrameGarleRaClass.pendingFlushTime);

    // A gray frame (2x1, grays 200 and 100) is a mask for the colour: red at 200/255 over white
    EngineRun.play("19 0 7 1 255 0 0 150 150 2 1 b200 b100");
    int masked = FrameGarleRaClass.bitmapCache.getBitmap(0).getPixel(150, 150);
    assertEquals(255, Color.red(masked));
    // Red at 200/255 over white keeps red at 255 and leaves green at 255 - 200 = 55. The delta of
    // 1 allows for rounding in the blend.
    assertEquals(55, Color.green(masked), 1);
  }

  @Test
  public void copiesAndFillsKeepTheLogicalOperation() throws Exception
  {
    // Yellow background; in AND mode a copy from bitmap 1, then a cyan fill: yellow AND cyan is green
    EngineRun.start("4 0 200 200 0", "56 200 200", "1 1 0x0000FFFF", "2 0 0 0 200 200", "4 1 10 10 0",
        "21 1", "6 0 0 0 10 10 1 0 0", "1 1 0x00FFFF00", "2 0 50 50 60 60");
    // Bitwise AND of 0xFFFF00 (yellow) and 0x00FFFF (cyan) is 0x00FF00. Any other blend mode would
    // leave cyan here.
    assertEquals(Color.GREEN, FrameGarleRaClass.bitmapCache.getBitmap(0).getPixel(55, 55));
  }

  @Test
  public void overlayAreaCoversAllItsClipRectangles() throws Exception
  {
    // Overlay over the whole view, clipped to two rectangles in the view's lower part (the second one left and above)
    EngineRun.start("4 0 200 200 0", "56 200 200", "81 1 0 0 320 451 2 100 380 150 440 10 340 50 400");
    // The union of (100,380,150,440) and (10,340,50,400) is (10,340,150,440). The second rectangle
    // supplies left and top, the first supplies right and bottom.
    assertEquals(new Rect(10, 340, 150, 440), MainGarleRaClass.jcRect);
    assertEquals(0xC1, MainGarleRaClass.jcOnFlags);
  }

  @Test
  public void clipRegionCutsWhatIsDrawnAfterIt() throws Exception
  {
    // Clip to two rectangles, then fill across both and the gap between them
    EngineRun.start("4 0 200 200 0", "56 200 200", "3 2 0 0 50 100 100 0 150 100",
        "1 1 0x000000FF", "2 0 0 0 200 100", "3 1 0 0 200 200", "1 1 0x0000FF00", "2 0 0 150 10 160");

    Bitmap display = FrameGarleRaClass.bitmapCache.getBitmap(0);
    // Inside the clip rectangles (0..50 and 100..150) the red fill lands. In the gap at 75 and
    // beyond 150 the black display stays.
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
    // Each 1000x1000 ARGB bitmap takes 4,000,000 bytes. Adding four of them pushes the total over
    // the cache budget.
    EngineRun.play("4 2 1000 1000 1", "4 3 1000 1000 1", "4 4 1000 1000 1", "4 5 1000 1000 1");

    BitmapCache cache = FrameGarleRaClass.bitmapCache;
    // A swapped-out bitmap has a null slot in bitmaps and a file in files.
    assertNull(cache.bitmaps[1]);
    assertNotNull(cache.files[1]);

    // Reading its pixels brings it back
    EngineRun.play("30 1 500 500 1 1 32 0");
    byte[] pixel = EngineRun.last(16).bytes;
    assertEquals(Color.RED, MainGarleRaClass.getDword(pixel, 0));
    assertNotNull(cache.bitmaps[1]);

    // Where the OpenGL layer got ready, switching to it clears the cache; back on bitmaps, they swap as before
    MainGarleRaClass.openGlSuccessStage = 3;
    // Switching to OpenGL and back clears the cache, so five more 4 MB bitmaps are needed to
    // exceed the budget again.
    EngineRun.play("77 b1", "77 b0", "4 6 1000 1000 1", "4 7 1000 1000 1", "4 8 1000 1000 1", "4 9 1000 1000 1", "4 10 1000 1000 1");
    assertNull(cache.bitmaps[6]);
    assertNotNull(cache.files[6]);
  }

  @Test
  public void swappingInKeepsTheActiveBitmapAndFreesEnoughOfTheOthers() throws Exception
  {
    // Bitmap 1 (4 MB) swaps out while 2 to 14 (1 MB each) are made; 3 is drawn on
    EngineRun.start("4 0 200 200 0", "56 200 200", "4 1 1000 1000 1");
    // Thirteen 500x500 bitmaps at 1 MB each fill the cache while bitmap 1 is already swapped out.
    for (int id = 2; id <= 14; id++)
      EngineRun.play("4 " + id + " 500 500 1");
    EngineRun.play("1 1 0x000000FF", "2 3 0 0 10 10");
    BitmapCache cache = FrameGarleRaClass.bitmapCache;
    assertNull(cache.bitmaps[1]);

    // Reading bitmap 1 brings it back: the oldest bitmaps but the one drawn on make room for it
    EngineRun.play("30 1 0 0 1 1 32 0");
    assertNotNull(cache.bitmaps[1]);
    // Bitmap 3 stays despite being among the oldest, because it is the one last drawn on. Bitmaps
    // 2 and 4, the oldest of the others, are freed.
    assertNotNull(cache.bitmaps[3]);
    assertNull(cache.bitmaps[2]);
    assertNull(cache.bitmaps[4]);
  }
}
