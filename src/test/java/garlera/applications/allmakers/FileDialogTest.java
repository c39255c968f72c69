/*
 * Robolectric tests of the local file dialog that the engine opens with command 52/14. request and
 * fileRequest build the script line, EngineRun.start shows the dialog, names and click read and
 * drive its list, and answer decodes the code-12 reply that the engine receives. tree puts a docs
 * folder under the external storage root, with matching, hidden, lost and other-type entries, so
 * the listing rules can be checked. EvernoteTest reuses these helpers statically.
 */
package garlera.applications.allmakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import garlera.applications.engine.EngineStandIn;
import garlera.applications.filemanager.FileDialog;
import garlera.applications.filemanager.FileItem;
import garlera.applications.filemanager.LoginInfo;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest
{
  /** Engine request 52/14 in the layout DialogFactory.handleFileAction reads. */
  static String request(int mode, int filter, String[] filters, String... history)
  {
    String[] texts = new String[37];
    for (int i = 0; i < 37; i++)
      texts[i] = "text" + i;
    // The texts the tests look for: 8 is the new-folder default, 21 the refusal message, 29 the
    // base of mounted volume names such as External 1, and 30 the internal storage root.
    texts[8] = "New folder";
    texts[21] = "The folder exists.";
    texts[29] = "External";
    texts[30] = "Speicher (intern)";
    List<String> values = new ArrayList<>(Arrays.asList("Title", "", "" + mode, "" + filter, "" + filters.length, "" + history.length, "Sheet.pmd", ""));
    values.addAll(Arrays.asList(filters));
    values.addAll(Arrays.asList(history));
    values.addAll(Arrays.asList(texts));
    return fileRequest(values);
  }

  /** The script line of command 52/14 carrying the string list. */
  static String fileRequest(List<String> values)
  {
    // The line holds "52 14", the count, each length and then each value in quotes. Example:
    // values ab and c give 52 14 2 2 1 "ab" "c".
    StringBuilder line = new StringBuilder("52 14 " + values.size());
    for (String v : values)
      line.append(' ').append(v.length());
    for (String v : values)
      line.append(" \"").append(v).append('"');
    return line.toString();
  }

  /** A folder tree on the device's storage. */
  static File tree() throws Exception
  {
    File docs = new File(Environment.getExternalStorageDirectory(), "docs");
    new File(docs, "sub").mkdirs();
    // LOST.DIR and .hidden.pmd are expected to stay out of every listing below. budget.xls and
    // notes.txt show only under filters that match them.
    new File(docs, "LOST.DIR").mkdirs();
    for (String name : new String[] { "report.pmd", "OLD.PMD", ".hidden.pmd", "budget.xls", "notes.txt" })
      new File(docs, name).createNewFile();
    return docs;
  }

  static List<String> names(MainGarleRaClass activity)
  {
    // Names in adapter order, which is the order shown on screen.
    ListAdapter adapter = ((ListView) activity.findViewById(ResIds.fileList)).getAdapter();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++)
      names.add(((FileItem) adapter.getItem(i)).getName());
    return names;
  }

  static void click(MainGarleRaClass activity, String name)
  {
    ListView list = (ListView) activity.findViewById(ResIds.fileList);
    // The item is looked up by its name; its position also serves as the id.
    int position = names(activity).indexOf(name);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    // Lets the engine run whatever the click queued, such as the answer.
    EngineRun.play();
  }

  static List<String> answer()
  {
    // Decodes the bytes of the last code-12 call, which is the engine's answer, into its strings.
    return new LoginInfo(EngineRun.last(12).bytes, (byte) 0).getValues();
  }

  static EditText folderNameField()
  {
    // The name field is the first child of the new-folder dialog's custom view.
    return (EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
  }

  static void press(int button)
  {
    // Clicks a button of the most recent alert dialog, then plays the engine.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    EngineRun.play();
  }

  @Test
  public void openBrowsesTheStorageAndSendsTheChosenFile() throws Exception
  {
    File docs = tree();
    MainGarleRaClass activity = EngineRun.start(request(1, 1, new String[] { "All files (*.*)", "PlanMaker (*.pmd)" }));
    // The roots include internal storage and text5, which opens the history.
    assertTrue(names(activity).containsAll(Arrays.asList("Speicher (intern)", "text5")));
    click(activity, "Speicher (intern)");
    assertEquals(Arrays.asList("..", "docs"), names(activity));
    // Lost files, hidden files and other types stay out; the extension matches in any case
    click(activity, "docs");
    // Folders come before files.
    assertEquals(Arrays.asList("..", "sub", "OLD.PMD", "report.pmd"), names(activity));
    click(activity, "..");
    assertEquals(Arrays.asList("..", "docs"), names(activity));
    click(activity, "docs");
    click(activity, "report.pmd");
    // Answer fields: local path, 1, the display path under the root's name, then three empty
    // fields.
    assertEquals(Arrays.asList(new File(docs, "report.pmd").getPath(), "1", "Speicher (intern)/docs/report.pmd", "", "", ""), answer());
    assertEquals(View.GONE, activity.fileDialogFrame.getVisibility());
    assertTrue(activity.isInMainFrame());
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void tabletListsTheRootsBesideTheFolder() throws Exception
  {
    tree();
    MainGarleRaClass activity = EngineRun.start(request(1, 1, new String[] { "All files (*.*)", "PlanMaker (*.pmd)" }));
    ListView roots = (ListView) activity.findViewById(ResIds.rootList);
    assertEquals("Speicher (intern)", ((FileItem) roots.getAdapter().getItem(0)).getName());
    roots.performItemClick(roots.getAdapter().getView(0, null, roots), 0, 0);
    EngineRun.play();
    assertEquals(Arrays.asList("..", "docs"), names(activity));
  }

  @Test
  public void saveGivesTheNameTheExtensionOfTheFilter() throws Exception
  {
    File archive = new File(tree(), "Archiv.2023");
    archive.mkdirs();
    MainGarleRaClass activity = EngineRun.start(request(0, 0, new String[] { "PlanMaker (*.pmd)", "Excel 97 (*.xls)" }));
    click(activity, "Speicher (intern)");
    click(activity, "docs");
    EditText name = (EditText) activity.findViewById(ResIds.fileNameInput);
    assertEquals("Sheet.pmd", name.getText().toString());
    ((Spinner) activity.findViewById(ResIds.filterSpinner)).setSelection(1, false);
    EngineRun.play();
    assertEquals("Sheet.xls", name.getText().toString());
    // Archiv.2023 is listed as a folder even though the part after its dot matches neither filter.
    assertEquals(Arrays.asList("..", "Archiv.2023", "sub", "budget.xls"), names(activity));
    // A name without extension gets the single pattern of the filter, also in a folder with a dot
    click(activity, "Archiv.2023");
    name.setText("Budget");
    activity.findViewById(ResIds.okButton).performClick();
    // Budget takes .xls from the filter, not the folder's 2023.
    String path = new File(archive, "Budget.xls").getPath();
    // Here field 2 is the full path itself, unlike the display path that the open test gets.
    assertEquals(Arrays.asList(path, "1", path, "", "", ""), answer());
    assertTrue(activity.isInMainFrame());
  }

  @Test
  public void newFolderIsCreatedAndAnExistingNameRefused() throws Exception
  {
    File docs = tree();
    MainGarleRaClass activity = EngineRun.start(request(0, 0, new String[] { "PlanMaker (*.pmd)" }));
    click(activity, "Speicher (intern)");
    click(activity, "docs");
    // In the current folder, the home button opens the new-folder dialog.
    activity.findViewById(ResIds.homeButton).performClick();
    assertEquals("New folder", folderNameField().getText().toString());
    press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(new File(docs, "New folder").isDirectory());
    assertEquals(Arrays.asList("..", "New folder", "sub", "OLD.PMD", "report.pmd"), names(activity));
    activity.findViewById(ResIds.homeButton).performClick();
    // The default name is taken, so the offer gets the suffix (2).
    assertEquals("New folder(2)", folderNameField().getText().toString());
    folderNameField().setText("sub");
    press(AlertDialog.BUTTON_POSITIVE);
    // An existing name is refused with text 21, and nothing is created.
    assertEquals("The folder exists.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertFalse(new File(docs, "New folder(2)").exists());
  }

  @Test
  public void mediaEventsAddAndRemoveAVolumeRoot() throws Exception
  {
    // A folder beside the storage root, which becomes a volume root once the mount broadcast names
    // it.
    File stick = new File(Environment.getExternalStorageDirectory().getParentFile(), "usbstick");
    stick.mkdirs();
    MainGarleRaClass activity = EngineRun.start(request(1, 1, new String[] { "All files (*.*)", "PlanMaker (*.pmd)" }));
    assertFalse(names(activity).contains("External 1"));
    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(stick)));
    EngineRun.play();
    // It is listed second, right after the internal storage root.
    assertEquals(1, names(activity).indexOf("External 1"));
    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(stick)));
    EngineRun.play();
    assertFalse(names(activity).contains("External 1"));
  }

  @Test
  public void backCancelsWithTheEmptyAnswer() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(request(1, 1, new String[] { "All files (*.*)", "PlanMaker (*.pmd)" }));
    assertEquals(View.VISIBLE, activity.fileDialogFrame.getVisibility());
    // Back, while the dialog shows, answers with zero bytes and hides the frame without finishing
    // the Activity.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(0, EngineRun.last(12).length);
    assertEquals(View.GONE, activity.fileDialogFrame.getVisibility());
    assertFalse(activity.isFinishing());

    // A request with a text missing: the message and the empty answer
    List<String> values = new ArrayList<>(Arrays.asList("Title", "", "1", "0", "0", "0", "", ""));
    for (int i = 0; i < 36; i++)
      values.add("text" + i);
    EngineRun.play(fileRequest(values));
    assertEquals("Internal Error init Messages", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // Two empty answers in all: one from Back and one from the failed request.
    assertEquals(2, EngineStandIn.calls().stream().filter(call -> call.code == 12 && call.length == 0).count());
    assertEquals(View.GONE, activity.fileDialogFrame.getVisibility());
  }

  @Test
  public void filtersMatchEachPatternAndAllFilesShowsEveryVisibleFile() throws Exception
  {
    tree();
    // The second filter holds two patterns separated by ';'.
    MainGarleRaClass activity = EngineRun.start(request(1, 1, new String[] { "All files (*.*)", "Sheets (*.pmd;*.xls)" }));
    click(activity, "Speicher (intern)");
    click(activity, "docs");
    // Sorting ignores case: budget.xls comes before OLD.PMD, even though 'O' precedes 'b' in
    // ASCII.
    assertEquals(Arrays.asList("..", "sub", "budget.xls", "OLD.PMD", "report.pmd"), names(activity));
    ((Spinner) activity.findViewById(ResIds.filterSpinner)).setSelection(0, false);
    EngineRun.play();
    // All files adds notes.txt but still hides the hidden file and LOST.DIR.
    assertEquals(Arrays.asList("..", "sub", "budget.xls", "notes.txt", "OLD.PMD", "report.pmd"), names(activity));
  }

  @Test
  public void extensionReplacementKeepsAllButTheLastExtension()
  {
    // Only the text after the last dot is replaced.
    assertEquals("report.old.pmd", FileDialog.replaceExtension("report.old.txt", "PlanMaker (*.pmd)"));
    assertEquals("Budget.xls", FileDialog.replaceExtension("Budget", "Excel 97 (*.xls)"));
  }

  @Test
  public void historyListsExistingFilesAndCloudTargetsAndOpensTheSource() throws Exception
  {
    File docs = tree();
    String report = new File(docs, "report.pmd").getPath();
    // History entries read *index*local path*display path. budget.xls and the never-created
    // gone.pmd are expected to be left out. away.pmd is kept, though it has no local file, because
    // its display path is under Dropbox.
    MainGarleRaClass activity = EngineRun.start(request(1, 1, new String[] { "All files (*.*)", "PlanMaker (*.pmd)" },
      "*0*" + docs + "/budget.xls*Speicher (intern)/docs/budget.xls", "*1*" + report + "*Speicher (intern)/docs/report.pmd", "*2*" + docs + "/gone.pmd*Speicher (intern)/docs/gone.pmd", "*3*" + docs + "/away.pmd*Dropbox/away.pmd"));
    // text5 opens the history list.
    click(activity, "text5");
    assertEquals(Arrays.asList("..", "report.pmd", "away.pmd"), names(activity));
    click(activity, "report.pmd");
    // Opening a history entry answers just as choosing the file in its folder does.
    assertEquals(Arrays.asList(report, "1", "Speicher (intern)/docs/report.pmd", "", "", ""), answer());
  }
}
