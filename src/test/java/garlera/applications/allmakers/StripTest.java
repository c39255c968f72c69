/*
 * Robolectric tests for the icon strip. The engine scripts the items, rows and visibility; the
 * tests then tap the resulting IconButtons, drive the drop-down menu, colour grid and
 * customization dialog, and read what the app sent back through EngineRun.last. The helpers find
 * icons by position, fake touches, idle the main looper, map each icon's view id to its command
 * through DialogFactory.itemCommands, and decode dword tables. Answers to calls the app makes
 * during a test are queued in EngineStandIn before the tap that triggers them.
 */
package garlera.applications.allmakers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garlera.applications.engine.EngineStandIn;

@RunWith(RobolectricTestRunner.class)
public class StripTest
{
  // Items: 1001, 1002 groups; 1003 a list; 1004 the engine's list; 1005, 1006 commands; 1610 text colours (one: red)
  static final String ITEMS = "79 0 7 7 1001 0 1002 0 1003 2 1004 2 1005 1 1006 1 1610 1 "
    + "3 1003 3 3 4 4 \"50%100%200%\" 1004 1 2 \"\ba\" 1610 5 4 1 3 1 1 \"Text125500\"";
  // Rows: the main bar (row 0), group 1001, group 1002
  static final String ROWS = "80 0 3 0 5 1001 1002 1003 1004 1610 1001 2 1005 1006 1002 1 1006";
  // Customization: strings title, Insert, Remove, reset question title and text, Reset; names of rows, then of items
  static final String CUSTOMIZE = "52 " + DialogFactory.stripDialog + " 6 \"Strip\\0Insert\\0Remove\\0Reset\\0Reload the defaults?\\0Reset\\0\" "
    + "10 \"Main\\0File\\0Edit\\0File\\0Edit\\0Zoom\\0Sheet\\0Keys\\0New\\0Colour\\0\" 0 0";
  // Labels up to Ignore (the question's No)
  static final String LABELS = "41 \"PlanMaker\\0Error\\0\\0\\0\\0OK\\0Cancel\\0Yes\\0No\\0Abort\\0Retry\\0Ignore\\0\"";

  static IconButton icon(StripBarClass bar, int index)
  {
    // The cast assumes that every child of stripLayout is an IconButton, kept in row order.
    return (IconButton) bar.stripLayout.getChildAt(index);
  }

  static void touch(View view, int action)
  {
    long now = SystemClock.uptimeMillis();
    // The event goes straight to the view with equal down and event times, one pointer and the
    // point (1,1).
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
  }

  static void tap(View view)
  {
    touch(view, MotionEvent.ACTION_DOWN);
    touch(view, MotionEvent.ACTION_UP);
    // Idling the main looper runs work posted by the touch, such as the click, before the test
    // asserts.
    shadowOf(getMainLooper()).idle();
  }

  /** The command and index of the last strip event (libIO(6) event 13). */
  static int[] lastEvent()
  {
    byte[] bytes = EngineRun.last(6).bytes;
    // The event kind must be 13 for a strip event. The two following dwords, at bytes 4 and 8, are
    // returned in order.
    assertEquals(13, MainGarleRaClass.getDword(bytes, 0));
    return new int[] { MainGarleRaClass.getDword(bytes, 4), MainGarleRaClass.getDword(bytes, 8) };
  }

