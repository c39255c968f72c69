/*
 * Swaps the page width and height field texts when a newly checked radio id disagrees with which
 * side is longer, after parsing both with FileHeader.parseMeasure.
 */
package garlera.applications.planmaker;

import android.text.Editable;
import android.widget.EditText;
import android.widget.RadioGroup;

import garlera.applications.allmakers.FileHeader;

final class OrientationChangeListener implements
		RadioGroup.OnCheckedChangeListener {
	
	final PageSetupDialog dialog;
	private final EditText heightEdit, widthEdit;

	OrientationChangeListener(PageSetupDialog owner, EditText widthText, EditText heightText) {
		super();
		dialog = owner;
		heightEdit = heightText;
		widthEdit = widthText;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
		int width = FileHeader.parseMeasure("" + widthEdit.getText());
		int height = FileHeader.parseMeasure("" + heightEdit.getText());
		// A parsed value of Integer.MAX_VALUE on either side leaves both fields unchanged.
		if (height != Integer.MAX_VALUE && width != Integer.MAX_VALUE) {
			boolean swapSides;
			// Swap only when width exceeds height under one id, or height exceeds width under the
			// other; equal sides never swap.
			if ((width > height && checkedId == 0x7f060059) || (width < height && checkedId == 0x7f06005a))
				swapSides = true;
			else
				swapSides = false;
			if (swapSides) {
				// Hold the height text so it can go into the width field after height is
				// overwritten.
				Editable editable = heightEdit.getText();
				heightEdit.setText(widthEdit.getText());
				widthEdit.setText(editable);
			}
		}
	}
}
