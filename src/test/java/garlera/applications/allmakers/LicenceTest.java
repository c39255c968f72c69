/*
 * Checks that, once the activity has started, the last libIO call with code 40 carries the single
 * byte 2.
 */
package garlera.applications.allmakers;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest
{
  @Test
  public void theEngineLearnsThatTheLicenceServerRefused() throws Exception
  {
    EngineRun.start();
    assertArrayEquals(new byte[] { 2 }, EngineRun.last(40).bytes);
  }
}
