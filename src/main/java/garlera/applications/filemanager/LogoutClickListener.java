/*
 * Logout button handler that unlinks the Dropbox root and reports it, whatever root the dialog
 * currently shows.
 */
package garlera.applications.filemanager;

import android.view.View;

import garlera.applications.allmakers.UpdateUtils;

final class LogoutClickListener implements View.OnClickListener {
	final FileDialog owner;

	LogoutClickListener(FileDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void onClick(View v) {
		owner.dropboxRoot.unlink();
		UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_LOGGED_OUT));
	}
}
