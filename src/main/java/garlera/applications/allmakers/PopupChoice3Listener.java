package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupChoice3Listener implements DialogInterface.OnClickListener {
	
	private final boolean confirmed;
	
	PopupChoice3Listener(boolean confirmed) {
		super();
		this.confirmed = confirmed;
	}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    	MainGarleRaClass.RespondFromPopup(33, 3, confirmed, true);    	
    }
}
