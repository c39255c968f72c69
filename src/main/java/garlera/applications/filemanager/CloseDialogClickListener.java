/*
 * Dialog button handler that closes the file dialog through the activity, passing null paths,
 * index zero and null credentials.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class CloseDialogClickListener implements DialogInterface.OnClickListener {
	final FileDialog owner;

	CloseDialogClickListener(FileDialog parent) {
		owner = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.m_activity.closeFileDialog(null, 0, null, null, null, null);
	}
}
