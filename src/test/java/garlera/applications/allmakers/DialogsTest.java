/*
 * Drives the engine's dialog and menu requests through the running activity and checks what the
 * user sees and which answer goes back to the engine. Each test queues an engine packet with
 * EngineRun.start or play, acts on the newest dialog or menu, then calls idle() so that work
 * posted by the click runs before the answer is read. Answers are read from the engine's recorded
 * libIO calls: code 33 for popups and menus, code 12 for dialogs. The helpers build binary packets
 * from int32 numbers and a string list, and search a dialog's view tree for a given kind of view.
 */
package garlera.applications.allmakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

import garlera.applications.engine.EngineStandIn;
import garlera.applications.filemanager.LoginInfo;
import garlera.applications.planmaker.R;

/** Engine menus, message boxes, the choice list, the value input (dialog 6), the colours (dialog 3) and the character format. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
  /**
   * Passed first to EngineRun.start in most tests; the button labels the tests then expect, such
   * as "Yes" and "OK", are among these.
   */
  static final String LABELS = "41 \"PlanMaker\\0Error\\0Out of memory\\0PlanMaker\\0Colour\\0OK\\0Cancel\\0Yes\\0No\\0Abort\\0Retry\\0Ignore\\0Cancel all\\0Please wait\\0\"";

  /**
   * Captured when the test object is made, because two tests change the JVM-wide default locale
   * and later tests would otherwise inherit it.
   */
  private final Locale locale = Locale.getDefault();

  @After
  public void tearDown()
  {
    Locale.setDefault(locale);
  }

  /** A packet of int32 numbers followed by a string list. */
  static byte[] packet(int[] numbers, String... strings)
  {
    // LoginInfo serves only as a string list here; its bytes are appended after all the numbers.
    LoginInfo list = new LoginInfo();
    for (String value : strings)
      list.add(value);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Each number takes exactly four bytes through putDword, so { 52, 2005 } gives eight bytes
    // before the strings.
    for (int number : numbers)
    {
      byte[] dword = new byte[4];
      MainGarleRaClass.putDword(dword, 0, number);
      out.writeBytes(dword);
    }
    out.writeBytes(list.toBytes());
    return out.toByteArray();
  }

  private static AlertDialog shown()
  {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static String message()
  {
    return ((TextView) shown().findViewById(android.R.id.message)).getText().toString();
  }

  /** The first view of the kind in the tree, or null. */
  private static <T extends View> T find(View view, Class<T> kind)
  {
    // Depth-first and in child order, with the root itself tested first, so the first match in
    // that order is returned.
    if (kind.isInstance(view))
      return kind.cast(view);
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        T found = find(((ViewGroup) view).getChildAt(i), kind);
        if (found != null)
          return found;
      }
    return null;
  }

  private static EditText input(View view)
  {
    return find(view, EditText.class);
  }

  /** Type the text into dialog 6 and press OK. */
  private static void enter(Dialog dialog, String text)
  {
    // Only the first EditText in the window is filled; after the click, idle() lets the posted
    // answer or error message appear.
    input(dialog.getWindow().getDecorView()).setText(text);
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  /** Let the UI thread handle what a click or a cancel posted. */
  private static void idle()
  {
    shadowOf(getMainLooper()).idle();
  }

  /** The answer of the last popup: its code. */
  private static int popupAnswer()
  {
    // A popup answer is the int32 at offset 0 of the last code-33 call, so a stale value remains
    // if the popup sent nothing.
    return MainGarleRaClass.getDword(EngineRun.last(33).bytes, 0);
  }

  /** The int32 at offset in the last answer to a dialog. */
  private static int answer(int offset)
  {
    // For list and value dialogs the answer has a flag byte at offset 0 and the int32 value at
    // offset 1; the colour dialog sends the index at offset 0.
    return MainGarleRaClass.getDword(EngineRun.last(12).bytes, offset);
  }

  @Test
  public void messageBoxAnswersItsButtonsAndBack() throws Exception
  {
    String box = "50 3 10 16 \"Saved\" \"Save it?\"";
    EngineRun.start(LABELS, box);
    assertEquals("Save it?", message());
    assertEquals("Yes", shown().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };
    int[] codes = { 6, 7, 2 };
    // The box is replayed on each pass so a fresh dialog is shown; positive, neutral and negative
    // must answer 6, 7 and 2 in that order.
    for (int i = 0; i < 3; i++)
    {
      EngineRun.play(box);
      shown().getButton(buttons[i]).performClick();
      idle();
      assertEquals(codes[i], popupAnswer());
    }
    // Back on this box answers 2, the same as the negative button.
    EngineRun.play(box);
    shown().cancel();
    idle();
    assertEquals(2, popupAnswer());
    // Yes/No has no Cancel: Back answers No; a plain box answers OK
    EngineRun.play("50 4 10 16 \"Saved\" \"Save it?\"");
    shown().cancel();
    idle();
    assertEquals(7, popupAnswer());
    // A box with only one button labels it OK, and Back on it answers 1.
    EngineRun.play("50 16 10 10 \"Error\" \"Full!\"");
    assertEquals("OK", shown().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    shown().cancel();
    idle();
    assertEquals(1, popupAnswer());
  }

  /** Id 1: a value with "other value..." as its last (kind > 0) or first (kind < 0) entry, in 0 to 5 cm. */
  private static String list(int kind, String items)
  {
    // The item count is found by splitting on the two-character text backslash-zero; "1 cm\0 2
    // cm\0 3 cm\0Other value...\0" splits into 4 pieces because split drops the trailing empty
    // one. 2835 is 5 cm in twips (5 × 1440 / 2.54 ≈ 2834.6).
    return "52 1 3 \"Width\\0From %d to %d\\0Not a measure\\0\" " + items.split("\\\\0").length + " \"" + items + "\" 3 " + kind + " 0 2835 0";
  }

  @Test
  public void listSendsTheChosenIndexAndOtherValueOpensTheInput() throws Exception
  {
    EngineRun.start(LABELS, list(4, "1 cm\\0 2 cm\\0 3 cm\\0Other value...\\0"));
    assertEquals("Width", shadowOf(shown()).getTitle().toString());
    // Picking an ordinary item answers 5 bytes: flag 0 and the index 1.
    shadowOf(shown().getListView()).performItemClick(1);
    idle();
    assertEquals(5, EngineRun.last(12).length);
    assertEquals(0, EngineRun.last(12).bytes[0]);
    assertEquals(1, answer(1));

    EngineRun.play(list(4, "1 cm\\0 2 cm\\0 3 cm\\0Other value...\\0"));
    AlertDialog choice = shown();
    // The call count is taken before picking "Other value..." so the test can prove that the pick
    // sends nothing and only opens a new dialog with an input field.
    int calls = EngineStandIn.calls().size();
    shadowOf(choice.getListView()).performItemClick(3);
    idle();
    assertTrue(shown() != choice && input(shown().getWindow().getDecorView()) != null);
    assertEquals(calls, EngineStandIn.calls().size());

    // Without items the value is asked for at once: a day in 1 to 31
    String dayRequest = "52 1 3 \"Day\\0From %d to %d\\0Not a number\\0\" 0 \"\" 3 2 1 31 0";
    EngineRun.play(dayRequest);
    Dialog day = shown();
    // 40 lies outside 1 to 31, so the third label's range text is filled in as "From 1 to 31" and
    // the input dialog stays available for another try.
    enter(day, "40");
    assertEquals("From 1 to 31", message());
    shown().dismiss();
    enter(day, "17");
    assertEquals(17, answer(1));
    EngineRun.play(dayRequest);
    enter(shown(), "7");
    assertEquals(7, answer(1)); // again, as the engine asks
    EngineRun.play(dayRequest);
    // Cancelling the input answers with zero bytes.
    shown().cancel();
    idle();
    assertEquals(0, EngineRun.last(12).length);
  }

  @Test
  public void otherValueFirstShiftsTheIndexes() throws Exception
  {
    // With a negative kind the "Other value..." entry comes first, so item 2 answers index 1 and
    // item 0 opens the input.
    EngineRun.start(LABELS, list(-4, "Other value...\\0 1 cm\\0 2 cm\\0"));
    shadowOf(shown().getListView()).performItemClick(2);
    idle();
    assertEquals(1, answer(1));
    EngineRun.play(list(-4, "Other value...\\0 1 cm\\0 2 cm\\0"));
    shadowOf(shown().getListView()).performItemClick(0);
    idle();
    assertTrue(input(shown().getWindow().getDecorView()) != null);
  }

  /** Choose "other value..." of a list in 0 to 5 cm and enter the text. */
  private static Dialog enterOther(String text)
  {
    // Item 1 of this two-item list is "Other value...", so the click opens the input dialog that
    // is then filled.
    EngineRun.play(list(4, "1 cm\\0Other value...\\0"));
    shadowOf(shown().getListView()).performItemClick(1);
    idle();
    Dialog input = shown();
    enter(input, text);
    return input;
  }

  @Test
  public void inputSendsMeasuresInTwipsAndRefusesWhatIsOutOfRange() throws Exception
  {
    // The German locale makes the comma the decimal separator, so "2,5 cm" parses.
    Locale.setDefault(Locale.GERMANY);
    EngineRun.start(LABELS, "26 1 0 0 \"de\"");
    Dialog input = enterOther("2,5 cm");
    // Flag byte 1 marks a typed value, where a list pick sends 0.
    assertEquals(1, EngineRun.last(12).bytes[0]);
    // 2.5 × 1440 / 2.54 ≈ 1417.3, so 1417 twips; one inch is 1440.
    assertEquals(1417, answer(1));
    assertTrue(!input.isShowing());
    enterOther("1 in");
    assertEquals(1440, answer(1));

    // Neither refused value below may reach the engine, so the call count must stay unchanged.
    int calls = EngineStandIn.calls().size();
    input = enterOther("6 cm");
    assertEquals("From 0 cm to 5 cm", message());
    // OK on the range message returns to the same input dialog, which is filled again.
    shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    enter(input, "wide");
    assertEquals("Not a measure", message());
    shown().dismiss();
    assertTrue(input.isShowing());
    assertEquals(calls, EngineStandIn.calls().size());
    // Cancel gives the engine the empty answer
    input.cancel();
    idle();
    assertEquals(0, EngineRun.last(12).length);

    // PlanMaker's own measure request (2005) shows its value in the unit and asks at once
    EngineStandIn.queue(packet(new int[] { 52, 2005 }, "Row height", "%F0 to %F0 %U", "0", "5670", "1134"));
    EngineRun.play();
    assertEquals("2 cm", input(shown().getWindow().getDecorView()).getText().toString());
    enter(shown(), "11 cm");
    assertEquals("0 cm to 10 cm", message());
  }

  @Test
  public void measuresParseAndFormatInTheUnitOfTheLocale()
  {
    Locale.setDefault(Locale.US);
    // With inches in use a bare number counts as inches: "1" gives 1440 and "1.5pt" gives 30, at
    // 20 twips to the point.
    DialogFactory.usesInches = true;
    assertEquals(1440, FileHeader.parseMeasure("1"));
    assertEquals(2835, FileHeader.parseMeasure("5 cm"));
    assertEquals(30, FileHeader.parseMeasure("1.5pt"));
    // In the US locale the comma groups thousands, so "1,234 in" is 1234 inches, while "1,23 in"
    // and the unknown unit "m" return Integer.MAX_VALUE as the refusal.
    assertEquals(1440 * 1234, FileHeader.parseMeasure("1,234 in"));
    assertEquals(Integer.MAX_VALUE, FileHeader.parseMeasure("1,23 in"));
    assertEquals(Integer.MAX_VALUE, FileHeader.parseMeasure("2 m"));
    // 2160 / 1440 = 1.5 inches.
    assertEquals("1.5 in", FileHeader.formatMeasure(2160));
    // Reset to centimetres, so a bare "1" is 1440 / 2.54 ≈ 567 twips and 1418 twips format back as
    // "2.5 cm".
    DialogFactory.usesInches = false;
    assertEquals(567, FileHeader.parseMeasure("1"));
    assertEquals("2.5 cm", FileHeader.formatMeasure(1418));
  }

  @Test
  public void engineColourRequestSendsTheSwatchIndex() throws Exception
  {
    EngineRun.start(LABELS);
    // The count "3" is followed by three RGB triples, which is why the grid holds three swatches.
    EngineStandIn.queue(packet(new int[] { 52, 2011 }, "Fill", "3", "255", "0", "0", "0", "255", "0", "0", "0", "255", "1"));
    EngineRun.play();
    GridView grid = find(shown().getWindow().getDecorView(), GridView.class);
    assertEquals(3, grid.getAdapter().getCount());
    grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
    idle();
    // The colour answer is just the four-byte swatch index, here 2.
    assertEquals(4, EngineRun.last(12).length);
    assertEquals(2, answer(0));
    assertTrue(!shown().isShowing());
    // Closed without a choice: the empty answer
    EngineStandIn.queue(packet(new int[] { 52, 2011 }, "Fill", "1", "255", "0", "0", "0"));
    EngineRun.play();
    shown().cancel();
    idle();
    assertEquals(0, EngineRun.last(12).length);
  }

  /** Character format: Arial 12 bold, foreground colour Red, background automatic. */
  private static byte[] characterPacket()
  {
    // The numeric fields are kept exactly as the character dialog reads them; the Javadoc states
    // the format they encode.
    return packet(new int[] { 52, DialogFactory.characterDialog }, "Character", "Font colour", "Fill", "automatic",
      "Bold", "Italic", "Underline", "Strike", "Caps", "Hidden",
      "1", "1", "0", "1", "4", "0", "0", "0",
      "2", "Times", "Arial", "2", "10", "12", "1", "Normal", "1", "Single",
      "2", "Red", "255", "0", "0", "Green", "0", "128", "0");
  }

  @Test
  public void colourButtonsShowTheChosenColourAndTheFormIsSent() throws Exception
  {
    EngineRun.start(LABELS);
    EngineStandIn.queue(characterPacket());
    EngineRun.play();
    AlertDialog form = shown();
    TextView foreground = (TextView) form.findViewById(R.id.charForeground);
    TextView background = (TextView) form.findViewById(R.id.charBackground);
    // Each colour button shows its label, a line break and the chosen colour's name in brackets.
    assertEquals("Font colour\n[Red]", foreground.getText().toString());
    assertEquals("Fill\n[automatic]", background.getText().toString());

    foreground.performClick();
    idle();
    GridView grid = find(shown().getWindow().getDecorView(), GridView.class);
    grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
    idle();
    assertEquals("Font colour\n[Green]", foreground.getText().toString());
    background.performClick();
    idle();
    grid = find(shown().getWindow().getDecorView(), GridView.class);
    // The background grid has three entries for two colours because "automatic" comes first, so
    // index 1 there is Red, while index 1 in the foreground grid is Green.
    assertEquals(3, grid.getAdapter().getCount());
    grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
    idle();
    assertEquals("Fill\n[Red]", background.getText().toString());

    // Underline clears strike and the undetermined underline bit
    ((android.widget.CheckBox) form.findViewById(R.id.charStrike)).setChecked(true);
    ((android.widget.CheckBox) form.findViewById(R.id.charUnderline)).setChecked(true);
    form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    byte[] sent = EngineRun.last(12).bytes;
    // The sent form is 14 bytes, starting with an int32 1 and the size 12 at byte 4; bytes 6 to 9
    // are the values after the checkbox changes.
    assertEquals(14, sent.length);
    assertEquals(1, MainGarleRaClass.getDword(sent, 0));
    assertEquals(12, sent[4]);
    assertEquals(1 | 4, sent[6]);
    assertEquals(1, sent[7]);
    assertEquals(1, sent[8]);
    assertEquals(0, sent[9]);
    assertTrue(!form.isShowing());
  }

  @Test
  public void menusAnswerTheChosenIdOrNothing() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start();
    // Context menu: Cut, and "Paste as" with the sub-menu Text, Picture
    EngineStandIn.queue(packet(new int[] { 49 }, "101", "-1", "Cut", "0", "-1", "Paste as", "102", "1", "Text", "103", "1", "Picture"));
    EngineRun.play();
    assertEquals(2, shown().getListView().getCount());
    shadowOf(shown().getListView()).performItemClick(1);
    idle();
    // The sub-menu appears only after the next play, and its pick answers the item's id, 103.
    EngineRun.play();
    assertEquals("Picture", shown().getListView().getAdapter().getItem(1).toString());
    shadowOf(shown().getListView()).performItemClick(1);
    idle();
    assertEquals(103, popupAnswer());

    EngineStandIn.queue(packet(new int[] { 49 }, "101", "-1", "Cut"));
    EngineRun.play();
    // Cancelling a context menu answers 0 and sets menuRunType back to 0.
    shown().cancel();
    idle();
    assertEquals(0, popupAnswer());
    assertEquals(0, MainGarleRaClass.menuRunType);

    // Options menu of three items
    EngineStandIn.queue(packet(new int[] { 53 }, "11", "-1", "New", "12", "-1", "Save", "13", "-1", "Close"));
    EngineRun.play();
    assertEquals(3, shadowOf(activity).getOptionsMenu().size());
    assertEquals("Save", shadowOf(activity).getOptionsMenu().getItem(1).getTitle().toString());
    shadowOf(activity).clickMenuItem(1);
    idle();
    assertEquals(12, popupAnswer());
  }

  @Test
  public void engineMenusWorkWithoutAMenuKey() throws Exception
  {
    // Without a permanent menu key the options still land in the activity's options menu.
    ShadowViewConfiguration.setHasPermanentMenuKey(false);
    MainGarleRaClass activity = EngineRun.start();
    EngineStandIn.queue(packet(new int[] { 53 }, "501", "-1", "Speichern", "502", "-1", "Drucken"));
    EngineRun.play();
    assertEquals(2, shadowOf(activity).getOptionsMenu().size());
    shadowOf(activity).clickMenuItem(1);
    idle();
    assertEquals(502, popupAnswer());

    EngineStandIn.queue(packet(new int[] { 53 }, "501", "-1", "Speichern"));
    EngineRun.play();
    // Closing the options menu without a pick answers 0, and a later context menu is still shown
    // as a list.
    activity.closeOptionsMenu();
    idle();
    assertEquals(0, popupAnswer());

    EngineStandIn.queue(packet(new int[] { 49 }, "101", "-1", "Ausschneiden"));
    EngineRun.play();
    assertEquals(1, shown().getListView().getCount());
  }
}
