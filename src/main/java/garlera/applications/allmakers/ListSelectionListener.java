/*
 * Handles a tap in the shared list dialog. DialogFactory.pickerMode and colorCount decide what the
 * tapped position means, and the dialog is dismissed afterwards in every case.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

final class ListSelectionListener implements AdapterView.OnItemClickListener
{
	final DialogFactory outer;
	
	private final AlertDialog dialog;
	
	ListSelectionListener(DialogFactory outer, AlertDialog ad)
	{
		this.outer = outer;
		
		dialog = ad;
	}
	
	public final void onItemClick(AdapterView<?> listView, View itemView, int position, long id)
	{						
		// Mode 2 forwards the position as a strip command: 1611 when colorCount is nonzero, else
		// 1610.
		if (DialogFactory.pickerMode == 2)
		{
			int cmd = (DialogFactory.colorCount != 0) ? 1611 : 1610;
										
			StripBarClass.sendStripCommand(cmd, position);
			
			DialogFactory.pickerMode = -1;
		}
		else
		if (DialogFactory.pickerMode == 1)
		{
			// In mode 1 a nonzero backgroundIndex is the request code to answer with the chosen
			// item text; zero sends the position through libIO instead.
			if (DialogFactory.backgroundIndex != 0)
			{										
				final String item = (DialogFactory.choiceItems != null) ? DialogFactory.choiceItems[position] : null;
				
				outer.answerRequest(DialogFactory.backgroundIndex, item);
			}
			else
			{
				byte buffer[] = new byte[4];
				
				MainGarleRaClass.putDword(buffer, 0, position);				
				
				DialogFactory.clearState();
								
				DialogFactory.dialogBusy = true;
				
				MainGarleRaClass.libIO(12, buffer.length, buffer);
			}
			
			DialogFactory.pickerMode = -1;
		}
		else
		if (DialogFactory.colorCount != 0)
		{			
			// Background list: position 0 means no colour and shows hintText. Position p uses
			// colorNames[p-1] and palette indices (p-1)*3 to (p-1)*3+2, so p = 2 reads indices 3
			// to 5.
			DialogFactory.backgroundIndex = position;			
						
			if (position > 0)
			{
				DialogFactory.colorButton.setText(DialogFactory.dialogTitle + "\n[" + DialogFactory.colorNames[position-1] + "]");
								
				int red = DialogFactory.colorPalette[position*3-3];
				int green = DialogFactory.colorPalette[position*3-2];
				int blue = DialogFactory.colorPalette[position*3-1];
				
				DialogFactory.colorButton.setButtonColor(Color.argb(0xff, red, green, blue));
			}
			else
			{
				DialogFactory.colorButton.setText(DialogFactory.dialogTitle + "\n[" + DialogFactory.hintText + "]");
				DialogFactory.colorButton.setButtonColor(Color.TRANSPARENT);
			}
		}
		else
		{            	
			// The foreground list has no empty entry, so position 2 reads palette indices 6 to 8.
			DialogFactory.colorIndex = position;
			
			DialogFactory.colorButton.setText(DialogFactory.dialogTitle + "\n[" + DialogFactory.colorNames[position] + "]");
						
			int red = DialogFactory.colorPalette[position*3];
			int green = DialogFactory.colorPalette[position*3+1];
			int blue = DialogFactory.colorPalette[position*3+2];
			
			DialogFactory.colorButton.setButtonColor(Color.argb(0xff, red, green, blue));
		}
		
		dialog.dismiss();
	}
	
}
