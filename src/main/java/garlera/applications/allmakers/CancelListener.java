/*
 * Handles a dialog cancel by making one libIO call with code 35, zero size and no buffer, ignoring
 * the dialog.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final DrawCommandHandler owner;

	CancelListener(DrawCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel (DialogInterface dialog) {
		MainGarleRaClass.libIO (35, 0, null);
	}
}
