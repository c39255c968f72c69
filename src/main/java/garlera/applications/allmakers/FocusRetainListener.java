/*
 * Pulls focus back to a given button whenever the view this listener is attached to loses focus,
 * so focus stays on that button.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.widget.Button;

final
class FocusRetainListener implements View.OnFocusChangeListener
{
    //===========================================================================================================================================================
    final DialogFactory dialogFactory;
    private final Button holdFocus;
    //===========================================================================================================================================================
    FocusRetainListener(DialogFactory factory,Button button)
	{
		super();

		dialogFactory = factory;

		holdFocus = button;
	}
    //===========================================================================================================================================================
    @Override
	public final
	void onFocusChange(final View view, final boolean gotFocus)
	{
		// Gaining focus is ignored; only a loss triggers the request, which moves focus straight
		// back to the held button.
		if ( !gotFocus )
		{
			holdFocus.requestFocus();
		}
	}
}
