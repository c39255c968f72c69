/*
 * On click, opens a cancelable question dialog that takes its title from data.strings[3] and its
 * message from data.strings[4]. The positive button, labelled DialogFactory.retryLabel, hands the
 * stored strip bar to ReloadPresetClickListener. The negative button uses EmptyClickListener, and
 * cancelling the dialog dismisses it without running either listener.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmDialogClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // ask for confirmation before acting on the strip bar
  private final FileHeader data;
  private final StripBarClass stripBar;

  ConfirmDialogClickListener(DialogFactory owner, FileHeader data, StripBarClass stripBar)
  {
    this.owner = owner;
    this.data = data;
    this.stripBar = stripBar;
  }

  @Override
  public final void onClick(View v)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
    builder.setMessage(data.strings[4]);

    builder.setCancelable(true);
    builder.setPositiveButton(DialogFactory.retryLabel, new ReloadPresetClickListener(this, stripBar));
    builder.setNegativeButton(DialogFactory.ignoreLabel, new EmptyClickListener(this));

    AlertDialog alert = builder.create();
    alert.setTitle(data.strings[3]);
    alert.setIcon(android.R.drawable.ic_menu_help);
    alert.show();
  }
}
