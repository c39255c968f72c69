/*
 * Provides a centred horizontal row showing the icons of one strip group. selectGroup rebuilds the
 * row only when the index differs from strip.prevId. It clears the buttons and the sub-bar, then
 * adds one button per command id from backupTable in edit mode or from stripTable otherwise.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public final class StripRow extends LinearLayout {
	final StripBarClass strip;
	public boolean iconsShown = false;

	public StripRow(final StripBarClass strip, final Context context) {
		super (context);

		this.strip = strip;
		this.setGravity (Gravity.CENTER);
	}

	/**
	 * Finds the first itemCommands index equal to id and adds an invisible IconButton with that
	 * index as its view id, which the button uses for its command and checked state. An id not in
	 * the table adds nothing.
	 */
	private final void addIcon (final int id) {
		int count = DialogFactory.itemCommands.length;
		int slot = -1;
		Bitmap iconBitmap = null;

		for (int i = 0; i < count; i ++) {
			if (DialogFactory.itemCommands[i] == id) {
				iconBitmap = DialogFactory.stripIcons[i].getBitmap ();
				slot = i;
				i = count;
			}
		}

		if (iconBitmap != null) {
			IconButton button = new IconButton (this.strip, this.strip.context);
			button.setFocusable (false);
			// The size is the icon plus padding on both sides, so a 32 by 32 icon with 15-pixel
			// padding gives a 62 by 62 button.
			button.setLayoutParams (new LayoutParams (iconBitmap.getWidth () + (button.padding << 1),
			                                          iconBitmap.getHeight () + (button.padding << 1)));
			button.icon = iconBitmap;
			button.setVisibility (View.INVISIBLE);
			button.setId (slot);
			this.addView (button);
			this.iconsShown = false;
		}
	}

	public final void clearIcons () {
		this.strip.pressedButton = null;
		this.removeAllViews ();
		// Resetting prevId to -1 makes the next selectGroup rebuild even for the same index.
		this.strip.prevId = -1;
	}

	public final void selectGroup (int index) {
		if (this.strip.prevId != index) {
			this.clearIcons ();

			if (this.strip.subBar != null) {
				// Passing -1 only clears the sub-bar, since no group is added for -1.
				this.strip.subBar.stripLayout.selectGroup (-1);
			}

			if (index != -1) {
				if (this.strip.editMode) {
					int count = DialogFactory.backupTable[index].length;

					for (int i = 0; i < count; i ++) {
						this.addIcon (DialogFactory.backupTable[index][i]);
					}
				} else {
					int count = DialogFactory.stripTable[index].length;

					for (int i = 0; i < count; i ++) {
						this.addIcon (DialogFactory.stripTable[index][i]);
					}
				}
			}

			this.strip.prevId = index;
		}
	}
}
