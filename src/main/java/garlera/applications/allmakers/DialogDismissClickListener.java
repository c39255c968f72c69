/*
 * Dismisses the dialog given at construction on any click; the click itself only closes the dialog
 * and touches no shared state.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
	
	final DialogFactory owner;
	private final AlertDialog dialog;
	
	DialogDismissClickListener(final DialogFactory owner, final AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
    @Override
    public final void onClick(final View v) {
		dialog.dismiss();		
	}
}
