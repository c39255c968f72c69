/*
 * Dialog button handler that cancels its own dialog whatever button was pressed; it is created
 * with a NewFolderClickListener owner.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	
	final NewFolderClickListener owner;
	
	CancelDialogClickListener(NewFolderClickListener parent) {
		owner = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
