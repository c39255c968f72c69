/*
 * Passes each received broadcast intent to the activity's file manager and refreshes its view.
 * This happens only while the activity is showing the dialog frame; broadcasts at any other time
 * are ignored.
 */
package garlera.applications.allmakers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FileEventReceiver extends BroadcastReceiver {
	final MainGarleRaClass activity;

	FileEventReceiver(MainGarleRaClass activity1){
		super();
		activity=activity1;
	}
	public final void onReceive(Context c,Intent intent){
		if(activity.mCurrentFrame==FrameKind.DIALOG_FRAME){
			activity.mFileManager.onMediaChanged(intent);
			activity.mFileManager.refreshView();
		}
	}
}
