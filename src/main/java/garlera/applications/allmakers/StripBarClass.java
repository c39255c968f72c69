/*
 * Implements a horizontally scrolling icon strip whose single child, a StripRow, holds the
 * buttons; a bar may own a sub bar and point back to a super bar. Taps reach onItemTapped, which
 * reads per-id tables in DialogFactory to open dialog 3, toggle the sub bar, pop up the shared
 * strip menu or send a command through libIO. onDraw first snaps the bar height to a 4-pixel grid,
 * resizeToWidth then applies that height and centres narrow content, and later passes paint the
 * grey gradient background. The shared StripMenuClass is realigned whenever the bar resizes or
 * scrolls.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public
class StripBarClass extends HorizontalScrollView
{
    //===========================================================================================================================================================
    public StripBarClass     subBar        = null;
    public StripBarClass     superBar      = null;
    public StripRow          stripLayout;
    public Context           context;

    public int               prevId        = -1;
    public Paint             paint;
    /**
     * Pixel height of the black band drawn above the content when not in edit mode, set by
     * applyPadding.
     */
    public int               topOffset     = 0;
    /**
     * When set, the black band is skipped and the gradient rows get rounded ends.
     */
    public boolean           editMode      = false;

    public IconButton        pressedButton = null;

    public boolean           adjustingScroll = false;

    // content height without the top padding, -1 until known
    public int               baseY         = -1;

    // bar height chosen in onDraw(), -1 until known
    public int               lineY         = -1;

    // top padding of stripLayout in pixels
    public int               offsetY       = -1;

    // last getBottom() seen while lineY was computed
    public int               bottomY       = -1;

    // last measured size of stripLayout
    public int               contentWidth  = 0;
    public int               contentHeight = 0;

    //===========================================================================================================================================================
    public static
    void sendStripCommand( final int command, final int value )
    {
        // libIO 7 and 8 bracket the exchange; the reply wait is armed before the 12-byte packet
        // goes out with libIO 6.
        MainGarleRaClass.libIO( 7, 0, null );

        byte[] buffer = new byte[ 12 ];

        // Packet layout: the fixed value 13 at offset 0, then command at offset 4 and value at
        // offset 8.
        MainGarleRaClass.putDword( buffer, 0, 13 );
        MainGarleRaClass.putDword( buffer, 4, command );
        MainGarleRaClass.putDword( buffer, 8, value );

        MainGarleRaClass.waitForServerResponse( 9, true );

        MainGarleRaClass.libIO( 6, 12, buffer );

        MainGarleRaClass.libIO( 8, 0, null );
    }
    //===========================================================================================================================================================
    public
    StripBarClass(final Context context)
    {
        super( context );
        initView( context );
    }
    //===========================================================================================================================================================
    public
    StripBarClass(final Context context, final AttributeSet attributeSet)
    {
        super( context, attributeSet );
        initView( context );
    }
    //===========================================================================================================================================================
    public
    StripBarClass(final Context context, final AttributeSet attributeSet, final int defStyle)
    {
        super( context, attributeSet, defStyle );
        initView( context );
    }
    //===========================================================================================================================================================
    private
    void initView(final Context context)
    {
        prevId = -1;

        paint = new Paint();
        paint.setAntiAlias( false );

        this.context = context;

        // Children and the padded area are not clipped, so drawing outside a child's bounds stays
        // visible.
        setClipChildren( false );
        setClipToPadding( false );
        setForegroundGravity( Gravity.CENTER );

        stripLayout = new StripRow( this, this.context );

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT );

        stripLayout.setLayoutParams   ( layoutParams );
        stripLayout.setOrientation    (LinearLayout.HORIZONTAL );
        stripLayout.setClipChildren   ( false );
        stripLayout.setClipToPadding  ( false );

        // A HorizontalScrollView may host only one direct child, so every icon lives inside
        // stripLayout.
        addView( stripLayout );
    }
    //===========================================================================================================================================================
    // invalidates the visible strip's children that carry the given id
    public
    final void invalidateChildWithId( final int id )
    {
        // A hidden bar skips the loop; none of its children are invalidated.
        if ( !isShown() )
        {
            return;
        }

        final int count = stripLayout.getChildCount();

        for ( int nui=0;nui<count;++nui )
        {
            final View child = stripLayout.getChildAt( nui );

            if ( child != null && child.getId() == id )
            {
                child.invalidate();
            }
        }
    }
    //===========================================================================================================================================================
    // paddings are given in dp; the sub bar gets the same ones
    //
    public
    final
    void applyPadding( final int dHorPadding, final int dTopOffset, final int dVerPadding )
    {
        // The sub bar is padded first with the same dp values, and it recurses into its own sub
        // bar in turn.
        if ( subBar != null )
        {
            subBar.applyPadding( dHorPadding,dTopOffset,dVerPadding );
        }

        final int pxHPadding = DialogFactory.dpToPx( dHorPadding );
        final int pxVPadding = DialogFactory.dpToPx( dVerPadding );
        topOffset            = DialogFactory.dpToPx( dTopOffset );

        // The vertical padding sits below the black band: if dpToPx gives 6 and 4, the row's top
        // padding is 10; offsetY keeps it for the baseY calculation in onDraw, while the bottom
        // padding is left to resizeToWidth.
        final int topPadding = topOffset + pxVPadding;
        stripLayout.setPadding( pxHPadding, topPadding, pxHPadding, 0 );
        offsetY         = topPadding;
    }
    //===========================================================================================================================================================
    final
    void onItemTapped( final IconButton selectedButton )
    {
        final int selectedId = selectedButton.getId();
        int command;

        // An item whose command is 1613 only calls SetImeKeyboard(false, 2); its kind is not
        // consulted.
        if ( DialogFactory.itemCommands[ selectedId ] == 1613 )
        {
            MainGarleRaClass.SetImeKeyboard( false, 2  );
        }
        else
            if ( DialogFactory.itemCommands[ selectedId ] == 1610 || DialogFactory.itemCommands[ selectedId ] == 1611 )
            {
                command = DialogFactory.itemCommands[ selectedId ];

                // dialog title from the matching list entry
                for ( int nui=0;nui<DialogFactory.listIds.length;++nui )
                {
                    if ( command == DialogFactory.listIds[ nui ] )
                    {
                        DialogFactory.dialogTitle = DialogFactory.listItems[ nui ][ 0 ];
                        // Jumping the index to the end stops the search after the first match;
                        // with no match the title keeps its previous value.
                        nui=DialogFactory.listIds.length;
                    }
                }
                DialogFactory.colorIndex      = -1;
                DialogFactory.backgroundIndex = 0;

                DialogFactory.colorCount      = command == 1611 ? 1 : 0;

                DialogFactory.pickerMode      = 2;
                DialogFactory.colorPalette    =
                (
                     DialogFactory.iconColors
                );

                DialogFactory.choiceItems     = null;
                // The dialog can reach back to this bar through DialogFactory.stripBar.
                DialogFactory.stripBar = this;

                // recreate the dialog so it is built afresh
                MainGarleRaClass.thisClass.removeDialog( 3 );
                MainGarleRaClass.thisClass.showDialog  ( 3 );

                selectedButton.invalidate();
            }
            else
                if ( DialogFactory.stripKinds[ selectedId ] == 0 )
                {
                    final boolean
                    subBarShown = subBar.isShown();

                    DialogFactory.selectStripItem( selectedButton, !DialogFactory.stripChecked[ selectedId ] );

                    // Three outcomes: a visible sub bar with the item now unchecked is hidden; a
                    // checked item selects the row group whose rowIds entry matches its command
                    // and shows the sub bar if hidden; an unchecked item with the sub bar already
                    // hidden changes nothing more.
                    if ( subBarShown && !DialogFactory.stripChecked[ selectedId ] )
                    {
                        setSubBarShown( false );
                    }
                    else if ( DialogFactory.stripChecked[ selectedId ] )
                        {
                            command = DialogFactory.itemCommands[ selectedId ];

                            for ( int nui=0;nui<DialogFactory.rowIds.length;++nui )
                            {
                                if ( command == DialogFactory.rowIds[ nui ] )
                                {
                                    subBar.stripLayout.selectGroup( nui );
                                    nui=DialogFactory.rowIds.length;
                                }
                            }

                            if ( !subBarShown )
                            {
                                setSubBarShown( true );
                            }
                            return;
                        }
                }
                else
                    if ( DialogFactory.stripKinds[ selectedId ] == 2 )
                    {
                        DialogFactory.selectStripItem( selectedButton, !DialogFactory.stripChecked[ selectedId ] );

                        if ( DialogFactory.stripChecked[ selectedId ] )
                        {
                            command = DialogFactory.itemCommands[ selectedId ];

                            for ( int nui=0;nui<DialogFactory.listIds.length;++nui )
                            {
                                if ( command == DialogFactory.listIds[ nui ] )
                                {
                                    MainGarleRaClass.stripMenu.setItems( DialogFactory.listItems[ nui ] );
                                    nui=DialogFactory.listIds.length;
                                }
                            }
                            MainGarleRaClass.stripMenu.attachToButton( selectedButton );
                            MainGarleRaClass.stripMenu.setMenuShown( true );

                            MainGarleRaClass.stripMenu.setLeftMargin( selectedButton.computeScrollX( true ) );

                            return;
                        }
                    }
                    else if ( DialogFactory.stripKinds[ selectedId ] == 1 )
                         {
                             sendStripCommand( 0, DialogFactory.itemCommands[ selectedButton.getId() ] );

                             selectedButton.invalidate();
                         }
    }
    //===========================================================================================================================================================
    public
    final
    void setSubBarShown( final boolean display )
    {
        if ( subBar != null )
        {
            // Bit 0x80 is set on every show or hide, but only when a sub bar exists.
            MainGarleRaClass.fullScreenFlags |= 0x80;

            if ( display )
            {
                // Sized to the frame width before it becomes visible, so it appears at full width.
                subBar.resizeToWidth( MainGarleRaClass.frameView.getWidth() );
                subBar.setVisibility( View.VISIBLE );
            }
            else
            {
                subBar.setVisibility( View.GONE );
            }
        }
    }
    //===========================================================================================================================================================
    // resizes the bar to the given width and centres narrower content
    //
    public
    final
    void resizeToWidth( final int screenWidth )
    {
        // The cast requires RelativeLayout parameters; any other parent layout throws
        // ClassCastException.
        RelativeLayout.LayoutParams toolbarLayout = ( RelativeLayout.LayoutParams ) getLayoutParams();

        toolbarLayout.width = screenWidth;

        // Height follows the grid-aligned lineY once onDraw has computed it; before that the
        // existing height stays.
        if ( lineY != -1 )
        {
            toolbarLayout.height = lineY;
        }

        setLayoutParams( toolbarLayout );

        // Narrow content is centred with left padding: a 1080 px screen and 800 px content give
        // 140 px. Unknown width (0) or wider content gets no padding and scrolls.
        if ( contentWidth != 0 && contentWidth < screenWidth )
        {
            setPadding( ( screenWidth - contentWidth ) >> 1, 0, 0,  0 );
        }
        else
        {
            setPadding( 0, 0, 0, 0 );
        }

        // The padding change moves the anchor button, so the open menu follows it.
        if ( MainGarleRaClass.stripMenu.anchorButton != null )
        {
            MainGarleRaClass.stripMenu.setLeftMargin( MainGarleRaClass.stripMenu.anchorButton.computeScrollX( false ) );
        }

        // Bottom room for the horizontal scrollbar is reserved only when the content may scroll,
        // that is when its width is unknown or not less than the screen.
        stripLayout.setPadding( stripLayout.getPaddingLeft(), stripLayout.getPaddingTop(), stripLayout.getPaddingRight(), ( contentWidth != 0 && contentWidth < screenWidth ) ? 0 : getHorizontalScrollbarHeight() );

        // Both bar and row are laid out again so the new size and paddings take effect.
        requestLayout();
        stripLayout.requestLayout();
    }
    //===========================================================================================================================================================
    public
    final
    void setBarShown( final boolean show )
    {
        if ( show )
        {
            resizeToWidth( MainGarleRaClass.frameView.getWidth() );
            setVisibility( View.VISIBLE );

            // When shown, the menu reappears only if it still has an anchor button; otherwise it
            // is hidden.
            if ( MainGarleRaClass.stripMenu != null )
            {
                if ( MainGarleRaClass.stripMenu.anchorButton != null )
                {
                    MainGarleRaClass.stripMenu.setLeftMargin( MainGarleRaClass.stripMenu.anchorButton.computeScrollX( false ) );
                    MainGarleRaClass.stripMenu.setMenuShown( true );
                }
                else
                {
                    MainGarleRaClass.stripMenu.setMenuShown( false );
                }
            }
        }
        else
        {
            // Hiding cascades: the sub bar, this bar and the strip menu are hidden, then the row's
            // icons are cleared.
            MainGarleRaClass.fullScreenFlags |= 0x80;

            if ( subBar != null )
            {
                subBar.setBarShown( false );
            }
            setVisibility( View.GONE );

            if ( MainGarleRaClass.stripMenu != null )
            {
                MainGarleRaClass.stripMenu.setMenuShown( false );
            }

            stripLayout.clearIcons();
        }
    }
    //===========================================================================================================================================================
    @Override
    protected
    float getLeftFadingEdgeStrength ()
    {
        // Zero strength removes the fading edges at both ends of the scroll area.
        return 0f;
    }
    //===========================================================================================================================================================
    @Override
    protected
    float getRightFadingEdgeStrength ()
    {
        return 0f;
    }
    //===========================================================================================================================================================
    @Override
    public
    void onDraw(final Canvas canvas)
    {
        final int
        sbw = stripLayout.getWidth();
        final int
        sbh = stripLayout.getHeight();

        // Grid alignment runs only when bit 0 of clientControlFlags is set and openGlSuccessStage
        // is 4; otherwise lineY keeps its value.
        if  (
                ( ( MainGarleRaClass.clientControlFlags & 1 ) != 0 )
            &&
                MainGarleRaClass.openGlSuccessStage == 4
            )
        {
            if ( baseY == -1 )
            {
                // baseY is fixed once, from the first drawn height minus the top padding, and
                // never recomputed.
                baseY = sbh - offsetY;
            }

            // align the bar to a 4-pixel grid
            if ( lineY == -1 || ( superBar == null && getBottom() != bottomY ) )
            {
                // Recomputed when unknown or, for a top-level bar, whenever its bottom edge has
                // moved since the last pass.
                if ( superBar == null )
                {
                    bottomY = getBottom();

                    // lineY is picked so that bottomY - 1 - lineY is a multiple of 4: bottomY 1001
                    // and baseY 90 give (1000 - 90) & 3 = 2, so lineY is 92 and 1000 - 92 = 908.
                    switch ( ( ( bottomY - 1 ) - baseY ) & 3 )
                    {
                        case 3:
                            lineY = baseY - 1;
                            // Lowering contentWidth by one makes it differ from sbw below, which
                            // forces resizeToWidth to apply the new lineY; the default case forces
                            // no resize.
                            contentWidth = sbw - 1;
                            break;

                        case 2:
                            lineY = baseY + 2;
                            contentWidth = sbw - 1;
                            break;

                        case 1:
                            lineY = baseY + 1;
                            contentWidth = sbw - 1;
                            break;

                        default:
                            lineY = baseY;
                    }
                }
                else
                {
                    // A sub bar rounds baseY to the nearest multiple of 4, ties going down: 91
                    // gives 92, 90 gives 88 and 89 gives 88.
                    switch ( baseY & 3 )
                    {
                        case 3:
                            lineY = baseY + 1;
                            contentWidth = sbw - 1;
                            break;

                        case 2:
                            lineY = baseY - 2;
                            contentWidth = sbw - 1;
                            break;

                        case 1:
                            lineY = baseY - 1;
                            contentWidth = sbw - 1;
                            break;

                        default:
                            lineY = baseY;
                    }
                }
            }
        }

        // A width change stores the new size and resizes instead of painting; the following pass
        // does the drawing.
        if ( contentWidth != sbw )
        {
            contentWidth  = sbw;
            contentHeight = sbh;

            resizeToWidth( getWidth() );

            // and force next onDraw again, to cause a redraw after resizing just happened
            invalidate();
        }
        else
        {
            if ( contentWidth != 0 )
            {
                // show the children once the width is known
                if ( !stripLayout.iconsShown )
                {
                    // iconsShown makes this a one-time pass; the children stay visible afterwards.
                    stripLayout.iconsShown = true;

                    final int
                    count=stripLayout.getChildCount();

                    for ( int nui=0; nui< count; ++nui )
                    {
                        stripLayout.getChildAt( nui ).setVisibility( View.VISIBLE );
                    }
                }
            }

            contentWidth  = sbw;
            contentHeight = sbh;

            // Painting covers the larger of the view and its content, so content scrolled into
            // view has a background too.
            final int cvw = ( getWidth()  >  contentWidth  ) ? getWidth()  : contentWidth;
            final int cvh = ( getHeight() >  contentHeight ) ? getHeight() : contentHeight;

            if ( !editMode && topOffset > 0 )
            {
                paint.setARGB( 0xFF, 0x00, 0x00, 0x00 );
                canvas.drawRect( 0, 0, cvw, topOffset, paint );
            }

            int ebh = 0;

            if ( cvh > topOffset )
            {
                // ebh is half the area below the band, rounded up: cvh 60 and topOffset 9 leave 51
                // rows, so ebh is 26.
                ebh = ( cvh - topOffset ) / 2;
                if ( ( ( cvh - topOffset ) & 1 ) != 0 )
                {
                    ++ebh;
                }

                // gray gradient drawn from the top and bottom edges inward
                float mTint    = 128.0F;
                // The tint starts at 128 and grows by 64 / ebh per pass, reaching just under 192
                // at the middle.
                final float fTint    = 64.0F / ebh;

                final int shl = cvh - 1;
                int pct = shl;

                // Each pass paints row nui from the top and row pct from the bottom in the same
                // grey, so both edges are darkest; with 51 rows the passes cover 9..34 and 59..34,
                // drawing the middle row twice.
                final int dct=ebh + topOffset;

                int pxrc,psrc;

                if ( editMode )
                {
                    int  pcs;
                    int  pcc;
                    int  cvd;
                    int  opsrc=0;

                    // radius of the rounded ends
                    final int radius = DialogFactory.dpToPx( 2 );
                    // The inset per row is radius - sqrt(radius² - pcc²) with pcc counting down
                    // from radius: a radius of 4 gives insets 4, 2, 1, 1, 0 on the first rows.
                    cvd       = radius * radius;

                    // A zero radius starts with psrc at -1, so no row is inset.
                    psrc      = ( radius > 0 ) ? 0 : -1;
                    pcc       = radius;

                    for ( int nui=topOffset;nui<dct;++nui,--pcc,--pct )
                    {
                        if ( psrc >= 0 )
                        {
                            opsrc  = psrc;
                            pcs    = cvd - pcc * pcc;
                            psrc   = pcs;

                            // Once pcc passes zero pcs starts to shrink; psrc then drops to -1 and
                            // every later row runs full width.
                            if ( pcs < opsrc )
                            {
                                psrc = -1;
                                pxrc = 0;
                            }
                            else
                            {
                                pxrc = ( int ) Math.sqrt( pcs );
                                pxrc = radius - pxrc;
                            }
                        }
                        else
                        {
                            pxrc = 0;
                        }

                        paint.setARGB( 0xFF, ( int ) mTint, ( int ) mTint, ( int ) mTint );
                        canvas.drawLine( pxrc, nui, cvw - pxrc, nui, paint );

                        canvas.drawLine( pxrc, pct, cvw - pxrc, pct, paint );
                        mTint += fTint;
                    }
                }
                else
                {
                    for ( int nui=topOffset;nui<dct;++nui,--pct )
                    {
                        paint.setARGB( 0xFF, ( int ) mTint, ( int ) mTint, ( int ) mTint );
                        canvas.drawLine( 0, nui, cvw, nui, paint );

                        canvas.drawLine( 0, pct, cvw, pct, paint );
                        mTint += fTint;
                    }
                }
            }
            else
            {
                // When the height does not exceed topOffset the gradient is skipped and a flat
                // grey rectangle is drawn instead.
                paint.setARGB( 0xFF, 128, 128, 128 );
                canvas.drawRect( new Rect( 0, topOffset, cvw, cvh ), paint );
            }
        }
    }
    //===========================================================================================================================================================
    @Override
    protected
    void onScrollChanged( final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY )
    {
        if ( MainGarleRaClass.stripMenu.anchorButton != null )
        {
            // Scrolling moves the anchor button, so the open menu's left margin is recomputed from
            // it.
            MainGarleRaClass.stripMenu.setLeftMargin( MainGarleRaClass.stripMenu.anchorButton.computeScrollX( false ) );
        }
    }
}
