/*
 * Presents Google Drive as a storage root of the file dialog, addressing folders by Drive ids held
 * in a breadcrumb. Browsing, downloading, uploading and folder creation each start a
 * DriveTransferTask with an operation and usually the current folder id, which falls back to
 * "root". Package-private methods pass results back by updating the breadcrumb, showing a listing
 * or handing a local file to the dialog. Login runs in a separate webview activity and is tracked
 * by a pending flag until onLoginComplete.
 */
package garlera.applications.filemanager.google;

import android.content.Intent;

import java.io.File;
import java.util.Vector;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.BreadcrumbPath;
import garlera.applications.filemanager.CloudUploadSource;
import garlera.applications.filemanager.FileDialog;
import garlera.applications.filemanager.FileDialogMode;
import garlera.applications.filemanager.ListingResult;
import garlera.applications.filemanager.MessageId;
import garlera.applications.filemanager.StorageProvider;

/**
 * Google Drive storage root of the file dialog; folders are addressed by their Drive ids.
 */
public final class GoogleDriveFileSystem implements StorageProvider
{
    private FileDialog dialog;
    private String displayName = "Google Drive";
    private BreadcrumbPath breadcrumb = new BreadcrumbPath();
    private boolean authPending = false;
    /**
     * Path given to the last browse call; it labels the listing and prefixes the virtual path of a
     * file chosen in navigateTo.
     */
    private String pendingPath;
    private String lastLocalPath;
    /**
     * Drive id of the last file handed to the dialog, returned by getAccountInfo; empty until a
     * file arrives.
     */
    private String downloadedId = "";

    public GoogleDriveFileSystem(FileDialog dialog)
    {
        this.dialog = dialog;
    }

    public static boolean isLoggedIn()
    {
        // Only checks that a non-empty token is stored, not that the server still accepts it.
        return GoogleAuthHelper.loadStoredCredential() != null;
    }

    public void startLogin()
    {
        // Set before the activity starts, so isAuthPending reports true while the login page is
        // shown.
        authPending = true;
        MainGarleRaClass.thisClass.startActivity(new Intent(MainGarleRaClass.thisClass, OAuthGoogleDriveWebviewActivity.class));
    }

    public boolean isAuthPending()
    {
        return authPending;
    }

    public void onLoginComplete()
    {
        authPending = false;
        // The root is opened only for a login not requested through CloudUploadSource; the flag is
        // reset in both cases.
        if (isLoggedIn() && !CloudUploadSource.loginRequired)
            dialog.openPath(displayName);
        CloudUploadSource.loginRequired = false;
        dialog.refreshEntries();
    }

    public void logout()
    {
        GoogleAuthHelper.clearStoredCredential();
    }

    public void uploadFile(File file, String parentId, String fileId)
    {
        new DriveTransferTask(this, DriveOperation.UPLOAD, parentId, file.getAbsolutePath(), fileId).execute();
    }

    public void setLastLocalPath(String virtualPath)
    {
        lastLocalPath = virtualPath;
    }

    public String[] getCredentials(String filePath, String existingEntryId)
    {
        return new String[] { currentFolderId(), existingEntryId, "" };
    }

    private String currentFolderId()
    {
        String id = breadcrumb.getCurrentPath();
        // A null or empty breadcrumb path means the top level, which Drive addresses as "root".
        return (id == null || id.length() == 0) ? "root" : id;
    }

    void saveFolderState(Vector<String> names, Vector<String> ids)
    {
        breadcrumb.setContents(names, ids);
    }

    void restoreFolderState(Vector<String[]> folders, Vector<String[]> files)
    {
        dialog.showListing(new ListingResult(folders, files, this, pendingPath));
    }

    void navigateTo(String localPath, String fileId)
    {
        downloadedId = fileId;
        // With pendingPath "Google Drive/Reports" and a local file named q1.pmd, the dialog gets
        // "Google Drive/Reports/q1.pmd".
        dialog.onFileSelected(localPath, new File(localPath).getName(), pendingPath + "/" + new File(localPath).getName());
    }

    void navigateBack(String localPath, String fileId, Vector<String> names, Vector<String> ids)
    {
        // the resolved path ends with the file: its folder is the one before
        names.removeElementAt(names.size() - 1);
        // Both vectors are shortened in place, so the caller sees the change, and an empty vector
        // throws ArrayIndexOutOfBoundsException.
        ids.removeElementAt(ids.size() - 1);
        breadcrumb.setContents(names, ids);
        downloadedId = fileId;
        dialog.onFileSelected(localPath, new File(localPath).getName(), lastLocalPath);
    }

    public void openFile(String path, int index, String fileName)
    {
        // In save modes picking an entry only fills the name field; nothing is downloaded.
        if (dialog.getDialogMode() == FileDialogMode.FILE_SAVE || dialog.getDialogMode() == FileDialogMode.FILE_SAVEDIRECT)
            dialog.setFileNameText(fileName);
        else
        {
            File target = FileDialog.createTempFile(fileName);
            // When no temp file can be made, the download is skipped without notice.
            if (target != null)
                new DriveTransferTask(this, DriveOperation.DOWNLOAD, currentFolderId(), target.getAbsolutePath(), dialog.getSelection()).execute();
        }
    }

    public boolean isAvailable()
    {
        return true;
    }

    public boolean isNotePath(String path)
    {
        return true;
    }

    public boolean createFolder(String path, String newFolderName)
    {
        // Returns true whatever the task's outcome.
        new DriveTransferTask(this, DriveOperation.CREATEFOLDER, currentFolderId(), path + "/" + newFolderName, "").execute();
        return true;
    }

    public boolean isNotebookPath(String path)
    {
        return true;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void browse(String fullPath)
    {
        pendingPath = fullPath;
        // Clearing at the root drops the ids of folders left behind.
        if (fullPath.equals(displayName))
            breadcrumb.clear();
        // The root gets "root", re-browsing the breadcrumb's own path reuses the current folder
        // id, and any other path uses the id of the entry selected in the dialog.
        String id = breadcrumb.navigateTo(fullPath, fullPath.equals(displayName) ? "root"
                : fullPath.equals(breadcrumb.toString()) ? currentFolderId() : dialog.getSelection());
        // Without an id from the breadcrumb, the path itself is handed to the task.
        if (id != null)
            new DriveTransferTask(this, DriveOperation.DIR, id).execute();
        else
            new DriveTransferTask(this, DriveOperation.INTO, fullPath).execute();
    }

    public String toRealPath(String fullPath)
    {
        return fullPath;
    }

    public String getLoginStatus()
    {
        return isLoggedIn() ? FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN)
                : FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU);
    }

    public String getRootPath()
    {
        return null;
    }

    public String[] getAccountInfo()
    {
        // Same layout as getCredentials, with the last downloaded file's id in the second slot.
        return new String[] { currentFolderId(), downloadedId, "" };
    }

    public boolean isLocal()
    {
        return false;
    }
}
