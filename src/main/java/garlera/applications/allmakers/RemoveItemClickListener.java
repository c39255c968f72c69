/*
 * Removes the entry at the pressed strip button's position from the row being edited, then
 * reselects the group. Nothing changes when no button is pressed or it is not found among the
 * strip's children.
 */
package garlera.applications.allmakers;

import android.view.View;

final class RemoveItemClickListener implements View.OnClickListener {

	final DialogFactory owner;
	private final StripBarClass stripBar;
	
	RemoveItemClickListener(final DialogFactory owner, final StripBarClass stripBar) {
		this.owner = owner;
		this.stripBar = stripBar;
	}
	
	@Override
    public final void onClick(final View view) {
		if (stripBar.pressedButton != null) {
			int h = -1;
			for (int i=0; i < stripBar.stripLayout.getChildCount(); i++) if (stripBar.pressedButton == stripBar.stripLayout.getChildAt(i)) {
				h = i;
				i = stripBar.stripLayout.getChildCount();
			}
			if (h != -1) {
				int count = DialogFactory.backupTable[stripBar.prevId].length-1;
				final int colors[] = new int[count];
				if (h > 0) System.arraycopy(DialogFactory.backupTable[stripBar.prevId], 0, colors, 0, h);
				// For a row [a,b,c] and h 1, count is 2: [a] is copied, then [c], which gives
				// [a,c].
				if (count > h) System.arraycopy(DialogFactory.backupTable[stripBar.prevId], h + 1, colors, h, count - h);
				DialogFactory.backupTable[stripBar.prevId] = colors;
				h = stripBar.prevId;
				stripBar.prevId = -1;
				stripBar.stripLayout.selectGroup(h);
			}
		}		
	}
}
