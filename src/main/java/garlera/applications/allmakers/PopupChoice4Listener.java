package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupChoice4Listener implements DialogInterface.OnClickListener {
	
	private final boolean confirmed;
	
	PopupChoice4Listener(boolean confirmed) {
		super();
		this.confirmed = confirmed;
	}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    	MainGarleRaClass.RespondFromPopup(33, 4, confirmed, true);    	
    }
}
