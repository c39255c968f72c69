/*
 * Closes out a dialog when it is dismissed, and how depends on the shared picker mode. A positive
 * mode is answered empty through the owner, and no mode sends an empty code-12 call unless
 * dialogBusy is already set. Shared dialog state is cleared on every path.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ApplyOnDismissListener implements DialogInterface.OnDismissListener {
	
	final DialogFactory owner;
	
	ApplyOnDismissListener(final DialogFactory owner) {
		super();
		this.owner = owner;
	}
    
    @Override
    public final void onDismiss(final DialogInterface dialog) {
		// A negative pickerMode falls through to clearState with no call at all.
		if (DialogFactory.pickerMode != 0) {
			if (DialogFactory.pickerMode > 0) {
				owner.answerEmpty(DialogFactory.pickerMode, null);
			}
		} else if (!DialogFactory.dialogBusy) {
			// dialogBusy is set before the call, so a later dismiss handler does not send the
			// empty call a second time.
			DialogFactory.dialogBusy = true;
			MainGarleRaClass.libIO(12, 0, null);
		}
		DialogFactory.clearState();
    }        
}
