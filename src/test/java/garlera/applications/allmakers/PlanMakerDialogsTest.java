/*
 * Exercises PlanMaker dialogs opened by command 52 script lines, and the edit strip, then checks
 * what each sends back, mostly through libIO 12. The helpers list and header write packets in
 * script notation, answer decodes the reply with LoginInfo, and choose and click act on a dialog
 * and then idle the main looper, so posted callbacks have run before the assertions. setLocale
 * fixes number formatting before each test; stopRunningFully resets the static appRunsFully field
 * and the spinner property after it.
 */
package garlera.applications.allmakers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import garlera.applications.engine.EngineStandIn;
import garlera.applications.filemanager.LoginInfo;
import garlera.applications.planmaker.PmEditStrip;
import garlera.applications.planmaker.R;

/** PlanMaker's own dialogs (command 52, ids above 999) and the edit strip (commands 32768-32770). */
@RunWith(RobolectricTestRunner.class)
public class PlanMakerDialogsTest
{
  @Before
  public void setLocale()
  {
    // US formatting prints decimals with a dot, as in "29.7 cm".
    Locale.setDefault(Locale.US);
  }

  @After
  public void stopRunningFully()
  {
    // A static field outlives the test, so it is reset for the next one.
    MainGarleRaClass.appRunsFully = 0;
    System.clearProperty("robolectric.useRealSpinnerSelection");
  }

  /** A string list as LoginInfo encodes it, in script notation. */
  static String list(String... strings)
  {
    // The count comes first, then each string's length, then each string in quotes; for example
    // list("Rename", "") gives 2 6 0 "Rename" "".
    StringBuilder line = new StringBuilder().append(strings.length);
    for (String string : strings)
      line.append(' ').append(string.length());
    for (String string : strings)
      line.append(" \"").append(string).append('"');
    return line.toString();
  }

  /** A FileHeader in script notation: zero-ended strings, no alternative strings, values, footer 0. */
  static String header(String[] strings, int... values)
  {
    // All strings go into one quoted run, each ended by a backslash-zero escape; for example
    // header({"A", "B"}, 7) gives 2 "A\0B\0" 0 1 7 0.
    StringBuilder line = new StringBuilder().append(strings.length).append(" \"");
    for (String string : strings)
      line.append(string).append("\\0");
    line.append("\" 0 ").append(values.length);
    for (int value : values)
      line.append(' ').append(value);
    return line.append(" 0").toString();
  }

  /** The strings of the last answer (libIO 12), or null for the empty answer. */
  static List<String> answer()
  {
    EngineStandIn.Call call = EngineRun.last(12);
    // A reply of length 0 means the dialog sent nothing, e.g. after Cancel or for a packet too
    // short to show the dialog.
    return call.length == 0 ? null : new LoginInfo(call.bytes, (byte) 0).getValues();
  }

  static void idle()
  {
    shadowOf(getMainLooper()).idle();
  }

  static void choose(Dialog dialog, int spinner, int position)
  {
    ((Spinner) dialog.findViewById(spinner)).setSelection(position);
    idle();
  }

  static void click(Dialog dialog, int button)
  {
    dialog.findViewById(button).performClick();
    idle();
  }

  @Test
  public void editStripSendsWhatIsTypedAndAnswersTheEngine() throws Exception
  {
    // The script lines show the strip, give the four numbers the OK button sends and put "=A1+1"
    // into the edit field.
    MainGarleRaClass activity = EngineRun.start("74 b2", "32770 b1", "32768 101 102 103 104", "32769 1 \"=A1+1\"");
    // Queued before focusing, because the strip asks the engine when the field gains focus.
    EngineStandIn.answer(61, 1, null);
    PmEditStrip strip = (PmEditStrip) activity.findViewById(R.id.PlanMakerStrip);
    assertTrue(strip.isShown());
    assertEquals("=A1+1", strip.edit.getText().toString());

    strip.edit.requestFocus();
    assertEquals(1, EngineRun.last(0x8001).bytes[0]);
    strip.edit.getText().append("0");
    assertEquals(5, MainGarleRaClass.getDword(EngineRun.last(0x8000).bytes, 0));
    // The Done action and an Enter key press each send one 0x8002 call.
    strip.edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals(1, EngineStandIn.calls().stream().filter(call -> call.code == 0x8002).count());
    strip.edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    strip.edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    assertEquals(2, EngineStandIn.calls().stream().filter(call -> call.code == 0x8002).count());
    // Enter does not add a line break to the text.
    assertEquals("=A1+10", strip.edit.getText().toString());

    EngineRun.play("32769 2");
    assertEquals("=A1+10\0", EngineRun.text(EngineRun.last(12)));
    // The end 99 is clamped to the text length, so the selection read back is 1 to 6.
    EngineRun.play("32769 3 1 99", "32769 4");
    byte[] selection = EngineRun.last(12).bytes;
    assertEquals(1, MainGarleRaClass.getDword(selection, 0));
    assertEquals(6, MainGarleRaClass.getDword(selection, 4));
    EngineRun.play("32769 5");
    assertEquals(6, MainGarleRaClass.getDword(EngineRun.last(12).bytes, 0));

    strip.okButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    byte[] press = EngineRun.last(6).bytes;
    // The third of the four numbers from the 32768 line, 103, is sent with the OK press.
    assertEquals(13, MainGarleRaClass.getDword(press, 0));
    assertEquals(103, MainGarleRaClass.getDword(press, 8));

    EngineRun.play("32770 b0");
    assertFalse(strip.isShown());
  }

