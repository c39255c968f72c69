package garlera.applications.filemanager;

import android.app.Activity;
import android.content.Intent;

import com.evernote.client.oauth.android.OAuthEvernoteWebviewActivity;

import java.util.HashMap;
import java.util.Vector;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.SyncService;
import garlera.applications.allmakers.UpdateUtils;

/**
 * <h1>Evernote Storage Provider Class</h1>
 * 
 * An instance of this class is created by the File Dialog when the evernote
 * storage provider is executed. Dialog must pass its instance to the
 * constructor.
 * 
 */
public final class EvernoteStorage implements StorageProvider
{
    private FileDialog dialog;

    private static com.evernote.client.oauth.android.b evernoteClient;
    private String requestedPath;
    private String notePath;
    private String notebookPath;
    /**
     * This value is both the shown name and the first path segment. Path levels in browse and
     * createFolder are found by comparing the last slash position to its length, so changing it
     * moves those checks.
     */
    public static String displayName = "Evernote";
    private String pendingName;
    private String pendingFile;
    private String currentPath;
    private static HashMap<String, String> cache = new HashMap<String, String>();
    private boolean loginStarted;

    EvernoteStorage(FileDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Returns the current evernote session client.
     * If there is no client yet it will be created and initialized, then returned.
     * No changes to the login information file will be made in here, -> read only.
     * @see garlera.applications.filemanager.EvernoteStorage#saveLogin
     * @return valid client if user has already logged in, otherwise this might throw errors.
     */
    public static com.evernote.client.oauth.android.b getClient()
    {
        // Created on first use and then shared by all instances. Whether it carries a token
        // depends on isLinked at creation time. Only onLoginResumed rebuilds it afterwards.
        if (evernoteClient == null)
            EvernoteStorage.initClient();

        return evernoteClient;
    }

    /**
     * Writes the access token to the login information file,
     * which will be parsed next time a access token is needed.
     * @param defaultNotebookId id of the default notebook
     * @param defaultNoteId id of the default note
     * @param defaultNotebookName recently shown notebook name
     * @param defaultNoteName recently shown note name
     */
    public static void saveLogin(String defaultNotebookId, String defaultNoteId, String defaultNotebookName, String defaultNoteName)
    {
        // The entry order is notebook name, note name, notebook id, note id. unlink writes the
        // same four slots.
        LoginInfo loginInfo = new LoginInfo();

        loginInfo.add(defaultNotebookName);
        loginInfo.add(defaultNoteName);
        loginInfo.add(defaultNotebookId);
        loginInfo.add(defaultNoteId);

        MainGarleRaClass.writeLoginInfo(SyncService.EVERNOTE, loginInfo);
    }

    /**
     * Returns true if the user already did an login using
     * the web login.
     * @return user has already logged in at least once.
     */
    public static boolean isLinked()
    {
        // A null or empty token both count as not linked.
        return MainGarleRaClass.mEvernoteAuthToken != null
                && MainGarleRaClass.mEvernoteAuthToken.length() > 0;
    }

    /**
     * Builds a new client instance and sets connection data to the parameters
     * which are needed for api access to evernote service. This should be called
     * if the client property is to be created. It will set up the client with stored userservices
     * to load userNotes and notebooks. After the creation it will be returned by {@code getClient()}
     */
    private static void initClient()
    {
        com.evernote.client.a.a_2 sharedConsumer = new com.evernote.client.a.a_2(
                EvernoteFileTask.consumerKey,
                EvernoteFileTask.consumerSecret, "www.evernote.com", "TextMaker",
                "1.0.0");

        if (isLinked())
        {
            com.evernote.client.oauth.android.a_2 tokenConsumer = new com.evernote.client.oauth.android.a_2(
                    MainGarleRaClass.mEvernoteAuthToken, MainGarleRaClass.mEvernoteNoteStoreUrl,
                    MainGarleRaClass.mEvernoteWebApiUrlPrefix, MainGarleRaClass.mEvernoteUserId);
            evernoteClient = new com.evernote.client.oauth.android.b(sharedConsumer,
                    tokenConsumer, EvernoteFileTask.getAppDirectory());
        }
        else
        {
            evernoteClient = new com.evernote.client.oauth.android.b(
                    sharedConsumer, EvernoteFileTask.getAppDirectory());
        }
    }

    /**
     * Opens a note by it's name, notebook name and path.
     * 
     * @param path
     *            full note path that contains the notebook name in it, e.g.
     *            Evernote/notebook/note
     */
    public final void saveTo(String path)
    {

        // With no slash, i is -1 and the whole path becomes the file name.
        int i = path.lastIndexOf('/');

        // currentPath comes from the last openFile or setCurrentPath call and is null if neither
        // has run.
        dialog.onFileSelected(path, path.substring(i + 1), currentPath);

    }

    /**
     * download the file
     * 
     * @param path
     *            full path of the file
     * @param fileName
     *            file name of selected file
     */
    @Override
    public final void openFile(final String path,int index, String fileName)
    {
        currentPath = path;
        String nbName = dialog.getSelection();

            // A selection containing a slash is taken as a path and reopened. A plain name is
            // treated as a note to download or save.
            if (nbName.contains("/"))
            {
                EvernoteFileTask reopen = new EvernoteFileTask(this,
                        getClient(), SyncOperation.REOPEN, nbName);
                // The file path given to openFile goes to the reopen task as its resource path
                // before it is started.
                reopen.setResourcePath(path);
                reopen.execute();
            }
            else
            {
                // Remembered here and reported as the second entry of getAccountInfo.
                pendingFile = nbName;
                // In save mode nothing is downloaded. Only the name field is filled.
                if (dialog.getDialogMode() != FileDialogMode.FILE_SAVE)
                {
                    new EvernoteFileTask(this, getClient(),
                            SyncOperation.DOWNLOAD, nbName).execute();
                }
                else
                {
                    dialog.setFileNameText(fileName);

                }
            }
    }

    /**
     * This method will be called by the {@code EvernoteFileTask} if the note
     * listing is finished.
     * Displays the list in the filedialog.
     * @param dirs navigatable notebook directories
     * @param files note names
     */
    public void showListing(Vector<String[]> dirs, Vector<String[]> files)
    {
        dialog.showListing(new ListingResult(dirs, files, this, requestedPath));
    }

    /**
     * Shows the result of an operation and refreshes the dialog view.
     * @param success true if the operation succeeded
     */
    public void onOperationDone(boolean success)
    {
        if (success)
        {
            UpdateUtils.showDebugToast("success");
        }
        else
        {
            UpdateUtils.showMessage(FileDialog
                    .getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE));
        }
        // The view is refreshed after both success and failure.
        dialog.refreshView();
    }

