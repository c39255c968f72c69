package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearBit2CheckListener implements CompoundButton.OnCheckedChangeListener
{
	final DialogFactory outer;
	
	ClearBit2CheckListener(DialogFactory f1) {this.outer = f1;}
	
	public final void onCheckedChanged(CompoundButton whatButton, boolean state)
	{
		DialogFactory.checkFlags &= ~2;
	}	
}
