/*
 * Handles a button click in a dialog: it passes the view stored at construction to the owner's
 * onClick and then dismisses the dialog.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class ApplyViewDismissClickListener implements View.OnClickListener {
	
	final DialogFactory owner;
	private final View view;
	private final AlertDialog dialog;
	
	ApplyViewDismissClickListener(final DialogFactory owner, final View view, final AlertDialog dialog) {
		super();
		this.owner = owner;
		this.view = view;
		this.dialog = dialog;
	}
	
    @Override
    public final void onClick(final View v) {
		// The owner gets the stored view rather than the clicked one, and it runs before the
		// dialog closes.
		owner.onClick(view);
		dialog.dismiss();		
    }
}
