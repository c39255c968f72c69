/*
 * Dialog button handler that forwards the update flag, fixed at construction, to
 * MainGarleRaClass.RespondFromPopup together with the constant arguments 33, 2 and true.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupResponseListener implements DialogInterface.OnClickListener
{
  // passed back with the popup response
  private final boolean update;

  PopupResponseListener(boolean update)
  {
    this.update = update;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    MainGarleRaClass.RespondFromPopup(33, 2, update, true);
  }
}
