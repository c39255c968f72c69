/*
 * Turns a single checkbox into a dialog result. On click it passes the owning dialog to
 * DialogFactory.finishDialog with a one-byte array holding 1 when the box is ticked, or null when
 * it is not.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class CheckboxSubmitClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // collect a single checkbox option, and send it off
  private final CheckBox checkBox;
  private final AlertDialog alertDialog;

  CheckboxSubmitClickListener(DialogFactory owner, CheckBox checkBox, AlertDialog alertDialog)
  {
    this.owner = owner;
    this.checkBox = checkBox;
    this.alertDialog = alertDialog;
  }

  @Override
  public final void onClick(View view)
  {
    if (checkBox.isChecked())
    {
      DialogFactory.finishDialog(alertDialog, new byte[] {1});
    }
    else
    {
      DialogFactory.finishDialog(alertDialog, null);
    }
  }
}
