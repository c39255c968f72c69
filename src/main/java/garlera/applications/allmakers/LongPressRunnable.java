/*
 * Fires if the button is still held: it shows the button's hint and clears pressed, so the release
 * triggers no tap.
 */
package garlera.applications.allmakers;

final class LongPressRunnable implements Runnable {
	final IconButton button;

	LongPressRunnable(final IconButton button) {
		this.button = button;
	}

	@Override
	public final void run () {
		if (this.button.pressed) {
			this.button.showHint ();
			this.button.pressed = false;
			this.button.invalidate ();
		}
	}
}
