package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupChoiceListener implements DialogInterface.OnClickListener {
	private final boolean value;
	PopupChoiceListener(boolean value1){
		value=value1;
	}
	public final void onClick(DialogInterface dialog1, int which){
		MainGarleRaClass.RespondFromPopup(33,7,value,true);
	}
}
