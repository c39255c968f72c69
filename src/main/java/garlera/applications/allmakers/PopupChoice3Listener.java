/*
 * Answers a popup click with the fixed choice 3 through RespondFromPopup under code 33, along with
 * the update flag given at construction; the button index is ignored.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupChoice3Listener implements DialogInterface.OnClickListener {
	
	private final boolean update;
	
	PopupChoice3Listener(boolean update) {
		super();
		this.update = update;
	}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    	MainGarleRaClass.RespondFromPopup(33, 3, update, true);    	
    }
}
