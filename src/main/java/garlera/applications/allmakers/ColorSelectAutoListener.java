/*
 * Opens colour list dialog 3 under firstLabel for the given button; colorCount 0 makes
 * ListSelectionListener store the pick in colorIndex.
 */
package garlera.applications.allmakers;

import android.view.View;

final class ColorSelectAutoListener implements View.OnClickListener
{
	final DialogFactory outer;
	
	private final ColorButtonClass button;
	
	ColorSelectAutoListener(DialogFactory outer, ColorButtonClass bt)
	{
		this.outer = outer;
		
		this.button = bt;
	}
	
	public final void onClick(View view)
	{
		DialogFactory.colorCount = 0;
		
		DialogFactory.dialogTitle = DialogFactory.firstLabel;
		DialogFactory.colorButton = button;
		// removeDialog discards the cached instance so dialog 3 is rebuilt with the new title and
		// button.
		MainGarleRaClass.thisClass.removeDialog(3);
		MainGarleRaClass.thisClass.showDialog(3);					
	}
}
