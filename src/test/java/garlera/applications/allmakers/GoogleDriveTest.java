/*
 * Drives the Google Drive side of the file manager end to end: each test starts the activity with
 * an engine file request, taps Google Drive, completes the sign-in through login, then checks
 * listings, downloads, uploads and logout against a temporary folder. startDrive fills that
 * folder, builds a DriveStandIn over it and publishes its root URL in the system property
 * planmaker.driveRootUrl; stopDrive stops it and clears the property after every test. The helpers
 * request and upload build the engine's file-dialog packets, so an answer read with
 * FileDialogTest.answer can be fed straight back as the next request.
 */
package garlera.applications.allmakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import garlera.applications.engine.EngineStandIn;
import garlera.applications.drive.DriveStandIn;
import garlera.applications.filemanager.FileDialog;
import garlera.applications.filemanager.FileItem;
import garlera.applications.filemanager.google.GoogleDriveFileSystem;
import garlera.applications.filemanager.google.OAuthGoogleDriveWebviewActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest
{
  /**
   * Filter labels passed with every file request; request appends them right after its eight fixed
   * values.
   */
  static final String[] FILTERS = { "All files (*.*)", "PlanMaker (*.pmd)" };
  /**
   * Modification time stamped on every file and on Docs, so the date shown in the listing can be
   * compared exactly.
   */
  static final long TIME = 1700000000000L;

  /**
   * JUnit gives each test a fresh folder and removes it afterwards; its root is the root of the
   * Drive account.
   */
  @Rule
  public TemporaryFolder account = new TemporaryFolder();
  /**
   * Started in startDrive and stopped in stopDrive; a test may also stop it early to make Drive
   * unreachable.
   */
  DriveStandIn drive;
  /**
   * Tests read uploaded content straight from this folder.
   */
  File docs;

  /**
   * Writes UTF-8 bytes and stamps TIME; for example "top" is 3 bytes, which is why the listing
   * expects formatSizeAndDate(3, TIME).
   */
  static void write(File file, String text) throws Exception
  {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    file.setLastModified(TIME);
  }

  /**
   * Reads the whole file as UTF-8, the counterpart of write.
   */
  static String read(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** The account: top.pmd, Docs/report.pmd, Docs/Sub/deep.pmd. */
  @Before
  public void startDrive() throws Exception
  {
    // Docs must exist before Sub and report.pmd are created inside it.
    docs = account.newFolder("Docs");
    new File(docs, "Sub").mkdir();
    write(new File(account.getRoot(), "top.pmd"), "top");
    write(new File(docs, "report.pmd"), "first report");
    write(new File(docs, "Sub/deep.pmd"), "deep");
    // Set last, because adding Sub and report.pmd changes the folder's own modification time; set
    // earlier, Docs would show the current time instead of TIME.
    docs.setLastModified(TIME);
    drive = new DriveStandIn(account.getRoot());
    System.setProperty("planmaker.driveRootUrl", drive.rootUrl());
    // Drive's tasks run at once, their results come with the next idle of the main looper
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @After
  public void stopDrive()
  {
    // The property is cleared as well, so a later test class does not see this test's URL.
    drive.stop();
    System.clearProperty("planmaker.driveRootUrl");
  }

  /** The login Activity that a tap started gets the sign-in page's redirect; PlanMaker resumes. */
  static void login(MainGarleRaClass activity)
  {
    // The tap on Google Drive must have started the sign-in Activity; if nothing was started the
    // intent is null and the test fails here.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(OAuthGoogleDriveWebviewActivity.class.getName(), intent.getComponent().getClassName());
    // The sign-in Activity is built from that same intent and taken through create, start and
    // resume.
    ActivityController<OAuthGoogleDriveWebviewActivity> screen = Robolectric.buildActivity(OAuthGoogleDriveWebviewActivity.class, intent).setup();
    OAuthGoogleDriveWebviewActivity page = screen.get();
    // The WebView is the first child of the content frame.
    WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    // Leaving the sign-in page and coming back keeps it
    assertSame(web, shadowOf(screen.pause().resume().get()).getContentView());
    assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://accounts.google.com/o/oauth2/auth?"));
    // Simulates the redirect finishing with a bearer token in the URL fragment; the page must then
    // finish itself.
    shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/#access_token=token1&token_type=Bearer&expires_in=3600");
    assertTrue(page.isFinishing());
    // The main activity comes back to the front, and play lets the engine continue, so the Drive
    // listing is already shown when login returns.
    EngineRun.controller.pause().resume();
    EngineRun.play();
  }

  /**
   * Finds the row by its position in FileDialogTest.names; the tests compare getPath with size and
   * date strings, so for these rows it holds the info line, e.g. formatTimestamp(TIME) for Docs.
   */
  static String info(MainGarleRaClass activity, String name)
  {
    ListView list = (ListView) activity.findViewById(ResIds.fileList);
    return ((FileItem) list.getAdapter().getItem(FileDialogTest.names(activity).indexOf(name))).getPath();
  }

  /** Engine request 52/14 (as DialogFactory.handleFileAction reads it) with a start folder and an initial selection. */
  static String request(int mode, String start, String selection, List<String> history)
  {
    // The order is an empty value, start folder, mode, "1", "2", history count, an empty value,
    // selection; then the filters and the history; e.g. two history entries put "2" at index 5.
    List<String> values = new ArrayList<>(Arrays.asList("", start, "" + mode, "1", "2", "" + history.size(), "", selection));
    values.addAll(Arrays.asList(FILTERS));
    values.addAll(history);
    // Labels text0 to text36; messages the tests expect, such as "text8" or "text33...", are drawn
    // from these.
    for (int i = 0; i < 37; i++)
      values.add("text" + i);
    return FileDialogTest.fileRequest(values);
  }

  /** The engine saved the document into the answer's file and asks for the upload (FILE_SAVEDIRECT onto the Drive path). */
  static void upload(List<String> answer, String content) throws Exception
  {
    // Answer entry 0 is the local file the engine saved into, entry 2 the Drive path, and entries
    // 3 to 5 go along as history, so the answer needs at least six entries.
    write(new File(answer.get(0)), content);
    EngineRun.play(request(2, answer.get(0), answer.get(2), answer.subList(3, 6)));
  }

  @Test
  public void loginListsTheDriveAndOpeningAFileDownloadsIt() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(FileDialogTest.request(1, 1, FILTERS));
    FileDialogTest.click(activity, "Google Drive");
    login(activity);
    // ".." comes first and folders come before files.
    assertEquals(Arrays.asList("..", "Docs", "top.pmd"), FileDialogTest.names(activity));
    assertEquals(UpdateUtils.formatTimestamp(TIME), info(activity, "Docs"));
    assertEquals(FileDialog.formatSizeAndDate(3, TIME), info(activity, "top.pmd"));
    FileDialogTest.click(activity, "Docs");
    assertEquals(Arrays.asList("..", "Sub", "report.pmd"), FileDialogTest.names(activity));
    FileDialogTest.click(activity, "report.pmd");
    // Entry 0 names a local file holding the downloaded bytes.
    List<String> answer = FileDialogTest.answer();
    assertEquals("first report", read(new File(answer.get(0))));
    assertEquals(Arrays.asList("1", "Google Drive/Docs/report.pmd"), answer.subList(1, 3));
    assertTrue(activity.isInMainFrame());

    // Opened at a Drive folder while Drive is unreachable: no listing, and New folder still asks for the name
    drive.stop();
    // Mode 0 at a Drive path, with the Drive stopped.
    EngineRun.play(request(0, "", "Google Drive/Docs/report.pmd", Arrays.asList()));
    assertTrue(activity.findViewById(ResIds.homeButton).isEnabled());
    activity.findViewById(ResIds.homeButton).performClick();
    assertEquals("text8", FileDialogTest.folderNameField().getText().toString());
  }

  @Test
  public void savingInsertsANewFileAndUpdatesAnExistingOneAndANewFolderAppears() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(DialogsTest.LABELS, FileDialogTest.request(0, 1, FILTERS));
    FileDialogTest.click(activity, "Google Drive");
    login(activity);
    FileDialogTest.click(activity, "Docs");
    activity.findViewById(ResIds.homeButton).performClick();
    // The positive button accepts the suggested folder name, and the folder appears in the account
    // at once.
    FileDialogTest.press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(new File(docs, "New folder").isDirectory());
    assertEquals(Arrays.asList("..", "New folder", "Sub", "report.pmd"), FileDialogTest.names(activity));

    ((EditText) activity.findViewById(ResIds.fileNameInput)).setText("Plan.pmd");
    activity.findViewById(ResIds.okButton).performClick();
    List<String> answer = FileDialogTest.answer();
    // Entry 4 is empty for a newly inserted file; the replace case below shows it non-empty.
    assertEquals(Arrays.asList("1", "Google Drive/Docs/Plan.pmd", ""), Arrays.asList(answer.get(1), answer.get(2), answer.get(4)));
    upload(answer, "new plan");
    assertEquals("new plan", read(new File(docs, "Plan.pmd")));
    // After the upload the engine's answer starts "xxx", "0", "xxx" and carries entry 3 of the
    // save answer unchanged.
    assertEquals(Arrays.asList("xxx", "0", "xxx", answer.get(3)), FileDialogTest.answer().subList(0, 4));

    // The dialog opens at a Drive path, resolved through its folders; saving onto an existing name
    // asks, then replaces that file's content
    EngineRun.play(request(0, "", "Google Drive/Docs/report.pmd", Arrays.asList()));
    assertEquals(Arrays.asList("..", "New folder", "Sub", "Plan.pmd", "report.pmd"), FileDialogTest.names(activity));
    ((EditText) activity.findViewById(ResIds.fileNameInput)).setText("report.pmd");
    activity.findViewById(ResIds.okButton).performClick();
    // Confirms the overwrite question that the existing name raised.
    FileDialogTest.press(AlertDialog.BUTTON_POSITIVE);
    List<String> replace = FileDialogTest.answer();
    assertEquals(Arrays.asList("Google Drive/Docs/report.pmd", answer.get(3)), replace.subList(2, 4));
    assertFalse(replace.get(4).isEmpty());
    upload(replace, "second report");
    assertEquals("second report", read(new File(docs, "report.pmd")));
    // The engine's file is gone: the update fails and the engine hears so
    EngineRun.play(request(2, replace.get(0) + ".gone", replace.get(2), replace.subList(3, 6)));
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("text33java.io.FileNotFoundException"));
    // Empty answer: the engine learns that the upload failed.
    assertEquals(0, EngineRun.last(12).length);
    // The account still holds exactly these four entries, so the failed upload created nothing.
    assertEquals(Arrays.asList("New folder", "Plan.pmd", "Sub", "report.pmd"), Arrays.asList(docs.list()).stream().sorted().toList());
  }

  @Test
  public void historyReopensADriveFileThroughItsFoldersAndAnUnreachableOneCloses() throws Exception
  {
    // Each history entry is "*index*local path*Drive path"; the second one points at a Drive file
    // that does not exist.
    String[] history = { "*1*/sdcard/deep.pmd*Google Drive/Docs/Sub/deep.pmd", "*2*/sdcard/gone.pmd*Google Drive/Docs/gone.pmd" };
    MainGarleRaClass activity = EngineRun.start(FileDialogTest.request(1, 1, FILTERS, history));
    // The text5 entry opens the history list; picking a Drive file there leads to the sign-in
    // before the file is reached through its folders.
    FileDialogTest.click(activity, "text5");
    FileDialogTest.click(activity, "deep.pmd");
    login(activity);
    FileDialogTest.click(activity, "deep.pmd");
    List<String> answer = FileDialogTest.answer();
    assertEquals("deep", read(new File(answer.get(0))));
    assertEquals(Arrays.asList("1", "Google Drive/Docs/Sub/deep.pmd"), answer.subList(1, 3));
    // Saving it goes back to that file
    upload(answer, "deep 2");
    assertEquals("deep 2", read(new File(docs, "Sub/deep.pmd")));

    // The second round is already signed in, so picking gone.pmd gives an error message instead of
    // a login.
    EngineRun.play(FileDialogTest.request(1, 1, FILTERS, history));
    FileDialogTest.click(activity, "text5");
    FileDialogTest.click(activity, "gone.pmd");
    // The message is label text33 followed by label text3, with an empty answer and a return to
    // the main frame.
    assertEquals("text33text3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(0, EngineRun.last(12).length);
    assertTrue(activity.isInMainFrame());
  }

  @Test
  public void logoutClearsTheCredential() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(FileDialogTest.request(1, 1, FILTERS));
    FileDialogTest.click(activity, "Google Drive");
    login(activity);
    // The signed-in state is static, so it can be checked without the file manager's view.
    assertTrue(GoogleDriveFileSystem.isLoggedIn());
    // The engine's options menu while the file manager is shown
    EngineStandIn.queue(DialogsTest.packet(new int[] { 53 }, "7", "-1", "Log out of Google Drive"));
    EngineRun.play();
    activity.onMenuItemSelected(0, shadowOf(activity).getOptionsMenu().getItem(0));
    assertFalse(GoogleDriveFileSystem.isLoggedIn());
    FileDialogTest.click(activity, "..");
    // Once signed out, the Google Drive row shows label text25 instead of a date.
    assertEquals("text25", info(activity, "Google Drive"));
    FileDialogTest.click(activity, "Google Drive");
    assertEquals(OAuthGoogleDriveWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
