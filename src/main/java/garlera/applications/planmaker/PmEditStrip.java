/*
 * Hosts the edit field and four icon buttons of an edit strip, paints a grey gradient behind them,
 * and carries out numbered commands. bindViews must run first: it looks up the children, attaches
 * the text, focus and editor-action listeners, loads icons and sizes each button to
 * DialogFactory.upBitmap. handleCommand then reads or changes the field's text, selection and
 * enabled state, answering queries through libIO code 12; in incoming buffers the payload starts
 * at byte 8.
 */
package garlera.applications.planmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.MainGarleRaClass;

public class PmEditStrip extends RelativeLayout {

	public Paint paint;

	/**
	 * Static, so each bindViews call replaces the one bitmap shared by all strips.
	 */
	public static Bitmap disabledButtonBitmap;

	public PmsButton firstButton, secondButton, okButton, cancelButton;
	public PmsEdit edit;

	/**
	 * True only while commands 0, 1 and 3 change the field themselves.
	 */
	public boolean updatingText = false;

	public PmEditStrip(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initPaint();

	}

	public PmEditStrip(Context context, AttributeSet attrs) {

		super(context, attrs);

		initPaint();
	}

	public PmEditStrip(Context context) {

		super(context);

		initPaint();

	}

	private void initPaint() {

		paint = new Paint();
		// Antialiasing off; onDraw uses this paint for one-pixel horizontal lines.
		paint.setAntiAlias(false);

	}

