/*
 * Robolectric tests of the engine's command-52 forms: size, position, export, help, registration,
 * user data, the update option, the newsletter, the report, the picture chooser and mail. form
 * packs a form's strings, alternative strings and values into a script line. start shows it and
 * keeps the dialog in the static form field, on which the view, type, click and ok helpers act.
 * The engine's code-12 answer is then read as a string list, as raw UTF-16LE text or as bytes.
 * click and ok idle the main looper after acting, because dialog work is posted there; type does
 * not, and the checks made right after it rely on the field listeners having already run.
 */
package garlera.applications.allmakers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import garlera.applications.engine.UpdateServerStandIn;
import garlera.applications.filemanager.LoginInfo;
import garlera.applications.planmaker.R;

@RunWith(RobolectricTestRunner.class)
public class FormsTest
{
  @Before
  public void centimetres()
  {
    // The field is static, so it is reset before every test; the expected measures are written in
    // centimetres.
    DialogFactory.usesInches = false;
  }

  /** A command 52 packet for a form: its strings, alternative strings and values as a FileHeader. */
  private static String form(int id, String[] strings, String[] alternatives, int... values)
  {
    StringBuilder line = new StringBuilder("52 " + id);
    for (String[] list : new String[][] { strings, alternatives })
    {
      line.append(' ').append(list.length).append(" \"");
      for (String s : list)
        line.append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append("\\0");
      line.append('"');
    }
    line.append(' ').append(values.length);
    for (int value : values)
      line.append(' ').append(value);
    return line.append(" 0").toString();
  }

  /**
   * The dialog under test: start sets it, and tests that play a second packet reassign it.
   */
  private static Dialog form;

  private static Dialog start(String packet) throws Exception
  {
    EngineRun.start(packet);
    return form = ShadowDialog.getLatestDialog();
  }

  private static TextView view(int id)
  {
    return (TextView) form.findViewById(id);
  }

  private static void type(int id, String text)
  {
    view(id).setText(text);
  }

  private static void click(int id)
  {
    view(id).performClick();
    // Runs the work that the click posted, such as an answer or a new alert.
    shadowOf(getMainLooper()).idle();
  }

  private static void ok()
  {
    ((AlertDialog) form).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
  }

  private static String shownMessage()
  {
    // The message of whichever dialog opened last, such as a validation alert shown over the form.
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
  }

  private static List<String> answerStrings()
  {
    return new LoginInfo(EngineRun.last(12).bytes, (byte) 0).getValues();
  }

  private static String answerText()
  {
    // The answer's strings are \0-terminated UTF-16LE, so the expected text joins them with \0.
    return new String(EngineRun.last(12).bytes, StandardCharsets.UTF_16LE);
  }

  /**
   * The alternatives are the starting field texts: 100, 100, 4 cm, 2 cm and rotation 0. The
   * position test shows 567 units to a centimetre, so 2268 and 1134 are the 4 cm and 2 cm base
   * sizes. The last value starts the form with the lock on.
   */
  private static final String SIZE = form(30, new String[] { "Size", "Width %", "Height %", "Width", "Height", "Rotation", "Keep proportions" },
    new String[] { "100", "100", "4 cm", "2 cm", "0" }, 2268, 1134, 1);

  @Test
  public void sizeAtHalfWithProportionsLockedFillsBothSides() throws Exception
  {
    start(SIZE);
    // 50 % of the 4 cm and 2 cm bases gives 2 cm and 1 cm, and the lock copies 50 into the height
    // percent.
    type(R.id.SizeX, "50");
    assertEquals("50", view(R.id.SizeY).getText().toString());
    assertEquals("2 cm", view(R.id.SizeW).getText().toString());
    assertEquals("1 cm", view(R.id.SizeH).getText().toString());
    ok();
    // Answer: both percents, both measures and the rotation, each \0-terminated.
    assertEquals("50\0" + "50\0" + "2 cm\0" + "1 cm\0" + "0\0", answerText());
    assertFalse(form.isShowing());
  }

