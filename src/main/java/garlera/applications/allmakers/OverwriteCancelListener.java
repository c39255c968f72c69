/*
 * Negative-button handler for the overwrite question. It does nothing, so the file at
 * data.altStrings[4] is left alone and reportDeviceInfo is never called.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class OverwriteCancelListener implements DialogInterface.OnClickListener
{
  final OverwriteCheckClickListener parent;

  /**
   * Constructor.
   *
   * @param parent  parent class.
   */
  OverwriteCancelListener(OverwriteCheckClickListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
