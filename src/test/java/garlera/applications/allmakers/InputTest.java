/*
 * Checks how keys, input-method text, touches and the scroller reach the engine by reading back
 * the libIO calls that EngineStandIn records. events() decodes every libIO call with code 6 into
 * consecutive four-byte values read with MainGarleRaClass.getDword, and each test compares those
 * arrays, or the last answer call, with the expected values.
 */
package garlera.applications.allmakers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.engine.EngineStandIn;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
  /** The int32s of every input event (libIO 6) sent so far. */
  private static List<int[]> events()
  {
    // Each call gives length / 4 values; any bytes past the last whole four are ignored.
    List<int[]> events = new ArrayList<>();
    for (EngineStandIn.Call call : EngineStandIn.calls())
      if (call.code == 6 && call.method.equals("libIO"))
      {
        int[] values = new int[call.length / 4];
        for (int i = 0; i < values.length; i++)
          values[i] = MainGarleRaClass.getDword(call.bytes, 4 * i);
        events.add(values);
      }
    return events;
  }

  private static MotionEvent twoFingers(int action, int distance)
  {
    // Pointer ids 0 and 1 on one row at y = 100, the first at x = 50 and the second distance
    // further right; for example distance 130 puts it at x = 180, so the gap is exactly distance.
    MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
    properties[1].id = 1;
    MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
    coords[0].x = 50;
    coords[0].y = 100;
    coords[1].x = 50 + distance;
    coords[1].y = 100;
    return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void keysAndInputMethodTextReachTheEngine() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start();
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
    activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0, KeyEvent.META_SHIFT_ON));

    List<int[]> events = events();
    // A key-down sends 4 and a key-up 5, followed by the key's character, the meta value, the
    // typed character and 1.
    assertArrayEquals(new int[] { 4, 'A', 0, 'a', 1 }, events.get(0));
    assertArrayEquals(new int[] { 5, 'A', 0, 'a', 1 }, events.get(1));
    // With shift held, the meta value becomes 256 and the typed character becomes '!'.
    assertArrayEquals(new int[] { 4, '1', 256, '!', 1 }, events.get(2));

    // The engine opens the soft keyboard
    EngineRun.play("60 b1");
    assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

    // The input method gets the engine's text (empty, cursor 0), then commits a letter
    EngineStandIn.answer(61, 1, null);
    EngineStandIn.answer(73, 0, new byte[4]);
    MainGarleRaClass.frameView.onCreateInputConnection(new EditorInfo()).commitText("x", 1);
    // The last call with code 74 holds the committed text as UTF-16LE in its first two bytes and
    // the value 1 from byte 2 on.
    byte[] text = EngineRun.last(74).bytes;
    assertEquals("x", new String(text, 0, 2, "UTF-16LE"));
    assertEquals(1, MainGarleRaClass.getDword(text, 2));
  }

  @Test
  public void pinchZoomsOnlyPastTheTolerance() throws Exception
  {
    EngineRun.start();
    FrameGarleRaClass view = MainGarleRaClass.frameView;
    // The first move sends event 14 at gap 100; the move to 130 changes the gap by only 30 and
    // sends nothing; the move to 200 sends event 15 with 200; the up adds nothing, so exactly two
    // events are sent.
    view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100));
    view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 130));
    view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200));
    view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_UP, 200));

    List<int[]> events = events();
    assertEquals(2, events.size());
    assertArrayEquals(new int[] { 14, 100, 100, 100 }, events.get(0));
    assertArrayEquals(new int[] { 15, 200 }, events.get(1));
    // These static fields keep pointer ids after the gesture; they are reset so the next test
    // starts clean.
    MainGarleRaClass.multiId1 = MainGarleRaClass.multiId2 = 0;
  }

  @Test
  public void longPressSendsTheLateMouseDown() throws Exception
  {
    EngineRun.start("20 0 500 5 0");
    long now = SystemClock.uptimeMillis();
    MainGarleRaClass.frameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0));
    EngineRun.play();
    // A held finger sends nothing while the looper's clock stands still.
    assertTrue(events().isEmpty());

    // Moving the paused main looper's clock 600 ms forward runs the delayed press, and play lets
    // the engine receive event 3 at 30, 40.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    EngineRun.play();
    assertArrayEquals(new int[] { 3, 30, 40 }, events().get(0));
  }

  @Test
  public void scrollerAnswersItsState() throws Exception
  {
    EngineRun.start("76 0 0 0 100 200", "76 1");
    // The first query, right after the scroll starts, answers state 1.
    assertEquals(1, MainGarleRaClass.getDword(EngineRun.last(12).bytes, 0));

    // After 1100 ms the scroll has ended: the next query gives state 2 with the final position
    // 100, 200, and the one after that gives state 3.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    EngineRun.play("76 1");
    byte[] done = EngineRun.last(12).bytes;
    assertArrayEquals(new int[] { 2, 100, 200 },
        new int[] { MainGarleRaClass.getDword(done, 0), MainGarleRaClass.getDword(done, 4), MainGarleRaClass.getDword(done, 8) });
    EngineRun.play("76 1");
    assertEquals(3, MainGarleRaClass.getDword(EngineRun.last(12).bytes, 0));
  }
}