  @Test
  public void measuresAndPercentsFollowEachOtherInProportion() throws Exception
  {
    start(SIZE);
    // a height typed: its percent, and with the lock the width at the same scale
    type(R.id.SizeH, "3 cm");
    assertEquals("150", view(R.id.SizeY).getText().toString());
    assertEquals("150", view(R.id.SizeX).getText().toString());
    assertEquals("6 cm", view(R.id.SizeW).getText().toString());
    // unlocked, one side changes alone; locking again scales the height as the width
    ((android.widget.CheckBox) view(R.id.SizeLock)).setChecked(false);
    // Unlocked, 50 % sets the width to 2 cm, while the height stays at 150.
    type(R.id.SizeX, "50");
    assertEquals("2 cm", view(R.id.SizeW).getText().toString());
    assertEquals("150", view(R.id.SizeY).getText().toString());
    ((android.widget.CheckBox) view(R.id.SizeLock)).setChecked(true);
    // Relocking gives the height the width's 50 %, so it becomes 1 cm of its 2 cm base.
    assertEquals("50", view(R.id.SizeY).getText().toString());
    assertEquals("1 cm", view(R.id.SizeH).getText().toString());
  }

  @Test
  public void offsetAndAngleRefuseOutOfRangeAndSendTheValues() throws Exception
  {
    start(form(31, new String[] { "Position", "Horizontal", "Vertical", "Angle", "Rotate" }, new String[0], 5670, 5670, 567, 1134, 0, 1));
    // 567 is shown as 1 cm, and 1134 would be 2 cm.
    assertEquals("1 cm", view(R.id.OffsetX).getText().toString());
    type(R.id.Angle, "400");
    ok();
    // The message joins the field label with its range. No answer is sent, and the form stays
    // open.
    assertEquals("Angle: 0 - 359", shownMessage());
    assertNull(EngineRun.last(12));
    assertTrue(form.isShowing());

    type(R.id.Angle, "90");
    ok();
    // The answer lists 1, both offsets in the engine's unit and the typed angle.
    assertEquals(Arrays.asList("1", "567", "1134", "90"), answerStrings());
  }

  @Test
  public void exportSendsTheChosenSeparatorQuoteAndLineEnd() throws Exception
  {
    // The separators run Tab to Other, the quotes are None, ' and ", and the line ends are CR LF,
    // LF and CR. The values of 0 select the first entry of each list.
    start(form(32, new String[] { "Export", "Separator", "Quote", "Line end", "|" },
      new String[] { "Tab", "Comma", "Space", "Semicolon", "Other", "None", "'", "\"", "CR LF", "LF", "CR" }, 0, 0, 0));
    assertEquals(View.GONE, view(R.id.SeparatorOther).getVisibility());
    ((Spinner) form.findViewById(R.id.Separator)).setSelection(4);
    shadowOf(getMainLooper()).idle();
    assertEquals(View.VISIBLE, view(R.id.SeparatorOther).getVisibility());
    ((Spinner) form.findViewById(R.id.Separator)).setSelection(3);
    ((Spinner) form.findViewById(R.id.Quote)).setSelection(2);
    ((Spinner) form.findViewById(R.id.LineEnd)).setSelection(1);
    shadowOf(getMainLooper()).idle();
    assertEquals(View.GONE, view(R.id.SeparatorOther).getVisibility());
    ok();
    // Semicolon at 3, " at 2 and LF at 1 are sent as the characters and the line-end name.
    assertEquals(Arrays.asList(";", "\"", "LF"), answerStrings());
  }

  @Test
  public void helpLoadsItsPageAndSearchesInIt() throws Exception
  {
    // The first string is the page URL; the rest are button and prompt labels.
    start(form(33, new String[] { "file:///android_asset/help/index.html", "Close", "Search", "Done", "Next", "Top", "Search for", "Word" }, new String[0]));
    WebView web = (WebView) form.findViewById(R.id.HelpView);
    assertEquals("file:///android_asset/help/index.html", shadowOf(web).getLastLoadedUrl());

    // Search opens the input; cancelled, the help stays; the text typed there starts the search mode
    click(R.id.HelpButton1);
    // Cancelling the search input sends nothing and leaves the help open.
    ShadowDialog.getLatestDialog().cancel();
    shadowOf(getMainLooper()).idle();
    assertNull(EngineRun.last(12));
    click(R.id.HelpButton1);
    AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Search for", shadowOf(input).getTitle().toString());
    ((EditText) shadowOf(input).getView()).setText("sum");
    input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    // The typed text is kept in the static searchText.
    assertEquals("sum", DialogFactory.searchText);
    assertEquals("Done", view(R.id.HelpButton0).getText().toString());
    assertEquals("Next", view(R.id.HelpButton1).getText().toString());
    assertEquals("Search", view(R.id.HelpButton2).getText().toString());

    // Done ends the search mode, then Close closes the help
    click(R.id.HelpButton0);
    // Done restores the Close and Top labels.
    assertEquals("Close", view(R.id.HelpButton0).getText().toString());
    assertEquals("Top", view(R.id.HelpButton2).getText().toString());
    assertNull(EngineRun.last(12));
    click(R.id.HelpButton0);
    assertFalse(form.isShowing());
    // Close ends the form with a zero-byte answer.
    assertEquals(0, EngineRun.last(12).length);
  }

