/*
 * Dialog button listener whose onClick does nothing, so pressing the button only dismisses the
 * dialog, as AlertDialog buttons do.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener
	{
	final FileDialog fileManager;
	
	NoOpDialogClickListener(FileDialog fileManager)
		{
		this.fileManager = fileManager;
		}

	@Override
	public void onClick(DialogInterface dialog, int which)
		{
		}
	}
