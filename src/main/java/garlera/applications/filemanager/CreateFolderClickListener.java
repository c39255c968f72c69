/*
 * OK handler for the new-folder prompt that creates the typed folder in the file manager's current
 * path and, on success, selects it in the list.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;
import android.widget.EditText;

import garlera.applications.allmakers.UpdateUtils;

final class CreateFolderClickListener implements DialogInterface.OnClickListener {
	
	final NewFolderClickListener owner;
	
	CreateFolderClickListener(NewFolderClickListener parent, EditText input) {
		owner = parent; this.input = input;
	}
	
	private final EditText input;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String folderName = input.getText().toString().trim();
		// After trim, input of only spaces counts as empty, so it shows a prompt and creates
		// nothing.
		if (folderName.length() == 0) {
			UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_PLEASE_ENTER_FOLDERNAME));
			return;
		}
		if (owner.fileManager.createFolder(owner.fileManager.currentPath, folderName)) {
			// The list is refreshed before the lookup so the adapter already holds the new name.
			owner.fileManager.refreshView();
			int index = ((FileListAdapter) owner.fileManager.fileList.getAdapter()).indexOfName(folderName);
			owner.fileManager.fileList.setSelection(index);
		}
	}
}
