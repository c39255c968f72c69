/*
 * On every key event in either size field, looks up which paper preset matches the typed width and
 * height and moves the spinner there, raising the shared settingsChanged flag so
 * PaperSizeSelectListener does not overwrite the fields in response.
 */
package garlera.applications.planmaker;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import garlera.applications.allmakers.PaperSize;

final class PaperKeyListener implements View.OnKeyListener
   {

final AppSpecificsDialogs owner;
   private final EditText
      firstEdit;
   private final EditText
      secondEdit;
   private final Spinner
      spinner;


   PaperKeyListener (final AppSpecificsDialogs owner, final EditText firstEdit, final EditText secondEdit,
      final Spinner spinner)
      {
      this.owner = owner;
      this.firstEdit = firstEdit;
      this.secondEdit = secondEdit;
      this.spinner = spinner;
      }


   @Override
   public final boolean onKey (final View v, final int keyCode, final KeyEvent event)
      {
      final PaperSize
         obtained = new PaperSize( "paper", "" + firstEdit.getText(), "" + secondEdit.getText());
      final int
         displayed = PaperSize.indexOf( obtained);

      // The flag is raised only when the position really changes, because only then does the
      // spinner report a selection that will clear it.
      if (displayed != spinner.getSelectedItemPosition())
         AppSpecificsDialogs.settingsChanged = true;
      spinner.setSelection( displayed);

      return false; // let the system also handle the keystroke
      }

   } // PaperKeyListener
