/*
 * Guards the path held in data.altStrings[4]. If a file already exists there, a cancelable
 * question dialog appears with message altStrings[5] and title strings[3]. Only its positive
 * button, through OverwriteConfirmListener, goes on to DialogFactory.reportDeviceInfo. If no file
 * exists, reportDeviceInfo is called at once with the same four arguments.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

final class OverwriteCheckClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // if the target file already exists, ask first; otherwise proceed immediately
  private final FileHeader data;

  OverwriteCheckClickListener(DialogFactory owner, FileHeader data)
  {
    this.owner = owner;
    this.data = data;
  }

  @Override
  public final void onClick(View view)
  {
    File existingFile = new File(data.altStrings[4]);

    if (existingFile.exists())
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
      builder.setMessage(data.altStrings[5]);

      builder.setCancelable(true);
      builder.setPositiveButton(DialogFactory.retryLabel, new OverwriteConfirmListener(this, data));
      builder.setNegativeButton(DialogFactory.ignoreLabel, new OverwriteCancelListener(this));

      AlertDialog alert = builder.create();
      alert.setTitle(data.strings [3]);
      alert.setIcon(android.R.drawable.ic_menu_help);
      alert.show();
    }
    else
    {
      DialogFactory.reportDeviceInfo(data.altStrings[4], data.strings[3], data.altStrings[6], data.altStrings[7]);
    }
  }
}
