/*
 * Closes the given dialog through DialogFactory.finishDialog, with a null second argument, rather
 * than dismissing it directly.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener
{
	final DialogFactory outer;
	
	private final AlertDialog dialog;
	
	DialogDismissListener(DialogFactory outer, AlertDialog ad)
	{
		this.outer = outer;
		
		dialog = ad;
	}
	
	public final void onClick(View view)
	{	
		DialogFactory.finishDialog(dialog, null);
	}	
}
