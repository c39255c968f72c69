/*
 * Reacts to a new choice in the file dialog's filter spinner by refreshing the view and, in save
 * mode, swapping the extension of the typed name for the chosen one.
 */
package garlera.applications.filemanager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class FileNameSelectionListener implements AdapterView.OnItemSelectedListener {
	final FileDialog owner;

	FileNameSelectionListener(FileDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		owner.refreshView();
		if (owner.m_dialogMode == FileDialogMode.FILE_SAVE) {
			// The item view is cast to TextView, so the spinner's item views must be TextViews;
			// its text is the new extension.
			String newExtension = (String)((TextView) v).getText();
			String currentFileName = "" + owner.m_nameInput.getText();
			// An empty name stays empty, but focus still moves to the name field.
			if (currentFileName .length() != 0) {
				currentFileName = FileDialog.replaceExtension(currentFileName, newExtension);
				owner.m_nameInput.setText(currentFileName);
			}
			owner.m_nameInput.requestFocus();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {

	}
}
