/*
 * Runs one note-service operation off the UI thread, chosen by the SyncOperation given to the
 * constructor, and reports the outcome to an EvernoteStorage or to MainGarleRaClass when it ends.
 * The setters supply the operation's inputs before execution. doInBackground dispatches to one
 * worker method, which reaches the note store through getNoteStore and getAuthToken and records
 * results only in fields: rows, local file, resource GUID, hash, resultStatus, errorCode and the
 * flags. onPostExecute, which AsyncTask runs on the UI thread afterwards, reads those fields to
 * choose a message, a listing or a dialog close. A com.evernote.a.a.f failure makes most workers
 * log in and repeat their request once through retryAfterLogin.
 */
package garlera.applications.filemanager;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.UpdateUtils;
import garlera.applications.filemanager.evernote.DataUtil;
import garlera.applications.filemanager.evernote.FileContent2;
import garlera.applications.filemanager.evernote.HttpTransport2;

/**
 * Each instance carries the inputs for one execute call and the results that onPostExecute reads
 * back, and an AsyncTask can run only once, so every operation needs a fresh instance.
 */
public final class EvernoteFileTask extends AsyncTask {
    private EvernoteStorage storage;
    /**
     * The status codes go into resultStatus, which starts at 0 and so equals STATUS_NONE until a
     * worker changes it.
     */
    public static Integer STATUS_OK;
    public static Integer STATUS_NONE;
    public static Integer STATUS_ERROR;
    /**
     * These two codes go into errorCode, not resultStatus: CODE_MISSING_GUID is set by listNotes,
     * and CODE_DOWNLOAD_FAILED is set by reopenNote when it cannot find the note or the named
     * resource.
     */
    public static Integer CODE_DOWNLOAD_FAILED;
    public static Integer CODE_MISSING_GUID;
    public Integer resultStatus;
    private String noteTitle;
    private String notebookName;
    /**
     * Each row holds three strings; note and notebook rows are b(), a(), a(), and a note view
     * starts with a ".." row.
     */
    private Vector<String[]> listRows;
    /**
     * Each row holds the resource's d().b(), the result of replaceExtension, and the resource's
     * a(), which is the value that uploadFile compares with resourceFilterGuid.
     */
    private Vector<String[]> resourceRows;
    /**
     * What this holds depends on the operation: a notebook GUID for GETNOTES, a note GUID for
     * GETRESOURCESNOTE, a resource GUID for DOWNLOAD, a path for GOINTONOTE, and the value passed
     * to the new note's c() for CREATENOTE.
     */
    private String argument;
    private SyncOperation operation;
    private String username;
    private String password;
    private String authToken;
    /**
     * Set only by login; onPostExecute reads user.a() when it saves a successful password login.
     */
    private com.evernote.a.c.x user;
    private File localFile;
    private String mimeType;
    /**
     * When non-null, both the note store and the token come from this session instead of from the
     * fields that login fills.
     */
    private com.evernote.client.oauth.android.b session;
    private String targetNoteGuid;
    private String uploadFilePath;
    private String resourcePath;
    private String pendingPath;
    private String resourceName;
    private String resourceFilterGuid;  // GUID of the resource in the note that the upload replaces
    private int errorCode;
    /**
     * Becomes true only in the user-name and password branch of login, after the authentication
     * call returns.
     */
    private boolean authenticated;
    /**
     * Set by any transport, store or file failure; onPostExecute checks it before using any
     * result.
     */
    private boolean networkError;
    /**
     * Limits retryAfterLogin to one repeat per task, so a request that keeps failing authorisation
     * ends as a network error instead of looping.
     */
    private boolean retried;
    private String fileName;
    private String resourceGuid;
    private String contentHash;
    /**
     * getNoteStore returns this field only when session is null or session.c() throws, so the
     * store that login builds in the session branch is a fallback.
     */
    private com.evernote.a.b.f noteStore;
    private com.evernote.a.d.f userStoreClient;

    /**
     * Static and shared by all instances; login passes both values with the user name and
     * password.
     */
    public static String consumerKey;
    public static String consumerSecret;

    static {
        // The three status values are distinct, and STATUS_NONE matches the initial resultStatus
        // of 0.
        EvernoteFileTask.STATUS_OK = 1;
        EvernoteFileTask.STATUS_NONE = 0;
        EvernoteFileTask.STATUS_ERROR = 2;
        EvernoteFileTask.CODE_DOWNLOAD_FAILED = 100;
        EvernoteFileTask.CODE_MISSING_GUID = 5;
    }