  /**
   * After the labels come the category count and key/label pairs, then the separator ", " and the
   * formula start "=", then one group of four per function: category key, name with a #-suffix,
   * arguments, description.
   */
  static final String CATALOG = "52 1000 " + list("Insert function", "Formula", "Category", "Functions",
      "3", "all", "All", "math", "Math", "text", "Text", ", ", "=",
      "math", "SUM#1", "number1;number2", "Adds", "math", "ABS#2", "number", "Absolute", "text", "LEN#3", "text", "Length");

  @Test
  public void functionCatalogPutsTheFunctionIntoTheFormula() throws Exception
  {
    EngineRun.start(CATALOG);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Category 1 (math) lists "..." and then only the math functions, sorted by name; the #-suffix
    // is not shown.
    choose(dialog, R.id.ComboFuncType, 1);
    Spinner functions = (Spinner) dialog.findViewById(R.id.ComboFuncList);
    assertEquals(Arrays.asList("...", "ABS", "SUM"), Arrays.asList(functions.getItemAtPosition(0),
        functions.getItemAtPosition(1), functions.getItemAtPosition(2)));
    assertEquals(3, functions.getCount());

    choose(dialog, R.id.ComboFuncList, 2);
    EditText formula = (EditText) dialog.findViewById(R.id.EditFormula);
    // The caret lands at 5, between the inserted brackets.
    assertEquals("=SUM()", formula.getText().toString());
    assertEquals(5, formula.getSelectionStart());
    // The argument list shows ";" replaced by the separator ", ", and the description goes on the
    // next line.
    assertEquals("SUM(number1, number2)\nAdds", ((TextView) dialog.findViewById(R.id.TextDesc)).getText().toString());

    // Inserting into a selection replaces it; the caret goes between the new brackets
    formula.setSelection(1, 6);
    choose(dialog, R.id.ComboFuncList, 1);
    assertEquals("=ABS()", formula.getText().toString());
    assertEquals(5, formula.getSelectionEnd());

    click(dialog, R.id.ButtonOk);
    // The answer is "1", the formula, and the selection start and end.
    assertEquals(Arrays.asList("1", "=ABS()", "5", "5"), answer());
    assertFalse(dialog.isShowing());

    EngineRun.play(CATALOG);
    click(ShadowDialog.getLatestDialog(), R.id.ButtonCancel);
    // Cancel sends the empty answer.
    assertNull(answer());
  }

  @Test
  public void pageSetupFillsAndMatchesPaperSizes() throws Exception
  {
    // A selection callback only when the selection changes, as on Android
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
    EngineRun.start("52 2015 " + header(new String[] { "Page setup", "Orientation", "Paper", "Width", "Height", "", "",
        "User defined", "Portrait", "Landscape" }, 0, 10000, 12000, 28350, 28350));
    Dialog dialog = ShadowDialog.getLatestDialog();
    Spinner papers = (Spinner) dialog.findViewById(R.id.spinnerPaper);
    EditText width = (EditText) dialog.findViewById(R.id.editWidth);
    EditText height = (EditText) dialog.findViewById(R.id.editHeight);
    // The header's values start the dialog on "User defined".
    assertEquals("User defined", papers.getSelectedItem());

    // Preset 1 fills 21 by 29.7 cm; switching to landscape swaps width and height.
    choose(dialog, R.id.spinnerPaper, 1);
    assertEquals("21 cm", width.getText().toString());
    assertEquals("29.7 cm", height.getText().toString());
    ((RadioButton) dialog.findViewById(R.id.radioLandscape)).setChecked(true);
    assertEquals("29.7 cm", width.getText().toString());
    assertEquals("21 cm", height.getText().toString());

    // A typed size selects the preset it matches, in either orientation
    width.setText("27.94 cm");
    height.setText("21.59 cm");
    height.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4));
    idle();
    assertEquals("Letter", papers.getSelectedItem());
    assertEquals("27.94 cm", width.getText().toString());
    // A key that keeps the match: the paper chosen next still fills the fields
    width.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4));
    choose(dialog, R.id.spinnerPaper, 1);
    assertEquals("29.7 cm", width.getText().toString());
    choose(dialog, R.id.spinnerPaper, 4);

    width.setText("");
    click(dialog, R.id.ButtonOk);
    // An empty width shows the allowed range, keeps the dialog open and sends nothing.
    assertEquals("Width: 0 - 50 cm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertTrue(dialog.isShowing());
    assertEquals(null, EngineRun.last(12));

    width.setText("27.94 cm");
    click(dialog, R.id.ButtonOk);
    assertEquals(Arrays.asList("2", "15841", "12241"), answer());
  }

  @Test
  public void nameDialogSendsTheNewName() throws Exception
  {
    EngineRun.start("52 6000 " + list("Rename", "", "", "New name", "Sheet1", "32", "OK", "Cancel"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    // RefNameView is hidden for this packet.
    assertEquals(View.GONE, dialog.findViewById(R.id.RefNameView).getVisibility());
    ((EditText) dialog.findViewById(R.id.NewNameEdit)).setText("Costs");
    click(dialog, R.id.ButtonOk);
    assertEquals(Arrays.asList("Costs"), answer());
    assertFalse(dialog.isShowing());

    // A packet with fewer strings than the dialog reads: the empty answer, nothing shown
    EngineRun.play("52 6000 " + list("Rename", "", "", "New name"));
    assertNull(answer());
    // No new dialog appeared.
    assertTrue(ShadowDialog.getLatestDialog() == dialog);
  }
}
