package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the dialog passed in, whichever view was clicked.
 */
final class DismissDialogListener implements View.OnClickListener
{
  final DialogFactory owner;

  // dismiss the given dialog
  private final AlertDialog alertDialog;

  /**
   * Constructor
   *
   * @param owner       {@link DialogFactory}.
   * @param alertDialog {@link AlertDialog}.
   */
  DismissDialogListener(DialogFactory owner, AlertDialog alertDialog)
  {
    this.owner = owner;

    this.alertDialog = alertDialog;
  }

  @Override
  public final void onClick(View view)
  {
    // The clicked view is ignored.
    alertDialog.dismiss();
  }
}
