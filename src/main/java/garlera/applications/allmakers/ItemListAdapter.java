/*
 * List adapter whose data is a list of ItemView objects. For each position, getView copies the
 * stored item's label, icon, value and color into the recycled row view it is given, or into a new
 * ItemView when there is none.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ItemListAdapter extends BaseAdapter {
	private List<ItemView> items=new ArrayList<ItemView>();
	private Context context;

	public ItemListAdapter(Context c){
		context=c;
	}
	public final void clearItems(){
		// The old list is dropped and a fresh empty one takes its place.
		items=null;
		items=new ArrayList<ItemView>();
	}
	public final void addItem(ItemView ii){
		items.add(ii);
	}
	public final int getCount(){
		return items.size();
	}
	public final Object getItem(int position){
		return items.get(position);
	}
	public final long getItemId(int position){
		// Ids are positions, so they change whenever the list is rebuilt.
		return position;
	}
	public final View getView(int position,View convertView,ViewGroup parent){
		ItemView iv;
		ItemView iv1;

		iv=items.get(position);
		// A recycled convertView is cast to ItemView, so it must be a row this method returned
		// earlier.
		if(convertView==null){
			iv1=new ItemView(iv.getContext(),iv.getLabel().toString(),iv.getIcon(),iv.getValue(),iv.getColor());
		} else {
			iv1=(ItemView)convertView;
			iv1.setLabel(iv.getLabel().toString());
			iv1.setIcon(iv.getIcon());
			iv1.setValue(iv.getValue());
			iv1.setColor(iv.getColor());
		}
		return iv1;
	}
}
