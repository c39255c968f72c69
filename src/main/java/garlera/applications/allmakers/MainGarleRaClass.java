package garlera.applications.allmakers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import com.google.a.a.a.LicenseChecker;

import garlera.applications.filemanager.DropboxStorage;

import garlera.applications.filemanager.EvernoteFileTask;
import garlera.applications.filemanager.FileDialog;
import garlera.applications.filemanager.LoginInfo;
import garlera.applications.planmaker.AppSpecificsDialogs;
import garlera.applications.planmaker.R;

// ***** MAIN ACTIVITY: hosts the document view and talks to the engine *****

public class MainGarleRaClass extends Activity
{
  // ***** Native engine interface *****

  /** Exchange data with the engine; the result depends on the code. */
  public static native int libIO(int code, int len, byte[] data);

  /** Main loop of the engine, run by the render thread. */
  public static native void libLoop(int osVersion, int openGl, int displayWidth, int displayHeight);

  /** Pass desktop information to the engine; false if it wants to exit. */
  public static native boolean PassGnomeKdeInfo(int value);


  // ***** Objects shared with the command handler and the views *****

  public static MainGarleRaClass thisClass;
  public static FrameGarleRaClass frameView;
  public static DrawCommandHandler smIdle;
  public static Handler mainLoopHandler;
  public static ProgressDialog waitDlg;
  public static StripBarClass stripBarMain, stripBarChild;
  public static StripMenuClass stripMenu;
  public static TextView mainCaption;
  public static ClipboardManager clipBoard;
  public static OptionHandler apc;
  public static GlLayerView openGlLayer;
  public static Scroller aScroller;
  public static Rect jcRect = new Rect();

  public static byte[] smDataGlobal, popMenuData, fslSmd;
  public static int[][] storeRestorePicData = new int[2][];
  public static int[] storeRestorePicSize = new int[2];

  public static String profilePath, startUpFile, mAppName;
  public static String[] extPaths;
  public static int nExtPaths;

  /** Library of this maker; the file manager picks its document icons by it. */
  public static String APPLIB = "pmlib";

  /** Cloud logins: the Dropbox token pair and the Evernote login record. */
  public static String mDropboxUkey = "", mDropboxSkey = "";
  public static String mEvernoteAuthToken = "", mEvernoteNoteStoreUrl = "", mEvernoteWebApiUrlPrefix = "";
  public static int mEvernoteUserId = -1;

  /** Bitmap configurations for opaque device contexts and frames. */
  public static Bitmap.Config DCDEPTH = Bitmap.Config.RGB_565;
  public static Bitmap.Config NONALPHABITMAPDEPTH = Bitmap.Config.RGB_565;

  // System colors used to tint border sprites
  public static int kSheetFaceClr_R = 0xD4, kSheetFaceClr_G = 0xD0, kSheetFaceClr_B = 0xC8;
  public static int kWindowTextClr_R = 0, kWindowTextClr_G = 0, kWindowTextClr_B = 0;


  // ***** State *****

  public static int androidOsVersion;
  public static long appStartTime;
  public static int appRunsFully, buildType, debugType, clientControlFlags, esStatus;
  public static int extraMemoryStress;
  public static int openGlSuccessStage;
  public static boolean terminated, paused, swapWait;
  public static long swlCurrentSwapStartTime;
  public static int fullScreenFlags, lateFullScreenCounter, lateFsPaintUnlock;
  public static int consumeBackKeyFlag;
  public static boolean bGrabMenuKey, bCloseOnPause;
  public static int jcOnFlags;
  public static long jcOnTimer;
  public static int menuRunType;
  public static long menuPressUptime;
  public static boolean openSubMenu;
  /** Entry of popMenuData whose sub-menu is shown; -1 for the top level. */
  public static int subMenuEntry = -1;
  public static boolean mdownWatch, mdownGestureMode, mdownGestureShow;
  public static int mdownGestureWait, mdownMaxGestureTime, mdownMotionTolerance;
  public static long mdownUptime;
  public static int wasKeyDownFixes, metaKeyState;
  public static boolean bMainFocus, bImeCommunicationDisabled = false;
  public static boolean bMultiTouch;
  public static int multiId1, multiId2, mtLastLine;

  /** Factory of the generic dialogs. */
  public DialogFactory dialogFactory;

