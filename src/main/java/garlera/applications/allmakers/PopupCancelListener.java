/*
 * Reports a cancelled popup to RespondFromPopup with code 33, the reply code chosen by its
 * creator, and the captured needs-update flag.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupCancelListener implements DialogInterface.OnCancelListener
{
	private final int code;		
	private final boolean savedNeedsUpdate;
	
	PopupCancelListener(int code, boolean update)
	{
		this.code = code;	
		this.savedNeedsUpdate = update;		
	}

	public final void onCancel(DialogInterface dialog)
	{	
		MainGarleRaClass.RespondFromPopup(33, code, savedNeedsUpdate, true);
	}
}
