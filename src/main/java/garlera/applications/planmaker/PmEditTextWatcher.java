/*
 * Reports each user edit of the strip's text field through MainGarleRaClass.libIO, ignoring
 * changes made while the strip sets its own text or while appRunsFully is 1 or less.
 * beforeTextChanged records the text length before the edit; afterTextChanged sends it, then sets
 * stripNotification.
 */
package garlera.applications.planmaker;

import android.text.Editable;
import android.text.TextWatcher;

import garlera.applications.allmakers.AndroidVersionClass;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;

final class PmEditTextWatcher implements TextWatcher {
    final PmEditStrip strip;
    int oldLength;
    int rangeStart;
    int rangeEnd;

    PmEditTextWatcher(PmEditStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (!strip.updatingText && (MainGarleRaClass.appRunsFully > 1)) {
            if (AndroidVersionClass.checkLockLevel() == 4) {
                byte[] buf = new byte[4];

                // Packs the pre-edit length from beforeTextChanged into the 4-byte buffer at
                // offset 0, so typing a sixth character sends 5.
                MainGarleRaClass.putDword(buf, 0, oldLength);
                MainGarleRaClass.libIO(0x8000, buf.length, buf);
                strip.edit.pendingSync = false;
            }
            MainGarleRaClass.libIO(25, 0, null);
            FrameGarleRaClass.stripNotification = 12;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence cs, int rangeStart, int count, int newStart) {
        if (!strip.updatingText && (MainGarleRaClass.appRunsFully > 1)) {
            // Captured before the change because afterTextChanged only sees the new text; the
            // range is reset to cover the whole old text, 0 to oldLength.
            oldLength = strip.edit.getText().length();
            this.rangeStart = 0;
            this.rangeEnd = oldLength;
        }
    }

    @Override
    public final void onTextChanged(CharSequence cs, int rangeStart, int count, int newStart) {
    }
}
