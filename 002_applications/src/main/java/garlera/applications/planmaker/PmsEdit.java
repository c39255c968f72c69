/*
 * An EditText for the edit strip that reports selection and clipboard changes to the program
 * through MainGarleRaClass.libIO, using code 25 as the notification and setting
 * FrameGarleRaClass.stripNotification to say which change happened. The text length, or the copied
 * text, is sent first only when checkLockLevel returns 4.
 */
package garlera.applications.planmaker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

import garlera.applications.allmakers.AndroidVersionClass;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;

public class PmsEdit extends EditText {

	/**
	 * Set outside this class; cleared by setText and once the length is sent. While true, each
	 * selection change sends notification 25 and sets stripNotification to 16.
	 */
	public boolean pendingChange = false;

	/**
	 * Every constructor points all next-focus ids at R.id.pm_strip.
	 */
	public PmsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		AndroidVersionClass.setAllNextFocusIds(this, R.id.pm_strip);

	}

	public PmsEdit(Context context, AttributeSet attrs) {

		super(context, attrs);

		AndroidVersionClass.setAllNextFocusIds(this, R.id.pm_strip);

	}

	public PmsEdit(Context context) {
		super(context);
		AndroidVersionClass.setAllNextFocusIds(this, R.id.pm_strip);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {

		super.onSelectionChanged(selStart, selEnd);

		if (pendingChange) {

			if (AndroidVersionClass.checkLockLevel() == 4) {

				byte[] txBuf = new byte[4];

				MainGarleRaClass.putDword(txBuf, 0, length());

				// Send text length

				MainGarleRaClass.libIO(32768, txBuf.length, txBuf);

				// Cleared only after the length is sent, so at other lock levels the flag stays
				// set and every later selection change repeats the notification.
				pendingChange = false;

			}

			// Notify the program of the selection change
			MainGarleRaClass.libIO(25, 0, null);

			FrameGarleRaClass.stripNotification = 16;

		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {

		boolean b = super.onTextContextMenuItem(id);

		if (id == android.R.id.copy || id == android.R.id.cut) {

			// Runs only when appRunsFully exceeds 1; the menu action has already run and its
			// result is returned unchanged.
			if (MainGarleRaClass.appRunsFully > 1) {

				if (AndroidVersionClass.checkLockLevel() == 4) {

					// The appended "x" becomes the last UTF-16LE unit, and zeroing its low byte
					// turns it into a 0 terminator: "ab" gives 61 00 62 00 78 00, sent as 61 00 62
					// 00 00 00.
					String s = MainGarleRaClass.clipBoard.getText()
							.toString() + "x";

					try {
						byte[] uc;
						uc = s.getBytes("UTF-16LE");
						uc[uc.length - 2] = 0;

						int txLen = uc.length;

						MainGarleRaClass.libIO(32771, txLen, uc);

						// A second call with length 0 and no buffer follows the data.
						MainGarleRaClass.libIO(32771, 0, null);

					} catch (UnsupportedEncodingException e) {

					}
				}

				// Notify the program of the clipboard change
				MainGarleRaClass.libIO(25, 0, null);

				FrameGarleRaClass.stripNotification = 18;

			}
		}
		return b;

	}

	@Override
	public void setText(CharSequence text, BufferType type) {

		pendingChange = false;
		// Always stores an editable buffer whatever type is asked for; the flag is cleared first
		// so any selection callback during the replacement sends nothing.
		super.setText(text, BufferType.EDITABLE);

	}

}
