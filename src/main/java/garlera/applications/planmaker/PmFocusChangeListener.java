/*
 * Reports focus changes of the strip's text field when bMainFocus is set and appRunsFully exceeds
 * 1, sending the new focus state as one byte under lock level 4, then command 25, and setting
 * stripNotification to 15.
 */
package garlera.applications.planmaker;

import android.view.View;

import garlera.applications.allmakers.AndroidVersionClass;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;

final class PmFocusChangeListener implements View.OnFocusChangeListener {
    final PmEditStrip strip;

    PmFocusChangeListener(PmEditStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onFocusChange(View view, boolean onFocus) {
        if (MainGarleRaClass.bMainFocus && (MainGarleRaClass.appRunsFully > 1)) {
            if (AndroidVersionClass.checkLockLevel() == 4) {
                byte[] data = new byte[1];
                // Gaining focus is sent as byte 1, losing it as 0.
                data[0] = (byte) (onFocus ? 1 : 0);
                MainGarleRaClass.libIO(0x8001, data.length, data);
            }
            MainGarleRaClass.libIO(25, 0, null);
            FrameGarleRaClass.stripNotification = 15;
            // Only gaining focus sets pendingSync; the text watcher clears it after an edit under
            // lock level 4.
            if (onFocus) strip.edit.pendingSync = true;
        }
    }
}
