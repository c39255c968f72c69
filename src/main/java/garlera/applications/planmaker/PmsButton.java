/*
 * Draws a touch button for the edit strip and sends its strip command when released. onDraw
 * centers the shared up or down background bitmap and then the icon, or disabled versions when the
 * view is disabled; onTouch flips the pressed state, redraws, and on release or cancel sets a
 * strip notification code and returns focus to the main frame view. icon and disabledIcon must be
 * set before the first draw, since onDraw reads them.
 */
package garlera.applications.planmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.StripBarClass;

public class PmsButton extends View  implements View.OnTouchListener
   {

   /**
    * Index passed to StripBarClass.sendStripCommand on release; starts at 0.
    */
   public int
      stripIndex;

   public Bitmap
      icon, disabledIcon;

   public Paint
      paint;


   private boolean
      pressed;

   /**
    * Reused for every draw instead of allocating a Rect per frame.
    */
   private Rect
      bounds;


   public PmsButton (final Context context)
      {
      super( context);

      init();
      }


   public PmsButton (final Context context, final AttributeSet attrs)
      {
      super( context, attrs);

      init();
      }


   public PmsButton (final Context context, final AttributeSet attrs, final int defStyle)
      {
      super( context, attrs, defStyle);

      init();
      }


   private void init()
      {
      paint = new Paint();
      bounds = new Rect();
      setOnTouchListener( this);
      pressed = false;
      stripIndex = 0;
      }


   @Override
   protected void onDraw (final Canvas canvas)
      {
      bounds.left = bounds.top = 0;
      bounds.right = getWidth();
      bounds.bottom = getHeight();

      if (isEnabled())
         {
         // Shift binds looser than + and -, so each offset is (space - bitmap size) / 2: a
         // 100-pixel-wide view and a 40-pixel bitmap give (0 + 100 - 40) >> 1 = 30.
         if (pressed)
            canvas.drawBitmap(
               DialogFactory.downBitmap,
               bounds.left + bounds.right - DialogFactory.downBitmap.getWidth() >> 1,
               bounds.top + bounds.bottom - DialogFactory.downBitmap.getHeight() >> 1,
               paint
               );
         else
            canvas.drawBitmap(
               DialogFactory.upBitmap,
               bounds.left + bounds.right - DialogFactory.upBitmap.getWidth() >> 1,
               bounds.top + bounds.bottom - DialogFactory.upBitmap.getHeight() >> 1,
               paint
               );

         canvas.drawBitmap(
            icon,
            bounds.left + bounds.right - icon.getWidth() >> 1,
            bounds.top + bounds.bottom - icon.getHeight() >> 1,
            paint
            );
         } // if
      else
         {
         canvas.drawBitmap(
            PmEditStrip.disabledButtonBitmap,
            bounds.left + bounds.right - DialogFactory.downBitmap.getWidth() >> 1,
            bounds.top + bounds.bottom - DialogFactory.downBitmap.getHeight() >> 1,
            paint
            );

         canvas.drawBitmap(
            disabledIcon,
            bounds.left + bounds.right - icon.getWidth() >> 1,
            bounds.top + bounds.bottom - icon.getHeight() >> 1,
            paint
            );
         } // else
      }


   @Override
   public boolean onTouch (final View view, final MotionEvent event)
      {
      switch (event.getAction())
         {
         case MotionEvent.ACTION_DOWN:
            {
            pressed = true;
            invalidate();
            break;
            }

         // Release sends the command first, then sets notification 14, then hands focus back to
         // the frame view.
         case MotionEvent.ACTION_UP:
            {
            pressed = false;
            invalidate();

            StripBarClass.sendStripCommand( 0, stripIndex);
            FrameGarleRaClass.stripNotification = 14;
            MainGarleRaClass.frameView.requestFocus();

            break;
            }

         // A cancelled gesture sends no command, only notification 13.
         case MotionEvent.ACTION_CANCEL:
            {
            pressed = false;
            invalidate();

            FrameGarleRaClass.stripNotification = 13;
            MainGarleRaClass.frameView.requestFocus();

            break;
            }

         default:
            break;
         }


      // Consuming every event, ACTION_DOWN included, is what makes the view receive the later UP
      // or CANCEL.
      return true;
      }

   } // PmsButton
