/*
 * Reports button 6 of a popup to RespondFromPopup with code 33, passing the needs-update flag
 * captured when the listener was built.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupButton6Listener implements DialogInterface.OnClickListener
{
	private final boolean savedNeedsUpdate;
	
	PopupButton6Listener(boolean update)
	{
		this.savedNeedsUpdate = update;		
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{	
		MainGarleRaClass.RespondFromPopup(33, 6, savedNeedsUpdate, true);
	}
}
