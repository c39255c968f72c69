/*
 * Opens colour list dialog 3 under secondLabel; colorCount 1 makes ListSelectionListener store the
 * pick in backgroundIndex, where entry 0 means none.
 */
package garlera.applications.allmakers;

import android.view.View;

final class ColorSelectManualListener implements View.OnClickListener
{
	final DialogFactory outer;
	
	private final ColorButtonClass button;
	
	ColorSelectManualListener(DialogFactory outer, ColorButtonClass bt)
	{
		this.outer = outer;
		
		this.button = bt;
	}
	
	public final void onClick(View view)
	{
		DialogFactory.colorCount = 1;
		
		DialogFactory.dialogTitle = DialogFactory.secondLabel;
		DialogFactory.colorButton = button;
		// Removing first forces dialog 3 to be rebuilt instead of reusing the cached one.
		MainGarleRaClass.thisClass.removeDialog(3);
		MainGarleRaClass.thisClass.showDialog(3);					
	}
}
