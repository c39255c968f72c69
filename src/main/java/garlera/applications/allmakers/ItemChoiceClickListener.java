/*
 * Sends the chosen list index with code 12, or reopens dialog 6 when the reserved item is picked.
 * The sign of DialogFactory.colorIndex decides which item is reserved: the last when positive, the
 * first when negative, and none when zero.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ItemChoiceClickListener implements DialogInterface.OnClickListener {

	private final CharSequence[] items;

	ItemChoiceClickListener(final CharSequence[] items) {
		this.items = items;
	}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {	    	
		if (DialogFactory.colorIndex == 0 || (DialogFactory.colorIndex > 0 && which < items.length - 1) || (DialogFactory.colorIndex < 0 && which > 0)) {
			final byte[] data = new byte[5];
			data[0] = 0;
			// With a negative colorIndex the leading item is skipped, so which 2 is sent as 1,
			// after a zero byte at offset 0.
			if (DialogFactory.colorIndex < 0) MainGarleRaClass.putDword(data, 1, which - 1);
			else MainGarleRaClass.putDword(data, 1, which);
			MainGarleRaClass.libIO(12, 5, data);
		} else {
			// dialogBusy is cleared and dialog 6 is removed before it is shown again, so it is
			// built anew.
			DialogFactory.dialogBusy = false;
			MainGarleRaClass.thisClass.removeDialog(6);
			MainGarleRaClass.thisClass.showDialog(6);
		}
    	dialog.dismiss();
    }
}
