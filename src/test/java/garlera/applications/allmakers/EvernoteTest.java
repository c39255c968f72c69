/*
 * Robolectric tests that drive the file manager's Evernote root end to end, with a temporary
 * folder named by the evernote.account property holding the account. Top folders act as notebooks,
 * their subfolders as notes with a .enml body, and the files in them as attachments. Each test
 * starts the Activity with a file request built by request, signs in through logIn by answering
 * the OAuth web page with a callback URL, then clicks through the list and reads the engine's
 * code-12 answer with answer. The static login fields on MainGarleRaClass carry state between
 * steps and between starts, so account resets them before every test.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.FileDialogTest.answer;
import static garlera.applications.allmakers.FileDialogTest.click;
import static garlera.applications.allmakers.FileDialogTest.names;
import static garlera.applications.allmakers.FileDialogTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.evernote.client.oauth.android.OAuthEvernoteWebviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import garlera.applications.engine.EngineStandIn;
import garlera.applications.filemanager.EvernoteFileTask;

@RunWith(RobolectricTestRunner.class)
public class EvernoteTest
{
  /**
   * Hash that the note body references for budget.pmd. The tests expect it as field 5 of an answer
   * whenever the data downloaded or uploaded is the four bytes DATA.
   */
  static final String MD5_OF_DATA = "e44f9e348e41cb272efa87387728571b";

  /**
   * JUnit creates a fresh folder for each test and deletes it afterwards, so uploads made by one
   * test do not reach the next.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Account root: the code under test reads and changes files here, and the assertions read them
   * back to check uploads.
   */
  File account;

  /** An Evernote account with the notebooks Travel (note Plans with budget.pmd and a text) and Work. */
  @Before
  public void account() throws Exception
  {
    account = folder.newFolder("account");
    File plans = new File(account, "Travel/Plans");
    plans.mkdirs();
    new File(account, "Work").mkdir();
    write(new File(plans, "budget.pmd"), "DATA");
    write(new File(plans, "notes.txt"), "text");
    // The body has one en-media element, carrying budget.pmd's hash. The open test expects
    // budget.pmd, and not notes.txt, in this note's listing.
    write(new File(plans, ".enml"), "<en-note><div><en-media hash=\"" + MD5_OF_DATA + "\" type=\"application/octet-stream\"/></div></en-note>");
    // Points the Evernote code at this test's account folder.
    System.setProperty("evernote.account", account.getPath());
    // These fields are static and outlive a test, so each test restores the empty token and the
    // same flags. The logout test expects this empty value after signing out.
    MainGarleRaClass.mEvernoteAuthToken = "";
    MainGarleRaClass.menuRunType = 0;
    MainGarleRaClass.bCloseOnPause = false;
    // Runs the background half of each AsyncTask at once on the calling thread, so a download or
    // upload has finished by the time the looper is played.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  /**
   * Writes in the platform charset. read decodes the same way, so the ASCII contents compare
   * equal.
   */
  static void write(File file, String text) throws Exception
  {
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes());
    out.close();
  }

  static String read(String path) throws Exception
  {
    return new String(Files.readAllBytes(new File(path).toPath()));
  }

  /** Engine request 52/14: the mode, the start folder, the default file name and the initial selection. */
  static String request(int mode, String start, String name, String selection)
  {
    List<String> values = new ArrayList<>(Arrays.asList("Title", start, "" + mode, "1", "2", "0", name, selection,
      "All files (*.*)", "PlanMaker (*.pmd)"));
    // Text 8 is the default name the new-folder dialog offers. The others stay textN, so a test
    // can tell which message was shown, such as text15 for a failed reopen or upload.
    for (int i = 0; i < 37; i++)
      values.add(i == 8 ? "New folder" : "text" + i);
    return FileDialogTest.fileRequest(values);
  }

  /** Tap the Evernote root, let the sign-in page redirect to the login Activity and come back to the file manager. */
  static void logIn(MainGarleRaClass activity)
  {
    click(activity, "Evernote");
    // While logged out, tapping the root starts the OAuth web Activity instead of listing.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(OAuthEvernoteWebviewActivity.class.getName(), intent.getComponent().getClassName());
    // setup runs create, start and resume, so the sign-in page already sits in its WebView.
    ActivityController<OAuthEvernoteWebviewActivity> screen = Robolectric.buildActivity(OAuthEvernoteWebviewActivity.class, intent).setup();
    OAuthEvernoteWebviewActivity login = screen.get();
    WebView page = (WebView) shadowOf(login).getContentView();
    // Leaving the sign-in page and coming back keeps it
    assertSame(page, shadowOf(screen.pause().resume().get()).getContentView());
    // The web client catches the callback URL, whose scheme is en- plus the consumer key. Its
    // oauth_token T1 and edam_userId 42 become the static token and user id that the first test
    // checks.
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "en-" + EvernoteFileTask.consumerKey
      + "://callback?oauth_token=T1&edam_noteStoreUrl=https://www.evernote.com/shard/s1/notestore"
      + "&edam_webApiUrlPrefix=https://www.evernote.com/shard/s1/&edam_userId=42");
    assertTrue(login.isFinishing());
    // Pausing and resuming the main Activity brings the file manager back, and play then runs the
    // queued engine work.
    EngineRun.controller.pause().resume();
    EngineRun.play();
  }

  @Test
  public void logInListNotebooksAndNotesAndOpenAnAttachment() throws Exception
  {
    // Mode 1 opens with an empty start folder, so the list begins at the roots.
    MainGarleRaClass activity = EngineRun.start(request(1, "", "", ""));
    logIn(activity);
    assertEquals("T1", MainGarleRaClass.mEvernoteAuthToken);
    assertEquals(42, MainGarleRaClass.mEvernoteUserId);
    // The notebooks are listed under a ".." entry.
    assertEquals(Arrays.asList("..", "Travel", "Work"), names(activity));
    click(activity, "Travel");
    assertEquals(Arrays.asList("..", "Plans"), names(activity));
    click(activity, "Plans");
    assertEquals(Arrays.asList("..", "budget.pmd"), names(activity));
    // The attachment is downloaded; the engine hears its path, Evernote path, note, resource and the MD5 of its data
    click(activity, "budget.pmd");
    List<String> answer = answer();
    // Field 0 is the local copy of the attachment and must hold its bytes.
    assertEquals("DATA", read(answer.get(0)));
    assertEquals(Arrays.asList("1", "Evernote/Travel/Plans/budget.pmd"), answer.subList(1, 3));
    assertEquals(MD5_OF_DATA, answer.get(5));
    assertTrue(activity.isInMainFrame());
  }

  @Test
  public void saveUploadsTheFileReplacingTheAttachmentAndReopenGetsIt() throws Exception
  {
    // LABELS goes before the save request, whose default name is Sheet.pmd.
    MainGarleRaClass activity = EngineRun.start(DialogsTest.LABELS, request(0, "", "Sheet.pmd", ""));
    logIn(activity);
    click(activity, "Travel");
    click(activity, "Plans");
    click(activity, "budget.pmd");
    activity.findViewById(ResIds.okButton).performClick();
    // Confirms the dialog that follows OK on the chosen budget.pmd; only then does the answer
    // arrive.
    press(AlertDialog.BUTTON_POSITIVE);
    List<String> saved = answer();
    assertEquals("Evernote/Travel/Plans/budget.pmd", saved.get(2));
    // Field 4 is the resource guid of the attachment now held in the cache.
    String oldGuid = saved.get(4);

    // The engine writes the document into the cache and asks for the upload
    write(new File(saved.get(0)), "NEW DATA");
    // Upload request: start is the Evernote path, name is the cache file and selection is the old
    // guid, so that attachment is replaced.
    EngineRun.play(request(6, saved.get(2), saved.get(0), oldGuid));
    List<String> uploaded = answer();
    String hash = uploaded.get(5);
    // Field 3, the note guid, is kept, while field 4 carries a new resource guid.
    assertEquals(Arrays.asList("xxx", "0", "xxx", saved.get(3)), uploaded.subList(0, 4));
    assertNotEquals(oldGuid, uploaded.get(4));
    // Both the account's file and the note body move to the new data: the body references the new
    // hash and no longer the old one.
    assertEquals("NEW DATA", read(account + "/Travel/Plans/budget.pmd"));
    String enml = read(account + "/Travel/Plans/.enml");
    assertTrue(enml.contains(hash));
    assertFalse(enml.contains(MD5_OF_DATA));

    // Reopening from Evernote downloads the new data
    EngineRun.play(request(5, saved.get(2), "budget.pmd", ""));
    List<String> reopened = answer();
    assertEquals("NEW DATA", read(reopened.get(0)));
    // The reopen answer carries the guid and hash from the upload, so the new resource is the one
    // that was read.
    assertEquals(Arrays.asList("Evernote/Travel/Plans/budget.pmd", saved.get(3), uploaded.get(4), hash), reopened.subList(2, 6));
    // A note without attachments has nothing to reopen
    new File(account, "Work/Empty").mkdir();
    EngineRun.play(request(5, "Evernote/Work/Empty/budget.pmd", "budget.pmd", ""));
    // The engine gets message text15 and an answer of zero bytes.
    assertEquals("text15", DropboxTest.message());
    assertEquals(0, EngineRun.last(12).length);
  }

  @Test
  public void uploadWithoutAttachmentToReplaceAddsOneToTheNote() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(request(0, "", "Sheet.pmd", ""));
    logIn(activity);
    File sheet = folder.newFile("Sheet.pmd");
    write(sheet, "DATA");
    // An empty selection leaves nothing to replace.
    EngineRun.play(request(6, "Evernote/Travel/Plans/Sheet.pmd", sheet.getPath(), ""));
    assertEquals(MD5_OF_DATA, answer().get(5));
    assertEquals("DATA", read(account + "/Travel/Plans/Sheet.pmd"));
    // The earlier attachment stays in place.
    assertTrue(new File(account, "Travel/Plans/budget.pmd").exists());
    // A new div holding one en-media is appended after the existing one, just before the closing
    // tag.
    assertTrue(read(account + "/Travel/Plans/.enml").endsWith("</div><div><en-media hash=\"" + MD5_OF_DATA + "\" type=\"application/octet-stream\"/></div></en-note>"));
    // A file that cannot be read is not uploaded
    EngineRun.play(request(6, "Evernote/Travel/Plans/Gone.pmd", new File(folder.getRoot(), "Gone.pmd").getPath(), ""));
    assertEquals("text15", DropboxTest.message());
    assertEquals(0, EngineRun.last(12).length);
    assertTrue(activity.isInMainFrame());
  }

  @Test
  public void newNotebookAndNewNoteAppear() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(request(1, "", "", ""));
    logIn(activity);
    // The home button opens the new-folder dialog, which offers text 8 as the name.
    activity.findViewById(ResIds.homeButton).performClick();
    press(AlertDialog.BUTTON_POSITIVE);
    // At the root the new entry is a notebook, sorted before Travel.
    assertEquals(Arrays.asList("..", "New folder", "Travel", "Work"), names(activity));
    click(activity, "Work");
    activity.findViewById(ResIds.homeButton).performClick();
    press(AlertDialog.BUTTON_POSITIVE);
    assertEquals(Arrays.asList("..", "New folder"), names(activity));
    // Inside a notebook the new entry is a note, created with its own .enml body.
    assertTrue(new File(account, "Work/New folder/.enml").exists());
  }

  @Test
  public void anExpiredLoginLogsInAgainAndRetries() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(request(1, "", "", ""));
    // A marker file named expired. The test expects the sign-in to remove it and the listing to
    // succeed afterwards.
    new File(account, "expired").createNewFile();
    logIn(activity);
    assertFalse(new File(account, "expired").exists());
    assertEquals(Arrays.asList("..", "Travel", "Work"), names(activity));
  }

  @Test
  public void theLoginIsKeptForTheNextStartAndLogoutClearsIt() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(request(1, "", "", ""));
    logIn(activity);
    // Clears only the in-memory token; the restart must bring T1 back from what the login stored.
    MainGarleRaClass.mEvernoteAuthToken = "";
    activity = EngineRun.start(request(1, "", "", ""));
    assertEquals("T1", MainGarleRaClass.mEvernoteAuthToken);
    // The engine's options menu while the file manager is shown
    EngineStandIn.queue(DialogsTest.packet(new int[] { 53 }, "7", "-1", "Log out of Evernote"));
    EngineRun.play();
    // Selecting that item clears the token and sets the user id to -1.
    activity.onMenuItemSelected(0, shadowOf(activity).getOptionsMenu().getItem(0));
    assertEquals("", MainGarleRaClass.mEvernoteAuthToken);
    assertEquals(-1, MainGarleRaClass.mEvernoteUserId);
    // Reopening from Evernote and saving there while logged out: the request and its one retry are refused
    EngineRun.play(request(5, "Evernote/Travel/Plans/budget.pmd", "budget.pmd", ""));
    // text13 marks the refused reopen, and text15 the refused upload.
    assertEquals("text13", DropboxTest.message());
    EngineRun.play(request(6, "Evernote/Travel/Plans/budget.pmd", folder.newFile("budget.pmd").getPath(), ""));
    assertEquals("text15", DropboxTest.message());
    // Memory holds T1, but a restart replaces it with the stored value, which logout emptied.
    MainGarleRaClass.mEvernoteAuthToken = "T1";
    EngineRun.start(request(1, "", "", ""));
    assertEquals("", MainGarleRaClass.mEvernoteAuthToken);
  }
}
