/*
 * Covers PlanMaker's number format, options, sort, alignment, border and search dialogs, each
 * opened by a command 52 script line built with the list and header helpers from
 * PlanMakerDialogsTest. Each test changes a few controls through check, type, choose or click and
 * then compares the libIO 12 answer, decoded in order, with the expected values. Where a value is
 * out of range or empty, the tests check that OK corrects the field or keeps the dialog open and
 * sends nothing until the input is valid.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.PlanMakerDialogsTest.answer;
import static garlera.applications.allmakers.PlanMakerDialogsTest.choose;
import static garlera.applications.allmakers.PlanMakerDialogsTest.click;
import static garlera.applications.allmakers.PlanMakerDialogsTest.header;
import static garlera.applications.allmakers.PlanMakerDialogsTest.idle;
import static garlera.applications.allmakers.PlanMakerDialogsTest.list;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garlera.applications.planmaker.R;

/** PlanMaker's format, options, sort and search dialogs (command 52, ids 2001-2018), answered with libIO(12). */
@RunWith(RobolectricTestRunner.class)
public class PlanMakerFormatDialogsTest
{
  /**
   * Idles after checking, so anything the listener posts has run before the caller asserts.
   */
  static void check(Dialog dialog, int box)
  {
    ((CheckBox) dialog.findViewById(box)).setChecked(true);
    idle();
  }

  /**
   * No idle is needed: setText runs the text watchers at once, and a later click idles anyway.
   */
  static void type(Dialog dialog, int edit, String text)
  {
    ((EditText) dialog.findViewById(edit)).setText(text);
  }

  @Test
  public void numberFormatSendsTheFieldsInOrder() throws Exception
  {
    EngineRun.start("52 2009 " + list("Number format", "Category", "1", "4", "Standard", "Number", "Currency", "User",
        "0", "4097", "7169", "8448", "Decimals", "3", "Sample", "1", "1234", "0",
        "Thousands", "0", "Red", "0", "No minus", "0", "No zero", "0",
        "Currency", "2", "EUR", "USD", "0", "2", "2",
        "Format", "2", "1.234 EUR", "-1.234 EUR", "2", "$1,234", "-$1,234",
        "Language", "0", "1", "English", "1", "12/31/2025",
        "User format", "0", "3", "0", "0.00", "#,##0 x", "1", "2", "Delete", "OK", "Cancel"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The posted initial selection fills the decimals field only once the looper runs it.
    idle();
    assertEquals("3", ((EditText) dialog.findViewById(R.id.NumberFormatDecimalPlacesEdit)).getText().toString());

    // Only a user format (from index 2 on) can be deleted
    choose(dialog, R.id.NumberFormatCategorySpinner, 3);
    choose(dialog, R.id.NumberFormatCustomFormatsSpinner, 1);
    assertFalse(dialog.findViewById(R.id.ButtonDelete).isEnabled());
    choose(dialog, R.id.NumberFormatCustomFormatsSpinner, 2);
    assertEquals("#,##0 x", ((EditText) dialog.findViewById(R.id.NumberFormatCustomFormatsEdit)).getText().toString());
    click(dialog, R.id.ButtonDelete);

    // The currency row is hidden in the user category and appears for category 2, where the
    // packet's second format, "-1.234 EUR", is selected.
    assertEquals(View.GONE, dialog.findViewById(R.id.NumberFormatCurrencyView).getVisibility());
    choose(dialog, R.id.NumberFormatCategorySpinner, 2);
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.NumberFormatCurrencyView).getVisibility());
    Spinner formats = (Spinner) dialog.findViewById(R.id.NumberFormatCurrencyFormatSpinner);
    assertEquals("-1.234 EUR", formats.getSelectedItem());
    check(dialog, R.id.NumberFormatThousandsSeparatorCheckbox);

    // Too many decimals: clamped to 15, the dialog stays open
    type(dialog, R.id.NumberFormatDecimalPlacesEdit, "16");
    click(dialog, R.id.ButtonOk);
    // 16 decimals is over the limit: the field is set to 15 and no answer is sent.
    assertEquals("15", ((EditText) dialog.findViewById(R.id.NumberFormatDecimalPlacesEdit)).getText().toString());
    assertNull(EngineRun.last(12));
    type(dialog, R.id.NumberFormatDecimalPlacesEdit, "2");

    click(dialog, R.id.ButtonOk);
    // The answer lists 17 fields in the dialog's fixed order, beginning with the category and the
    // decimals.
    assertEquals(Arrays.asList("2", "2", "1", "0", "0", "0", "0", "English", "0", "EUR", "1", "0", "0",
        "0", "2", "0", "0.00"), answer());
    assertFalse(dialog.isShowing());
  }

