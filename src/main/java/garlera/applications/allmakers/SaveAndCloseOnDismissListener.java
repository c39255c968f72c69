/*
 * When a dialog is dismissed, sends an empty code-12 call unless dialogBusy is already set, and
 * always clears the shared dialog state.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class SaveAndCloseOnDismissListener implements DialogInterface.OnDismissListener {
	
	final DialogFactory owner;
	
	SaveAndCloseOnDismissListener(final DialogFactory owner) {
		super();
		this.owner = owner;
	}
    
    @Override
    public final void onDismiss(final DialogInterface dialog) {
		// A click handler that already set dialogBusy causes the empty call to be skipped.
		if (!DialogFactory.dialogBusy) {
			DialogFactory.dialogBusy = true;
			MainGarleRaClass.libIO(12,0,null);
		}
		DialogFactory.clearState();
    }        
}
