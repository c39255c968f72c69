/*
 * Closes the dialog with a two-byte result: the selected positions of the first and second
 * spinner, in that order.
 */
package garlera.applications.planmaker;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import garlera.applications.allmakers.DialogFactory;

final class PairSpinnerOkListener implements View.OnClickListener
   {

final AppSpecificsDialogs owner;
   private final Spinner
      firstSpinner;
   private final AlertDialog
      dialog;
   private final Spinner
      secondSpinner;


   PairSpinnerOkListener (final AppSpecificsDialogs owner, final Spinner firstSpinner, final Spinner secondSpinner,
      final AlertDialog dialog)
      {
      this.owner = owner;
      this.firstSpinner = firstSpinner;
      this.secondSpinner = secondSpinner;
      this.dialog = dialog;
      }


   @Override
   public final void onClick (final View v)
      {
      // Each position is cast to one byte, so positions above 127 read back negative, above 255
      // wrap, and no selection (-1) arrives as byte -1.
      final byte[]
         data = new byte [] {(byte)firstSpinner.getSelectedItemPosition(), (byte)secondSpinner.getSelectedItemPosition() };

      DialogFactory.finishDialog( dialog, data);
      }

   } // PairSpinnerOkListener
