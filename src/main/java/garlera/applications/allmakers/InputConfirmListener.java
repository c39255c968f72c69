/*
 * Validates the text typed into an input dialog and either answers a pending picker request or
 * sends the value to libIO with code 12. DialogFactory.colorIndex selects the input kind: 1, 2, 5
 * and 6 are integers, 4 is a measurement parsed by FileHeader, and 3 is free text. backgroundIndex
 * and colorCount hold the inclusive allowed range.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

final class InputConfirmListener implements View.OnClickListener
{
	final DialogFactory outer;
	
	private final AlertDialog dialog;
	private final EditText input;
	
	private final View anchor;
	
	InputConfirmListener(DialogFactory outer, View view, EditText et, AlertDialog ad)
	{
		this.outer = outer;
		
		anchor = view;
		
		input = et;
		dialog = ad;
	}
	
	public final void onClick(View view)
	{												
		// Runs when no request is pending, or at any time while a picker request (nonzero
		// pickerMode) is open.
		if (!DialogFactory.dialogBusy || !(DialogFactory.pickerMode == 0))
		{		
			int value = 0;
			
			boolean error = false;
			
			outer.hideKeyboard(anchor);

			switch(DialogFactory.colorIndex)
			{
				case 1:
				case 2:
				case 5:
				case 6:
				{
					String s = null;

					try
					{
						s = input.getText().toString().trim();

						// For kind 1 a trailing "%" is dropped, so "75%" parses as 75; a lone "%"
						// is kept and fails parsing.
						if (DialogFactory.colorIndex == 1 && s.endsWith("%"))
						{
							int length = s.length();

							if (length > 1) s = s.substring(0, length-1);
						}

						value = Integer.parseInt(s);

						// An out-of-range value shows the bounds and leaves the dialog open.
						if (!(value >= DialogFactory.backgroundIndex && value <= DialogFactory.colorCount))
						{
							FileHeader fh = new FileHeader(null);

							FileHeader.showFormatted(Integer.toString(DialogFactory.backgroundIndex), Integer.toString(DialogFactory.colorCount), DialogFactory.secondLabel);

							error = true;
						}
					}
					catch(NumberFormatException nfe)
					{
						DialogFactory.showMessage(16, DialogFactory.errorLabel, DialogFactory.dialogTitle, true);

						error = true;
					}
				}
				break;

				case 4:
				{
					FileHeader fh = new FileHeader(null);

					value = FileHeader.parseMeasure(input.getText().toString().trim());

					// parseMeasure returns Integer.MAX_VALUE when the text is not a measurement.
					if (value != Integer.MAX_VALUE)
					{
						if (!(value >= DialogFactory.backgroundIndex && value <= DialogFactory.colorCount))
						{
							FileHeader.showFormatted(FileHeader.formatMeasure(DialogFactory.backgroundIndex), FileHeader.formatMeasure(DialogFactory.colorCount), DialogFactory.secondLabel);

							error = true;
						}
					}			
					else
					{
						DialogFactory.showMessage(16, DialogFactory.errorLabel, DialogFactory.dialogTitle, true);

						error = true;
					}			
				}
				break;
				
				case 3:
				{
					try
					{
						if (DialogFactory.pickerMode != 0)
						{
							outer.answerRequest(DialogFactory.pickerMode, input.getText().toString());
														
							DialogFactory.pickerMode = -1;
						}
				 		else
				 		{
							// The text is sent as UTF-16LE between a leading 1 and a two-byte zero
							// terminator, so "ab" becomes 1,'a',0,'b',0,0,0.
							byte buffer[] = input.getText().toString().getBytes("UTF-16LE");

							byte theBuffer[] = new byte[buffer.length + 3];

							System.arraycopy(buffer, 0, theBuffer, 1, buffer.length);
							
							theBuffer[0] = 1;	
							theBuffer[buffer.length+1] = 0;
							theBuffer[buffer.length+2] = 0;
							
							DialogFactory.clearState();
							
							DialogFactory.dialogBusy = true;
									
							MainGarleRaClass.libIO(12, theBuffer.length, theBuffer);
				 		}
						
				 		dialog.dismiss();
					}
					catch(UnsupportedEncodingException uee)
					{
						MainGarleRaClass.endit(0, 43);
					}							
															
					// This is set even on success because this case has already replied and
					// dismissed; it keeps the shared path below from sending again.
					error = true;
				}
				break;				
			}
						
			// Any other colorIndex matches no case, so value stays 0 and that 0 is sent here.
			if (error == false)
			{			
				if (DialogFactory.pickerMode != 0)
				{
					outer.answerRequest(DialogFactory.pickerMode, input.getText().toString());
														
					DialogFactory.pickerMode = -1;									
				}
				else
				{			
					// The numeric reply is a 1 followed by the value as a dword at offset 1.
					byte buffer[] = new byte[0x5];
	
					buffer[0] = 1;
	
					MainGarleRaClass.putDword(buffer, 1, value);

					DialogFactory.clearState();
					
					DialogFactory.dialogBusy = true;
							
					MainGarleRaClass.libIO(12, buffer.length, buffer);
				}
				
				dialog.dismiss();
			}
		}
	}
}
