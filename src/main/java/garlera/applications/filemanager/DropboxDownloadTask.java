/*
 * Writes the remote file at the given path, through the Dropbox API object, into a new file under
 * a numbered folder in the app cache, on a background thread. The constructor shows a horizontal
 * progress dialog at once. doInBackground runs download(), DownloadProgressListener feeds byte
 * counts into reportProgress, and onProgressUpdate turns them into a percentage. onPostExecute
 * either hands the local path to the DropboxStorage callback or shows the error and closes the
 * file dialog. The stream field is shared with DownloadCancelClickListener, which closes it from
 * the UI thread.
 */
package garlera.applications.filemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.UpdateUtils;

public final class DropboxDownloadTask extends
		AsyncTask {
	// member for file download

	private DropboxStorage callback;
	private String remotePath = null;
	/**
	 * Set by download() and by the cancel button; if it is still null after a failure,
	 * onPostExecute shows nothing and leaves the file dialog open.
	 */
	String errorMessage = null;
	/**
	 * Stays 0 unless the e.b catch fills it; only a nonzero value is shown, in parentheses.
	 */
	private int errorCode = 0;
	private String targetDir = null;
	private String fileName;
	private File localFile = null;
	private com.dropbox.client2.DropboxAPI<?> api;
	private final ProgressDialog progressDialog;
	private Long totalSize; // must be a member
	/**
	 * Package-visible so DownloadCancelClickListener can close it while the transfer runs.
	 */
	FileOutputStream stream;

	public DropboxDownloadTask(Context context, DropboxStorage callback,
			com.dropbox.client2.DropboxAPI<?> api, String path) {
		final String transferStr = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
		this.callback = callback;
		this.api = api;
		this.remotePath = path;
		// determine local file name
		int index = path.lastIndexOf('/');
		// The leading slash is kept because the name is later appended directly to the folder
		// path: "/Docs/a.txt" gives "/a.txt".
		fileName = path.substring(index < 0 ? 0 : index);
		targetDir = null;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		// substring(1) drops that slash for display, so the message ends with "a.txt".
		progressDialog.setMessage(transferStr + fileName.substring(1));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setButton(DialogFactory.cancelLabel, new DownloadCancelClickListener(this));
		progressDialog.show();
	}

	// lets the progress listener publish progress from outside this task
	final void reportProgress(long bytes) {
		publishProgress(new Long[]{bytes});
	}

	private Boolean download() {
		File file = null;
		boolean directoryOk = false;
		boolean fileOk = false;

		try {
			int randomNumber = (int) (Math.random() * 10000); // integer between 0
													// and 9999
			if (targetDir == null) {
				// no target folder, use internal cache folder
				file = new File(MainGarleRaClass.thisClass.getCacheDir().getAbsolutePath() + "/" + randomNumber);
			} else {
				file = new File(targetDir);
			}
			// create directory et al
			if (file.canWrite() || file.mkdir()) {
				directoryOk = true;
				file = new File(file.getAbsolutePath() + fileName);
				// createNewFile returns false if the file already exists, and that case is
				// reported as a folder failure.
				fileOk = file.createNewFile();
			}
			if (directoryOk && fileOk) {
				// download
				localFile = file;
				if (localFile == null) {
					errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_TO_CREATEFOLDER);
					return false;
				}
				// Stored in the shared field before the transfer starts so the cancel button can
				// reach it.
				FileOutputStream outputStream = stream = new FileOutputStream(localFile);
				try {
					// totalSize is set before the call that receives the progress listener,
					// because onProgressUpdate divides by it.
					totalSize = api.a(remotePath, 1, false).a;
					api.a(remotePath, outputStream, new DownloadProgressListener(this));
				} finally {
					outputStream.close();
				}
				return true;
			} else {
				errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_TO_CREATEFOLDER);
				return false;
			}
		} catch (com.dropbox.client2.a.j e) {
			errorMessage = "This app wasn't authenticated properly.";
		} catch (com.dropbox.client2.a.f e) {
			// Download canceled by user.
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_USER_CANCELED);
		} catch (com.dropbox.client2.a.h e) {
			// The branches below do nothing; the text always comes from e.a.b, or from e.a.a when
			// that is null.
			errorCode = e.b;
			if (e.b == 304) {
				// not modified
			} else if (e.b == 401) {
				// unauthorized
			} else if (e.b == 403) {
				// forbidden
			} else if (e.b == 404) {
				// not found
			} else if (e.b == 406) {
				// not acceptable
			} else if (e.b == 415) {
				// unsupported media type
			} else {
				// other status codes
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
			e.printStackTrace();
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE);
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE);
		}
		// Reached only after one of the catch blocks has run.
		return false;
	}

	@Override
	protected final Object doInBackground(Object... ignored) {
		return download();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean)result;
		// The dialog is dismissed before either outcome is handled.
		progressDialog.dismiss();
		if (success) {
			// On success localFile is the created cache file, and its path goes to the callback.
			callback.navigateTo(localFile.getPath());
		} else {
			// close fileManager
			if (errorMessage != null) {
				String message = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
				// Example: errorCode 404 gives the header, then "(404)", a newline and the detail;
				// errorCode 0 adds no parentheses.
				message = message + (errorCode != 0 ? "(" + errorCode + ")" : "") + "\n" + errorMessage;
				UpdateUtils.showMessage(message);
				MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
			}
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		Long transferredBytes = ((Long[])values)[0];
		// Adding 0.5 before the int cast rounds to the nearest value: 2 of 3 bytes gives 67.17,
		// shown as 67; 512 of 2048 gives 25.5, shown as 25.
		int percentage = (int)(100.0 * transferredBytes / totalSize + 0.5);
		progressDialog.setProgress(percentage);
	}
}
