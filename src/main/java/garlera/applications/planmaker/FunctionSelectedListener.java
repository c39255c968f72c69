/*
 * Inserts the function name picked in the secondary spinner into the owner's input field as
 * "name()", replacing any selection and placing the caret inside the parentheses, then shows its
 * description in the status label.
 */
package garlera.applications.planmaker;

import android.view.View;
import android.widget.AdapterView;

public final class FunctionSelectedListener implements AdapterView.OnItemSelectedListener
   {

final AppSpecificsDialogs owner;
   public FunctionSelectedListener (final AppSpecificsDialogs owner)
      {
      this.owner = owner;
      }


   @Override
   public final void onItemSelected (final AdapterView<?> parent, final View view, final int position, final long id)
      {
      // The "..." placeholder is skipped, which also absorbs the selection event caused by
      // resetting the spinner to 0 below.
      if (! parent.getItemAtPosition( position).toString().equals( "..."))
         {
         int
            index = owner.inputField.getSelectionStart(), endIndex = owner.inputField.getSelectionEnd();
         final int
            len = owner.inputField.getText().length();
         final String
            function = parent.getItemAtPosition( position).toString(),
            front = "" + owner.inputField.getText().subSequence( 0, index),
            back = "" + owner.inputField.getText().subSequence( endIndex, len);

         owner.inputField.setText( front + function + "()" + back);

         // set the cursor between the parentheses
         index = index + function.length() + 1;
         owner.inputField.setSelection( index, index);
         if (owner.statusLabel != null)
            owner.statusLabel.setText( owner.choiceAdapter.describe( function));

         owner.secondarySpinner.setSelection( 0);
         } // if
      }


   @Override
   public final void onNothingSelected (final AdapterView<?> parent)
      {}

   } // FunctionSelectedListener
