/*
 * Builds the text view's editable buffer. Each call replaces the view's imeState with a new
 * ImeEditableBuffer filled with the source text. While AVCoreTextView.settingText is set, the
 * buffer is also marked clean and gets the view's inputHelper span.
 */
package garlera.applications.allmakers;

import android.text.Editable;
import android.text.Spanned;

final class CoreEditableFactory extends Editable.Factory {
	final AVCoreTextView view;
	
	CoreEditableFactory(AVCoreTextView view1){
		super();
		view=view1;
	}
	public final Editable newEditable(CharSequence source){
		view.imeState=new ImeEditableBuffer(view);
		view.imeState.replace(0,view.imeState.length(),source,0,source.length());
		view.imeState.clean=AVCoreTextView.settingText;
		// The span is zero-length at position mode and inclusive at both ends, so it grows to
		// cover text inserted at that point.
		if(AVCoreTextView.settingText) view.imeState.setSpan(view.inputHelper,AVCoreTextView.mode,AVCoreTextView.mode,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return view.imeState;
	}
}
