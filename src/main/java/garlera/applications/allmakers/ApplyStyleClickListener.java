/*
 * Packs the choices of a character-style dialog into a 14-byte record and hands it to
 * MainGarleRaClass.libIO with request code 12, then dismisses the dialog. Besides the spinners and
 * checkboxes passed in at construction, it reads shared static state in DialogFactory: colorIndex,
 * backgroundIndex and checkFlags. Other listeners in this package update that state while the
 * dialog is open.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

final class ApplyStyleClickListener implements View.OnClickListener
{
	final DialogFactory outer;
	
	private final AlertDialog dialog;
	private final CheckBox boldCheck;
	private final CheckBox capsCheck;
	
	private final CheckBox hiddenCheck;
	private final CheckBox italicCheck;
	private final CheckBox strikeCheck;
	private final CheckBox underlineCheck;
	
	private final Spinner colorSpinner;
	
	private final Spinner sizeSpinner;
	private final Spinner styleSpinner;
	private final Spinner typeSpinner;
	
	ApplyStyleClickListener(DialogFactory outer, Spinner typeSpinner, Spinner sizeSpinner, Spinner styleSpinner, CheckBox boldCheck, CheckBox italicCheck, CheckBox underlineCheck, CheckBox strikeCheck, CheckBox capsCheck, CheckBox hiddenCheck, Spinner colorSpinner, AlertDialog dialog)
	{
		this.outer = outer;
		
		this.typeSpinner = typeSpinner;
		this.sizeSpinner = sizeSpinner;
		this.styleSpinner = styleSpinner;
		this.boldCheck = boldCheck;
		this.italicCheck = italicCheck;
		this.underlineCheck = underlineCheck;
		this.strikeCheck = strikeCheck;
		this.capsCheck = capsCheck;
		this.hiddenCheck = hiddenCheck;
		this.colorSpinner = colorSpinner;
		this.dialog = dialog;
	}
	
	public final void onClick(View view)
	{		
		// dialogBusy blocks a second send while a request is pending; the dialog is dismissed
		// either way.
		if (!DialogFactory.dialogBusy)
		{
			DialogFactory.dialogBusy = true;
			
			byte buffer[] = new byte[14];
			
			MainGarleRaClass.putDword(buffer, 0, typeSpinner.getSelectedItemPosition());
			
			int size = sizeSpinner.getSelectedItemPosition();			
			
			// A spinner position past the end of fontSizes is sent as 0xff.
			if (size < DialogFactory.fontSizes.length)
			{
				buffer[4] = (byte)DialogFactory.fontSizes[size];
			}
			else buffer[4] = (byte)0xff;
			
			buffer[5] = (byte)styleSpinner.getSelectedItemPosition();
			
			buffer[6] = 0;
			
			// Each checkbox sets its own bit, so bold plus underline gives 1|4 = 5.
			buffer[6] |= boldCheck.isChecked()?1:0;
			buffer[6] |= italicCheck.isChecked()?2:0;
			buffer[6] |= underlineCheck.isChecked()?4:0;
			buffer[6] |= strikeCheck.isChecked()?8:0;
			buffer[6] |= capsCheck.isChecked()?0x10:0;
			buffer[6] |= hiddenCheck.isChecked()?0x20:0;
			
			// Bit 0x8000 means no colour index and is sent as 0xff; otherwise the cast keeps only
			// the low 8 bits.
			if ((DialogFactory.colorIndex & 0x8000) != 0)
			{				
				buffer[7] = (byte)0xff;
			}
			else buffer[7] = (byte)DialogFactory.colorIndex;
			
			if ((DialogFactory.backgroundIndex & 0x8000) != 0)
			{				
				buffer[8] = (byte)0xff;
			}
			else buffer[8] = (byte)DialogFactory.backgroundIndex;
			
			buffer[9] = DialogFactory.checkFlags;
			
			// Bytes 9 and 10 to 13 carry the shared checkFlags and the colour spinner position,
			// filling the record to exactly 14 bytes.
			MainGarleRaClass.putDword(buffer, 10, colorSpinner.getSelectedItemPosition());
												
			MainGarleRaClass.libIO(12, 14, buffer);
		}
		
		dialog.dismiss();		
	}
}
