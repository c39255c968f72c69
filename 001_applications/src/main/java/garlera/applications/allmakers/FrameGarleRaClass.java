package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.AttributeSet;

// ***** DOCUMENT VIEW: shows the display bitmap the engine draws into *****

public class FrameGarleRaClass extends AndroidVersionClass
{
  /** Bitmaps of the engine by handle; handle 0 is the display bitmap. */
  public static BitmapCache bitmapCache;

  public static RenderThread renderThread;

  /** Time of a flush (command 36) not yet answered, or 0. */
  public static long pendingFlushTime;

  /** No display bitmap of the current size yet: flushes are answered at once. */
  public static boolean surfaceNeedsReset = true;

  /** The display bitmap must be created anew on the next resize. */
  public static boolean stripeStale = true;

  /** Size changes not yet reported, for bitmap (0) and OpenGL (1) mode. */
  public static boolean[] dirtyFlags = new boolean[2];
  public static int[] pendingWidths = new int[2];
  public static int[] pendingHeights = new int[2];
  public static boolean resumeRequested;

  /** Suspend counter of command 71 and the handle it belongs to. */
  public static int spareCounterH, spareCounterI;

  /** Last edit strip notification sent to the engine. */
  public static int h;

  public Canvas canvas;
  public Paint paint, bitmapPaint;
  public Region clipRegion;
  public Bitmap placeholderBitmap;
  public Bitmap[] imageBitmaps;
  public int imageCount;
  public SpriteSheet tileStore;
  public FrameBitmapCache inputHandler;
  public PatternBitmap layoutManager;
  public HoverTracker hoverTracker;

  /** Raster operation of command 21, alpha of commands 32/33, parameter of command 38. */
  public int pendingCount, alpha = 255, displayParam;
  public boolean invalidateSuppressed, visible;

  /** Position of the last touch. */
  public int touchX, touchY;

  public FrameGarleRaClass(Context context) { super(context); initFrame(); }
  public FrameGarleRaClass(Context context, AttributeSet attrs) { super(context, attrs); initFrame(); }
  public FrameGarleRaClass(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); initFrame(); }

  private void initFrame()
  {
    placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    canvas = new RegionCanvas();
    canvas.setBitmap(placeholderBitmap);
    DrawCommandHandler.activeBitmapId = -1;
    paint = new Paint();
    paint.setAntiAlias(false);
    bitmapPaint = new Paint();
    clipRegion = new Region(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    bitmapCache = new BitmapCache();
    inputHandler = new FrameBitmapCache();
    tileStore = new SpriteSheet();
    layoutManager = new PatternBitmap();
    hoverTracker = new HoverTracker();
  }

  /** Canvas whose region clipping takes effect on every SDK; newer ones ignore clipRegion. */
  private static final class RegionCanvas extends Canvas
  {
    @Override
    public boolean clipRegion(Region region, Region.Op op)
    {
      // Regions are in device coordinates
      Matrix matrix = getMatrix();
      if (op == Region.Op.REPLACE)
      {
        restoreToCount(1);
        save();
        op = Region.Op.INTERSECT;
      }
      setMatrix(null);
      boolean notEmpty = clipPath(region.getBoundaryPath(), op);
      setMatrix(matrix);
      return notEmpty;
    }
  }

  /** Mark an area of the display bitmap for redrawing. */
  public void invalidateRegion(int left, int top, int right, int bottom)
  {
    invalidate(left, top, right, bottom);
  }

  @Override
  protected void onDraw(Canvas viewCanvas)
  {
    if (bitmapCache.bitmaps[0] != null || bitmapCache.files[0] != null)
      viewCanvas.drawBitmap(bitmapCache.getBitmap(0), 0, 0, bitmapPaint);

    // Answer a pending flush now that it is on screen
    if (pendingFlushTime != 0)
    {
      MainGarleRaClass.libIO(7, 0, null);
      MainGarleRaClass.waitForServerResponse(9, true);
      pendingFlushTime = 0;
      MainGarleRaClass.libIO(18, 0, null);
      MainGarleRaClass.libIO(8, 0, null);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    int mode = (MainGarleRaClass.openGlSuccessStage == 4) ? 1 : 0;
    pendingWidths[mode] = w;
    pendingHeights[mode] = h;
    dirtyFlags[mode] = true;
  }

  /** Cut a border tile out of the tile bitmap of the page kind. */
  public Bitmap getPageBitmap(int eps, int pageFlag, int srcX, int srcY, int width, int height, int flags)
  {
    return Bitmap.createBitmap(tileStore.bitmaps[pageFlag], srcX, srcY, width, height);
  }

  /** Idle check of the document view while the engine is fully running. */
  public void checkContextMenu()
  {
  }

  /** Reset the gesture state after a late mouse down. */
  public static void endGesture()
  {
  }

  /** Show the gesture settings of command 20. */
  public static void updateGestureDisplay()
  {
  }
}
