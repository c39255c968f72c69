/*
 * Fills the app's dialogs with data from a byte buffer and collects their results when a button is
 * pressed. getLayoutId maps a dialog code to a layout. applyOption skips the buffer's first 8
 * bytes, decodes the rest as a LoginInfo value list or reads the whole buffer as a FileHeader, and
 * then sets the widgets, listeners and DialogFactory static fields for that code. It also stores
 * the code and the dialog, so applyOption must run before onClick, onItemClick and onItemSelected
 * can act on that dialog. onClick reads the widgets kept in editViews, packs their values into a
 * LoginInfo and passes the bytes to DialogFactory.finishDialog; Cancel passes null. sendOption and
 * getStripState drive the PmEditStrip that the constructor looks up.
 */
package garlera.applications.planmaker;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.EditNumeric;
import garlera.applications.allmakers.FileHeader;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.OptionHandler;
import garlera.applications.allmakers.Orientation;
import garlera.applications.allmakers.PaperSize;
import garlera.applications.filemanager.LoginInfo;

// Dialog-related methods for PlanMaker.
public final class AppSpecificsDialogs extends OptionHandler
   implements View.OnClickListener, View.OnFocusChangeListener,
   AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
   /**
    * Drawable ids indexed by strip command index: getIconId returns iconIds[command] directly, so
    * callers must pass 0 to 38 for the 39 entries, and any other value throws
    * ArrayIndexOutOfBoundsException.
    */
   private static final int[] iconIds =
   { R.drawable.strip_main_file, R.drawable.strip_main_edit, R.drawable.strip_main_format,
      R.drawable.strip_main_worksheet, R.drawable.strip_main_kbd, R.drawable.strip_file_new,
      R.drawable.strip_file_open, R.drawable.strip_file_save, R.drawable.strip_file_saveas,
      R.drawable.strip_file_pdfexp, R.drawable.strip_edit_undo, R.drawable.strip_edit_redo,
      R.drawable.strip_edit_cut, R.drawable.strip_edit_copy, R.drawable.strip_edit_paste,
      R.drawable.strip_edit_search, R.drawable.strip_edit_goto, R.drawable.strip_main_zoom,
      R.drawable.strip_extra_freeze, R.drawable.strip_main_headers, R.drawable.strip_format_cell,
      R.drawable.strip_extra_cellalign, R.drawable.strip_format_borders, R.drawable.strip_format_shade,
      R.drawable.strip_extra_functioninsert, R.drawable.strip_extra_sort,
      R.drawable.strip_extra_newcomment, R.drawable.strip_worksheet_insert,
      R.drawable.strip_worksheet_delete, R.drawable.strip_worksheet_prev, R.drawable.strip_worksheet_goto,
      R.drawable.strip_worksheet_next, R.drawable.strip_extra_pref, R.drawable.strip_main_help,
      R.drawable.strip_edit_select, R.drawable.strip_format_face,
      R.drawable.strip_format_size, R.drawable.strip_format_style, R.drawable.strip_format_underline };

   /**
    * Static, so shared by every instance; filling the page setup dialog (code 2015) resets it to
    * false.
    */
   public static boolean settingsChanged = false;

   /**
    * Looked up in the main activity by the constructor; sendOption and getStripState read and
    * change it.
    */
   private PmEditStrip editStrip;
   private DialogFactory owner;
   /**
    * numberList holds the number format dialog's custom format strings, and secondList holds the
    * sample entries used when the chosen category has flag 0x4000 but not 0x8000.
    */
   private ArrayList<String> numberList, secondList;
   /**
    * Read from the dialog data as "1" or otherwise; when false, removeNumberEntry does nothing and
    * refreshNumberList keeps the Delete button disabled.
    */
   private boolean numberListEditable;
   /**
    * selectedNumberIndex is the chosen custom format position and numberListCount the live entry
    * count, which removeNumberEntry decrements. minNumberIndex is the first position that may be
    * deleted; entries before it are fixed.
    */
   private int selectedNumberIndex, numberListCount, minNumberIndex;
   private String captionOne, captionTwo;
   /**
    * Sort dialog texts: secondaryLabel labels the heading checkbox in row-by-row mode and
    * altCheckLabel in the other mode, and defaultChoice is always position 0 of both key spinners.
    */
   private String radioLabelA, radioLabelB, secondaryLabel, altCheckLabel, defaultChoice;
   /**
    * Used by refreshFormatSpinners when no heading label exists, giving entries such as
    * columnPrefix + " AB" or rowPrefix + " 5".
    */
   private String columnPrefix, rowPrefix;
   /**
    * Sort dialog heading checkbox; when checked, spinner entries are taken from sortInfo instead
    * of being built from column letters or row numbers.
    */
   CheckBox labelToggle;
   /**
    * The two sort key spinners; refreshFormatSpinners always gives both the same adapter, so they
    * list identical entries.
    */
   Spinner startSpinner, endSpinner;
   /**
    * Labels decoded from the bytes after the sort FileHeader: first one per column in
    * alphaStart..alphaEnd, then one per row in numericStart..numericEnd.
    */
   private LoginInfo sortInfo;
   /**
    * Row-by-row radio of the sort dialog; when it is checked, the key spinners list columns,
    * otherwise rows.
    */
   RadioButton primaryRadio;
   /**
    * Inclusive, zero-based row (numeric) and column (alpha) ranges of the sort area; a row index r
    * is shown to the user as r + 1.
    */
   private int numericStart, numericEnd, alphaStart, alphaEnd;
   /**
    * Sort option checkboxes; each is checked when its header value is 0, so a stored 0 means the
    * option is on.
    */
   CheckBox optionCheckA, optionCheckB, optionCheckC, optionCheckD;
   private RadioButton secondaryRadio;
   /**
    * Set to true at the start of filling the sort dialog and back to false at its end.
    */
   protected boolean initializing;
   /**
    * The dialog last passed to applyOption; every finishDialog call from the click handlers
    * targets it.
    */
   AlertDialog dialog;
   /**
    * The code last passed to applyOption; onClick uses it to pick the result format and
    * onItemClick only reacts to code 2012.
    */
   private int dialogCode;
   /**
    * Built from the function dialog's values; it supplies the category adapter, the filtered
    * function list and the initial formula text.
    */
   FunctionCatalog choiceAdapter;
   private Spinner primarySpinner;
   Spinner secondarySpinner;
   EditText inputField;
   TextView statusLabel;
   /**
    * Position of the chosen number format category; it is the index into flagsPerChoice for every
    * visibility and refill decision.
    */
   private int selectedIndex;
   /**
    * One bit set per category, parsed from the dialog data; updateSectionVisibility maps each bit
    * to a section of the layout.
    */
   private int[] flagsPerChoice;
   /**
    * Sample entries per language, used by updateCategoryDialog for the language in
    * currentCategory, with subCountPerItem giving each list's length.
    */
   private ArrayList<String> subItemsPerItem[];
   private int subCountPerItem[];
   private int secondListCount;
   /**
    * selectedOption is the sample position in language mode (flag 0x8000), selectedSecondOption
    * the sample position in range mode, and selectedThird the chosen currency index into the
    * per-currency arrays.
    */
   private int selectedOption, selectedSecondOption, selectedThird;
   /**
    * Countdown that keeps the received decimal places from being overwritten while the dialog
    * settles. Setup sets 3 and its own currency refresh leaves 2. The first currency selection
    * event decrements to 1, refreshes without overwriting and leaves 0. The next event goes to -1
    * and writes the currency's decimal places.
    */
   private int pendingRefresh;
   /**
    * Decimal places per currency, aligned by index with the currency spinner entries.
    */
   private int[] valuesPerIndex;
   /**
    * Number of format codes per currency; the codes themselves are in itemsPerIndex at the same
    * index.
    */
   private int[] countsPerIndex;
   private ArrayList<String> itemsPerIndex[];
   /**
    * Widgets whose values onClick packs into the result, in this list's order; each setup method
    * rebuilds or clears it, so the order there fixes the result layout.
    */
   private ArrayList<View> editViews = new ArrayList<View>();
   /**
    * Chosen language position, an index into subItemsPerItem and subCountPerItem.
    */
   private int currentCategory = 0;

   /**
    * Finds the strip view in the main activity's current layout and binds its child views, so that
    * layout must contain PlanMakerStrip before this runs; otherwise the cast or bindViews call
    * fails.
    */
   public AppSpecificsDialogs(DialogFactory ownerDialog)
   {
      selected = 9437184;
      owner = ownerDialog;
      editStrip = (PmEditStrip) MainGarleRaClass.thisClass.findViewById(R.id.PlanMakerStrip);
      editStrip.bindViews();
   }

   /**
    * Always takes the layout's ButtonCancel, whatever the title, sets its text and makes a click
    * dismiss the given dialog through DialogDismissListener. This replaces any click listener set
    * on that button earlier.
    */
   private Button createDialogButton(final AlertDialog dialog, View dialogView, String title)
   {
      Button btn = (Button) dialogView.findViewById(R.id.ButtonCancel);
      btn.setText(title);
      btn.setOnClickListener(new DialogDismissListener(this, dialog));
      return btn;
   }

   // Fill both sort key spinners with row or column labels; -2 keeps the current selections.
   void refreshFormatSpinners(int firstKey, int secondKey)
   {
      // Passing -2 as firstKey keeps both spinners at their current positions, used when only the
      // mode or the heading checkbox changed.
      int firstPos;
      int secondPos;
      if (firstKey == -2) {
         firstPos = startSpinner.getSelectedItemPosition();
         secondPos = endSpinner.getSelectedItemPosition();
      } else {
         // Keys are shifted by one because position 0 holds defaultChoice; key -1 selects the
         // default entry and key 0 the first real column or row.
         firstPos = firstKey + 1;
         secondPos = secondKey + 1;
      }
      ArrayAdapter<String> adapter = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // Row-by-row mode lists columns; the checkbox text is switched here as well, so the label
      // follows the mode on every refresh.
      if (primaryRadio.isChecked()) {
         labelToggle.setText(secondaryLabel);
         adapter.add(defaultChoice);
         for (int col = alphaStart; col <= alphaEnd; col++) {
            String label = "";
            // Column labels start at sortInfo index 0, so column col maps to index col -
            // alphaStart.
            if (labelToggle.isChecked())
               label = "" + sortInfo.getString(col - alphaStart);
            // Without a heading label use the column letters.
            if (label.length() == 0) {
               // Reached when the heading box is off or the stored label is empty.
               String letters = "";
               // A second letter is added from column 26 on: col 27 gives 27 / 26 = 1, i.e. 'A',
               // then 27 % 26 = 1, i.e. 'B', so "AB"; col 25 gives just "Z".
               if (col >= 26)
                  letters = "" + (char) (col / 26 + 'A' - 1);
               letters = letters + (char) (col % 26 + 'A');
               // label is empty at this point, so the entry is exactly columnPrefix, a space and
               // the letters.
               label = label + columnPrefix + " " + letters;
            }
            adapter.add(label);
         }
      } else {
         labelToggle.setText(altCheckLabel);
         adapter.add(defaultChoice);
         // Row labels come after all column labels in sortInfo: with alphaStart 0 and alphaEnd 2
         // there are 3 column labels, so row numericStart reads index 3. Without labels, row 4
         // shows rowPrefix + " 5".
         for (int row = numericStart; row <= numericEnd; row++) {
            if (labelToggle.isChecked())
               adapter.add(sortInfo.getString(row - numericStart + (alphaEnd - alphaStart + 1)));
            else
               adapter.add(rowPrefix + " " + (row + 1));
         }
      }
      // Setting a new adapter drops the old selections, which is why the positions were captured
      // first.
      startSpinner.setAdapter(adapter);
      endSpinner.setAdapter(adapter);
      // When a kept position no longer exists, for example after switching from 10 columns to 4
      // rows, the first real entry (position 1) is chosen instead of the default.
      if (firstPos < startSpinner.getCount())
         startSpinner.setSelection(firstPos);
      else
         startSpinner.setSelection(1);
      if (secondPos < endSpinner.getCount())
         endSpinner.setSelection(secondPos);
      else
         endSpinner.setSelection(1);
   }

   // Refresh the currency format codes for the selected currency.
   private void spNumberFormatCurrencyUpdate(View view)
   {
      try {
         // While pendingRefresh is positive, the decimal places shown in the dialog stay as
         // received; only later currency changes load the currency's own value (see the field
         // comment for the count).
         if (pendingRefresh <= 0) {
            EditNumeric edNumm = (EditNumeric) view.findViewById(R.id.NumberFormatDecimalPlacesEdit);
            edNumm.setText(Integer.toString(valuesPerIndex[selectedThird])); // Decimal places of the currency.
         }
         pendingRefresh--;
         Spinner spItem = (Spinner) view.findViewById(R.id.NumberFormatCurrencyFormatSpinner);
         ArrayAdapter<String> spAdapter = (ArrayAdapter<String>) spItem.getAdapter();
         // Adapters are not set on creation.
         if (spAdapter == null) {
            spAdapter = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
            spItem.setAdapter(spAdapter);
            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         }
         spAdapter.clear();
         // Shows the codes of the currency in selectedThird only; the list is rebuilt on every
         // currency change.
         final int items = countsPerIndex[selectedThird];
         for (int i = 0; i < items; i++)
            spAdapter.add(itemsPerIndex[selectedThird].get(i));
         spAdapter.notifyDataSetChanged();
         // Always moves to the second code, position 1, rather than restoring any earlier choice.
         spItem.setSelection(1);
      } catch (Exception e) { System.err.println("AppSpecificsClass::spNumberFormatCurrencyUpdate Ex = " + e.getMessage()); }
   }

   // Refresh the sample dropdown on the number formatting dialog.
   private void updateRangesDialog(View dialogView)
   {
      try {
         // Range-mode refill of the sample spinner from secondList, restoring
         // selectedSecondOption; updateCategoryDialog is the language-mode counterpart for the
         // same spinner.
         final Spinner spinner = (Spinner) dialogView.findViewById(R.id.NumberFormatSampleSpinner);
         ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
         if (adapter == null) {
            adapter = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
            spinner.setAdapter(adapter);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         }
         adapter.clear();
         for (int i = 0; i < secondListCount; i++)
            adapter.add(secondList.get(i));
         adapter.notifyDataSetChanged();
         spinner.setSelection(selectedSecondOption);
      } catch (Exception e) { System.err.println("AppSpecificsClass::spNumberFormatCategoryUpdate Ex = " + e.getMessage()); }
   }

   // Show or hide the number format sections according to the category flags.
   private void updateSectionVisibility(View view, int index)
   {
      try {
         final View dpv = view.findViewById(R.id.NumberFormatDecimalPlacesView);
         final View scv = view.findViewById(R.id.NumberFormatSampleView);
         final View coc = view.findViewById(R.id.NumberFormatCheckboxesView);
         final View ndt = view.findViewById(R.id.NumberFormatDateTimeView);
         final View clc = view.findViewById(R.id.NumberFormatCurrencyView);
         final View cff = view.findViewById(R.id.NumberFormatCurrencyFormatView);
         final View cvc = view.findViewById(R.id.NumberFormatCustomFormatsView);
         final View ncd = view.findViewById(R.id.NumberFormatDeleteButtonView);
         // A position of -1 (nothing selected) gives flags 0 and hides every section. The bits
         // used are: 1 decimal places, 0x100 Delete button, 0x400 currency, 0x800 currency format
         // code, 0x1000 checkboxes, 0x2000 custom formats, 0x4000 sample list, 0x8000 date/time
         // language.
         final int flags = (-1 != index)? flagsPerChoice[index] : 0;
         // The decimal places text is reset to "2" only when the section goes from hidden to
         // shown; if it was already visible, the user's value stays.
         if (0 != (flags & 1)) {
            if (dpv.getVisibility() != View.VISIBLE)
               ((EditText) view.findViewById(R.id.NumberFormatDecimalPlacesEdit)).setText("2");
            dpv.setVisibility(View.VISIBLE);
         } else
            dpv.setVisibility(View.GONE);
         if (0 != (flags & 0x100))
            ncd.setVisibility(View.VISIBLE);
         else
            ncd.setVisibility(View.GONE);
         if (0 != (flags & 0x400))
            clc.setVisibility(View.VISIBLE);
         else
            clc.setVisibility(View.GONE);
         if (0 != (flags & 0x800))
            cff.setVisibility(View.VISIBLE);
         else
            cff.setVisibility(View.GONE);
         if (0 != (flags & 0x1000))
            coc.setVisibility(View.VISIBLE);
         else
            coc.setVisibility(View.GONE);
         if (0 != (flags & 0x2000))
            cvc.setVisibility(View.VISIBLE);
         else
            cvc.setVisibility(View.GONE);
         if (0 != (flags & 0x4000))
            scv.setVisibility(View.VISIBLE);
         else
            scv.setVisibility(View.GONE);
         if (0 != (flags & 0x8000))
            ndt.setVisibility(View.VISIBLE);
         else
            ndt.setVisibility(View.GONE);
      } catch (Exception e) { System.err.println("AppSpecificsClass::spNumberFormatCategoryUpdate Ex = " + e.getMessage()); }
   }

   private void bindTaggedFields(byte[] data, View view)
   {
      // Values are read as tag/value pairs: even index = view tag, next index = text; pairs whose
      // tag matches no TextView (Buttons and EditTexts included, as subclasses) are skipped.
      final LoginInfo taggedData = new LoginInfo(data, (byte) 0);
      View cViewEdit;
      // A new list replaces editViews, so only views matched here are read by onClick for the
      // search dialogs.
      editViews = new ArrayList<View>();
      for (int i = 0; i < taggedData.count(); i += 2) {
         cViewEdit = view.findViewWithTag(taggedData.getString(i)); // Find the view with the key tag.
         if (cViewEdit instanceof TextView) {
            ((TextView) cViewEdit).setText(taggedData.getString(i + 1));
            editViews.add(cViewEdit);
            // If the input tag was a button, listen to OnClick.
            if (cViewEdit instanceof Button)
               ((Button) cViewEdit).setOnClickListener(this);
            // If the input tag was an edittext, set focus callback.
            else if (cViewEdit instanceof EditText)
               ((EditText) cViewEdit).setOnFocusChangeListener(this);
         }
      }
   }

   /**
    * Reads the number format dialog's flat string list with one running index, so the read order
    * below must match the order in which the values were written. Any parse or index error ends in
    * the catch, which closes the dialog without a result.
    */
   private void setupNumberFormatDialog(final AlertDialog dialog, View rootView, Vector<String> vList)
   {
      try {
         final TextView tvCategory = (TextView) rootView.findViewById(R.id.NumberFormatCategoryLabel);
         final Spinner spCategory = (Spinner) rootView.findViewById(R.id.NumberFormatCategorySpinner);
         final TextView tvDecimalPlaces = (TextView) rootView.findViewById(R.id.NumberFormatDecimalPlacesLabel);
         final EditNumeric edDecimalPlaces = (EditNumeric) rootView.findViewById(R.id.NumberFormatDecimalPlacesEdit);
         final TextView tvSamples = (TextView) rootView.findViewById(R.id.NumberFormatSampleLabel);
         final Spinner spSamples = (Spinner) rootView.findViewById(R.id.NumberFormatSampleSpinner);
         final CheckBox cbUseThousandsSeparator = (CheckBox) rootView.findViewById(R.id.NumberFormatThousandsSeparatorCheckbox);
         final CheckBox cbNegativeNumbersInRed = (CheckBox) rootView.findViewById(R.id.NumberFormatNegativeNumbersInReadCheckbox);
         final CheckBox cbSuppressMinusSign = (CheckBox) rootView.findViewById(R.id.NumberFormatSuppressMinusSignCheckbox);
         final CheckBox cbDontShowZeroValues = (CheckBox) rootView.findViewById(R.id.NumberFormatDontShowZeroCheckbox);
         final TextView tvLanguage = (TextView) rootView.findViewById(R.id.NumberFormatLanguageLabel);
         final Spinner spLanguage = (Spinner) rootView.findViewById(R.id.NumberFormatLanguageSpinner);
         final TextView tvCurrencyFormat = (TextView) rootView.findViewById(R.id.NumberFormatCurrencyLabel);
         final Spinner spCurrencyFormat = (Spinner) rootView.findViewById(R.id.NumberFormatCurrencySpinner);
         final TextView tvCurrencyFormatCode = (TextView) rootView.findViewById(R.id.NumberFormatCurrencyFormatLabel);
         final Spinner spCurrencyFormatCode = (Spinner) rootView.findViewById(R.id.NumberFormatCurrencyFormatSpinner);
         final TextView tvCustomFormat = (TextView) rootView.findViewById(R.id.NumberFormatCustomFormatsLabel);
         final EditText edCustomFormat = (EditText) rootView.findViewById(R.id.NumberFormatCustomFormatsEdit);
         final Spinner spCustomFormat = (Spinner) rootView.findViewById(R.id.NumberFormatCustomFormatsSpinner);
         final Button btnDelete = (Button) rootView.findViewById(R.id.ButtonDelete);
         final Button btnOK = (Button) rootView.findViewById(R.id.ButtonOk);
         final Button btnCancel = (Button) rootView.findViewById(R.id.ButtonCancel);

         // Position 0 is the title, 1 the category label, 2 the selected category and 3 the
         // category count N; the N names start at 4 and are followed directly by N flag values.
         dialog.setTitle(vList.get(0));

         // Use the categories string and items.
         tvCategory.setText(vList.get(1));
         selectedIndex = Integer.parseInt(vList.get(2));      // Selected category.
         final int cateCount = (Integer.parseInt(vList.get(3)));    // Categories count.
         int index = 4;
         // Get the spinner categories.
         ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass,
                 android.R.layout.simple_spinner_item);
         arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         arrayAdapter.clear();
         for (int i = 0; i < cateCount; i++, index++)
             arrayAdapter.add(vList.get(index));
         spCategory.setAdapter(arrayAdapter);
         spCategory.setSelection(selectedIndex);    // Position.
         spCategory.setOnItemSelectedListener(this);   // Spinner listener
         DialogFactory.setSpinnerPrompt(spCategory, tvCategory.getText().toString()); // Spinner prompt.
         // Flags are parsed after the names, so with 3 categories the names sit at 4..6 and the
         // flags at 7..9.
         flagsPerChoice = new int[cateCount];       // Reset categories flags.
         for (int i = 0; i < cateCount; i++, index++)
            flagsPerChoice[i] = Integer.parseInt(vList.get(index)); // Set category flag.
         tvDecimalPlaces.setText(vList.get(index++));
         edDecimalPlaces.setText(vList.get(index++));
         // Starts the decimal places countdown before spNumberFormatCurrencyUpdate runs at the end
         // of setup.
         pendingRefresh = 3; // Reload delay
         // Decimal places are whole numbers from 0 to 15, and at most 2 characters can be typed.
         edDecimalPlaces.setIntegerMode();
         edDecimalPlaces.setLimits(0.0, 15.0);
         InputFilter[] filterNumberA = new InputFilter[1];
         filterNumberA[0] = new InputFilter.LengthFilter(2);
         edDecimalPlaces.setFilters(filterNumberA);
         tvSamples.setText(vList.get(index++));

         // Build the sample list.
         secondListCount = Integer.parseInt(vList.get(index++));
         // Built from the sample count M that follows the sample label; the M entries are followed
         // by the sample code index.
         secondList = new ArrayList<>();
         secondList.clear();
         for (int i = 0; i < secondListCount; i++, index++)
            secondList.add(vList.get(index));
         // Sample formatting code index
         int mCodeIndex = Integer.parseInt(vList.get(index++));
         // The code index goes to selectedOption when the category has both 0x4000 and 0x8000
         // (language samples), to selectedSecondOption when it has only 0x4000, and otherwise both
         // stay 0.
         selectedOption = selectedSecondOption = 0;
         if (0 != (flagsPerChoice[selectedIndex] & 0x4000)) {
            if (0 != (flagsPerChoice[selectedIndex] & 0x8000))
                selectedOption = mCodeIndex;
            else
                selectedSecondOption = mCodeIndex;
         }
         spSamples.setOnItemSelectedListener(this); // Spinner listener
         DialogFactory.setSpinnerPrompt(spSamples, tvSamples.getText().toString()); // Spinner prompt.
         cbUseThousandsSeparator.setText(vList.get(index++));
         // Each checkbox comes as a label followed by a state, where "1" means checked and any
         // other number unchecked.
         cbUseThousandsSeparator.setChecked(1 == Integer.parseInt(vList.get(index++)));
         cbNegativeNumbersInRed.setText(vList.get(index++));
         cbNegativeNumbersInRed.setChecked(1 == Integer.parseInt(vList.get(index++)));
         cbSuppressMinusSign.setText(vList.get(index++));
         cbSuppressMinusSign.setChecked(1 == Integer.parseInt(vList.get(index++)));
         cbDontShowZeroValues.setText(vList.get(index++));
         cbDontShowZeroValues.setChecked(1 == Integer.parseInt(vList.get(index++)));
         tvCurrencyFormat.setText(vList.get(index++));
         // Currency block: count C, C names, the selected index, C decimal values, the format code
         // label, then for each currency a code count followed by its codes.
         int currencyNumber = Integer.parseInt(vList.get(index++));    // Currency items count.

         // Initialize the currency adapter.
         arrayAdapter = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
         arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         arrayAdapter.clear();
         // Read the currency items to spinner adapter.
         for (int i = 0; i < currencyNumber; i++, index++)
             arrayAdapter.add(vList.get(index));
         spCurrencyFormat.setAdapter(arrayAdapter);
         // Selected currency item index
         selectedThird = Integer.parseInt(vList.get(index++));
         // A selected index of -1 means no currency is set, so the first currency is shown.
         if (selectedThird == -1)
             selectedThird = 0;
         spCurrencyFormat.setSelection(selectedThird);
         spCurrencyFormat.setOnItemSelectedListener(this); // Spinner listener
         DialogFactory.setSpinnerPrompt(spCurrencyFormat, tvCurrencyFormat.getText().toString()); // Spinner prompt.

         // Initialize decimal values.
         valuesPerIndex = new int[currencyNumber];
         for (int i = 0; i < currencyNumber; i++, index++)
             valuesPerIndex[i] = Integer.parseInt(vList.get(index));

         tvCurrencyFormatCode.setText(vList.get(index++));
         DialogFactory.setSpinnerPrompt(spCurrencyFormatCode, tvCurrencyFormatCode.getText().toString()); // Spinner prompt.
         // Each currency's code list is prefixed by its own count, so lists of different lengths
         // can follow one another.
         countsPerIndex = new int[currencyNumber];
         itemsPerIndex = new ArrayList[currencyNumber];
         for (int i = 0; i < currencyNumber; i++) {
            itemsPerIndex[i] = new ArrayList<>();
            countsPerIndex[i] = Integer.parseInt(vList.get(index++));    // Currency code count.
            itemsPerIndex[i].clear();
            for (int j = 0; j < countsPerIndex[i]; j++, index++)
               itemsPerIndex[i].add(vList.get(index));
         }

         tvLanguage.setText(vList.get(index++));
         // The selected language position comes before the language count here, the reverse of the
         // currency block.
         currentCategory = Integer.parseInt(vList.get(index++));
         // Get the languages number.
         final int categoryItemsNumber = Integer.parseInt(vList.get(index++));
         ArrayAdapter<String> adpLanguage = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
         adpLanguage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         adpLanguage.clear();
         // Read the language categories to spinner adapter.
         for (int i = 0; i < categoryItemsNumber; i++, index++)
             adpLanguage.add(vList.get(index));
         spLanguage.setAdapter(adpLanguage);
         spLanguage.setSelection(currentCategory);
         spLanguage.setOnItemSelectedListener(this); // Spinner listener.
         DialogFactory.setSpinnerPrompt(spLanguage, tvLanguage.getText().toString()); // Spinner prompt.

         // Language sample lists use the same count-then-entries layout as the currency codes.
         subCountPerItem = new int[categoryItemsNumber];
         subItemsPerItem = new ArrayList[categoryItemsNumber];
         for (int i = 0; i < categoryItemsNumber; i++) {
            subItemsPerItem[i] = new ArrayList<>();
            subCountPerItem[i] = Integer.parseInt(vList.get(index++));    // Categories items count.
            subItemsPerItem[i].clear();
            for (int j = 0; j < subCountPerItem[i]; j++, index++)
               subItemsPerItem[i].add(vList.get(index));
         }
         tvCustomFormat.setText(vList.get(index++));
         // Custom format block: selected position, count K, K entries, editable flag, first
         // deletable position, then the Delete, OK and Cancel labels.
         selectedNumberIndex = Integer.parseInt(vList.get(index++));
         numberListCount = Integer.parseInt(vList.get(index++));
         numberList = new ArrayList<>();
         for (int i = 0; i < numberListCount; i++, index++)
             numberList.add(vList.get(index));
         spCustomFormat.setOnItemSelectedListener(this); // Spinner listener
         DialogFactory.setSpinnerPrompt(spCustomFormat, tvCustomFormat.getText().toString()); // Spinner prompt.
         // Only "1" makes the custom list editable.
         numberListEditable = 1 == Integer.parseInt(vList.get(index++));
         minNumberIndex = Integer.parseInt(vList.get(index++));
         btnDelete.setText(vList.get(index++));
         btnDelete.setOnClickListener(this);
         btnOK.setText(vList.get(index++));
         btnOK.setOnClickListener(this);
         // The Cancel label is the last value, so the index is not advanced.
         btnCancel.setText(vList.get(index));
         btnCancel.setOnClickListener(this);
         // Set fields visibilities.
         updateSectionVisibility(rootView, selectedIndex);
         if (0 != (flagsPerChoice[selectedIndex] & 0x8000))
            updateCategoryDialog(rootView);
         else
            updateRangesDialog(rootView);
         spNumberFormatCurrencyUpdate(rootView);
         refreshNumberList(rootView);
         // This order fixes onClick's result: category position, decimal places, four flags,
         // language position and text, currency position and text, code position, sample position,
         // custom format text, then custom position, count and every entry.
         editViews.clear(); // Add views to editViews, will be needed to set result for auto-aggregate fields.
         editViews.add(spCategory);
         editViews.add(edDecimalPlaces);
         editViews.add(cbUseThousandsSeparator);
         editViews.add(cbNegativeNumbersInRed);
         editViews.add(cbSuppressMinusSign);
         editViews.add(cbDontShowZeroValues);
         editViews.add(spLanguage);
         editViews.add(spCurrencyFormat);
         editViews.add(spCurrencyFormatCode);
         editViews.add(spSamples);
         editViews.add(edCustomFormat);
         editViews.add(spCustomFormat);
      } catch (Exception e) {
         // Setup stops at the first error, so the dialog is closed rather than shown half filled.
         System.err.println("AppSpecificsClass::DlgNumberFormat Ex = " + e.getMessage());
         DialogFactory.finishDialog(dialog, null);
      }
   }

   // Refill the custom formats dropdown and its edit field.
   private void refreshNumberList(View v)
   {
      try {
         // Rebuilds the custom format spinner from numberList, selects selectedNumberIndex and
         // copies that entry into the edit field. With an empty list, getSelectedItem returns
         // null, the exception is caught and logged, and the Delete button keeps its previous
         // state.
         final Spinner spNumberList = (Spinner) v.findViewById(R.id.NumberFormatCustomFormatsSpinner);
         ArrayAdapter<String> adapter = (ArrayAdapter<String>) spNumberList.getAdapter();
         // Adapter is not set after editing the dropdown list, need initialization.
         if (adapter == null) {
            adapter = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
            spNumberList.setAdapter(adapter);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         }
         adapter.clear();
         for (int j = 0; j < numberListCount; j++)
            adapter.add(numberList.get(j));
         adapter.notifyDataSetChanged();
         spNumberList.setSelection(selectedNumberIndex); // Position
         final EditText edNumberList = (EditText) v.findViewById(R.id.NumberFormatCustomFormatsEdit);
         edNumberList.setText(spNumberList.getSelectedItem().toString());
         final Button btnDelete = (Button) v.findViewById(R.id.ButtonDelete);
         // Delete is enabled only for deletable entries: with minNumberIndex 5 and position 3 it
         // is disabled, and at position 5 it is enabled if the list is editable.
         if (minNumberIndex <= selectedNumberIndex && numberListEditable)
            btnDelete.setEnabled(true);
         else
            btnDelete.setEnabled(false);
      } catch (Exception e) { System.err.println("AppSpecificsClass::spNumberFormatCategoryUpdate Ex = " + e.getMessage()); }
   }

   // Handle spinner selections in the number format dialog.
   // If e.g. the number format category or currency type dropdowns change,
   // reload the corresponding formatting options.
   @Override
   public final void onItemSelected(AdapterView<?> av, View v, int index, long id)
   {
      // A category change updates the visible sections; the sample spinner is refilled only when
      // the new category has the sample bit 0x4000.
      if (av.getId() == R.id.NumberFormatCategorySpinner) {
          selectedIndex = index;
          updateSectionVisibility(av.getRootView(), index); // Update the visibility of the fields.
          if (0 != (flagsPerChoice[selectedIndex] & 0x4000)) {
            if (0 != (flagsPerChoice[selectedIndex] & 0x8000))
               updateCategoryDialog(av.getRootView());
            else
               updateRangesDialog(av.getRootView());
          }
      } else {
         // The sample position is stored in the field of the active mode, so switching modes later
         // restores each mode's own choice.
         if (av.getId() == R.id.NumberFormatSampleSpinner) {
            if (0 != (flagsPerChoice[selectedIndex] & 0x8000))
                selectedOption = index;
            else
                selectedSecondOption = index;
         }
         if (av.getId() == R.id.NumberFormatLanguageSpinner) {
            // A language change always refills the sample spinner from that language's entries.
            currentCategory = index;
            updateCategoryDialog(av.getRootView());
         }
         if (av.getId() == R.id.NumberFormatCurrencySpinner) {
            // Counted down before the refresh, so together with the refresh's own decrement, each
            // event lowers pendingRefresh by two.
            pendingRefresh--;
            selectedThird = index;
            spNumberFormatCurrencyUpdate(av.getRootView());
         }
         // Events for the position already recorded are ignored, including any that follows
         // refreshNumberList's own setSelection to that position.
         if (av.getId() == R.id.NumberFormatCustomFormatsSpinner && selectedNumberIndex != index) {
            selectedNumberIndex = index;
            refreshNumberList(av.getRootView());
         }
      }
   }

   @Override
   public final void onNothingSelected(AdapterView<?> av) { }

   // Refresh the sample dropdown with the entries of the selected language.
   private void updateCategoryDialog(View dialogView)
   {
      try {
         // Language-mode refill: entries of currentCategory, then the sample at selectedOption.
         final Spinner spinner = (Spinner) dialogView.findViewById(R.id.NumberFormatSampleSpinner);
         ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
         if (adapter == null) {
            adapter = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
            spinner.setAdapter(adapter);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         }
         adapter.clear();
         final int numbers = subCountPerItem[currentCategory];
         for (int i = 0; i < numbers; i++)
            adapter.add(subItemsPerItem[currentCategory].get(i)); // Add data to the spinner
         adapter.notifyDataSetChanged();
         spinner.setSelection(selectedOption); // Select the current sample.
      } catch (Exception e) { System.err.println("AppSpecificsClass::spNumberFormatCategoryUpdate Ex = " + e.getMessage()); }
   }

   // Read a custom format entry and remove it from the dropdown.
   private void removeNumberEntry(View view)
   {
      try {
         // The edit field text is searched only from minNumberIndex on, so fixed formats can never
         // be removed even if typed in.
         if (numberListEditable) { // Only user formats may be deleted.
            final EditText edNumberList = (EditText) view.getRootView().findViewById(R.id.NumberFormatCustomFormatsEdit);
            // compareTo == 0 is an exact, case-sensitive match; text matching no entry leaves the
            // list unchanged.
            final String customFormat = new String("" + edNumberList.getText());
            for (int i = minNumberIndex; i < numberListCount; i++) {
               if (customFormat.compareTo(numberList.get(i)) == 0) {
                  // Removal also requires the current selection to be deletable; the search stops
                  // at the first match either way.
                  if (selectedNumberIndex >= minNumberIndex) {
                     ArrayList<String> kept = new ArrayList<>();
                     kept.clear();
                     for (int j = 0; j < numberListCount; j++)
                        if (i != j)
                          kept.add(numberList.get(j));
                     // The list is rebuilt without position i: [a, b, c, d] with i = 3 becomes [a,
                     // b, c] and the count drops from 4 to 3.
                     numberListCount--;
                     numberList.clear();
                     for (int j = 0; j < numberListCount; j++)
                        numberList.add(kept.get(j));
                     // The selection returns to the first entry, so the edit field then shows that
                     // entry.
                     selectedNumberIndex = 0;
                     refreshNumberList(view.getRootView());
                  }
                  break;
               }
            }
         }
      } catch (Exception e) {
          System.err.println("AppSpecificsClass::spNumberFormatDeleteBtn Ex = " + e.getMessage());
         }
   }

   // Handle the options dialog.
   private void setupOptionsDialog(AlertDialog dialog, View dialogView, Vector<String> list)
   {
      try {
         // Reads the options dialog's values at fixed positions 0 to 22, then a variable part that
         // starts with the language list.
         final InputFilter[] filterUservars = new InputFilter[1];
         final InputFilter[] filterNumberA = new InputFilter[1];
         final InputFilter[] filterNumberB = new InputFilter[1];
         final InputFilter[] filterNumberC = new InputFilter[1];
         final TextView tvUserVars = (TextView) dialogView.findViewById(R.id.OptionsUserInfoTitle);
         final TextView tvUserFirstname = (TextView) dialogView.findViewById(R.id.OptionsUserInfoFirstNameLabel);
         final EditText edUserFirstname = (EditText) dialogView.findViewById(R.id.OptionsUserInfoFirstNameEdit);
         final TextView tvUserLastname = (TextView) dialogView.findViewById(R.id.OptionsUserInfoLastNameLabel);
         final EditText edUserLastname = (EditText) dialogView.findViewById(R.id.OptionsUserInfoLastNameEdit);
         final TextView tvUserInitials = (TextView) dialogView.findViewById(R.id.OptionsUserInfoInitialsLabel);
         final EditText edUserInitials = (EditText) dialogView.findViewById(R.id.OptionsUserInfoInitialsEdit);
         final TextView tvAutoSaving = (TextView) dialogView.findViewById(R.id.OptionsAutosaveTitle);
         final CheckBox cbUseAutoSaving = (CheckBox) dialogView.findViewById(R.id.OptionsAutosaveEnabled);
         final EditNumeric edAutoSaving = (EditNumeric) dialogView.findViewById(R.id.OptionsAutosaveEdit);
         final TextView tvInterval = (TextView) dialogView.findViewById(R.id.OptionsAutosaveUnit);
         final TextView tvGeneral = (TextView) dialogView.findViewById(R.id.OptionsEditTitle);
         // These two checkboxes are created in code instead of being found in the layout and are
         // not added to any view here; their checked state from the data still goes into editViews
         // and so into the result.
         final CheckBox cbSuppressTips = new CheckBox(MainGarleRaClass.thisClass);
         final CheckBox cbLightBg = new CheckBox(MainGarleRaClass.thisClass);
         final CheckBox cbAutoKbdOpen = (CheckBox) dialogView.findViewById(R.id.OptionsAutoKbdOpen);
         final TextView tvLanguage = (TextView) dialogView.findViewById(R.id.OptionsLabelLang);
         final Spinner spLanguage = (Spinner) dialogView.findViewById(R.id.OptionsComboLang);
         final CheckBox cbAcceleration = (CheckBox) dialogView.findViewById(R.id.CheckBoxOpenGl);
         final TextView tvEdit = (TextView) dialogView.findViewById(R.id.LabelUserFonts);
         final EditText edUserFonts = (EditText) dialogView.findViewById(R.id.EditUserFonts);
         final TextView tvShapeFormats = (TextView) dialogView.findViewById(R.id.LabelDefaultType);
         final Spinner spShapeFormats = (Spinner) dialogView.findViewById(R.id.ComboDefaultType);
         final Button btnOK = (Button) dialogView.findViewById(R.id.ButtonOk);
         final Button btnCancel = (Button) dialogView.findViewById(R.id.ButtonCancel);

         dialog.setTitle(list.get(0));

         tvUserVars.setText(list.get(1));
         tvUserFirstname.setText(list.get(2));
         edUserFirstname.setText(list.get(3));
         // First and last names accept up to 63 characters and initials up to 7.
         filterUservars[0] = new InputFilter.LengthFilter(63);
         edUserFirstname.setFilters(filterUservars);
         tvUserLastname.setText(list.get(4));
         edUserLastname.setText(list.get(5));
         filterNumberA[0] = new InputFilter.LengthFilter(63);
         edUserLastname.setFilters(filterNumberA);
         tvUserInitials.setText(list.get(6));
         edUserInitials.setText(list.get(7));
         filterNumberB[0] = new InputFilter.LengthFilter(7);
         edUserInitials.setFilters(filterNumberB);
         tvAutoSaving.setText(list.get(8));
         cbUseAutoSaving.setText(list.get(9));
         cbUseAutoSaving.setChecked(1 == Integer.parseInt(list.get(10)));
         tvInterval.setText(list.get(11));
         edAutoSaving.setText(list.get(12));
         edAutoSaving.setIntegerMode();
         // The autosave interval is a whole number from 1 to 100 with at most 3 characters;
         // onClick checks these limits before finishing.
         edAutoSaving.setLimits(1.0, 100.0);
         filterNumberC[0] = new InputFilter.LengthFilter(3);
         edAutoSaving.setFilters(filterNumberC);
         tvGeneral.setText(list.get(13));
         cbSuppressTips.setText(list.get(14));
         cbSuppressTips.setChecked(1 == Integer.parseInt(list.get(15)));
         cbLightBg.setText(list.get(16));
         cbLightBg.setChecked(1 == Integer.parseInt(list.get(17)));
         cbAutoKbdOpen.setText(list.get(18));
         cbAutoKbdOpen.setChecked(1 == Integer.parseInt(list.get(19)));
         cbAcceleration.setText(list.get(20));
         cbAcceleration.setChecked(1 == Integer.parseInt(list.get(21)));
         // Retrieve operating languages for UI.
         int index = 23;
         // Languages start at position 23 and run until an entry starting with '#'; the digits
         // after '#' give the selected position, so "#2" selects the third language. An empty
         // entry makes charAt throw, and the catch then closes the dialog.
         tvLanguage.setText(list.get(22));
         ArrayAdapter<String> adpLang = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
         adpLang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

         // Traverse languages until the '#' entry, which holds the selected index.
         String value;
         // The do-while reads at least one entry and leaves index just past the '#' entry, where
         // the font label follows.
         do {
            value = list.get(index++);
            if (value.charAt(0) != '#')
               adpLang.add(value);
         } while (value.charAt(0) != '#');
         spLanguage.setAdapter(adpLang);
         // The marker entry is not added to the spinner, so the number after '#' counts only the
         // language entries.
         spLanguage.setSelection(Integer.parseInt(value.substring(1, value.length())));

         // Set drop down prompt for languages.
         DialogFactory.setSpinnerPrompt(spLanguage, tvLanguage.getText().toString());
         tvEdit.setText(list.get(index++)); // User fonts.
         edUserFonts.setText(list.get(index++));
         tvShapeFormats.setText(list.get(index++));
         // Retrieve the default type entries.
         adpLang = new ArrayAdapter<>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
         adpLang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         // Default type block: count, entries, then the selected position; adpLang is reused as a
         // new adapter for it.
         final int layerNumber = Integer.parseInt(list.get(index++));
         for (int i = 0; i < layerNumber; i++, index++)
             adpLang.add((list.get(index)));
         spShapeFormats.setAdapter(adpLang);
         spShapeFormats.setSelection(Integer.parseInt(list.get(index++)));

         // Set drop down prompt for the default type.
         DialogFactory.setSpinnerPrompt(spShapeFormats, tvShapeFormats.getText().toString());
         // "OK" button in the first place.
         btnOK.setText(DialogFactory.okLabel);
         // OK and Cancel report to onClick, which aggregates editViews for code 2008.
         btnOK.setOnClickListener(this);
         // "Cancel" button in second place.
         btnCancel.setText(DialogFactory.cancelLabel);
         btnCancel.setOnClickListener(this);
         // Add views to editViews, will be needed to set result for auto-aggregate fields.
         editViews.clear();
         // Result order: first name, last name, initials, autosave flag, interval, tips flag,
         // light background flag, keyboard flag, acceleration flag, language position, user fonts
         // and default type position.
         editViews.add(edUserFirstname);
         editViews.add(edUserLastname);
         editViews.add(edUserInitials);
         editViews.add(cbUseAutoSaving);
         editViews.add(edAutoSaving);
         editViews.add(cbSuppressTips);
         editViews.add(cbLightBg);
         editViews.add(cbAutoKbdOpen);
         editViews.add(cbAcceleration);
         editViews.add(spLanguage);
         editViews.add(edUserFonts);
         editViews.add(spShapeFormats);
      } catch (Exception e) {
          System.err.println("AppSpecificsClass::DlgOptions Ex = " + e.getMessage());
          DialogFactory.finishDialog(dialog, null);
         }
   }

   // Layout resource for the given dialog id; 0 if there is none.
   @Override
   public final int getLayoutId(int ndx)
   {
      final int id;

      // Returns 0 for codes not listed. The function dialog codes pick a layout by orientation,
      // and the codes mapped to R.layout.main are filled only through DialogFactory static fields
      // in applyOption.
      switch (ndx) {
         case 1000:
         case 2013:
         case 2099:
            id = DialogFactory.isPortrait()? R.layout.pmdlg_function : R.layout.pmdlg_functionv;
            break;
         case 2001:
            id = R.layout.pmdlg_search;
            break;
         case 2002:
            id = R.layout.pmdlg_search_replace;
            break;
         case 2003:
         case 2005:
         case 2006:
         case 2007:
         case 2014:
            id = R.layout.main;
            break;
         case 2008:
            id = R.layout.pmdlg_options;
            break;
         case 2009:
            id = R.layout.pmdlg_numberformat;
            break;
         case 2011:
            id = R.layout.dlg_colorgrid;
            break;
         case 2012:
            id = R.layout.pmdlg_border;
            break;
         case 2018:
            id = R.layout.pmdlg_sort;
            break;
         case 2015:
            id = R.layout.dlg_pagesetup;
            break;
         case 2017:
            id = R.layout.pmdlg_cellalign;
            break;
         case 6000:
            id = R.layout.pmdlg_name;
            break;
         default:
            id = 0;
            break;
      }

      return id;
   }

   // Fill the widgets of the specified dialog with data.
   @Override
   public final void applyOption(int ndx, AlertDialog dlg, View dialogView, byte[] fileData)
   {
      // Most codes decode from byte 8 on; a buffer shorter than 8 bytes makes the array size
      // negative and throws before the switch. Codes 2003, 2015, 2017 and 2018 read the whole
      // buffer with FileHeader instead.
      final byte[] subdata = new byte[fileData.length - 8];
      // Skip the first 8 bytes of fileData.
      System.arraycopy(fileData, 8, subdata, 0, fileData.length - 8);
      LoginInfo taggedData; // tag-value pairs with the widget tags and labels
      String cell;

      // Stored before the switch so that the handlers attached below know which dialog is open and
      // how to answer.
      dialogCode = ndx;
      dialog = dlg;

      switch (ndx) {
         case 1000:
         case 2013:
         case 2099: {
            // Function dialog values: 0 title, 1 to 3 labels, 4 the initial category filter;
            // FunctionCatalog receives every value.
            taggedData = new LoginInfo(subdata, (byte) 0);
            dialog.setTitle(taggedData.getString(0));

            final TextView tVFormula = (TextView) dialogView.findViewById(R.id.TextFormula);
            tVFormula.setText(taggedData.getString(1));
            final TextView tVLastCategory = (TextView) dialogView.findViewById(R.id.TextCategory);
            tVLastCategory.setText(taggedData.getString(2));
            final TextView tVLastFunction = (TextView) dialogView.findViewById(R.id.TextFunctions);
            tVLastFunction.setText(taggedData.getString(3));

            Button btnOK = (Button) dialogView.findViewById(R.id.ButtonOk);
            btnOK.setOnClickListener(new CopySelectionListener(this));
            Button btnCancel = (Button) dialogView.findViewById(R.id.ButtonCancel);
            btnCancel.setOnClickListener(this);

            // OK copies through CopySelectionListener, while Cancel goes to onClick and closes
            // with no result.
            choiceAdapter = new FunctionCatalog(this, taggedData, taggedData.count());

            inputField = (EditText) dialogView.findViewById(R.id.EditFormula);
            primarySpinner = (Spinner) dialogView.findViewById(R.id.ComboFuncType);
            secondarySpinner = (Spinner) dialogView.findViewById(R.id.ComboFuncList);
            statusLabel = (TextView) dialogView.findViewById(R.id.TextDesc);

            ArrayAdapter<String> spAdapterA = choiceAdapter.categoryAdapter();
            primarySpinner.setAdapter(spAdapterA);
            primarySpinner.setSelection(0);
            primarySpinner.setOnItemSelectedListener(new FunctionFilterListener(this)); // Spinner listener

            // The function list starts filtered by the category text at value 4.
            ArrayAdapter<String> spAdapterB = choiceAdapter.filterAdapter(taggedData.getString(4), null);
            secondarySpinner.setAdapter(spAdapterB);
            secondarySpinner.setSelection(0);
            secondarySpinner.setOnItemSelectedListener(new FunctionSelectedListener(this)); // Spinner listener
            // set spinner prompt
            DialogFactory.setSpinnerPrompt(primarySpinner, taggedData.getString(2));
            DialogFactory.setSpinnerPrompt(secondarySpinner, taggedData.getString(3));
            // put the initial formula into the input field and set the cursor at its end
            inputField.setText(choiceAdapter.getFooter());
            inputField.setSelection(inputField.getText().length());

            // The cell selection button is handled by FormulaSelectionListener.
            ImageButton imgbtn = (ImageButton) dialogView.findViewById(R.id.btSelectCell);
            imgbtn.setOnClickListener(new FormulaSelectionListener(this));
            break;
         }

         case 2011: {
            taggedData = new LoginInfo(subdata, (byte) 0);
            String fontTitle = taggedData.getString(0);
            // The color list position is derived from value 1: with value 1 equal to 4, items is 4
            // * 3 + 2 = 14 and the colors are read at position 13. The current color is the last
            // value.
            int items = taggedData.getInt(1) * 3 + 2;
            int[] fontColors = taggedData.getInts(items - 1);
            int currentColor = taggedData.getInt(taggedData.count() - 1);
            // No widget is filled for this code; the color picker reads these DialogFactory static
            // fields.
            DialogFactory.dialogTitle = fontTitle;
            DialogFactory.colorIndex = currentColor;
            DialogFactory.colorCount = 0;
            DialogFactory.colorPalette = fontColors;
            DialogFactory.choiceItems = null;
            break;
         }

         case 2012: {
            taggedData = new LoginInfo(subdata, (byte) 0);
            dialog.setTitle(taggedData.getString(0));
            // Twelve border style images; tapping one calls onItemClick, which returns its
            // position as the result.
            final GridView gview = (GridView) dialogView.findViewById(R.id.gridview);
            ImageGridAdapter gridAdapter = new ImageGridAdapter(this, MainGarleRaClass.thisClass,
                    new int[]{
                            R.drawable.cbdr0z, R.drawable.cbdr1z,
                            R.drawable.cbdr2z, R.drawable.cbdr3z, R.drawable.cbdr4z,
                            R.drawable.cbdr5z, R.drawable.cbdr6z, R.drawable.cbdr7z,
                            R.drawable.cbdr8z, R.drawable.cbdr9z, R.drawable.cbdr10z,
                            R.drawable.cbdr11z
                    }
            );
            gview.setAdapter(gridAdapter);
            gview.setBackgroundColor(Color.LTGRAY);
            gview.setVerticalSpacing(15);
            // The column count comes from the grid adapter itself rather than from the dialog
            // data.
            gview.setNumColumns(gridAdapter.getColumns());
            gview.setOnItemClickListener(this);
            final Button btnCancel_strings = (Button) dialogView.findViewById(R.id.ButtonCancel);
            btnCancel_strings.setText(taggedData.getString(1));
            btnCancel_strings.setOnClickListener(this);
            break;
         }

         case 2001: {
            taggedData = new LoginInfo(subdata, (byte) 0);
            // The title is value 1; the pairs are then bound to views by tag.
            dialog.setTitle(taggedData.getString(1));
            bindTaggedFields(subdata, dialogView);
            final TextView tvHead = (TextView) dialogView.findViewWithTag("IDS_ANDDLG_REPLACE_WITH");
            // The replace-string view is made visible only when the replace-with label received
            // non-empty text.
            if (tvHead != null && tvHead.getText().length() != 0)
               dialogView.findViewWithTag("IDS_ANDDLG_REPLACE_STRING").setVisibility(View.VISIBLE);
            break;
         }

         case 2002: {
            // show the dialog at the bottom without dimming the document behind it
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (MainGarleRaClass.openGlSuccessStage == 4)
               DialogFactory.activeDialog = dialog;
            // fill the dialog with the tag-value pairs from subdata
            bindTaggedFields(subdata, dialogView);
            final TextView tvHeading = (TextView) dialogView.findViewWithTag("IDS_ANDDLG_SEARCH_REPLACE");
            // Each heading is shown only when binding gave it text; otherwise its layout
            // visibility is kept.
            if (tvHeading != null && tvHeading.getText().length() != 0)
               tvHeading.setVisibility(View.VISIBLE);
            final TextView tvHeadingAll = (TextView) dialogView.findViewWithTag("IDS_ANDDLG_SEARCH_REPLACEALL");
            if (tvHeadingAll != null && tvHeadingAll.getText().length() != 0)
               tvHeadingAll.setVisibility(View.VISIBLE);
            break;
         }

         case 2018: {
            initializing = true;
            // Sort dialog: texts and values come from the FileHeader, and the row and column
            // labels follow it from fileHeader.end.
            final FileHeader fileHeader = new FileHeader(fileData);
            // The row and column labels follow the header data.
            byte[] subdatas = new byte[fileData.length - fileHeader.end];
            System.arraycopy(fileData, fileHeader.end, subdatas, 0, fileData.length - fileHeader.end);
            sortInfo = new LoginInfo(subdatas, (byte) 0);

            radioLabelA = fileHeader.strings[2]; // row by row
            radioLabelB = fileHeader.strings[15];
            captionOne = fileHeader.strings[3];
            captionTwo = fileHeader.strings[4];
            secondaryLabel = fileHeader.strings[9];
            altCheckLabel = fileHeader.strings[16];
            defaultChoice = fileHeader.strings[12];
            columnPrefix = fileHeader.strings[14];
            rowPrefix = fileHeader.strings[13];

            // Values 10 and 11 give the row range and 12 and 13 the column range used to build the
            // key spinners.
            numericStart = fileHeader.values[10];
            numericEnd = fileHeader.values[11];
            alphaStart = fileHeader.values[12];
            alphaEnd = fileHeader.values[13];

            ((TextView) dialogView.findViewById(R.id.sortmode)).setText(fileHeader.strings[1]);
            ((TextView) dialogView.findViewById(R.id.sortby)).setText(fileHeader.strings[5]);
            ((TextView) dialogView.findViewById(R.id.thensortby)).setText(fileHeader.strings[6]);
            ((TextView) dialogView.findViewById(R.id.sortoptions)).setText(fileHeader.strings[8]);
            primaryRadio = (RadioButton) dialogView.findViewById(R.id.radioSortRowByRow);
            primaryRadio.setText(radioLabelA); // row by row
            primaryRadio.setOnCheckedChangeListener(new ReloadOnCheckListener(this));
            secondaryRadio = (RadioButton) dialogView.findViewById(R.id.radioSortColumnByColumn);
            secondaryRadio.setText(radioLabelB);
            secondaryRadio.setOnCheckedChangeListener(new ReloadOnToggleListener(this));
            // Checking the column radio first and then, when values[3] is 0, the row radio leaves
            // exactly one mode set, even if the layout checked neither.
            secondaryRadio.setChecked(true);
            if (fileHeader.values[3] == 0)
               primaryRadio.setChecked(true); // row by row
            CheckBox cb = (CheckBox) dialogView.findViewById(R.id.cb1descending);
            cb.setText(fileHeader.strings[7]); // in descending order
            // Each option is checked when its stored value is 0; the heading box below is the only
            // one checked when its value is non-zero.
            cb.setChecked(fileHeader.values[7] == 0);
            optionCheckA = cb;
            cb = (CheckBox) dialogView.findViewById(R.id.cb2descending);
            cb.setText(fileHeader.strings[7]); // in descending order
            cb.setChecked(fileHeader.values[8] == 0);
            optionCheckB = cb;
            cb = (CheckBox) dialogView.findViewById(R.id.cbCaseSensitive);
            cb.setText(fileHeader.strings[10]); // case-sensitive
            cb.setChecked(fileHeader.values[5] == 0);
            optionCheckC = cb;
            cb = (CheckBox) dialogView.findViewById(R.id.cbIncludeFormat);
            cb.setText(fileHeader.strings[11]); // include formats
            cb.setChecked(fileHeader.values[6] == 0);
            optionCheckD = cb;
            cb = (CheckBox) dialogView.findViewById(R.id.cbHeading);
            // The stored state is set before the listener is attached, so restoring it does not
            // trigger a reload.
            cb.setChecked(fileHeader.values[4] != 0);
            cb.setOnCheckedChangeListener(new ReloadOnSwitchListener(this));
            labelToggle = cb;

            startSpinner = (Spinner) dialogView.findViewById(R.id.spinnerWhat1);
            endSpinner = (Spinner) dialogView.findViewById(R.id.spinnerWhat2);
            // Values 0 and 1 are the stored sort keys; refreshFormatSpinners shifts them by one
            // past the default entry.
            refreshFormatSpinners(fileHeader.values[0], fileHeader.values[1]);
            // Cancel only dismisses the dialog; OK is handled by SortOptionsOkListener with this
            // dialog.
            createDialogButton(dialog, dialogView, DialogFactory.cancelLabel);
            dialog.setTitle(fileHeader.strings[0]);
            final Button btnOK = (Button) dialogView.findViewById(R.id.ButtonOk);
            btnOK.setText(DialogFactory.okLabel);
            btnOK.setOnClickListener(new SortOptionsOkListener(this, dialog));
            initializing = false;
            break;
         }

         case 2003: {
            final FileHeader header = new FileHeader(fileData);
            // Simple input dialog: state goes only into DialogFactory static fields, which the
            // shared layout's code reads.
            DialogFactory.pendingTitle = header.strings[0] + "...";
            // A single alternative string means no choice list: choiceItems becomes null and
            // pickerMode 0; otherwise the list is shown with pickerMode 1.
            DialogFactory.choiceItems = (header.altStrings.length == 1) ? null : header.altStrings;
            DialogFactory.colorIndex = 3;
            DialogFactory.backgroundIndex = header.values[0];
            DialogFactory.colorCount = header.values[1];
            DialogFactory.pickerMode = (header.altStrings.length == 1) ? 0 : 1;
            DialogFactory.firstLabel = header.strings[0] + ":";
            DialogFactory.inputText = null;
            DialogFactory.detailText = null;
            DialogFactory.hintText = null;
            break;
         }

         case 2015: {
            FileHeader header = new FileHeader(fileData);
            dialog.setTitle(header.strings[0]);
            settingsChanged = false;
            final RadioButton rbPortrait = (RadioButton) dialogView.findViewById(R.id.radioPortrait);
            rbPortrait.setText(header.strings[8]);
            final RadioButton rbLandscape = (RadioButton) dialogView.findViewById (R.id.radioLandscape);
            rbLandscape.setText(header.strings[9]);
            final RadioGroup rgOrientation = (RadioGroup) dialogView.findViewById(R.id.radioGroupOrientation);
            final Spinner spnPapers = (Spinner) dialogView.findViewById(R.id.spinnerPaper);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Add sizes first.
            for (int i = 0; i < PaperSize.sizes.length; i++)
               adapter.add(PaperSize.sizes[i].getName());
            // Add "User Defined" at the end.
            adapter.add(header.strings[7]);
            spnPapers.setAdapter(adapter);

            DialogFactory.setSpinnerPrompt(spnPapers, header.strings[2]);
            final TextView tvOrientation = (TextView) dialogView.findViewById(R.id.LabelOrientation);
            tvOrientation.setText(header.strings[1]);
            final TextView tvPaperSize = (TextView) dialogView.findViewById(R.id.labelPaper);
            tvPaperSize.setText(header.strings[2]);
            final TextView tvWidth = (TextView) dialogView.findViewById(R.id.labelWidth);
            tvWidth.setText(header.strings[3]);
            final TextView tvHeight = (TextView) dialogView.findViewById(R.id.labelHeight);
            tvHeight.setText(header.strings[4]);
            final EditText edWidth = (EditText) dialogView.findViewById(R.id.editWidth);
            final EditText edHeight = (EditText) dialogView.findViewById(R.id.editHeight);
            // Width and height come from header values 1 and 2, shown through
            // FileHeader.formatMeasure.
            cell = "" + FileHeader.formatMeasure(header.values[1]);
            edWidth.setText(cell);
            cell = "" + FileHeader.formatMeasure(header.values[2]);
            edHeight.setText(cell);
            // Values 3 and 4 are passed to SizeOkListener with the width and height fields and
            // labels.
            int maxInt = header.values[3];
            int maxExt = header.values[4];
            // Keep a reference to the initial page size
            final PaperSize paperCell = new PaperSize("paper", header.values[1], header.values[2]);
            // The spinner position is looked up from the received size, and the orientation radios
            // follow that size's orientation.
            final int paperIndex = PaperSize.indexOf(paperCell);
            spnPapers.setSelection(paperIndex);
            rbPortrait.setChecked(paperCell.getOrientation() == Orientation.PORTRAIT);
            rbLandscape.setChecked(paperCell.getOrientation() == Orientation.LANDSCAPE);

            // The listeners are attached after the initial selection and checks are set, and each
            // gets the fields it keeps in step.
            spnPapers.setOnItemSelectedListener(new PaperSizeSelectListener(this, rbPortrait, edWidth, edHeight));
            rgOrientation.setOnCheckedChangeListener(new OrientationChangeListener(this, edWidth, edHeight));

            edWidth.setOnKeyListener(new PaperKeyListener(this, edWidth, edHeight, spnPapers));
            edHeight.setOnKeyListener(new PaperSizeKeyListener(this, edWidth, edHeight, spnPapers));

            final Button btnOK = (Button) dialogView.findViewById(R.id.ButtonOk);
            btnOK.setText(DialogFactory.okLabel);

            // OK is handled by SizeOkListener, which receives both fields, their labels and values
            // 3 and 4; Cancel only dismisses.
            btnOK.setOnClickListener(new SizeOkListener(this, edWidth, tvWidth, maxInt, edHeight, tvHeight, maxExt,
                    rbPortrait, rbLandscape, dialog));

            createDialogButton(dialog, dialogView, DialogFactory.cancelLabel);
            break;
         }

         case 2014: {
            LoginInfo base = new LoginInfo(subdata, (byte) 0);
            final int count = base.count();
            final String title = base.getString(0);
            final String[] choices = base.getStrings(1, count - 1);
            DialogFactory.colorIndex = 0;
            DialogFactory.pendingTitle = title;
            DialogFactory.choiceItems = choices;
            break;
         }

         case 2007: {
            LoginInfo base = new LoginInfo(subdata, (byte) 0);
            final String[] stringsA = new String[base.count()];
            base.getValues().toArray(stringsA);
            // The first value is the title and the last the picker mode; the ones between are the
            // choices. For [t, a, b, c, "1"] that gives choices a, b, c and pickerMode 1.
            final String[] stringsB = new String[stringsA.length - 2];
            System.arraycopy(stringsA, 1, stringsB, 0, stringsA.length - 2);
            DialogFactory.choiceItems = stringsB;
            DialogFactory.pendingTitle = stringsA[0];
            DialogFactory.colorIndex = 0;
            DialogFactory.pickerMode = Integer.parseInt(stringsA[stringsA.length - 1]);
            break;
         }

         case 2006: {
            LoginInfo base = new LoginInfo(subdata, (byte) 0);

            int count = base.count();
            final String title = base.getString(0);
            final String[] choices = base.getStrings(1, count - 1);
            DialogFactory.choiceItems = choices;
            DialogFactory.pendingTitle = title;
            DialogFactory.colorIndex = 0;
            DialogFactory.pickerMode = 0;
            break;
         }

         case 2005: {
            LoginInfo base = new LoginInfo(subdata, (byte) 0);
            // The label is adapted for display: "%F0" becomes "%d" and " %U" is removed, so "Width
            // %F0 %U" becomes "Width %d".
            cell = base.getString(1).replaceAll("%F0", "%d").replace(" %U", "");
            final String title = base.getString(0);
            final String value = base.getString(4);
            // check is fixed to IC_DIMENSION, so the switch below always formats the value with
            // FileHeader.formatMeasure.
            final InputCheck check = InputCheck.IC_DIMENSION;
            final String minValue = base.getString(2);
            final String maxValue = base.getString(3);
            DialogFactory.choiceItems = null;
            // Values 2 and 3 must be integers; a non-numeric limit throws NumberFormatException
            // out of applyOption.
            DialogFactory.colorIndex = check.ordinal();
            DialogFactory.backgroundIndex = Integer.parseInt(minValue);
            DialogFactory.colorCount = Integer.parseInt(maxValue);
            DialogFactory.pickerMode = 0;
            DialogFactory.firstLabel = title;
            DialogFactory.secondLabel = cell;
            DialogFactory.dialogTitle = "Invalid entry.";
            DialogFactory.hintText = null;
            DialogFactory.detailText = null;
            // Dimensions are shown converted, all other values as they are.
            switch (check) {
               case IC_NOCHECKING:
               case IC_PERCENTAGE:
               case IC_NUMBER:
               case IC_STRING:
               case IC_NODEFINE:
                  DialogFactory.inputText = value;
                  break;
               case IC_DIMENSION:
                  new FileHeader(null);
                  DialogFactory.inputText = FileHeader.formatMeasure(Integer.parseInt(value));
                  break;
               default:
                  break;
            }
            break;
         }

         case 2008: {
            setupOptionsDialog(dialog, dialogView, new LoginInfo(subdata, (byte) 0).getValues());
            break;
         }

         case 2009: {
            setupNumberFormatDialog(dialog, dialogView, new LoginInfo(subdata, (byte) 0).getValues());
            break;
         }

         case 6000: {
            final LoginInfo bufferData = new LoginInfo(subdata, (byte) 0);
            final Vector<String> strVec = bufferData.getValues();
            final int count = bufferData.count();

            try {
               final InputFilter[] filterCaption = new InputFilter[1];
               final View viewRefName = dialogView.findViewById(R.id.RefNameView);
               final TextView tvRefName = (TextView) dialogView.findViewById(R.id.HelpNameLabel);
               final TextView tvRefNameValue = (TextView) dialogView.findViewById(R.id.HelpNameValue);
               final TextView tvNewName = (TextView) dialogView.findViewById(R.id.NewNameLabel);
               final EditText edRename = (EditText) dialogView.findViewById(R.id.NewNameEdit);
               final Button btnOK = (Button) dialogView.findViewById(R.id.ButtonOk);
               final Button btnCancel = (Button) dialogView.findViewById(R.id.ButtonCancel);

               // Fewer than 8 values close the dialog without a result, since positions 0 to 7 are
               // all read below.
               if (count < 8) {
                  DialogFactory.finishDialog(dialog, null); // Close the dialog.
                  break;
               }
               // Set dialog title.
               dialog.setTitle(strVec.get(0));
               // Set whether the reference display field is visible.
               final String caption = new String(strVec.get(1));
               // The reference row is shown only when its caption (value 1) is non-empty.
               if (caption.length() > 0) {
                  tvRefName.setText(strVec.get(1)); // Set reference name.
                  tvRefNameValue.setText(strVec.get(2));  // Set reference value.
                  viewRefName.setVisibility(View.VISIBLE);
               } else {
                  viewRefName.setVisibility(View.GONE);
               }
               // Set name and values.
               tvNewName.setText(strVec.get(3));
               edRename.setText(strVec.get(4));
               edRename.setOnFocusChangeListener(new FocusRetainListener(this, btnOK));
               // Maximum input length is one less than the given size.
               int mChar = Integer.parseInt(strVec.get(5));
               // The size value includes one extra place, so 64 allows 63 characters; 0 or less
               // allows none.
               if (mChar > 0)
                  filterCaption[0] = new InputFilter.LengthFilter(--mChar);
               else
                  filterCaption[0] = new InputFilter.LengthFilter(0);
               edRename.setFilters(filterCaption);

               // Set button captions.
               btnOK.setText(strVec.get(6));
               btnOK.setOnClickListener(this);
               btnCancel.setText(strVec.get(7));
               btnCancel.setOnClickListener(this);
               // Add views to editViews, will be needed to set result for auto-aggregate fields.
               editViews.clear();
               // Only the new name is returned, as the single value of the result.
               editViews.add(edRename);
            } catch (Exception e) {
               System.err.println("AppSpecificsClass::DlgName Ex = " + e.getMessage());
               DialogFactory.finishDialog(dialog, null);
            }
            break;
         }

         case 2017: {
            FileHeader header = new FileHeader(fileData);

            createDialogButton(dialog, dialogView, DialogFactory.cancelLabel);
            dialog.setTitle(header.strings[0]);

            TextView axis = (TextView) dialogView.findViewById(R.id.LabelHAlign);
            axis.setText(header.strings[1]);
            Spinner hAlign = (Spinner) dialogView.findViewById(R.id.ComboHAlign);

            ArrayAdapter<String> arrayListAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
            arrayListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Horizontal choices are header strings 3 to 8; the vertical list below reuses strings
            // 6 and 7 between 9 and 10.
            arrayListAdapter.add(header.strings[3]);
            arrayListAdapter.add(header.strings[4]);
            arrayListAdapter.add(header.strings[5]);
            arrayListAdapter.add(header.strings[6]);
            arrayListAdapter.add(header.strings[7]);
            arrayListAdapter.add(header.strings[8]);

            hAlign.setAdapter(arrayListAdapter);
            // Set focus, drop down prompt.
            DialogFactory.setSpinnerPrompt(hAlign, header.strings[1]);
            // Mixed alignments get an empty entry.
            if ((0x8000 & header.values[0]) != 0) {
               // Bit 0x8000 marks a mixed state: an empty entry is added and selected, e.g. at
               // position 6 for the six horizontal entries. Otherwise the value is the position
               // itself, so 2 selects header.strings[5].
               arrayListAdapter.add("");
               hAlign.setSelection(arrayListAdapter.getCount() - 1);
            } else
               hAlign.setSelection(header.values[0]);

            TextView vAxis = (TextView) dialogView.findViewById(R.id.LabelVAlign);
            vAxis.setText(header.strings[2]);
            Spinner vAlign = (Spinner) dialogView.findViewById(R.id.ComboVAlign);

            ArrayAdapter<String> ListAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
            ListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Vertical order is strings 9, 6, 10, 7, so header value 1 selects among these four,
            // or the empty fifth entry when 0x8000 is set.
            ListAdapter.add(header.strings[9]);
            ListAdapter.add(header.strings[6]);
            ListAdapter.add(header.strings[10]);
            ListAdapter.add(header.strings[7]);

            vAlign.setAdapter(ListAdapter);
            // Set focus, drop down prompt.
            DialogFactory.setSpinnerPrompt(vAlign, header.strings[2]);

            // Same mixed-state rule as the horizontal list.
            if ((0x8000 & header.values[1]) != 0) {
               ListAdapter.add("");
               vAlign.setSelection(ListAdapter.getCount() - 1);
            } else
               vAlign.setSelection(header.values[1]);

            // Apply button
            final Button btnOK = (Button) dialogView.findViewById(R.id.ButtonOk);
            btnOK.setText(DialogFactory.okLabel);
            // PairSpinnerOkListener reads both spinners when OK is pressed.
            btnOK.setOnClickListener(new PairSpinnerOkListener(this, hAlign, vAlign, dialog));
            break;
         }

         default:
            break;
      }
   }

   // Handle the dialog buttons.
   @Override
   public final void onClick(View view)
   {
      // Only the ids ButtonCancel, ButtonOk and ButtonDelete act; bound buttons with other ids
      // fall to default and do nothing.
      LoginInfo taggedData = new LoginInfo();   // Result values.
      boolean finished = true;
      EditText editText;
      int count;
      int index;
      byte[] buffer;

      try {
         switch (view.getId()) {
         case R.id.ButtonCancel:
            // When canceling, send back no data.
            DialogFactory.finishDialog(dialog, null);
            break;

         case R.id.ButtonOk:
            // These three dialogs return bare values in editViews order, without tags, so the
            // result layout follows the setup method's list order.
            if (dialogCode == 2009
                || dialogCode == 2008
                || dialogCode == 6000) {

               // For number formatting, options and renaming dialogs, all fields are directly aggregated.
               for (int viewIndex = 0; viewIndex < editViews.size(); viewIndex++) {
                  final View cView = editViews.get(viewIndex);
                  // Process the fields according to data types.
                  if (cView instanceof EditText) {
                     // An out-of-range numeric field is clamped, the loop stops and finished stays
                     // false, so the dialog remains open for correction.
                     if (cView instanceof EditNumeric) {
                        final EditNumeric edCell = (EditNumeric) cView;
                        // Only values within the field's limits are added; a decimal places value
                        // of 20, for example, is clamped to 15 and nothing is sent.
                        if (edCell.isWithinLimits())
                           taggedData.add(new String("" + edCell.getText()));
                        else {
                           edCell.clampToLimits();
                           finished = false;
                           break;
                        }
                     } else {
                        // name: new name, userfonts: font
                        taggedData.add(new String("" + ((EditText) cView).getText()));
                     }
                  } else if (cView instanceof CheckBox) {   // Checkboxes.
                     final CheckBox cCheckBox = (CheckBox) cView;
                     if (cCheckBox.isChecked())
                        taggedData.add(new String("1"));
                     else
                        taggedData.add(new String("0"));
                  } else if (cView instanceof Spinner) {
                     final Spinner cSpinner = (Spinner) cView;
                     final ArrayAdapter spAdapter = (ArrayAdapter) cSpinner.getAdapter();
                     // Every spinner contributes its position, with -1 (no selection) reported as
                     // 0.
                     index = cSpinner.getSelectedItemPosition();  // Get the currently selected item.
                     if (index == -1)
                        index = 0; // Return the first item by default.
                     taggedData.add(new String("" + Integer.toString(index)));
                     // Language and currency spinners also send their selected text after the
                     // position.
                     if (cView.getId() == R.id.NumberFormatLanguageSpinner || cView.getId() == R.id.NumberFormatCurrencySpinner) {
                        index = cSpinner.getSelectedItemPosition();  // Get the currently selected item.
                        if (index == -1)
                           index = 0; // Return the first item by default.
                        final String selTip = (String) spAdapter.getItem(index);
                        taggedData.add(new String("" + selTip));
                     }
                     // The custom format spinner also sends its entry count and every entry, so
                     // deletions made in the dialog reach the result.
                     if (cView.getId() == R.id.NumberFormatCustomFormatsSpinner) {
                        count = spAdapter.getCount();
                        taggedData.add(new String("" + Integer.toString(count)));
                        for (int i = 0; i < count; i++) {
                           final String customFormat = (String) spAdapter.getItem(i);
                           taggedData.add(new String("" + customFormat));
                        }
                     }
                  }
               }
            } else {
               // Other dialogs.
               for (int cCounter = 0; cCounter < editViews.size(); cCounter++) {
                  // Search dialogs return tag/value pairs; only EditText and CheckBox views add to
                  // the result, and other bound TextViews and plain Buttons are skipped.
                  final View cView = editViews.get(cCounter);
                  // Process the fields according to data types.
                  if (cView instanceof EditText) {
                     editText = (EditText) cView;
                     final String strTag = new String("" + editText.getTag());
                     final String strVal = new String("" + editText.getText());
                     // The search string must not be empty.
                     if (strTag.equals("IDS_ANDDLG_SEARCH_STRING") && strVal.length() == 0) {
                        // An empty search string keeps the dialog open and selects the field
                        // instead of sending a result.
                        editText.setHint("Please enter string");
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.selectAll();
                        finished = false;
                        break;
                     } else {
                        taggedData.add(strTag);
                        taggedData.add(strVal);
                     }
                  } else if (cView instanceof CheckBox) {   // Checkboxes.
                     // Checkboxes send their tag followed by "1" or "0".
                     final CheckBox cCheckBox = (CheckBox) cView;
                     taggedData.add(new String("" + cView.getTag())); // Use tag as label
                     if (cCheckBox.isChecked())
                        taggedData.add(new String("1"));
                     else
                        taggedData.add(new String("0"));
                  }
               }
               // Add the button tag and the text "pressed".
               taggedData.add(""+view.getTag());
               // The tag of the button that was clicked closes the list, followed by the word
               // "pressed".
               taggedData.add("pressed");
            }

            // When a check failed, nothing is sent and the dialog stays open.
            if (finished) {
               buffer = taggedData.toBytes();
               DialogFactory.finishDialog(dialog, buffer);
            }
            break;
         case R.id.ButtonDelete:
            // Delete removes the typed custom format if it is deletable; the dialog stays open.
            removeNumberEntry(view.getRootView());
            break;
         default:
            break;
      }
      } catch (Exception e) {
         // Any error while building the result closes the dialog with no data.
         System.err.println("AppSpecificsClass::onClick Ex = " + e.getMessage());
         DialogFactory.finishDialog(dialog, null);
      }
   }

   // Select the whole text when an edit field gains focus.
   @Override
   public final void onFocusChange(View v, boolean bhasFocus)
   {
      // Registered only on EditText views, by bindTaggedFields, so the cast holds for those calls.
      if (bhasFocus)
         ((EditText) v).selectAll();
   }

   // Return the chosen style of the border dialog.
    @Override
    public final void onItemClick(AdapterView<?> av, View view, int position, long id) {
        LoginInfo taggedData = new LoginInfo();
        byte[] buffer;
        try {
            // Only the border dialog answers grid taps: tapping the third style sends the single
            // value "2" and closes the dialog.
            if (dialogCode == 2012) {
                taggedData.add(String.valueOf(position));  // Save position for style select.
                buffer = taggedData.toBytes();
                DialogFactory.finishDialog(dialog, buffer);
            }
        } catch (Exception e) {
            System.err.println("AppSpecificsClass::onClick Ex = " + e.getMessage());
            DialogFactory.finishDialog(dialog, null);
        }
    }

   /**
    * No bounds check is made: valid commands are 0 to 38, the positions of iconIds.
    */
   @Override
   public final int getIconId(int command) { return iconIds[command]; } // Procure an ID for the icon from the strip index.

   @Override
   public final void sendOption(int code, byte[] data)
   {
      switch (code) {
      // Reads four 32-bit values at byte offsets 4, 8, 12 and 16, so data must hold at least 20
      // bytes; they become the strip buttons' command indices.
      case 32768:
         editStrip.firstButton.stripIndex = MainGarleRaClass.getDword(data, 4);
         editStrip.secondButton.stripIndex = MainGarleRaClass.getDword(data, 8);
         editStrip.okButton.stripIndex = MainGarleRaClass.getDword(data, 12);
         editStrip.cancelButton.stripIndex = MainGarleRaClass.getDword(data, 16);
         break;
      // The command at offset 4 and the whole buffer are passed on only while the strip is shown;
      // otherwise the message is dropped.
      case 32769:
         if (editStrip.isShown()) {
            editStrip.handleCommand(MainGarleRaClass.getDword(data, 4), data);
         }
         break;
      // Byte 4 non-zero shows the strip and zero hides it; visibility is changed only when it
      // differs.
      case 32770:
         if (0 != data[4]) {
            if (!editStrip.isShown())
               editStrip.setVisibility(View.VISIBLE);
         } else {
            if (editStrip.isShown())
               editStrip.setVisibility(View.GONE);
         }
         break;
      default:
         break;
      }
   }

   @Override
   public final int getStripState(int command)
   {
      // Command 0 always reports 2, 1 reports whether the strip is shown, 2 whether the strip's
      // edit field has focus, and any other command reports 0.
      switch (command) {
      case 0:
         return 2;
      case 1:
         return editStrip.isShown()? 1 : 0;
      case 2:
         return editStrip.edit.hasFocus()? 1 : 0;
      }

      return 0;
   }
}
