/*
 * Keeps the second pair of size fields in step with the first while a sync check box is ticked. On
 * a check change it copies the X entry into Y and, if the W entry parses, derives H from W by the
 * ratio maxHeight / maxWidth. It raises DialogFactory.syncingFields around the writes so the
 * percent watchers, which test that flag, ignore them.
 */
package garlera.applications.allmakers;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

final
class CheckBoxSyncListener implements CompoundButton.OnCheckedChangeListener
{
    //===========================================================================================================================================================
    final DialogFactory dialogFactory;
    //========================================================================================================================================================
    private final CheckBox synchronizeEntries;
    private final EditText textXMesures, textYMesures, textWMesures, textHMesures;
    private final int      maxWidth, maxHeight;
    //========================================================================================================================================================
    CheckBoxSyncListener( DialogFactory factory, CheckBox sCheck, EditText dXText, EditText dYText, EditText pXText, EditText pYText, int mw, int mh )
    {
        dialogFactory = factory;

        synchronizeEntries = sCheck;

        textXMesures       = dXText;
        textYMesures       = dYText;
        textWMesures       = pXText;
        textHMesures       = pYText;
        maxWidth           = mw;
        maxHeight          = mh;
    }
    //========================================================================================================================================================
    @Override
    public final
    void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked)
    {
        // Reads the check box itself rather than the isChecked argument, and acts only when the
        // two texts differ, so unticking or an already matching pair changes nothing.
        if ( synchronizeEntries.isChecked() && !textXMesures.getText().equals( textYMesures.getText() ) )
        {
            DialogFactory.syncingFields = true;

            textYMesures.setText( textXMesures.getText() );

            final int  width = FileHeader.parseMeasure( "" + ( textWMesures.getText() ) );

            // Integer.MAX_VALUE marks an unparsable entry
            if ( width != Integer.MAX_VALUE )
            {
                // Integer scaling truncates: a width of 400 with maxWidth 800 and maxHeight 600
                // gives 300; maxWidth must not be zero.
                textHMesures.setText( FileHeader.formatMeasure( ( width * maxHeight ) / maxWidth ) );
            }

            // Cleared only on this path, since the flag was raised inside the same branch.
            DialogFactory.syncingFields = false;
        }
    }
}