    /**
     * The argument is cast to String here, so any other type throws ClassCastException at
     * construction, before anything runs.
     */
    public EvernoteFileTask(final EvernoteStorage storage, final com.evernote.client.oauth.android.b session, final SyncOperation operation, final Object argument) {
        this.resultStatus = 0;
        this.listRows = null;
        this.resourceRows = null;
        this.username = "";
        this.password = "";
        this.resourceName = null;
        this.resourceFilterGuid = null;
        this.errorCode = 0;
        this.authenticated = false;
        this.networkError = false;
        this.pendingPath = null;
        this.session = session;
        this.storage = storage;
        this.operation = operation;
        this.argument = (String)argument;
    }

    /**
     * Each HttpTransport2 that login creates gets this directory.
     */
    public static File getAppDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "/Quillware/");
    }

    // logs in again and repeats the request that failed, once
    private void retryAfterLogin(final NoteRequestType noteRequestType, final String guid) {
        // On a second auth failure within one task, the repeat is not attempted again;
        // networkError makes onPostExecute show the network message.
        if (this.retried) {
            this.networkError = true;
            return;
        }
        this.retried = true;
        this.login();
        // Each case calls the same worker that failed, and the worker rebuilds its own rows, so
        // results from the failed attempt are discarded.
        switch (noteRequestType) {
            case GETNOTE: {
                // An empty notebook GUID skips the repeat, leaving the rows that the failed
                // listNotes call had already reset.
                if (guid.length() != 0) {
                    this.listNotes(guid);
                    break;
                }
                break;
            }
            case GETNOTEBOOK: {
                this.listNotebooks();
                break;
            }
            case GETRESOURCE: {
                this.listResources(guid);
                break;
            }
            case UPLOAD: {
                this.uploadFile();
                break;
            }
            case REOPEN: {
                this.reopenNote();
                break;
            }
            case GOINTONOTE: {
                this.goIntoNote();
                break;
            }
        }
    }

    /**
     * If no note store is available, nothing happens and both row vectors stay null for
     * onPostExecute.
     */
    private void listNotebooks() {
        if (this.getNoteStore() != null) {
            this.listRows = new Vector<String[]>();
            // The resource rows are emptied because a notebook listing has no resource entries.
            this.resourceRows = new Vector<String[]>();
            try {
                final Iterator iterator = this.getNoteStore().a(this.getAuthToken()).listIterator();
                while (iterator.hasNext()) {
                    final com.evernote.a.c.l notebook = (com.evernote.a.c.l)iterator.next();
                    this.listRows.add(new String[]{notebook.b(), notebook.a(), notebook.a()});
                }
            }
            catch (com.evernote.a.a.d e) {
                this.networkError = true;
            }
            catch (a.a.a.e e) {
                this.networkError = true;
            }
            catch (com.evernote.a.a.f e) {
                // Only the auth failure leads to a login and one repeat; the other two failures
                // end the task as a network error.
                this.retryAfterLogin(NoteRequestType.GETNOTEBOOK, "");
            }
        }
    }

    /**
     * Builds the note store and token either from the session or from a password login, and
     * signals failure through networkError or authenticated rather than by throwing.
     */
    private void login() {
        if (this.session != null) {
            // A session whose d() is null is reported as a network error, and no store or token is
            // set.
            if (this.session.d() == null) {
                // logged out: no login to renew
                this.networkError = true;
                return;
            }
            // The shard value from the session is turned into a string and becomes the last
            // segment of the note store URL.
            final String shardId = "" + this.session.d().c();
            final String token = this.session.b();
            try {
                this.user = new com.evernote.a.c.x();
                this.user.a(shardId);
                this.authToken = token;
                // Creating the transport can throw a.a.a.c.b, which leaves noteStore unset and
                // raises networkError.
                final HttpTransport2 httpTransport = new HttpTransport2("https://www.evernote.com/edam/note/" + shardId, "Quillware Suite (Android) 1.22", getAppDirectory());
                a.a.a.b.a_2 noteStoreProtocol = new a.a.a.b.a_2(httpTransport);
                noteStore = new com.evernote.a.b.f(noteStoreProtocol, noteStoreProtocol);
            }
            catch (a.a.a.c.b e) {
                this.networkError = true;
            }
        }

        else {
            // no session: log in with user name and password
            HttpTransport2 userStoreTransport = null;
            try
            {
                // If this transport fails, userStoreTransport stays null and the rest of the
                // password login is skipped.
                userStoreTransport = new HttpTransport2("https://www.evernote.com/edam/user", "Quillware Suite (Android) 1.22", getAppDirectory());
            }
            catch (a.a.a.c.b e)
            {
                this.networkError = true;
            }

            if (userStoreTransport != null)
            {
                a.a.a.b.a_2 userStoreProtocol = new a.a.a.b.a_2(userStoreTransport);
                userStoreClient = new com.evernote.a.d.f(userStoreProtocol, userStoreProtocol);
                boolean correctVersion = false;
                try
                {
                    // A false answer or a thrown a.a.a.e both skip authentication, so
                    // authenticated stays false and networkError stays false, and onPostExecute
                    // shows the unsuccessful-login message.
                    correctVersion =  userStoreClient.a("HelloEDAM/1.0 Android/2.2");
                }
                catch (a.a.a.e e)
                {
                    correctVersion = false;
                }

                if(correctVersion)
                {
                    com.evernote.a.d.a_2 authResult;
                    try
                    {
                        // Sends the stored user name and password together with the static
                        // consumer key and secret.
                        authResult = userStoreClient.a(username,password, consumerKey, consumerSecret);
                        authenticated = true;
                    }
                    catch (com.evernote.a.a.f e)
                    {
                        // An auth failure is a wrong login, not a network problem, so only
                        // authenticated is cleared.
                        authenticated = false;
                        return;
                    }
                    catch (com.evernote.a.a.d e)
                    {
                        networkError = true;
                        return;
                    }
                    catch (a.a.a.e e)
                    {
                        networkError = true;
                        return;
                    }

                    // The user and token come from the auth result; user.a() then selects the note
                    // store URL and is later saved by onPostExecute.
                    user = authResult.b();
                    this.authToken = authResult.a();
                    HttpTransport2 noteStoreTransport=null;
                    try
                    {
                        noteStoreTransport = new HttpTransport2("https://www.evernote.com/edam/note/" + user.a(), "Quillware Suite (Android) 1.22", getAppDirectory());
                    }
                    catch (a.a.a.c.b e)
                    {
                        networkError = true;
                    }

                    if (noteStoreTransport != null)
                    {
                        a.a.a.b.a_2 noteStoreProtocol = new a.a.a.b.a_2(noteStoreTransport);
                        noteStore = new com.evernote.a.b.f(noteStoreProtocol,noteStoreProtocol);
                    }
                }

            }
        }
    }

    /**
     * Queries the session on every call instead of caching it; if session.c() throws, networkError
     * is set and the method falls back to the noteStore field, which may be null.
     */
    private com.evernote.a.b.f getNoteStore() {
        if(this.session != null) {
            try {
                return this.session.c();
            }
            catch (a.a.a.c.b e) {
                this.networkError = true;
                e.printStackTrace();
            }
        }
        return this.noteStore;
    }

    /**
     * Pairs with getNoteStore: the session token goes with the session store, and the login token
     * goes with the login store.
     */
    private String getAuthToken() {
        if(session != null) return session.b();
        else return this.authToken;
    }

    /**
     * An empty GUID sets CODE_MISSING_GUID but does not stop the query, so onPostExecute shows the
     * "missing guid" message and then the listing or the network error.
     */
    private void listNotes(final String notebookGuid) {
        if (notebookGuid.length() == 0) {
            this.errorCode = EvernoteFileTask.CODE_MISSING_GUID;
        }
        if (this.getNoteStore() != null) {
            this.listRows = new Vector<String[]>();
            this.resourceRows = new Vector<String[]>();
            try {
                // The spec and the filter, which is restricted to the notebook GUID, select the
                // notes that become rows.
                final com.evernote.a.b.ak spec = new com.evernote.a.b.ak();
                spec.a();
                final com.evernote.a.b.a_2 filter = new com.evernote.a.b.a_2();
                filter.a(notebookGuid);
                Iterator<com.evernote.a.b.c> iterator = this.getNoteStore().a(this.getAuthToken(), filter, spec).a();
                while (iterator.hasNext()) {
                    final com.evernote.a.b.c noteEntry = iterator.next();
                    this.listRows.add(new String[] { noteEntry.b(), noteEntry.a(), noteEntry.a() });
                }
            }
            catch (a.a.a.e e) {
                this.networkError = true;
            }
            catch (com.evernote.a.a.d e) {
                this.networkError = true;
            }
            catch (com.evernote.a.a.f e) {
                // The same notebook GUID is passed on so that the repeated listing targets the
                // same notebook.
                this.retryAfterLogin(NoteRequestType.GETNOTE, notebookGuid);
            }
            catch (com.evernote.a.a.b e) {
                this.networkError = true;
            }
        }
    }

    /**
     * Always returns 0; the outcome of each operation reaches onPostExecute only through the
     * fields the workers set.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        Object result = 0;
        switch(operation) {
            case UPLOAD:
            {
                this.uploadFile();
                break;
            }
            case GETNOTES:
            {
                this.listNotes(this.argument);
                break;
            }
            case GETNOTEBOOKS:
            {
                this.listNotebooks();
                break;
            }
            case CREATENOTEBOOK:
            {
                // The break inside the try leaves the switch only after success; a null store or
                // any exception falls through to STATUS_NONE.
                if (this.getNoteStore() != null) {
                    try {
                        final com.evernote.a.c.l notebook = new com.evernote.a.c.l();
                        notebook.a(this.notebookName);
                        this.getNoteStore().a(this.getAuthToken(), notebook);
                        this.resultStatus = EvernoteFileTask.STATUS_OK;
                        break;
                    }
                    catch (Exception e) {}
                }
                this.resultStatus = EvernoteFileTask.STATUS_NONE;
                break;
            }
            case CREATENOTE:
            {
                if (this.getNoteStore() != null) {
                    try {
                        final com.evernote.a.c.g newNote = new com.evernote.a.c.g();
                        newNote.a(this.noteTitle);
                        newNote.c(this.argument);
                        // Every new note gets the same fixed body of one paragraph inside an
                        // en-note element, declared as XML with the note DTD.
                        newNote.b("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM " + "\"http://xml.evernote.com/pub/enml2.dtd\">" + "<en-note>" + "<p>" + "This note was created with Quillware Suite Mobile for Android." + "</p></en-note>");
                        this.getNoteStore().a(this.getAuthToken(), newNote);
                        this.resultStatus = EvernoteFileTask.STATUS_OK;
                        break;
                    }
                    catch (Exception e) {}
                }
                this.resultStatus = EvernoteFileTask.STATUS_NONE;
                break;
            }
            case DOWNLOAD:  {
                // Here the argument is the resource GUID, not a path.
                this.downloadResource(this.argument);
                break;
            }

            case GETRESOURCESNOTE:
            {
                this.listResources(this.argument);
                break;
            }
            case GOINTONOTE: {
                this.goIntoNote();
                break;
            }

            case LOGIN:
            {
                this.login();
                break;
            }
            case REOPEN:
            {
                // REOPEN reads resourcePath, set through setResourcePath, rather than the
                // constructor argument.
                this.reopenNote();
                break;
            }
        }
        return result;
    }

    /**
     * Shows a single note's resources: one ".." row built from the note's c() value, then one
     * resource row per resource.
     */
    private void listResources(final String noteGuid) {
        if (this.getNoteStore() != null) {
            this.listRows = new Vector<String[]>();
            this.resourceRows = new Vector<String[]>();
            try {
                final com.evernote.a.c.g foundNote = this.getNoteStore().a(this.getAuthToken(), noteGuid, false);
                this.listRows.add(new String[] { "..", foundNote.c(), foundNote.c() });
                final List<com.evernote.a.c.r> resources = foundNote.d();
                // A note without resources gives only the ".." row.
                if (resources != null) {
                    for (final com.evernote.a.c.r resource : resources) {
                        final String replaceExtension = FileDialog.replaceExtension(resource.c().c(), resource.d().a());
                        this.resourceRows.add(new String[] { resource.d().b(), replaceExtension, resource.a() });
                    }
                }
            }
            catch (com.evernote.a.a.d e) {
                this.networkError = true;
            }
            catch (a.a.a.e e) {
                this.networkError = true;
            }
            catch (com.evernote.a.a.b e) {
                this.networkError = true;
            }
            catch (com.evernote.a.a.f e) {
                this.retryAfterLogin(NoteRequestType.GETRESOURCE, noteGuid);
            }
        }
    }

    // path has the form "<root>/<notebook name>/<note title>[/<resource name>]"
    private com.evernote.a.c.g findNoteByPath(final String path) throws com.evernote.a.a.f, com.evernote.a.a.b, com.evernote.a.a.d, a.a.a.e {
        // Java's split keeps a leading empty string, so "/Work/Plan" gives three parts and
        // "/Work/Plan/a.doc" gives four; any other count returns null.
        final String[] split = path.split("/");
        if (split.length != 4 && split.length != 3) {
            return null;
        }
        final String notebookTitle = split[1];
        final String noteTitle = split[2];
        final Iterator iterator = this.getNoteStore().a(this.getAuthToken()).listIterator();
        com.evernote.a.c.l notebook;
        // Takes the first notebook whose b() equals the second path part; if none matches,
        // notebook ends up null and the method returns null.
        while (true) {
            if (!iterator.hasNext()) {
                notebook = null;
                break;
            }
            notebook = (com.evernote.a.c.l)iterator.next();
            if (notebook.b().equals(notebookTitle)) {
                break;
            }
        }
        if (notebook != null) {
            final com.evernote.a.b.a_2 filter = new com.evernote.a.b.a_2();
            filter.a(notebook.a());
            final com.evernote.a.b.ak spec = new com.evernote.a.b.ak();
            spec.a();
            final Iterator<com.evernote.a.b.c> noteIterator = this.getNoteStore().a(this.getAuthToken(), filter, spec).a();
            // The first note whose b() equals the third path part is fetched in full; store
            // exceptions are passed to the caller, which decides whether to retry.
            while (noteIterator.hasNext()) {
                final com.evernote.a.b.c noteEntry = noteIterator.next();
                if (noteEntry.b().equals(noteTitle)) {
                    return this.getNoteStore().a(this.getAuthToken(), noteEntry.a(), true);
                }
            }
        }
        return null;
    }

    /**
     * Opens the note at the path in argument and lists its resources like listResources does.
     */
    private void goIntoNote() {
        try {
            // The rows are reset before the lookup, so a path that matches no note gives empty
            // listings rather than null ones.
            this.listRows = new Vector<String[]>();
            this.resourceRows = new Vector<String[]>();
            final com.evernote.a.c.g noteByPath = this.findNoteByPath(this.argument);
            if (noteByPath != null) {
                this.listRows.add(new String[] { "..", noteByPath.c(), noteByPath.c() });
                final List<com.evernote.a.c.r> resources = noteByPath.d();
                if (resources != null) {
                    for (final com.evernote.a.c.r resource : resources) {
                        this.resourceRows.add(new String[] { resource.d().b(), FileDialog.replaceExtension(resource.c().c(), resource.d().a()), resource.a() });
                    }
                }
            }
        }
        catch (com.evernote.a.a.f e) {
            // The GOINTONOTE case of retryAfterLogin ignores the GUID and reads argument again.
            this.retryAfterLogin(NoteRequestType.GOINTONOTE, "");
        }
        catch (com.evernote.a.a.b e) {
            this.networkError = true;
        }
        catch (com.evernote.a.a.d e) {
            this.networkError = true;
        }
        catch (a.a.a.e e) {
            this.networkError = true;
        }
    }

    /**
     * Finds a resource by the name in the last segment of resourcePath and downloads it.
     */
    private void reopenNote() {
        try {
            final String[] split = this.resourcePath.split("/");
            // For "/Work/Plan/a.doc" the name is "a.doc", which is matched against each resource's
            // d().b().
            final String name = split[split.length - 1];
            final com.evernote.a.c.g noteByPath = this.findNoteByPath(this.resourcePath);
            if (noteByPath != null) {
                final List<com.evernote.a.c.r> resources = noteByPath.d();
                // If the note has no resource list, errorCode stays unchanged, but localFile stays
                // null, so onPostExecute still reports a failed download.
                if (resources != null) {
                    Iterator<com.evernote.a.c.r> iterator = resources.iterator();
                    String foundGuid;
                    while (true) {
                        if (!iterator.hasNext()) {
                            foundGuid = null;
                            break;
                        }
                        final com.evernote.a.c.r resource = iterator.next();
                        if (name.equals(resource.d().b())) {
                            foundGuid = resource.a();
                            break;
                        }
                    }
                    if (foundGuid != null) {
                        // downloadResource fills localFile, fileName, resourceGuid and
                        // contentHash, which the DOWNLOAD and REOPEN branch of onPostExecute
                        // needs.
                        this.downloadResource(foundGuid);
                    }
                    else {
                        this.errorCode = EvernoteFileTask.CODE_DOWNLOAD_FAILED;
                    }
                }
            }
            else {
                this.errorCode = EvernoteFileTask.CODE_DOWNLOAD_FAILED;
            }
        }
        catch (com.evernote.a.a.f e) {
            this.retryAfterLogin(NoteRequestType.REOPEN, null);
        }
        catch (a.a.a.e e) {
            this.networkError = true;
        }
        catch (com.evernote.a.a.d e) {
            this.networkError = true;
        }
        catch (com.evernote.a.a.b e) {
            this.networkError = true;
        }
    }

    /**
     * Writes the resource's bytes to a temp file named after d().b() and records its b(), a() and
     * hex hash; without a store, localFile stays null.
     */
    private void downloadResource(final String guid) {
        if (this.getNoteStore() != null) {
            try {
                final com.evernote.a.c.r resource = this.getNoteStore().a(this.getAuthToken(), guid);
                this.localFile = FileDialog.createTempFile(resource.d().b());
                final byte[] bytes = resource.c().d();
                final FileOutputStream fileOutputStream = new FileOutputStream(this.localFile);
                try {
                    fileOutputStream.write(bytes);
                } finally {
                    // The stream is closed even if the write throws, and the IOException then
                    // becomes a network error.
                    fileOutputStream.close();
                }
                this.fileName = resource.b();
                this.resourceGuid = resource.a();
                this.contentHash = DataUtil.bytesToHex(resource.c().a());
            }
            catch (a.a.a.e e) {
                this.networkError = true;
            }
            catch (IOException e) {
                this.networkError = true;
            }
            catch (com.evernote.a.a.d e) {
                this.networkError = true;
            }
            catch (com.evernote.a.a.f e) {
                // Unlike the other workers, an auth failure here is not retried; it ends as a
                // network error.
                this.networkError = true;
            }
            catch (com.evernote.a.a.b e) {
                this.networkError = true;
            }
        }
    }

    /**
     * Attaches the local file to the note found at the path held in targetNoteGuid, replacing an
     * existing resource when resourceFilterGuid is set, then reads back the identifiers of the new
     * resource.
     */
    private void uploadFile() {
        try {
            final com.evernote.a.c.g noteByPath = this.findNoteByPath(this.targetNoteGuid);
            if (noteByPath != null) {
                if (this.getNoteStore() != null) {
                    this.mimeType = "application/octet-stream";
                    try {
                        // Replace mode requires a non-null, non-empty resourceFilterGuid.
                        final boolean replace = this.resourceFilterGuid != null && this.resourceFilterGuid.length() != 0;
                        String oldHash = null;
                        if (replace) {
                            // drop the resource that the upload replaces and remember its hash
                            final List<com.evernote.a.c.r> resources = noteByPath.d();
                            final Iterator<com.evernote.a.c.r> iterator = resources.iterator();
                            while (iterator.hasNext()) {
                                final com.evernote.a.c.r resource = iterator.next();
                                if (resource.a().equals(resourceFilterGuid)) {
                                    oldHash = DataUtil.bytesToHex(resource.c().a());
                                    // The loop breaks right after removing, because going on with
                                    // the iterator after the list changed would throw
                                    // ConcurrentModificationException.
                                    resources.remove(resource);
                                    break;
                                }
                            }
                        }
                        final File file = new File(uploadFilePath);
                        final InputStream inputStream = new BufferedInputStream(new FileInputStream(uploadFilePath));
                        final byte[] fileHash;
                        try {
                            // The file's hash is needed both for the new content and for the
                            // en-media reference in the body; the stream is closed even if hashing
                            // fails.
                            fileHash = DataUtil.hash(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        final FileContent2 content = new FileContent2(fileHash, new File(uploadFilePath));
                        final String newHash = DataUtil.bytesToHex(fileHash);
                        final com.evernote.a.c.r newResource = new com.evernote.a.c.r();
                        newResource.a(content);
                        newResource.a(this.mimeType);
                        final com.evernote.a.c.t attributes = new com.evernote.a.c.t();
                        attributes.a(file.getName());
                        attributes.a(file.lastModified());
                        attributes.c();
                        newResource.a(attributes);
                        noteByPath.a(newResource);
                        // In replace mode, the old hash's first occurrence in the body is swapped
                        // for the new one, so the existing media tag now points at the new
                        // resource; the hash is hex only, so replaceFirst treats it as literal
                        // text.
                        if (replace && oldHash != null) {
                            noteByPath.b(noteByPath.b().replaceFirst(oldHash, newHash));
                        }
                        else {
                            // Otherwise every "</en-note>" is stripped and a div holding an
                            // en-media tag with the new hash and type is appended before a single
                            // closing "</en-note>" is added back.
                            noteByPath.b(new StringBuilder(String.valueOf(noteByPath.b().replace("</en-note>", ""))).append("<div><en-media").append(" hash=\"").append(DataUtil.bytesToHex(newResource.c().a())).append("\"").append(" type=\"").append(this.mimeType).append("\"").append("/></div>").append("</en-note>").toString());
                        }
                        final com.evernote.a.c.g updatedNote = this.getNoteStore().b(this.getAuthToken(), noteByPath);
                        // A null reply from the update leaves STATUS_NONE, and no identifiers are
                        // recorded.
                        if (updatedNote == null) {
                            this.resultStatus = EvernoteFileTask.STATUS_NONE;
                            return;
                        }
                        final List<com.evernote.a.c.r> updatedResources = updatedNote.d();
                        final List<com.evernote.a.c.r> localResources = noteByPath.d();
                        // Without a resource list in the reply, resultStatus stays at its initial
                        // 0, which is STATUS_NONE.
                        if (updatedResources == null) {
                            return;
                        }
                        // the uploaded resource is the one with the file's name that the local note did not know yet
                        for (final com.evernote.a.c.r updated : updatedResources) {
                            if (updated.d().b() == null || !updated.d().b().equals(file.getName())) {
                                continue;
                            }
                            boolean isNew = true;
                            // localResources is the note as sent, so a GUID found there belongs to
                            // a resource that existed before this upload.
                            for (final com.evernote.a.c.r local : localResources) {
                                if (updated.a().equals(local.a())) {
                                    isNew = false;
                                    break;
                                }
                            }
                            // The first new resource with the file's name wins; fileName is set
                            // from the note's a(), not from the file.
                            if (isNew) {
                                this.resourceGuid = updated.a();
                                this.contentHash = newHash;
                                this.fileName = noteByPath.a();
                                this.resultStatus = EvernoteFileTask.STATUS_OK;
                                return;
                            }
                            // A same-named resource that was already there sets STATUS_NONE but
                            // the loop goes on, so a later new match can still set STATUS_OK.
                            this.resultStatus = EvernoteFileTask.STATUS_NONE;
                        }
                        return;
                    }
                    catch (com.evernote.a.a.f e) {
                        // The auth failure is rethrown so that the outer catch can log in and
                        // retry; the general catch below would otherwise swallow it.
                        throw e;
                    }
                    catch (Exception e) {
                        this.resultStatus = EvernoteFileTask.STATUS_ERROR;
                        return;
                    }
                }
                // Reached only when the store is null after the note was found.
                this.resultStatus = EvernoteFileTask.STATUS_NONE;
            }
            else {
                // A path that does not resolve to a note counts as an error, not as STATUS_NONE.
                this.resultStatus = EvernoteFileTask.STATUS_ERROR;
            }
        }
        catch (com.evernote.a.a.f e) {
            this.retryAfterLogin(NoteRequestType.UPLOAD, null);
        }
        catch (a.a.a.e e) {
            this.networkError = true;
        }
        catch (com.evernote.a.a.d e) {
            this.networkError = true;
        }
        catch (com.evernote.a.a.b e) {
            this.networkError = true;
        }
    }

    /**
     * Like the other setters, this must be called before execute, since doInBackground reads the
     * field on the background thread.
     */
    public final void setNotebookName(final String notebookName) {
        this.notebookName = notebookName;
    }

    /**
     * A non-empty resourceFilterGuid makes uploadFile replace that resource instead of adding a
     * new one.
     */
    public final void setResourceFilter(final String resourceName, final String resourceFilterGuid) {
        this.resourceName = resourceName;
        this.resourceFilterGuid = resourceFilterGuid;
    }

    public final void setNoteTitle(final String noteTitle) {
        this.noteTitle = noteTitle;
    }

    /**
     * Despite its name, targetNoteGuid is resolved by findNoteByPath, so it must be a path with
     * three or four parts.
     */
    public final void setUploadTarget(final String targetNoteGuid, final String uploadFilePath) {
        this.targetNoteGuid = targetNoteGuid;
        this.uploadFilePath = uploadFilePath;
    }

    /**
     * Must be a full path ending in a resource name; reopenNote resolves it with findNoteByPath
     * and matches its last part.
     */
    public final void setResourcePath(final String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public final void setPendingPath(final String pendingPath) {
        this.pendingPath = pendingPath;
    }

    /**
     * Runs on the UI thread after doInBackground and routes the recorded outcome by operation; the
     * progress dialog that onPreExecute showed is dismissed first in every case.
     */
    @Override
    protected final void onPostExecute(final Object result) {
        FileDialog.dismissProgress();
        switch (this.operation) {
            case ADDRESOURCETONOTE: {
                this.storage.onOperationDone(this.resultStatus == EvernoteFileTask.STATUS_OK);
                break;
            }
            case CREATENOTE: {
                this.storage.onOperationDone(this.resultStatus == EvernoteFileTask.STATUS_OK);
                break;
            }
            case CREATENOTEBOOK: {
                this.storage.onOperationDone(this.resultStatus == EvernoteFileTask.STATUS_OK);
                break;
            }
            case DOWNLOAD:
            case REOPEN: {
                // A network error takes precedence over a download failure and cancels the storage
                // instead of closing the file dialog.
                if (this.networkError) {
                    UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR));
                    this.storage.cancel();
                    return;
                }
                // A null localFile covers every other failure: no store, a note or resource that
                // was not found, or a resource list that was missing.
                if (this.errorCode == EvernoteFileTask.CODE_DOWNLOAD_FAILED || this.localFile == null) {
                    UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_ERROR_DOWNLOAD));
                    MainGarleRaClass.thisClass.closeFileDialog(null, 0, "", null, null, null);
                    return;
                }
                // The storage receives the name, GUID and hash before the local copy's path is
                // handed to saveTo.
                this.storage.updateLoginInfo("", this.fileName, this.resourceGuid, this.contentHash);
                this.storage.saveTo(this.localFile.getPath());
                break;
            }
            case GETNOTEBOOKS:
            case GETNOTES:
            case GETRESOURCESNOTE:
            case GOINTONOTE:
            {
                // This message does not end the branch; the network error or the listing is still
                // shown afterwards.
                if (this.errorCode == EvernoteFileTask.CODE_MISSING_GUID) {
                    UpdateUtils.showMessage("missing guid");
                }

                if (this.networkError) {
                    UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR));
                    this.storage.cancel();
                    return;
                }
                else {
                    this.storage.showListing(this.listRows, this.resourceRows);
                }
                break;
            }
            case LOGIN:
            {
                if (this.authenticated) {
                    // authenticated is set only in the same branch of login that assigns user, so
                    // user.a() is available here.
                    EvernoteStorage.saveLogin(this.username, this.password, this.user.a(), this.getAuthToken());
                    this.storage.loginDone();
                }
                else {
                    UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_UNSUCCESSFUL_LOGIN));
                    this.storage.activate();
                }
                break;
            }
            case UPLOAD:
            {
                // Success closes the file dialog with the uploaded resource's identifiers;
                // STATUS_ERROR or a network error shows a message and closes it empty; STATUS_NONE
                // closes it empty without a message.
                if (this.resultStatus == EvernoteFileTask.STATUS_OK) {
                    MainGarleRaClass.thisClass.closeFileDialog ("xxx", 0, "xxx", this.fileName, this.resourceGuid, this.contentHash);
                    return;
                }
                if (this.resultStatus == EvernoteFileTask.STATUS_ERROR || this.networkError) {
                    UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_ERROR_DOWNLOAD));
                    MainGarleRaClass.thisClass.closeFileDialog(null, 0, "", null, null, null);
                    return;
                }
                MainGarleRaClass.thisClass.closeFileDialog(null, 0, "", null, null, null);
                break;
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // The progress dialog shown here stays up until onPostExecute dismisses it.
        FileDialog.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);

        switch(operation) {
            case LOGIN:
                break;
            default:
                break;
        }
    }
}
