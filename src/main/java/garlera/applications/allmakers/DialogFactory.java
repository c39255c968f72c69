package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import garlera.applications.filemanager.EvernoteStorage;
import garlera.applications.filemanager.FileDialog;
import garlera.applications.filemanager.FileDialogMode;
import garlera.applications.filemanager.LoginInfo;
import garlera.applications.planmaker.R;

// ***** GUI DIALOGS: labels, strip tables and the generic dialogs of the engine *****

public class DialogFactory
{
  // Labels of command 41
  public static String appName, errorLabel, outOfMemoryText, baseTitle, colorLabel, okLabel, cancelLabel,
    yesLabel, altLabel, abortLabel, retryLabel, ignoreLabel, cancelAllLabel, extraLabel;
  public static Toast messageToast;

  /** Measures are in inches (US locale), else in centimetres. */
  public static boolean usesInches;

  /** The answer to the pending dialog has been sent. */
  public static boolean dialogBusy;

  /** Guard of the linked text watchers, and the help page is browsed, not searched. */
  public static boolean syncingFields, helpBrowsing;

  // State of the list, colour and input dialogs (3 and 6)
  public static int colorIndex, backgroundIndex, colorCount, pickerMode, keyboardShown;
  public static String dialogTitle, pendingTitle, firstLabel, secondLabel, inputText, hintText, detailText, searchText;
  public static String[] choiceItems;
  public static int[] colorPalette, iconColors, fontSizes;
  public static byte checkFlags;
  public static String[] colorNames;
  public static ColorButtonClass colorButton;
  /**
   * The dialog, its packet and its content view, which the help search in answerRequest reads.
   */
  public static AlertDialog activeDialog;
  public static FileHeader activeDialogData;
  public static View activeView;
  public static byte[] cachedBytes;

  // Strip tables of commands 79 and 80
  public static int groupStart, childStripStart, defaultSelection;
  /**
   * Empty arrays, not null, so code that reads the strip tables before command 79 finds no items.
   */
  public static int[] itemCommands = new int[0], stripKinds = new int[0], listIds = new int[0], rowIds = new int[0];
  public static boolean[] stripChecked = new boolean[0];
  public static BitmapDrawable[] stripIcons = new BitmapDrawable[0];
  public static String[][] listItems = new String[0][];
  public static int[][] stripTable = new int[0][], backupTable = new int[0][];
  public static StripBarClass stripBar;

  /** Command 52 ids of the dialogs that DialogFactory builds (3 and 6 are its own). */
  static final int characterDialog = 22, sizeDialog = 30, offsetDialog = 31, exportDialog = 32, helpDialog = 33,
    registerDialog = 34, newsletterDialog = 35, reportDialog = 36, fieldsDialog = 37, optionDialog = 38, stripDialog = 79;

  /** The colour grid of dialog 3 while it is shown. */
  AbsListView listView;

  /** Backgrounds of strip buttons: normal and pressed. */
  public static Bitmap upBitmap, downBitmap;

  /**
   * A new ARGB_8888 bitmap starts transparent, so upBitmap stays empty. downBitmap gets a grey
   * rounded square with radius size / 8; at density 2 that is 80 px with radius 10.
   */
  public DialogFactory()
  {
    int size = dpToPx(40);
    upBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    downBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setARGB(0xFF, 0x80, 0x80, 0x80);
    new Canvas(downBitmap).drawRoundRect(0, 0, size, size, size / 8, size / 8, paint);
  }

  public static int dpToPx(int dp)
  {
    // Uses the system's density, not the Activity's, and rounds to nearest: 3 dp at 1.33 gives 4
    // px.
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
  }

  public static boolean isPortrait()
  {
    // Anything but landscape, square or undefined included, counts as portrait.
    return MainGarleRaClass.thisClass.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
  }

  /** Command 67: GUI initialization, back to a state without pending dialogs. */
  public static void resetDialogs()
  {
    // Clearing dialogBusy lets the next dialog send its answer.
    clearState();
    dialogBusy = false;
  }

  /** Reset the state of the list, colour and input dialogs. */
  public static void clearState()
  {
    // Leaves checkFlags, the strip tables and the help search state as they are.
    colorIndex = backgroundIndex = colorCount = pickerMode = 0;
    dialogTitle = pendingTitle = firstLabel = secondLabel = inputText = hintText = detailText = null;
    choiceItems = null;
    colorPalette = null;
    colorButton = null;
  }

  /** Send the result of a server dialog (null: cancelled) unless it was sent, and close it. */
  public static void finishDialog(AlertDialog dialog, byte[] result)
  {
    // dialogBusy keeps it to one answer per dialog: a button that answered and then closes the
    // dialog makes the dismiss path answer nothing.
    if (!dialogBusy)
    {
      dialogBusy = true;
      MainGarleRaClass.libIO(12, result == null ? 0 : result.length, result);
    }
    // Closes even when the answer had already been sent.
    dialog.dismiss();
  }

  public static void setSpinnerPrompt(Spinner spinner, String prompt)
  {
    spinner.setPrompt(prompt);
  }

