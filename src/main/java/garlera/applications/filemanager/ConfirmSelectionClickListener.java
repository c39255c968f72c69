package garlera.applications.filemanager;

import android.content.DialogInterface;

final class ConfirmSelectionClickListener implements DialogInterface.OnClickListener {
	final FileDialog owner;
	private final String email, password;

	ConfirmSelectionClickListener(FileDialog fileDialog, String username, String password) {
		owner = fileDialog;
		email = username;
		this.password = password;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// get account data
		StorageProvider root = owner.findRoot(owner.pendingPath);
		String[] credentials = {"", "", ""};
		if (root != null) {
			if (root.equals(owner.googleRoot)) {
				// uses the entered login data
				credentials = owner.googleRoot.getCredentials(email, password);
			} else {
				credentials = root.getAccountInfo();
			}
		}
		owner.m_activity.closeFileDialog(owner.pendingName, owner.pendingIndex, owner.pendingPath, credentials[0], credentials[1], credentials[2]);
	}
}
