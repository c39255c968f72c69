/*
 * Clears bit 2 of the shared DialogFactory.checkFlags on every change of the box, checked or
 * unchecked.
 */
package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearBit2CheckListener implements CompoundButton.OnCheckedChangeListener
{
	final DialogFactory outer;
	
	ClearBit2CheckListener(DialogFactory outer) {this.outer = outer;}
	
	public final void onCheckedChanged(CompoundButton whatButton, boolean state)
	{
		DialogFactory.checkFlags &= ~2;
	}	
}
