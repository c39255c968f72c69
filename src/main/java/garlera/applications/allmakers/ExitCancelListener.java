/*
 * When the dialog is cancelled, it is dismissed and the main activity in
 * MainGarleRaClass.thisClass is finished.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnCancelListener {
	public final void onCancel(DialogInterface dialog){
		dialog.dismiss();
		MainGarleRaClass.thisClass.finish();
	}
}
