/*
 * Does nothing on click, so choosing retry on the empty-address question only closes that question
 * and leaves the form open for editing.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class EmptyDialogOkListener implements DialogInterface.OnClickListener
{
  final SubmitFormClickListener parent;

  EmptyDialogOkListener(SubmitFormClickListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
