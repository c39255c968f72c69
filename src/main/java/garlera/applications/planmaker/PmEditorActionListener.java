/*
 * Handles the editor action key of the strip's text field: when appRunsFully exceeds 1 it sends
 * command 0x8002 if checkLockLevel returns 4, then command 25, and sets stripNotification to 17.
 */
package garlera.applications.planmaker;

import android.view.KeyEvent;
import android.widget.TextView;

import garlera.applications.allmakers.AndroidVersionClass;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;

final class PmEditorActionListener implements  TextView.OnEditorActionListener {
    final PmEditStrip strip;

    PmEditorActionListener(PmEditStrip strip) {
        this.strip = strip;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (MainGarleRaClass.appRunsFully > 1) {
            if (AndroidVersionClass.checkLockLevel() == 4) {
                MainGarleRaClass.libIO(0x8002, 0, null);
            }
            MainGarleRaClass.libIO(25, 0, null);
            FrameGarleRaClass.stripNotification = 17;
        }
        // Returning false leaves the action unconsumed, so the TextView's default action handling
        // still runs.
        return false;
    }
}
