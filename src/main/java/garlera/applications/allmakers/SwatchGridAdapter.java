/*
 * Adapter for a square grid of color swatches. colors holds red, green and blue triples, and
 * holeCount extra cells are counted in front of them. Each cell's SwatchView is made on its first
 * request and cached, so it keeps its colors and selection state.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class SwatchGridAdapter extends BaseAdapter {
	int columns;
	int cellHeight;
	int count;
	public int selectedIndex;
	int blankCount;
	//--
	private SwatchView[] views;
	int[] colors;
	private final int gridSize;
	private final int maxRadius;
	final DialogFactory parent;
	private Context context;

	public SwatchGridAdapter(DialogFactory parent1,Context c,int selectedIndex1,int[] colorValues,int holeCount){
		super();
		parent = parent1;
		gridSize=180;
		maxRadius=16;
		context=c;
		selectedIndex=selectedIndex1;
		colors=colorValues;
		// Each color takes 3 ints: 12 values with one hole give 5 cells.
		count=(colorValues.length/3)+holeCount;
		blankCount=holeCount;
		// The column count is the square root rounded up. For 5 cells, sqrt is 2.23, truncated to
		// 2; 2 squared is not 5, so there are 3 columns, each cell 180/3=60 high.
		columns=(int)Math.sqrt(count);
		if(columns*columns!=count)columns++;
		cellHeight=gridSize/columns;
		views=new SwatchView[count];
	}
	public final int getCount(){
		return count;
	}
	public final Object getItem(int position){
		return views[position];
	}
	public final long getItemId(int position){
		return position;
	}
	public final View getView(int position,View convertView,ViewGroup parent){
		SwatchView view;
		int colorIndex;

		if(views[position]!=null){
			view=views[position];
		} else {
			view=new SwatchView(this.parent,context);
			view.setHeight(cellHeight);
			view.setPadding(0,0,0,0);
			// Position 0 becomes the transparent cell when there are holes. Other positions are
			// shifted back by blankCount to find their triple: position 3 with one hole reads
			// colors[6] to colors[8].
			if(position==0&&blankCount!=0){
				view.red=view.green=view.blue=0; // transparent
				view.alpha=0;
			} else {
				colorIndex=position-blankCount;
				view.red=colors[colorIndex*3];
				view.green=colors[(colorIndex*3)+1];
				view.blue=colors[(colorIndex*3)+2];
				view.alpha=255;
			}
			// selectedIndex is read only when a view is created; a cached view keeps its selected
			// flag.
			if(position==selectedIndex){
				view.selected=true;
			}
			// Stroke width grows and corner radius shrinks as columns increase: 3 columns give a
			// stroke of 3 and a radius of 16/3=5.
			view.strokeWidth=columns;
			view.cornerRadius=maxRadius/columns;
			views[position]=view;
		}
		return view;
	}
}
