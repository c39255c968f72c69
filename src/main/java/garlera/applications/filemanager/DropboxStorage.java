package garlera.applications.filemanager;

import android.app.Activity;
import android.content.Intent;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.util.Vector;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.FileHeader;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.SyncService;
import garlera.applications.allmakers.UpdateUtils;
import garlera.applications.filemanager.dropbox.OAuthDropboxWebviewActivity;

/**
 * <h1>Dropbox Storage Provider Class</h1>
 * 
 * An instance of this class is created by the File Dialog when the Dropbox
 * storage provider is executed. Dialog must pass its instance to the
 * constructor.
 * 
 */
public final class DropboxStorage implements StorageProvider
{
    private final static Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;

    private FileDialog dialog;

    /**
     * Shared by every instance and by the static upload(). getApi() builds it lazily, and
     * onLoginResumed() replaces it so that a new token takes effect.
     */
    private static DropboxAPI<AndroidAuthSession> api;
    private String rootPath = "/";
    private String displayName = "Dropbox";

    /**
     * Both must be set before the first getApi() call, because buildSession() reads them only when
     * the session is built.
     */
    public static String appKey;
    public static String appSecret;

    private String selectedPath;
    private String pendingPath;
    private String savedName;
    private String savedPath;//this saves the path in the virtual file dialog
    private boolean webLoginStarted = false;
    public static FileHeader tokenStore = null;

    public DropboxStorage(FileDialog dialog)
    {
        this.dialog = dialog;
    }

    public static void upload(String newPath, File file)
    {
        new DropboxUploadTask(MainGarleRaClass.thisClass, DropboxStorage.getApi(), newPath, file).execute();
    }

    /**
     * Returns true if the user already did a login using
     * the Dropbox provider's web login.
     * @return user has already logged in at least once.
     */
    public static boolean isLinked()
    {
        // An empty key counts as not linked, because unlink() writes "" instead of null.
        return MainGarleRaClass.mDropboxUkey != null && MainGarleRaClass.mDropboxUkey.length() > 0;
    }

    /**
     * Builds a new AndroidAuthSession with the stored user keys from the login or
     * without keys if no login info existing.
     * @return auth session e.g for session creation
     */
    private static AndroidAuthSession buildSession()
    {
        AppKeyPair appKeys = new AppKeyPair(appKey, appSecret);
        String[] stored = getStoredKeys();
        AndroidAuthSession sess;
        // getStoredKeys() returns null only when the key or the secret is null. Empty strings
        // still produce a token pair.
        if (stored != null)
        {
            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
            sess = new AndroidAuthSession(appKeys, ACCESS_TYPE, accessToken);
        }
        else
        {
            sess = new AndroidAuthSession(appKeys, ACCESS_TYPE);
        }

        return sess;
    }

    /**
     * Returns the Dropbox API of the current session. If no session exists yet
     * it will be created with the stored user key and secret.
     * @return dropbox API
     * @see com.dropbox.client2.session.Session
     */
    private static DropboxAPI<AndroidAuthSession> getApi()
    {
        if (api == null)
        {
            AndroidAuthSession sess = buildSession();
            api = new DropboxAPI<AndroidAuthSession>(sess);
        }

        return api;
    }

    private boolean hasStoredLogin()
    {
        boolean out = false;
        // Requires a non-null, non-empty key. As a side effect, a failure also sends the dialog to
        // its root, so callers only need to skip starting their task.
        if (getStoredKeys() != null && getStoredKeys()[0].length() > 0)
            out = true;
        else
        {
            UpdateUtils
                    .showDebugToast("Failed user authentication for stored login tokens.");
            dialog.goToRootDirectory();
        }
        return out;
    }

    /**
     * Returns the user keys of the current login.
     * @return 0 = key 1 = secret or null if no login info exists
     */
    private static String[] getStoredKeys()
    {
        String mKey = MainGarleRaClass.mDropboxUkey;
        String mSecret = MainGarleRaClass.mDropboxSkey;
        // A new array is built on each call. Index 0 is the key and index 1 is the secret.
        return (mKey != null && mSecret != null) ? new String[]{mKey, mSecret} : null;
    }

    /**
     * Method for cancel buttons if the filedialog should be closed.
     */
    public final void cancel()
    {
        dialog.goToRootDirectory();
    }

    /**
     * Passes the selected file path to the file dialog.
     * @param path file full path
     */
    public final void navigateTo(String path)
    {
        selectedPath = path;
        dialog.onFileSelected(selectedPath, savedName, savedPath);
    }

    /**
     * @param path = file path
     * @param fileName = file name
     */
    @Override
    public void openFile(String path,int index, String fileName)
    {
        // Kept so that navigateTo() can pass them to dialog.onFileSelected() later.
        savedName = fileName;
        savedPath = path;
        
        // A path without any "/" makes substring throw. The catch below turns that into a message
        // box.
        try
        {
        	// the real path begins after the first slash
            String realPath = path.substring(path.indexOf("/"));

            // Only the open modes start a download, and only with a stored login. The save modes
            // just copy the name into the file name field.
            if (dialog.getDialogMode() == FileDialogMode.FILE_OPEN || dialog.getDialogMode() == FileDialogMode.FILE_LOADDIRECT)
            {
                if (hasStoredLogin())
                    new DropboxDownloadTask(MainGarleRaClass.thisClass, this, getApi(), realPath).execute();
            }
            else
            if (dialog.getDialogMode() == FileDialogMode.FILE_SAVE || dialog.getDialogMode() == FileDialogMode.FILE_SAVEDIRECT)
            {
                dialog.setFileNameText(fileName);
            }
        }
        catch (Exception e)
        {
        	DialogFactory.showMessage(48, "IOException", e.getMessage(), true);
        }
    }

