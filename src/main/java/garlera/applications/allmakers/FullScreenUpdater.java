/*
 * Each run takes one step of a delayed full-screen toggle: a positive lateFullScreenCounter is
 * decremented, calling ToggleFsfv with VISIBLE at 1 and GONE at 0; then MenuPressCheck(false) runs
 * and frameView is marked visible.
 */
package garlera.applications.allmakers;

import android.view.View;

final class FullScreenUpdater implements Runnable
{
	final MainGarleRaClass owner;

	FullScreenUpdater(MainGarleRaClass owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if(MainGarleRaClass.lateFullScreenCounter>0)
		{
			--MainGarleRaClass.lateFullScreenCounter;
			if(MainGarleRaClass.lateFullScreenCounter==1)
				MainGarleRaClass.ToggleFsfv(View.VISIBLE);
			if(MainGarleRaClass.lateFullScreenCounter==0)
				MainGarleRaClass.ToggleFsfv(View.GONE);
    	}
    	MainGarleRaClass.MenuPressCheck(false);
		MainGarleRaClass.frameView.visible = true;
	}
}