  static int[] ids(StripBarClass bar)
  {
    int[] ids = new int[bar.stripLayout.getChildCount()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = DialogFactory.itemCommands[bar.stripLayout.getChildAt(i).getId()];
    return ids;
  }

  @Test
  public void iconsGroupsListsAndTooltipsReachTheEngine() throws Exception
  {
    MainGarleRaClass activity = EngineRun.start(ITEMS, ROWS, "57 b1");
    StripBarClass main = MainGarleRaClass.stripBarMain, child = MainGarleRaClass.stripBarChild;
    // ROWS reads as 0, a row count of 3, then each row as a key, a count and its commands. Row 0
    // has 5 commands, row 1001 has 2, row 1002 has 1.
    assertArrayEquals(new int[] { 1001, 1002, 1003, 1004, 1610 }, ids(main));

    // A group icon opens its sub-bar, a second tap closes it
    tap(icon(main, 0));
    assertEquals(View.VISIBLE, child.getVisibility());
    // The child bar shows row 1001: its count of 2 and the commands 1005 and 1006.
    assertArrayEquals(new int[] { 1005, 1006 }, ids(child));
    tap(icon(child, 1));
    // A plain command icon reports 0 in the first field and its command in the second. List
    // choices report the command first and then the index.
    assertArrayEquals(new int[] { 0, 1006 }, lastEvent());
    tap(icon(main, 0));
    assertEquals(View.GONE, child.getVisibility());

    // A list icon opens the drop-down with the table's items; a choice sends command and index
    StripMenuClass menu = MainGarleRaClass.stripMenu;
    tap(icon(main, 2));
    assertEquals(View.VISIBLE, menu.getVisibility());
    // Item 1003 has 3 parts with lengths 3, 4 and 4, cut from "50%100%200%". That gives 50%, 100%
    // and 200%, so position 1 is 100%.
    assertEquals("100%", menu.getAdapter().getItem(1));
    menu.performItemClick(null, 2, 2);
    assertArrayEquals(new int[] { 1003, 2 }, lastEvent());
    assertEquals(View.GONE, menu.getVisibility());

    // "\b" lists come from the engine: size by libIO(85), items by libIO(86)
    byte[] items = new byte[] { 2, 0, 0, 0, 2, 0, 0, 0, 'A', 0, 4, 0, 0, 0, 'B', 0, 'C', 0 };
    // Call 85 answers the size, 18 here, and call 86 then supplies those bytes; both are queued
    // before the tap that asks for them.
    EngineStandIn.answer(85, items.length, null);
    EngineStandIn.answer(86, 0, items);
    tap(icon(main, 3));
    assertEquals(1, EngineRun.last(85).bytes[0]);
    assertEquals(2, menu.getAdapter().getCount());
    assertEquals("BC", menu.getAdapter().getItem(1));
    menu.performItemClick(null, 0, 0);
    assertArrayEquals(new int[] { 1004, 0 }, lastEvent());

    // A long press shows the engine's tooltip; an empty one shows nothing
    EngineStandIn.answer(78, 0, "Zoom\0".getBytes(StandardCharsets.UTF_16LE));
    touch(icon(main, 2), MotionEvent.ACTION_DOWN);
    // Advancing the looper clock by 1000 ms lets the long-press timeout pass without a real wait.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertEquals(1003, MainGarleRaClass.getDword(EngineRun.last(78).bytes, 0));
    assertEquals("Zoom", ShadowToast.getTextOfLatestToast());
    ShadowToast.reset();
    DialogFactory.messageToast = null;   // Robolectric's text toasts have no view to ask isShown()
    EngineStandIn.answer(78, 0, new byte[4]);
    touch(icon(main, 4), MotionEvent.ACTION_DOWN);
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertEquals(1610, MainGarleRaClass.getDword(EngineRun.last(78).bytes, 0));
    assertEquals(0, ShadowToast.shownToastCount());

    // The text colour icon opens the colour grid with the palette of its list; a colour is sent with 1610
    tap(icon(main, 4));
    // The colour dialog uses dialogFactory.listView, a GridView in this case.
    GridView grid = (GridView) activity.dialogFactory.listView;
    // The title Text is the first of item 1610's five parts, cut from its string by the lengths 4,
    // 1, 3, 1, 1.
    assertEquals("Text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    assertEquals(1, grid.getAdapter().getCount());
    grid.performItemClick(null, 0, 0);
    // A colour is reported like a list choice: command 1610, then the chosen index 0.
    assertArrayEquals(new int[] { 1610, 0 }, lastEvent());
  }

  @Test
  public void command58ChecksAndUnchecksAnIcon() throws Exception
  {
    EngineRun.start(ITEMS, ROWS, "57 b1", "58 1003 1");
    // 1003 is third both in ITEMS and on the main bar, hence index 2.
    assertTrue(DialogFactory.stripChecked[2]);
    EngineRun.play("58 1003 0");
    assertFalse(DialogFactory.stripChecked[2]);
  }

  static AlertDialog customize(int row)
  {
    // Playing CUSTOMIZE opens the dialog. Choosing a row on the stripRows spinner and idling loads
    // that row into the dialog's edit bar and item list.
    EngineRun.play(CUSTOMIZE);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((Spinner) dialog.findViewById(ResIds.stripRows)).setSelection(row);
    shadowOf(getMainLooper()).idle();
    return dialog;
  }

  static void click(AlertDialog dialog, int id)
  {
    dialog.findViewById(id).performClick();
    shadowOf(getMainLooper()).idle();
  }

  static void highlight(AlertDialog dialog, int position)
  {
    ((ListView) dialog.findViewById(ResIds.stripItems)).performItemClick(null, position, position);
  }

  static int[] table(byte[] bytes)
  {
    // The bytes are read as consecutive dwords; a tail shorter than four bytes is dropped.
    int[] table = new int[bytes.length / 4];
    for (int i = 0; i < table.length; i++)
      table[i] = MainGarleRaClass.getDword(bytes, 4 * i);
    return table;
  }

  @Test
  public void customizingSavesTheTableAndResetReloadsTheDefaults() throws Exception
  {
    EngineRun.start(LABELS, ITEMS, ROWS, "57 b1");
    StripBarClass main = MainGarleRaClass.stripBarMain, child = MainGarleRaClass.stripBarChild;
    // Group 1001 is opened first so the test can check that Save rebuilds the child bar on screen.
    tap(icon(main, 0));

    // Group 1001: the list offers no group icons; Zoom goes before the marked New, Keys is removed
    AlertDialog dialog = customize(1);
    // The dialog has its own StripBarClass, an editable copy of the chosen row.
    StripBarClass edit = (StripBarClass) dialog.findViewById(ResIds.stripEdit);
    ListView list = (ListView) dialog.findViewById(ResIds.stripItems);
    assertArrayEquals(new int[] { 1005, 1006 }, ids(edit));
    // Seven items less the two groups leaves five.
    assertEquals(5, list.getCount());
    // CUSTOMIZE names the items after its three row names, in ITEMS order: 1003 is Zoom, 1005
    // Keys, 1006 New.
    assertEquals("Zoom", ((ItemView) list.getItemAtPosition(0)).getLabel());
    // A touch-down on an edit icon marks it; here that is New (1006) at position 1.
    touch(icon(edit, 1), MotionEvent.ACTION_DOWN);
    highlight(dialog, 0);
    click(dialog, ResIds.stripInsert);
    // Insert put the highlighted Zoom (1003) before the marked New.
    assertArrayEquals(new int[] { 1005, 1003, 1006 }, ids(edit));
    // Keys (1005) at position 0 is marked for Remove.
    touch(icon(edit, 0), MotionEvent.ACTION_DOWN);
    click(dialog, ResIds.stripRemove);
    click(dialog, ResIds.stripSave);
    // Save sends the whole table in the ROWS layout; only row 1001's commands have changed.
    assertArrayEquals(new int[] { 0, 3, 0, 5, 1001, 1002, 1003, 1004, 1610, 1001, 2, 1003, 1006, 1002, 1, 1006 },
      table(EngineRun.last(12).bytes));
    assertFalse(dialog.isShowing());
    assertArrayEquals(new int[] { 1001, 1002, 1003, 1004, 1610 }, ids(main));
    // The visible child bar is rebuilt from the saved table.
    assertArrayEquals(new int[] { 1003, 1006 }, ids(child));

    // Reset asks first, then reloads the engine's defaults of the row shown
    dialog = customize(1);
    edit = (StripBarClass) dialog.findViewById(ResIds.stripEdit);
    assertArrayEquals(new int[] { 1003, 1006 }, ids(edit));
    click(dialog, ResIds.stripReset);
    AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Reload the defaults?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
    // Reset only asks at first: no call 77 is made before the question is answered.
    assertNull(EngineRun.last(77));
    byte[] defaults = new byte[36];
    // These are nine dwords in the table layout: 0, two rows, row 0 with the single command 1001,
    // then row 1001 with 1005 and 1006.
    int[] rows = { 0, 2, 0, 1, 1001, 1001, 2, 1005, 1006 };
    for (int i = 0; i < rows.length; i++)
      MainGarleRaClass.putDword(defaults, 4 * i, rows[i]);
    EngineStandIn.answer(77, defaults.length, defaults);
    question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    // Row 1001 is back to its defaults, which removes the saved 1003.
    assertArrayEquals(new int[] { 1005, 1006 }, ids(edit));
  }

  @Test
  public void insertGoesToTheEndWhenNothingIsMarkedAndCancelAnswersEmpty() throws Exception
  {
    EngineRun.start(LABELS, ITEMS, ROWS);
    AlertDialog dialog = customize(2);
    StripBarClass edit = (StripBarClass) dialog.findViewById(ResIds.stripEdit);
    click(dialog, ResIds.stripInsert);
    click(dialog, ResIds.stripRemove);
    assertArrayEquals(new int[] { 1006 }, ids(edit));
    // For a group row the list runs 1003, 1004, 1005, 1006, 1610, so position 2 is 1005. With no
    // icon marked it goes after 1006.
    highlight(dialog, 2);
    click(dialog, ResIds.stripInsert);
    assertArrayEquals(new int[] { 1006, 1005 }, ids(edit));

    dialog.cancel();
    shadowOf(getMainLooper()).idle();
    // Cancel sends an empty payload under call 12, where Save sent the table, and the static
    // stripTable keeps row 2 as it was.
    assertEquals(0, EngineRun.last(12).length);
    assertArrayEquals(new int[] { 1006 }, DialogFactory.stripTable[2]);
    // Only the main bar's row takes group icons
    dialog = customize(0);
    // The main row's list holds all seven items, groups included, against five for a group row.
    assertEquals(7, ((ListView) dialog.findViewById(ResIds.stripItems)).getCount());
  }
}