    public void showListing(Vector<String[]> dirs, Vector<String[]> files)
    {
        dialog.showListing(new ListingResult(dirs, files, this, pendingPath));
    }

    /**
     * (non-Javadoc)
     * 
     * @see garlera.applications.filemanager.StorageProvider#createFolder(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public boolean createFolder(String path, String newFolderName)
    {
        String rootDirectory = "";
        // The first seven characters are dropped and a slash is added. For example, "Dropbox/Docs"
        // with "New" gives "/Docs/New", while "Dropbox" alone gives just "New".
        if (path.length() > 8-1)
            rootDirectory += path.substring(8-1) + "/";
        rootDirectory += newFolderName;

        UpdateUtils.showDebugToast(rootDirectory);

        try
        {
            // A failure is reported only through the false return value. The stack trace is
            // printed and nothing is shown to the user.
            getApi().createFolder(rootDirectory);
        }
        catch (DropboxException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Currently there is no method needed to implement.
     * 
     * @see garlera.applications.filemanager.StorageProvider#getAccountInfo()
     */
    @Override
    public String[] getAccountInfo()
    {
        return new String[] { "", "", "" };
    }

    /**
     * Returns the name of Dropbox to be displayed
     * 
     * @return name of Dropbox to be displayed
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
     * Returns the fixed "/" as path to dropbox's root.
     * 
     * @see garlera.applications.filemanager.StorageProvider#getRootPath()
     */
    @Override
    public String getRootPath()
    {
        return rootPath;
    }

    /**
     * A listing is filled with entries in current location by doing API calls.
     * Then the dialog will get this listing.
     * 
     * @see garlera.applications.filemanager.StorageProvider#browse(java.lang.String)
     */
    @Override
    public void browse(String fullPath)
    {
        // Remembered so that showListing() can tag the result with the path that was requested.
        pendingPath = fullPath;
        // Strips the display name prefix, so "Dropbox/Docs" becomes "/Docs". fullPath must start
        // with the display name, because a shorter string makes substring throw.
        String local = fullPath.substring(displayName.length());
        if (local != null)
        {
            // rootPath is "/" here, so the prefix is added only if rootPath is changed.
            if (!rootPath.equals("/"))
                local = rootPath + local;
        }
        else
        {
            local = null;
        }

        if (hasStoredLogin())
        {
            new DropboxListTask(this, getApi(), local).execute();
        }
        else
        {
            UpdateUtils.showMessage("open Menu -> Dropbox Account to login");
        }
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

    @Override
    public boolean isNotePath(String path)
    {
        return true;
    }

    /**
     * Starts a web login attempt in the Dropbox login activity.
     * @see garlera.applications.filemanager.StorageProvider#startLogin()
     */
    @Override
    public void startLogin()
    {
        // Lets the resume handling tell a return from the login activity apart from other resumes.
        // It is cleared in onLoginResumed().
        webLoginStarted = true;
        Intent intent = new Intent(MainGarleRaClass.thisClass, OAuthDropboxWebviewActivity.class);
        if (!(MainGarleRaClass.thisClass instanceof Activity))
        {
            // a context that is no activity needs FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        MainGarleRaClass.thisClass.startActivity(intent);
    }

    @Override
    public boolean isNotebookPath(String path)
    {
        return true;
    }

    /**
     * This method checks if the user has already done a dropbox web login and
     * returns an appropiate string both for GUI and login checking.
     * @see garlera.applications.filemanager.StorageProvider#getLoginStatus()
     */
    @Override
    public String getLoginStatus()
    {
        return isLinked() ? FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN)
                : FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU);
    }

    /**
     * Returns false because Dropbox is a cloud service.
     * @see garlera.applications.filemanager.StorageProvider#isLocal()
     */
    @Override
    public boolean isLocal()
    {
        return false;
    }

    /**
     * Cancels all account associations from the dropbox storage provider
     * by unlinking the session and writing empty login keys.
     */
    public void unlink()
    {
        if (isLinked())
        {
            // Unlinks the shared session and writes empty key and secret values, so isLinked()
            // reports false afterwards.
            AndroidAuthSession sess = DropboxStorage.getApi().getSession();
            sess.unlink();
            MainGarleRaClass.writeKeyToken(SyncService.DROPBOX, "", "");
            dialog.goToRootDirectory();
        	dialog.refreshEntries();
        }
    }

    /**
     * Informs you if {@code onResume()} is received with a <strong>currently
     * active</strong> web login attempt by user.
     */
    public boolean isLoginStarted()
    {
    	return webLoginStarted;
    }

    /**
     * This method is called if the web login is finished or cancelled.
     * If a login exists, a new session is built with the stored token and
     * the Dropbox root is opened unless a login was required by
     * CloudUploadSource.
     */
    public void onLoginResumed()
    {
    	webLoginStarted = false;
    	if (isLinked())
    	{
	    	// Create session after resume with new token
			AndroidAuthSession sess = buildSession();
			// Replaces the shared instance so that later tasks, including the static upload(), use
			// the new token.
			api = new DropboxAPI<AndroidAuthSession>(sess);
			
			if ( dialog != null )
			{
				// A login started for an upload consumes the flag once instead of opening the
				// Dropbox root.
				if ( CloudUploadSource.loginRequired )
					CloudUploadSource.loginRequired = false;
				else
					dialog.openDropboxRoot();
			}
    	}
		// Runs whether or not the login succeeded.
		dialog.refreshEntries();
    }
}
