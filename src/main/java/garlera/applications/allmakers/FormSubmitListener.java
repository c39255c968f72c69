/*
 * Packs the five measure entries of a dialog into one byte buffer and hands it to the native side
 * when the form is submitted. Each entry becomes a zero-terminated UTF-16LE string, and the
 * strings follow one another in X, Y, W, H, R order. DialogFactory.dialogBusy is raised before the
 * libIO call, and a click while it is set does nothing at all, not even dismiss the dialog.
 */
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
    private final AlertDialog dialog;
    //========================================================================================================================================================
    FormSubmitListener( DialogFactory factory, EditText mxText, EditText myText, EditText mwText, EditText mhText, EditText mrText, AlertDialog dlg )
    {
        dialogFactory = factory;

        textXMesures = mxText;
        textYMesures = myText;

        textWMesures = mwText;
        textHMesures = mhText;

        textRMesures = mrText;

        dialog       = dlg;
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

            // Two bytes per char including each appended 'x': an X entry of "12" and four empty
            // entries give (3 + 1 + 1 + 1 + 1) * 2 = 14 bytes.
            byte[] buffer = new byte[ ( theX.length() + theY.length() + theW.length() + theH.length() + theR.length() ) << 1 ];

            try
            {
                int offset = 0;

                // UTF-16LE writes no byte-order mark, so the encoded array is exactly length << 1
                // bytes and the copy fills this entry's slot exactly.
                System.arraycopy( theX.getBytes( "UTF-16LE" ), 0, buffer, offset, theX.length() << 1 );
                offset += ( theX.length() << 1 );
                // 'x' encodes as 0x78 0x00; zeroing its first byte leaves a two-byte zero
                // terminator, and offset already points past it to the next slot.
                buffer[ offset - 2 ] = 0;

                System.arraycopy( theY.getBytes( "UTF-16LE" ), 0, buffer, offset, theY.length() << 1 );
                offset += ( theY.length() << 1 );
                buffer[ offset - 2 ] = 0;

                System.arraycopy( theW.getBytes( "UTF-16LE" ), 0, buffer, offset, theW.length() << 1 );
                offset += ( theW.length() << 1 );
                buffer[ offset - 2 ] = 0;

                System.arraycopy( theH.getBytes( "UTF-16LE" ), 0, buffer, offset, theH.length() << 1 );
                offset += ( theH.length() << 1 );
                buffer[ offset - 2 ] = 0;

                System.arraycopy( theR.getBytes( "UTF-16LE" ), 0, buffer, offset, theR.length() << 1 );
                offset += ( theR.length() << 1 );
                buffer[ offset - 2 ] = 0;

                // Raised before the call and not cleared anywhere in this class, so later clicks
                // are ignored while it stays set.
                DialogFactory.dialogBusy = true;
                // offset now equals the buffer length, so the whole packed buffer is passed.
                MainGarleRaClass.libIO( 12, offset, buffer );
            }
            catch( UnsupportedEncodingException cantTransferToUtf16 )
            {
                // An encoding failure goes to endit(0, 48) instead of sending; the dialog is still
                // dismissed below.
                MainGarleRaClass.endit( 0, 48 );
            }

            dialog.dismiss();
        }
    }
    //===========================================================================================================================================================
}
