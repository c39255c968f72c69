/*
 * Cancel button of the download progress dialog: it records a cancel message on the task and
 * closes the task's output stream if one is open.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

import java.io.IOException;

final class DownloadCancelClickListener implements DialogInterface.OnClickListener {
	final DropboxDownloadTask owner;
	
	DownloadCancelClickListener(DropboxDownloadTask task) {
		owner = task;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		owner.errorMessage = "Canceled";
		if (owner.stream != null) {
			try {
				owner.stream.close();
			} catch (IOException e) {

			}
		}
	}
}
