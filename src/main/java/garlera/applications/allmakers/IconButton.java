/*
 * Provides a custom View for one strip icon: it draws an up or down background bitmap with the
 * icon centred over it and handles touches. In edit mode a touch-down toggles this button as the
 * strip's single pressedButton. Otherwise a touch-down arms a one-second LongPressRunnable, and
 * lifting the finger calls onItemTapped on the grandparent StripBarClass. A long press instead
 * runs showHint, which asks the native side for the command's text and shows it in a toast above
 * the strip. The view id is the index into DialogFactory.itemCommands and stripChecked.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

public final class IconButton extends View implements View.OnTouchListener {
	public Paint paint = new Paint ();
	public Bitmap icon;
	/**
	 * Set from a normal-mode touch-down until release, cancel or the long-press task; while set,
	 * the button draws down and a release counts as a tap.
	 */
	public boolean pressed;
	/**
	 * Inset on each side of the area in which the bitmaps are centred; StripRow also adds it twice
	 * to the button's size.
	 */
	public int padding = DialogFactory.dpToPx (10);
	public int margin = DialogFactory.dpToPx (5);
	public Handler handler;
	public LongPressRunnable longPressTask;
	final StripBarClass strip;
	private Rect bounds;

	public IconButton(final StripBarClass strip, final Context context) {
		super (context);
		this.strip = strip;
		this.setOnTouchListener (this);
		// The Handler is created on the constructing thread, so the long-press task runs on that
		// thread's looper.
		this.handler = new Handler ();
		this.longPressTask = new LongPressRunnable (this);
		this.bounds = new Rect ();
	}

	/**
	 * Returns the left edge that centres stripMenu's row horizontally on this button, clamped to
	 * the range 0 to frameView width minus row width. With measure true the row is measured first,
	 * so a width is available before it is laid out.
	 */
	public final int computeScrollX (boolean measure) {
		int rowWidth;

		if (measure) {
			MainGarleRaClass.stripMenu.measure (-1, -1);
			rowWidth = MainGarleRaClass.stripMenu.getMeasuredWidth ();
		} else {
			rowWidth = MainGarleRaClass.stripMenu.getWidth ();
		}

		// Converts the button's left edge to visible strip coordinates: subtract the scroll, add
		// the padding, then shift by half the row and half the button. For example, left 100,
		// scroll 0, padding 10, row 200 and button 40 give 30.
		int x = ((StripBarClass) this.getParent ().getParent ()).getScrollX ();
		int left = this.getLeft () - x;

		left += ((StripBarClass) this.getParent ().getParent ()).getPaddingLeft ();
		left -= rowWidth >> 1;
		left += this.getWidth () >> 1;

		// The right clamp runs before the left one, so a row wider than frameView ends at 0.
		if (left > (MainGarleRaClass.frameView.getWidth () - rowWidth)) {
			left = MainGarleRaClass.frameView.getWidth () - rowWidth;
		}

		if (left < 0) {
			left = 0;
		}

		return left;
	}

	/**
	 * Writes this button's command id into a 256-byte buffer, passes it through the server
	 * exchange and libIO 78 between libIO calls 7 and 8, and then reads the buffer back as text up
	 * to the first zero code unit. The text is shown as a long toast above the strip, and an empty
	 * text shows nothing.
	 */
	public final void showHint () {
		int validLength;
		byte[] extractBuffer;
		StripBarClass parent;

		MainGarleRaClass.libIO (7, 0, null);
		extractBuffer = new byte[256];

		MainGarleRaClass.putDword (extractBuffer, 0, DialogFactory.itemCommands[this.getId()]);
		MainGarleRaClass.waitForServerResponse (9, true);

		MainGarleRaClass.libIO (78, 256, extractBuffer);
		MainGarleRaClass.libIO (8, 0, null);

		// Counts two bytes at a time, so the length is always a whole number of code units; the
		// bytes 'H',0,'i',0,0,0 give 4.
		validLength = 0;

		// text is UTF-16LE, terminated by a zero code unit
		while (extractBuffer[validLength] != 0 || extractBuffer[validLength + 1] != 0) {
			validLength += 2;
		}

		if (validLength > 0) {
			byte[] textBytes = new byte[validLength];

			for (int i = 0; i < validLength; i ++) {
				textBytes[i] = extractBuffer[i];
			}

			// UTF-16LE is a charset every Java platform must support, so the encoding exception
			// cannot arise here.
			try {
				parent = (StripBarClass) this.getParent ().getParent ();
				// Kept in DialogFactory.messageToast so that the next touch-down can cancel it.
				DialogFactory.messageToast = Toast.makeText (MainGarleRaClass.thisClass, new String (textBytes, 0, textBytes.length, "UTF-16LE"), Toast.LENGTH_LONG);

				int x = this.getLeft () - parent.getScrollX ();
				int y;

				x += parent.getPaddingLeft ();
				x += this.getWidth () >> 1;
				// With CENTER_HORIZONTAL the x offset is measured from the middle, so the button's
				// centre is shifted left by half of frameView's width.
				x -= MainGarleRaClass.frameView.getWidth () >> 1;
				// Places the toast one strip height above the strip's top edge.
				y = parent.getTop () - parent.getHeight ();
				DialogFactory.messageToast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.TOP, x, y);
				DialogFactory.messageToast.show ();
			} catch (UnsupportedEncodingException ex) {
			}
		}
	}

	/**
	 * Draws the up or down background and then the icon, each centred in the view inset by
	 * padding. In edit mode only the strip's selected button is down; otherwise pressed or its
	 * stripChecked entry makes it down.
	 */
	@Override
	protected final void onDraw (Canvas c) {
		int ix, iy;
		boolean down;

		this.bounds.top = 0;
		this.bounds.left = 0;
		this.bounds.right = this.getWidth ();
		this.bounds.bottom = this.getHeight ();

		this.bounds.left += this.padding;
		this.bounds.top += this.padding;
		this.bounds.right -= this.padding;
		this.bounds.bottom -= this.padding;

		if (this.strip.editMode) {
			down = (this.strip.pressedButton == this);
		} else {
			down = this.pressed || DialogFactory.stripChecked[this.getId ()];
		}

		if (down) {
			c.drawBitmap (DialogFactory.downBitmap, (this.bounds.left + this.bounds.right - DialogFactory.downBitmap.getWidth ()) >> 1, (this.bounds.top + this.bounds.bottom - DialogFactory.downBitmap.getHeight ()) >> 1, this.paint);
		} else {
			c.drawBitmap (DialogFactory.upBitmap, (this.bounds.left + this.bounds.right - DialogFactory.upBitmap.getWidth ()) >> 1, (this.bounds.top + this.bounds.bottom - DialogFactory.upBitmap.getHeight ()) >> 1, this.paint);
		}

		c.drawBitmap (this.icon, (this.bounds.left + this.bounds.right - this.icon.getWidth ()) >> 1, (this.bounds.top + this.bounds.bottom - this.icon.getHeight ()) >> 1, this.paint);
	}

	/**
	 * Consumes every event and ignores moves. In edit mode a touch-down toggles this button as the
	 * strip's single selection and repaints the previous one. Otherwise a touch-down cancels an
	 * existing hint toast, arms the long press and sets pressed.
	 */
	@Override
	public final boolean onTouch (View v, MotionEvent event) {
		switch (event.getAction ()) {
			case MotionEvent.ACTION_DOWN:
				if (this.strip.editMode) {
					if (this.strip.pressedButton == this) {
						this.strip.pressedButton = null;
						this.invalidate ();
					} else {
						if (this.strip.pressedButton != null) {
							this.strip.pressedButton.invalidate ();
						}

						this.strip.pressedButton = this;
						this.invalidate ();
					}
				} else {
					if (DialogFactory.messageToast != null) {
						if (DialogFactory.messageToast.getView () == null || DialogFactory.messageToast.getView ().isShown ()) {
							DialogFactory.messageToast.cancel ();
						}
					}

					// Release clears pressed, so when this task later runs, its pressed check
					// makes it do nothing.
					this.handler.postDelayed (this.longPressTask, 1000);
					this.pressed = true;
				}

				this.invalidate ();
				break;

			case MotionEvent.ACTION_CANCEL:
				if (this.strip.editMode) {
					if (this.strip.pressedButton == this) {
						this.strip.pressedButton = null;
						this.invalidate ();
					}
				} else {
					this.pressed = false;
				}

				this.invalidate ();
				break;

			case MotionEvent.ACTION_UP:
				// After a long press pressed is already false, so a long press never also taps.
				if (!this.strip.editMode && this.pressed) {
					this.pressed = false;
					((StripBarClass) this.getParent ().getParent ()).onItemTapped (this);
					this.invalidate ();
				}

				break;
		}

		return true;
	}
}
