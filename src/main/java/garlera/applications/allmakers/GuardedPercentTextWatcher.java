package garlera.applications.allmakers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

final
class GuardedPercentTextWatcher implements TextWatcher
{
    //===========================================================================================================================================================
    final DialogFactory dialogFactory;
    //========================================================================================================================================================
    private final EditText textBError, textBMesure;
    private final CheckBox lockProportions;
    private final EditText textPError, textPMesure;
    private final int      textXParam, multiplyWith;
    //========================================================================================================================================================
    GuardedPercentTextWatcher( DialogFactory factory, EditText pTbMesure, int paramX, EditText tXMesure, CheckBox cBox, EditText tYMesure, EditText sTbMesure, int paramY )
    {
        dialogFactory = factory;

        textBMesure       = pTbMesure;
        textXParam        = paramX;
        textBError        = tXMesure;
        lockProportions   = cBox;
        textPMesure       = tYMesure;
        textPError        = sTbMesure;
        multiplyWith      = paramY;
    }
    //========================================================================================================================================================
    @Override
    public final
    void beforeTextChanged( final CharSequence text, final int start, final int count, final int after )
    {
    }
    //========================================================================================================================================================
    @Override
    public final
    void onTextChanged( final CharSequence text, final int start, final int before, final int count )
    {
    }
    //========================================================================================================================================================
    @Override
    public final
    void afterTextChanged( final Editable editable )
    {
        if ( !DialogFactory.syncingFields )
        {
            DialogFactory.syncingFields = true;

            try
            {
                int  eilp = Integer.parseInt( "" + ( textBMesure.getText() ) );
                final String
                measure = FileHeader.formatMeasure( ( eilp * textXParam ) / 100 );

                if ( !textBError.getText().toString().equals( measure ) )
                {
                    textBError.setText( measure );
                }

                if ( lockProportions.isChecked() && !textPMesure.getText().equals( textBMesure.getText() ) )
                {
                    textPMesure.setText( "" + eilp );

                    eilp = ( eilp * multiplyWith ) / 100;

                    textPError.setText( FileHeader.formatMeasure( eilp ) );
                }

                DialogFactory.syncingFields = false;
            }
            catch ( NumberFormatException noNumber )
            {
                DialogFactory.syncingFields = false;
            }
        }
    }
    //===========================================================================================================================================================
}