  /**
   * The alternatives are the salutation spinner's entries.
   */
  private static final String REGISTER = form(34, new String[] { "Register", "Name", "E-mail", "Company", "City", "Phone",
    "Send without e-mail address?", "Not an e-mail address" }, new String[] { "Mr", "Ms" });

  @Test
  public void registrationAsksForAnEmptyAddressAndSendsWhenIgnored() throws Exception
  {
    // Packet 41 supplies the message-box labels first, so the question can label its negative
    // button Ignore.
    EngineRun.start("41 \"PlanMaker\\0Error\\0\\0\\0\\0OK\\0Cancel\\0Yes\\0No\\0Abort\\0Retry\\0Ignore\\0\"", REGISTER);
    form = ShadowDialog.getLatestDialog();
    ((Spinner) form.findViewById(R.id.RegSpinner)).setSelection(1);
    type(R.id.RegEdit0, "Ann");
    type(R.id.RegEdit2, "Acme");
    ok();
    // An empty e-mail brings the question first, and nothing is sent yet.
    assertEquals("Send without e-mail address?", shownMessage());
    assertNull(EngineRun.last(12));
    AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Ignore", question.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(getMainLooper()).idle();
    byte[] sent = EngineRun.last(12).bytes;
    // The first four bytes hold the spinner selection, 1 for the second salutation. Five
    // \0-terminated UTF-16LE fields follow: name, e-mail, company, city and phone.
    assertEquals(1, MainGarleRaClass.getDword(sent, 0));
    assertEquals("Ann\0\0Acme\0\0\0", new String(sent, 4, sent.length - 4, StandardCharsets.UTF_16LE));
    assertFalse(form.isShowing());
  }

  @Test
  public void emailCheckRefusesAddressesWithoutNameDomainOrDot() throws Exception
  {
    start(REGISTER);
    // In turn: no local part, a domain starting with a dot, a domain without a dot, and no @.
    for (String bad : new String[] { "@acme.de", "ann@.de", "ann@acme", "ann" })
    {
      type(R.id.RegEdit1, bad);
      ok();
      assertEquals(bad, "Not an e-mail address", shownMessage());
      // Closing the alert lets the next ok reach the form.
      ShadowDialog.getLatestDialog().dismiss();
    }
    assertNull(EngineRun.last(12));
    type(R.id.RegEdit1, "ann@acme.de");
    ok();
    // Dropping two chars skips the four-byte salutation, which is 0 here.
    assertEquals("\0ann@acme.de\0\0\0\0", answerText().substring(2));
  }

  @Test
  public void threeTextsAndOneOptionAreSent() throws Exception
  {
    // The alternatives prefill the three fields, and only the third is typed.
    start(form(37, new String[] { "User", "Name", "Initials", "Company" }, new String[] { "Ann Smith", "AS", "" }));
    type(R.id.Field2, "Acme");
    ok();
    assertEquals("Ann Smith\0AS\0Acme\0", answerText());

    // Value 1 starts the option checked, and OK answers with the single byte 1.
    EngineRun.play(form(38, new String[] { "Updates", "Look for updates?", "Every week" }, new String[0], 1));
    form = ShadowDialog.getLatestDialog();
    ok();
    assertArrayEquals(new byte[] { 1 }, EngineRun.last(12).bytes);
    EngineRun.play(form(38, new String[] { "Updates", "Look for updates?", "Every week" }, new String[0], 1));
    form = ShadowDialog.getLatestDialog();
    // Unchecked, OK answers with zero bytes.
    click(R.id.Option);
    ok();
    assertEquals(0, EngineRun.last(12).length);
  }

