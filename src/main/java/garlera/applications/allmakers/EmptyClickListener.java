/*
 * A dialog click handler with an empty body, so a click on its button runs no code of its own and
 * ignores which button it was.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	
	final ConfirmDialogClickListener owner;
	
	EmptyClickListener(final ConfirmDialogClickListener owner) {
		super();
		this.owner = owner;
	}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
