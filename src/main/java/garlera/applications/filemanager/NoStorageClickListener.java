/*
 * Click handler that shows the no-storage message when the dialog has no roots, then returns the
 * dialog to its root directory in every case.
 */
package garlera.applications.filemanager;

import android.view.View;

import garlera.applications.allmakers.UpdateUtils;

final class NoStorageClickListener implements View.OnClickListener
	{
	final FileDialog fileManager;
	
	NoStorageClickListener(FileDialog fileManager)
		{
		this.fileManager = fileManager;
		}

	@Override
	public final void onClick(View v)
		{
		if (fileManager.roots.isEmpty())
			UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB));
		fileManager.goToRootDirectory();
		}
	}
