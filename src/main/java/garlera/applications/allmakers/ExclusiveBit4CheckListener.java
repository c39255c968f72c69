/*
 * When this box becomes checked, unchecks the complementary box so both are not left checked. In
 * either state, bit 4 of the shared checkFlags is cleared.
 */
package garlera.applications.allmakers;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class ExclusiveBit4CheckListener implements CompoundButton.OnCheckedChangeListener 
{
	final DialogFactory outer;
	
	private final CheckBox complementary;
	
	ExclusiveBit4CheckListener(DialogFactory outer, CheckBox cb)
	{
		this.outer = outer;
		
		complementary = cb;
	}
	
	public final void onCheckedChanged(CompoundButton whatButton, boolean state)
	{
		if (state == true) 
			complementary.setChecked(false);
		
		DialogFactory.checkFlags &= ~4;				
	}	
}
