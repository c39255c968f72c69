/*
 * Gathers the text of three edit fields into one byte block and passes it to
 * DialogFactory.finishDialog with the dialog. Each field is encoded as UTF-16LE and ends with a
 * two-byte zero, and the three blocks are joined in field order. If the encoding is unavailable,
 * the dialog is finished with null.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

final class EncodeFieldsClickListener implements View.OnClickListener {
	
	final DialogFactory owner;
	private final EditText firstText;
	private final EditText secondText;
	private final EditText thirdText;
	private final AlertDialog dialog;
	
	EncodeFieldsClickListener(final DialogFactory owner, final EditText firstText, final EditText secondText, final EditText thirdText, final AlertDialog dialog) {
		this.owner = owner;
		this.firstText = firstText;
		this.secondText = secondText;
		this.thirdText = thirdText;
		this.dialog = dialog;
	}
	
    @Override
    public final void onClick(final View view) {
    	try {
    		// An "x" is appended and then the low byte of its code unit is zeroed, which leaves a
    		// 16-bit zero terminator. For "ab" this gives 6 bytes, and byte 4 set to 0 makes the
    		// last two bytes 0,0.
    		final byte[] bArray1 = (firstText.getText()+"x").getBytes("UTF-16LE");
    		bArray1[bArray1.length-2] = 0;
    		final byte[] bArray2 = (secondText.getText()+"x").getBytes("UTF-16LE");
    		bArray2[bArray2.length-2] = 0;
    		final byte[] bArray3 = (thirdText.getText()+"x").getBytes("UTF-16LE");
    		bArray3[bArray3.length-2] = 0;
    		// The total size is the sum of the three terminated blocks, so the blocks sit back to
    		// back with no padding.
    		final byte[] data = new byte[bArray1.length+bArray2.length+bArray3.length];
    		int offset = 0;
    		System.arraycopy(bArray1, 0, data, offset, bArray1.length);
    		offset += bArray1.length;
    		System.arraycopy(bArray2, 0, data, offset, bArray2.length);
    		offset += bArray2.length;
    		System.arraycopy(bArray3, 0, data, offset, bArray3.length);
    		DialogFactory.finishDialog(dialog,data);
    	} catch (final UnsupportedEncodingException e1) {
			DialogFactory.finishDialog(dialog,null);    		
    	}
    }
}
