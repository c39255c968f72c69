/*
 * Refills the function-name spinner whenever a category label is chosen, reusing that spinner's
 * own adapter so only its contents change, then resets it to the "..." placeholder at position 0.
 */
package garlera.applications.planmaker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public final class FunctionFilterListener implements AdapterView.OnItemSelectedListener
   {

final AppSpecificsDialogs owner;
   public FunctionFilterListener (final AppSpecificsDialogs owner)
      {
      this.owner = owner;
      }


   @Override
   public final void onItemSelected (final AdapterView<?> parent, final View v, final int position, final long id)
      {
      final ArrayAdapter<String>
         sAdapter = (ArrayAdapter<String>)owner.secondarySpinner.getAdapter();

      owner.choiceAdapter.filterAdapter( parent.getItemAtPosition( position).toString(), sAdapter);
      // Resetting to position 0 leaves no function picked after each category change.
      owner.secondarySpinner.setSelection( 0);
      }


   @Override
   public final void onNothingSelected (final AdapterView<?> parent)
      {}

   } // FunctionFilterListener
