package garlera.applications.allmakers;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class ExclusiveBit4CheckListener implements CompoundButton.OnCheckedChangeListener 
{
	final DialogFactory outer;
	
	private final CheckBox complementary;
	
	ExclusiveBit4CheckListener(DialogFactory f1, CheckBox cb)
	{
		this.outer = f1;
		
		complementary = cb;
	}
	
	public final void onCheckedChanged(CompoundButton whatButton, boolean state)
	{
		if (state == true) 
			complementary.setChecked(false);
		
		DialogFactory.checkFlags &= ~4;				
	}	
}