  /** Command 79: the strip items (command id, kind; icon i is apc.getIconId(i)) and the drop-down lists.
   *  Layout: group start, child strip start, item count, per item command id and kind,
   *  list count, per list its command id and its entries as a string list. */
  public static void loadResourceTable(byte[] data)
  {
    // Bytes 0..3 are not read. Items are 8-byte records from offset 16: with count 3 they sit at
    // 16, 24 and 32, and the list count at 40.
    groupStart = MainGarleRaClass.getDword(data, 4);
    childStripStart = MainGarleRaClass.getDword(data, 8);
    int count = MainGarleRaClass.getDword(data, 12);
    int pos = 16;
    itemCommands = new int[count];
    stripKinds = new int[count];
    stripChecked = new boolean[count];
    stripIcons = new BitmapDrawable[count];
    for (int i = 0; i < count; i++, pos += 8)
    {
      itemCommands[i] = MainGarleRaClass.getDword(data, pos);
      stripKinds[i] = MainGarleRaClass.getDword(data, pos + 4);
      // The icon comes from apc by item index, not by command id; the drawable must be a
      // BitmapDrawable.
      stripIcons[i] = (BitmapDrawable) MainGarleRaClass.thisClass.getResources().getDrawable(MainGarleRaClass.apc.getIconId(i));
    }
    int lists = MainGarleRaClass.getDword(data, pos);
    pos += 4;
    listIds = new int[lists];
    listItems = new String[lists][];
    for (int i = 0; i < lists; i++)
    {
      listIds[i] = MainGarleRaClass.getDword(data, pos);
      // Copies all bytes after the list id. LoginInfo reads the list from the start, and pos is
      // moved past it below.
      byte[] strings = new byte[data.length - pos - 4];
      System.arraycopy(data, pos + 4, strings, 0, strings.length);
      LoginInfo entries = new LoginInfo(strings, (byte) 0);
      listItems[i] = entries.getStrings(0, entries.count() - 1);
      // The colour lists carry their palette as dialog 2011 does: title, colour count, r, g, b...
      if (listIds[i] == 1610 || listIds[i] == 1611)
        iconColors = entries.getInts(entries.getInt(1) * 3 + 1);
      // pos must land on the next list's id: 8 + 4 per entry + 2 per character. Two entries "ab"
      // and "c" take 22 bytes.
      pos += 8 + 4 * entries.count();
      for (String entry : listItems[i])
        pos += 2 * entry.length();
    }
  }

  /** Read count rows (id if withIds, entry count, entries) from offset on; with onlyRow >= 0 keep just that row. */
  public static void readIndexedTable(boolean withIds, int[] ids, int[][] table, byte[] data, int count, int offset, int onlyRow)
  {
    // ids and table must hold at least count rows.
    for (int i = 0; i < count; i++)
    {
      if (withIds)
        ids[i] = MainGarleRaClass.getDword(data, offset);
      int entries = MainGarleRaClass.getDword(data, offset + 4);
      offset += 8;
      // Rows that are not kept are still skipped by their size, and their table slot is left
      // unchanged.
      if (onlyRow < 0 || onlyRow == i)
      {
        table[i] = new int[entries];
        for (int j = 0; j < entries; j++)
          table[i][j] = MainGarleRaClass.getDword(data, offset + 4 * j);
      }
      // A row of 2 entries takes 16 bytes with its id and count.
      offset += 4 * entries;
    }
  }

  /** Command 57: show or hide the strip bars; the main bar shows row defaultSelection of the option table. */
  public static void setStripVisible(boolean visible)
  {
    // A defaultSelection beyond the table leaves the main bar on its current group.
    if (visible && defaultSelection < stripTable.length)
      MainGarleRaClass.stripBarMain.stripLayout.selectGroup(defaultSelection);
    MainGarleRaClass.stripBarMain.setBarShown(visible);
  }

  /** Check or uncheck a strip item and redraw it. */
  public static void selectStripItem(IconButton button, boolean checked)
  {
    // The button id is the item's index into stripChecked.
    stripChecked[button.getId()] = checked;
    button.invalidate();
  }

