/*
 * Closes the dialog it was built with and passes null as the result data, so the receiver gets no
 * payload, unlike the OK listeners that send encoded bytes.
 */
package garlera.applications.planmaker;

import android.app.AlertDialog;
import android.view.View;

import garlera.applications.allmakers.DialogFactory;

final class DialogDismissListener implements View.OnClickListener
   {

final AppSpecificsDialogs owner;
   private final AlertDialog
      dialog;


   DialogDismissListener (final AppSpecificsDialogs owner, final AlertDialog dialog)
      {
      this.owner = owner;
      this.dialog = dialog;
      }


   @Override
   public final void onClick (final View v)
      {
      DialogFactory.finishDialog( dialog, null);
      }

   } // DialogDismissListener
