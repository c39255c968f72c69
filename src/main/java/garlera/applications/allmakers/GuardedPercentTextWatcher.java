/*
 * Turns a typed percentage into a pixel measure for one axis and, when proportions are locked,
 * mirrors the same percentage and its measure onto the other axis. DialogFactory.syncingFields is
 * raised while it writes, so the text changes those setText calls cause in watched fields return
 * at once instead of starting another round. The measure field is rewritten only when its text
 * actually differs.
 */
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
    private final EditText measureField, percentField;
    private final CheckBox lockProportions;
    private final EditText otherMeasureField, otherPercentField;
    private final int      base, otherBase;
    //========================================================================================================================================================
    GuardedPercentTextWatcher( DialogFactory factory, EditText percent, int size, EditText measure, CheckBox cBox, EditText otherPercent, EditText otherMeasure, int otherSize )
    {
        dialogFactory = factory;

        percentField      = percent;
        base              = size;
        measureField      = measure;
        lockProportions   = cBox;
        otherPercentField = otherPercent;
        otherMeasureField = otherMeasure;
        otherBase         = otherSize;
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
        // Changes made while the flag is up, including those from this watcher's own setText
        // calls, are ignored.
        if ( !DialogFactory.syncingFields )
        {
            DialogFactory.syncingFields = true;

            try
            {
                // Empty or non-numeric text throws NumberFormatException, caught below, and leaves
                // every field untouched.
                int  percent = Integer.parseInt( "" + ( percentField.getText() ) );
                final String
                measure = FileHeader.formatMeasure( ( percent * base ) / 100 );

                if ( !measureField.getText().toString().equals( measure ) )
                {
                    measureField.setText( measure );
                }

                // With locked proportions the same percentage goes to the other field, then its
                // measure is derived from the other base: 50 percent of 480 gives 240.
                if ( lockProportions.isChecked() && !otherPercentField.getText().equals( percentField.getText() ) )
                {
                    otherPercentField.setText( "" + percent );

                    percent = ( percent * otherBase ) / 100;

                    otherMeasureField.setText( FileHeader.formatMeasure( percent ) );
                }

                DialogFactory.syncingFields = false;
            }
            catch ( NumberFormatException noNumber )
            {
                // Both paths lower the flag again; leaving it up would silence every watcher that
                // checks it.
                DialogFactory.syncingFields = false;
            }
        }
    }
    //===========================================================================================================================================================
}
