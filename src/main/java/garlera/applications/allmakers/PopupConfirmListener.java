/*
 * Forwards a confirmation from a popup button to MainGarleRaClass.RespondFromPopup, passing the
 * update flag fixed at construction.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final
class PopupConfirmListener implements DialogInterface.OnClickListener
{
    //===========================================================================================================================================================
    private final boolean update;
    //===========================================================================================================================================================
    PopupConfirmListener( boolean update )
    {
        this.update=update;
    }
    //===========================================================================================================================================================
    @Override
    public final
    void onClick(DialogInterface dialogInterface, int which)
    {
        // The clicked button index is ignored; every click sends the same arguments.
        MainGarleRaClass.RespondFromPopup( 33, 1, update, true );
    }
}
