/*
 * Sends a local file to a remote folder through the Dropbox API object on a background thread,
 * while a horizontal progress dialog shows a Cancel button handled by OperationClickListener.
 * upload() opens the file, builds the remote path, obtains the uploader and calls its b(). Byte
 * counts enter through reportProgress and become a percentage in onProgressUpdate. Whatever the
 * outcome, onPostExecute dismisses the dialog and closes the file dialog, showing an error first
 * on failure.
 */
package garlera.applications.filemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.UpdateUtils;

public final class DropboxUploadTask extends
		AsyncTask {
	private String remotePath = null;
	private File localFile = null;
	private com.dropbox.client2.DropboxAPI<?> api;
	private String errorMessage;
	private int errorCode;
	private final ProgressDialog progressDialog;
	private long totalBytes; // must be a member
	/**
	 * Package-visible so other classes in this package can reach the running uploader.
	 */
	com.dropbox.client2.h uploader;

	public DropboxUploadTask(Context context,
			com.dropbox.client2.DropboxAPI<?> api, String path,
			File file) {
		final String transferStr = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
		errorCode = 0;
		// Read once here, before any transfer, and used as the divisor for every progress update.
		totalBytes = file.length();
		this.api = api;
		this.remotePath = path;
		this.localFile = file;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setMessage(transferStr + file.getName());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setButton(DialogFactory.cancelLabel, new OperationClickListener(this));
		progressDialog.show();
	}

	// lets the progress listener publish progress from outside this task
	final void reportProgress(long bytes) {
		publishProgress(new Long[]{bytes});
	}

	private Boolean upload() {
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(localFile);
			// remotePath is joined without a separator, so it must end with "/": "/Docs/" and
			// "a.txt" give "/Docs/a.txt".
			String path = remotePath + localFile.getName();
			uploader = api.a(path, fis, localFile.length(), new TransferProgressListener(this));
			// Only a non-null uploader counts as success, once its b() has returned.
			if (uploader != null) {
				uploader.b();
				return true;
			}
		} catch (com.dropbox.client2.a.j e) {
			errorMessage = "This app wasn't authenticated properly.";
		} catch (com.dropbox.client2.a.b e) {
    		// File size too big to upload via the API
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_UPLOAD_TOO_BIG);
		} catch (com.dropbox.client2.a.f e) {
			// Upload canceled by user.
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_USER_CANCELED);
		} catch (com.dropbox.client2.a.h e) {
			errorCode = e.b;
			// On 401 the session is unlinked; the message text then comes from e.a.b, or from
			// e.a.a when that is null.
			if (e.b == 401) {
				// Unauthorized
				api.getSession().unlink();
       			} else if (e.b == 403) {
       		 		// not allowed
       			} else if (e.b == 404) {
       		 		// Not found
       			} else {
       		 		// other
       		 	}
			errorMessage = e.a.b;
			if (errorMessage == null) {
				errorMessage = e.a.a;
			}
		} catch (com.dropbox.client2.a.c e) {
			// Dropbox couldn't be contacted.
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR);
		} catch (com.dropbox.client2.a.e e) {
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_ERROR);
		} catch (com.dropbox.client2.exception.DropboxException e) {
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_UNKNOWN_ERROR);
		} catch (FileNotFoundException e) {
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	@Override
	protected final Object doInBackground(Object... ignored) {
		return upload();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean)result;
		progressDialog.dismiss();
		// A failure always shows a message, with the code in parentheses only when errorCode is
		// nonzero.
		if (!success) {
			String message = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
			message = message + (errorCode != 0 ? "(" + errorCode + ")" : "") + "\n" + errorMessage;
			UpdateUtils.showMessage(message);
		}
		// close fileManager
		MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		Long transferredBytes = ((Long[])values)[0];
		// Same rounding as downloads: 750 of 1000 bytes gives 75.5, shown as 75; 999 of 1000 gives
		// 100.4, shown as 100.
		int percentage = (int)(100.0 * transferredBytes / totalBytes + 0.5);
		progressDialog.setProgress(percentage);
	}
}
