/*
 * An EditText with an optional numeric range: setLimits turns on the checks, isWithinLimits tests
 * the parsed text, and clampToLimits rewrites the text inside the range. allowDecimals is false
 * unless changed, so clamped values are written through intValue.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditNumeric extends EditText {
	private double minValue;
	private double maxValue;
	private boolean hasLimits = false;
	private boolean allowDecimals = false;
	
	public EditNumeric(Context context) { super(context); }
	public EditNumeric(Context context, AttributeSet attrs) {super(context,attrs);}
	public EditNumeric(Context context, AttributeSet attrs, int defStyle) {super(context,attrs,defStyle); }
	public final void setIntegerMode() {
		allowDecimals = false;
		setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	public final void setLimits(double min,double max) {
		minValue = min;
		maxValue = max;
		hasLimits = true;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);		
	}
	/**
	 * With no limits set this is true even for non-numeric text; with limits, empty or non-numeric
	 * text is false.
	 */
	public final boolean isWithinLimits() {
		boolean ret = true;
		try	{
			if (hasLimits) {
				Double val = Double.valueOf(this.getText().toString());
				ret = (val >= minValue && val <= maxValue);
			}
		} catch (Exception ex) {
			System.err.println("EditNumeric::isValidLimit Ex = " + ex.getMessage());
			ret = false;
		}
		return ret;
	}
	/**
	 * Example with limits 0 to 10: "12.7" becomes "10". Text that fails to parse is left as it
	 * was, and requestFocus is skipped.
	 */
	public final void clampToLimits() {
		try	{
			if (hasLimits) {
				Double myValue = Double.parseDouble(this.getText().toString());
				if (maxValue < myValue) myValue = maxValue;
				if (myValue < minValue) myValue = minValue;
				if (allowDecimals) {
					this.setText(myValue.toString());	
				} else {
					this.setText((Integer.valueOf(myValue.intValue()).toString()));	
				}
			}
			this.requestFocus();
		}
		catch (Exception ex) {
			System.err.println("EditNumeric::resetLimit Ex = " + ex.getMessage());
		}
	}
}
