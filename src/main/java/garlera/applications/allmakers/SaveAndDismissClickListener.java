/*
 * Saves the edited strip table with code 12 and then dismisses the dialog. The serialised block
 * holds defaultSelection, the row count, and then for each row its id, its length and its entries,
 * all as dwords. The strip bars are then rebuilt from the new table.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class SaveAndDismissClickListener implements View.OnClickListener {
	
	final DialogFactory owner;
	private final AlertDialog dialog;
	
	SaveAndDismissClickListener(final DialogFactory owner, final AlertDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}
	
    @Override
    public final void onClick(final View v) {
		// dialogBusy ensures that the save runs at most once and that the dismiss handler skips
		// its empty call.
		if (!DialogFactory.dialogBusy) {
			DialogFactory.dialogBusy = true;
			int f = 8;
			// The size is 8 + the sum over rows of (8 + 4*length). For two rows of 1 and 3 entries
			// that is 8+12+20 = 40 bytes.
			for (int i=0; i < DialogFactory.backupTable.length; i++) f += 8 + (DialogFactory.backupTable[i].length << 2);
			byte[] data = new byte[f];
			f = 0;
			MainGarleRaClass.putDword(data,f,DialogFactory.defaultSelection);
			f += 4;
			MainGarleRaClass.putDword(data,f,DialogFactory.backupTable.length);
			f += 4;
			for (int i=0; i < DialogFactory.backupTable.length; i++) {
				MainGarleRaClass.putDword(data,f,DialogFactory.rowIds[i]);
				f += 4;
				MainGarleRaClass.putDword(data,f,DialogFactory.backupTable[i].length);
				f += 4;
				for (int j=0; j < DialogFactory.backupTable[i].length; j++) {
					MainGarleRaClass.putDword(data,f,DialogFactory.backupTable[i][j]);
					f += 4;
				}
			}
			f = MainGarleRaClass.libIO(12,f,data);
			final boolean mainBar = MainGarleRaClass.stripBarMain.isShown();
			final boolean childBar = MainGarleRaClass.stripBarChild.isShown();
			final int pvMainId = MainGarleRaClass.stripBarMain.prevId;
			final int pvChildId = MainGarleRaClass.stripBarChild.prevId;
			// Visible bars are hidden while stripTable is swapped and the groups are reselected,
			// then shown again.
			if (mainBar) MainGarleRaClass.stripBarMain.setBarShown(false);
			if (childBar) MainGarleRaClass.stripBarChild.setBarShown(false);
			// stripTable now refers to the same array object as backupTable.
			DialogFactory.stripTable = DialogFactory.backupTable;
			MainGarleRaClass.stripBarMain.stripLayout.selectGroup(pvMainId);
			MainGarleRaClass.stripBarChild.stripLayout.selectGroup(pvChildId);
			if (mainBar) MainGarleRaClass.stripBarMain.setBarShown(mainBar);
			if (childBar) MainGarleRaClass.stripBarChild.setBarShown(childBar);
		}
		dialog.dismiss();
	}
}
