/*
 * Reloads the strip row being edited from the native side and reselects its group.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ReloadPresetClickListener implements DialogInterface.OnClickListener {
	
	final ConfirmDialogClickListener owner;
	private final StripBarClass stripBar;
	
	ReloadPresetClickListener(final ConfirmDialogClickListener owner, final StripBarClass stripBar) {
		this.owner = owner;
		this.stripBar = stripBar;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The first call's result sizes the buffer, and the second call fills it.
		int j = MainGarleRaClass.libIO(77,0,null);
		byte[] data = new byte[j];
		j = MainGarleRaClass.libIO(77,j,data);
		// The dword at 0 becomes defaultSelection, and the dword at 4 goes to readIndexedTable
		// with the table data read from offset 8 into row prevId.
		DialogFactory.defaultSelection = MainGarleRaClass.getDword(data, 0);
		j = MainGarleRaClass.getDword(data, 4);
		DialogFactory.readIndexedTable(false,null,DialogFactory.backupTable,data,j,8,stripBar.prevId);
		int row = stripBar.prevId;
		// prevId is cleared to -1 only after its value is saved in row, which selectGroup then
		// uses.
		stripBar.prevId = -1;
		stripBar.stripLayout.selectGroup(row);
	}
}
