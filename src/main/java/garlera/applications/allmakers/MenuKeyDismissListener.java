/*
 * Lets the menu key close a dialog: it sets menuPressUptime to -2, sends an empty code-12 call and
 * dismisses the dialog.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MenuKeyDismissListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			MainGarleRaClass.menuPressUptime = -2;
			MainGarleRaClass.libIO(12, 0, null);
			dialog.dismiss();
			// Returning true consumes the menu key, and false leaves every other key to default
			// handling.
			return true;
		} else return false;
	}
}
