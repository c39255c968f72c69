/*
 * Save-button handler for the file dialog that sends the chosen path back to the activity. A path
 * under a local root is returned at once. A path under one of the three remote roots is redirected
 * into a fresh numbered folder in the app cache. That local path goes to confirmOverwrite together
 * with the remote path, which stays the final target.
 */
package garlera.applications.filemanager;

import android.view.View;

import java.io.File;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.UpdateUtils;

final class ConfirmSaveClickListener implements View.OnClickListener {
	final FileDialog owner;

	ConfirmSaveClickListener(FileDialog parent) {
		owner = parent;
	}

	@Override
	public final void onClick(View v) {
		String whole = owner.getResultPath();
		int index = owner.m_filterSpinner.getSelectedItemPosition();
		StorageProvider root = owner.findRoot(whole);
		// findRoot may return null, which falls through to the local branch.
		if (root != null && (root == owner.dropboxRoot || root == owner.evernoteRoot || root == owner.googleRoot)) {
			// remote target: save into a local cache folder first
			int id = (int) (Math.random()*10000);
			String cacheFolder = MainGarleRaClass.thisClass.getCacheDir().getAbsolutePath() + "/" + id;
			File fCacheFolder = new File(cacheFolder);
			if (fCacheFolder.mkdir()) {
				// substring keeps the leading slash: for "/Docs/report.txt" and id 1234 the local
				// path is <cache>/1234/report.txt.
				String name = whole.substring(whole.lastIndexOf("/"));
				String newFullPath = cacheFolder + name;
				owner.confirmOverwrite(newFullPath, index, whole);
			} else {
				UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE));
				owner.m_activity.closeFileDialog(null, 0, null, null, null, null);
			}
		} else {
			// For a local save, name and path are both the full path, and the last two credential
			// slots are empty.
			owner.m_activity.closeFileDialog(whole, index, whole, owner.getSelection(), "", "");
		}
	}
}