  @Test
  public void optionsSendTheUserInfoAndAutosave() throws Exception
  {
    EngineRun.start("52 2008 " + list("Options", "User", "First name", "Ann", "Last name", "Lee", "Initials", "AL",
        "Autosave", "Save every", "1", "minutes", "10", "General", "Tips", "0", "Light", "1", "Keyboard", "1",
        "OpenGL", "0", "Language", "English", "Deutsch", "#1", "Fonts", "/fonts", "Type", "2", "PMDX", "XLSX", "1"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    type(dialog, R.id.OptionsUserInfoFirstNameEdit, "Bea");
    type(dialog, R.id.OptionsAutosaveEdit, "0");
    click(dialog, R.id.ButtonOk);
    // An autosave interval of 0 is replaced by 1 and nothing is sent; the second OK then accepts
    // it.
    assertEquals("1", ((EditText) dialog.findViewById(R.id.OptionsAutosaveEdit)).getText().toString());
    assertNull(EngineRun.last(12));

    click(dialog, R.id.ButtonOk);
    assertEquals(Arrays.asList("Bea", "Lee", "AL", "1", "1", "0", "1", "1", "0", "1", "/fonts", "1"), answer());
  }

  /**
   * Sort dialog labels, given to header as its strings.
   */
  static final String[] SORT = { "Sort", "Direction", "Rows", "", "", "Sort by", "Then by", "Descending", "Options",
      "Has column headings", "Case sensitive", "With formats", "(none)", "Row", "Column", "Columns", "Has row headings" };

  @Test
  public void sortSendsTheKeysAndSwapsAnEmptyFirstKey() throws Exception
  {
    // Columns Z to AB, rows 1 to 2; heading labels of the three columns, then of the two rows
    EngineRun.start("52 2018 " + header(SORT, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 25, 27)
        + " " + list("Name", "Price", "Count", "r1", "r2"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    Spinner first = (Spinner) dialog.findViewById(R.id.spinnerWhat1);
    Spinner second = (Spinner) dialog.findViewById(R.id.spinnerWhat2);
    // The first key offers "(none)" and then one entry per column from 25 to 27, named Z, AA and
    // AB.
    assertEquals(Arrays.asList("(none)", "Column Z", "Column AA", "Column AB"), Arrays.asList(first.getItemAtPosition(0),
        first.getItemAtPosition(1), first.getItemAtPosition(2), first.getItemAtPosition(3)));
    assertEquals("Column AA", second.getSelectedItem());

    // With headings on, the spinners show the heading labels at the same positions: Column Z
    // becomes Name and Column AA becomes Price.
    check(dialog, R.id.cbHeading);
    assertEquals("Name", first.getSelectedItem());
    assertEquals("Price", second.getSelectedItem());
    check(dialog, R.id.cb1descending);
    check(dialog, R.id.cb2descending);
    click(dialog, R.id.ButtonOk);
    // Descending checked on both keys gives ascend0=0 and ascend1=0; the keys are sent as column
    // indexes counted from the first column.
    assertEquals(Arrays.asList("sort0=0", "ascend0=0", "sort1=1", "ascend1=0", "HASTITLES=1", "BYROWS=0",
        "IGNORECASE=1", "WITHOUTFORMATS=1"), answer());

    // Key 1 "none" and key 2 set: key 2 is sent as the first key
    EngineRun.play("52 2018 " + header(SORT, -1, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 25, 27)
        + " " + list("Name", "Price", "Count", "r1", "r2"));
    click(ShadowDialog.getLatestDialog(), R.id.ButtonOk);
    // The swapped answer sends key 2's column as sort0 with its ascend flag, and the unused key as
    // sort1=-1.
    assertEquals(Arrays.asList("sort1=-1", "ascend1=0", "sort0=2", "ascend0=1", "HASTITLES=0", "BYROWS=0",
        "IGNORECASE=1", "WITHOUTFORMATS=1"), answer());
  }

  /**
   * Alignment labels: six horizontal choices, then Top and Bottom.
   */
  static final String[] ALIGN = { "Alignment", "Horizontal", "Vertical", "Default", "Left", "Right", "Centered",
      "Justified", "Across", "Top", "Bottom" };

  @Test
  public void cellAlignmentSendsBothIndexes() throws Exception
  {
    // Horizontal 2 selects "Right"; vertical 0x8000 selects an extra empty entry at position 4.
    EngineRun.start("52 2017 " + header(ALIGN, 2, 0x8000));
    Dialog dialog = ShadowDialog.getLatestDialog();
    Spinner vertical = (Spinner) dialog.findViewById(R.id.ComboVAlign);
    assertEquals(4, vertical.getSelectedItemPosition());
    assertEquals("", vertical.getSelectedItem());
    assertEquals("Right", ((Spinner) dialog.findViewById(R.id.ComboHAlign)).getSelectedItem());

    choose(dialog, R.id.ComboHAlign, 3);
    choose(dialog, R.id.ComboVAlign, 1);
    click(dialog, R.id.ButtonOk);
    // The answer is two raw bytes, the horizontal index and then the vertical index, not a string
    // list.
    assertArrayEquals(new byte[] { 3, 1 }, EngineRun.last(12).bytes);
  }

  @Test
  public void borderSendsTheTappedStyle() throws Exception
  {
    EngineRun.start("52 2012 " + list("Borders", "Cancel"));
    GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
    // The grid offers 12 border styles; tapping position 3 answers "3".
    assertEquals(12, grid.getCount());
    grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
    assertEquals(Arrays.asList("3"), answer());
  }

  @Test
  public void searchSendsTheTaggedFieldsAndThePressedButton() throws Exception
  {
    // The strings come in tag and label pairs; fields are found by tag in the dialog's view tree.
    EngineRun.start("52 2001 " + list("IDS_ANDDLG_SEARCH", "Search", "IDS_ANDDLG_SEARCH_STRING", "",
        "IDS_ANDDLG_REPLACE_WITH", "Replace with", "IDS_ANDDLG_REPLACE_STRING", "new",
        "IDS_ANDDLG_SEARCH_MATCHCASE", "Match case", "IDS_ANDDLG_SEARCH_FIND", "Find", "IDS_ANDDLG_CANCEL", "Cancel"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    View root = dialog.findViewById(R.id.ButtonOk).getRootView();
    assertEquals(View.VISIBLE, root.findViewWithTag("IDS_ANDDLG_REPLACE_STRING").getVisibility());

    // An empty search text keeps the dialog open
    click(dialog, R.id.ButtonOk);
    assertTrue(dialog.isShowing());
    assertNull(EngineRun.last(12));

    ((EditText) root.findViewWithTag("IDS_ANDDLG_SEARCH_STRING")).setText("old");
    ((CheckBox) root.findViewWithTag("IDS_ANDDLG_SEARCH_MATCHCASE")).performClick();
    click(dialog, R.id.ButtonOk);
    // Each tagged field is sent with its value, and the button that closed the dialog with
    // "pressed".
    assertEquals(Arrays.asList("IDS_ANDDLG_SEARCH_STRING", "old", "IDS_ANDDLG_REPLACE_STRING", "new",
        "IDS_ANDDLG_SEARCH_MATCHCASE", "1", "IDS_ANDDLG_SEARCH_FIND", "pressed"), answer());

    // Search and replace: the button pressed
    EngineRun.play("52 2002 " + list("IDS_ANDDLG_SEARCH_REPLACE", "Replace", "IDS_ANDDLG_SEARCH_REPLACEALL", "Replace all",
        "IDS_ANDDLG_CANCEL", "Close"));
    // This dialog is reached through ButtonCancel.
    root = ShadowDialog.getLatestDialog().findViewById(R.id.ButtonCancel).getRootView();
    root.findViewWithTag("IDS_ANDDLG_SEARCH_REPLACEALL").performClick();
    assertEquals(Arrays.asList("IDS_ANDDLG_SEARCH_REPLACEALL", "pressed"), answer());
  }
}
