/*
 * Text field that reports selection changes and clipboard copies to the native side through
 * MainGarleRaClass.libIO. While pendingSync is set, a selection change sends the text length at
 * lock level 4 and always sends call 25 with strip notification 16; a copy or cut sends the
 * clipboard text at lock level 4 and call 25 with notification 18. setText clears pendingSync, so
 * text set in code does not sync.
 */
package garlera.applications.planmaker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import garlera.applications.allmakers.AndroidVersionClass;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;

public class PmsEdit extends EditText
   {

   public boolean
      pendingSync;


   public PmsEdit (final Context context)
      {
      super( context);

      AndroidVersionClass.setAllNextFocusIds( this, R.id.MainView);

      pendingSync = false;
      }


   public PmsEdit (final Context context, final AttributeSet attrs)
      {
      super( context, attrs);

      AndroidVersionClass.setAllNextFocusIds( this, R.id.MainView);

      pendingSync = false;
      }


   public PmsEdit (final Context context, final AttributeSet attrs, final int defStyle)
      {
      super( context, attrs, defStyle);

      AndroidVersionClass.setAllNextFocusIds( this, R.id.MainView);

      pendingSync = false;
      }


   @Override
   protected void onSelectionChanged (final int selStart, final int selEnd)
      {
      super.onSelectionChanged( selStart, selEnd);

      // pendingSync is cleared only on the lock level 4 path, so at other levels every later
      // selection change repeats call 25.
      if (pendingSync)
         {
         if (AndroidVersionClass.checkLockLevel() == 4)
            {
            final byte[]
               data = new byte [4];

            MainGarleRaClass.putDword( data, 0, length());
            MainGarleRaClass.libIO( 32768, data.length, data);

            pendingSync = false;
            }

         MainGarleRaClass.libIO( 25, 0, null);
         FrameGarleRaClass.stripNotification = 16;
         } // if
      }


   @Override
   public boolean onTextContextMenuItem (final int id)
      {
      final boolean
         result = super.onTextContextMenuItem( id);

      if (
         id == android.R.id.copy ||
         id == android.R.id.cut
         )
         if (MainGarleRaClass.appRunsFully > 1)
            {
            if (AndroidVersionClass.checkLockLevel() == 4)
               {
               String
                  str = MainGarleRaClass.clipBoard.getText().toString();

               // The extra 'x' encodes in UTF-16LE as 0x78 0x00; zeroing the 0x78 leaves a
               // two-byte zero terminator after the clipboard text.
               str= str+"x";

               try
                  {
                  byte[]
                     data = str.getBytes( "UTF-16LE");

                  data[data.length - 2] = 0;
                  MainGarleRaClass.libIO( 32771, data.length, data);
                  MainGarleRaClass.libIO( 32771, 0, null);
                  }
               catch (final UnsupportedEncodingException e)
                  {}
               } // if

            MainGarleRaClass.libIO( 25, 0, null);
            FrameGarleRaClass.stripNotification = 18;
            } // if


      return result;
      }


   @Override
   public void setText (final CharSequence text, final TextView.BufferType bufferType)
      {
      pendingSync = false;

      // Every text is stored as an editable buffer, whatever type the caller asked for.
      super.setText( text, TextView.BufferType.EDITABLE);
      }

   } // PmsEdit
