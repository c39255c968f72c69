package garlera.applications.allmakers;

import android.content.DialogInterface;

final
class PopupConfirmListener implements DialogInterface.OnClickListener
{
    //===========================================================================================================================================================
    private final boolean commitPopup;
    //===========================================================================================================================================================
    PopupConfirmListener( boolean cPop )
    {
        commitPopup=cPop;
    }
    //===========================================================================================================================================================
    @Override
    public final
    void onClick(DialogInterface dialogInterface, int i)
    {
        MainGarleRaClass.RespondFromPopup( 33, 1, commitPopup, true );
    }
}
