/*
 * When a dialog is cancelled, sends an empty code-12 call and then dismisses that dialog.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
	
	@Override
    public final void onCancel(final DialogInterface dialog) {
	    MainGarleRaClass.libIO(12,0,null);			    	
	    dialog.dismiss();
    }        
}
