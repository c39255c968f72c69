/*
 * Lists the remote folder at path through the Dropbox API object on a background thread and hands
 * the rows to the DropboxStorage callback. onPreExecute shows FileDialog's shared progress, and
 * onPostExecute always dismisses it. On success the folder and file rows go to showListing. On
 * failure an error may be shown and the callback is cancelled. Each row is a three-element String
 * array.
 */
package garlera.applications.filemanager;

import android.os.AsyncTask;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import garlera.applications.allmakers.UpdateUtils;

public final class DropboxListTask extends
		AsyncTask {
	private DropboxStorage callback;
	private Vector<String[]> folders;
	private Vector<String[]> files;
	private String path;
	private com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api;
	private String errorMessage = null;
	private int errorCode = 0;
	public static final Integer RESULT_OK = 0;
	public static final Integer RESULT_ERROR = 1;

	public DropboxListTask(DropboxStorage callback,
			com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api,
			String path) {
		this.api = api;
		this.callback = callback;
		this.path = path;
	}

	private Boolean listDirectory() {
		// Both vectors are rebuilt on each call so earlier rows never carry over.
		folders = new Vector<String[]>();
		files = new Vector<String[]>();
		try {
			com.dropbox.client2.e entry = api.a(path, 0, true);
			List<com.dropbox.client2.e> children = entry.n;
			// A null child list leaves both vectors empty and still counts as success.
			if (children != null) {
				for (com.dropbox.client2.e child : children) {
					String[] entryData = new String[3];
					entryData[0] = child.a();
					// Children with d set go to folders, whose second column is only the formatted
					// date from e.
					if (child.d) {
						entryData[1] = UpdateUtils.formatTimestamp(Date.parse(child.e));
						folders.add(entryData);
					} else {
						// For files the second column starts as i and becomes i + " | " + date
						// when both are non-empty, e.g. "2 MB | <date>"; otherwise it stays i.
						entryData[1] = child.i;
						String modified = UpdateUtils.formatTimestamp(Date.parse(child.e));
						if (entryData[1] != null && entryData[1].length() != 0 && modified.length() != 0) {
							entryData[1] = entryData[1] + " | " + modified;
						}
						files.add(entryData);
					}
					// The row was already added, so setting the third column to null still updates
					// the stored array.
					entryData[2] = null;
				}
			}
			return true;
		} catch (com.dropbox.client2.a.j e) {
			errorMessage = "This app wasn't authenticated properly.";
		} catch (com.dropbox.client2.a.h e) {
			errorCode = e.b;
			// On 401 the session is unlinked before the message text is taken from e.a.
			if (e.b == 401) {
				api.getSession().unlink();
			} else if (e.b == 403) {
				// Access to requested directory is forbidden.
			} else if (e.b == 404) {
				// not found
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
		}
		return false;
	}

	@Override
	protected final Object doInBackground(
			Object... dummy) {
		return listDirectory();
	}

	@Override
	protected final void onPreExecute() {
		FileDialog.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean)result;
		FileDialog.dismissProgress();
		if (success) {
			callback.showListing(folders, files);
			UpdateUtils.showDebugToast("dir");
		} else {
			// Without an errorMessage the failure shows nothing, but the callback is still
			// cancelled.
			if (errorMessage != null) {
				String message = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
				message = message + (errorCode != 0 ? "(" + errorCode + ")" : "") + "\n" + errorMessage;
				UpdateUtils.showMessage(message);
			}
			// close fileManager
			callback.cancel();
		}
	}
}
