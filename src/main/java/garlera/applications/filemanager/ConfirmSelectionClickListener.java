/*
 * OK handler for the overwrite prompt that gathers account credentials for the pending target and
 * returns the pending name, index and path to the activity.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class ConfirmSelectionClickListener implements DialogInterface.OnClickListener {
	final FileDialog owner;
	private final String filePath, entryId;

	ConfirmSelectionClickListener(FileDialog fileDialog, String filePath, String entryId) {
		owner = fileDialog;
		this.filePath = filePath;
		this.entryId = entryId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// get account data
		StorageProvider root = owner.findRoot(owner.pendingPath);
		// Three empty strings are used when no root is found; closeFileDialog reads indexes 0 to
		// 2, so any returned array needs three entries.
		String[] credentials = {"", "", ""};
		if (root != null) {
			if (root.equals(owner.googleRoot)) {
				// the current folder and the entry to overwrite
				credentials = owner.googleRoot.getCredentials(filePath, entryId);
			} else {
				credentials = root.getAccountInfo();
			}
		}
		owner.m_activity.closeFileDialog(owner.pendingName, owner.pendingIndex, owner.pendingPath, credentials[0], credentials[1], credentials[2]);
	}
}