  @Test
  public void newsletterSignUpReachesTheServerAndShowsItsAnswer() throws Exception
  {
    // Starts the local update server, which planmaker.update.url points at.
    UpdateServerStandIn.start();
    start(form(35, new String[] { "Newsletter", "Name", "E-mail", "Country", ": please fill in", "Thank you", "Sign-up failed" },
      new String[] { "", "Österreich", "USA" }));
    type(R.id.MailName, "Jürgen Weiß");
    type(R.id.MailAddress, "ann@acme.de");
    ok();
    // The empty country: its label joined with the fourth string.
    assertEquals("Country: please fill in", shownMessage());
    assertTrue(UpdateServerStandIn.signUps().isEmpty());

    ((Spinner) form.findViewById(R.id.MailCountry)).setSelection(1);
    // a server that does not take the sign-up: the failure is shown and the form stays
    String server = System.getProperty("planmaker.update.url");
    // A wrong script name on the same server makes the sign-up fail.
    System.setProperty("planmaker.update.url", server.replace("update.py", "moved.py"));
    ok();
    assertEquals("Sign-up failed", shownMessage());
    assertTrue(form.isShowing());
    // Restored, so the next OK posts to the right script.
    System.setProperty("planmaker.update.url", server);
    ok();
    // The posted fields are name, email and country, the country being the chosen spinner text
    // with its umlaut kept.
    assertEquals(Map.of("name", "Jürgen Weiß", "email", "ann@acme.de", "country", "Österreich"), UpdateServerStandIn.signUps().get(0));
    assertEquals("Thank you", shownMessage());
    // A successful sign-up also answers with the byte 1.
    assertArrayEquals(new byte[] { 1 }, EngineRun.last(12).bytes);
  }

  @Test
  public void reportAsksBeforeOverwritingAnExistingFile() throws Exception
  {
    File report = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
    // Deleted so that the first write asks no question.
    report.delete();
    start(form(36, new String[] { "Report", "A report for the support", "Write report", "PlanMaker report" },
      new String[] { "PlanMaker", "Version 1", "", "", report.getPath(), "Overwrite the report?", "Serial 42", "Report written" }));
    click(R.id.ReportWrite);
    assertEquals("Report written", shownMessage());
    String written = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
    // The report starts with the fourth string, the serial line and then the device details.
    assertTrue(written, written.startsWith("PlanMaker report\nSerial 42\nDevice: "));

    Files.write(report.toPath(), "old".getBytes(StandardCharsets.UTF_8));
    click(R.id.ReportWrite);
    assertEquals("Overwrite the report?", shownMessage());
    // The question comes before any writing, so the three bytes of old remain.
    assertEquals(3, report.length());
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    // After confirming, the file holds the same content as the first write.
    assertEquals(written, new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void pictureChosenInTheChooserReachesTheEngine() throws Exception
  {
    // Command 52/16 opens a chooser for a result, using 16 as the request code.
    MainGarleRaClass activity = EngineRun.start("52 16");
    ShadowActivity shadow = shadowOf(activity);
    ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
    assertEquals(16, started.requestCode);
    // The chooser wraps a GET_CONTENT intent for any image type.
    Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    assertEquals("image/*", pick.getType());

    shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/photo.png"))));
    // A file URI is answered with its path, \0-terminated.
    assertEquals("/sdcard/photo.png\0", answerText());

    // a picture that is no file is copied into the cache
    EngineRun.play("52 15");
    started = shadow.getNextStartedActivityForResult();
    Uri content = Uri.parse("content://media/external/images/7");
    // The content URI yields three bytes instead of a file path.
    shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
    shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(content));
    // The copy is named after the URI's last segment, 7.
    File copy = new File(activity.getCacheDir(), "7");
    assertEquals(copy.getAbsolutePath() + "\0", answerText());
    assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));

    EngineRun.play("52 17");
    // A cancelled chooser gives a zero-byte answer.
    shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    assertEquals(0, EngineRun.last(12).length);
  }

  @Test
  public void documentIsSentAsMailAttachment() throws Exception
  {
    File doc = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "Sheet1.pmd");
    Files.write(doc.toPath(), "sheet".getBytes(StandardCharsets.UTF_8));
    // Two strings share one quoted string and are split by the lengths given first: the document
    // path, then the 9 characters of Budget 24.
    MainGarleRaClass activity = EngineRun.start("52 24 2 " + doc.getPath().length() + " 9 \"" + doc.getPath() + "Budget 24\"");
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Budget 24", send.getStringExtra(Intent.EXTRA_SUBJECT));
    Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The attachment is a copy in the cache directory, with the same name and the same bytes.
    assertEquals(new File(activity.getCacheDir(), "Sheet1.pmd").getPath(), attached.getPath());
    assertEquals("sheet", new String(Files.readAllBytes(new File(attached.getPath()).toPath()), StandardCharsets.UTF_8));
  }
}
