/*
 * Inserts the command of the highlighted list item into the edited strip row,
 * DialogFactory.backupTable[stripBar.prevId]. The new entry goes at the index of the pressed strip
 * button, or at the end when no button is pressed. The strip group is then reselected so that it
 * shows the new row.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.widget.ListView;

final class InsertItemClickListener implements View.OnClickListener {
	
	final DialogFactory owner;
	private final ListView listView;
	private final StripBarClass stripBar;
    
	InsertItemClickListener(final DialogFactory owner, final ListView listView, final StripBarClass stripBar) {
		this.owner = owner;
		this.listView = listView;
		this.stripBar = stripBar;
	}
	
	@Override
    public final void onClick(final View view) {
		if (DialogFactory.lastListIndex != -1) {
			// The list item's value indexes itemCommands to give the command stored in the row.
			int h = ((ItemView) listView.getItemAtPosition(DialogFactory.lastListIndex)).getValue();
			int command = DialogFactory.itemCommands[h];
			int count = DialogFactory.backupTable[stripBar.prevId].length;
			if (stripBar.pressedButton != null) {
				h = count;
				// Setting i to the child count ends the search at the first match. If nothing
				// matches, h stays at count, which means an append.
				for (int i=0; i < stripBar.stripLayout.getChildCount(); i++) if (stripBar.pressedButton == stripBar.stripLayout.getChildAt(i)) {
					h = i;
					i = stripBar.stripLayout.getChildCount();
				}	           	        
			} else h = count;
			final int colors[] = new int[count + 1];
			if (h > 0) System.arraycopy(DialogFactory.backupTable[stripBar.prevId], 0, colors, 0, h);
			// For a row [a,b,c] with the pressed button at index 1, the new row is [a,cmd,b,c].
			colors[h] = command;
			if (count > h) System.arraycopy(DialogFactory.backupTable[stripBar.prevId], h, colors, h + 1, count - h);
			DialogFactory.backupTable[stripBar.prevId] = colors;
			// The row id is saved before prevId is cleared to -1, because selectGroup needs it
			// afterwards.
			h = stripBar.prevId;
			stripBar.prevId = -1;
			stripBar.stripLayout.selectGroup(h);
		}		
	}
}
