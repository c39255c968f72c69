package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

public abstract class OptionHandler 
{
	public static int selected = 0;
	
	public abstract void applyOption(int what, AlertDialog dialog, View view, byte[] param);	
	public abstract int readLimit(int what);
	public abstract int readStep(int what);
	public abstract int readValue(int what);
	
	public abstract void sendOption(int what, byte[] data);
}