  /** The file manager while it is open, in its frame over the document. */
  public FileDialog mFileManager;
  public ViewGroup fileDialogFrame;
  FrameKind mCurrentFrame = FrameKind.MAIN_FRAME;
  /** Hears storage media coming and going while the Activity lives. */
  private FileEventReceiver mediaReceiver;


  // ***** Activity life cycle *****

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    thisClass = this;
    appStartTime = SystemClock.uptimeMillis();
    // Appending ".0.0" guarantees at least three parts, so "4.4" reads as 4.4.0 and gives 40400,
    // and "4.4.2" gives 40402.
    String[] release = (Build.VERSION.RELEASE + ".0.0").split("\\.");
    androidOsVersion = Integer.parseInt(release[0]) * 10000 + Integer.parseInt(release[1]) * 100 + Integer.parseInt(release[2]);
    mAppName = getPackageName();
    mainLoopHandler = new Handler();
    clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

    Intent intent = getIntent();
    // Only a launch with a data URI sets startUpFile; otherwise it stays null.
    if (intent != null && intent.getData() != null)
      startUpFile = intent.getData().getPath();

    setContentView(R.layout.main);
    frameView = (FrameGarleRaClass) findViewById(R.id.MainView);
    frameView.requestFocus();
    mainCaption = (TextView) findViewById(R.id.mainCaption);
    stripBarMain = (StripBarClass) findViewById(R.id.stripBarMain);
    stripBarChild = (StripBarClass) findViewById(R.id.stripBarChild);
    // The main and child bars are linked both ways.
    stripBarMain.subBar = stripBarChild;
    stripBarChild.superBar = stripBarMain;
    stripMenu = (StripMenuClass) findViewById(R.id.stripMenu);
    stripMenu.setupMenu();
    fileDialogFrame = (ViewGroup) findViewById(R.id.fileDialogFrame);

    // Storage media coming and going change the roots of an open file manager
    IntentFilter media = new IntentFilter();
    for (String action : new String[] { Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_BAD_REMOVAL, Intent.ACTION_MEDIA_EJECT,
      Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_SHARED, Intent.ACTION_MEDIA_UNMOUNTABLE, Intent.ACTION_MEDIA_UNMOUNTED,
      "android.intent.action.UDISK_MOUNTED", "android.intent.action.UDISK_REMOVED", "android.intent.action.UDISK_UNMOUNTED" })
      media.addAction(action);
    // Media intents carry a file URI, so a filter without this scheme would match none of them.
    media.addDataScheme("file");
    mediaReceiver = new FileEventReceiver(this);
    // This is unregistered in onDestroy, so the receiver lives exactly as long as this Activity.
    registerReceiver(mediaReceiver, media);

    dialogFactory = new DialogFactory();
    apc = new AppSpecificsDialogs(dialogFactory);

    // The Dropbox login of an earlier run, and this app's key pair at Dropbox (its web login redirects to db-<key>://)
    mDropboxUkey = getPreferences(MODE_PRIVATE).getString("dropboxUkey", "");
    mDropboxSkey = getPreferences(MODE_PRIVATE).getString("dropboxSkey", "");
    DropboxStorage.appKey = "planmaker";
    DropboxStorage.appSecret = "planmakersecret";

    // The app's Evernote key (its sign-in page calls back to en-<key>://) and the login of an earlier start
    EvernoteFileTask.consumerKey = "garlera-planmaker";
    try
    {
      // A missing or unreadable file throws here and leaves the Evernote fields at their defaults.
      RandomAccessFile login = new RandomAccessFile(new File(getFilesDir(), SyncService.EVERNOTE + ".login"), "r");
      byte[] data = new byte[(int) login.length()];
      login.readFully(data);
      login.close();
      // writeLoginInfo sets the fields and also writes the same login back to this file.
      writeLoginInfo(SyncService.EVERNOTE, new LoginInfo(data));
    }
    catch (IOException e)
    {
      // no Evernote login yet
    }

    // Check the licence; the answer reaches the engine through MainCallback
    new LicenseChecker().checkAccess(new MainCallback(dialogFactory));

    // Handle engine commands whenever the UI thread is idle
    smIdle = new DrawCommandHandler();
    // The handler runs each time the UI thread's message queue runs empty.
    Looper.myQueue().addIdleHandler(smIdle);

