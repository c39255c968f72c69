/*
 * Handles a tap on a listing row: it hides the login prompt, highlights the tapped row, and then
 * either starts a cloud login or opens the tapped name through the dialog. The row is identified
 * by its visible label matched against each root's display name.
 */
package garlera.applications.filemanager;

import android.view.View;
import android.widget.AdapterView;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.google.GoogleDriveFileSystem;

final class FileItemClickListener implements AdapterView.OnItemClickListener
	{
	final FileDialog fileManager;

	FileItemClickListener(FileDialog fileManager)
		{
		this.fileManager = fileManager;
		}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		fileManager.hideLoginPrompt();

		// Stored in both the dialog and the adapter before invalidateViews, so the redraw paints
		// the new highlight.
		fileManager.selectedIndex = position;
		((FileListAdapter)fileManager.rootList.getAdapter()).selectedIndex = fileManager.selectedIndex;
		fileManager.rootList.invalidateViews();

		String name = (String)((FileListItemView)view).getLabel();
		// An empty mDropboxUkey means no login yet; like Evernote, this returns to the root before
		// logging in, while Google Drive starts its login in place.
		if (fileManager.dropboxRoot != null && name.equals(fileManager.dropboxRoot.getDisplayName()) && (MainGarleRaClass.mDropboxUkey.length() <= 0))
			{
			fileManager.goToRootDirectory();
			fileManager.dropboxRoot.startLogin();
			}
		else
    		{
    		if (fileManager.evernoteRoot != null && name.equals(fileManager.evernoteRoot.getDisplayName()))
    			{
    			EvernoteStorage evernoteRoot = fileManager.evernoteRoot;
    			if (EvernoteStorage.isLinked() == false)
	    			{
					fileManager.goToRootDirectory();
					evernoteRoot.startLogin();
					return;
	    			}
    			}

    		if (fileManager.googleRoot != null && name.equals(fileManager.googleRoot.getDisplayName()))
    			{
    			GoogleDriveFileSystem googleDriveRoot = fileManager.googleRoot;
    			if (GoogleDriveFileSystem.isLoggedIn() == false)
	    			{
					googleDriveRoot.startLogin();
					return;
	    			}
    			}
    		fileManager.openPath(name);
    		}
		}
	}
