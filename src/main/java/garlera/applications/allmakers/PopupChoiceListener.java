/*
 * A click on any button calls MainGarleRaClass.RespondFromPopup with 33, 7, the update flag given
 * at construction, and true.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupChoiceListener implements DialogInterface.OnClickListener {
	private final boolean update;
	PopupChoiceListener(boolean update){
		this.update=update;
	}
	public final void onClick(DialogInterface dialog, int which){
		MainGarleRaClass.RespondFromPopup(33,7,update,true);
	}
}