  /** Message box; mbFlags are the engine's MB_ flags, whose low 4 bits name the buttons. For the engine
   *  (update false) each button answers its IDOK..IDNO code through RespondFromPopup, Back the cancel code. */
  public static void showMessage(int mbFlags, String title, String text, boolean update)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
    builder.setTitle(title);
    builder.setMessage(text);
    // With update no listener is set, and Back answers nothing; mbFlags is not used.
    if (update)
    {
      // A message of the Java side: the engine waits for no answer
      builder.setPositiveButton(okLabel, null).show();
      return;
    }
    // What Back answers. It is IDCANCEL where a Cancel button exists, otherwise IDABORT, IDNO or
    // IDOK for the button set.
    int cancelCode = 2;
    switch (mbFlags & 0x0F)
    {
      case 1: // OK, Cancel
        builder.setPositiveButton(okLabel, new PopupButton1Listener(update));
        builder.setNegativeButton(cancelLabel, new PopupButton2Listener(update));
        break;
      case 2: // Abort, Retry, Ignore
        builder.setPositiveButton(abortLabel, new PopupChoice3Listener(update));
        builder.setNeutralButton(retryLabel, new PopupButton4Listener(update));
        builder.setNegativeButton(ignoreLabel, new PopupChoice5Listener(update));
        cancelCode = 3;
        break;
      case 3: // Yes, No, Cancel
        builder.setPositiveButton(yesLabel, new PopupButton6Listener(update));
        builder.setNeutralButton(altLabel, new PopupButton7Listener(update));
        builder.setNegativeButton(cancelLabel, new PopupButton2Listener(update));
        break;
      case 4: // Yes, No
        builder.setPositiveButton(yesLabel, new PopupButton6Listener(update));
        // "No" uses altLabel here and in the Yes, No, Cancel case.
        builder.setNegativeButton(altLabel, new PopupButton7Listener(update));
        cancelCode = 7;
        break;
      case 5: // Retry, Cancel
        builder.setPositiveButton(retryLabel, new PopupButton4Listener(update));
        builder.setNegativeButton(cancelLabel, new PopupButton2Listener(update));
        break;
      default: // OK
        builder.setPositiveButton(okLabel, new PopupButton1Listener(update));
        cancelCode = 1;
        break;
    }
    builder.setOnCancelListener(new PopupCancelListener(cancelCode, update));
    builder.show();
  }

  /** Command 52: choose one item from a list, or enter the value at once when there is no list.
   *  Ids above 999 are read by apc. Ids 1 and 23 carry a FileHeader: strings title, range message
   *  (two %d) and error text; alternative strings the items, "other value..." among them; values
   *  the input kind of "other value..." (0 none, > 0 last item, < 0 first item), minimum and maximum. */
  public static void showChoiceDialog(int type, byte[] data, int size)
  {
    // Cleared first so titles, items and ranges of the last dialog do not carry over.
    clearState();
    if (type > 999)
      MainGarleRaClass.apc.applyOption(type, null, null, data);
    else
    {
      // values 0..2 become the input kind, minimum and maximum that dialog 6 reads as colorIndex,
      // backgroundIndex and colorCount.
      FileHeader header = new FileHeader(data);
      pendingTitle = firstLabel = header.strings[0];
      secondLabel = header.strings[1];
      dialogTitle = header.strings[2];
      choiceItems = header.altStrings;
      colorIndex = header.values[0];
      backgroundIndex = header.values[1];
      colorCount = header.values[2];
    }
    // Without items the value is entered at once. dialogBusy is cleared so dialog 6 can answer,
    // and the dialog is rebuilt with this state.
    if (choiceItems == null || choiceItems.length == 0)
    {
      dialogBusy = false;
      MainGarleRaClass.thisClass.removeDialog(6);
      MainGarleRaClass.thisClass.showDialog(6);
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
    builder.setTitle(pendingTitle);
    // Choosing an item, Back and the menu key each have a listener.
    builder.setItems(choiceItems, new ItemChoiceClickListener(choiceItems));
    builder.setOnCancelListener(new CancelDismissListener());
    builder.setOnKeyListener(new MenuKeyDismissListener());
    builder.show();
  }

  /** Command 52, type 14: open the file manager. The packet is a LoginInfo string list: title, start folder,
   *  then as decimal numbers the FileDialogMode ordinal, the default filter index, the number of filters n and
   *  the number of history entries h; then the default file name, the initial selection, the n filter labels
   *  ("Name (*.ext;*.ext2)"), the h history entries ("*...*source*target") and the 37 texts of the dialog.
   *  In mode FILE_SAVEDIRECT it uploads the file the engine saved: the start folder is that file (the cache path of
   *  the save answer), the initial selection its target; to Dropbox ("Dropbox/dir/name") the dialog stays hidden. */
  public static void handleFileAction(byte[] data)
  {
    LoginInfo request = new LoginInfo(data);
    int[] numbers = request.getInts(5);
    java.util.List<String> values = request.getValues();
    // Index layout: 0 title, 1 folder, 2..5 numbers, 6 default name, 7 initial selection, then
    // filters, history and texts. With n 2 and h 1, filters are 8 and 9, history 10, and texts
    // start at 11.
    int history = 8 + numbers[2], texts = history + numbers[3];
    MainGarleRaClass activity = MainGarleRaClass.thisClass;
    activity.openFileDialog();
    // The last argument shows the dialog unless it is FILE_SAVEDIRECT to a target that is not
    // Google Drive.
    activity.mFileManager = new FileDialog(activity, activity.fileDialogFrame, FileDialogMode.values()[numbers[0]],
      values.subList(8, history).toArray(new String[0]), request.getString(0), request.getString(1), request.getString(6),
      request.getString(7), values.subList(history, texts).toArray(new String[0]), numbers[1],
      values.subList(texts, values.size()).toArray(new String[0]),
      numbers[0] != FileDialogMode.FILE_SAVEDIRECT.ordinal() || request.getString(7).startsWith("Google Drive"));
    String target = request.getString(7);
    // FILE_SAVEDIRECT onto Google Drive uploads the file the engine saved: the start folder is that file, the initial
    // selection its Drive path, the first two history entries the account strings of the save's answer (folder, file id).
    // After a save to Evernote or to reopen from there: the start folder is the attachment's Evernote path, the default
    // file name the local file, the initial selection the GUID of the attachment that the save replaces (or empty)
    if (numbers[0] == FileDialogMode.FILE_SAVEDIRECT.ordinal() && target.startsWith("Google Drive"))
      activity.mFileManager.uploadToGoogle(new java.io.File(request.getString(1)), values.get(history), values.get(history + 1));
    else if (numbers[0] == FileDialogMode.FILE_SAVEDIRECT.ordinal())
      activity.mFileManager.uploadToDropbox(target.substring(target.indexOf('/'), target.lastIndexOf('/') + 1), new java.io.File(request.getString(1)));
    else if (numbers[0] == FileDialogMode.FILE_SAVEDIRECT_EVERNOTE.ordinal())
    {
      java.io.File saved = new java.io.File(request.getString(6));
      activity.mFileManager.setEvernoteCredentials(saved.getName(), request.getString(7));
      activity.mFileManager.uploadToEvernote(request.getString(1), saved);
    }
    else if (numbers[0] == FileDialogMode.FILE_LOADDIRECT_EVERNOTE.ordinal())
      activity.mFileManager.reopenEvernote(request.getString(1).substring(EvernoteStorage.displayName.length()), request.getString(6));
  }

  /** Build the dialog of the given id for the Activity. */
  public Dialog createDialog(int id)
  {
    // Ids above 999 go to apc. Unknown ids below give null.
    if (id > 999)
      return createAppDialog(id);
    switch (id)
    {
      case 3:
        return createColorDialog();
      case 6:
        return createInputDialog();
      case characterDialog:
        return createCharacterDialog();
      case stripDialog:
        return createStripDialog();
      case sizeDialog:
        return createSizeDialog();
      case offsetDialog:
        return createOffsetDialog();
      case exportDialog:
        return createExportDialog();
      case helpDialog:
        return createHelpDialog();
      case registerDialog:
        return createRegisterDialog();
      case newsletterDialog:
        return createNewsletterDialog();
      case reportDialog:
        return createReportDialog();
      case fieldsDialog:
        return createFieldsDialog();
      case optionDialog:
        return createOptionDialog();
    }
    return null;
  }

  /** Dialog 3: a grid of the palette's colours; in background mode (colorCount != 0) cell 0 is "automatic".
   *  An engine request (pickerMode 1) brings its palette in the command 52 packet. */
  private Dialog createColorDialog()
  {
    MainGarleRaClass activity = MainGarleRaClass.thisClass;
    // A negative backgroundIndex names the apc option that loads the palette of the request's
    // packet.
    if (pickerMode == 1 && backgroundIndex < 0)
      MainGarleRaClass.apc.applyOption(-backgroundIndex, null, null, MainGarleRaClass.smDataGlobal);
    GridView grid = (GridView) activity.getLayoutInflater().inflate(LayoutIds.colorPicker, null);
    // In background mode one extra cell ("automatic") comes first, and backgroundIndex is
    // preselected instead of colorIndex.
    int holes = colorCount != 0 ? 1 : 0;
    SwatchGridAdapter adapter = new SwatchGridAdapter(this, activity, holes != 0 ? backgroundIndex : colorIndex, colorPalette, holes);
    grid.setNumColumns(adapter.columns);
    grid.setAdapter(adapter);
    grid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(dialogTitle).setView(grid).create();
    grid.setOnItemClickListener(new ListSelectionListener(this, dialog));
    dialog.setOnDismissListener(new StatusRefreshDismissListener(this));
    // Kept so answerRequest can read the checked cell when dialog 3 answers without text.
    listView = grid;
    return dialog;
  }

  /** Dialog 6: enter a value of the kind colorIndex (an InputCheck) in the range backgroundIndex..colorCount. */
  private Dialog createInputDialog()
  {
    MainGarleRaClass activity = MainGarleRaClass.thisClass;
    // The sign only told where "other value..." sits among the items, so the kind is taken without
    // it.
    colorIndex = Math.abs(colorIndex);
    EditText input = new EditText(activity);
    input.setText(inputText);
    input.setHint(hintText);
    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(firstLabel).setMessage(detailText).setView(input)
      .setPositiveButton(okLabel, null).setNegativeButton(cancelLabel, null).create();
    // The OK listener set on show replaces the builder's, so an invalid value keeps the dialog
    // open.
    setOkListener(dialog, new InputConfirmListener(this, input, input, dialog));
    dialog.setOnDismissListener(new ApplyOnDismissListener(this));
    return dialog;
  }

  /** Hide the soft keyboard of the input dialog before its value is checked. */
  void hideKeyboard(View anchor)
  {
    ((InputMethodManager) anchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(anchor.getWindowToken(), 0);
  }

  /** Answer the pending request code with the text entered or chosen; without a text, with the colour chosen in dialog 3. */
  void answerRequest(int code, String text)
  {
    // The help search is not an engine answer: dialogBusy stays as it is.
    if (code == 5376)
    {
      // Search the help page: its buttons now end the search, find the next match and search again
      searchText = text;
      helpBrowsing = false;
      ((Button) activeView.findViewById(R.id.HelpButton0)).setText(activeDialogData.strings[3]);
      ((Button) activeView.findViewById(R.id.HelpButton1)).setText(activeDialogData.strings[4]);
      ((Button) activeView.findViewById(R.id.HelpButton2)).setText(activeDialogData.strings[2]);
      ((WebView) activeView.findViewById(R.id.HelpView)).findAllAsync(text);
      return;
    }
    // Set before sending, so the dismiss listener that follows sends no empty answer.
    dialogBusy = true;
    if (text == null)
    {
      byte[] index = new byte[4];
      // The checked cell as 4 bytes; with nothing checked this is ListView's INVALID_POSITION, -1.
      MainGarleRaClass.putDword(index, 0, listView.getCheckedItemPosition());
      MainGarleRaClass.libIO(12, 4, index);
      return;
    }
    // Marker byte 1, the UTF-16LE text, and two zero bytes as terminator. "ab" gives 01 61 00 62
    // 00 00 00, 7 bytes.
    byte[] chars = text.getBytes(StandardCharsets.UTF_16LE);
    byte[] answer = new byte[chars.length + 3];
    answer[0] = 1;
    System.arraycopy(chars, 0, answer, 1, chars.length);
    MainGarleRaClass.libIO(12, answer.length, answer);
  }

  /** The pending request code ended without a choice: the engine gets the empty answer. */
  void answerEmpty(int code, String unused)
  {
    // a help search (5376) that ended without a text leaves the help open: it answers when it closes
    if (!dialogBusy && code != 5376)
    {
      dialogBusy = true;
      MainGarleRaClass.libIO(12, 0, null);
    }
  }

  /** Let the listener handle the OK button of the dialog; the dialog closes when the listener closes it. */
  static void setOkListener(final AlertDialog dialog, final View.OnClickListener listener)
  {
    // Done on show because getButton gives null before the dialog is shown. A listener set
    // directly on the button also skips the automatic dismiss.
    dialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      public void onShow(DialogInterface shown)
      {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
      }
    });
  }

  /** The entries of a list in the string list data: its count at pos, then the entries. */
  private static String[] readList(LoginInfo data, int pos)
  {
    // The caller moves pos by the count plus one slot for the count itself.
    String[] entries = new String[data.getInt(pos)];
    for (int i = 0; i < entries.length; i++)
      entries[i] = data.getString(pos + 1 + i);
    return entries;
  }

  private static Spinner fillSpinner(View view, int id, String[] entries, int selection)
  {
    Spinner spinner = (Spinner) view.findViewById(id);
    spinner.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, entries));
    // The selection must be an index into entries.
    spinner.setSelection(selection);
    return spinner;
  }

  /** Character format. The packet is a string list after the dialog id: title, captions of the foreground and
   *  background colour buttons, the name of "automatic", labels of bold, italic, underline, strike, caps and hidden;
   *  font, size and style index, style flags (ApplyStyleClickListener's bits), undetermined flags, foreground and
   *  background colour, colour spinner index; then lists, each its count and entries: fonts, sizes, styles,
   *  colour spinner entries, and the colours as name, red, green, blue. */
  private Dialog createCharacterDialog()
  {
    byte[] packet = MainGarleRaClass.smDataGlobal;
    // The first 8 bytes of the packet come before the string list.
    LoginInfo data = new LoginInfo(Arrays.copyOfRange(packet, 8, packet.length), (byte) 0);
    clearState();
    firstLabel = data.getString(1);
    secondLabel = data.getString(2);
    hintText = data.getString(3);
    // Bit i is the ticked state of box i; checkFlags marks the boxes whose state is undetermined.
    int flags = data.getInt(13);
    checkFlags = (byte) data.getInt(14);
    colorIndex = data.getInt(15);
    backgroundIndex = data.getInt(16);
    // The lists start after the 18 single values, indexes 0..17.
    int pos = 18;
    String[] fonts = readList(data, pos);
    pos += fonts.length + 1;
    // One extra, empty slot lets the size spinner show no size. With "8", "10" and "12" it has 4
    // entries and fontSizes {8, 10, 12}.
    String[] sizes = Arrays.copyOf(readList(data, pos), data.getInt(pos) + 1);
    // sizes is count + 1 long, so this moves pos past the count and its entries like the other
    // lists.
    pos += sizes.length;
    fontSizes = new int[sizes.length - 1];
    for (int i = 0; i < fontSizes.length; i++)
      fontSizes[i] = Integer.parseInt(sizes[i]);
    sizes[fontSizes.length] = "";
    String[] styles = readList(data, pos);
    pos += styles.length + 1;
    String[] colorEntries = readList(data, pos);
    pos += colorEntries.length + 1;
    int colors = data.getInt(pos);
    colorNames = new String[colors];
    colorPalette = new int[3 * colors];
    for (int i = 0; i < colors; i++)
    {
      // Each colour takes four slots: name, red, green, blue. Colour 2 has its name at pos + 9 and
      // its red, green and blue at pos + 10..12.
      colorNames[i] = data.getString(pos + 1 + 4 * i);
      for (int j = 0; j < 3; j++)
        colorPalette[3 * i + j] = data.getInt(pos + 2 + 4 * i + j);
    }

    // createForm sets form, which the next line and text() read.
    AlertDialog dialog = createForm(R.layout.dlg_character, data.getString(0));
    View view = form;
    Spinner font = fillSpinner(view, R.id.charFont, fonts, data.getInt(10));
    Spinner size = fillSpinner(view, R.id.charSize, sizes, data.getInt(11));
    Spinner style = fillSpinner(view, R.id.charStyle, styles, data.getInt(12));
    Spinner colorSpinner = fillSpinner(view, R.id.charColorSpinner, colorEntries, data.getInt(17));
    int[] checkIds = { R.id.charBold, R.id.charItalic, R.id.charUnderline, R.id.charStrike, R.id.charCaps, R.id.charHidden };
    CheckBox[] checks = new CheckBox[6];
    for (int i = 0; i < 6; i++)
    {
      checks[i] = (CheckBox) view.findViewById(checkIds[i]);
      checks[i].setText(data.getString(4 + i));
      checks[i].setChecked((flags & (1 << i)) != 0);
    }
    // Listeners are attached after the boxes get their initial state, so that state clears no
    // undetermined bit.
    checks[0].setOnCheckedChangeListener(new ClearBit1CheckListener(this));
    checks[1].setOnCheckedChangeListener(new ClearBit2CheckListener(this));
    // Underline and strike each get the other's box.
    checks[2].setOnCheckedChangeListener(new ExclusiveBit4CheckListener(this, checks[3]));
    checks[3].setOnCheckedChangeListener(new ExclusiveBit4SyncCheckListener(this, checks[2]));
    checks[4].setOnCheckedChangeListener(new ClearBit8CheckListener(this));
    checks[5].setOnCheckedChangeListener(new ClearBit16CheckListener(this));

    // The colour buttons get their captions as dialog 3 gives them when it closes
    ColorButtonClass foreground = (ColorButtonClass) view.findViewById(R.id.charForeground);
    ColorButtonClass background = (ColorButtonClass) view.findViewById(R.id.charBackground);
    foreground.setOnClickListener(new ColorSelectAutoListener(this, foreground));
    background.setOnClickListener(new ColorSelectManualListener(this, background));
    // Runs the refresh dialog 3 runs on closing, once per button, to give each its caption.
    // colorButton, dialogTitle and colorCount must be set before each call; the foreground call
    // relies on colorCount 0 from clearState.
    colorButton = foreground;
    dialogTitle = firstLabel;
    new StatusRefreshDismissListener(this).onDismiss(null);
    colorButton = background;
    dialogTitle = secondLabel;
    colorCount = 1;
    new StatusRefreshDismissListener(this).onDismiss(null);

    setOkListener(dialog, new ApplyStyleClickListener(this, font, size, style, checks[0], checks[1], checks[2], checks[3],
      checks[4], checks[5], colorSpinner, dialog));
    return dialog;
  }

  // ***** Form dialogs of command 52: size, offset and angle, export settings, help, registration, newsletter, report, three texts, one option *****
  // Their packet is a FileHeader (strings, alternative strings, values); what each holds is said at its builder.

  /** The export settings dialog: separator, quotation mark, line end, and the separator typed for "other". */
  public Spinner spinnerFirst, spinnerSecond, spinnerThird;
  public EditText inputField;

  /** The content of the form being built. */
  private View form;

  /** A form of the given layout with OK and Cancel; closing it without an answer answers empty. */
  private AlertDialog createForm(int layout, String title)
  {
    // Every builder must call this before text(), which looks up views in form.
    form = MainGarleRaClass.thisClass.getLayoutInflater().inflate(layout, null);
    AlertDialog dialog = new AlertDialog.Builder(MainGarleRaClass.thisClass).setTitle(title).setView(form)
      .setPositiveButton(okLabel, null).setNegativeButton(cancelLabel, null).create();
    // Both buttons have no listener of their own, so OK only acts through setOkListener.
    dialog.setOnDismissListener(new SaveOnDismissListener(this));
    return dialog;
  }

  private TextView text(int id, String text)
  {
    TextView view = (TextView) form.findViewById(id);
    view.setText(text);
    return view;
  }

  /** Size and scaling. Strings: title, labels of width %, height %, width, height, fifth value, "lock proportions";
   *  alternative strings: the texts of those five fields; values: original width and height (twips), proportions locked. */
  private Dialog createSizeDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    AlertDialog dialog = createForm(R.layout.dlg_size, data.strings[0]);
    int[] ids = { R.id.SizeX, R.id.SizeY, R.id.SizeW, R.id.SizeH, R.id.SizeR };
    int[] labels = { R.id.SizeXLabel, R.id.SizeYLabel, R.id.SizeWLabel, R.id.SizeHLabel, R.id.SizeRLabel };
    EditText[] fields = new EditText[5];
    for (int i = 0; i < 5; i++)
    {
      text(labels[i], data.strings[i + 1]);
      fields[i] = (EditText) text(ids[i], data.altStrings[i]);
    }
    CheckBox lock = (CheckBox) text(R.id.SizeLock, data.strings[6]);
    lock.setChecked(data.values[2] != 0);
    // The original size in twips, from which the watchers derive percentages and the lock's
    // proportion.
    int width = data.values[0], height = data.values[1];
    // Each field's watcher gets its own field, its axis's original measure, the other field of
    // that axis, the lock and the other axis's pair. The fifth field has none.
    fields[0].addTextChangedListener(new PercentTextWatcher(this, fields[0], width, fields[2], lock, fields[1], fields[3], height));
    fields[1].addTextChangedListener(new GuardedPercentTextWatcher(this, fields[1], height, fields[3], lock, fields[0], fields[2], width));
    fields[2].addTextChangedListener(new PercentSyncWatcher(this, fields[2], width, fields[0], lock, fields[1], fields[3], height));
    fields[3].addTextChangedListener(new ReversePercentSyncWatcher(this, fields[3], height, fields[1], lock, fields[0], fields[2], width));
    lock.setOnCheckedChangeListener(new CheckBoxSyncListener(this, lock, fields[0], fields[1], fields[2], fields[3], width, height));
    setOkListener(dialog, new FormSubmitListener(this, fields[0], fields[1], fields[2], fields[3], fields[4], dialog));
    return dialog;
  }

  /** Offset and angle. Strings: title, labels of x, y, angle, "enabled"; values: maximum x and y, x, y (twips), angle, enabled. */
  private Dialog createOffsetDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    AlertDialog dialog = createForm(R.layout.dlg_offset, data.strings[0]);
    CheckBox enabled = (CheckBox) text(R.id.OffsetEnable, data.strings[4]);
    enabled.setChecked(data.values[5] != 0);
    // x and y are shown as measures from twips, each with its maximum from values 0 and 1; the
    // angle is a plain integer.
    setOkListener(dialog, new ValidateAndSaveClickListener(this,
      (EditText) text(R.id.OffsetX, FileHeader.formatMeasure(data.values[2])), text(R.id.OffsetXLabel, data.strings[1]), data.values[0],
      (EditText) text(R.id.OffsetY, FileHeader.formatMeasure(data.values[3])), text(R.id.OffsetYLabel, data.strings[2]), data.values[1],
      (EditText) text(R.id.Angle, "" + data.values[4]), text(R.id.AngleLabel, data.strings[3]), enabled, dialog));
    return dialog;
  }

  /** Export settings. Strings: title, labels of separator, quotation mark, line end, the "other" separator;
   *  alternative strings: the five separators (the fifth is "other"), three quotation marks, three line ends; values: the three choices. */
  private Dialog createExportDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    AlertDialog dialog = createForm(R.layout.dlg_export, data.strings[0]);
    text(R.id.SeparatorLabel, data.strings[1]);
    text(R.id.QuoteLabel, data.strings[2]);
    text(R.id.LineEndLabel, data.strings[3]);
    inputField = (EditText) text(R.id.SeparatorOther, data.strings[4]);
    inputField.setOnFocusChangeListener(new FocusSelectListener(this));
    // altStrings must hold at least 11 entries: 0..4 separators, 5..7 quotation marks, 8..10 line
    // ends. Separator 4 is "other".
    spinnerFirst = fillSpinner(form, R.id.Separator, Arrays.copyOfRange(data.altStrings, 0, 5), data.values[0]);
    spinnerFirst.setOnItemSelectedListener(new SpinnerSelectionListener(this));
    // the spinner reports no first selection, so the field starts as that selection wants
    inputField.setVisibility(data.values[0] == 4 ? View.VISIBLE : View.GONE);
    spinnerSecond = fillSpinner(form, R.id.Quote, Arrays.copyOfRange(data.altStrings, 5, 8), data.values[1]);
    spinnerThird = fillSpinner(form, R.id.LineEnd, Arrays.copyOfRange(data.altStrings, 8, 11), data.values[2]);
    setOkListener(dialog, new ExportSettingsClickListener(this, dialog));
    return dialog;
  }

  /** Help. Strings: URL of the page, "close", "search", "end search", "find next", "top", title and hint of the search input.
   *  It opens browsing (helpBrowsing): close, search, top; a search (answerRequest, code 5376) turns the buttons to end search, find next, search. */
  private Dialog createHelpDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    // No createForm: the help has no OK or Cancel. form is still set because text() reads it.
    form = MainGarleRaClass.thisClass.getLayoutInflater().inflate(R.layout.dlg_help, null);
    AlertDialog dialog = new AlertDialog.Builder(MainGarleRaClass.thisClass).setView(form).create();
    dialog.setOnDismissListener(new SaveOnDismissListener(this));
    WebView web = (WebView) form.findViewById(R.id.HelpView);
    web.loadUrl(data.strings[0]);
    // Starts browsing, with no search text left from an earlier help.
    helpBrowsing = true;
    searchText = "";
    Button close = (Button) text(R.id.HelpButton0, data.strings[1]);
    Button search = (Button) text(R.id.HelpButton1, data.strings[2]);
    // The third button shows "top" while browsing; a search relabels it "search".
    Button top = (Button) text(R.id.HelpButton2, data.strings[5]);
    close.setOnClickListener(new ModeToggleClickListener(this, dialog, close, data, search, top, web));
    search.setOnClickListener(new FindNextOrToggleClickListener(this, form, data, web));
    top.setOnClickListener(new ToggleViewClickListener(this, web, form, data));
    return dialog;
  }

  /** Registration. Strings: title, labels of the five fields (the second is the e-mail address), the question when the
   *  address is empty, the message when it is not valid; alternative strings: the items of the choice list. */
  private Dialog createRegisterDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    AlertDialog dialog = createForm(R.layout.dlg_register, data.strings[0]);
    int[] ids = { R.id.RegEdit0, R.id.RegEdit1, R.id.RegEdit2, R.id.RegEdit3, R.id.RegEdit4 };
    int[] labels = { R.id.RegEdit0Label, R.id.RegEdit1Label, R.id.RegEdit2Label, R.id.RegEdit3Label, R.id.RegEdit4Label };
    EditText[] fields = new EditText[5];
    for (int i = 0; i < 5; i++)
    {
      text(labels[i], data.strings[i + 1]);
      // The fields start empty; only their labels come from the packet.
      fields[i] = (EditText) form.findViewById(ids[i]);
    }
    Spinner choice = fillSpinner(form, R.id.RegSpinner, data.altStrings, 0);
    setOkListener(dialog, new SubmitFormClickListener(this, fields[0], fields[1], fields[2], fields[3], fields[4],
      choice, data.strings[6], data.strings[7], dialog));
    return dialog;
  }

  /** Newsletter sign-up. Strings: title, labels of name, e-mail address and country, the text added to a label whose
   *  field is empty, the messages of success and failure; alternative strings: the countries. */
  private Dialog createNewsletterDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    AlertDialog dialog = createForm(R.layout.dlg_newsletter, data.strings[0]);
    setOkListener(dialog, new SendMailClickListener(this, (EditText) form.findViewById(R.id.MailName),
      (EditText) form.findViewById(R.id.MailAddress), fillSpinner(form, R.id.MailCountry, data.altStrings, 0),
      text(R.id.MailNameLabel, data.strings[1]), data.strings[4], text(R.id.MailAddressLabel, data.strings[2]),
      text(R.id.MailCountryLabel, data.strings[3]), data.strings[5], dialog, data.strings[6]));
    return dialog;
  }

  /** Report (OK and Cancel close it). Strings: title, the text shown, label of the write button, title of the report; alternative strings:
   *  four lines shown under the text, the file to write, the question when it exists, the engine's text of the report,
   *  the message when it is written. */
  private Dialog createReportDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    AlertDialog dialog = createForm(R.layout.dlg_report, data.strings[0]);
    // The text, then the first four alternative strings, each on its own line.
    text(R.id.ReportText, data.strings[1] + "\n" + TextUtils.join("\n", Arrays.copyOfRange(data.altStrings, 0, 4)));
    text(R.id.ReportWrite, data.strings[2]).setOnClickListener(new OverwriteCheckClickListener(this, data));
    return dialog;
  }

  /** Three texts. Strings: title, the labels of the three fields; alternative strings: their texts. */
  private Dialog createFieldsDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    AlertDialog dialog = createForm(R.layout.dlg_fields, data.strings[0]);
    text(R.id.Field0Label, data.strings[1]);
    text(R.id.Field1Label, data.strings[2]);
    text(R.id.Field2Label, data.strings[3]);
    setOkListener(dialog, new EncodeFieldsClickListener(this, (EditText) text(R.id.Field0, data.altStrings[0]),
      (EditText) text(R.id.Field1, data.altStrings[1]), (EditText) text(R.id.Field2, data.altStrings[2]), dialog));
    return dialog;
  }

  /** One option. Strings: title, the text shown, the option's label; values: the option is ticked. */
  private Dialog createOptionDialog()
  {
    FileHeader data = new FileHeader(MainGarleRaClass.smDataGlobal);
    AlertDialog dialog = createForm(R.layout.dlg_option, data.strings[0]);
    text(R.id.OptionText, data.strings[1]);
    CheckBox option = (CheckBox) text(R.id.Option, data.strings[2]);
    option.setChecked(data.values[0] != 0);
    // Ticked answers the byte 1, unticked answers empty.
    setOkListener(dialog, new CheckboxSubmitClickListener(this, option, dialog));
    return dialog;
  }

  /** Show (up) or end the marking of the search matches on the help page. */
  static void setFindIsUp(WebView webView, boolean up)
  {
    // Showing needs no call here; only ending the search clears the highlights.
    if (!up)
      webView.clearMatches();
  }

  /** Write the report file: its title, the engine's text and the device's data; then show the message. */
  static void reportDeviceInfo(String path, String title, String text, String message)
  {
    DisplayMetrics metrics = MainGarleRaClass.thisClass.getResources().getDisplayMetrics();
    try
    {
      // The writer is closed before the message is shown.
      try (FileWriter out = new FileWriter(path))
      {
        // Memory in MB: 268435456 bytes give 256.
        out.write(title + "\n" + text + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
          + " (API " + Build.VERSION.SDK_INT + ")\nScreen: " + metrics.widthPixels + " x " + metrics.heightPixels + ", " + metrics.densityDpi
          + " dpi\nMemory: " + Runtime.getRuntime().maxMemory() / 1048576 + " MB\n");
      }
      UpdateUtils.showMessage(message);
    }
    catch (IOException e)
    {
      // update true: an error box with the path that the engine does not wait on.
      showMessage(16, errorLabel, path, true);
    }
  }

  // File manager (command 52 id 14): filter labels
  /** Number of patterns of a filter label "Name (*.ext;*.ext2)", their extensions (".ext") in choiceItems; 0 for all files. */
  public static int parseChoices(String filter)
  {
    choiceItems = null;
    // The last '(' is taken, so a name with parentheses of its own still works.
    int open = filter == null ? -1 : filter.lastIndexOf('(');
    int close = open < 0 ? -1 : filter.indexOf(')', open);
    // No "(...)" means all files, and choiceItems stays null.
    if (close < 0)
      return 0;
    // "Text (*.txt;*.csv)" gives {".txt", ".csv"} and returns 2.
    String[] patterns = filter.substring(open + 1, close).split("[;, ]+");
    for (int i = 0; i < patterns.length; i++)
    {
      // A single pattern that is not "*.ext", "*.*" included, makes it all files. So does "()",
      // which splits into one empty pattern.
      if (!patterns[i].startsWith("*.") || patterns[i].equals("*.*"))
        return 0;
      patterns[i] = patterns[i].substring(1);
    }
    choiceItems = patterns;
    return patterns.length;
  }

  // ***** Strip customization (dialog stripDialog) *****

  /** Highlighted row of the customization's icon list, -1 for none. */
  public static int lastListIndex = -1;

  /** Edit the rows of the option table on a strip in edit mode, in backupTable, a copy of stripTable.
   *  The command 52 packet is a FileHeader: strings title, Insert, Remove, title and text of the reset
   *  question, Reset; alternative strings the names of the table's rows, then those of the strip items. */
  private Dialog createStripDialog()
  {
    MainGarleRaClass activity = MainGarleRaClass.thisClass;
    FileHeader header = new FileHeader(MainGarleRaClass.smDataGlobal);
    clearState();
    int rows = stripTable.length;
    // Edits go to backupTable. Each row is cloned, so Cancel leaves stripTable as it was.
    int[] indexes = new int[rows], itemIds = new int[itemCommands.length];
    backupTable = new int[rows][];
    for (int i = 0; i < rows; i++)
    {
      backupTable[i] = stripTable[i].clone();
      indexes[i] = i;
    }
    for (int i = 0; i < itemIds.length; i++)
      itemIds[i] = i;
    String[] rowNames = new String[rows], names = new String[itemIds.length];
    // altStrings must hold the row names first, then one name per strip item.
    System.arraycopy(header.altStrings, 0, rowNames, 0, rows);
    System.arraycopy(header.altStrings, rows, names, 0, names.length);

    View view = activity.getLayoutInflater().inflate(LayoutIds.stripEdit, null);
    StripBarClass strip = (StripBarClass) view.findViewById(ResIds.stripEdit);
    strip.editMode = true;
    ListView list = (ListView) view.findViewById(ResIds.stripItems);
    ItemListAdapter adapter = new ItemListAdapter(activity);
    list.setAdapter(adapter);
    list.setOnItemClickListener(new ItemHighlightListener(this, adapter));
    Spinner spinner = (Spinner) view.findViewById(ResIds.stripRows);
    spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, rowNames));
    spinner.setOnItemSelectedListener(new StripItemSelectedListener(this, indexes, strip, list, adapter, itemIds, names));
    // Only Cancel comes from the builder; the form's four buttons are set below.
    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(header.strings[0]).setView(view).setNegativeButton(cancelLabel, null).create();

    int[] buttons = { ResIds.stripInsert, ResIds.stripRemove, ResIds.stripReset, ResIds.stripSave };
    String[] labels = { header.strings[1], header.strings[2], header.strings[5], okLabel };
    View.OnClickListener[] actions = { new InsertItemClickListener(this, list, strip), new RemoveItemClickListener(this, strip),
      new ConfirmDialogClickListener(this, header, strip), new SaveAndDismissClickListener(this, dialog) };
    for (int i = 0; i < buttons.length; i++)
    {
      Button button = (Button) view.findViewById(buttons[i]);
      button.setText(labels[i]);
      button.setOnClickListener(actions[i]);
    }
    dialog.setOnDismissListener(new ApplyOnDismissListener(this));
    return dialog;
  }

  /** Show row indexes[index] of backupTable on the strip in edit mode. */
  void selectStripIndex(int[] indexes, StripBarClass stripBar, int index)
  {
    stripBar.stripLayout.selectGroup(indexes[index]);
  }

  /** List the strip items that row indexes[index] may hold: group icons go to the main bar's row only. */
  void refreshList(int[] indexes, ListView listView, ItemListAdapter adapter, int[] itemIds, String[] names, int index)
  {
    adapter.clearItems();
    for (int i = 0; i < itemIds.length; i++)
      if (stripKinds[itemIds[i]] != 0 || indexes[index] == defaultSelection)
        adapter.addItem(new ItemView(listView.getContext(), names[i], stripIcons[itemIds[i]], itemIds[i], 0));
    // The list was rebuilt, so no row stays highlighted.
    lastListIndex = -1;
    adapter.notifyDataSetChanged();
  }

  // ***** PlanMaker's own dialogs (ids above 999): function catalog, page setup, name and the others of apc *****

  /** Inflate the layout apc names for the id; apc fills it from the command 52 packet and its listeners answer. */
  private Dialog createAppDialog(int id)
  {
    MainGarleRaClass activity = MainGarleRaClass.thisClass;
    View view = activity.getLayoutInflater().inflate(MainGarleRaClass.apc.getLayoutId(id), null);
    AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
    dialog.setOnCancelListener(new CancelDismissListener());
    // Called before returning, so apc can answer, and set dialogBusy, while filling.
    MainGarleRaClass.apc.applyOption(id, dialog, view, MainGarleRaClass.smDataGlobal);
    return dialogBusy ? null : dialog; // apc closed it while filling: the engine has its answer, nothing to show
  }
}