    /**
     * Creates a notebook at the Evernote root or a note inside a notebook.
     * 
     * @see garlera.applications.filemanager.StorageProvider#createFolder(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public boolean createFolder(String path, String newFolderName)
    {
        String notePath = dialog.getSelection();

        // The root creates a notebook, and one level below creates a note in the selected
        // notebook. Deeper paths create nothing but still return true.
        if (path.equals(displayName))
        {
            EvernoteFileTask createNotebook = new EvernoteFileTask(this, getClient(), SyncOperation.CREATENOTEBOOK, null);
            createNotebook.setNotebookName(newFolderName);
            createNotebook.execute();
        }
        else
            if (path.lastIndexOf('/') == displayName.length())
            {
                EvernoteFileTask createNote = new EvernoteFileTask(this, getClient(), SyncOperation.CREATENOTE, notePath);
                createNote.setNoteTitle(newFolderName);
                createNote.execute();
            }

        return true;
    }

    /**
     * Currently it returns always true.
     * 
     * @see garlera.applications.filemanager.StorageProvider#isAvailable()
     */
    @Override
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Returns the display name to show the user. -> Evernote
     * 
     * @see garlera.applications.filemanager.StorageProvider#getDisplayName()
     */
    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Returns the given path unchanged.
     * 
     * @see garlera.applications.filemanager.StorageProvider#toRealPath(java.lang.String)
     */
    @Override
    public String toRealPath(String fullPath)
    {
        return fullPath;
    }