    // Start the engine
    FrameGarleRaClass.renderThread = new RenderThread();
    FrameGarleRaClass.renderThread.start();
  }

  @Override
  protected void onPause()
  {
    paused = true;
    super.onPause();
    // With bCloseOnPause set, leaving the foreground ends the Activity.
    if (bCloseOnPause)
      finish();
  }

  @Override
  protected void onDestroy()
  {
    unregisterReceiver(mediaReceiver);
    super.onDestroy();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    bMainFocus = hasFocus;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back closes the login form of the file manager, else cancels it
    if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentFrame == FrameKind.DIALOG_FRAME)
    {
      // handleBack returns false when there is nothing to close; a null selection then gives the
      // engine the empty answer.
      if (!mFileManager.handleBack())
        closeFileDialog(null, 0, null, null, null, null);
      return true;
    }
    // Back goes to the engine as Escape when it consumes it (command 65)
    if (keyCode == KeyEvent.KEYCODE_BACK && consumeBackKeyFlag == 1)
    {
      // sendKey 4 carries the press and 5 the release, as in MenuPressCheck; onKeyUp sends the
      // matching release.
      frameView.sendKey(4, 0x1B, event);
      return true;
    }
    // Menu goes to the engine when it grabs the key (command 68)
    if (keyCode == KeyEvent.KEYCODE_MENU && bGrabMenuKey)
    {
      // MenuPressCheck(true) sends press and release at once and clears menuPressUptime.
      menuPressUptime = SystemClock.uptimeMillis();
      MenuPressCheck(true);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK && consumeBackKeyFlag == 1)
    {
      frameView.sendKey(5, 0x1B, event);
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onResume()
  {
    paused = false;
    super.onResume();
    // Back from a web login started in the file manager
    if (mFileManager != null)
      mFileManager.handleBackOrLogout();
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    return dialogFactory.createDialog(id);
  }


  // ***** Menus of the engine (commands 53 and 49) *****
  // popMenuData is a string list of triples: the item's id, the entry whose sub-menu holds it (-1: top level), its label.

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // The same Menu object is reused, so old items must be cleared; an empty menu returns false
    // and is not shown.
    menu.clear();
    fillMenu(menu);
    return menu.size() > 0;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    fillMenu(menu);
  }

  private static void fillMenu(Menu menu)
  {
    if (menuRunType == 0 || popMenuData == null)
      return;
    // Item ids are triple indices, so the triple in strings 6 to 8 becomes item 2. A trailing
    // incomplete triple is skipped.
    LoginInfo items = new LoginInfo(popMenuData, (byte) 0);
    for (int i = 0; i + 2 < items.count(); i += 3)
      if (items.getInt(i + 1) == subMenuEntry)
        menu.add(Menu.NONE, i / 3, Menu.NONE, items.getString(i + 2));
  }

  /** An entry that holds a sub-menu opens it (queueIdle reopens the menu), any other answers its id. */
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    // While the file manager is shown an item naming a cloud root (its account) logs out of it
    if (mCurrentFrame == FrameKind.DIALOG_FRAME)
      mFileManager.onMenuItemSelected(item);
    if (menuRunType == 0)
      return super.onMenuItemSelected(featureId, item);
    LoginInfo items = new LoginInfo(popMenuData, (byte) 0);
    int entry = item.getItemId();
    // Strings 1, 4, 7 and so on are parent entries; if any of them names this item, the item has a
    // sub-menu to open.
    for (int i = 1; i < items.count(); i += 3)
      if (items.getInt(i) == entry)
      {
        subMenuEntry = entry;
        // openSubMenu keeps menuClosed from sending the empty answer when this menu closes.
        openSubMenu = true;
        return true;
      }
    // This is reset before answering so that the menu's closing callback sends no second answer.
    menuRunType = 0;
    subMenuEntry = -1;
    // The answer is the id string of the chosen triple, the string at 3 * entry.
    RespondFromPopup(33, items.getInt(3 * entry), false, true);
    return true;
  }

  @Override
  public void onOptionsMenuClosed(Menu menu)
  {
    menuClosed();
  }

  @Override
  public void onContextMenuClosed(Menu menu)
  {
    menuClosed();
  }

  /** A menu of the engine closed without a choice: it gets the empty answer, unless a sub-menu opens. */
  private static void menuClosed()
  {
    // Together with onMenuItemSelected, this gives the engine exactly one answer per menu run.
    if (menuRunType != 0 && !openSubMenu)
    {
      menuRunType = 0;
      subMenuEntry = -1;
      RespondFromPopup(33, 0, false, true);
    }
  }


  // ***** Byte order of all packets: little-endian *****

  public static int getDword(byte[] buf, int offset)
  {
    // Masking with 0xFF stops negative bytes from sign-extending: bytes 01 02 00 00 read as 0x0201
    // = 513.
    return (buf[offset] & 0xFF) | ((buf[offset+1] & 0xFF) << 8) | ((buf[offset+2] & 0xFF) << 16) | ((buf[offset+3] & 0xFF) << 24);
  }

  public static void putDword(byte[] buf, int offset, int value)
  {
    buf[offset] = (byte) value;
    buf[offset+1] = (byte) (value >> 8);
    buf[offset+2] = (byte) (value >> 16);
    buf[offset+3] = (byte) (value >> 24);
  }


  // ***** Engine control *****

  /** Wait until the engine reaches the given state; without blocking return the state reached. */
  public static int waitForServerResponse(int what, boolean block)
  {
    int state = libIO(what, 0, null);
    // State 0 means the state is not reached yet; blocking polls once per millisecond with no
    // timeout.
    while (block && state == 0)
    {
      SystemClock.sleep(1);
      state = libIO(what, 0, null);
    }
    return state;
  }

  /** End the application, after a fatal error if errorId is not 0. */
  public static void endit(int exitCode, int errorId)
  {
    terminated = true;
    if (errorId != 0)
      AndroidVersionClass.writeDebugLog(true, 1, "Fatal error " + errorId);
    // thisClass is null before onCreate, and then nothing is finished.
    if (thisClass != null)
      thisClass.finish();
  }

  /** Send the answer to a popup request to the engine. */
  public static void RespondFromPopup(int code, int result, boolean update, boolean lock)
  {
    // The answer is the result as 4 little-endian bytes, then 1 byte for update.
    byte[] answer = new byte[5];
    putDword(answer, 0, result);
    answer[4] = (byte) (update ? 1 : 0);
    if (lock)
    {
      // With lock set, the answer is sent between libIO(7) and libIO(8), and only after the engine
      // reports state 9.
      libIO(7, 0, null);
      waitForServerResponse(9, true);
    }
    libIO(code, 5, answer);
    if (lock)
      libIO(8, 0, null);
  }

  /** Redraw the strip bars. */
  public static void UpdateRefresh()
  {
    stripBarMain.invalidate();
    stripBarChild.invalidate();
  }

  /** Apply the full screen flags to the window. */
  public static void ToggleFullScreen(boolean fromIdle)
  {
    // Bit 1 requests full screen; bit 0x20 marks a switch that is still settling.
    boolean full = (fullScreenFlags & 1) != 0;
    boolean shown = (thisClass.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    if (full != shown)
    {
      if (full)
        thisClass.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      else
      {
        thisClass.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Leaving full screen always shows the caption again; ToggleFsfv changes it only while in
        // full screen.
        mainCaption.setVisibility(View.VISIBLE);
      }
      fullScreenFlags |= 0x20;
      // While lateFullScreenCounter is above 0, each call reposts FullScreenUpdater and defers the
      // rest.
      lateFullScreenCounter = 2;
      mainLoopHandler.post(new FullScreenUpdater(thisClass));
      return;
    }
    if (lateFullScreenCounter > 0)
    {
      mainLoopHandler.post(new FullScreenUpdater(thisClass));
      return;
    }
    if ((fullScreenFlags & 0x20) != 0)
    {
      // The switch has ended: apply what was deferred
      fullScreenFlags &= ~0x20;
      // Bit 0x100 or 0x200 marks a deferred strip change; 0x100 set means show the strip.
      if ((fullScreenFlags & 0x300) != 0)
        DialogFactory.setStripVisible((fullScreenFlags & 0x100) != 0);
      // Bit 0x40 replays the saved packet fslSmd as command 80.
      if ((fullScreenFlags & 0x40) != 0 && fslSmd != null)
        smIdle.executeCommand(80, fslSmd.length, fslSmd, true);
      // 0x340 clears bits 0x40, 0x100 and 0x200 together, and fslSmd is dropped with them.
      fullScreenFlags &= ~0x340;
      fslSmd = null;
      if (lateFsPaintUnlock != 0)
      {
        FrameGarleRaClass.pendingFlushTime = SystemClock.uptimeMillis();
        lateFsPaintUnlock = 0;
        // Invalidating a single pixel is enough to start a repaint with the new flush time.
        frameView.invalidateRegion(0, 0, 1, 1);
      }
    }
  }

  /** Show or hide the caption while a switch to full screen ends. */
  public static void ToggleFsfv(int visibility)
  {
    if ((fullScreenFlags & 1) != 0)
      mainCaption.setVisibility(visibility);
  }

  /** Pass a pending menu key press to the engine once no full screen switch runs; a press that closed a dialog (-2) is dropped. */
  public static void MenuPressCheck(boolean force)
  {
    // A press stays pending while a switch settles, unless force is set.
    if (menuPressUptime > 0 && (force || lateFullScreenCounter == 0))
    {
      KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
      frameView.sendKey(4, 0x5D, key);
      frameView.sendKey(5, 0x5D, key);
    }
    // The pending press is never cleared while a switch settles without force.
    if (force || lateFullScreenCounter == 0)
      menuPressUptime = 0;
  }

  /** Measure the bitmap swapping done since swlCurrentSwapStartTime. */
  public static void SwapLoadMonitor(int pixelCount)
  {
    AndroidVersionClass.writeDebugLog(true, 2, "Swapped " + pixelCount + " pixels in " + (SystemClock.uptimeMillis() - swlCurrentSwapStartTime) + " ms");
  }

  /** Show a message from the Java side; exitAfter ends the application when it is closed. */
  public static void JavaMessage(String text, String buttonLabel, boolean exitAfter, boolean screenOp)
  {
    // Without screenOp no dialog is shown, but exitAfter still ends the Activity.
    if (!screenOp)
    {
      if (exitAfter)
        thisClass.finish();
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(thisClass);
    builder.setMessage(text);
    if (exitAfter)
    {
      builder.setPositiveButton(buttonLabel, new ExitOkListener());
      builder.setOnCancelListener(new ExitCancelListener());
    }
    else
      builder.setPositiveButton(buttonLabel, null);
    builder.show();
  }

  /** Show (1), hide (0) or toggle (2) the soft keyboard; 10 and above are forced requests. */
  public static void SetImeKeyboard(boolean unused, int mode)
  {
    InputMethodManager imm = (InputMethodManager) thisClass.getSystemService(INPUT_METHOD_SERVICE);
    // Only the last digit picks the action: 11 shows, 10 hides, and any other remainder, such as
    // 12, toggles.
    switch (mode % 10)
    {
      case 0:
        imm.hideSoftInputFromWindow(frameView.getWindowToken(), 0);
        break;
      case 1:
        frameView.requestFocus();
        imm.showSoftInput(frameView, 0);
        break;
      default:
        imm.toggleSoftInput(0, 0);
        break;
    }
  }

  /** Free what can be freed when memory runs out. */
  public static void ReleaseMemory()
  {
    DrawCommandHandler.restoreDisplayBitmap(DrawCommandHandler.activeBitmapId);
    FrameGarleRaClass.bitmapCache.clear();
    frameView.frameCache.releaseBitmaps();
    frameView.spriteSheet.releaseBitmaps();
    storeRestorePicData[0] = storeRestorePicData[1] = null;
  }

  /** Send the mouse down of a touch held without moving. */
  public static void ExecuteLateMdown(int eventCode)
  {
    FrameGarleRaClass.sendPointer(eventCode, frameView.touchX, frameView.touchY);
  }

  /** Key code of a shortcut character: letters and digits as their upper case code, else 0. */
  public static int GetKeyCodeFromUniCode(int unicodeChar)
  {
    // 'q' becomes 'Q'; anything other than ASCII letters and digits yields 0.
    if (unicodeChar >= 'a' && unicodeChar <= 'z')
      return unicodeChar - 'a' + 'A';
    if ((unicodeChar >= 'A' && unicodeChar <= 'Z') || (unicodeChar >= '0' && unicodeChar <= '9'))
      return unicodeChar;
    return 0;
  }

  /** Read the external storage paths of command 78. */
  public static void GetExtPathsFromData(byte[] packet)
  {
    LoginInfo paths = new LoginInfo(packet);
    nExtPaths = paths.count();
    extPaths = paths.getStrings(0, nExtPaths - 1);
  }

  /** Start picking a picture to insert; onActivityResult answers the engine. */
  public static void insertPicture(int kind)
  {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    // kind becomes the request code, and onActivityResult answers only codes 15 to 17.
    thisClass.startActivityForResult(Intent.createChooser(intent, null), kind);
  }

  /** The picture chosen for command 52, ids 15-17: the engine gets its file's path as a zero-terminated
   *  UTF-16LE string (a picture that is no file is copied into the cache first), or the empty answer. */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode < 15 || requestCode > 17)
      return;
    try
    {
      // A cancel or missing data gets the empty answer, so the engine always hears back.
      Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
      if (uri == null)
      {
        libIO(12, 0, null);
        return;
      }
      File picture = new File(uri.getPath());
      if (!"file".equals(uri.getScheme()))
        picture = copyFile(getContentResolver().openInputStream(uri), new File(getHomePathCacheDir(), picture.getName()));
      // The terminator is part of the UTF-16LE bytes, so "/a.png" becomes 7 chars and 14 bytes.
      byte[] path = (picture.getAbsolutePath() + "\0").getBytes("UTF-16LE");
      libIO(12, path.length, path);
    }
    catch (IOException e)
    {
      libIO(12, 0, null);
    }
  }

  /** Send a document as mail attachment: a copy in cacheDir is attached, so the document may change meanwhile. */
  public static void sendDocument(File doc, File cacheDir, String subject)
  {
    try
    {
      // An earlier copy with the same name in cacheDir is overwritten.
      File copy = copyFile(new FileInputStream(doc), new File(cacheDir, doc.getName()));
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("application/octet-stream");
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(copy));
      thisClass.startActivity(Intent.createChooser(intent, subject));
    }
    catch (IOException e)
    {
      DialogFactory.showMessage(16, DialogFactory.errorLabel, doc.getPath(), true);
    }
  }

  /** Copy the stream into the file and close it. */
  static File copyFile(InputStream in, File target) throws IOException
  {
    // The source stream is closed even if the target cannot be opened.
    try (InputStream source = in; FileOutputStream out = new FileOutputStream(target))
    {
      byte[] buffer = new byte[8192];
      for (int n; (n = source.read(buffer)) > 0; )
        out.write(buffer, 0, n);
    }
    return target;
  }

  public static String getHomePath()
  {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public static File getHomePathCacheDir()
  {
    return thisClass.getCacheDir();
  }

  /** Update esStatus: 1 external storage writable, 2 read only, 0 not available. */
  public static void updateExternalStorageState()
  {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state))
      esStatus = 1;
    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
      esStatus = 2;
    else
      esStatus = 0;
  }

  /** Open the URL in the browser. */
  public static void OpenUrl(String url)
  {
    thisClass.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /** Answer the engine's request for an asset with its content. */
  public static void SendAssets(String assetName, int fontHandle, int noCache)
  {
    try
    {
      InputStream in = thisClass.getAssets().open(assetName);
      // available() sizes the buffer and only one read is made; the engine gets the count read, or
      // 0 at end of stream.
      byte[] content = new byte[in.available()];
      int n = in.read(content);
      in.close();
      libIO(12, n < 0 ? 0 : n, content);
    }
    catch (IOException e)
    {
      libIO(12, 0, null);
    }
  }

  /** Answer the engine's request for an asset with its place in the package file. */
  public static void SendAssetsHandle(String assetName, int fileType)
  {
    try
    {
      // openFd throws for compressed assets, which then get the empty answer.
      AssetFileDescriptor fd = thisClass.getAssets().openFd(assetName);
      byte[] answer = new byte[8];
      // The answer is the start offset in the package, then the length, each as 4 little-endian
      // bytes.
      putDword(answer, 0, (int) fd.getStartOffset());
      putDword(answer, 4, (int) fd.getLength());
      fd.close();
      libIO(12, 8, answer);
    }
    catch (IOException e)
    {
      libIO(12, 0, null);
    }
  }


  // ***** Instance helpers *****

  /** Whether the program directory holds the given file. */
  public boolean ProgramDirFileExists(String fileName)
  {
    return new File(getFilesDir(), fileName).exists();
  }

  /** Copy the assets of the given language into the program directory unless they are there. */
  public void UnpackResources(String language)
  {
    try
    {
      String[] names = getAssets().list(language);
      if (names == null)
        return;
      for (String name : names)
      {
        File target = new File(getFilesDir(), name);
        // An existing file is never replaced, so a newer asset with the same name is not unpacked.
        if (target.exists())
          continue;
        copyFile(getAssets().open(language + "/" + name), target);
      }
    }
    catch (IOException e)
    {
      // Any failure ends the app with error 9.
      endit(0, 9);
    }
  }

  /** Keep the Dropbox token pair of a login (empty strings: logged out), also for the next start. */
  public static void writeKeyToken(SyncService service, String key, String secret)
  {
    mDropboxUkey = key;
    mDropboxSkey = secret;
    // commit writes synchronously, so the pair is stored before this returns.
    thisClass.getPreferences(MODE_PRIVATE).edit().putString("dropboxUkey", key).putString("dropboxSkey", secret).commit();
  }

  /** Keep the Evernote login record: token, note store URL, web API prefix, user id. The login file of the service
   *  (files dir, "<SERVICE>.login") holds it for the next start: an 8-byte header (the file's length and the service's
   *  ordinal), then the record's LoginInfo bytes, as new LoginInfo(byte[]) reads them. */
  public static void writeLoginInfo(SyncService service, LoginInfo login)
  {
    mEvernoteAuthToken = login.getString(0);
    mEvernoteNoteStoreUrl = login.getString(1);
    mEvernoteWebApiUrlPrefix = login.getString(2);
    // The user id is optional: a record with 3 strings or fewer gives -1.
    mEvernoteUserId = login.count() > 3 ? login.getInt(3) : -1;
    byte[] record = login.toBytes();
    byte[] data = new byte[8 + record.length];
    // The length includes the header, so a 20-byte record gives a 28-byte file whose first dword
    // is 28.
    putDword(data, 0, data.length);
    putDword(data, 4, service.ordinal());
    System.arraycopy(record, 0, data, 8, record.length);
    try
    {
      // The name uses the service's string form, as onCreate does when reading it; the file is
      // overwritten.
      FileOutputStream out = new FileOutputStream(new File(thisClass.getFilesDir(), service + ".login"));
      out.write(data);
      out.close();
    }
    catch (IOException e)
    {
      // the login holds for this start only
    }
  }

  /** Whether the document is shown, not the file manager. */
  public boolean isInMainFrame()
  {
    return mCurrentFrame == FrameKind.MAIN_FRAME;
  }

  /** Show the file manager's frame over the document. */
  public void openFileDialog()
  {
    // Views of an earlier file manager are dropped; the caller adds the new ones.
    fileDialogFrame.removeAllViews();
    fileDialogFrame.setVisibility(View.VISIBLE);
    mCurrentFrame = FrameKind.DIALOG_FRAME;
  }

  /** Close the file manager and hand its result to the engine; null selection means cancelled.
   *  The answer is a LoginInfo string list: path, filter index (decimal), virtual path and the three account strings. */
  public void closeFileDialog(String selection, int index, String path, String acc0, String acc1, String acc2)
  {
    // Only the first close answers, so a back press and a dialog result cannot both answer.
    if (mCurrentFrame != FrameKind.DIALOG_FRAME)
      return;
    mCurrentFrame = FrameKind.MAIN_FRAME;
    // This is cleared first, so onResume and onKeyDown no longer reach this file manager.
    mFileManager = null;
    FileDialog.dismissProgress();
    fileDialogFrame.removeAllViews();
    fileDialogFrame.setVisibility(View.GONE);
    frameView.requestFocus();
    if (selection == null)
    {
      libIO(12, 0, null);
      return;
    }
    LoginInfo answer = new LoginInfo();
    // Null values become empty strings, so the answer always holds six; an index of 2 goes as "2".
    for (String value : new String[] { selection, "" + index, path, acc0, acc1, acc2 })
      answer.add(value == null ? "" : value);
    byte[] bytes = answer.toBytes();
    libIO(12, bytes.length, bytes);
  }
}
