/*
 * Clears bit 8 of the shared DialogFactory.checkFlags whenever the box changes, whether it becomes
 * checked or unchecked.
 */
package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearBit8CheckListener implements CompoundButton.OnCheckedChangeListener 
{
	final DialogFactory outer;
	
	ClearBit8CheckListener(DialogFactory outer) {this.outer = outer;}
	
	public final void onCheckedChanged(CompoundButton whatButton, boolean state)
	{
		DialogFactory.checkFlags &= ~8;
	}	
}
