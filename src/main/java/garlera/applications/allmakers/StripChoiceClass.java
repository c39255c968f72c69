/*
 * Provides a TextView subclass that adds no behaviour of its own; each constructor passes its
 * arguments straight to the matching TextView constructor.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public
class StripChoiceClass extends TextView
{
    //===========================================================================================================================================================
    public
    StripChoiceClass(final Context context)
    {
        super( context );
    }
    //===========================================================================================================================================================
    public
    StripChoiceClass(final Context context, final AttributeSet attributeSet)
    {
        // The AttributeSet form is the one Android calls when inflating the view from layout XML.
        super( context, attributeSet );
    }
    //===========================================================================================================================================================
    public
    StripChoiceClass(final Context context, final AttributeSet attributeSet, final int defStyle)
    {
        super( context, attributeSet, defStyle );
    }
}
