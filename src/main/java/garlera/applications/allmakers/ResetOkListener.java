/*
 * A click on any button dismisses the dialog and calls libIO(12,0,null), so it ends the same way
 * as cancelling.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ResetOkListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog,int which){
		dialog.dismiss();
		MainGarleRaClass.libIO(12,0,null);
	}
}
