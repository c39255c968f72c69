package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import garlera.applications.filemanager.LoginInfo;

// ***** GUI DIALOGS: labels, strip tables and the generic dialogs of the engine *****

public class DialogFactory
{
  // Labels of command 41
  public static String appName, errorLabel, outOfMemoryText, baseTitle, colorLabel, okLabel, cancelLabel,
    yesLabel, altLabel, abortLabel, retryLabel, ignoreLabel, cancelAllLabel, extraLabel;
  public static Toast messageToast;

  /** Measures are in inches (US locale), else in centimetres. */
  public static boolean busy;

  /** The answer to the pending dialog has been sent. */
  public static boolean dialogBusy;

  /** Guard of the linked text watchers, and help search mode. */
  public static boolean adsStarted, findActive;

  // State of the list, colour and input dialogs (3 and 6)
  public static int colorIndex, backgroundIndex, colorCount, pickerMode, keyboardShown;
  public static String dialogTitle, pendingTitle, firstLabel, secondLabel, inputText, hintText, detailText, errorMessage;
  public static String[] choiceItems;
  public static int[] colorPalette, iconColors, fontSizes;
  public static byte checkFlags;
  public static ColorButtonClass colorButton;
  public static AlertDialog activeDialog;
  public static FileHeader activeDialogData;
  public static View activeView;
  public static byte[] cachedBytes;

  // Strip tables of commands 79 and 80
  public static int groupStart, childStripStart, defaultSelection;
  public static int[] fontIds = new int[0], stripGroups = new int[0], listIds = new int[0], colorIds = new int[0];
  public static boolean[] stripChecked = new boolean[0];
  public static BitmapDrawable[] stripIcons = new BitmapDrawable[0];
  public static String[][] listItems = new String[0][];
  public static int[][] colorTable = new int[0][], backupTable = new int[0][];
  public static StripBarClass stripBar;

  /** Backgrounds of strip buttons: normal and pressed. */
  public static Bitmap iconOn, downBitmap;

  public DialogFactory()
  {
    int size = dpToPx(40);
    iconOn = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    downBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setARGB(0xFF, 0x80, 0x80, 0x80);
    new Canvas(downBitmap).drawRoundRect(0, 0, size, size, size / 8, size / 8, paint);
  }

  public static int dpToPx(int dp)
  {
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
  }

  public static boolean isPortrait()
  {
    return MainGarleRaClass.thisClass.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
  }

  /** Command 67: GUI initialization, back to a state without pending dialogs. */
  public static void initAds()
  {
    clearState();
    dialogBusy = false;
  }

  /** Reset the state of the list, colour and input dialogs. */
  public static void clearState()
  {
    colorIndex = backgroundIndex = colorCount = pickerMode = 0;
    dialogTitle = pendingTitle = firstLabel = secondLabel = inputText = hintText = detailText = null;
    choiceItems = null;
    colorPalette = null;
    colorButton = null;
  }

  /** Send the result of a server dialog (null: cancelled) unless it was sent, and close it. */
  public static void finishDialog(AlertDialog dialog, byte[] result)
  {
    if (!dialogBusy)
    {
      dialogBusy = true;
      MainGarleRaClass.libIO(12, result == null ? 0 : result.length, result);
    }
    dialog.dismiss();
  }

  public static void setSpinnerPrompt(Spinner spinner, String prompt)
  {
    spinner.setPrompt(prompt);
  }

  /** Command 79: the strip items (command id, kind; icon i is apc.readLimit(i)) and the drop-down lists.
   *  Layout: group start, child strip start, item count, per item command id and kind,
   *  list count, per list its command id and its entries as a string list. */
  public static void loadResourceTable(byte[] data)
  {
    groupStart = MainGarleRaClass.getDword(data, 4);
    childStripStart = MainGarleRaClass.getDword(data, 8);
    int count = MainGarleRaClass.getDword(data, 12);
    int pos = 16;
    fontIds = new int[count];
    stripGroups = new int[count];
    stripChecked = new boolean[count];
    stripIcons = new BitmapDrawable[count];
    for (int i = 0; i < count; i++, pos += 8)
    {
      fontIds[i] = MainGarleRaClass.getDword(data, pos);
      stripGroups[i] = MainGarleRaClass.getDword(data, pos + 4);
      stripIcons[i] = (BitmapDrawable) MainGarleRaClass.thisClass.getResources().getDrawable(MainGarleRaClass.apc.readLimit(i));
    }
    int lists = MainGarleRaClass.getDword(data, pos);
    pos += 4;
    listIds = new int[lists];
    listItems = new String[lists][];
    for (int i = 0; i < lists; i++)
    {
      listIds[i] = MainGarleRaClass.getDword(data, pos);
      byte[] strings = new byte[data.length - pos - 4];
      System.arraycopy(data, pos + 4, strings, 0, strings.length);
      LoginInfo entries = new LoginInfo(strings, (byte) 0);
      listItems[i] = entries.getStrings(0, entries.count() - 1);
      pos += 8 + 4 * entries.count();
      for (String entry : listItems[i])
        pos += 2 * entry.length();
    }
  }

  /** Read count rows (id if withIds, entry count, entries) from offset on; with onlyRow >= 0 keep just that row. */
  public static void readIndexedTable(boolean withIds, int[] ids, int[][] table, byte[] data, int count, int offset, int onlyRow)
  {
    for (int i = 0; i < count; i++)
    {
      if (withIds)
        ids[i] = MainGarleRaClass.getDword(data, offset);
      int entries = MainGarleRaClass.getDword(data, offset + 4);
      offset += 8;
      if (onlyRow < 0 || onlyRow == i)
      {
        table[i] = new int[entries];
        for (int j = 0; j < entries; j++)
          table[i][j] = MainGarleRaClass.getDword(data, offset + 4 * j);
      }
      offset += 4 * entries;
    }
  }

  /** Command 57: show or hide the strip bars. */
  public static void setStripVisible(boolean visible)
  {
    MainGarleRaClass.stripBarMain.setBarShown(visible);
  }

  /** Check or uncheck a strip item and redraw it. */
  public static void selectStripItem(IconButton button, boolean checked)
  {
    stripChecked[button.getId()] = checked;
    button.invalidate();
  }

  /** Message box; its buttons answer the engine through RespondFromPopup. */
  public static void showMessage(int mbFlags, String title, String text, boolean update)
  {
  }

  /** Command 52: choose one item from a list. */
  public static void showChoiceDialog(int type, byte[] data, int size)
  {
  }

  /** Command 52, type 14: Android file post-processing. */
  public static void handleFileAction(byte[] data)
  {
  }

  /** Build the dialog of the given id for the Activity. */
  public Dialog createDialog(int id)
  {
    return null;
  }
}
