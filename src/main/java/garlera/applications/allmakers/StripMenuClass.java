/*
 * Shows a pop-up list of text items above a strip bar, anchored on one of its icon buttons.
 * setupMenu must run once first to convert the paddings and install the click handler;
 * attachToButton then creates the paint and the layout parameters that onDraw and setLeftMargin
 * depend on. setItems fills the list from given names or, for a special '\b' entry, from bytes
 * fetched through libIO, and onMeasure sizes the list to its widest item within a minimum width
 * and the frame width.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;

public
class StripMenuClass extends ListView
{
    //========================================================================================================================================================
    private final int[] paddings      =
    {
        1, 1, 1, 0
    };

    private final int minWidthDp            = 100;
    private final int marginDp              = 20;
    /**
     * Largest padding as a raw dp value, taken before conversion.
     */
    public        int maxPadding;
    int           minWidth;
    /**
     * Pixel space added to the measured width in onMeasure, derived from marginDp.
     */
    int           rightPadding;
    public        Context context;
    public
    Paint                   paint           = null;
    public
    android.widget.RelativeLayout.LayoutParams layoutParams    = null;
    /**
     * Button the menu is attached to, null while detached; StripBarClass reads it to realign the
     * menu on resize and scroll.
     */
    public
    IconButton anchorButton    = null;

    //========================================================================================================================================================
    public
    StripMenuClass(final Context context)
    {
        super( context );

        this.context = context;
    }

    //========================================================================================================================================================
    public
    StripMenuClass(final Context context, final AttributeSet attributeSet)
    {
        super( context, attributeSet );

        this.context = context;
    }

    //========================================================================================================================================================
    public
    StripMenuClass(final Context context, final AttributeSet attributeSet, final int defStyle)
    {
        super( context, attributeSet, defStyle );

        this.context = context;
    }

    //========================================================================================================================================================
    public final void setupMenu()
    {
        setCacheColorHint( 0 );
        setVerticalFadingEdgeEnabled( false );

        minWidth = DialogFactory.dpToPx( minWidthDp );

        maxPadding = 0;
        for ( int nui=0;nui<paddings.length;++nui )
        {
            // The comparison runs before the entry is converted, so maxPadding stays in dp.
            if ( paddings[ nui ] > maxPadding )
            {
                maxPadding = paddings[ nui ];
            }

            paddings[ nui ] = DialogFactory.dpToPx( paddings[ nui ] );

            // Gets the same value on every pass of the loop.
            rightPadding    = DialogFactory.dpToPx( marginDp );
        }

        setPadding( paddings[ 0 ], paddings[ 1 ], paddings[ 2 ], paddings[ 3 ] );

        setOnItemClickListener( new MenuItemClickHandler( this ) );
    }

    //========================================================================================================================================================
    public
    final
    void setLeftMargin( final int newLeftMargin )
    {
        // Does nothing until attachToButton has created layoutParams.
        if ( layoutParams != null )
        {
            layoutParams.leftMargin = newLeftMargin;

            setLayoutParams( layoutParams );

            requestLayout();
        }
    }

    //========================================================================================================================================================
    public
    final
    void attachToButton( final IconButton parentButton )
    {
        anchorButton = parentButton;

        // The button must sit in a StripRow that is the child of a StripBarClass; the cast fails
        // otherwise.
        final StripBarClass
        stripBar = ( StripBarClass ) parentButton.getParent().getParent();

        // The paint doubles as a flag: onDraw paints the frame only once it exists.
        paint = new Paint();
        paint.setAntiAlias( false );
        paint.setStrokeWidth( 0F );

        layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

        // Left edge and bottom are tied to the bar, so the menu opens directly above it;
        // setLeftMargin then shifts it sideways.
        layoutParams.addRule( RelativeLayout.ALIGN_LEFT, stripBar.getId() );
        layoutParams.addRule( RelativeLayout.ABOVE,      stripBar.getId() );

        setLayoutParams( layoutParams );
    }

    //========================================================================================================================================================
    public
    final
    void setMenuShown( final boolean isShown )
    {
        if ( isShown )
        {
            setVisibility( View.VISIBLE );
        }
        else
        {
            setVisibility( View.GONE );
            // Hiding drops the adapter and unchecks the anchor button, so a reopened menu starts
            // empty and unselected.
            setAdapter( null );

            if ( anchorButton != null )
            {
                DialogFactory.selectStripItem( anchorButton, false );
                anchorButton = null;
            }
        }
    }

    //========================================================================================================================================================
    public
    final
    void setItems( String menuItemNames[] )
    {
        // a single entry starting with '\b' asks the native side for the item list
        if ( menuItemNames.length == 1 && menuItemNames[ 0 ].charAt( 0 ) == '\b' )
        {
            // libIO 7 and 8 bracket the exchange, as in sendStripCommand; call 85 returns the
            // reply size in bytes and call 86 fills a buffer of that size.
            MainGarleRaClass.libIO( 7, 0, null );
            byte[] buffer = new byte[ 1 ];

            // A second character 'a' selects flag byte 1, anything else 0; the entry must hold at
            // least two characters.
            final boolean sia = menuItemNames[ 0 ].charAt( 1 ) == 'a';
            buffer[ 0 ] = ( byte ) ( sia ? 1 : 0 );

            MainGarleRaClass.waitForServerResponse( 9, true );

            int promiseL = MainGarleRaClass.libIO( 85, 1, buffer );

            if ( promiseL > 0 )
            {
                buffer = new byte[ promiseL ];

                buffer[ 0 ] = ( byte ) ( sia ? 1 : 0 );

                MainGarleRaClass.libIO( 86, promiseL, buffer );

                MainGarleRaClass.libIO( 8, 0, null );

                int offset = 0;
                // Reply layout: a dword count, then for each name a dword byte length and that
                // many UTF-16LE bytes; one name "Ab" gives count 1, length 4 and bytes 41 00 62
                // 00, 12 bytes in all.
                promiseL = MainGarleRaClass.getDword( buffer, offset );
                offset += Integer.BYTES;

                menuItemNames = new String[ promiseL ];

                byte[] nameBytes;
                for ( int nui=0;nui<promiseL;++nui )
                {
                    final int nameLength = MainGarleRaClass.getDword( buffer, offset );
                    offset += Integer.BYTES;

                    nameBytes = new byte[ nameLength ];

                    System.arraycopy( buffer, offset, nameBytes, 0, nameLength );

                    try
                    {
                        menuItemNames[ nui ] = new String( nameBytes, "UTF-16LE" );
                    }
                    catch ( UnsupportedEncodingException cantTransferToUtf16 )
                    {
                        // undecodable names become empty entries
                        menuItemNames[ nui ] = "";
                    }

                    offset              += nameLength;
                }
            }
            else
            {
                // A non-positive size yields an empty list rather than the placeholder entry.
                menuItemNames = new String[ 0 ];
            }
        }

        // Each call replaces the adapter, using the stripMenuItem layout for its rows.
        setAdapter( new ArrayAdapter( context, LayoutIds.stripMenuItem, menuItemNames ) );
    }

    //========================================================================================================================================================
    // called when content gets drawn
    @Override
    protected
    void onDraw( final Canvas canvas )
    {
        // Nothing is painted before attachToButton creates the paint.
        if ( paint != null )
        {
            paint.setARGB( 0xFF, 0x00, 0x00, 0x00  );
            canvas.drawRect( new Rect( 0, 0, getWidth(), getHeight() ), paint );

            paint.setARGB( 0xFF, 128, 128, 128     );
            // Black fill then a grey rectangle inset by the paddings leaves a black border on the
            // left, top and right edges and none at the bottom.
            canvas.drawRect( new Rect( paddings[ 0 ], paddings[ 1 ], getWidth() - paddings[ 2 ], getHeight() - paddings[ 3 ] ), paint );
        }
    }

    //========================================================================================================================================================
    // to foresee its width (for our min, max width conditions)
    @Override
    protected
    void onMeasure( final int w, final int h )
    {
        super.onMeasure( w, h );

        final ListAdapter listAdapter = getAdapter();

        int maxChildWidth = 0;

        if ( listAdapter != null )
        {
            final int
            itemCount = listAdapter.getCount();

            View view;
            int  childWidth;

            for ( int nui=0;nui<itemCount;++nui )
            {
                // Every item view is built and measured with the list's own specs only to find the
                // widest; with no convertView each one is created anew.
                view = listAdapter.getView( nui, null, null );

                if ( view != null )
                {
                    view.measure( w, h );

                    childWidth = view.getMeasuredWidth();
                    maxChildWidth = ( childWidth > maxChildWidth ) ? childWidth : maxChildWidth;
                }
            }

            // view width
            maxChildWidth += ( getPaddingLeft() + getPaddingRight() +rightPadding );

            // The width is clamped between minWidth and the frame width: a widest item of 150 px
            // with 6 px of side padding and 40 px rightPadding gives 196 px, raised to minWidth if
            // that is larger.
            if ( maxChildWidth < minWidth )
            {
                maxChildWidth = minWidth;
            }

            final int
            menuWidth = ( maxChildWidth > MainGarleRaClass.frameView.getWidth() ) ? MainGarleRaClass.frameView.getWidth() : maxChildWidth;

            // Only the width is replaced and the height from super.onMeasure stays; with no
            // adapter the super result stands unchanged.
            setMeasuredDimension( menuWidth, getMeasuredHeight() );
        }
    }
} // StripMenuClass;
