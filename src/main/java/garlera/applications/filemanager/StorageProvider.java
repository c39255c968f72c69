package garlera.applications.filemanager;

/**
 * <h1>Storage Provider Interface</h1>
 * Interface for the various cloud services and local file system.
 */
public interface StorageProvider
{
	/*
	 * Files
	 */
	public abstract void openFile(String path,int index, String fileName);
	
	/**
     * if the connection to storage service is established
     */
    boolean isAvailable();

    public abstract boolean isNotePath(String path);
	
	/*
	 * Folders
	 */
	public abstract boolean createFolder(String path, String newFolderName);

	public abstract boolean isNotebookPath(String path);
	
	/**
     * Returns the display name of the cloud service.
     * @return Name of the service displayed in the FileDialog.
     */
    String getDisplayName();

	/**
     * Is called if a new directory should be opened.
     * If the directory exists, then the ListingResult have to be filled
     * with the directories and the files of this directory.
     * If the result is done, then the method FileDialog.showListing(ListingResult)
     * have to be called with the result as a parameter.
     * Remember the caller of this method as a FileDialog, otherwise there can't be a listing.
     * @param fullPath full virtual path of the requested directory
     */
    void browse(String fullPath);

    /*
     * Utilities
     */
	/**
     * Returns the current file system path for the given virtual path.
     * @param fullPath virtual path which should be converted.
     * @return valid file system path.
     */
    String toRealPath(String fullPath);

    public abstract String getLoginStatus();
	
	/**
     * Returns the whole path on the system of the root of this service.
     * Returns null if no local file system is used.
     * @return absolute path on the file system.
     */
    String getRootPath();

	/**
     * Requests a login to the cloud service.
     */
    void startLogin();

	/**
     * Returns informations e.g. name, email and login status
     * of the current logged in account.
     * @return account information for the GUI
     */
    String[] getAccountInfo();

	/**
     * Returns true if this storage is the local file system.
     * Cloud storage should return false.
     * @return true if this is local.
     */
    boolean isLocal();
}
