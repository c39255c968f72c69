/*
 * Finishes OpenGL setup on its own thread and then enters the native loop. At stage 2 it calls
 * prepare and moves to 3 if the layer is ready, else to 1; any other stage becomes 1. It then sets
 * started and calls libLoop with the OS version, 0 for stage 1 or 1 otherwise, and the default
 * display size.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public final class RenderThread extends Thread {
	public boolean started = false;

	protected RenderThread() {
		super ();
	}

	@Override
	public final void run () {
		if (MainGarleRaClass.openGlSuccessStage == 2) {
			MainGarleRaClass.openGlLayer.prepare ();
			MainGarleRaClass.openGlSuccessStage = MainGarleRaClass.openGlLayer.isReady () ? 3 : 1;
		} else {
			MainGarleRaClass.openGlSuccessStage = 1;
		}

		this.started = true;

		WindowManager wm = (WindowManager) MainGarleRaClass.thisClass.getSystemService (Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay ();
		MainGarleRaClass.libLoop (MainGarleRaClass.androidOsVersion, MainGarleRaClass.openGlSuccessStage == 1 ? 0 : 1, display.getWidth(), display.getHeight());
	}
}
