/*
 * Reports the neutral popup button to RespondFromPopup as 2, the same value PopupButton2Listener
 * sends, with the captured flag.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupNeutralListener implements DialogInterface.OnClickListener
{
	private final boolean savedNeedsUpdate;
	
	PopupNeutralListener(boolean update)
	{
		savedNeedsUpdate = update;		
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{	
		MainGarleRaClass.RespondFromPopup(33, 2, savedNeedsUpdate, true);
	}
}