	public final void bindViews() {

		firstButton = (PmsButton) findViewById(R.id.pm_left_edit_button);
		secondButton = (PmsButton) findViewById(R.id.pm_right_edit_button);
		okButton = (PmsButton) findViewById(R.id.pm_ok_edit_button);
		cancelButton = (PmsButton) findViewById(R.id.pm_cancel_edit_button);

		edit = (PmsEdit) findViewById(R.id.pm_edit);

		edit.addTextChangedListener(new PmEditTextWatcher(this));
		edit.setOnFocusChangeListener(new PmFocusChangeListener(this));
		edit.setOnEditorActionListener(new PmEditorActionListener(this));

		disabledButtonBitmap = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(R.drawable.button_disabled))
				.getBitmap();
		firstButton.icon = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(R.drawable.del_all)).getBitmap();
		firstButton.disabledIcon = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(R.drawable.comma)).getBitmap();
		secondButton.icon = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(R.drawable.del_all_plus)).getBitmap();
		secondButton.disabledIcon = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(R.drawable.euro)).getBitmap();
		okButton.icon = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(R.drawable.ok_keyboard)).getBitmap();
		okButton.disabledIcon = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(R.drawable.ok_keyboard_disabled))
				.getBitmap();
		cancelButton.icon = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(R.drawable.delete_keyboard))
				.getBitmap();
		cancelButton.disabledIcon = ((BitmapDrawable) MainGarleRaClass.thisClass
				.getResources().getDrawable(
						R.drawable.delete_keyboard_disabled)).getBitmap();

		// Each button takes the width and height of DialogFactory.upBitmap, and requestLayout
		// applies the new sizes.
		ViewGroup.LayoutParams lp;

		lp = firstButton.getLayoutParams();
		lp.width = DialogFactory.upBitmap.getWidth();
		lp.height = DialogFactory.upBitmap.getHeight();

		firstButton.setLayoutParams(lp);

		lp = secondButton.getLayoutParams();
		lp.width = DialogFactory.upBitmap.getWidth();
		lp.height = DialogFactory.upBitmap.getHeight();

		secondButton.setLayoutParams(lp);

		lp = okButton.getLayoutParams();
		lp.width = DialogFactory.upBitmap.getWidth();
		lp.height = DialogFactory.upBitmap.getHeight();

		okButton.setLayoutParams(lp);

		lp = cancelButton.getLayoutParams();
		lp.width = DialogFactory.upBitmap.getWidth();
		lp.height = DialogFactory.upBitmap.getHeight();

		cancelButton.setLayoutParams(lp);

		requestLayout();
	}

	/**
	 * An encoding failure while converting UTF-16LE in command 1 or 2 ends through
	 * MainGarleRaClass.endit.
	 */
	final void handleCommand(int command, byte data[]) {
		try {

			switch (command) {

			case 0:
				updatingText = true;
				edit.setText("");
				updatingText = false;
				break;

			case 1:

				// Bytes from offset 8 to the end are decoded; the field is touched only when the
				// text differs.
				String s = new String(data, 8, data.length - 8, "UTF-16LE");

				if (s.compareTo(edit.getText().toString()) != 0) {

					// update text control

					updatingText = true;

					int selStart = Selection.getSelectionStart(edit.getText());
					int selEnd = Selection.getSelectionEnd(edit.getText());

					edit.setText(s);

					// The old selection is kept if it fits: selection 3 to 6 with new text of
					// length 4 puts the caret at 4.
					if (selStart <= s.length() && selEnd <= s.length()) {
						edit.setSelection(selStart, selEnd);
					} else {
						edit.setSelection(s.length(), s.length());
					}

					updatingText = false;
				}

				break;

			case 2:

				String s1 = edit.getText().toString();

				// The same terminator as in PmsEdit: the added "x" unit has its low byte zeroed to
				// form a trailing 0.
				s1 = s1 + "x";

				byte[] uc = s1.getBytes("UTF-16LE");

				uc[uc.length - 2] = 0;

				MainGarleRaClass.libIO(12, uc.length, uc);

				break;

			case 3:

				updatingText = true;

				edit.pendingSync = false;

				// Start and end come as dwords at offsets 8 and 12.
				int start = MainGarleRaClass.getDword(data, 8);
				int end = MainGarleRaClass.getDword(data, 12);

				// check for legal bounds

				int length = edit.length();

				if (start < 0) {
					start = 0;
				}

				if (end < 0) {
					end = 0;
				}

				if (start > length) {
					start = length;
				}

				if (end > length) {
					end = length;
				}

				// Clamped into 0..length with start not past end: length 5, start 7, end -2 gives
				// end 0, start 5, then start 0, so selection 0..0.
				if (start > end) {
					start = end;
				}

				edit.setSelection(start, end);

				updatingText = false;

				break;

			case 4:
				// Selection

				byte[] txBuf = new byte[8];

				// Replies with start at offset 0 and end at offset 4.
				MainGarleRaClass.putDword(txBuf, 0, edit.getSelectionStart());
				MainGarleRaClass.putDword(txBuf, 4, edit.getSelectionEnd());

				MainGarleRaClass.libIO(12, txBuf.length, txBuf);

				break;
			case 5:

				// Number of characters

				txBuf = new byte[4];

				// Counts UTF-16 code units, so a surrogate pair counts as two.
				MainGarleRaClass.putDword(txBuf, 0, edit.getText().toString()
						.length());

				MainGarleRaClass.libIO(12, txBuf.length, txBuf);

				break;

			case 6:

				// A nonzero dword at offset 8 enables the field and all four buttons; zero
				// disables them.
				if (MainGarleRaClass.getDword(data, 8) != 0) {
					edit.setEnabled(true);
					firstButton.setEnabled(true);
					secondButton.setEnabled(true);
					okButton.setEnabled(true);
					cancelButton.setEnabled(true);
				} else {
					edit.setEnabled(false);
					firstButton.setEnabled(false);
					secondButton.setEnabled(false);
					okButton.setEnabled(false);
					cancelButton.setEnabled(false);

				}

				break;

			// Unknown commands do nothing.
			default:
				break;
			}

		} catch (UnsupportedEncodingException e) {
			MainGarleRaClass.endit(0, 63);

		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		int width = getWidth();
		int height = getHeight();

		// Rounds up so odd heights are covered: height 7 gives 4.
		int vertical_half = height >> 1;

		if ((height & 1) != 0) {
			vertical_half++;
		}

		float lStart = 128f;
		// Luminance climbs from 128 by 64 / vertical_half per row, so height 7 draws 128, 144, 160
		// and 176.
		float dl = 64f / vertical_half;

		int y1 = 0;

		int y2 = height - 1;

		float lum = lStart;

		// Each pass paints a top row and its mirrored bottom row, moving toward the middle; with
		// an odd height the middle row is drawn twice.
		for (int i = 0; i < vertical_half; i++) {

			paint.setARGB(255, (int) lum, (int) lum, (int) lum);

			canvas.drawLine(0, y1, width, y1, paint);

			canvas.drawLine(0, y2, width, y2, paint);

			lum += dl;

			y1++;
			y2--;
		}

		// Drawn after the gradient so the layout's own drawing sits on top.
		super.onDraw(canvas);

	}

}
