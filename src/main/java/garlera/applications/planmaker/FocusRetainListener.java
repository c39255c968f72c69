/*
 * Keeps keyboard focus pinned: whenever the watched view loses focus, focus goes straight to the
 * stored button, and gaining focus changes nothing.
 */
package garlera.applications.planmaker;

import android.view.View;
import android.widget.Button;

final class FocusRetainListener implements View.OnFocusChangeListener
   {

final AppSpecificsDialogs owner;
   private final Button
      button;


   FocusRetainListener (final AppSpecificsDialogs owner, final Button button)
      {
      this.owner = owner;
      this.button = button;
      }


   @Override
   public final void onFocusChange (final View v, final boolean hasFocus)
      {
      if (hasFocus == false) // we lost focus
         button.requestFocus();
      }

   } // FocusRetainListener
