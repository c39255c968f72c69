/*
 * Keeps at most one highlighted entry in a list, tracked in DialogFactory.lastListIndex. A click
 * clears the old highlight; clicking the same entry again leaves nothing selected (-1), and
 * clicking another entry colours it and records its index.
 */
package garlera.applications.allmakers;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

final class ItemHighlightListener implements AdapterView.OnItemClickListener {
	
	final DialogFactory owner;
	private final ItemListAdapter adapter;

	ItemHighlightListener(final DialogFactory owner, final ItemListAdapter adapter) {
		this.owner = owner;
		this.adapter = adapter;
	}
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View v, final int index, final long id) {
		if (DialogFactory.lastListIndex != -1) {
			((ItemView) adapter.getItem(DialogFactory.lastListIndex)).setColor(Color.TRANSPARENT);
			adapter.notifyDataSetChanged();
		}
		if (index == DialogFactory.lastListIndex) DialogFactory.lastListIndex = -1;
		else {
			((ItemView) adapter.getItem(index)).setColor(Color.argb(255, 255, 176, 96));
			adapter.notifyDataSetChanged();
			DialogFactory.lastListIndex = index;
		}
	}
}
