package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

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
  public static boolean displayBitmapStale = true;

  /** Size changes not yet reported, for bitmap (0) and OpenGL (1) mode. */
  public static boolean[] dirtyFlags = new boolean[2];
  public static int[] pendingWidths = new int[2];
  public static int[] pendingHeights = new int[2];
  public static boolean resumeRequested;

  /** Handle of command 71 and its suspend counter. */
  public static int suspendHandle, suspendCounter;

  /** Last edit strip notification sent to the engine. */
  public static int stripNotification;

  public Canvas canvas;
  public Paint paint, bitmapPaint;
  public Region clipRegion;
  public Bitmap placeholderBitmap;
  public Bitmap[] imageBitmaps;
  public int imageCount;
  public SpriteSheet spriteSheet;
  public FrameBitmapCache frameCache;
  public PatternBitmap patternBitmap;
  public HoverTracker hoverTracker;

  /** Raster operation of command 21, alpha of commands 32/33, parameter of command 38. */
  public int rasterOp, alpha = 255, displayParam;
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
    frameCache = new FrameBitmapCache();
    spriteSheet = new SpriteSheet();
    patternBitmap = new PatternBitmap();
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
    return Bitmap.createBitmap(spriteSheet.bitmaps[pageFlag], srcX, srcY, width, height);
  }

  // ***** Input: pointer events 1 move, 2 up, 3 down (7 down in gesture mode); key events 4 down, 5 up *****

  /** Send a pointer event with its position to the engine. */
  static void sendPointer(int eventCode, int x, int y)
  {
    byte[] buffer = new byte[12];
    MainGarleRaClass.putDword(buffer, 0, eventCode);
    MainGarleRaClass.putDword(buffer, 4, x);
    MainGarleRaClass.putDword(buffer, 8, y);
    MainGarleRaClass.libIO(7, 0, null);
    MainGarleRaClass.waitForServerResponse(9, true);
    MainGarleRaClass.libIO(6, 12, buffer);
    MainGarleRaClass.libIO(8, 0, null);
  }

  /** Send a key event with the engine's key code, the Shift (256), Ctrl (512) and Alt (1024) flags and the character. */
  void sendKey(int eventCode, int code, KeyEvent event)
  {
    MainGarleRaClass.metaKeyState = event.getMetaState();
    int flags = (event.isShiftPressed() ? 256 : 0) | (isCtrlMetaPressed() ? 512 : 0) | (event.isAltPressed() ? 1024 : 0);
    byte[] buffer = new byte[20];
    MainGarleRaClass.putDword(buffer, 0, eventCode);
    MainGarleRaClass.putDword(buffer, 4, code);
    MainGarleRaClass.putDword(buffer, 8, flags);
    MainGarleRaClass.putDword(buffer, 12, event.getUnicodeChar(event.getMetaState()));
    MainGarleRaClass.putDword(buffer, 16, 1);
    MainGarleRaClass.libIO(7, 0, null);
    MainGarleRaClass.waitForServerResponse(9, true);
    MainGarleRaClass.libIO(6, 20, buffer);
    MainGarleRaClass.libIO(8, 0, null);
  }

  /** Engine code of a key: letters and digits as their upper case character, editing keys as Windows key codes; 0 for others. */
  private static int engineKeyCode(int keyCode, KeyEvent event)
  {
    int code = MainGarleRaClass.GetKeyCodeFromUniCode(event.getUnicodeChar(0));
    if (code != 0)
      return code;
    if (keyCode == getKeyMoveHome()) return 0x24;
    if (keyCode == getKeyMoveEnd()) return 0x23;
    if (keyCode == getKeyPageUp()) return 0x21;
    if (keyCode == getKeyPageDown()) return 0x22;
    if (keyCode == getKeyForwardDel()) return 0x2E;
    if (keyCode == getKeyCtrlLeft() || keyCode == getKeyCtrlRight()) return 0x11;
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_DPAD_LEFT: return 0x25;
      case KeyEvent.KEYCODE_DPAD_UP: return 0x26;
      case KeyEvent.KEYCODE_DPAD_RIGHT: return 0x27;
      case KeyEvent.KEYCODE_DPAD_DOWN: return 0x28;
      case KeyEvent.KEYCODE_DEL: return 0x08;
      case KeyEvent.KEYCODE_TAB: return 0x09;
      case KeyEvent.KEYCODE_ENTER: return 0x0D;
      case KeyEvent.KEYCODE_ESCAPE: return 0x1B;
      case KeyEvent.KEYCODE_SPACE: return 0x20;
    }
    return 0;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    int code = engineKeyCode(keyCode, event);
    if (code == 0)
      return super.onKeyDown(keyCode, event);
    sendKey(4, code, event);
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    int code = engineKeyCode(keyCode, event);
    if (code == 0)
      return super.onKeyUp(keyCode, event);
    sendKey(5, code, event);
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (handleMultiTouch(event, new byte[16]))
    {
      MainGarleRaClass.mdownWatch = false;
      return true;
    }
    int x = (int) event.getX();
    int y = (int) event.getY();
    switch (event.getActionMasked())
    {
      case MotionEvent.ACTION_DOWN:
        // The mouse down waits: a long press becomes a late one (queueIdle)
        touchX = x;
        touchY = y;
        MainGarleRaClass.mdownUptime = SystemClock.uptimeMillis();
        MainGarleRaClass.mdownWatch = true;
        break;

      case MotionEvent.ACTION_MOVE:
        if (MainGarleRaClass.bMultiTouch || (MainGarleRaClass.mdownWatch && Math.abs(x - touchX) <= MainGarleRaClass.mdownMotionTolerance
            && Math.abs(y - touchY) <= MainGarleRaClass.mdownMotionTolerance))
          break;
        if (MainGarleRaClass.mdownWatch)
        {
          MainGarleRaClass.mdownWatch = false;
          sendPointer(3, touchX, touchY);
        }
        sendPointer(1, x, y);
        break;

      case MotionEvent.ACTION_UP:
        if (!MainGarleRaClass.bMultiTouch)
        {
          if (MainGarleRaClass.mdownWatch)
            sendPointer(3, touchX, touchY);
          sendPointer(2, x, y);
        }
        MainGarleRaClass.mdownWatch = false;
        MainGarleRaClass.bMultiTouch = false;
        break;
    }
    return true;
  }

  @Override
  public boolean onHoverEvent(MotionEvent event)
  {
    hoverTracker.x = (int) event.getX();
    hoverTracker.y = (int) event.getY();
    hoverTracker.active = true;
    return true;
  }

  /** The input method connects: give it the engine's text first. */
  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs)
  {
    syncTextFromIme();
    return super.onCreateInputConnection(outAttrs);
  }

  /** An input method edit is complete: pass the text to the engine. */
  @Override
  public void onEndBatchEdit()
  {
    if (imeState != null)
      imeState.syncText();
  }

  /** Idle check of the document view while the engine is fully running. */
  public void checkContextMenu()
  {
  }

  /** Reset the gesture state after a late mouse down. */
  public static void endGesture()
  {
    MainGarleRaClass.mdownGestureMode = false;
  }

  /** Redraw the view for the gesture settings of command 20. */
  public static void updateGestureDisplay()
  {
    MainGarleRaClass.frameView.invalidate();
  }
}
