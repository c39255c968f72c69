/*
 * Handles a colour dialog's dismissal. In picker mode 1 it answers through the owner or sends an
 * empty code-12 call; other non-zero modes do nothing. With no picker mode it relabels colorButton
 * with the title plus the chosen colour's name and sets the button to that colour. The colour
 * state is not cleared here.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;
import android.graphics.Color;

final class StatusRefreshDismissListener implements DialogInterface.OnDismissListener {
	
	final DialogFactory owner;
	
	StatusRefreshDismissListener(final DialogFactory owner) {
		super();
		this.owner = owner;
	}
    
    @Override
    public final void onDismiss(final DialogInterface dialog) {
		if (DialogFactory.pickerMode != 0) {
			if (DialogFactory.pickerMode == 1) {
				// A non-zero backgroundIndex is answered through the owner, and otherwise an empty
				// call is sent unless dialogBusy is set.
				if (DialogFactory.backgroundIndex != 0) {
					owner.answerEmpty(DialogFactory.backgroundIndex, null);
	    		} else if (!DialogFactory.dialogBusy) {
	    			DialogFactory.dialogBusy = true;
	    			MainGarleRaClass.libIO(12, 0, null);
	    		}				
			}
		} else		
			if (DialogFactory.colorCount != 0) {
				if (DialogFactory.backgroundIndex == 32768) {
					DialogFactory.colorButton.setText(DialogFactory.dialogTitle + "\n[---]");
					DialogFactory.colorButton.setButtonColor(Color.TRANSPARENT);						
				} else if (DialogFactory.backgroundIndex > 0) {
					DialogFactory.colorButton.setText(DialogFactory.dialogTitle + "\n[" + DialogFactory.colorNames[DialogFactory.backgroundIndex-1] + "]");
					DialogFactory.colorButton.setButtonColor(Color.argb(255, DialogFactory.colorPalette[DialogFactory.backgroundIndex*3-3], DialogFactory.colorPalette[DialogFactory.backgroundIndex*3-2], DialogFactory.colorPalette[DialogFactory.backgroundIndex*3-1]));						
				} else {
					DialogFactory.colorButton.setText(DialogFactory.dialogTitle + "\n[" + DialogFactory.hintText + "]");
					DialogFactory.colorButton.setButtonColor(Color.TRANSPARENT);						
				}
			} else 
				if (DialogFactory.colorIndex == 32768) {
					DialogFactory.colorButton.setText(DialogFactory.dialogTitle + "\n[---]");
					DialogFactory.colorButton.setButtonColor(Color.TRANSPARENT);
				} else {
					DialogFactory.colorButton.setText(DialogFactory.dialogTitle + "\n[" + DialogFactory.colorNames[DialogFactory.colorIndex] + "]");						
					DialogFactory.colorButton.setButtonColor(Color.argb(255, DialogFactory.colorPalette[DialogFactory.colorIndex*3], DialogFactory.colorPalette[DialogFactory.colorIndex*3+1], DialogFactory.colorPalette[DialogFactory.colorIndex*3+2]));					
				}
    }
}
