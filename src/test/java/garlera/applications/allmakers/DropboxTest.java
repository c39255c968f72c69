/*
 * Checks the Dropbox part of the file dialog: sign-in through the login activity's web view,
 * listing and opening files, creating a folder, uploading the engine's saved file, logging out and
 * the error and cancel paths. Before each test a temporary folder with "sub/report.pmd" and
 * "notes.txt" is made and its path set in the system property "planmaker.dropbox", cleared again
 * afterwards. The login helper must run before any listing, since it stores the tokens and returns
 * to the main activity. AsyncTask work runs inline on the calling thread unless a test swaps in
 * its own executor.
 */
package garlera.applications.allmakers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import garlera.applications.filemanager.DropboxStorage;
import garlera.applications.filemanager.FileItem;
import garlera.applications.filemanager.dropbox.OAuthDropboxWebviewActivity;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest
{
  /**
   * Open filter labels handed to FileDialogTest.request by the open tests.
   */
  static final String[] OPEN_FILTERS = { "All files (*.*)", "PlanMaker (*.pmd)" };

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  File account;
  /**
   * 3000 bytes of 'r', listed as "2.9KB" since 3000 / 1024 ≈ 2.93.
   */
  byte[] report = new byte[3000];

  @Before
  public void account() throws Exception
  {
    // The folder that stands for the Dropbox account
    account = folder.newFolder("account");
    // Set before any activity starts, so each test sees only its own temporary folder.
    System.setProperty("planmaker.dropbox", account.getPath());
    new File(account, "sub").mkdir();
    Arrays.fill(report, (byte) 'r');
    Files.write(new File(account, "sub/report.pmd").toPath(), report);
    Files.write(new File(account, "notes.txt").toPath(), "notes".getBytes());
    // The transfers' background work runs on the UI thread, one after the other
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @After
  public void noAccount()
  {
    System.clearProperty("planmaker.dropbox");
  }

  /** Tap the Dropbox root, play the sign-in page's redirect to the login Activity's web view, come back. */
  static void login(MainGarleRaClass activity)
  {
    FileDialogTest.click(activity, "Dropbox");
    // Tapping the Dropbox root must start the login activity; its intent is reused to build that
    // activity.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(OAuthDropboxWebviewActivity.class.getName(), intent.getComponent().getClassName());
    // The main activity is paused as Android would when another activity comes to the front, and
    // resumed once the login finishes.
    EngineRun.controller.pause();
    ActivityController<OAuthDropboxWebviewActivity> screen = Robolectric.buildActivity(OAuthDropboxWebviewActivity.class, intent).setup();
    OAuthDropboxWebviewActivity login = screen.get();
    WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
    // Leaving the sign-in page and coming back keeps it
    assertSame(page, shadowOf(screen.pause().resume().get()).getContentView());
    // The redirect carries oauth_token "tok" and oauth_token_secret "sec", which the tests later
    // find in the preferences as dropboxUkey and dropboxSkey.
    shadowOf(page).getWebViewClient().onPageFinished(page, "db-" + DropboxStorage.appKey + "://1/connect?oauth_token=tok&oauth_token_secret=sec&uid=7");
    assertTrue(login.isFinishing());
    EngineRun.controller.resume();
    // Lets the UI thread handle what the resume posted, so the account listing is shown when login
    // returns.
    EngineRun.play();
  }

  /** Engine request 52/14 in mode FILE_SAVEDIRECT: upload the saved cache file to its Dropbox target. */
  static String upload(String saved, String target)
  {
    // The two paths go at places 1 and 7; the 37 numbered texts make it visible which label a
    // message such as "text33" used.
    List<String> values = new ArrayList<>(Arrays.asList("Title", saved, "2", "0", "0", "0", "", target));
    for (int i = 0; i < 37; i++)
      values.add("text" + i);
    return FileDialogTest.fileRequest(values);
  }

  static String message()
  {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  static String detail(MainGarleRaClass activity, String name)
  {
    // The item's path field holds the detail line, such as "2.9KB | " followed by more text.
    ListView list = (ListView) activity.findViewById(ResIds.fileList);
    return ((FileItem) list.getAdapter().getItem(FileDialogTest.names(activity).indexOf(name))).getPath();
  }

  @Test
  public void loginListsTheAccountAndOpeningDownloadsTheFile() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(FileDialogTest.request(1, 1, OPEN_FILTERS));
    login(activity);
    assertEquals("tok", activity.getPreferences(Context.MODE_PRIVATE).getString("dropboxUkey", ""));
    assertEquals("sec", activity.getPreferences(Context.MODE_PRIVATE).getString("dropboxSkey", ""));
    // Only ".." and "sub" are listed at the root; notes.txt does not appear with this request.
    assertEquals(Arrays.asList("..", "sub"), FileDialogTest.names(activity));
    FileDialogTest.click(activity, "sub");
    assertEquals(Arrays.asList("..", "report.pmd"), FileDialogTest.names(activity));
    assertTrue(detail(activity, "report.pmd").startsWith("2.9KB | "));
    FileDialogTest.click(activity, "report.pmd");
    List<String> answer = FileDialogTest.answer();
    assertEquals(Arrays.asList("1", "Dropbox/sub/report.pmd", "", "", ""), answer.subList(1, 6));
    // The download lands in a file under the cache folder, and its path is answer entry 0.
    assertTrue(answer.get(0).startsWith(activity.getCacheDir().getPath()));
    assertArrayEquals(report, Files.readAllBytes(new File(answer.get(0)).toPath()));
  }

  @Test
  public void savingIntoANewFolderUploadsTheEnginesFile() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(FileDialogTest.request(0, 0, new String[] { "PlanMaker (*.pmd)" }));
    login(activity);
    activity.findViewById(ResIds.homeButton).performClick();
    // Pressing OK in the dialog that the home button opens creates "New folder" in the account and
    // in the list.
    FileDialogTest.press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(new File(account, "New folder").isDirectory());
    assertEquals(Arrays.asList("..", "New folder", "sub"), FileDialogTest.names(activity));
    FileDialogTest.click(activity, "New folder");
    activity.findViewById(ResIds.okButton).performClick();
    List<String> answer = FileDialogTest.answer();
    assertEquals("Dropbox/New folder/Sheet.pmd", answer.get(2));
    // The engine saves into the cache file, then asks for the upload
    byte[] sheet = "the engine's sheet".getBytes();
    // The test writes into the cache file as the engine would before it asks for the upload.
    Files.write(new File(answer.get(0)).toPath(), sheet);
    EngineRun.play(upload(answer.get(0), answer.get(2)));
    assertArrayEquals(sheet, Files.readAllBytes(new File(account, "New folder/Sheet.pmd").toPath()));
    // A finished upload answers with zero bytes and returns to the main frame.
    assertEquals(0, EngineRun.last(12).length);
    assertTrue(activity.isInMainFrame());
  }

  @Test
  public void logoutClearsTheTokensAndAnUploadIsThenRefused() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(FileDialogTest.request(1, 1, OPEN_FILTERS));
    login(activity);
    activity.findViewById(ResIds.logoutButton).performClick();
    assertEquals("text23", message());
    // The default "?" tells a cleared token ("") apart from a key that was never stored.
    assertEquals("", activity.getPreferences(Context.MODE_PRIVATE).getString("dropboxUkey", "?"));
    assertEquals(Arrays.asList("Speicher (intern)", "Dropbox"), FileDialogTest.names(activity).subList(0, 2));
    FileDialogTest.click(activity, "Dropbox");
    assertEquals(OAuthDropboxWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // The session is unlinked: the upload does not reach the account
    activity.closeFileDialog(null, 0, null, null, null, null);
    File saved = new File(activity.getCacheDir(), "Sheet.pmd");
    Files.write(saved.toPath(), report);
    EngineRun.play(upload(saved.getPath(), "Dropbox/Sheet.pmd"));
    assertEquals("text33\nThis app wasn't authenticated properly.", message());
    assertFalse(new File(account, "Sheet.pmd").exists());
    assertTrue(activity.isInMainFrame());
  }

  @Test
  public void aMissingFolderShowsTheServerErrorAndGoesBackToTheRoots() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(FileDialogTest.request(1, 1, OPEN_FILTERS));
    login(activity);
    // The file goes first because File.delete removes only an empty directory.
    new File(account, "sub/report.pmd").delete();
    new File(account, "sub").delete();
    FileDialogTest.click(activity, "sub");
    // The server's status and text are shown, and the dialog goes back to the storage roots.
    assertEquals("text33(404)\nPath '/sub' not found", message());
    assertEquals(Arrays.asList("Speicher (intern)", "Dropbox"), FileDialogTest.names(activity).subList(0, 2));
  }

  @Test
  public void cancelBreaksTheDownloadOff() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(FileDialogTest.request(1, 1, OPEN_FILTERS));
    login(activity);
    // A file that arrives as slowly as the run feeds it
    File live = new File(account, "sub/live.pmd");
    // A named pipe gives data only as the test writes it, so the download stays open until the
    // cancel.
    new ProcessBuilder("mkfifo", live.getPath()).start().waitFor();
    FileDialogTest.click(activity, "sub");
    ExecutorService background = Executors.newSingleThreadExecutor();
    // From here AsyncTask work runs on its own thread, so the blocked read does not stall the UI
    // thread.
    ShadowPausedAsyncTask.overrideExecutor(background);
    FileDialogTest.click(activity, "live.pmd");
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    RandomAccessFile feed = new RandomAccessFile(live, "rw");
    feed.write(report);
    // Waits at most 500 × 10 ms = 5 s for the first 3000 bytes to reach the cache.
    for (int wait = 0; wait < 500 && cached(activity.getCacheDir(), "live.pmd") < report.length; wait++)
      Thread.sleep(10);
    progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    // The second write and the close let the blocked read finish, so the background thread can
    // end.
    feed.write(report);
    feed.close();
    background.shutdown();
    background.awaitTermination(10, TimeUnit.SECONDS);
    EngineRun.play();
    // A cancelled download shows label text31 under text33 and answers with zero bytes.
    assertEquals("text33\ntext31", message());
    assertEquals(0, EngineRun.last(12).length);
    assertTrue(activity.isInMainFrame());
  }

  /** Length of the file of this name in the cache's download folders. */
  static long cached(File cache, String name)
  {
    // listFiles returns null when the cache folder is missing, which is treated as no folders; the
    // first match's length is returned, else 0.
    File[] folders = cache.listFiles();
    for (File f : folders == null ? new File[0] : folders)
      if (new File(f, name).exists())
        return new File(f, name).length();
    return 0;
  }
}
