/*
 * On cancel, the dialog is dismissed and MainGarleRaClass.libIO is called with code 12, the same
 * call ResetOkListener makes.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnCancelListener {
	public final void onCancel(DialogInterface dialog){
		dialog.dismiss();
		MainGarleRaClass.libIO(12,0,null);
	}
}
