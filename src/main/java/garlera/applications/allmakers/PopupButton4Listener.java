/*
 * Reports button 4 of a popup to RespondFromPopup with code 33, passing the needs-update flag
 * captured when the listener was built.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupButton4Listener implements DialogInterface.OnClickListener
{
	private final boolean savedNeedsUpdate;
	
	PopupButton4Listener(boolean update)
	{
		this.savedNeedsUpdate = update;		
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{	
		MainGarleRaClass.RespondFromPopup(33, 4, savedNeedsUpdate, true);
	}
}
