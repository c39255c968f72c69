package garlera.applications.allmakers;

import android.view.View;

final class ColorSelectManualListener implements View.OnClickListener
{
	final DialogFactory outer;
	
	private final ColorButtonClass button;
	
	ColorSelectManualListener(DialogFactory f1, ColorButtonClass bt)
	{
		this.outer = f1;
		
		this.button = bt;
	}
	
	public final void onClick(View view)
	{
		DialogFactory.colorCount = 1;
		
		DialogFactory.dialogTitle = DialogFactory.secondLabel;
		DialogFactory.colorButton = button;
		MainGarleRaClass.thisClass.removeDialog(3);
		MainGarleRaClass.thisClass.showDialog(3);					
	}
}
