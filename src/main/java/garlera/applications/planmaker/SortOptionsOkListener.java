/*
 * Turns the sort dialog's controls into a LoginInfo record of key=value strings and closes the
 * dialog with it.
 */
package garlera.applications.planmaker;

import android.app.AlertDialog;
import android.view.View;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.filemanager.LoginInfo;

final class SortOptionsOkListener implements View.OnClickListener
   {

final AppSpecificsDialogs owner;
   private final AlertDialog
      dialog;


   SortOptionsOkListener (final AppSpecificsDialogs owner, final AlertDialog dialog)
      {
      this.owner = owner;
      this.dialog = dialog;
      }


   @Override
   public final void onClick (final View v)
      {
      final LoginInfo
         loginInfo = new LoginInfo();

      // When the first key spinner is at 0 but the second is not, the two keys trade places so the
      // chosen key becomes sort0; start 0 and end 3 give sort1=-1 and sort0=2.
      if (owner.startSpinner.getSelectedItemPosition() == 0 &&
         owner.endSpinner.getSelectedItemPosition() != 0)
         {
         loginInfo.add( "sort1=" + (owner.startSpinner.getSelectedItemPosition() - 1));
         loginInfo.add( "ascend1=" + (owner.optionCheckA.isChecked() ? "0" : "1"));
         loginInfo.add( "sort0=" + (owner.endSpinner.getSelectedItemPosition() - 1));
         loginInfo.add( "ascend0=" + (owner.optionCheckB.isChecked() ? "0" : "1"));
         }
      else
         {
         // Spinner positions are sent minus one, so position 0 becomes -1.
         loginInfo.add( "sort0=" + (owner.startSpinner.getSelectedItemPosition() - 1));
         loginInfo.add( "ascend0=" + (owner.optionCheckA.isChecked() ? "0" : "1"));
         loginInfo.add( "sort1=" + (owner.endSpinner.getSelectedItemPosition() - 1));
         loginInfo.add( "ascend1=" + (owner.optionCheckB.isChecked() ? "0" : "1"));
         }

      // Checked maps to "1" only for HASTITLES; for BYROWS, IGNORECASE, WITHOUTFORMATS and both
      // ascend values, checked maps to "0".
      loginInfo.add( "HASTITLES=" + (owner.labelToggle.isChecked() ? "1" : "0"));
      loginInfo.add( "BYROWS=" + (owner.primaryRadio.isChecked() ? "0" : "1"));
      loginInfo.add( "IGNORECASE=" + (owner.optionCheckC.isChecked() ? "0" : "1"));
      loginInfo.add( "WITHOUTFORMATS=" + (owner.optionCheckD.isChecked() ? "0" : "1"));

      final byte[]
         data = loginInfo.toBytes();

      DialogFactory.finishDialog( dialog, data);
      }

   } // SortOptionsOkListener
