/*
 * Builds and services the plan maker's app-specific dialogs. applyOption takes a numeric dialog
 * code and a byte message. For some codes it fills the inflated view directly; for others it only
 * loads static fields on DialogFactory for later use. For codes 6000, 2008 and 2009 the fill step
 * records the edit widgets in editViews in a fixed order, and the tagged dialogs record tagged
 * views. onClick walks that list on OK, serializes the values into a LoginInfo and hands the bytes
 * to DialogFactory.finishDialog. The number-format dialog keeps parsed lists and selection indexes
 * in shared fields that onItemSelected and the refresh helpers update together. sendOption,
 * getStripState and getIconId drive the PmEditStrip located in the constructor.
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

/**
 * One instance is the listener for clicks, focus changes, grid clicks and spinner selections of
 * whichever dialog applyOption last filled. Handlers tell sources apart by view id or by the
 * stored dialogCode, so only one dialog's state is held at a time.
 */
public final class AppSpecificsDialogs extends OptionHandler implements View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private DialogFactory owner;
	/**
	 * Set to true when applyOption starts filling the 2018 dialog and back to false at the end of
	 * that fill; no other shown path changes it.
	 */
	protected boolean initializing;
	/**
	 * The dialog from the latest applyOption call; onClick and onItemClick finish this one, not
	 * the one the clicked view belongs to.
	 */
	AlertDialog dialog;
	/**
	 * Code from the latest applyOption call. onClick uses it to choose positional or tagged
	 * serialization, and onItemClick acts only when it is 2012.
	 */
	private int dialogCode;
	/**
	 * Reset to false each time the 2015 page dialog is filled; nothing else in this class sets it.
	 */
	public static boolean settingsChanged = false;
	/**
	 * Built from the whole container for codes 1000, 2013 and 2099; it supplies the adapters of
	 * both filter spinners and the initial text of inputField.
	 */
	FunctionCatalog choiceAdapter;
	private Spinner primarySpinner;
	Spinner secondarySpinner;
	EditText inputField;
	TextView statusLabel;
	/**
	 * Widgets whose values onClick collects on OK, in list order; that order is the order of the
	 * values in the output bytes.
	 */
	private ArrayList<View> editViews = new ArrayList<View>();
	/**
	 * Strings that follow the FileHeader in a 2018 message. Column labels start at index 0 and row
	 * labels start right after the last column label.
	 */
	private LoginInfo payload;
	private String captionOne;
	private String captionTwo;
	private String radioLabelA;
	private String radioLabelB;
	private String secondaryLabel;
	private String altCheckLabel;
	private String defaultChoice;
	private String columnPrefix;
	private String rowPrefix;
	/**
	 * Inclusive row range listed when primaryRadio is unchecked; rows are shown numbered from one.
	 */
	private int numericStart;
	private int numericEnd;
	/**
	 * Inclusive column range listed when primaryRadio is checked; alphaEnd - alphaStart + 1 is
	 * also the number of column labels at the front of payload.
	 */
	private int alphaStart;
	private int alphaEnd;
	RadioButton primaryRadio;
	private RadioButton secondaryRadio;
	CheckBox labelToggle;
	CheckBox optionCheckA;
	CheckBox optionCheckB;
	CheckBox optionCheckC;
	CheckBox optionCheckD;
	Spinner startSpinner;
	Spinner endSpinner;
	/**
	 * Table read by getIconId, indexed directly by the control position it is given.
	 */
	private static final int[] iconIds =  {
			2130837572, 2130837571, 2130837573, 2130837578, 2130837576, 2130837558, 2130837559,
			2130837561, 2130837562, 2130837560, 2130837551, 2130837548, 2130837545, 2130837544,
			2130837547, 2130837549, 2130837546, 2130837579, 2130837553, 2130837574, 2130837564,
			2130837552, 2130837563, 2130837566, 2130837554, 2130837557, 2130837555, 2130837583,
			2130837581, 2130837585, 2130837582, 2130837584, 2130837556, 2130837575, 2130837550,
			2130837565, 2130837567, 2130837568, 2130837569,
		};

	/**
	 * Sets the inherited selected field and binds the edit strip in the main activity. The
	 * activity's layout must already contain pmEditStrip, or the cast result is null and bindViews
	 * throws.
	 */
	AppSpecificsDialogs(DialogFactory owner) {
		selected = 0x900000;

		this.owner = owner;
		editStrip = (PmEditStrip) MainGarleRaClass.thisClass.findViewById(R.id.pmEditStrip);
		editStrip.bindViews();
	}
	/**
	 * Reuses the layout's btnCancel view, so the caller's layout must contain it. It relabels the
	 * button and makes a click dismiss the given dialog through DialogDismissListener; callers
	 * here ignore the returned button.
	 */
	private Button createDialogButton(final AlertDialog dialog,
			View root, String value) {
		Button btn = (Button) root.findViewById(R.id.btnCancel);
		btn.setText(value);
		btn.setOnClickListener(new DialogDismissListener(this, dialog));
		return btn;
	}
	// firstValue == -2 keeps the current spinner selections
	private void refreshFormatSpinners(int firstValue, int secondValue) {
		int leftValue;
		int rightValue;
		if (firstValue == -2) {
			leftValue = startSpinner.getSelectedItemPosition();
			rightValue = endSpinner.getSelectedItemPosition();
		} else {
			// Stored values are shifted by one because position 0 of each spinner holds
			// defaultChoice. For example, header value 0 selects position 1, the first real column
			// or row.
			leftValue = firstValue+1;
			rightValue = secondValue+1;
		}
		ArrayAdapter<String> adapter= new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Checked primaryRadio means column mode: entries run alphaStart..alphaEnd and the toggle
		// shows secondaryLabel. Otherwise the list covers rows and the toggle shows altCheckLabel.
		if (primaryRadio.isChecked()) {
			labelToggle.setText(secondaryLabel);
			int alphaLow = alphaStart;
			int alphaHigh = alphaEnd;
			adapter.add(defaultChoice);
			for (int idx=alphaLow; idx<=alphaHigh; idx++) {
				String s = "";
				// With the toggle on, column idx takes its label from payload at idx - alphaStart.
				// An empty label falls through to the letter name below.
				if (labelToggle.isChecked()) {
					s = s + payload.getString(idx-alphaLow);
				}
				// Builds a letter name with at most two letters. For example, idx 2 gives "C", and
				// idx 27 gives (27/26)+64 = 'A' then 27%26 = 1 → 'B', so "AB", shown as
				// columnPrefix + " AB".
				if (s.length() == 0) {
					String str = "";
					if (idx >= 26) {
						str = str + (char)((idx/26)+65-1);
					}
					str = str + (char)(((idx)%26)+65);
					s = s + columnPrefix+ " " + str;
				}
				adapter.add(s);
			}
		} else {
			labelToggle.setText(altCheckLabel);
			int numLow = numericStart;
			int numHigh = numericEnd;
			adapter.add(defaultChoice);
			for (int idx=numLow; idx<=numHigh; idx++) {
				if (labelToggle.isChecked()) {
					// Row labels sit after the column labels. For example, with columns 0..3 and
					// rows starting at 5, row 5 reads payload index 0 + 3 + 1 = 4.
					adapter.add(payload.getString((idx-numLow)+(alphaEnd-alphaStart)+1));
				} else {
					// Without labels rows are numbered from one, so row index 0 is listed as
					// rowPrefix + " 1".
					adapter.add(rowPrefix + " " + (idx+1));
				}
			}
		}
		// Both spinners share a single adapter, so they always list the same entries.
		startSpinner.setAdapter(adapter);
		endSpinner.setAdapter(adapter);
		// A position past the end of the new list, such as after switching from a long column list
		// to a short row list, falls back to position 1, the first real entry rather than
		// defaultChoice.
		if (leftValue < startSpinner.getCount()) {
			startSpinner.setSelection(leftValue);
		} else {
			startSpinner.setSelection(1);
		}
		if (rightValue < endSpinner.getCount()) {
			endSpinner.setSelection(rightValue);
		} else {
			endSpinner.setSelection(1);
		}
	}
	/**
	 * Position to select in the number-list spinner; reset to 0 after a deletion.
	 */
	private int selectedNumberIndex;
	private int numberListCount;
	private ArrayList<String> numberList;
	/**
	 * When false, removeNumberEntry does nothing and the delete button stays disabled.
	 */
	private boolean numberListEditable;
	/**
	 * Entries below this index can never be deleted; refreshNumberList and removeNumberEntry both
	 * check it.
	 */
	private int minNumberIndex;
	/**
	 * Reads values strictly by position. Indices 0..22 hold title, labels, texts and flag pairs. A
	 * choice list closed by a "#n" entry follows, then a label and a current value, then a label,
	 * a count, that many items and a selection. Any short or malformed vector throws and ends in
	 * the catch, which finishes the dialog with null.
	 */
	private void setupOptionsDialog(final AlertDialog dialog, View view,
			Vector<String> values) {
		try {
			TextView lblDecision, lblDialogTitle, lblTimeFormat, lblAMPMFormat;
			TextView lblFieldUnits, lblFieldUpdating, lblRounding;
			TextView lblReference, lblCurrentDateTime, lblCurrentRowsCols;
			EditText edtDecision, edtTimeFormat, edtDateFormat, edtCurrentValue;
			EditNumeric edtCurrentDateTime;
			CheckBox chkFirstLetter, chkEscape, chkAutoupdateFields;
			CheckBox chkUpdateCurrentDateTime, chkRoundingFactor;
			Spinner spnReference, spnLastList;
			Button btnCancel, btnOK;
			InputFilter[] lengthFilters;
			int idx;

			lblDialogTitle = (TextView) view.findViewById(R.id.lblDialogTitle);
			lblTimeFormat = (TextView) view.findViewById(R.id.lblTimeFormat);
			edtTimeFormat = (EditText) view.findViewById(R.id.edtTimeFormat);
			lblAMPMFormat = (TextView) view.findViewById(R.id.lblAMPMFormat);
			edtDateFormat = (EditText) view.findViewById(R.id.edtDateFormat);
			lblFieldUnits = (TextView) view.findViewById(R.id.lblFieldUnits);
			edtDecision = (EditText) view.findViewById(R.id.edtDecision);
			lblFieldUpdating = (TextView) view.findViewById(R.id.lblFieldUpdating);
			chkAutoupdateFields = (CheckBox) view.findViewById(R.id.chkAutoupdateFields);
			edtCurrentDateTime = (EditNumeric) view.findViewById(R.id.edtCurrentDateTime);
			lblRounding = (TextView) view.findViewById(R.id.lblRounding);
			lblReference = (TextView) view.findViewById(R.id.lblReference);
			// These two boxes are created in code rather than found in the layout, and they are
			// not added to the view here. They are still in editViews, so their checked states
			// from values 15 and 17 appear in the OK output.
			chkUpdateCurrentDateTime = new CheckBox(MainGarleRaClass.thisClass);
			chkRoundingFactor = new CheckBox(MainGarleRaClass.thisClass);
			chkFirstLetter = (CheckBox) view.findViewById(R.id.chkFirstLetter);
			lblDecision = (TextView) view.findViewById(R.id.lblDecision);
			spnReference = (Spinner) view.findViewById(R.id.spnReference);
			chkEscape = (CheckBox) view.findViewById(R.id.chkEscape);
			lblCurrentDateTime = (TextView) view.findViewById(R.id.lblCurrentDateTime);
			edtCurrentValue = (EditText) view.findViewById(R.id.edtCurrentValue);
			lblCurrentRowsCols = (TextView) view.findViewById(R.id.lblCurrentRowsCols);
			spnLastList = (Spinner) view.findViewById(R.id.last_spinner);
			btnOK = (Button) view.findViewById(R.id.btnOK);
			btnCancel = (Button) view.findViewById(R.id.btnCancel);

			dialog.setTitle(values.get(0));
			lblDialogTitle.setText(values.get(1));

			lblTimeFormat.setText(values.get(2));
			edtTimeFormat.setText(values.get(3));
			lengthFilters = new InputFilter[1];
			// Each edit field gets its own one-element filter array; this one caps the text at 63
			// characters.
			lengthFilters[0] = new InputFilter.LengthFilter(63);
			edtTimeFormat.setFilters(lengthFilters);

			lblAMPMFormat.setText(values.get(4));
			edtDateFormat.setText(values.get(5));
			lengthFilters = new InputFilter[1];
			lengthFilters[0] = new InputFilter.LengthFilter(63);
			edtDateFormat.setFilters(lengthFilters);

			lblFieldUnits.setText(values.get(6));
			edtDecision.setText(values.get(7));
			lengthFilters = new InputFilter[1];
			lengthFilters[0] = new InputFilter.LengthFilter(7);
			edtDecision.setFilters(lengthFilters);

			lblFieldUpdating.setText(values.get(8));
			chkAutoupdateFields.setText(values.get(9));
			// Only the string "1" checks the box; any other integer leaves it unchecked, and a
			// non-numeric entry throws into the catch.
			chkAutoupdateFields.setChecked(1 == Integer.parseInt(values.get(10)));

			lblRounding.setText(values.get(11));
			edtCurrentDateTime.setText(values.get(12));
			edtCurrentDateTime.setIntegerMode();
			// Accepts whole numbers 1..100; the three-character filter below is just long enough
			// for "100".
			edtCurrentDateTime.setLimits(1.0, 100.0);
			lengthFilters = new InputFilter[1];
			lengthFilters[0] = new InputFilter.LengthFilter(3);
			edtCurrentDateTime.setFilters(lengthFilters);

			lblReference.setText(values.get(13));
			chkUpdateCurrentDateTime.setText(values.get(14));
			chkUpdateCurrentDateTime.setChecked(1 == Integer.parseInt(values.get(15)));

			chkRoundingFactor.setText(values.get(16));
			chkRoundingFactor.setChecked(1 == Integer.parseInt(values.get(17)));

			chkFirstLetter.setText(values.get(18));
			chkFirstLetter.setChecked(1 == Integer.parseInt(values.get(19)));

			chkEscape.setText(values.get(20));
			chkEscape.setChecked(1 == Integer.parseInt(values.get(21)));

			lblDecision.setText(values.get(22));
			idx = 23;
			ArrayAdapter<String> adpDecision = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
			adpDecision.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// the choice list ends with an entry "#<selected index>"
			while (true) {
				String choice = values.get(idx++);
				// Example: entries 23..25 of "A", "B", "#1" give a two-item spinner with "B"
				// selected, and idx then points at 26. An empty entry here makes charAt throw,
				// which ends in the catch.
				if (choice.charAt(0) == '#') {
					spnReference.setAdapter(adpDecision);
					spnReference.setSelection(Integer.parseInt(choice.substring(1, choice.length())));

					DialogFactory.setSpinnerPrompt(spnReference, lblDecision.getText().toString());
					break;
				}
				adpDecision.add(choice);
			}
			lblCurrentDateTime.setText(values.get(idx++));
			edtCurrentValue.setText(values.get(idx++));

			lblCurrentRowsCols.setText(values.get(idx++));
			ArrayAdapter<String> adpLastList = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
			adpLastList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			int cnt;
			// Counted list: a count, that many items, then the index to select.
			cnt = Integer.parseInt(values.get(idx++));
			for (int i=0; i<cnt; i++) {
				adpLastList.add(values.get(idx++));
			}
			spnLastList.setAdapter(adpLastList);
			spnLastList.setSelection((Integer.parseInt(values.get(idx++))));
			DialogFactory.setSpinnerPrompt(spnLastList, lblCurrentRowsCols.getText().toString());

			btnOK.setText(DialogFactory.okLabel);btnOK.setOnClickListener(this);
			btnCancel.setText(DialogFactory.cancelLabel);btnCancel.setOnClickListener(this);

			// Twelve views, each contributing one value on OK. Neither spinner here has an id that
			// onClick expands into extra values, so the output holds exactly twelve strings when
			// every numeric field is within limits.
			editViews.clear();
			editViews.add(edtTimeFormat);
			editViews.add(edtDateFormat);
			editViews.add(edtDecision);
			editViews.add(chkAutoupdateFields);
			editViews.add(edtCurrentDateTime);
			editViews.add(chkUpdateCurrentDateTime);
			editViews.add(chkRoundingFactor);
			editViews.add(chkFirstLetter);
			editViews.add(chkEscape);
			editViews.add(spnReference);
			editViews.add(edtCurrentValue);
			editViews.add(spnLastList);

		} catch (Exception ex) {
			// Any parse or lookup failure closes the dialog with no result.
			System.err.println("AppSpecificsClass::DlgOptions Ex = " + ex.getMessage());
			DialogFactory.finishDialog(dialog, null);
		}
	}
	/**
	 * Index into subItemsPerItem of the date-format category currently shown; changed by
	 * spnDateFormat_Format selections.
	 */
	private int currentCategory = 0;
	/**
	 * Display flags per format type, one int per spnFormatType entry; bits 0x4000 and 0x8000 also
	 * decide which list spnFormatCategory shows.
	 */
	private int[] flagsPerChoice;
	private int[] subCountPerItem;
	private ArrayList<String>[] subItemsPerItem;
	/**
	 * spnFormatCategory is shared by two lists: this method fills it with the sub-formats of
	 * currentCategory and selects selectedOption. refreshRangeSpinner fills it with secondList
	 * instead. An existing adapter is cleared and reused, so the spinner keeps one adapter object.
	 */
	private void refreshCategorySpinner(View view) {
		try {
			final Spinner spnFormatCategory = (Spinner)view.findViewById(R.id.spnFormatCategory);
			ArrayAdapter<String> adpFormatCategory = (ArrayAdapter<String>)spnFormatCategory.getAdapter();
			if (adpFormatCategory == null) {
				adpFormatCategory= new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
				spnFormatCategory.setAdapter(adpFormatCategory);
				adpFormatCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			adpFormatCategory.clear();
			int count = subCountPerItem[currentCategory];
			for (int i=0; i<count; i++) {
				adpFormatCategory.add(subItemsPerItem[currentCategory].get(i));
			}
			adpFormatCategory.notifyDataSetChanged();
			spnFormatCategory.setSelection(selectedOption);
		} catch (Exception ex) {
			System.err.println("AppSpecificsClass::spNumberFormatCategoryUpdate Ex = " + ex.getMessage());
		}
		return;
	}
	/**
	 * Shows or hides each optional row of the number-format dialog from the bit flags of format
	 * type formatIndex; -1 hides every row. For example, flags 0x0501 show the decimal digits,
	 * currency and thousand-separator rows and hide the rest. Several flag names do not match the
	 * row they switch: ND_FLAG toggles the leading-zeros row, ZERO_FLAG the leading-spaces row,
	 * CURRENCY_INDEX the currency divider and DATE_INDEX the negative-format row.
	 */
	private void updateFieldVisibility(View view, int formatIndex) {
		try {
			final View vNegativeFormat = view.findViewById(R.id.vNegativeFormat);
			final View vCurrency = view.findViewById(R.id.vCurrency);
			final View vCurrencyDivider = view.findViewById(R.id.vCurrencyDivider);
			final View vDigitsAfterComma = view.findViewById(R.id.vDigitsAfterComma);
			final View vLeadingZeros = view.findViewById(R.id.vLeadingZeros);
			final View vLeadingSpaces = view.findViewById(R.id.vLeadingSpaces);
			final View vUseThSeparator = view.findViewById(R.id.vUseThSeparator);
			final View vUseED0Separator = view.findViewById(R.id.vUseED0Separator);

			final int DISPLAY_REQ_DECIMAL_DIGITS			= 0x0001;
			final int DISPLAY_REQ_FORMAT_CURRENCY			= 0x0100;
			final int DISPLAY_REQ_DISP_THOUSAND_SEP		= 0x0400;
			final int DISPLAY_REQ_DISP_ED_ZERO_FLAG		= 0x0800;
			final int DISPLAY_REQ_ND_FLAG					= 0x1000;
			final int DISPLAY_REQ_ZERO_FLAG				= 0x2000;
			final int DISPLAY_REQ_CURRENCY_INDEX			= 0x4000;
			final int DISPLAY_REQ_DATE_INDEX				= 0x8000;
			int uiFlags = 0;
			if (formatIndex != -1) {
				uiFlags = flagsPerChoice[formatIndex];
			}
			if ((uiFlags & DISPLAY_REQ_DECIMAL_DIGITS) != 0) {
				// The digits field is reset to "2" only when its row goes from hidden to shown; a
				// row that stays visible keeps whatever the user typed.
				if (vDigitsAfterComma.getVisibility() != View.VISIBLE)
					((EditText)view.findViewById(R.id.edtDigitsAfterComma)).setText("2");
				vDigitsAfterComma.setVisibility(View.VISIBLE);
			} else {
				vDigitsAfterComma.setVisibility(View.GONE);
			}

			if ((uiFlags & DISPLAY_REQ_FORMAT_CURRENCY) != 0) {
				vCurrency.setVisibility(View.VISIBLE);
			} else {
				vCurrency.setVisibility(View.GONE);
			}

			if ((uiFlags & DISPLAY_REQ_DISP_THOUSAND_SEP) != 0) {
				vUseThSeparator.setVisibility(View.VISIBLE);
			} else {
				vUseThSeparator.setVisibility(View.GONE);
			}

			if ((uiFlags & DISPLAY_REQ_DISP_ED_ZERO_FLAG) != 0) {
				vUseED0Separator.setVisibility(View.VISIBLE);
			} else {
				vUseED0Separator.setVisibility(View.GONE);
			}

			if ((uiFlags & DISPLAY_REQ_ND_FLAG) != 0) {
				vLeadingZeros.setVisibility(View.VISIBLE);
			} else {
				vLeadingZeros.setVisibility(View.GONE);
			}

			if ((uiFlags & DISPLAY_REQ_ZERO_FLAG) != 0) {
				vLeadingSpaces.setVisibility(View.VISIBLE);
			} else {
				vLeadingSpaces.setVisibility(View.GONE);
			}

			if ((uiFlags & DISPLAY_REQ_CURRENCY_INDEX) != 0) {
				vCurrencyDivider.setVisibility(View.VISIBLE);
			} else {
				vCurrencyDivider.setVisibility(View.GONE);
			}
			if ((uiFlags & DISPLAY_REQ_DATE_INDEX) != 0) {
				vNegativeFormat.setVisibility(View.VISIBLE);
			} else {
				vNegativeFormat.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			System.err.println("AppSpecificsClass::spNumberFormatCategoryUpdate Ex = " + ex.getMessage());
		}
		return;
	}
	// the payload holds pairs of (view tag, text)
	private void bindTaggedFields(byte[] payload, View view) {
		LoginInfo container;
		View renderedView;
		int index;

		// Replaces editViews with a fresh list. Tags with no matching view give null, which fails
		// instanceof and is skipped. Buttons, including checkboxes, get this class as click
		// listener, and plain edit fields get the select-all focus listener.
		container = new LoginInfo(payload, (byte)0);
		editViews = new ArrayList<View>();
		// Steps by two over (tag, text) pairs; the text for tag i is entry i + 1.
		for (index = 0; index < container.count(); index += 2) {
			renderedView = view.findViewWithTag(container.getString(index));
			if (renderedView instanceof TextView) {
				((TextView)renderedView).setText(container.getString(index+1));
				editViews.add(renderedView);
				if (renderedView instanceof Button) {
					((Button)renderedView).setOnClickListener(this);
				} else if (renderedView instanceof EditText) {
					((EditText)renderedView).setOnFocusChangeListener(this);
				}
			}
		}
		return;
	}
	private int selectedIndex;
	private int selectedOption;
	private int selectedSecondOption;
	private int selectedThird;
	// counts down the currency spinner updates that must not overwrite the digits field
	private int pendingRefresh;
	/**
	 * Digit count for each negative-format entry; copied into the digits field when that entry is
	 * selected and pendingRefresh allows it.
	 */
	private int[] valuesPerIndex;
	/**
	 * For each negative-format entry, the number of currency items and the items themselves that
	 * refreshCurrencySpinner shows.
	 */
	private int[] countsPerIndex;
	private ArrayList<String>[] itemsPerIndex;
	/**
	 * List shown in spnFormatCategory for format types whose flags lack 0x8000.
	 */
	private int secondListCount;
	private ArrayList<String> secondList;
	/**
	 * Parses values in one fixed sequence. The sequence is: title; format-type label, selection,
	 * count, names and one flag word per name; digits label and value; a second list; an initial
	 * category selection; four checkbox text/flag pairs; negative formats with names, selection
	 * and digit counts; a currency list per negative format; date categories with their sub-lists;
	 * and the number list with its flags and button labels. Any mismatch throws and the catch
	 * finishes the dialog with null.
	 */
	private void setupNumberFormatDialog(AlertDialog dialog, View view, Vector<String> values) {
		try {
			TextView lblFormatType, lblDigitsAfterComma, lblLeadingZeros;
			TextView lblNegativeFormat, lblCurrency;
			TextView lblDateFormat_Ed0, lblNumberList;
			EditNumeric edtDigitsAfterComma;
			EditText edtNumberListName;
			CheckBox chkLeadingZeros, chkLeadingSpaces, chkUseThSeparator;
			CheckBox chkUseED0Separator;
			Spinner spnFormatType, spnNegativeFormatCategory, spnNegativeFormatNo, spnCurrencyNo, spnDateFormat, spnNumberList;
			Button btnCancel, btnOK, btnDeleteFormatList;
			InputFilter[] lengthFilters;
			int cntFormatType, cnt, i, cntFlags;
			lengthFilters = new InputFilter[1];

			lblFormatType = (TextView) view.findViewById(R.id.lblFormatType);
			spnFormatType = (Spinner) view.findViewById(R.id.spnFormatType);
			lblDigitsAfterComma = (TextView) view.findViewById(R.id.lblDigitsAfterComma);
			edtDigitsAfterComma = (EditNumeric) view.findViewById(R.id.edtDigitsAfterComma);
			lblLeadingZeros = (TextView) view.findViewById(R.id.lblLeadingZeros);
			spnNegativeFormatCategory = (Spinner) view.findViewById(R.id.spnFormatCategory);
			chkLeadingZeros = (CheckBox) view.findViewById(R.id.chkLeadingZeros);
			chkLeadingSpaces = (CheckBox) view.findViewById(R.id.chkLeadingSpaces);
			chkUseThSeparator = (CheckBox) view.findViewById(R.id.chkUseThSeparator);
			chkUseED0Separator = (CheckBox) view.findViewById(R.id.chkUseED0Separator);
			lblDateFormat_Ed0 = (TextView) view.findViewById(R.id.lblDateFormat_Ed0);
			spnDateFormat = (Spinner) view.findViewById(R.id.spnDateFormat_Format);
			lblNegativeFormat = (TextView) view.findViewById(R.id.lblNegativeFormat);
			spnNegativeFormatNo = (Spinner) view.findViewById(R.id.spnNegativeFormatNo);
			lblCurrency = (TextView) view.findViewById(R.id.lblCurrency);
			spnCurrencyNo = (Spinner) view.findViewById(R.id.spnCurrencyNo);
			lblNumberList = (TextView) view.findViewById(R.id.lblNumberList);
			edtNumberListName = (EditText) view.findViewById(R.id.edtDateFormat_Ed0);
			spnNumberList = (Spinner) view.findViewById(R.id.spnDateFormatList_Ed0);
			btnDeleteFormatList = (Button) view.findViewById(R.id.btnDeleteFormatlist);
			btnOK = (Button) view.findViewById(R.id.btnOK);
			btnCancel = (Button) view.findViewById(R.id.btnCancel);

			dialog.setTitle(values.get(0));

			lblFormatType.setText(values.get(1));
			selectedIndex = Integer.parseInt(values.get(2));
			cntFormatType = Integer.parseInt(values.get(3));
			i = 4;
			ArrayAdapter<String> adpFormatType = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
			adpFormatType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adpFormatType.clear();
			for (int k=0; k<cntFormatType; k++) {
				adpFormatType.add(values.get(i));
				i++;
			}
			spnFormatType.setAdapter(adpFormatType);
			spnFormatType.setSelection(selectedIndex);
			spnFormatType.setOnItemSelectedListener(this);

			DialogFactory.setSpinnerPrompt(spnFormatType, lblFormatType.getText().toString());

			flagsPerChoice = new int[cntFormatType];
			for (int k=0; k<cntFormatType; k++, i++) {
				flagsPerChoice[k] = Integer.parseInt(values.get(i));
			}

			lblDigitsAfterComma.setText(values.get(i++));
			edtDigitsAfterComma.setText(values.get(i++));
			// Protects the digits value just loaded. The refreshCurrencySpinner call at the end of
			// setup takes it from 3 to 2. If the negative-format spinner then reports its initial
			// selection, onItemSelected and refreshCurrencySpinner take it to 0 without
			// overwriting. Only the next selection reaches -1 and copies valuesPerIndex into the
			// field.
			pendingRefresh = 3;
			edtDigitsAfterComma.setIntegerMode();
			edtDigitsAfterComma.setLimits(0.0, 15.0);
			lengthFilters[0] = new InputFilter.LengthFilter(2);
			edtDigitsAfterComma.setFilters(lengthFilters);

			lblLeadingZeros.setText(values.get(i++));
			secondListCount = Integer.parseInt(values.get(i++));
			secondList = new ArrayList<String>();
			secondList.clear();
			for (int k=0; k<secondListCount; k++, i++) {
				secondList.add(values.get(i));
			}
			cntFlags = Integer.parseInt(values.get(i++));
			selectedOption = 0;
			selectedSecondOption = 0;
			// cntFlags is the initial selection of spnFormatCategory, stored for whichever list
			// that format type uses. With 0x8000 it goes to the date sub-format list, otherwise to
			// secondList. Types without 0x4000 leave both selections at 0.
			if ((flagsPerChoice[selectedIndex] & 0x4000) != 0) {
				if ((flagsPerChoice[selectedIndex] & 0x8000) != 0)
					selectedOption = cntFlags;
				else
					selectedSecondOption = cntFlags;
			}
			spnNegativeFormatCategory.setOnItemSelectedListener(this);
			DialogFactory.setSpinnerPrompt(spnNegativeFormatCategory, lblLeadingZeros.getText().toString());

			chkLeadingZeros.setText(values.get(i++));
			chkLeadingZeros.setChecked(1 == Integer.parseInt(values.get(i++)));

			chkLeadingSpaces.setText(values.get(i++));
			chkLeadingSpaces.setChecked(1 == Integer.parseInt(values.get(i++)));

			chkUseThSeparator.setText(values.get(i++));
			chkUseThSeparator.setChecked(1 == Integer.parseInt(values.get(i++)));

			chkUseED0Separator.setText(values.get(i++));
			chkUseED0Separator.setChecked(1 == Integer.parseInt(values.get(i++)));

			lblNegativeFormat.setText(values.get(i++));
			cnt = Integer.parseInt(values.get(i++));
			ArrayAdapter<String> adpFormatNo = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
			adpFormatNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adpFormatNo.clear();
			for (int k=0; k<cnt; k++, i++) {
				adpFormatNo.add(values.get(i));
			}
			spnNegativeFormatNo.setAdapter(adpFormatNo);

			selectedThird = Integer.parseInt(values.get(i++));
			// -1 means no negative format is chosen; it selects the first entry so valuesPerIndex
			// and itemsPerIndex can still be indexed.
			if (selectedThird == -1) {
				selectedThird = 0;
			}
			spnNegativeFormatNo.setSelection(selectedThird);
			spnNegativeFormatNo.setOnItemSelectedListener(this);
			DialogFactory.setSpinnerPrompt(spnNegativeFormatNo, lblNegativeFormat.getText().toString());
			// One digit count per negative-format entry, read right after the selection index.
			valuesPerIndex = new int[cnt];
			for (int k=0; k<cnt; k++, i++) {
				valuesPerIndex[k] = Integer.parseInt(values.get(i));
			}

			lblCurrency.setText(values.get(i++));DialogFactory.setSpinnerPrompt(spnCurrencyNo, lblCurrency.getText().toString());
			countsPerIndex = new int[cnt];
			// For each negative-format entry there follows a count and that many currency names;
			// the counts are stored so each list can be rebuilt without the vector.
			itemsPerIndex = new ArrayList[cnt];
			for (int k=0; k<cnt; k++) {
				itemsPerIndex[k] = new ArrayList<String>();
				countsPerIndex[k] = Integer.parseInt(values.get(i++));
				itemsPerIndex[k].clear();
				for (int m=0; m<countsPerIndex[k]; m++, i++) {
					itemsPerIndex[k].add(values.get(i));
				}
			}

			lblDateFormat_Ed0.setText(values.get(i++));
			// The selected date category comes before its count, unlike the other lists where the
			// selection comes after the items.
			currentCategory = Integer.parseInt(values.get(i++));
			cnt = Integer.parseInt(values.get(i++));
			ArrayAdapter<String> adpFormatCategory = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
			adpFormatCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adpFormatCategory.clear();
			for (int k=0; k<cnt; k++, i++) {
				adpFormatCategory.add(values.get(i));
			}
			spnDateFormat.setAdapter(adpFormatCategory);
			spnDateFormat.setSelection(currentCategory);
			spnDateFormat.setOnItemSelectedListener(this);
			DialogFactory.setSpinnerPrompt(spnDateFormat, lblDateFormat_Ed0.getText().toString());
			subCountPerItem = new int[cnt];
			subItemsPerItem = new ArrayList[cnt];
			for (int k=0; k<cnt; k++) {
				subItemsPerItem[k] = new ArrayList<String>();
				subCountPerItem[k] = Integer.parseInt(values.get(i++));
				subItemsPerItem[k].clear();
				for (int m=0; m<subCountPerItem[k]; m++, i++) {
					subItemsPerItem[k].add(values.get(i));
				}
			}

			lblNumberList.setText(values.get(i++));
			selectedNumberIndex = Integer.parseInt(values.get(i++));
			numberListCount = Integer.parseInt(values.get(i++));
			numberList = new ArrayList<String>();
			for (int k=0; k<numberListCount; k++, i++) {
				numberList.add(values.get(i));
			}
			spnNumberList.setOnItemSelectedListener(this);
			DialogFactory.setSpinnerPrompt(spnNumberList, lblNumberList.getText().toString());
			// The number list is editable only when this entry is "1"; minNumberIndex follows it.
			numberListEditable = 1 == Integer.parseInt(values.get(i++));
			minNumberIndex = Integer.parseInt(values.get(i++));
			btnDeleteFormatList.setText(values.get(i++));btnDeleteFormatList.setOnClickListener(this);
			btnOK.setText(values.get(i++));btnOK.setOnClickListener(this);
			btnCancel.setText(values.get(i++));btnCancel.setOnClickListener(this);

			// Initial refresh order: row visibility first, then the category spinner per bit
			// 0x8000. Unlike onItemSelected, this ignores bit 0x4000. Then come the currency
			// spinner, which consumes one pendingRefresh step, and the number list.
			updateFieldVisibility(view, selectedIndex);
			if ((flagsPerChoice[selectedIndex] & 0x8000) != 0)
				refreshCategorySpinner(view);
			else
				refreshRangeSpinner(view);
			refreshCurrencySpinner(view);
			refreshNumberList(view);
			// OK output follows this order. spnDateFormat and spnNegativeFormatNo add their index
			// and selected text. spnNumberList adds its index, the item count and every item, so
			// the output also carries list edits and deletions.
			editViews.clear();
			editViews.add(spnFormatType);
			editViews.add(edtDigitsAfterComma);
			editViews.add(chkLeadingZeros);
			editViews.add(chkLeadingSpaces);
			editViews.add(chkUseThSeparator);
			editViews.add(chkUseED0Separator);
			editViews.add(spnDateFormat);
			editViews.add(spnNegativeFormatNo);
			editViews.add(spnCurrencyNo);
			editViews.add(spnNegativeFormatCategory);
			editViews.add(edtNumberListName);
			editViews.add(spnNumberList);

		} catch (Exception ex) {
			System.err.println("AppSpecificsClass::DlgNumberFormat Ex = " + ex.getMessage());
			DialogFactory.finishDialog(dialog, null);
		}
		return;
	}
	/**
	 * Fills the shared spnFormatCategory spinner with secondList and selects selectedSecondOption,
	 * reusing the adapter already attached if there is one.
	 */
	private void refreshRangeSpinner(View view) {
		try {
			final Spinner spnFormatCategory = (Spinner)view.findViewById(R.id.spnFormatCategory);
			ArrayAdapter<String> adpFormatCategory = (ArrayAdapter<String>)spnFormatCategory.getAdapter();
			if (adpFormatCategory == null) {
				adpFormatCategory= new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
				spnFormatCategory.setAdapter(adpFormatCategory);
				adpFormatCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			adpFormatCategory.clear();
			for (int i=0; i<secondListCount; i++) {
				adpFormatCategory.add(secondList.get(i));
			}
			adpFormatCategory.notifyDataSetChanged();
			spnFormatCategory.setSelection(selectedSecondOption);
		} catch (Exception ex) {
			System.err.println("AppSpecificsClass::spNumberFormatCategoryUpdate Ex = " + ex.getMessage());
		}
		return;
	}
	/**
	 * Rebuilds the number-list spinner, selects selectedNumberIndex and copies the selected text
	 * into the name field. The delete button is enabled only for an editable list and an index at
	 * or above minNumberIndex. For example, with minNumberIndex 3, entries 0..2 can be shown but
	 * never deleted.
	 */
	private void refreshNumberList(View view) {
		try {
			final Spinner spnNumberList = (Spinner)view.findViewById(R.id.spnDateFormatList_Ed0);
			ArrayAdapter<String> adpNumberList = (ArrayAdapter<String>)spnNumberList.getAdapter();
			if (adpNumberList == null) {
				adpNumberList= new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
				spnNumberList.setAdapter(adpNumberList);
				adpNumberList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			adpNumberList.clear();
			for (int i=0; i<numberListCount; i++) {
				adpNumberList.add(numberList.get(i));
			}
			adpNumberList.notifyDataSetChanged();
			spnNumberList.setSelection(selectedNumberIndex);
			EditText edtNumberList = (EditText)view.findViewById(R.id.edtDateFormat_Ed0);
			edtNumberList.setText(spnNumberList.getSelectedItem().toString());
			Button btnDeleteFormatList = (Button)view.findViewById(R.id.btnDeleteFormatlist);
			if (minNumberIndex <= selectedNumberIndex && numberListEditable == true) {
				btnDeleteFormatList.setEnabled(true);
			}
			else {
				btnDeleteFormatList.setEnabled(false);
			}
		} catch (Exception ex) {
			System.err.println("AppSpecificsClass::spNumberFormatCategoryUpdate Ex = " + ex.getMessage());
		}
		return;
	}
	/**
	 * Rebuilds the currency spinner for negative format selectedThird and always selects position
	 * 1. It first copies that format's digit count into the digits field unless pendingRefresh is
	 * still positive.
	 */
	private void refreshCurrencySpinner(View view) {
		try {
			int i;
			if (pendingRefresh <= 0)
				((EditNumeric)view.findViewById(R.id.edtDigitsAfterComma)).setText(Integer.toString(valuesPerIndex[selectedThird]));
			// Decremented on every call, including calls that overwrite the field.
			pendingRefresh--;
			final Spinner spnCurrencyNo = (Spinner)view.findViewById(R.id.spnCurrencyNo);
			ArrayAdapter<String> adpCurrencyNo = (ArrayAdapter<String>)spnCurrencyNo.getAdapter();
			if (adpCurrencyNo == null) {
				adpCurrencyNo= new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
				spnCurrencyNo.setAdapter(adpCurrencyNo);
				adpCurrencyNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			adpCurrencyNo.clear();
			int currentCount = countsPerIndex[selectedThird];
			for (i=0; i<currentCount; i++) {
				adpCurrencyNo.add(itemsPerIndex[selectedThird].get(i));
			}
			adpCurrencyNo.notifyDataSetChanged();
			spnCurrencyNo.setSelection(1);
		} catch (Exception ex) {
			System.err.println("AppSpecificsClass::spNumberFormatCurrencyUpdate Ex = " + ex.getMessage());
		}
		return;
	}
	/**
	 * Deletes the first entry from minNumberIndex on whose text equals the name field, and only
	 * while the current selection is also deletable. The list is rebuilt without that index, the
	 * selection returns to 0 and the spinner is refilled. Example: list a, b, c, d with
	 * minNumberIndex 2 and text "c" becomes a, b, d.
	 */
	private void removeNumberEntry(View view) {
		try {
			int i;
			if (numberListEditable == true) {
				// The argument is the clicked button's root view, so lookups go through
				// getRootView to reach the dialog's fields.
				EditText edtNumberList = (EditText)view.getRootView().findViewById(R.id.edtDateFormat_Ed0);
				String edtString = new String("" + edtNumberList.getText());

				for (i = minNumberIndex; i < numberListCount; i++) {
					if (edtString.compareTo(numberList.get(i)) == 0 && selectedNumberIndex >= minNumberIndex) {
						ArrayList<String> remaining = new ArrayList<String>();
						remaining.clear();
						for (int c=0; c<numberListCount; c++) {
							if (i != c) {
								remaining.add(numberList.get(c));
							}
						}
						numberListCount--;
						numberList.clear();
						for (int c=0; c<numberListCount; c++) {
							numberList.add(remaining.get(c));
						}
						selectedNumberIndex = 0;
						refreshNumberList(view.getRootView());
						break;
					}
				}
			}
		} catch (Exception ex) {
			System.err.println("AppSpecificsClass::spNumberFormatDeleteBtn Ex = " + ex.getMessage());
		}
		return;
	}
	private PmEditStrip editStrip;
	/**
	 * Maps a dialog code to its layout resource value. Codes 1000 and 2013 pick one of two layouts
	 * by DialogFactory.isPortrait, five codes share one layout, and any unlisted code yields 0.
	 */
	@Override
	public final int getLayoutId(int code) {
		int resId = 0;
		switch (code) {
		case 2001:  resId = 2130903070; break;
		case 2002:   resId = 2130903071; break;
		case 1000:
		case 2013: resId = (DialogFactory.isPortrait() ? 2130903064 :
			2130903065); break;
		case 2009: resId = 2130903068; break;
		case 2003:
		case 2005:
		case 2006:
		case 2007:
		case 2014: resId = 2130903061; break;
		case 2011: resId = 2130903043; break;
		case 2012: resId = 2130903062; break;
		case 2008: resId = 2130903069; break;
		case 2015: resId = 2130903050; break;
		case 2017: resId = 2130903063; break;
		case 2018: resId = 2130903072; break;
		case 6000: resId = 2130903067; break;
		default: resId = 0; break;
		}
		return (resId);
	}
	/**
	 * Entry point for filling a dialog. The input must be at least 8 bytes long. Most cases read
	 * the stripped copy as a LoginInfo string list; codes 2003, 2015, 2017 and 2018 parse a
	 * FileHeader from the full input instead. Codes 2003, 2005, 2006, 2007, 2011 and 2014 only set
	 * static DialogFactory fields and leave the view untouched.
	 */
	@Override
	public final void applyOption(int dialogCode, AlertDialog dialog,
			View view, byte[] input) {
		this.dialogCode = dialogCode;
		this.dialog = dialog;
		String s;
		// the first 8 bytes are a header that the string list does not contain
		byte[] stripped = new byte[input.length - 8];
		System.arraycopy(input, 8, stripped, 0, input.length-8);
		switch (dialogCode) {

		case 1000:
		case 2013:
		case 2099: {
			// Entries 0..3 are the title and three labels and entry 4 is the initial filter. The
			// FunctionCatalog receives the whole container plus its count.
			LoginInfo container = new LoginInfo(stripped, (byte)0);
			dialog.setTitle(container.getString(0));
			((TextView)view.findViewById(R.id.lblFileType)).setText(container.getString(1));
			((TextView)view.findViewById(R.id.lblTopLevel)).setText(container.getString(2));
			((TextView)view.findViewById(R.id.lblSubLevel)).setText(container.getString(3));
			((Button)view.findViewById(R.id.btnOK)).setOnClickListener(new CopySelectionListener(this));
			((Button)view.findViewById(R.id.btnCancel)).setOnClickListener(this);
			// Built before the spinners because their adapters and the field's starting text all
			// come from it.
			choiceAdapter = new FunctionCatalog(this, container, container.count());
			inputField = (EditText) view.findViewById(R.id.edtDescription);
			primarySpinner = (Spinner) view.findViewById(R.id.spnFilter);
			secondarySpinner = (Spinner) view.findViewById(R.id.spnGroup);
			statusLabel = (TextView) view.findViewById(R.id.lblStartText);
			ArrayAdapter<String> topAdapter = choiceAdapter.categoryAdapter();
			primarySpinner.setAdapter(topAdapter);
			primarySpinner.setSelection(0);
			primarySpinner.setOnItemSelectedListener(new FunctionFilterListener(this));
			ArrayAdapter<String> subAdapter = choiceAdapter.filterAdapter(container.getString(4), null);
			secondarySpinner.setAdapter(subAdapter);
			secondarySpinner.setSelection(0);
			secondarySpinner.setOnItemSelectedListener(new FunctionSelectedListener(this));
			DialogFactory.setSpinnerPrompt(primarySpinner, container.getString(2));
			DialogFactory.setSpinnerPrompt(secondarySpinner, container.getString(3));
			inputField.setText(choiceAdapter.getFooter());
			// Places the cursor after the initial text.
			inputField.setSelection(inputField.getText().length());
			ImageButton btnInsert;
			btnInsert = (ImageButton) view.findViewById(R.id.btnInsert);
			btnInsert.setOnClickListener(new FormulaSelectionListener(this));
			break;
		}

		case 2001: {
			// Entry 1, the text of the first tag pair, becomes the title.
			dialog.setTitle(new LoginInfo(stripped, (byte)0).getString(1));
			bindTaggedFields(stripped, view);
			TextView lblReplaceWith = (TextView) view.findViewWithTag("IDS_ANDDLG_REPLACE_WITH");
			// The replace row is shown only when the message gave its label text; otherwise it
			// keeps its layout visibility.
			if (lblReplaceWith != null && lblReplaceWith.getText().length() != 0) {
				view.findViewWithTag("IDS_ANDDLG_REPLACE_STRING").setVisibility(View.VISIBLE);
			}
			break;
		}

		case 2002: {
			// Placed at the bottom without dimming so the content behind stays visible. It is
			// registered as DialogFactory.nonModalDialog only when openGlSuccessStage equals 4.
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			if (MainGarleRaClass.openGlSuccessStage == 4) {
				DialogFactory.nonModalDialog = dialog;
			}
			bindTaggedFields(stripped, view);
			TextView btnReplace = (TextView) view.findViewWithTag("IDS_ANDDLG_SEARCH_REPLACE");
			// Each replace button is made visible only when its tag received non-empty text.
			if (btnReplace != null && btnReplace.getText().length() != 0) {
				btnReplace.setVisibility(View.VISIBLE);
			}
			TextView btnReplaceAll = (TextView) view.findViewWithTag("IDS_ANDDLG_SEARCH_REPLACEALL");
			if (btnReplaceAll != null && btnReplaceAll.getText().length() != 0) {
				btnReplaceAll.setVisibility(View.VISIBLE);
			}
			break;
		}

		case 2003: {
			FileHeader header;
			header = new FileHeader(input);

			DialogFactory.pendingTitle = header.strings[0] + "...";
			// A header with a single alternate string means no choice list: choiceItems becomes
			// null and pickerMode 0; otherwise the strings are the choices and pickerMode is 1.
			DialogFactory.choiceItems = header.altStrings.length == 1 ? null : header.altStrings;
			DialogFactory.colorIndex = 3;
			DialogFactory.backgroundIndex = header.values[0];
			DialogFactory.colorCount = header.values[1];
			DialogFactory.pickerMode = (header.altStrings.length == 1 ? 0 : 1);

			DialogFactory.firstLabel = header.strings[0] + ":";
			DialogFactory.inputText = null;
			DialogFactory.detailText = null;
			DialogFactory.hintText = null;
			break;
		}

		case 2005: {
			LoginInfo container = new LoginInfo(stripped, (byte)0);
			// Rewrites the message's format text, e.g. "Value %F0 %U" becomes "Value %d".
			s = new String(container.getString(1).replaceAll("%F0", "%d").replace(" %U", ""));

			// Holds entry 0, entry 4, the check type, entry 2 and entry 3. The check type is
			// always IC_DIMENSION, so the switch below always formats entry 4 with
			// FileHeader.formatMeasure.
			Object[] valuesReplaced =
					new Object[] { container.getString(0), container.getString(4),
					InputCheckType.IC_DIMENSION, container.getString(2), container.getString(3) };
			DialogFactory.choiceItems = null;
			DialogFactory.colorIndex = ((InputCheckType) valuesReplaced[2]).ordinal();
			// Entries 2 and 3 must be integer strings or parseInt throws, and this block has no
			// catch.
			DialogFactory.backgroundIndex = Integer.parseInt((String)valuesReplaced[3]);
			DialogFactory.colorCount = Integer.parseInt((String)valuesReplaced[4]);
			DialogFactory.pickerMode = 0;

			DialogFactory.firstLabel = (String)valuesReplaced[0];
			DialogFactory.secondLabel = s;
			DialogFactory.dialogTitle = "Invalid entry.";
			DialogFactory.hintText = null;
			DialogFactory.detailText = null;
			switch( ((InputCheckType) valuesReplaced[2]) ) {
			case IC_DIMENSION:
				new FileHeader(null);
				DialogFactory.inputText = FileHeader.formatMeasure(Integer.parseInt((String)valuesReplaced[1]));
				break;
			case IC_PERCENTAGE:
				DialogFactory.inputText = (String)valuesReplaced[1];
				break;
			case IC_NUMBER:
				DialogFactory.inputText = (String)valuesReplaced[1];
				break;
			case IC_STRING:
			case IC_NOCHECKING:
			case IC_NODEFINE:
				DialogFactory.inputText = (String)valuesReplaced[1];
				break;
			default:
				break;
			}
			break;
		}

		case 2006: {
			LoginInfo container = new LoginInfo(stripped, (byte)0);
			String[] entries = new String[container.count()];
			container.getValues().toArray(entries);
			int number = container.count();
			String pendingTitle = container.getString(0);
			String[] choices;
			// Entry 0 is the title and getStrings(1, number - 1) supplies the choices; the entries
			// array filled above is not read afterwards.
			choices = container.getStrings(1, number-1);
			DialogFactory.choiceItems = choices;
			DialogFactory.pendingTitle = pendingTitle;
			DialogFactory.colorIndex = 0;
			DialogFactory.pickerMode = 0;
			break;
		}

		case 2007: {
			LoginInfo container = new LoginInfo(stripped, (byte)0);
			String[] containerArray = new String[container.count()];
			container.getValues().toArray(containerArray);
			String[] choices;
			choices = new String[containerArray.length-2]; // without the title and the trailing selection
			System.arraycopy(containerArray, 1, choices, 0, containerArray.length-2);
			DialogFactory.choiceItems = choices;
			DialogFactory.pendingTitle = containerArray[0];
			DialogFactory.colorIndex = 0;
			// The last entry is the picker mode. For example, five entries give a title, three
			// choices and a mode.
			DialogFactory.pickerMode = Integer.parseInt(containerArray[containerArray.length-1]);
			break;
		}

		case 2014: {
			LoginInfo container = new LoginInfo(stripped, (byte)0);
			String[] entries = new String[container.count()];
			container.getValues().toArray(entries);
			int number = container.count();
			String pendingTitle = container.getString(0);
			String[] choices;
			choices = container.getStrings(1, number - 1);
			// Same reading as 2006, but pickerMode is left as it was.
			DialogFactory.colorIndex = 0;
			DialogFactory.pendingTitle = pendingTitle;
			DialogFactory.choiceItems = choices;
			break;
		}

		case 6000: {
			LoginInfo container = new LoginInfo(stripped, (byte)0);
			Vector<String> basicInfo;
			basicInfo = container.getValues();
			int number = container.count();

			try {
				TextView lblOldNote, lblOldName, lblNewName;
				View layNote;
				EditText edtNewName;
				InputFilter[] lengthFilters;
				Button btnOK, btnCancel;

				lengthFilters = new InputFilter[1];
				layNote = view.findViewById(R.id.layNote);
				lblOldNote = (TextView) view.findViewById(R.id.lblOldNote);
				lblOldName = (TextView) view.findViewById(R.id.lblOldName);
				lblNewName = (TextView) view.findViewById(R.id.lblNewName);

				{
					edtNewName = (EditText) view.findViewById(R.id.edtNewName);
					btnOK = (Button) view.findViewById(R.id.btnOK);
					btnCancel = (Button) view.findViewById(R.id.btnCancel);

					// Fewer than eight entries closes the dialog at once; this break leaves the
					// switch.
					if (number < 8) {
						DialogFactory.finishDialog(dialog, null);
						break;
					}
					dialog.setTitle(basicInfo.get(0));
					// A non-empty entry 1 shows the note block with entry 2 as the old name; an
					// empty one hides the block.
					if (new String(basicInfo.get(1)).length() > 0) {
						lblOldNote.setText(basicInfo.get(1));
						lblOldName.setText(basicInfo.get(2));
						layNote.setVisibility(View.VISIBLE);
					} else {
						layNote.setVisibility(View.GONE );
					}
					lblNewName.setText(basicInfo.get(3));
					edtNewName.setText(basicInfo.get(4));
					edtNewName.setOnFocusChangeListener(new FocusRetainListener(this, btnOK));
					// The filter allows one character fewer than entry 5: 32 allows 31 characters,
					// while zero or a negative value allows none.
					int maxLength = Integer.parseInt(basicInfo.get(5));
					if (maxLength > 0) {
						lengthFilters[0] = new InputFilter.LengthFilter(maxLength - 1);
					} else {
						lengthFilters[0] = new InputFilter.LengthFilter(0);
					}
					edtNewName.setFilters(lengthFilters);
					btnOK.setText(basicInfo.get(6));
					btnOK.setOnClickListener(this);
					btnCancel.setText(basicInfo.get(7));
					btnCancel.setOnClickListener(this);

					// Only the new name is returned on OK.
					editViews.clear();
					editViews.add(edtNewName);
				}
			} catch (Exception ex) {
				System.err.println("AppSpecificsClass::DlgName Ex = " + ex.getMessage());
				DialogFactory.finishDialog(dialog, null);
			}
			break;
		}

		case 2008: {
			Vector<String> basicInfo;
			basicInfo = new LoginInfo(stripped, (byte)0).getValues();
			basicInfo.size();
			// The result of size() is discarded; setupOptionsDialog does all the reading and its
			// own error handling.
			setupOptionsDialog(dialog, view, basicInfo);
			break;
		}

		case 2009: {
			Vector<String> basicInfo;
			basicInfo = new LoginInfo(stripped, (byte)0).getValues();
			basicInfo.size();
			setupNumberFormatDialog(dialog, view, basicInfo);
			break;
		}

		case 2011: {
			LoginInfo container = new LoginInfo(stripped, (byte)0);
			String pendingTitle = container.getString(0);
			// Reads integers starting from an offset derived from entry 1: a value of 4 gives 4 *
			// 3 + 2 - 1 = 13. The last entry goes to colorIndex.
			int[] palette = container.getInts(container.getInt(1) * 3 + 2 - 1);
			int colorUsedCount;
			colorUsedCount = container.getInt(container.count()-1);

			DialogFactory.dialogTitle = pendingTitle;
			DialogFactory.colorIndex = colorUsedCount;
			DialogFactory.colorCount = 0;
			DialogFactory.colorPalette = palette;
			DialogFactory.choiceItems = null;
			break;
		}

		case 2012: {
			LoginInfo container = new LoginInfo(stripped, (byte)0);
			dialog.setTitle(container.getString(0));

			GridView grdImageSets = (GridView) view.findViewById(R.id.grd_img_list);
			// Twelve images are shown; a tap is handled in onItemClick, which returns the tapped
			// position.
			GridAdapter gridAdapter; final int idxImages[] = new int[] {
					2130837504, 2130837507, 2130837508, 2130837509, 2130837510, 2130837511,
					2130837512, 2130837513, 2130837514, 2130837515, 2130837505, 2130837506
			};
			gridAdapter = new GridAdapter(this, MainGarleRaClass.thisClass, idxImages);
			grdImageSets.setAdapter(gridAdapter);
			grdImageSets.setBackgroundColor(Color.LTGRAY);
			grdImageSets.setVerticalSpacing(15);
			grdImageSets.setNumColumns(gridAdapter.getColumns());
			grdImageSets.setOnItemClickListener(this);
			((Button)view.findViewById(R.id.btnCancel)).setText(container.getString(1)); ((Button)view.findViewById(R.id.btnCancel)).setOnClickListener(this);
			break;
		}

		case 2017: {
			FileHeader header = new FileHeader(input);
			createDialogButton(dialog, view, DialogFactory.cancelLabel);
			dialog.setTitle(header.strings[0]);
			((TextView)view.findViewById(R.id.lblFirstVert)).setText(header.strings[1]);
			Spinner spnFirstVert = (Spinner) view.findViewById(R.id.spnFirstVert);
			ArrayAdapter<String> adpFirstVert = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
			adpFirstVert.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Six named entries at positions 0..5; header string 6 and string 7 also appear in the
			// second list below.
			adpFirstVert.add(header.strings[3]);
			adpFirstVert.add(header.strings[4]);
			adpFirstVert.add(header.strings[5]);
			adpFirstVert.add(header.strings[6]);
			adpFirstVert.add(header.strings[7]);
			adpFirstVert.add(header.strings[8]);
			spnFirstVert.setAdapter(adpFirstVert);
			DialogFactory.setSpinnerPrompt(spnFirstVert, header.strings[1]);
			// With bit 0x8000 set in the stored value, an empty seventh entry is appended and
			// selected instead of the stored index. The second spinner does the same with a fifth
			// entry at position 4.
			if ((header.values[0] & 0x8000) != 0) {
				adpFirstVert.add("");
				spnFirstVert.setSelection(6);
			} else
				spnFirstVert.setSelection(header.values[0]);

			((TextView)view.findViewById(R.id.lblSecondVert)).setText(header.strings[2]);
			Spinner spnSecondVert = (Spinner) view.findViewById(R.id.spnSecondVert);
			ArrayAdapter<String> adpSecondVert = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
			adpSecondVert.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adpSecondVert.add(header.strings[9]);
			adpSecondVert.add(header.strings[6]);
			adpSecondVert.add(header.strings[10]);
			adpSecondVert.add(header.strings[7]);
			spnSecondVert.setAdapter(adpSecondVert);
			DialogFactory.setSpinnerPrompt(spnSecondVert, header.strings[2]);
			if ((header.values[1] & 0x8000) != 0) {
				adpSecondVert.add("");
				spnSecondVert.setSelection(4);
			} else
				spnSecondVert.setSelection(header.values[1]);

			Button btnOK = (Button) view.findViewById(R.id.btnOK);
			btnOK.setText(DialogFactory.okLabel);
			// The listener receives both spinners and the dialog, so the result is produced there
			// and not in onClick.
			btnOK.setOnClickListener(
					new PairSpinnerOkListener(this, spnFirstVert, spnSecondVert, dialog));
			break;
		}

		case 2015: {
			FileHeader header = new FileHeader(input);
			dialog.setTitle(header.strings[0]);
			settingsChanged = false;

			final RadioButton rbtPortrait = (RadioButton) view.findViewById(R.id.rbt_portrait);
			rbtPortrait.setText(header.strings[8]);
			final RadioButton rbtLandscape = (RadioButton) view.findViewById(R.id.rbt_landscape);
			rbtLandscape.setText(header.strings[9]);
			final RadioGroup rbtgPaperOrientation = (RadioGroup) view.findViewById(R.id.rbtg_PaperOrientation);
			Spinner spnPageSetupNamedList = (Spinner) view
					.findViewById(R.id.lst_page_setup_named);
			ArrayAdapter<String> adpPaperSizes = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
			adpPaperSizes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The list holds every PaperSize entry followed by one extra entry from header string
			// 7, so the last position belongs to that extra entry.
			for (int i = 0; i < PaperSize.sizes.length; i++) {
				adpPaperSizes.add(PaperSize.sizes[i].getName());
			}
			adpPaperSizes.add(header.strings[7]);
			spnPageSetupNamedList.setAdapter(adpPaperSizes);
			DialogFactory.setSpinnerPrompt(spnPageSetupNamedList, header.strings[2]);
			((TextView)view.findViewById(R.id.lblPaperSize)).setText(header.strings[1]);
			((TextView)view.findViewById(R.id.lblPaperName)).setText(header.strings[2]);
			final TextView lblPageSize = (TextView) view.findViewById(R.id.lbl_page_size);
			lblPageSize.setText(header.strings[3]);
			final TextView lblPageSize_L2 = (TextView) view.findViewById(R.id.lbl_page_size_L2);
			lblPageSize_L2.setText(header.strings[4]);
			final EditText edt_page_size_m_dimension = (EditText) view.findViewById(R.id.edt_page_size_m_dimension);
			final EditText edt_page_size_f_dimension = (EditText) view.findViewById(R.id.edt_page_size_f_dimension);
			// Header values 1 and 2 fill the two dimension fields and also build the PaperSize
			// that picks the spinner entry and orientation.
			edt_page_size_m_dimension.setText(""+ FileHeader.formatMeasure(header.values[1]));
			edt_page_size_f_dimension.setText(""+ FileHeader.formatMeasure(header.values[2]));

			// Values 3 and 4 are captured for the OK listener along with both fields and labels.
			final int initialWidth  = header.values[3];
			final int initialHeight = header.values[4];

			final PaperSize chosen = new PaperSize("paper", header.values[1],
					header.values[2]);
			spnPageSetupNamedList.setSelection(PaperSize.indexOfSize(chosen));
			rbtPortrait.setChecked(chosen.getOrientation() == Orientation.PORTRAIT);
			rbtLandscape.setChecked(chosen.getOrientation() == Orientation.LANDSCAPE);
			// The four listeners each hold the edit fields, so changes to list selection,
			// orientation or typed sizes are handled outside this class.
			spnPageSetupNamedList.setOnItemSelectedListener(
					new PaperSizeSelectListener(this, rbtPortrait, edt_page_size_m_dimension, edt_page_size_f_dimension));
			rbtgPaperOrientation.setOnCheckedChangeListener(
					new OrientationChangeListener(this, edt_page_size_m_dimension, edt_page_size_f_dimension));
			edt_page_size_m_dimension.setOnKeyListener(
					new PaperKeyListener(this, edt_page_size_m_dimension, edt_page_size_f_dimension, spnPageSetupNamedList));
			edt_page_size_f_dimension.setOnKeyListener(
					new PaperSizeKeyListener(this, edt_page_size_m_dimension, edt_page_size_f_dimension, spnPageSetupNamedList));

			Button btnOK = (Button) view.findViewById(R.id.btnOK);
			btnOK.setText(DialogFactory.okLabel);
			btnOK.setOnClickListener(
					new SizeOkListener(this, edt_page_size_m_dimension, lblPageSize, initialWidth,
							edt_page_size_f_dimension, lblPageSize_L2, initialHeight,
							rbtPortrait, rbtLandscape, dialog));
			createDialogButton(dialog, view, DialogFactory.cancelLabel);
			break;
		}

		case 2018: {
			FileHeader header = new FileHeader(input);
			// Set before any widget is touched because the checked-change listeners are attached
			// before the setChecked calls below and can fire during this fill.
			initializing = true;
			byte[] data = new byte[input.length - header.end];
			// Bytes after the FileHeader become payload, the label source for
			// refreshFormatSpinners.
			System.arraycopy(input, header.end, data, 0, input.length-header.end);
			payload = new LoginInfo(data, (byte)0);
			radioLabelA = header.strings[2];
			radioLabelB = header.strings[15];
			captionOne = header.strings[3];
			captionTwo = header.strings[4];
			secondaryLabel = header.strings[9];
			altCheckLabel = header.strings[16];
			defaultChoice = header.strings[12];
			columnPrefix = header.strings[14];
			rowPrefix = header.strings[13];

			numericStart = header.values[10];
			numericEnd = header.values[11];
			alphaStart = header.values[12];
			alphaEnd = header.values[13];

			((TextView)view.findViewById(R.id.rbg_type_label)).setText(header.strings[1]);
			((TextView)view.findViewById(R.id.sort_sh_1)).setText(header.strings[5]);
			((TextView)view.findViewById(R.id.order_lbl)).setText(header.strings[6]);
			((TextView)view.findViewById(R.id.sort_sh_4)).setText(header.strings[8]);

			primaryRadio = (RadioButton)view.findViewById(R.id.rbBtnOne);
			primaryRadio.setText(radioLabelA);
			primaryRadio.setOnCheckedChangeListener(new ReloadOnCheckListener(this));
			secondaryRadio = (RadioButton)view.findViewById(R.id.rbBtnTwo);
			secondaryRadio.setText(radioLabelB);
			secondaryRadio.setOnCheckedChangeListener(new ReloadOnToggleListener(this));
			// The secondary radio is checked first, then the primary one when header value 3 is 0.
			// This leaves the mode that refreshFormatSpinners reads.
			secondaryRadio.setChecked(true);
			if (header.values[3] == 0)
				primaryRadio.setChecked(true);

			optionCheckA = (CheckBox)view.findViewById(R.id.chkBox_1);
			optionCheckA.setText(header.strings[7]);
			// These four boxes are checked when their header value is 0, the reverse of the toggle
			// below.
			optionCheckA.setChecked(header.values[7] == 0);
			optionCheckB = (CheckBox)view.findViewById(R.id.chkBox_2);
			optionCheckB.setText(header.strings[7]);
			optionCheckB.setChecked(header.values[8] == 0);
			optionCheckC = (CheckBox)view.findViewById(R.id.chkBox_3);
			optionCheckC.setText(header.strings[10]);
			optionCheckC.setChecked(header.values[5] == 0);
			optionCheckD = (CheckBox)view.findViewById(R.id.chkBox_4);
			optionCheckD.setText(header.strings[11]);
			optionCheckD.setChecked(header.values[6] == 0);

			labelToggle = (CheckBox) view.findViewById(R.id.chkSwitch);
			labelToggle.setChecked(header.values[4] != 0);
			labelToggle.setOnCheckedChangeListener(new ReloadOnSwitchListener(this));

			startSpinner = (Spinner)view.findViewById(R.id.firstSpinner);
			endSpinner = (Spinner)view.findViewById(R.id.secondSpinner);

			// Must run after primaryRadio and labelToggle are set, since it reads both to choose
			// which list and which labels to build.
			refreshFormatSpinners(header.values[0], header.values[1]);

			createDialogButton(dialog, view, DialogFactory.cancelLabel);
			dialog.setTitle(header.strings[0]);

			Button btnOK = (Button) view.findViewById(R.id.btnOK);
			btnOK.setText(DialogFactory.okLabel);
			btnOK.setOnClickListener(new SortOptionsOkListener(this, dialog));
			initializing = false;
			break;
		}

		}
		return;
	}

	@Override
	public final void sendOption(int notifyCode, byte[] info) {

		// 32770 shows or hides the edit strip from byte 4. 0x8000 loads four command ids from the
		// 32-bit words at offsets 4, 8, 12 and 16. 0x8001 forwards a selection mark, read at
		// offset 4, to the strip only while it is shown. Other codes are ignored.
		switch( notifyCode ) {
		case 32770:
			if (info[4] != 0) {
				if (editStrip.isShown() == false)
					editStrip.setVisibility(View.VISIBLE);
			} else {
				if (editStrip.isShown() == true)
					editStrip.setVisibility(View.GONE);
			}
			break;
		case 0x8000:
			editStrip.firstButton.commandId = MainGarleRaClass.getDword(info, 4);
			editStrip.secondButton.commandId = MainGarleRaClass.getDword(info, 8);
			editStrip.okButton.commandId = MainGarleRaClass.getDword(info, 12);
			editStrip.cancelButton.commandId = MainGarleRaClass.getDword(info, 16);
			break;
		case 0x8001:
			if (editStrip.isShown() == true) {
				int selMark = MainGarleRaClass.getDword(info, 4);
				editStrip.handleCommand(selMark, info);
			}
			break;
		}
		return;
	}
	@Override
	public final int getIconId(int control) {

		// No range check: control must be a valid index into iconIds.
		return iconIds[control];
	}
	@Override
	public final int getStripState(int indicator) {

		// Indicator 1 reports strip visibility, 2 whether its edit field has focus, 0 always
		// returns 2 and any other value returns 0.
		int value = 1;

		switch( indicator ) {
		case 1: value = editStrip.isShown() ? 1 : 0; break;
		case 2: value = (editStrip.editField.hasFocus() ? 1 : 0); break;
		case 0: value = 2; break;
		default: value = 0;
		}
		return (value);
	}
	@Override
	public final void onClick(View v) {
		// Collects the OK result. A validation failure leaves the dialog open without finishing
		// it, and any exception finishes it with null.
		LoginInfo output = new LoginInfo();
		try {
			boolean noErrors = true;
			switch (v.getId()) {
			case R.id.btnDeleteFormatlist:
				removeNumberEntry(v.getRootView());
				break;
			case R.id.btnOK:
				// Positional dialogs: checkboxes give "1" or "0", spinners their position with -1
				// read as 0, and edit fields their text. An EditNumeric outside its limits is
				// clamped and stops the loop, and the dialog stays open so the user sees the
				// corrected value.
				if (dialogCode == 6000 || dialogCode == 2008 || dialogCode == 2009)
				{
					for (int idx = 0; idx < editViews.size(); idx++) {
						View childView = editViews.get(idx);

						if (childView instanceof CheckBox) {
							CheckBox box = (CheckBox)childView;
							if (box.isChecked())
								output.add(new String("1"));
							else
								output.add(new String("0"));

						} else if (childView instanceof Spinner) {
							Spinner spnChild = (Spinner)childView;
							int sel = spnChild.getSelectedItemPosition();
							if (sel == -1)   // nothing selected
								sel = 0;
							output.add(new String("" + Integer.toString(sel)));
							// Format and negative-format spinners also send the selected text
							// after the index.
							if (childView.getId() == R.id.spnDateFormat_Format || childView.getId() == R.id.spnNegativeFormatNo) {
								ArrayAdapter<String> adpChild = (ArrayAdapter<String>)spnChild.getAdapter();
								int selIdx = spnChild.getSelectedItemPosition();
								if (selIdx == -1)
									selIdx = 0;
								output.add(new String("" + adpChild.getItem(selIdx)));
							}
							// The number-list spinner also sends its item count and every item, so
							// deletions made with the delete button reach the caller.
							if (childView.getId() == R.id.spnDateFormatList_Ed0) {
								ArrayAdapter<String> adpChild = (ArrayAdapter<String>)spnChild.getAdapter();
								int cnt = adpChild.getCount();
								output.add(new String("" + Integer.toString(cnt)));
								for (int c=0; c<cnt; c++) {
									output.add(new String("" + adpChild.getItem(c)));
								}
							}
						} else if (childView instanceof EditText) {
							if (childView instanceof EditNumeric) {
								EditNumeric editText = (EditNumeric)childView;
								if (editText.isWithinLimits() == false) {
									editText.clampToLimits();
									noErrors = false;
									break;
								}
								output.add(new String("" + editText.getText()));
							} else {
								EditText editText = (EditText)childView;
								output.add( "" + editText.getText());
							}
						}
					}
					if (noErrors == false)
						break;
				} else {
					// Tagged dialogs: checkboxes and edit fields send (tag, value) pairs; other
					// tagged views send nothing. An empty search string sets a hint, selects the
					// field and keeps the dialog open.
					for (int idx = 0; idx < editViews.size(); idx++) {
						View itemView = editViews.get(idx);
						if (itemView instanceof CheckBox) {
							CheckBox box = (CheckBox)itemView;
							output.add(new String("" + itemView.getTag()));
							output.add(new String(box.isChecked() ? "1" : "0"));
						} else if (itemView instanceof EditText) {
							EditText edtString = (EditText) itemView;
							String tag = new String("" + edtString.getTag());
							String text = new String("" + edtString.getText());
							if ((tag.equals("IDS_ANDDLG_SEARCH_STRING")) && (text.length() == 0)) {
								edtString.setHint("Please enter string");
								edtString.setFocusable(true);
								edtString.setFocusableInTouchMode(true);
								edtString.selectAll();
								noErrors = false;
								break;
							} else {
								output.add(tag);
								output.add(text);
							}
						}
					}
					if (noErrors == false)
						break;
					// Closes the output with the pressed button's tag and the word "pressed".
					output.add("" + v.getTag());
					output.add("pressed");
				}
				DialogFactory.finishDialog(dialog, output.toBytes());
				break;

			case R.id.btnCancel:
				DialogFactory.finishDialog(dialog, null);
				break;

			}
		} catch (Exception error) {

			System.err.println("AppSpecificsClass::onClick Ex = " + error.getMessage());
			DialogFactory.finishDialog(dialog, null);
		}
		return;
	}
	@Override
	public final void onFocusChange(View triggerView, boolean focused) {

		// Selects the whole text on gaining focus so typing replaces it; only edit fields are
		// registered for this listener.
		if (focused == true) {
			EditText ed = (EditText)triggerView;

			ed.selectAll();
		}
		return;
	}
	@Override
	public final void onItemClick(AdapterView<?> list, View itemView, int position, long id) {
		LoginInfo output = new LoginInfo();
		try {
			// Only the 2012 image grid returns a result on item click: the tapped position as a
			// single string.
			if (dialogCode == 2012) {
				output.add(String.valueOf(position));
				DialogFactory.finishDialog(dialog, output.toBytes());
			}

		} catch (Exception error) {

			System.err.println("AppSpecificsClass::onClick Ex = " + error.getMessage());
			DialogFactory.finishDialog(dialog, null);
		}
		return;
	}
	@Override
	public final void onItemSelected(AdapterView<?> list, View itemView, int position, long id) {
		// A new format type updates the visible rows. The shared category spinner is refilled only
		// when the type has bit 0x4000, choosing the date sub-format or second list by bit 0x8000.
		if (list.getId() == R.id.spnFormatType) {
			selectedIndex = position;
			updateFieldVisibility(list.getRootView(), position);
			if ((flagsPerChoice[selectedIndex] & 0x4000) != 0) {
				if ((flagsPerChoice[selectedIndex] & 0x8000) != 0)
					refreshCategorySpinner(list.getRootView());
				else
					refreshRangeSpinner(list.getRootView());
			}
		} else {

			// Each list remembers its own selection, so switching format types restores the last
			// choice made in that list.
			if (list.getId() == R.id.spnFormatCategory) {
				if ((flagsPerChoice[selectedIndex] & 0x8000) != 0)
					selectedOption = position;
				else
					selectedSecondOption = position;
			}
			// A new date category refills the category spinner and reapplies selectedOption to the
			// new list.
			if (list.getId() == R.id.spnDateFormat_Format) {
				currentCategory = position;
				refreshCategorySpinner(list.getRootView());
			}

			if (list.getId() == R.id.spnNegativeFormatNo) {
				// Each negative-format selection spends one pendingRefresh step before the
				// currency refresh spends another.
				pendingRefresh--;
				selectedThird = position;
				refreshCurrencySpinner(list.getRootView());
			}

			if (list.getId() == R.id.spnDateFormatList_Ed0) {
				// The check matters because refreshNumberList itself calls setSelection; without
				// it each refresh could trigger another one.
				if (selectedNumberIndex != position) {
					selectedNumberIndex = position;
					refreshNumberList(list.getRootView());
				}
			}
		}
	}
	/**
	 * Losing a spinner selection changes no stored index.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> list) {
	}
}