    /**
     * Returns a singular string of the current login status to show e.g. the
     * application user information about the state of his account and
     * credentials.
     * 
     * @return login status for GUI.
     * @see garlera.applications.filemanager.StorageProvider#getLoginStatus()
     */
    @Override
    public String getLoginStatus()
    {
        return isLinked() ? FileDialog
                .getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN)
                : FileDialog
                        .getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU);
    }

    /**
     * Saves the note path and notebook to the current instance of a evernote
     * storage
     * 
     * @param defaultNoteBookId
     *            id of the default notebook or null if the previous value is to
     *            be kept
     * @param defaultNoteId
     *            id of the default note or null if the previous value is to be
     *            kept
     * @param defaultNotebookName
     *            name of the default notebook or null if the previous value is
     *            to be kept
     * @param defaultNoteName
     *            name of the default note or null if the previous value is to
     *            be kept
     */
    public void updateLoginInfo(String defaultNoteBookId,
            String defaultNoteId, String defaultNotebookName,
            String defaultNoteName)
    {
        // Null keeps the previous value, but an empty string overwrites it.
        if (defaultNoteBookId != null)
            notebookPath = defaultNoteBookId;

        if (defaultNoteId != null)
            notePath = defaultNoteId;

        // The notebook name is stored in pendingFile, the same field openFile fills with the
        // selected name.
        if (defaultNotebookName != null)
            pendingFile = defaultNotebookName;

        if (defaultNoteName != null)
            pendingName = defaultNoteName;
    }

    /**
     * Returns null for evernote storage, because there is no root path.
     * 
     * @see garlera.applications.filemanager.StorageProvider#getRootPath()
     */
    @Override
    public String getRootPath()
    {
        return null;
    }

    /**
     * This method will be called by the {@code FileDialog} and should force the
     * service to create a listing of directories and files. After that the
     * listing will be sent to the {@code FileDialog}. If the request for
     * listing and the listing parsing is done, it will be returned back to the
     * dialog by the {@code EvernoteFileTask} by using the more specific version
     * of this method, that contains the file lists as parameters.
     * 
     * @param fullpath
     *            full virtual path of the requested location.
     * @see garlera.applications.filemanager.StorageProvider#browse(java.lang.String)
     */
    @Override
    public void browse(String fullpath)
    {
        // Kept so showListing can hand the requested path back with the asynchronous result.
        requestedPath = fullpath;
        if (fullpath.equals(displayName))
        {
            new EvernoteFileTask(this, getClient(), SyncOperation.GETNOTEBOOKS, null).execute();
        }
        else if (fullpath.lastIndexOf('/') == displayName.length())
        {
            notebookPath = dialog.getSelection();
            new EvernoteFileTask(this, getClient(), SyncOperation.GETNOTES, notebookPath).execute();
        }
        else if (fullpath.lastIndexOf('/') > displayName.length())
        {
            notePath = dialog.getSelection();
            // An empty selection at note level opens the note by its full path, but only when
            // linked. Unlinked, nothing is started.
            if (notePath.equals(""))
            {
                if (isLinked())
                    new EvernoteFileTask(this, getClient(), SyncOperation.GOINTONOTE, fullpath).execute();
            }
            else
            {
                new EvernoteFileTask(this, getClient(), SyncOperation.GETRESOURCESNOTE, notePath).execute();
            }
        }
    }

    /**
     * This method is called by the {@code FileDialog} to determine the full
     * note path.
     * 
     * @param path
     *            virtual path of the current location.
     * @return true if the path consists of 3 levels separated by slashes.
     * @see garlera.applications.filemanager.StorageProvider#isNotePath(java.lang.String)
     */
    @Override
    public boolean isNotePath(String path)
    {
        // split drops trailing empty strings, so "Evernote/nb/note/" also gives 3. A leading slash
        // adds an empty first element, so "/nb/note" gives 3 as well.
        String[] holder = path.split("/");
        if (holder.length == 3)
            return true;
        else
            return false;
    }

    /**
     * Starts a web login attempt in the Evernote login activity.
     */
    @Override
    public void startLogin()
    {
        // Set before the activity starts so the flag is already true when the app resumes from the
        // web login.
        loginStarted = true;
		Intent intent = new Intent(MainGarleRaClass.thisClass, OAuthEvernoteWebviewActivity.class);
		if (!(MainGarleRaClass.thisClass instanceof Activity))
		{
			// a context that is no activity needs FLAG_ACTIVITY_NEW_TASK
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		MainGarleRaClass.thisClass.startActivity(intent);
    }

    /**
     * A full note path identifies a note if the path consists of 3 directory
     * levels (from root); any other path is a notebook path.
     * 
     * @param path
     *            current full virtual path
     * @see garlera.applications.filemanager.StorageProvider#isNotebookPath(java.lang.String)
     */
    @Override
    public boolean isNotebookPath(String path)
    {
        // This is always the exact opposite of isNotePath, so every path is either a note path or
        // a notebook path.
        String[] holder = path.split("/");
        if (holder.length != 3)
            return true;
        else
            return false;
    }

    /**
     * Overrides the recently open note.
     * For working properly this path must be a valid evernote path.
     * @param newPath a valid path to a note on evernote
     */
    public void setCurrentPath(String newPath)
    {
        currentPath = newPath;
    }

    /**
     * Returns the current account and session information.
     * First entry is last opened note path.
     * Second value is the pending note name.
     * Third value is the pending note path.
     * @return information for the GUI, empty strings for missing values.
     */
    @Override
    public String[] getAccountInfo()
    {
        // The entries are notePath (set by browse or from a note id), pendingFile (selection or
        // notebook name), and pendingName (note name only). notebookPath is not reported.
        String[] values = { notePath, pendingFile, pendingName };
        if (values[0] == null)
            values[0] = "";

        if (values[1] == null)
            values[1] = "";

        if (values[2] == null)
            values[2] = "";

        return values;
    }

    /**
     * Returns constant value of {@code false}.
     * @see garlera.applications.filemanager.StorageProvider#isLocal()
     */
    @Override
    public boolean isLocal()
    {
        return false;
    }

    /**
     * Cancels all account associations from the evernote storage provider
     * by logging out the client and writing a constant default login info.
     */
    public void unlink()
    {
        // Called only when a client was already built, so unlinking does not create one.
        if (evernoteClient != null)
            evernoteClient.a();
        // Keeps the four-entry layout of saveLogin, with empty names and ids and "-1" in the note
        // id slot.
        LoginInfo logged = new LoginInfo();
        logged.add("");
        logged.add("");
        logged.add("");
        logged.add("-1");
        MainGarleRaClass.writeLoginInfo(SyncService.EVERNOTE, logged);
        // The dialog leaves Evernote paths after the login info is overwritten.
        dialog.goToRootDirectory();
        dialog.refreshEntries();
    }

    /**
     * Method for activity respective login attempt.
     */
	public void cancel()
	{
        dialog.goToRootDirectory();
	}

	/**
	 * Method for the end of an activity respective login attempt.
	 * This method should be called if the login attempt was successfully performed.
	 */
	public void loginDone()
	{
        dialog.setCurrentPath(displayName);
		dialog.refreshView();
		dialog.refreshEntries();
	}

	/**
	 * Reopens the {@code FileDialog} and expects an login.
	 * This method should only be used if the user starts a new login
	 * attempt (e.g relogin)
	 */
	public void activate()
	{
        dialog.showLoginPrompt(this);
	}

    /**
     * Informs you if {@code onResume()} is received with a <strong>currently
     * active</strong> web login attempt by user.
     */
    public boolean isLoginStarted()
    {
    	return loginStarted;
    }

    /**
     * This method is called if the web login is finished or cancelled.
     * If a login exists, the client is built again with the stored token and
     * the Evernote root is opened unless a login was required by
     * CloudUploadSource.
     */
    public void onLoginResumed()
    {
    	// Cleared on both a finished and a cancelled login, so isLoginStarted is true only between
    	// startLogin and this call.
    	loginStarted = false;
    	if (isLinked())
    	{
			// The static client may have been built before a token existed. Rebuilding it here
			// makes later getClient calls use the new token.
			initClient();

			if ( dialog != null )
			{
		    	// The flag is used up once. While it is set, the root is not opened, and it is
		    	// cleared for the next login.
		    	if ( CloudUploadSource.loginRequired )
		    		CloudUploadSource.loginRequired = false;
		    	else
		    		dialog.openEvernoteRoot();
			}
    	}
    	dialog.refreshEntries();
    }
}
