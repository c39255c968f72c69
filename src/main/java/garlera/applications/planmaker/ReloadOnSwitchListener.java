/*
 * Re-runs the owner's format spinner refresh with -2, -2 on every switch change, skipped while
 * owner.initializing is true so setting up the controls causes no reloads.
 */
package garlera.applications.planmaker;

import android.widget.CompoundButton;

final class ReloadOnSwitchListener implements CompoundButton.OnCheckedChangeListener
   {

final AppSpecificsDialogs owner;
   ReloadOnSwitchListener (final AppSpecificsDialogs owner)
      {
      this.owner = owner;
      }


   @Override
   public final void onCheckedChanged (final CompoundButton buttonView, final boolean isChecked)
      {
      if (! owner.initializing)
         owner.refreshFormatSpinners(-2, -2);
      }

   } // ReloadOnSwitchListener
