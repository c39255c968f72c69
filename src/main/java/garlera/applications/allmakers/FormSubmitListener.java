package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

final
class FormSubmitListener implements View.OnClickListener
{
    //===========================================================================================================================================================
    final DialogFactory dialogFactory;
    //========================================================================================================================================================
    private final EditText textXMesures, textYMesures, textWMesures, textHMesures, textRMesures;
    private final AlertDialog tellWindow;
    //========================================================================================================================================================
    FormSubmitListener( DialogFactory factory, EditText mxText, EditText myText, EditText mwText, EditText mhText, EditText mrText, AlertDialog dlg )
    {
        dialogFactory = factory;

        textXMesures = mxText;
        textYMesures = myText;

        textWMesures = mwText;
        textHMesures = mhText;

        textRMesures = mrText;

        tellWindow   = dlg;
    }
    //========================================================================================================================================================
    @Override
    public final
    void onClick(final View view)
    {
        if ( !DialogFactory.dialogBusy )
        {
            // the appended 'x' becomes each string's terminating zero
            final String
            theX=( new StringBuilder( String.valueOf( textXMesures.getText().toString() ) ) ).append( 'x' ).toString(), theY=( new StringBuilder( String.valueOf( textYMesures.getText().toString() ) ) ).append( 'x' ).toString(),
            theW=( new StringBuilder( String.valueOf( textWMesures.getText().toString() ) ) ).append( 'x' ).toString(), theH=( new StringBuilder( String.valueOf( textHMesures.getText().toString() ) ) ).append( 'x' ).toString(),
            theR=( new StringBuilder( String.valueOf( textRMesures.getText().toString() ) ) ).append( 'x' ).toString();

            byte[] buffer = new byte[ ( theX.length() + theY.length() + theW.length() + theH.length() + theR.length() ) << 1 ];

            try
            {
                int baoc = 0;

                System.arraycopy( theX.getBytes( "UTF-16LE" ), 0, buffer, baoc, theX.length() << 1 );
                baoc += ( theX.length() << 1 );
                buffer[ baoc - 2 ] = 0;

                System.arraycopy( theY.getBytes( "UTF-16LE" ), 0, buffer, baoc, theY.length() << 1 );
                baoc += ( theY.length() << 1 );
                buffer[ baoc - 2 ] = 0;

                System.arraycopy( theW.getBytes( "UTF-16LE" ), 0, buffer, baoc, theW.length() << 1 );
                baoc += ( theW.length() << 1 );
                buffer[ baoc - 2 ] = 0;

                System.arraycopy( theH.getBytes( "UTF-16LE" ), 0, buffer, baoc, theH.length() << 1 );
                baoc += ( theH.length() << 1 );
                buffer[ baoc - 2 ] = 0;

                System.arraycopy( theR.getBytes( "UTF-16LE" ), 0, buffer, baoc, theR.length() << 1 );
                baoc += ( theR.length() << 1 );
                buffer[ baoc - 2 ] = 0;

                DialogFactory.dialogBusy = true;
                MainGarleRaClass.libIO( 12, baoc, buffer );
            }
            catch( UnsupportedEncodingException cantTransferToUtf16 )
            {
                MainGarleRaClass.endit( 0, 48 );
            }

            tellWindow.dismiss();
        }
    }
    //===========================================================================================================================================================
}
