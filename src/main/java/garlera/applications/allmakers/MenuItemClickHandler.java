package garlera.applications.allmakers;

import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickHandler implements AdapterView.OnItemClickListener
{
	final StripMenuClass menu;
	
	MenuItemClickHandler(StripMenuClass menu)
	{
		this.menu = menu;					
	}
	
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{						
		if (menu.anchorButton != null)
		{
			menu.anchorButton.getParent().getParent();
			
			int cmd = DialogFactory.fontIds[menu.anchorButton.getId()];
									
			StripBarClass.sendSizeToServer(cmd, position);
		}
		
		menu.setMenuShown(false);		
	}
}
