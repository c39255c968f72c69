/*
 * Reports button 7 of a popup to RespondFromPopup with code 33, passing the needs-update flag
 * captured when the listener was built.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupButton7Listener implements DialogInterface.OnClickListener
{
	private final boolean savedNeedsUpdate;
	
	PopupButton7Listener(boolean update)
	{
		this.savedNeedsUpdate = update;		
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{	
		MainGarleRaClass.RespondFromPopup(33, 7, savedNeedsUpdate, true);
	}
}
