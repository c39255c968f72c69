/*
 * Sends the owner's input field text and selection, tagged "2", as the result of the owner's
 * dialog, shifting a caret one place left when the text starts with '='.
 */
package garlera.applications.planmaker;

import android.view.View;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.filemanager.LoginInfo;

final class FormulaSelectionListener implements View.OnClickListener
   {

final AppSpecificsDialogs owner;
   FormulaSelectionListener (final AppSpecificsDialogs owner)
      {
      this.owner = owner;
      }


   @Override
   public final void onClick (final View v)
      {
      if (owner.inputField != null)
         {
         final String
            fml = owner.inputField.getText() + "";
         int
            selStart = owner.inputField.getSelectionStart(), selEnd = owner.inputField.getSelectionEnd();

         // send text and selection
         final LoginInfo
            loginInfo = new LoginInfo();

         loginInfo.add( "2");

         // Only a bare caret in a formula is shifted, so "=SUM(A1)" with the caret at 4 reports 3
         // and 3; a selected range goes unchanged, and a caret before the '=' reports -1.
         if (fml.length() > 0 && fml.charAt( 0) == '=' && selStart == selEnd)
            {
            --selStart;
            --selEnd;
            } // if

         loginInfo.add( fml);
         loginInfo.add( selStart + "");
         loginInfo.add( selEnd + "");

         final byte[]
            data = loginInfo.toBytes();

         DialogFactory.finishDialog( owner.dialog, data);
         } // if
      }

   } // FormulaSelectionListener
