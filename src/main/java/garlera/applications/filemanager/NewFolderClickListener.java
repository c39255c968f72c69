/*
 * Opens a dialog for naming a new folder at the dialog's current path. It offers a default name
 * not yet used there and hands the entered text to CreateFolderClickListener.
 */
package garlera.applications.filemanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.MainGarleRaClass;

final class NewFolderClickListener implements View.OnClickListener
	{
	final FileDialog fileManager;
	
	NewFolderClickListener(FileDialog fileManager)
		{
		this.fileManager = fileManager;
		}

	@Override
	public final void onClick(View v)
		{
		// The root found is stored on the dialog as loginRoot; with no root, or one not available,
		// no dialog appears.
		fileManager.loginRoot = fileManager.findRoot(fileManager.currentPath);
		if (fileManager.loginRoot == null || !fileManager.loginRoot.isAvailable())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
		final EditText editText = new EditText(MainGarleRaClass.thisClass);
		String appendix = "";
		String newfolder = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NEWFOLDER);
		int n = 2;
		// Adds an increasing suffix until the name is free: if the base and base(2) exist, the
		// offer is base(3).
		while (fileManager.folderExists(newfolder))
			{
			appendix = "(" + n + ")";
			newfolder = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NEWFOLDER)+ appendix;
			n = n + 1;
			}
		editText.setText(newfolder);
		// The whole text is preselected so typing replaces the default.
		editText.setSelection(0, editText.getText().length());
		LinearLayout container = new LinearLayout(MainGarleRaClass.thisClass);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(5, 0, 5, 0);
		container.addView(editText);
		builder.setTitle(FileDialog.messages.get(MessageId.IDS_ANDDLG_FILEDLG_MKDIRTITLE));
		builder.setView(container);
		builder.setPositiveButton(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_MKDIR), new CreateFolderClickListener(NewFolderClickListener.this, editText));
		builder.setNegativeButton(DialogFactory.cancelLabel, new CancelDialogClickListener(NewFolderClickListener.this));
		builder.show();
		}
	}
