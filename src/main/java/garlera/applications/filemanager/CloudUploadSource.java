/*
 * Presents a fixed list of upload entries, parsed from spec strings, as a storage listing, and
 * routes a tapped entry to a cloud store or back to the file dialog. A spec needs three '*' marks:
 * text between the second and third is a source file path, and text after the third is the target.
 * browse rebuilds the entries list that openFile later reads. Most other provider calls return
 * fixed values.
 */
package garlera.applications.filemanager;

import java.io.File;
import java.util.Vector;

import garlera.applications.allmakers.UpdateUtils;
import garlera.applications.filemanager.google.GoogleDriveFileSystem;

public final class CloudUploadSource implements StorageProvider
	{
	private Vector<String> targetNames = new Vector<String>();
	private Vector<String> sourcePaths = new Vector<String>();
	private Vector<String> shareNames = new Vector<String>();
	private Vector<String> shareTypes = new Vector<String>();
    private Vector<String> specs;
    private String title;

	FileDialog fileManager;
	private String dropboxLabel = "Dropbox";
	private String evernoteLabel = "Evernote";
	
	/**
	 * Rows built by browse, each {display name, detail text, source path, target}; openFile
	 * dispatches on indexes 2 and 3.
	 */
	private Vector<String[]> entries = new Vector<String[]>();
	
	public CloudUploadSource(String title, Vector<String> specs, FileDialog fileManager)
		{
		this.title = title;
		this.specs = specs;
		this.fileManager = fileManager;
		for (String spec : this.specs)
			{
			if (spec.length() == 0)
				continue;
			int p1 = spec.indexOf("*");
			int p2 = spec.indexOf("*", p1 + 1);
			int p3 = spec.indexOf("*", p2 + 1);
			if (p1 == -1 || p2 == -1 || p3 == -1)
				break;
			String src = spec.substring(p2 + 1, p3);
			String tar = spec.substring(p3 + 1, spec.length());
			sourcePaths.add(src);
			targetNames.add(tar);
			}
		}

	/**
	 * Shared by all instances; raised whenever openFile starts a cloud login instead of opening
	 * the entry.
	 */
	public static boolean loginRequired = false;
	@Override
	public final void openFile(String path, int index, String fileName)
		{
		try
			{
			// Starts from the row at index, but any row whose source equals the dialog's current
			// selection replaces it, the last such row winning.
			String[] entry = entries.get(index);
			for (String[] item : entries)
				if (item[2].equals(fileManager.getSelection()))
					entry = item;
			File file = new File(entry[2]);
			// The store is chosen by a label contained in the target; without a link or login,
			// that store's login starts instead of the open.
			if (entry[3].contains(dropboxLabel))
				{
				DropboxStorage dropboxRoot = fileManager.getDropboxRoot();
				if (DropboxStorage.isLinked())
					{
					dropboxRoot.openFile(entry[3], 0, file.getName());
					}
				else
					{
					loginRequired = true;
					dropboxRoot.startLogin();
					}
				}
			else if (entry[3].contains(evernoteLabel))
				{
				EvernoteStorage evernoteRoot = fileManager.getEvernoteRoot();
				if (EvernoteStorage.isLinked())
					{
					evernoteRoot.openFile(entry[3],	0, file.getName());
					}
				else
					{
					loginRequired = true;
					evernoteRoot.startLogin();
					}
				}
			else if (entry[3].contains("Google Drive"))
				{
				GoogleDriveFileSystem googleDriveRoot = fileManager.getGoogleRoot();
				if (GoogleDriveFileSystem.isLoggedIn())
					{
					fileManager.downloadFromGoogle(entry[3], file.getName());
					}
				else
					{
					loginRequired = true;
					googleDriveRoot.startLogin();
					}
				}
			else
				fileManager.onFileSelected(entry[2], file.getName(), entry[3]);
			}
		catch (ArrayIndexOutOfBoundsException e)
			{
			// Vector.get throws this for an index outside entries, e.g. before browse has filled
			// them; the dialog then gets an empty source with the passed name and path.
			UpdateUtils.showDebugToast("ArrayIndexOutOfBoundsException");
			fileManager.onFileSelected("", fileName, path);
			}
		}

	@Override
	public final boolean createFolder(String path, String name)
		{
		return false;
		}

	@Override
	public final String getDisplayName()
		{
		return title;
		}

	@Override
	public final String toRealPath(String path)
		{
		return path;
		}

	@Override
	public final String getRootPath()
		{
		return null;
		}

	@Override
	public final void browse(String path)
		{
		entries.clear();
		for (String spec : specs)
			{
			String[] item = new String[4];
			int p1 = spec.indexOf("*");
			int p2 = spec.indexOf("*", p1 + 1);
			int p3 = spec.indexOf("*", p2 + 1);
			if (!spec.contains("*"))
				{
				item = null;
				}
			else
				{
				String src = spec.substring(p2 + 1, p3);
				String tar = spec.substring(p3 + 1, spec.length());
				File file = new File(src);
				item[0] = file.getName();
				item[2] = src;
				item[3] = tar;
				// Cloud targets show the target itself as detail; local sources show size and
				// date, and a missing local file drops the row, as does a spec without '*'.
				if (tar.contains(dropboxLabel) || tar.contains(evernoteLabel) || tar.contains("Google Drive"))
					{
					item[1] = tar;
					}
				else
					{
					if (file.exists())
						{
						item[1] = FileDialog.formatSizeAndDate(file.length(), file.lastModified());
						}
					else
						item = null;
					}
				}
			if (item != null)
				entries.add(item);
			}
		fileManager.showListing(new ListingResult(null, entries, this, path));
		return;
		}
	
	@Override
	public void startLogin()
		{
		}

	@Override
	public boolean isLocal()
		{
		return false;
		}

	@Override
	public boolean isAvailable()
		{
		return true;
		}

	@Override
	public boolean isNotePath(String path)
		{
		return true;
		}

	@Override
	public boolean isNotebookPath(String cloudPath)
		{
		return false;
		}

	@Override
	public String getLoginStatus()
		{
		return "";
		}

	@Override
	public String[] getAccountInfo()
		{
		return new String[]{"", "", ""};
		}
	}
