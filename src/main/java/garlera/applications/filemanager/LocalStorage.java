package garlera.applications.filemanager;

import java.io.File;
import java.util.Vector;

import garlera.applications.allmakers.UpdateUtils;

/**
 * <h1>Local Storage Provider Class</h1>
 * 
 * An instance of this class is created by the File Dialog when the Local
 * storage provider is executed. Dialog must pass its instance to the
 * constructor.
 * 
 */
public final class LocalStorage implements StorageProvider
{
    /**
     * virtualRoot is the prefix shown in dialog paths, and rootPath is the file-system directory
     * that prefix stands for.
     */
    private String virtualRoot;
    private String rootPath;
    FileDialog dialog;
    /**
     * Once lock() sets this, nothing here clears it, so every later browse shows the message and
     * returns to the root.
     */
    private boolean locked = false;

    public LocalStorage(String virtualRoot, String rootPath, FileDialog dialog)
    {
        this.rootPath = rootPath;
        this.virtualRoot = virtualRoot;
        this.dialog = dialog;
    }

    @Override
    public String getLoginStatus()
    {
        return rootPath;
    }

    /**
     * Lists the files in the given local path (/dir).
     * 
     * @param dir
     *            the full path in the listing
     * @return list of files with names, modified and sizes
     */
    private Vector<String[]> listFiles(String dir)
    {
        Vector<String[]> out = new Vector<String[]>();
        dir = toRealPath(dir);

        File directory = new File(dir);

        // Hidden entries and non-regular files are skipped. The third slot is always null for
        // local entries.
        for (File ifile : directory.listFiles())
            if (!ifile.isHidden())
                if (ifile.isFile())
                {
                    String[] entry = new String[3];
                    entry[0] = ifile.getName();
                    entry[1] = FileDialog.formatSizeAndDate(ifile.length(),
                            ifile.lastModified());
                    entry[2] = null;
                    out.add(entry);
                }
        return out;
    }

    /**
     * Lists only local directories in given dir.
     * 
     * @param dir
     *            the full path in the listing
     * @return list of directories with names and modified
     */
    private Vector<String[]> listDirectories(String dir)
    {
        Vector<String[]> out = new Vector<String[]>();
        dir = toRealPath(dir);

        File directory = new File(dir);

        for (File dfile : directory.listFiles())
            if (!dfile.isHidden())
                if (dfile.isDirectory())
                {
                    // Directories get no size, only the modification time
                    String[] entry = new String[3];
                    entry[0] = dfile.getName();
                    entry[1] = UpdateUtils.formatTimestamp(dfile
                            .lastModified());
                    entry[2] = null;
                    out.add(entry);
                }
        return out;
    }

    /**
     * Convert the absolute (file-IO) path to a Filedialog's virtual path.
     * 
     * @param filePath
     *            full path on the file system
     * @return absolute path in the FileDialog
     */
    public final String toVirtualPath(String filePath)
    {
        String outPath = "";
        // A path outside rootPath maps to the empty string rather than to a virtual path.
        if ((filePath.length() < rootPath.length())
                || (!filePath.substring(0, rootPath.length()).equals(rootPath)))
            return "";

        // remove trailing slash
        if (filePath.substring(filePath.length() - 1).equals("/"))
            filePath = filePath.substring(0, filePath.length() - 1);

        // With rootPath "/sdcard" and virtualRoot "Local", "/sdcard/docs/" becomes "Local/docs",
        // and "/sdcard/" becomes "Local".
        outPath = virtualRoot + filePath.substring(rootPath.length());

        return outPath;
    }

    public final void lock()
    {
        locked = true;
    }

    @Override
    public void startLogin()
    {
    }

    @Override
    public void openFile(final String path,int index, String fileName)
    {
        // The dialog gets both the real path for file access and the virtual path for display.
        dialog.onFileSelected(toRealPath(path), fileName, path);
    }

    @Override
    public boolean isAvailable()
    {
        // The provider counts as available only while its root directory is readable.
        return (new File(rootPath)).canRead();
    }

    /**
     * @see garlera.applications.filemanager.StorageProvider#createFolder(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public boolean createFolder(String path, String name)
    {
        String resultPath = toRealPath(path);
        String fullPath = resultPath + "/" + name;
        File folder = new File(fullPath);
        boolean ok = true;
        // An existing folder counts as a failure. mkdir creates only the last component, so the
        // parent must already exist.
        if (folder.exists())
        {
            UpdateUtils.showMessage(FileDialog
                    .getMessage(MessageId.IDS_ANDDLG_FILEDLG_FOLDER_EXISTED));
            ok = false;
        }
        else if (!folder.mkdir())
        {
            UpdateUtils.showMessage(FileDialog
                    .getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE));
            ok = false;
        }
        return ok;
    }

    /**
     * @see garlera.applications.filemanager.StorageProvider#getDisplayName()
     */
    @Override
    public String getDisplayName()
    {
        return virtualRoot;
    }

    /**
     * @see garlera.applications.filemanager.StorageProvider#toRealPath(java.lang.String)
     */
    @Override
    public String toRealPath(String fullPath)
    {
        // Only the length of virtualRoot is used, so fullPath must begin with it. With virtualRoot
        // "Local" and rootPath "/sdcard", "Local/docs" becomes "/sdcard/docs".
        String tail = fullPath.substring(virtualRoot.length());
        if (tail != null)
        {
            fullPath = rootPath + tail;
        }
        else
        {
            fullPath = null;
        }
        return fullPath;
    }

    /**
     * Returns the given rootPath
     * 
     * @see StorageProvider#getRootPath()
     */
    @Override
    public String getRootPath()
    {
        return rootPath;
    }

    /**
     * If valid local path, the listing is filled with actual file system list
     * of files and directories available in <fullPath>. After that the listing
     * is given to the assigned File Dialog. If path unreadable or the storage
     * is locked, user gets a message toast, and the root location is opened.
     */
    @Override
    public void browse(String fullPath)
    {
        if (!locked)
        {
            String absPath = toRealPath(fullPath);
            File directory = new File(absPath);

            // An unreadable directory sends the user back to the root instead of showing an empty
            // listing.
            if (directory.canRead())
            {
                // Pass the virtual path here, because each lister converts it to a real path
                // itself. Directories come before files in the listing.
                ListingResult listing = new ListingResult(
                        listDirectories(fullPath), listFiles(fullPath), this,
                        fullPath);
                dialog.showListing(listing);
            }
            else
            {
                UpdateUtils
                        .showMessage(FileDialog
                                .getMessage(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB));
                dialog.goToRootDirectory();
            }
        }
        else
        {
            UpdateUtils.showMessage(FileDialog
                    .getMessage(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB));
            dialog.goToRootDirectory();
        }
    }

    /**
     * Currently there is no method needed to implement. Returns an array of
     * empty strings.
     * 
     * @see StorageProvider#getAccountInfo()
     */
    @Override
    public String[] getAccountInfo()
    {
        // Local storage has no account, but callers still receive three slots.
        return new String[] { "", "", "" };
    }

    /**
     * @return constant value of this object true.
     *         @see garlera.applications.filemanager.StorageProvider#isLocal()
     */
    @Override
    public boolean isLocal()
    {
        return true;
    }

    @Override
    public boolean isNotePath(String path)
    {
        return true;
    }

    @Override
    public boolean isNotebookPath(String path)
    {
        return true;
    }
}
