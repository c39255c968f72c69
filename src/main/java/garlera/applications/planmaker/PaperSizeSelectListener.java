/*
 * Copies a chosen paper preset's width and height into the two size fields, swapping them when the
 * portrait button is unchecked, unless the selection was caused by typing in those fields.
 */
package garlera.applications.planmaker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import garlera.applications.allmakers.PaperSize;

final class PaperSizeSelectListener implements AdapterView.OnItemSelectedListener
   {

final AppSpecificsDialogs owner;
   private final EditText
      firstEdit;
   private final RadioButton
      portraitButton;
   private final EditText
      secondEdit;


   PaperSizeSelectListener (final AppSpecificsDialogs owner, final RadioButton portraitButton, final EditText firstEdit,
      final EditText secondEdit)
      {
      this.owner = owner;
      this.portraitButton = portraitButton;
      this.firstEdit = firstEdit;
      this.secondEdit = secondEdit;
      }


   @Override
   public final void onItemSelected (final AdapterView<?> parent, final View view, final int position, final long id)
      {
      final PaperSize
         ps = PaperSize.byIndex( position);

      // A set flag means a key listener moved the spinner to match the typed size; clearing it
      // here consumes that one event so the user's text stays.
      if (AppSpecificsDialogs.settingsChanged)
         AppSpecificsDialogs.settingsChanged = false;
      else
         if (ps != null)
            {
            if (portraitButton.isChecked())
               {
               firstEdit.setText( ps.getWidth());
               secondEdit.setText( ps.getHeight());
               }
            else
               {
               firstEdit.setText( ps.getHeight());
               secondEdit.setText( ps.getWidth());
               }
            }
      }


   @Override
   public final void onNothingSelected (final AdapterView<?> parent)
      {}

   } // PaperSizeSelectListener
