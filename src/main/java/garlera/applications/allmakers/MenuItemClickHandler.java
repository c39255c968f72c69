/*
 * Sends the tapped menu row as a strip command, looking up the command in
 * DialogFactory.itemCommands by the anchor button's view id. The menu is hidden even when there is
 * no anchor.
 */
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
			
			// The anchor's view id must be a valid index into itemCommands.
			int cmd = DialogFactory.itemCommands[menu.anchorButton.getId()];
									
			StripBarClass.sendStripCommand(cmd, position);
		}
		
		menu.setMenuShown(false);		
	}
}
