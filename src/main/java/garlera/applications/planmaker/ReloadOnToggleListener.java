/*
 * Re-runs the owner's format spinner refresh with -2, -2 on every toggle change, skipped while
 * owner.initializing is true so setting up the controls causes no reloads.
 */
package garlera.applications.planmaker;

import android.widget.CompoundButton;

final class ReloadOnToggleListener implements CompoundButton.OnCheckedChangeListener
   {

final AppSpecificsDialogs owner;
   ReloadOnToggleListener (final AppSpecificsDialogs owner)
      {
      this.owner = owner;
      }


   @Override
   public final void onCheckedChanged (final CompoundButton buttonView, final boolean isChecked)
      {
      if (! owner.initializing)
         owner.refreshFormatSpinners(-2, -2);
      }

   } // ReloadOnToggleListener
