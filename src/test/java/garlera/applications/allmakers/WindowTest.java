/*
 * Robolectric tests of window-level behaviour driven by engine packets. They cover the clipboard,
 * the caption, the full-screen flag and strip visibility, Back and Menu routing, finishing on
 * pause, the progress dialog and its suspend counter, error and out-of-memory messages, opening a
 * link, and kept settings. Each test scripts packets through EngineRun.start or play, then checks
 * the activity's widgets and flags or the payload of the app's last numbered call.
 */
package garlera.applications.allmakers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WindowTest
{
  @After
  public void tearDown()
  {
    // These statics outlive the activity; without the reset they would change how later tests
    // handle keys, pausing and ending.
    MainGarleRaClass.terminated = false;
    MainGarleRaClass.consumeBackKeyFlag = 0;
    MainGarleRaClass.fullScreenFlags = 0;
    MainGarleRaClass.bCloseOnPause = false;
  }

  private static String shownMessage()
  {
    // The latest dialog must have an android.R.id.message view, or the cast or lookup fails.
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
  }

  @Test
  public void clipboardTextGoesBothWays() throws Exception
  {
    EngineRun.start("46 \"Sum\"", "44", "45");
    assertEquals("Sum", MainGarleRaClass.clipBoard.getText().toString());
    assertArrayEquals(new byte[] { 1 }, EngineRun.last(27).bytes);
    assertEquals("Sum", EngineRun.text(EngineRun.last(12)));
  }

  @Test
  public void captionFullScreenStripAndBackKeyFollowTheEngine() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start("39 \"Sheet1.pmd\"", "55 b1", "57 b1");
    EngineRun.play();
    assertEquals("Sheet1.pmd", MainGarleRaClass.mainCaption.getText().toString());
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    // With full screen on, the caption stays hidden even though it holds the file name.
    assertEquals(View.GONE, MainGarleRaClass.mainCaption.getVisibility());
    assertEquals(View.VISIBLE, MainGarleRaClass.stripBarMain.getVisibility());

    // Back is the engine's while it consumes it (Escape), Android's otherwise
    EngineRun.play("65 b1");
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // The key code lands at byte 4 of the call 6 payload, the slot StripTest reads as the first
    // field of a strip event.
    assertEquals(0x1B, MainGarleRaClass.getDword(EngineRun.last(6).bytes, 4));
    assertFalse(activity.isFinishing());
    // Menu is the engine's when it grabs it (the context menu key)
    EngineRun.play("68 b1");
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    assertEquals(0x5D, MainGarleRaClass.getDword(EngineRun.last(6).bytes, 4));
    EngineRun.play("65 b0");
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // With 65 b0 the press falls through to Android's own Back handling, which finishes the
    // activity.
    assertTrue(activity.isFinishing());
    // bGrabMenuKey is reset by hand, because tearDown does not clear it.
    MainGarleRaClass.bGrabMenuKey = false;
  }

  @Test
  public void closeOnPauseEndsTheActivity() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start("69 b1");
    EngineRun.controller.pause();
    // With 69 b1 in effect the pause alone finishes the activity; tearDown clears bCloseOnPause
    // afterwards.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void waitDialogShowsProgressAndCancelTellsTheEngine() throws Exception
  {
    EngineRun.start("54 b0 b20 b1 b0 12 \"Saving\" 0");
    assertTrue(MainGarleRaClass.waitDlg.isShowing());
    EngineRun.play("54 b1 b70");
    // A later packet 54 with b1 updates the dialog already shown, here to progress 70.
    assertEquals(70, MainGarleRaClass.waitDlg.getProgress());

    MainGarleRaClass.waitDlg.cancel();
    shadowOf(getMainLooper()).idle();
    // Cancelling is reported as a call 35; only its presence is checked.
    assertNotNull(EngineRun.last(35));
    EngineRun.play("54 b2");
    // 54 b2 leaves the static waitDlg null.
    assertNull(MainGarleRaClass.waitDlg);
  }

  @Test
  public void suspendCounterHoldsBackTheWaitDialog() throws Exception
  {
    EngineRun.start("71 0 b1", "71 7 b1", "54 b0 b20 b0 b0 0 0");
    assertNull(MainGarleRaClass.waitDlg);
    EngineRun.play("71 0 b0", "71 0 b0", "54 b0 b20 b0 b0 0 0");
    assertNotNull(MainGarleRaClass.waitDlg);
    // After two b1 packets and two b0 packets the counter must be back at 0, and the held request
    // then shows its dialog.
    assertEquals(0, FrameGarleRaClass.suspendCounter);
  }

  @Test
  public void errorsAndOutOfMemoryAreShownAndExitEnds() throws Exception
  {
    String labels = "41 \"PlanMaker\\0Error\\0No memory left\\0\\0\\0OK\\0\"";
    MainGarleRaClass activity = EngineRun.start(labels, "47 8 12 0 \"Disk\" \"Full!!\"");
    // The message is System Error - , the first string, a newline, then the second string.
    assertEquals("System Error - Disk\nFull!!", shownMessage());
    EngineRun.play("22 3");
    assertTrue(activity.isFinishing());

    // Out of memory ends the loop: the engine is told to exit, the user sees why
    MainGarleRaClass.terminated = false;
    EngineRun.start(labels, "40");
    assertEquals("No memory left", shownMessage());
    assertTrue(MainGarleRaClass.terminated);
    assertNotNull(EngineRun.last(26));
  }

  @Test
  public void linkOpensInTheBrowser() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start("51 0 \"https://www.planmaker.example/help\"");
    // Robolectric records started activities rather than launching them, so the intent can be read
    // back.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://www.planmaker.example/help", intent.getDataString());
  }

  @Test
  public void settingsAreKeptAndReadBack() throws Exception
  {
    EngineRun.start("64 7 2 4 \"X\" b1 b2 b0xFE b0", "63 7 \"X\"");
    // The read-back holds the four stored bytes followed by two zero bytes.
    assertArrayEquals(new byte[] { 1, 2, (byte) 0xFE, 0, 0, 0 }, EngineRun.last(12).bytes);
    EngineRun.play("62 b9 b8", "61 \"garlera.applications.planmaker\"");
    assertArrayEquals(new byte[] { 9, 8 }, EngineRun.last(12).bytes);
    EngineRun.play("63 8 \"X\"");
    // Reading with 8 instead of 7 finds nothing and answers zero bytes.
    assertEquals(0, EngineRun.last(12).length);
  }

  @Test
  public void preferenceEncodingRoundTrips()
  {
    byte[] data = new byte[256];
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) i;
    // All 256 byte values, the negative Java bytes included, must come back unchanged after
    // encodeBytes then decodeBytes.
    assertArrayEquals(data, AndroidVersionClass.decodeBytes(AndroidVersionClass.encodeBytes(data)));
  }
}
