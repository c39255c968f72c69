/*
 * Keeps the item list in step with the strip selection. Each selection first passes the index to
 * the owner's selectStripIndex and then refreshes the list for that same index. Clearing the
 * selection runs no code.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class StripItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final DialogFactory owner;
	private final int[] indexes;
	private final StripBarClass stripBar;
	private final ListView listView;
	private final ItemListAdapter adapter;
	private final int[] itemIds;
	private final String[] names;
	
	StripItemSelectedListener(final DialogFactory owner, final int[] indexes, final StripBarClass stripBar, final ListView listView, final ItemListAdapter adapter, final int[] itemIds, final String[] names) {
		this.owner = owner;
		this.indexes = indexes;
		this.stripBar = stripBar;
		this.listView = listView;
		this.adapter = adapter;
		this.itemIds = itemIds;
		this.names = names;
	}
	
	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View v, final int index, final long id) {
		// The strip index is updated before refreshList rebuilds the list from it.
		owner.selectStripIndex(indexes, stripBar, index);
		owner.refreshList(indexes, listView, adapter, itemIds, names, index);
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}		
}
