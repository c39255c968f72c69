/*
 * Row view inflated from the itemRow layout, showing an icon and a label over a background color
 * and carrying an int value. Label and icon live in the child views and are read back from them.
 * Value and color are kept in fields, so the adapter can copy all four onto a recycled row.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemView extends LinearLayout {
	private TextView labelView;
	private ImageView iconView;
	int value;
	int color;

	public ItemView(Context context,String label,Drawable icon,int index,int backgroundColor){
		super(context);

		// Inflating into this view attaches the layout's children to it, so the findViewById calls
		// below can find them.
		LayoutInflater.from(context).inflate(LayoutIds.itemRow,this);
		iconView=(ImageView)findViewById(ResIds.itemIcon);
		labelView=(TextView)findViewById(ResIds.itemLabel);
		setLabel(label);
		setIcon(icon);
		value=index;
		setColor(backgroundColor);
	}
	public final CharSequence getLabel(){
		return labelView.getText();
	}
	public final void setColor(int color1){
		color=color1;
		// super is called directly because this class's own setBackgroundColor ignores its
		// argument; the color is also stored so that getColor can return it.
		super.setBackgroundColor(color);
	}
	public final void setIcon(Drawable icon){
		iconView.setImageDrawable(icon);
	}
	public final void setLabel(String label){
		labelView.setText(label);
	}
	public final Drawable getIcon(){
		return iconView.getDrawable();
	}
	public final void setValue(int index){
		value=index;
	}
	public final int getValue(){
		return value;
	}
	public final int getColor(){
		return color;
	}
	/**
	 * Any call here, from code or from the framework, leaves both the color field and the drawn
	 * background unchanged.
	 */
	public final void setBackgroundColor(int backgroundColor){
		// the background is only changed through setColor()
	}
}
