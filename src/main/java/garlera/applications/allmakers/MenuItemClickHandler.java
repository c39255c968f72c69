package garlera.applications.allmakers;

import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickHandler implements AdapterView.OnItemClickListener
{
	final StripMenuClass menu;
	
	MenuItemClickHandler(StripMenuClass smc)
	{
		this.menu = smc;					
	}
	
	public final void onItemClick(AdapterView<?> adapterView, View view, int n, long l2)
	{						
		if (menu.anchorButton != null)
		{
			menu.anchorButton.getParent().getParent();
			
			int cmd = DialogFactory.fontIds[menu.anchorButton.getId()];
									
			StripBarClass.sendSizeToServer(cmd, n);
		}
		
		menu.setMenuShown(false);		
	}
}
