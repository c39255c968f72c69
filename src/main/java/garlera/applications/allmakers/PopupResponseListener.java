package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupResponseListener implements DialogInterface.OnClickListener
{
  // passed back with the popup response
  private final boolean replaceFlag;

  PopupResponseListener(boolean replaceFlag)
  {
    this.replaceFlag = replaceFlag;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    MainGarleRaClass.RespondFromPopup(33, 2, replaceFlag, true);
  }
}
