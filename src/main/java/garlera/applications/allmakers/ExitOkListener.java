/*
 * A click on any button dismisses the dialog and finishes the main activity held in
 * MainGarleRaClass.thisClass.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ExitOkListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog,int which){
		dialog.dismiss();
		MainGarleRaClass.thisClass.finish();
	}
}
