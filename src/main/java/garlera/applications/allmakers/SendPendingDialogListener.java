package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class SendPendingDialogListener implements DialogInterface.OnClickListener
{
  final SubmitFormClickListener parent;

  // hand over the kept form data, then close the form dialog
  private final AlertDialog dialog;

  /**
   * Constructor.
   *
   * @param parent parent class.
   * @param dialog {@link AlertDialog}.
   */
  SendPendingDialogListener(SubmitFormClickListener parent, AlertDialog dialog)
  {
    this.parent = parent;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    // mark as busy before handing the data over
    DialogFactory.dialogBusy = true;

    // The length comes from the same array, so the two arguments always agree.
    MainGarleRaClass.libIO(12, DialogFactory.cachedBytes.length, DialogFactory.cachedBytes);

    // Dismissed only after the hand-over call returns.
    dialog.dismiss();
  }
}
