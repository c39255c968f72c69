/*
 * Login button handler that checks the email and password typed into the dialog, then rebuilds the
 * view and starts login on the selected root.
 */
package garlera.applications.filemanager;

import android.view.View;
import android.widget.EditText;

import garlera.applications.allmakers.ResIds;
import garlera.applications.allmakers.UpdateUtils;

final class LoginClickListener implements View.OnClickListener {
	final FileDialog owner;

	LoginClickListener(FileDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void onClick(View v) {
		String email = "" + ((EditText)(owner.m_container.findViewById(ResIds.loginEmail))).getText();
		String password = "" + ((EditText)(owner.m_container.findViewById(ResIds.loginPassword))).getText();
		// The rules depend on the root's display name; roots naming neither Dropbox nor Evernote
		// skip all checks.
		if (owner.loginRoot.getDisplayName().contains("Dropbox")) {
			if (email.length() < 5 || email.indexOf("@") < 0 || email.indexOf(".") < 0) {
				UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_INVALID_EMAIL));
				return;
			}
			if (password.length() < 6) {
				UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_PASSWORD_SHORT));
				return;
			}
		} else if (owner.loginRoot.getDisplayName().contains("Evernote")) {
			// Evernote only needs a non-empty email; both need a password of six or more
			// characters.
			if (email.length() == 0) {
				UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_INVALID_EMAIL));
				return;
			}
			if (password.length() < 6) {
				UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_PASSWORD_SHORT));
				return;
			}
		}
		// The view is rebuilt before login starts, and only when every check has passed.
		owner.buildView();
		owner.loginRoot.startLogin();
	}
}
