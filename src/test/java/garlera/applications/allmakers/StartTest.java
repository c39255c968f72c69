/*
 * Robolectric tests that start the activity through EngineRun with scripted engine packets, then
 * check what the app sent back, read through EngineRun.last by call number. The first test checks
 * the paths, brand, locale string and collation table handed over at start. The second checks the
 * dword helpers on their own. The third queues a packet whose size cannot be allocated and checks
 * that the program ends.
 */
package garlera.applications.allmakers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.engine.EngineStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
  @After
  public void tearDown()
  {
    // terminated is a static flag, so it outlives each activity; without this reset one test's
    // ending would carry into the next.
    MainGarleRaClass.terminated = false;
  }

  @Test
  public void startHandsTheEngineTheDeviceEnvironment() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start("26 1 0 0 \"en\"");

    String files = activity.getFilesDir().getAbsolutePath() + "/";
    // Each value is the payload of the last call with that number. The files path is compared with
    // a trailing separator and the cache path without one.
    assertEquals(files, EngineRun.text(EngineRun.last(58)));
    assertEquals(files + "config/", EngineRun.text(EngineRun.last(13)));
    assertEquals(Build.BRAND, EngineRun.text(EngineRun.last(38)));
    assertEquals(activity.getCacheDir().getAbsolutePath(), EngineRun.text(EngineRun.last(14)));
    assertEquals(MainGarleRaClass.getHomePath(), EngineRun.text(EngineRun.last(15)));
    // The locale answer is AJM, then the language and the country joined by an underscore; an
    // English US default gives AJMen_US.
    assertEquals("AJM" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(), EngineRun.text(EngineRun.last(29)));

    // Collation table: size, language, 1792 ranks; 'a' sorts before 'b'
    byte[] table = EngineRun.last(52).bytes;
    // The first dword is the byte size of the ranks, two bytes for each of 1792 characters, so
    // 3584.
    assertEquals(1792 * 2, MainGarleRaClass.getDword(table, 0));
    // Ranks begin after the 8-byte header and the part whose byte length the second dword holds.
    int ranks = 8 + MainGarleRaClass.getDword(table, 4);
    // Each character has a two-byte slot, and its first byte is read unsigned; 'a' (97) is read at
    // ranks + 194.
    assertTrue((table[ranks + 2 * 'a'] & 0xFF) < (table[ranks + 2 * 'b'] & 0xFF));
  }

  @Test
  public void dwordsAreLittleEndian()
  {
    byte[] buffer = new byte[5];
    // Offset 1 puts the lowest byte 0x01 first and the top byte 0x80 last, and byte 0 stays zero.
    // Reading back must give the same negative int, since the top bit is set.
    MainGarleRaClass.putDword(buffer, 1, 0x80C0FF01);
    assertArrayEquals(new byte[] { 0, 0x01, (byte) 0xFF, (byte) 0xC0, (byte) 0x80 }, buffer);
    assertEquals(0x80C0FF01, MainGarleRaClass.getDword(buffer, 1));
  }

  @Test
  public void packetTooLargeForMemoryEndsTheLoop() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start();
    // The queued packet 38 declares Integer.MAX_VALUE as its size and is read before the scripted
    // packets.
    EngineStandIn.queue(new byte[] { 38, 0, 0, 0 }, Integer.MAX_VALUE);

    // The loop reads the size, cannot allocate it and ends the program; the next packet is not run
    EngineRun.play("38 5");
    assertTrue(MainGarleRaClass.terminated);
    assertTrue(activity.isFinishing());
    // A zero displayParam is what shows that the scripted 38 5 never ran.
    assertEquals(0, MainGarleRaClass.frameView.displayParam);
  }
}
