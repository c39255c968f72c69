/*
 * Runs an in-app open/save file chooser inside a container owned by the host activity and reports
 * the chosen file back through the host's closeFileDialog. The constructor fills a shared message
 * map from 37 localized strings, seeds the icon cache and builds the storage roots. Those roots
 * are local storage, extra mounted volumes, a USB mount, three cloud roots and, in open mode, a
 * history root. Paths are virtual: the first segment is a root's display name and the root maps
 * the rest to real storage. buildView inflates and wires the views, refreshView lists the roots or
 * asks the current root to browse, showListing renders a delivered listing, and onItemClick
 * navigates or forwards file clicks. The messages, icons, filter adapter and progress dialog are
 * static, so each new dialog overwrites what the previous one stored there.
 */
package garlera.applications.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.IconResources;
import garlera.applications.allmakers.LayoutIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.ResIds;
import garlera.applications.allmakers.UpdateUtils;
import garlera.applications.filemanager.google.DriveOperation;
import garlera.applications.filemanager.google.DriveTransferTask;
import garlera.applications.filemanager.google.GoogleDriveFileSystem;

/**
 * Acts as the item click listener of the file list; root list clicks go to a separate listener.
 */
public final class FileDialog implements
        android.widget.AdapterView.OnItemClickListener {

    /**
     * At most one progress dialog exists for the whole app: showProgress creates one only while
     * this is null, and dismissProgress resets it so the next call builds a fresh dialog.
     */
    private static ProgressDialog m_progressDialog = null;

    /**
     * Keys are node kinds ("dir", "file", "up"), extensions with their leading dot, library names
     * and root display names. The map is static, so entries persist across dialog instances.
     */
    private static HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

    // localized texts by message id
    static HashMap<MessageId, String> messages = new HashMap<MessageId, String>();

    // app context
    MainGarleRaClass m_activity;
    /**
     * Layout target; every view lookup in this class goes through this container.
     */
    ViewGroup m_container; // main frame
    // initial state
    private String m_startDirectory;
    /**
     * Used only by resolveDirectory, where a selection inside a cloud root picks the start folder.
     */
    private String m_initialSelection;
    /**
     * Put into the name field by buildView, and only in save mode when non-empty.
     */
    private String m_defaultFileName;
    /**
     * Spinner position preselected in save mode; open mode always preselects position 1.
     */
    private int m_defaultFilterIndex;

    /**
     * Text for the dialog title view.
     */
    private String m_title;
    /**
     * Decides whether the name row is shown, which filter is preselected, whether the history root
     * exists, and what a file click or getResultPath does.
     */
    FileDialogMode m_dialogMode = null;
    // sorting
    Comparator<String[]> sortComparator;

    // Filter
    Spinner m_filterSpinner;
    /**
     * Created once at class load with the static activity reference, so MainGarleRaClass.thisClass
     * must be set before this class is first used. Labels are expected to carry a "*.ext)"
     * pattern, which extractFilterPattern reads. The constructor clears and refills it for each
     * dialog.
     */
    static private ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
            MainGarleRaClass.thisClass,
            android.R.layout.simple_spinner_item);

    // Wrappers for external storage roots
    Vector<StorageProvider> roots = new Vector<StorageProvider>();
    /**
     * dropboxRoot is assigned even if addRoot rejects it. The other two cloud fields take
     * addRoot's return value, so they are null when rejected.
     */
    DropboxStorage dropboxRoot;
    EvernoteStorage evernoteRoot;
    GoogleDriveFileSystem googleRoot;

    /**
     * Built from the constructor's history paths and added as a root only in open mode;
     * sortEntries leaves its listings in stored order.
     */
    private CloudUploadSource pathHistory; // history root
    /**
     * Set by showLoginPrompt; createFolder delegates to it, so it must be set before a folder is
     * created.
     */
    StorageProvider loginRoot; // when the login panel is open

    /*
     * Text labels from resources
     */
    private String inaccessibleLabel;
    /**
     * internalLabel names the primary local root, and createRootsAdapter shows that root even when
     * unavailable. externalLabel is the base of the numbered names that nextFreeRootName makes.
     */
    private String internalLabel;
    private String externalLabel;
    private String usbLabel;
    private String historyLabel;
    /**
     * Stay null until setEvernoteCredentials runs; uploadToEvernote passes them to its task as the
     * resource filter.
     */
    private String oauthToken = null;
    private String oauthSecret = null;

    /*
     * View elements
     */
    FormKind viewState = null;
    /**
     * Null when the inflated layout has no root list. refreshView, refreshEntries and the
     * constructor touch it only when tabletScreen is true.
     */
    ListView rootList; // will be unused for smartphones
    /**
     * Holds either the root rows (handheld, empty path) or the current directory listing; this
     * object handles its clicks.
     */
    ListView fileList; // lists entries of a directory
    /**
     * m_nameInput and the views below are filled by buildView. refreshView, setCurrentPath,
     * handleBack and setFileNameText use them directly, so buildView must have run first.
     */
    EditText m_nameInput;
    private TextView pathLabel;
    private ImageButton upButton;
    private ImageButton homeButton;
    private ViewGroup loginPanel;
    private Button okButton;

    /*
     * Settings managed by the main dialog
     */
    String currentPath = "";
    /*
     * Selected file for return
     */
    private String selectedPath = "";
    /**
     * Row of the highlighted root in rootList, mirrored into the adapter's own selectedIndex by
     * selectEntry.
     */
    int selectedIndex = -1;
    private String savedPath = "";
    private String savedName = "";
    private String previousSelection = null;
    /**
     * Data object of the most recently clicked row; getSelection exposes it and the Evernote tasks
     * receive it.
     */
    private String currentSelection = null;
    /*
     * Variables used to pass values between dialogs and views
     */
    int pendingIndex;
    /**
     * pendingPath, pendingName and pendingIndex are stored by confirmOverwrite just before the
     * overwrite question appears, so the dialog listeners can read them.
     */
    String pendingPath;
    String pendingName;
    /**
     * Chooses the tablet layout with a separate root list, or the handheld layout where roots
     * appear in the file list.
     */
    private boolean tabletScreen = false;
    /*
     * Contents read from current directory
     */
    private Vector<String[]> folders;
    /**
     * Rows of the last listing, each String[] of name at [0], detail text at [1] and data at [2].
     * A detail starting with FileItem.unknownTypePrefix marks an unreadable entry, and
     * confirmOverwrite uses [2] as the entry path.
     */
    private Vector<String[]> entries;
    /**
     * onItemClick treats rows up to and including this index as navigation targets. Example: ".."
     * plus three folders gives 3, so rows 0 to 3 navigate and row 4 onward are files. In the root
     * overview it holds the row count, so every root row navigates.
     */
    private int rootCount; // last list position holding a directory entry

    /**
     * Messages are stored first because the label fields read them through getMessage. Roots are
     * built before any view exists. With show false no views are built, and buildView must be
     * called before any method that touches them.
     */
    public FileDialog(MainGarleRaClass parentContext,
            ViewGroup parentContainer, FileDialogMode mode,
            String[] filterLabels, String title, String initialPath,
            String defaultName, String initialSelection,
            String[] hoDownloadPath, int defaultFilterIndex,
            String[] i18nMessages, boolean show) {
        // Fixed for the lifetime of this object and consulted wherever the tablet and handheld
        // layouts differ.
        tabletScreen = UpdateUtils.isTabletScreen();

        // Exactly 37 strings are required. On any other count the host's dialog is closed with
        // null results and construction stops, leaving every other field unset.
        if (i18nMessages.length != 37) {
            UpdateUtils.showMessage("Internal Error init Messages");
            parentContext.closeFileDialog( null, 0, null, null,null, null);
            return;
        }

        // Positions 1 to 36 map one-to-one onto message ids; position 0 is never read.
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_NOFILES, i18nMessages[1]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_FILENAME, i18nMessages[2]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE, i18nMessages[3]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_USB, i18nMessages[4]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_HISTORY, i18nMessages[5]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_MKDIR, i18nMessages[6]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_MKDIRTITLE, i18nMessages[7]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_NEWFOLDER, i18nMessages[8]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_PLEASE_ENTER_FOLDERNAME, i18nMessages[9]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING, i18nMessages[10]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_PLEASE_WAIT, i18nMessages[11]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB, i18nMessages[12]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR, i18nMessages[13]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_UNSUCCESSFUL_LOGIN, i18nMessages[14]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_ERROR_DOWNLOAD, i18nMessages[15]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_DATETIME_FORMAT, i18nMessages[16]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_LOGIN, i18nMessages[17]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_ACCOUNTINFO_ERROR, i18nMessages[18]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_INVALID_EMAIL, i18nMessages[19]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_PASSWORD_SHORT, i18nMessages[20]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_FOLDER_EXISTED, i18nMessages[21]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE, i18nMessages[22]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_LOGGED_OUT, i18nMessages[23]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE, i18nMessages[24]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU, i18nMessages[25]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN, i18nMessages[26]);
        FileDialog.messages.put(MessageId.IDS_GENDLG_OVERWRITE, i18nMessages[27]);
        FileDialog.messages.put(MessageId.IDS_MN_WARN, i18nMessages[28]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_EXTERN, i18nMessages[29]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_INTERNAL, i18nMessages[30]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_USER_CANCELED, i18nMessages[31]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_UPLOAD_TOO_BIG, i18nMessages[32]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED, i18nMessages[33]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_ERROR, i18nMessages[34]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_UNKNOWN_ERROR, i18nMessages[35]);
        FileDialog.messages.put(MessageId.IDS_ANDDLG_FILEDLG_FAILED_TO_CREATEFOLDER, i18nMessages[36]);

        // getMessage and showProgress return this text for any id without an entry.
        FileDialog.messages.put(MessageId.MSG_DEFAULT, "Undef. String");

        m_title = title;
        m_activity = parentContext;
        m_container = parentContainer;
        m_dialogMode = mode;
        // Applies to the shared adapter, so it also covers every later dialog.
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The inaccessible, USB and history labels come straight from the array, and the internal
        // and external labels from the map filled above. Both routes give the same strings.
        inaccessibleLabel = i18nMessages[3];
        internalLabel = getMessage(MessageId.IDS_ANDDLG_FILEDLG_INTERNAL);
        externalLabel = getMessage(MessageId.IDS_ANDDLG_FILEDLG_EXTERN);
        usbLabel = i18nMessages[4];
        historyLabel = i18nMessages[5];

        m_startDirectory = initialPath;
        m_initialSelection = initialSelection;
        m_defaultFileName = defaultName;
        m_defaultFilterIndex = defaultFilterIndex;
        // sortEntries uses this comparator for every listing except those of the history root.
        sortComparator = new NameComparator(this);

        // Cleared first so the filter labels of an earlier dialog do not remain in the shared
        // adapter.
        typeAdapter.clear();
        if (filterLabels != null) {
            for (String filterLabel : filterLabels)
                typeAdapter.add(filterLabel);

            /*
             * JPG doubled in Save in PRLIB
             */
            if ((m_dialogMode == FileDialogMode.FILE_SAVE)
                    && (MainGarleRaClass.APPLIB == "prlib")) {
                // Only the last label is checked. Example: filters [A, B, "Image (*.jpg)"] in save
                // mode for this library become [A, B], while a "jpg" label in any other position
                // stays.
                int sizeAdapter = typeAdapter.getCount();
                if (typeAdapter.getItem(sizeAdapter - 1).contains("jpg"))
                    typeAdapter.remove(typeAdapter.getItem(sizeAdapter - 1));
            }
        }

        // A null history argument just gives an empty history.
        Vector<String> initialHistory = new Vector<String>();
        if (hoDownloadPath != null) {
            for (String historyPath : hoDownloadPath)
                initialHistory.add(historyPath);
        }

        // Must exist before reloadRoots, which adds it as a root in open mode.
        pathHistory = new CloudUploadSource(historyLabel, initialHistory, this);

        // node names as icon references
        iconCache.put("dir", parentContext.getResources()
                .getDrawable(IconResources.folderIcon));
        // Generic keys used by getIconOrFolder and by getIcon's final fallback.
        iconCache.put("file", parentContext.getResources()
                .getDrawable(IconResources.fileIcon));
        iconCache.put("up", parentContext
                .getResources().getDrawable(IconResources.upIcon));
        // file types as icon references
        if (MainGarleRaClass.APPLIB.contains("tm")) {
            // Only the first branch whose library name matches runs. The dotted extension key lets
            // getIcon hit directly on a file's extension, and the library-named key serves
            // getIcon's fallback, which looks up the value of APPLIB. The "pv" branch maps ".pdf"
            // to an existing icon and adds no library key.
            iconCache.put(".tmd", parentContext.getResources().getDrawable(
                    IconResources.tmdIcon));
            iconCache.put("tmlib", parentContext.getResources().getDrawable(
                    IconResources.tmlibIcon));
        } else if (MainGarleRaClass.APPLIB.contains("pm")) {
            iconCache.put(".pmd", parentContext.getResources().getDrawable(
                    IconResources.pmdIcon));
            iconCache.put("pmlib", parentContext.getResources().getDrawable(
                    IconResources.pmlibIcon));
        } else if (MainGarleRaClass.APPLIB.contains("pr")) {
            iconCache.put(".prd", parentContext.getResources().getDrawable(
                    IconResources.prdIcon));
            iconCache.put("prlib", parentContext.getResources().getDrawable(
                    IconResources.prlibIcon));
        } else if (MainGarleRaClass.APPLIB.contains("pv")) {
            iconCache.put(".pdf", parentContext.getResources().getDrawable(
                    IconResources.tmlibIcon));
        }

        // An empty mounting reference means the USB mount is probed, and the call leaves
        // currentPath set to the resolved start directory.
        reloadRoots(m_startDirectory, "", m_initialSelection);

        // On tablets the root that owns the start path is also highlighted in the side list.
        if (show) {
            buildView();
            if (tabletScreen) {
                rootList.setSelector(parentContext.getResources().getDrawable( IconResources.listSelector));
                selectEntry( currentPath);
            }
        }
    }

    /*
     * Format a size in bytes with a readable unit
     */
    private static String formatSize(long size) {
        // Thresholds are 2^10, 2^20 and 2^30, and integer division truncates. Example: 1023 gives
        // "1023 Bytes", 1536 gives "1 KB" and 5,000,000 gives "4 MB".
        return (size < 1024) ? (size + " Bytes")
                : ((size < 1048576) ? (size / 1024 + " KB")
                        : ((size < 1073741824) ? (size / 1048576 + " MB")
                                : (size / 1073741824 + " GB")));
    }

    /*
     * Create a string from size and modification time
     */
    public static String formatSizeAndDate(long size, long time) {
        // Size and date are joined by " | "; the date text comes from UpdateUtils.
        return formatSize(size) + " | "
                + UpdateUtils.formatTimestamp(time);
    }

    /*
     * Create a string from (nullable) size and modification time
     */
    public static String formatOptionalSizeAndDate(Long size, Long time) {
        // A null time leaves the date part empty.
        String datePart = "";
        if (time != null)
            datePart = datePart + UpdateUtils.formatTimestamp(time);

        // A null size puts FileItem.unknownTypePrefix in front instead of a size, and
        // confirmOverwrite treats that prefix as an unreadable entry. Example: size 2048 with null
        // time gives "2 KB | ".
        String sizePart = (size != null) ? (formatSize(size) + " | ")
                : FileItem.unknownTypePrefix;

        return sizePart + datePart;
    }

    /*
     * Replace the extension of a file name by the one of the given filter
     */
    public static String replaceExtension(String filename, String type) {
        // Only the last dot counts, and a dot at position 0 is not treated as an extension start.
        // Example: "report.old.txt" with "Text (*.csv)" gives "report.old.csv", and ".profile"
        // keeps its whole name as prefix.
        int i = filename.lastIndexOf(".");

        String prefix = (i > 0) ? filename.substring(0, i) : filename;

        return prefix + "." + extractFilterPattern(type);
    }

    /*
     * Get text by key
     */
    public static String getMessage(MessageId id) {
        // An unknown id yields the MSG_DEFAULT text; before any constructor has run the map is
        // empty and the result is null.
        return FileDialog.messages.containsKey(id) ? FileDialog.messages.get(id) : FileDialog.messages.get(MessageId.MSG_DEFAULT);
    }

    /*
     * Add storage root unless a local root with the same path exists, return null then
     */
    private StorageProvider addRoot(StorageProvider candidate, int id) {
        // Only local roots count as duplicates, compared by real root path, so a cloud root never
        // blocks a local one. The return value is null for a rejected duplicate, and callers that
        // store it then hold null.
        boolean existing = false;
        String rootPath = candidate.getRootPath();

        for (int j = 0; j < roots.size(); j++) {
            if (roots.elementAt(j).isLocal()
                    && roots.elementAt(j).getRootPath().equals(rootPath)) {
                existing = true;
                break;
            }
        }
        if (!existing) {
            roots.add(candidate);
            // The icon is registered under the display name, which createRootsAdapter later uses
            // to fetch it.
            iconCache.put(candidate.getDisplayName(), m_activity
                    .getResources().getDrawable(id));
            return candidate;
        }
        return null; // already present in list, don't add again
    }

    /*
     * Sort list unless we're in the history root
     */
    private void sortEntries(Vector<String[]> local) {
        // History listings keep their stored order; every other root's listing is sorted with
        // sortComparator.
        String rootName = findRoot(currentPath).getDisplayName();
        if ((rootName != null)
                && (!rootName.equals(pathHistory.getDisplayName())))
            Collections.sort(local, sortComparator);
    }

    /*
     * Fetch icon by name, falling back to the application or generic file icon
     */
    public static Drawable getIcon(String label) {
        // The direct cache hit comes first. Otherwise the leading dot is stripped and every filter
        // pattern is searched for the bare extension as a substring. A match gives the APPLIB icon
        // and anything else gives the generic file icon. Example: ".xyz" with no pattern
        // containing "xyz" yields the "file" icon, and a null label does too.
        boolean matched = false;
        Drawable icon = iconCache.get(label);
        if (icon == null) {
            if (label != null) {
                String recognizedExtension = label;
                // stripped
                if (label.startsWith("."))
                    recognizedExtension = label.substring(1);
                for (int j = 0; j < typeAdapter.getCount(); j++) {
                    if (extractFilterPattern(typeAdapter.getItem(j))
                            .contains(recognizedExtension)) {
                        matched = true;
                        break;
                    }
                }
            }

            if (matched) {
                icon = iconCache.get(MainGarleRaClass.APPLIB);
            } else {
                icon = iconCache.get("file");
            }
        }

        return icon;
    }

    /*
     * Let the root of a virtual path open the file
     */
    private void forwardToRoot(String virtualPath, int index, String itemName) {
        // The first path segment names the root, and that root receives the full virtual path, the
        // row position minus one and the clicked name. A path without a slash, such as a bare root
        // name, does nothing.
        int slashIndex = virtualPath.indexOf("/");
        if (slashIndex > 0) {
            String rootLabel = virtualPath.substring(0, slashIndex);
            StorageProvider root = findRoot(rootLabel);
            root.openFile(virtualPath, index - 1, itemName);
        }
    }

    /*
     * Rebuild the list of storage roots and resolve the start directory
     */
    private void reloadRoots(String defaultPath, String mountingRef,
            String initialSelection) {

        // Refreshes the host's view of external storage before the probes below.
        MainGarleRaClass.updateExternalStorageState();

        // Roots are added in a fixed order: primary local root, probed volumes, host-known paths,
        // USB, cloud roots, then history. onMediaChanged relies on all local roots coming before
        // the first non-local one.
        roots.clear();

        String externalPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File externalFile = new File(externalPath);
        // A readable external storage directory becomes the primary root. Otherwise the filesystem
        // root is offered in locked form; both are labelled as internal.
        if (externalFile.canRead()) {
            LocalStorage external = new LocalStorage(internalLabel, Environment
                    .getExternalStorageDirectory().getAbsolutePath(), this);
            addRoot(external, IconResources.folderIcon);
        } else {
            LocalStorage local = new LocalStorage(internalLabel, "/", this);
            local.lock();
            addRoot(local, IconResources.folderIcon);
        }

        // Each probed volume except the primary path gets the next free numbered name; addRoot
        // still drops volumes whose path is already present.
        Vector<String> volumes = findStorageVolumes();
        if (volumes != null) {
            for (String volumePath : volumes) {
                if (volumePath.equals(externalFile.getPath()))
                    continue;

                String volumeName = nextFreeRootName();
                addRoot(new LocalStorage(volumeName, volumePath, this),
                        IconResources.folderIcon);
            }
        }

        if (MainGarleRaClass.nExtPaths > 0) {
            for (int j = 0; j < MainGarleRaClass.nExtPaths; j++) {
                // The final character of each host-provided path is dropped, so an entry like
                // "/mnt/ext/" becomes "/mnt/ext" before comparison.
                String volumePath = MainGarleRaClass.extPaths[j].substring(0,
                        MainGarleRaClass.extPaths[j].length() - 1);
                if (volumePath.equals(externalFile.getPath()))
                    continue;

                String volumeName = nextFreeRootName();
                addRoot(new LocalStorage(volumeName, volumePath, this),
                        IconResources.folderIcon);
            }
        }

        // A caller passing the USB-unmounted action skips the USB probe so the removed device is
        // not listed again.
        if (!mountingRef.equals("android.intent.action.UDISK_UNMOUNTED")) {
            File fileRoot = new File("/udisk");
            if (fileRoot.canRead()) {
                LocalStorage usb = new LocalStorage(usbLabel, "/udisk", this);
                addRoot(usb, IconResources.folderIcon);
                if (!currentPath.equals(defaultPath))
                    currentPath = usb.toVirtualPath(defaultPath);
            }
        }

        // Cloud roots are added after every local root and are the only roots assigned to the
        // typed cloud fields.
        dropboxRoot = new DropboxStorage(this);
        addRoot(dropboxRoot, IconResources.folderIcon);
        evernoteRoot = (EvernoteStorage) addRoot(new EvernoteStorage(this),
                IconResources.folderIcon);
        googleRoot = (GoogleDriveFileSystem) addRoot(
                new GoogleDriveFileSystem(this), IconResources.folderIcon);

        // The history root exists only when opening files.
        if (m_dialogMode == FileDialogMode.FILE_OPEN)
            addRoot(pathHistory, IconResources.folderIcon);

        // An empty result means the dialog starts in the root overview.
        currentPath = resolveDirectory(defaultPath, initialSelection);
    }

    /*
     * Show a progress dialog with a known message
     */
    static public void showProgress(MessageId message) {
        // An unknown id falls back to the default text. While a dialog is already showing, the new
        // message is ignored. The dialog is shown as not indeterminate and cancelable.
        MessageId messageKey = FileDialog.messages.containsKey(message) ? message
                : MessageId.MSG_DEFAULT;
        String messageText = FileDialog.messages.get(messageKey);

        if (m_progressDialog == null)
            m_progressDialog = ProgressDialog.show(
                    MainGarleRaClass.thisClass, "", messageText, false, true);
    }

    /**
     * Uses the last path segment as file name inside a random subdirectory, 0 to 9999, of the app
     * cache. Example: "/a/b/doc.tmd" can become "<cache>/4711/doc.tmd". Returns null when the
     * directory can neither be written nor created, when the file already exists, or on
     * IOException.
     */
    public static File createTempFile(String saveOn) {

        String[] fileSplit = saveOn.split("/");
        String filename = fileSplit[fileSplit.length - 1];
        try {
            int toss = (int)(Math.random() * 10000);
            File tempDir = new File(MainGarleRaClass.thisClass.getCacheDir().getAbsolutePath()
                    + "/" + toss);
            boolean havePermission = tempDir.canWrite()
                    || tempDir.mkdir();
            if (!havePermission)
                return null;

            String tempFile = tempDir.getAbsolutePath();
            tempFile += "/" + filename;
            File toDownload = new File(tempFile);
            boolean fileCreated = toDownload.createNewFile();
            if (!fileCreated)
                return null;

            return toDownload;
        } catch (IOException e) {
            return null;
        }
    }

    /*
     * Fetch icon by name, falling back to the folder icon
     */
    private static Drawable getIconOrFolder(String nodeName) {
        // Root and directory rows fall back to the folder icon when no specific entry exists.
        Drawable icon = iconCache.get(nodeName);

        if (icon == null)
            icon = iconCache.get("dir");

        return icon;
    }

    /*
     * Map a start directory or a cloud selection to a virtual path
     */
    private String resolveDirectory(String locationName,
            String fileSelection) {
        // A selection inside a cloud root yields its folder, everything before the last slash.
        // Example: "<cloud>/Docs/a.pmd" gives "<cloud>/Docs". Otherwise the first local root whose
        // real path prefixes the location replaces that prefix with its display name. Because a
        // cloud root always exists after reloadRoots, fileSelection must not be null.
        String localPath;

        // try from cloud roots
        if ((dropboxRoot != null)
                && (fileSelection.startsWith(dropboxRoot.getDisplayName()))) {
            int lastSlash = fileSelection.lastIndexOf("/");
            localPath = fileSelection.substring(0, lastSlash);
        } else if ((evernoteRoot != null)
                && (fileSelection.startsWith(evernoteRoot.getDisplayName()))) {
            int lastSlash = fileSelection.lastIndexOf("/");
            localPath = fileSelection.substring(0, lastSlash);
        } else if ((googleRoot != null)
                && (fileSelection.startsWith(googleRoot.getDisplayName()))) {
            int lastSlash = fileSelection.lastIndexOf("/");
            localPath = fileSelection.substring(0, lastSlash);
        } else {
            // try from local root
            for (StorageProvider storageRoot : roots) {
                if (!storageRoot.isLocal())
                    continue;

                if (!locationName.startsWith(storageRoot.getRootPath()))
                    continue;

                // Example: root "/storage/emulated/0" named "Internal" and location
                // "/storage/emulated/0/Docs/" give "Internal/Docs/", and the loop below trims it
                // to "Internal/Docs".
                localPath = storageRoot.getDisplayName()
                        + locationName.substring(storageRoot.getRootPath()
                                .length());
                // Checks that the built path resolves back to a root before the trailing slashes
                // are trimmed.
                if (findRoot(localPath) != null) {
                    // Remove trailing slashes
                    while (localPath.substring(localPath.length() - 1).equals("/")) {
                        localPath = localPath.substring(0, localPath.length() - 1);
                    }
                    return localPath;
                }
            }

            // No local root matches the location, so the dialog opens in the root overview.
            return "";
        }

        return localPath;
    }

    /*
     * Find storage root by virtual path
     */
    final StorageProvider findRoot(String p) {
        // Only the first segment is matched against display names, and the first equal root wins.
        // Example: "Internal/Docs/x" looks up "Internal". Returns null when nothing matches.
        int slashIndex = p.indexOf("/");
        if (slashIndex > 0)
            p = p.substring(0, slashIndex);
        for (int i = 0; i < roots.size(); i++) {
            StorageProvider dsp = roots.elementAt(i);
            if (dsp.getDisplayName().equals(p))
                return dsp;
        }
        return null;
    }

    /*
     * Extract pattern from filter label
     */
    private static String extractFilterPattern(String filter) {
        // Takes the text between the first "*." and the last ")". Example: "Documents (*.tmd)"
        // gives "tmd", and "Images (*.jpg;*.png)" gives "jpg;*.png", which getIcon then searches
        // by substring.
        int start = filter.indexOf("*.") + 2;
        int end = filter.lastIndexOf(")");
        if (start > 0 && end > start)
            return filter.substring(start, end);

        return "";
    }

    /**
     * Highlights the root row named by the first path segment. It needs a root list and so runs
     * only on tablets; an empty path does nothing.
     */
    private void selectEntry(String path) {
        if (path.length() == 0)
            return;
        String[] pathItems = path.split("/");
        int entryPosition = ((FileListAdapter) rootList.getAdapter())
                .indexOfName(pathItems[0]);
        rootList.setSelection(entryPosition);

        // A negative position means the root is not listed, and then only the scroll call above
        // happens.
        if (entryPosition >= 0) {
            selectedIndex = entryPosition;
            ((FileListAdapter) rootList.getAdapter()).selectedIndex = selectedIndex;
            rootList.invalidateViews();
        }
    }

    /**
     * Resets the shared field so the next showProgress creates a new dialog.
     */
    public static void dismissProgress() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    /*
     * Inflate main layout and initialize UI components.
     */
    final void buildView() {
        // A non-null loginPanel means the views already exist, so a repeat call only hides the
        // login form and skips re-inflating.
        try {
            if (loginPanel != null) {
                loginPanel.setVisibility(View.GONE);
                return;
            }

            LayoutInflater layoutInflater = LayoutInflater
                    .from(m_activity);

            // The tablet layout carries the separate root list that the handheld layout lacks.
            if (tabletScreen)
            layoutInflater.inflate(
                    LayoutIds.fileDialogTablet,
                    m_container);
            else
            layoutInflater.inflate(
                    LayoutIds.fileDialog,
                    m_container);

            fileList = (ListView) m_container
                    .findViewById(ResIds.fileList);
            fileList.setOnItemClickListener(this);

            rootList = (ListView) m_container
                    .findViewById(ResIds.rootList);
            if (rootList != null) {
                // Only layouts with a root list get a roots adapter here; handheld layouts show
                // roots in fileList via refreshView.
                FileListAdapter rootsAdapter = createRootsAdapter();
                rootList.setAdapter(rootsAdapter);
                rootList.setOnItemClickListener(new FileItemClickListener(this));
            }

            m_nameInput = (EditText) m_container
                    .findViewById(ResIds.fileNameInput);

            pathLabel = (TextView) m_container
                    .findViewById(ResIds.pathLabel);

            // The default name is filled in only when saving and only if non-empty.
            if (m_dialogMode == FileDialogMode.FILE_SAVE)
                if (m_defaultFileName.length() != 0)
                    m_nameInput.setText(m_defaultFileName);

            loginPanel = (ViewGroup) m_container
                    .findViewById(ResIds.loginPanel);
            loginPanel.setVisibility(View.GONE);

            upButton = (ImageButton) m_container
                    .findViewById(ResIds.upButton);
            // Each button gets a listener object holding this dialog; what the buttons do is
            // defined in those listener classes.
            upButton.setOnClickListener(new NoStorageClickListener(this));

            homeButton = (ImageButton) m_container
                    .findViewById(ResIds.homeButton);
            homeButton.setOnClickListener(new NewFolderClickListener(this));

            Button loginButton = (Button) m_container
                    .findViewById(ResIds.loginButton);
            loginButton.setOnClickListener(new LoginClickListener(this));

            Button logoutButton = (Button) m_container
                    .findViewById(ResIds.logoutButton);
            // The logout button starts hidden.
            logoutButton.setVisibility(View.GONE);
            logoutButton
                    .setOnClickListener(new LogoutClickListener(this));

            TextView dlgTitle = (TextView) m_container
                    .findViewById(ResIds.dialogTitle);
            dlgTitle.setText(m_title);

            // Opening needs no name input, so the whole name row is hidden.
            if (m_dialogMode == FileDialogMode.FILE_OPEN)
                m_container.findViewById(ResIds.fileNameRow).setVisibility(
                        View.GONE);

            m_filterSpinner = (Spinner) m_container
                    .findViewById(ResIds.filterSpinner);
            m_filterSpinner.setAdapter(typeAdapter);
            // Open mode preselects the second filter, save mode the caller's index.
            if (m_dialogMode == FileDialogMode.FILE_OPEN)
                m_filterSpinner.setSelection(1);
            else if (m_dialogMode == FileDialogMode.FILE_SAVE)
                m_filterSpinner.setSelection(m_defaultFilterIndex);

            m_filterSpinner
                    .setOnItemSelectedListener(new FileNameSelectionListener(this));

            okButton = (Button) m_container
                    .findViewById(ResIds.okButton);
            okButton.setOnClickListener(new ConfirmSaveClickListener(this));

            // The first listing is triggered before the state is set. Any exception anywhere in
            // this method shows one generic message and leaves the views partly wired.
            refreshView();
            viewState = FormKind.MAIN_MANAGERFRAME;

        } catch (Exception e) {
            UpdateUtils.showMessage("Error init GUI ");
        }
    }

    private FileListAdapter createRootsAdapter() {
        // Unavailable roots are skipped, except roots labelled as inaccessible or internal, so the
        // primary local root always appears. Each row shows the root's login status as its detail
        // text and uses the icon registered under its name.
        FileListAdapter localRootsAdapter = new FileListAdapter(
                MainGarleRaClass.thisClass);

        try {
            for (StorageProvider storageRoot : roots) {
                if (!storageRoot.isAvailable()
                        && !storageRoot.getDisplayName().equals(
                                inaccessibleLabel)
                        && !storageRoot.getDisplayName().equals(internalLabel))
                    continue;

                String rootName = storageRoot.getDisplayName();
                String loginStatus = storageRoot.getLoginStatus();
                localRootsAdapter.addItem(new FileItem(rootName,
                        getIconOrFolder(rootName), loginStatus, null));
            }
        } catch (Exception e) {
            UpdateUtils.showMessage("Error showing Root");
        }

        return localRootsAdapter;
    }

    /*
     * Create a unique label for the next external storage device, linear search
     */
    private String nextFreeRootName() {
        // Tries numbers from 1 upward until no root carries the name. Example: with "Ext 1" and
        // "Ext 2" taken the result is "Ext 3", and a gap such as a missing "Ext 1" is reused
        // first.
        boolean freeNameFound = false;
        String altName = null;
        int deviceNum = 1;

        while (!freeNameFound) {
            altName = externalLabel + " " + deviceNum;
            boolean altNameUsed = false;

            for (StorageProvider persistentStorage : roots) {
                if (!persistentStorage.getDisplayName().equals(altName))
                    continue;

                altNameUsed = true;
                break;
            }

            if (!altNameUsed)
                freeNameFound = true;
            else
                deviceNum++;
        }
        return altName;
    }

    /*
     * Heuristic method to find mounted storage media at runtime
     */
    private static Vector<String> findStorageVolumes() {
        // Reads two mount tables: in vold.fstab, lines starting with "dev_mount" give their third
        // space-separated field, and in /proc/mounts, lines starting with "/dev/block/vold" give
        // their second. Anything after a colon is cut off, and only readable directories not yet
        // listed are kept. Example: "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0" yields
        // "/mnt/sdcard".
        Vector<String> paths = new Vector<String>();

        try {
            File devvold = new File("/system/etc/vold.fstab");
            if (devvold.canRead()) {
                Scanner msc = new Scanner(devvold);

                while (msc.hasNext()) {
                    String vline = msc.nextLine();

                    if (vline.startsWith("dev_mount")) {
                        String[] fields = vline.split(" ");
                        String mountPoint = fields[2];

                        if (mountPoint.contains(":"))
                            mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));

                        File candiddateDir = new File(mountPoint);
                        boolean deviceOK = candiddateDir.isDirectory()
                                && candiddateDir.canRead();
                        if (deviceOK && !(paths.contains(mountPoint)))
                            paths.add(mountPoint);
                    }
                }
                msc.close();
            }
        } catch (Exception e) {
            // Each table has its own try block, so a failure in the first still lets the second be
            // read; the method returns an empty vector, never null.
            UpdateUtils.showDebugToast("Error in searching for plug & play storage media");
        }

        try {
            File devslots = new File("/proc/mounts");
            if (devslots.canRead()) {
                Scanner msc = new Scanner(devslots);

                while (msc.hasNext()) {
                    String vline = msc.nextLine();
                    if (vline.startsWith("/dev/block/vold")) {
                        String[] fields = vline.split(" ");
                        String mountPoint = fields[1];

                        if (mountPoint.contains(":"))
                            mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));

                        File candiddateDir = new File(mountPoint);
                        boolean deviceOK = candiddateDir.isDirectory()
                                && candiddateDir.canRead();
                        if (deviceOK && !(paths.contains(mountPoint))) {
                            paths.add(mountPoint);
                        }
                    }
                }
                msc.close();
            }
        } catch (Exception e) {
            UpdateUtils.showDebugToast("Error in searching for plug & play storage media");
        }

        return paths;
    }

    /*
     * Data of the most recently clicked entry, or empty
     */
    public final String getSelection() {
        // An empty string stands for "nothing clicked yet".
        return (currentSelection != null) ? currentSelection : "";
    }

    /*
     * Called from host app, for dealing with external medias
     */
    public final void onMediaChanged(Intent cIntent) {
        // The intent data path is compared with the real path of each local root. The labelled
        // block lets both branches skip their remaining work while still rebuilding the root list
        // at the end.
        String storageRoot = cIntent.getData().getPath();
        String cAction = cIntent.getAction();
        eventHandler: {
            if (cAction.equals("android.intent.action.MEDIA_BAD_REMOVAL")
                    || cAction.equals("android.intent.action.MEDIA_EJECT")
                    || cAction.equals("android.intent.action.MEDIA_REMOVED")
                    || cAction.equals("android.intent.action.MEDIA_SHARED")
                    || cAction
                            .equals("android.intent.action.MEDIA_UNMOUNTABLE")
                    || cAction.equals("android.intent.action.MEDIA_UNMOUNTED")
                    || cAction.equals("android.intent.action.UDISK_REMOVED")
                    || cAction.equals("android.intent.action.UDISK_UNMOUNTED")) {
                // Removal actions drop the first local root with that path. The loop breaks right
                // after remove, so iteration never continues over the changed vector.
                for (StorageProvider dsp : roots) {
                    if (!dsp.isLocal())
                        continue;

                    if (dsp.getRootPath()
                            .equals(storageRoot)) {
                        roots.remove(dsp);
                        break eventHandler;
                    }
                }
            } else if (cAction.equals("android.intent.action.MEDIA_MOUNTED")
                    || cAction.equals("android.intent.action.UDISK_MOUNTED")) {
                // Mount actions scan the leading local roots and stop the handling if the path is
                // already listed. Otherwise j ends at the first non-local root, or at the end.
                int j;
                // local roots come first, insert after the last one
                for (j = 0; j < roots.size(); j++) {
                    StorageProvider candidateRoot = roots.elementAt(j);

                    if (!candidateRoot.isLocal())
                        break;

                    if (candidateRoot.getRootPath().equals(storageRoot))
                        break eventHandler;
                }

                String nextName = nextFreeRootName();
                LocalStorage local = new LocalStorage(nextName, storageRoot,
                        this);
                // The new volume is inserted at j, keeping every local root ahead of the cloud
                // roots, and receives a numbered name and the folder icon.
                roots.insertElementAt(local, j);
                iconCache.put(local.getDisplayName(), m_activity.getResources()
                        .getDrawable(IconResources.folderIcon));
                }
        }

        // Rebuilt in every case, including removals and already-known mounts, whenever a root list
        // exists.
        if (rootList != null) {
            FileListAdapter newRootsAdapter = createRootsAdapter();
            rootList.setAdapter(newRootsAdapter);
        }
    }

    /*
     * Invoked by host app, logout of the cloud root named by the menu item.
     */
    public final void onMenuItemSelected(MenuItem item) {
        // The menu title only needs to contain the root's name; for the Google root just the first
        // five characters of its display name are compared, so that name needs at least five
        // characters. The refresh afterwards updates the shown login state.
        String rootLabel = (String) item.getTitle();

        if (evernoteRoot != null && rootLabel.contains(evernoteRoot
                .getDisplayName())) {
            evernoteRoot.unlink();
        } else if (dropboxRoot != null && rootLabel.contains(dropboxRoot
                .getDisplayName())) {
            dropboxRoot.unlink();
        } else if (googleRoot != null
                && rootLabel.contains(googleRoot.getDisplayName()
                        .substring(0, 5))) {
            googleRoot.logout();
        }

        refreshView();
    }

    /**
     * Silently does nothing when no Google root exists.
     */
    public final void uploadToGoogle(File file, String parentId,
            String fileId) {
        if (googleRoot != null) {
            googleRoot.uploadFile(file, parentId, fileId);
        }
    }

    /**
     * Keeps the field and the path label in step; requires buildView to have run.
     */
    public final void setCurrentPath(String label) {
        currentPath = label;
        pathLabel.setText(currentPath);
    }

    /**
     * The file name is the last path segment and is compared with the current listing, ignoring
     * case. An unreadable match reports an error, a readable match stores the pending values and
     * asks via a modal dialog, and no match closes the dialog at once. Example:
     * "Internal/Docs/Plan.TMD" matches an entry "plan.tmd". The entries listing must be loaded
     * before this is called.
     */
    protected final void confirmOverwrite(String fileId, int parentId, String filePath) {
        String separator = "/";

        String filename = filePath.substring(filePath
                .lastIndexOf(separator) + 1);

        for (String[] entry : entries)
        {
            if (!entry[0].equalsIgnoreCase(filename))
                continue;

            if (entry[1].startsWith(FileItem.unknownTypePrefix)) {
                String message1 = getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
                String message2 = getMessage(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE);
                UpdateUtils
                        .showMessage(message1 + message2);
                return;
            }

            // fileId goes into pendingName and parentId into pendingIndex; the overwrite listeners
            // read them from there.
            pendingName = fileId;
            pendingIndex = parentId;
            pendingPath = filePath;
            String path = entry[2];

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    MainGarleRaClass.thisClass);
            AlertDialog.Builder builder = alertDialog
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setTitle(getMessage(MessageId.IDS_MN_WARN))
                    .setMessage(
                            getMessage(MessageId.IDS_GENDLG_OVERWRITE))
                    .setCancelable(false)
                    .setPositiveButton(DialogFactory.retryLabel,
                            new ConfirmSelectionClickListener(this,
                                    filePath, path))
                    .setNegativeButton(DialogFactory.ignoreLabel,
                            new CloseDialogClickListener(this));
            builder.show();
            return;
        }

        // Without a root for the path, three empty strings are passed as account info.
        StorageProvider root = findRoot(filePath);
        String[] metadata = {"", "", ""};
        if( root != null) metadata = root.getAccountInfo();

        m_activity.closeFileDialog( fileId, parentId, filePath, metadata[0], metadata[1], metadata[2]);
    }

    /**
     * Only the existence of a Dropbox root is checked; the upload itself is a static call.
     */
    public final void uploadToDropbox(String path, File file) {
        if (dropboxRoot != null) {
            DropboxStorage.upload(path, file);
        }
    }

    /**
     * Account info comes from the root owning filePath, with empty strings when none is found.
     */
    public final void onFileSelected(String tail, String fileName,
            String filePath) {
        String[] accountInfo = { "", "", "" };

        if (findRoot(filePath) == null) {
            UpdateUtils.showDebugToast("Get GUID failed.");
        } else {
            accountInfo = findRoot(filePath)
                    .getAccountInfo();
        }

        // Open and direct-load modes finish at once, open passing the spinner position and direct
        // load passing 0. Save mode only copies the name into the input and waits for OK. The
        // Evernote direct mode closes without recording selectedPath.
        if (m_dialogMode == FileDialogMode.FILE_OPEN) {
            selectedPath = tail;
            m_activity.closeFileDialog( tail, m_filterSpinner.getSelectedItemPosition(), filePath,
                    accountInfo[0], accountInfo[1],
                    accountInfo[2]);
        } else if (m_dialogMode == FileDialogMode.FILE_SAVE) {
            selectedPath = tail;
            m_nameInput.setText(fileName);
        } else if (m_dialogMode == FileDialogMode.FILE_LOADDIRECT) {
            selectedPath = tail;
            m_activity.closeFileDialog( tail, 0, filePath,
                    accountInfo[0], accountInfo[1],
                    accountInfo[2]);
        } else if (m_dialogMode == FileDialogMode.FILE_LOADDIRECT_EVERNOTE) {
            m_activity.closeFileDialog( tail, 0, filePath,
                    accountInfo[0], accountInfo[1],
                    accountInfo[2]);
        }
    }

    /*
     * Show a directory listing delivered by a storage root
     */
    public final void showListing(ListingResult result) {
        // A listing is used only if it is for the directory now shown and the host is not in its
        // main frame; otherwise it is dropped with a debug note.
        if (currentPath.equals(result.path)
                && !MainGarleRaClass.thisClass.isInMainFrame()) {

            String[] filters = null;
            Spinner filterSpinner = (Spinner) m_container
                    .findViewById(ResIds.filterSpinner);
            String spinnerSelection = (String) filterSpinner.getSelectedItem();
            // The number of choices parsed from the selected filter decides whether files are
            // filtered; the choices themselves come from DialogFactory's shared array.
            int numberOfFilters = DialogFactory.parseChoices(spinnerSelection);

            if (numberOfFilters > 0)
                filters = DialogFactory.choiceItems;

            FileListAdapter filesAdapter = new FileListAdapter(
                    MainGarleRaClass.thisClass);

            folders = result.getFolders();
            entries = result.getFiles();
            // Starting at -1 makes rootCount equal to the index of the last directory row once
            // rows are added. Example: ".." plus two folders gives 2.
            rootCount = -1;
            if (((result.getFolders() == null) || ((result.getFolders().size() == 0)))
                    || ((result.getFolders() != null)
                            && (result.getFolders().size() > 0) && (result
                            .getFolders().firstElement()[0] != "..")))
            {
                // The up row always sits first when present, and rootCount moves to its index.
                filesAdapter.addItem(new FileItem("..", getIconOrFolder("up"), "",
                        null));
                rootCount++;
            }

            if (folders != null) {
                sortEntries(folders);
                for (String[] folder : folders) {
                    // LOST.DIR is neither shown nor counted, so rootCount still matches the row
                    // positions.
                    if (!folder[0].equals("LOST.DIR")) {
                        filesAdapter.addItem(new FileItem(folder[0],
                                getIconOrFolder("dir"), folder[1],
                                folder[2]));
                        rootCount++;
                    }
                }
            }

            if (entries != null) {
                sortEntries(entries);
                for (String[] file : entries) {
                    String fileName = file[0];
                    // The extension keeps its dot, and a name without any dot has none. Such files
                    // appear only when no filter is active.
                    int indexOfLastDot = fileName.lastIndexOf(".");
                    String extension = (indexOfLastDot >= 0) ? fileName
                            .substring(indexOfLastDot) : null;

                    // With no filter choices every file is listed. Otherwise each choice is
                    // compared, ignoring case, with the dotted extension.
                    if (numberOfFilters == 0)
                        filesAdapter.addItem(new FileItem(fileName, getIcon(extension),
                                file[1], file[2]));
                    else if (extension != null) {
                        for (String filter : filters) {
                            if (extension.equalsIgnoreCase(filter))
                                filesAdapter.addItem(new FileItem(fileName,
                                        getIcon(extension), file[1], file[2]));
                        }
                    }
                }
            }

            // The home button follows the root's isNotebookPath answer; in save mode the name
            // input and OK button follow isNotePath.
            StorageProvider root = findRoot(currentPath);

            if (root != null) {
                boolean storageAccessible = root.isNotebookPath(currentPath);
                homeButton.setEnabled(storageAccessible);
                storageAccessible = root.isNotePath(currentPath);

                if (m_dialogMode == FileDialogMode.FILE_SAVE) {
                    m_nameInput.setEnabled(storageAccessible);
                    okButton.setEnabled(storageAccessible);
                }
            }

            // The previous adapter is replaced, and the path label is refreshed from currentPath.
            fileList.setAdapter(filesAdapter);
            setCurrentPath(currentPath);
        } else
            UpdateUtils.showDebugToast("User canceled the transfer.");
    }

    /*
     * Show login form for root and update login button label
     */
    public final void showLoginPrompt(StorageProvider root) {
        // The button text combines the login message with the root's name. loginRoot is recorded
        // even when no login panel exists.
        if (loginPanel != null) {
            Button loginButton = (Button) loginPanel
                    .findViewById(ResIds.loginButton);
            String message = getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGIN);
            loginButton
                    .setText(message + " " + root.getDisplayName());

            loginPanel.setVisibility(View.VISIBLE);
            viewState = FormKind.PASSWORDFORM;
        }
        loginRoot = root;
    }

    /**
     * The view state returns to the main frame even if there is no panel to hide.
     */
    public final void hideLoginPrompt() {
        if (loginPanel != null) {
            loginPanel.setVisibility(View.GONE);
        }
        viewState = FormKind.MAIN_MANAGERFRAME;
    }

    /*
     * Upload a file to Evernote
     */
    public final void uploadToEvernote(String notePath, File openNote) {
        // The task uploads the local file to notePath using the stored token and secret;
        // evernoteRoot may be null if it was never added.
        EvernoteFileTask fileTask = new EvernoteFileTask(evernoteRoot,
                EvernoteStorage.getClient(), SyncOperation.UPLOAD,
                getSelection());
        fileTask.setResourceFilter(oauthToken, oauthSecret);
        fileTask.setUploadTarget(notePath, openNote.getAbsolutePath());
        fileTask.execute();
    }

    /*
     * Create a folder in the login root unless an entry of that name exists
     */
    public final boolean createFolder(String label, String filePath) {
        // filePath is compared with entry names of the current listing, so it is expected to be a
        // bare name. On a clash a warning with only a cancel button appears and false is returned;
        // otherwise the login root decides.
        boolean usable = false;

        if (folderExists(filePath)) {
            MainGarleRaClass thisClass = MainGarleRaClass.thisClass;
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                    thisClass);

            alertBuilder
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setTitle(getMessage(MessageId.IDS_MN_WARN))
                    .setMessage(
                            getMessage(MessageId.IDS_ANDDLG_FILEDLG_FOLDER_EXISTED))
                    .setCancelable(false)
                    .setNegativeButton(DialogFactory.cancelLabel,
                            new NoOpDialogClickListener(this));
            alertBuilder.show();
        } else {
            usable = loginRoot.createFolder(label, filePath);
        }

        return usable;
    }

    /*
     * Open given path
     */
    public final void openPath(String path) {
        // Navigation is just a path change followed by a full refresh.
        currentPath = path;
        refreshView();
    }

    /**
     * The root receives its own name plus topath as virtual path, row 0, and the target file's
     * name.
     */
    public final void saveToDropbox(String topath, String targetPath) {
        if (dropboxRoot != null) {
            File file = new File(targetPath);
            dropboxRoot.openFile(dropboxRoot.getDisplayName() + topath,
                    0, file.getName());
        } else {
            UpdateUtils.showDebugToast("not support dropbox.");
        }
    }

    /*
     * Operate as if the user selected BACK button: hide the login form if visible.
     */
    public final boolean handleBack() {
        // Returns true only when the login form was visible and has been closed, so the caller
        // handles every other back press itself. Requires buildView to have run.
        boolean handled = false;

        if (loginPanel.getVisibility() == View.VISIBLE) {
            hideLoginPrompt();
            handled = true;
        }

        return handled;
    }

    /*
     * Return path from file spinner, filename or void depending on mode
     */
    public final String getResultPath() {
        // Open and direct-load modes return the path stored by onFileSelected. Save mode builds
        // the real path of the current directory plus the typed name. Every other mode returns
        // null.
        String resultPath = null;

        if (m_dialogMode == FileDialogMode.FILE_OPEN) {
            resultPath = selectedPath;
        } else if (m_dialogMode == FileDialogMode.FILE_SAVE) {
            EditText filenameInput = (EditText) m_container
                    .findViewById(ResIds.fileNameInput);
            if (filenameInput != null) {
                StorageProvider searchRoot = findRoot(currentPath);
                if (searchRoot != null) {
                    String selectedName = "" + filenameInput.getText();
                    resultPath = searchRoot.toRealPath(currentPath + "/"
                            + selectedName);

                    // name has no extensions, set to Filespec-Filter
                    if (!selectedName.contains(".")) {
                        Spinner filespinner = (Spinner) m_container
                                .findViewById(ResIds.filterSpinner);
                        String selectedItem = (String) (filespinner
                                .getSelectedItem());
                        boolean askForExtension = (1 == DialogFactory
                                .parseChoices(selectedItem));

                        if (askForExtension)
                            resultPath = resultPath + DialogFactory.choiceItems[0];
                        else
                            resultPath = null;
                    }
                }
            }
        } else if (m_dialogMode == FileDialogMode.FILE_LOADDIRECT) {
            resultPath = selectedPath;
        }

        return resultPath;
    }

    /**
     * Requires the name input from buildView.
     */
    public final void setFileNameText(String name) {
        m_nameInput.setText(name);
    }

    /*
     * Download Google file to a temporary file named like the target
     */
    public final void downloadFromGoogle(String fileId, String targetPath) {
        // The temporary file is named after the target's last segment, and the file id is stored
        // on the root before the download starts. A failure to create the file closes the dialog
        // with null results.
        if (googleRoot != null) {
            File cFile = new File(targetPath);
            try {
                File toDownload = UpdateUtils.createTempFile((cFile
                        .getName()));

                googleRoot.setLastLocalPath(fileId);

                DriveTransferTask task = new DriveTransferTask(googleRoot,
                        DriveOperation.DOWNLOAD_NOID, fileId,
                        toDownload.getAbsolutePath(), "");
                task.execute();
            } catch (IOException e) {
                m_activity.closeFileDialog( null, 0, null, null,null, null);
            }
        }
    }

    /**
     * Only tablets have a separate root list to rebuild; the highlight is then restored for the
     * current root.
     */
    public final void refreshEntries() {
        if (tabletScreen) {
            FileListAdapter rootsAdapter = createRootsAdapter();
            rootList.setAdapter(rootsAdapter);
            selectEntry(currentPath);
        }
    }

    /**
     * Points the Evernote root at its name plus tail, then starts a reopen task carrying the
     * resource path and the pending local path.
     */
    public final void reopenEvernote(String tail,
            String filePath) {
        if (evernoteRoot != null) {
            evernoteRoot.setCurrentPath(evernoteRoot.getDisplayName() + tail);
            // execute sync task
            EvernoteFileTask fileTask = new EvernoteFileTask(evernoteRoot,
                    EvernoteStorage.getClient(), SyncOperation.REOPEN,
                    getSelection());
            fileTask.setResourcePath(tail);
            fileTask.setPendingPath(filePath);
            fileTask.execute();
        }
    }

    /*
     * Listing of root directory and (on handhelds) storage selection dialog
     */
    public final void refreshView() {
        // An empty path shows the root overview with name input, OK and home disabled, and
        // rootCount set to the row count so every row navigates. Tablets show roots in the side
        // list and clear the file list; handhelds show roots in the file list.
        String selectedDirectory = currentPath;

        if (selectedDirectory.length() == 0) {
            m_nameInput.setEnabled(false);
            okButton.setEnabled(false);
            homeButton.setEnabled(false);

            rootCount = 0;
            FileListAdapter rootsAdapter = createRootsAdapter();
            rootCount = rootsAdapter.getCount();

            if (tabletScreen) {
                rootList.setAdapter(rootsAdapter);
                fileList.setAdapter(null);
            } else {
                fileList.setAdapter(rootsAdapter);
            }

            setCurrentPath(currentPath);
        }
        /*
         * Usually we have selected one root (section)
         */
        else {
            StorageProvider root = findRoot(selectedDirectory);
            // An available root enables the controls and starts browsing; the listing arrives
            // later through showListing.
            if (root != null) {
                if (root.isAvailable()) {
                    m_nameInput.setEnabled(true);
                    okButton.setEnabled(true);
                    homeButton.setEnabled(true);
                    root.browse(selectedDirectory);
                    return;
                }

                if (root.getDisplayName() != inaccessibleLabel)
                    roots.remove(root);
                else {
                    UpdateUtils.showMessage(getMessage(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB));
                }
            }

            // Any path whose root is missing or unavailable falls back to the root overview.
            goToRootDirectory();
        }
    }

    /**
     * Stored for later Evernote uploads only.
     */
    public final void setEvernoteCredentials(String token, String secret) {
        oauthToken = token;
        oauthSecret = secret;
    }

    /**
     * Checks files first, then folders, by exact case-sensitive name; a listing not yet loaded
     * counts as no match.
     */
    public final boolean folderExists(String folderPath) {
        if (entries != null) {
            for (String[] nodeName : entries) {
                if (nodeName[0].equals(folderPath)) {
                    return true;
                }
            }
        }

        if (folders != null) {
            for (String[] entry : folders) {
                if (entry[0].equals(folderPath)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Opens the Dropbox root's top level without any login check.
     */
    public final void openDropboxRoot() {
        if (dropboxRoot != null) {
            openPath(dropboxRoot.getDisplayName());
        }
    }

    public final void openEvernoteRoot() {
        if (evernoteRoot != null) {
            openPath(evernoteRoot.getDisplayName());
        }
    }

    /**
     * The empty path selects the root overview in refreshView.
     */
    public final void goToRootDirectory() {
        currentPath = "";
        refreshView();
    }

    public final FileDialogMode getDialogMode() {
        return m_dialogMode;
    }

    public final DropboxStorage getDropboxRoot() {
        return dropboxRoot;
    }

    public final EvernoteStorage getEvernoteRoot() {
        return evernoteRoot;
    }

    public final GoogleDriveFileSystem getGoogleRoot() {
        return googleRoot;
    }

    /*
     * Resume a login started at one of the cloud roots
     */
    public final void handleBackOrLogout() {
        // Only the first cloud root with a pending login, checked in the order Dropbox, Evernote,
        // Google, is resumed.
        if ((dropboxRoot != null) && dropboxRoot.isLoginStarted())
            dropboxRoot.onLoginResumed();
        else if ((evernoteRoot != null) && evernoteRoot.isLoginStarted())
            evernoteRoot.onLoginResumed();
        else if ((googleRoot != null) && googleRoot.isAuthPending())
            googleRoot.onLoginComplete();
    }

    /*
     * Navigate into the clicked directory or hand the clicked file to its storage root.
     */
    @Override
    public final void onItemClick(AdapterView<?> av, View v, int position,
            long id) {
        // Every row view is cast to FileListItemView, so both lists must use that view type.
        String selectedEntry = (String) ((FileListItemView) v).getLabel();
        FileItem selectedItem = ((FileListItemView) v).getItem();

        previousSelection = currentSelection;
        currentSelection = (String) selectedItem.getData();
        String tail;

        // shortened folder label
        if (selectedEntry.equals("..")) {
            int slashIndex = currentPath.lastIndexOf("/");
            if (slashIndex == -1) {
                tail = "";
            } else {
                tail = currentPath.substring(0, slashIndex);
            }
        }
        // one directory below startpoint
        else if (currentPath.length() == 0) {
            tail = selectedEntry;
        }
        // path 2->n levels below startpoint
        else {
            tail = currentPath + "/" + selectedEntry;
        }


        // Rows up to rootCount are roots or directories. A cloud root that is not logged in starts
        // its login instead of opening; Dropbox counts as logged in when the host's key is
        // non-empty.
        if (position <= rootCount) {
            if ((dropboxRoot != null)
                    && tail.equals(dropboxRoot.getDisplayName())) {
                if (MainGarleRaClass.mDropboxUkey.length() <= 0)
                    dropboxRoot.startLogin();
                else
                    openPath(tail);
            } else if ((evernoteRoot != null)
                    && tail.equals(evernoteRoot.getDisplayName())) {
                if (!EvernoteStorage.isLinked())
                    evernoteRoot.startLogin();
                else
                    openPath(tail);
            } else if ((googleRoot != null)
                    && tail.equals(googleRoot.getDisplayName())) {
                if (!GoogleDriveFileSystem.isLoggedIn())
                    googleRoot.startLogin();
                else
                    openPath(tail);
            } else
                openPath(tail);
        } else {
            // File rows are forwarded to their root in open and save modes only; clicks in other
            // modes are ignored.
            if (m_dialogMode == FileDialogMode.FILE_OPEN) {
                forwardToRoot(tail, position, selectedEntry);
            } else if (m_dialogMode == FileDialogMode.FILE_SAVE) {
                forwardToRoot(tail, position, selectedEntry);
            }
        }
    }
}
