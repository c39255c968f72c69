/*
 * Abstract contract for option handlers, each method keyed by an int what; selected is static, so
 * one value is shared by every subclass.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

public abstract class OptionHandler 
{
	public static int selected = 0;
	
	public abstract void applyOption(int what, AlertDialog dialog, View view, byte[] param);	
	public abstract int getIconId(int what);
	public abstract int getStripState(int what);
	public abstract int getLayoutId(int what);
	
	public abstract void sendOption(int what, byte[] data);
}
