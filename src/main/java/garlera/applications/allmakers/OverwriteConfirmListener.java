package garlera.applications.allmakers;

import android.content.DialogInterface;

final class OverwriteConfirmListener implements DialogInterface.OnClickListener
{
  final OverwriteCheckClickListener parent;

  // proceed after the user confirmed
  private final FileHeader data;

  /**
   * Constructor.
   *
   * @param parent  parent class.
   * @param data    overwrite data.
   */
  OverwriteConfirmListener(OverwriteCheckClickListener parent, FileHeader data)
  {
    this.parent = parent;
    this.data = data;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Keep these arguments identical to the no-file branch in OverwriteCheckClickListener, so both
    // paths end the same way.
    DialogFactory.reportDeviceInfo(data.altStrings[4], data.strings[3], data.altStrings[6], data.altStrings[7]);
  }
}
