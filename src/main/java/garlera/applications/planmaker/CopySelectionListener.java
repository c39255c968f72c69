/*
 * Packs the owner's input field text and selection into a LoginInfo record tagged "1" and closes
 * the owner's dialog with it as the result; nothing happens while the owner has no input field.
 */
package garlera.applications.planmaker;

import android.view.View;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.filemanager.LoginInfo;

final class CopySelectionListener implements View.OnClickListener
   {

final AppSpecificsDialogs owner;
   CopySelectionListener (final AppSpecificsDialogs owner)
      {
      this.owner = owner;
      }


   @Override
   public final void onClick (final View v)
      {
      if (owner.inputField != null)
         {
         // send text and selection
         final LoginInfo
            loginInfo = new LoginInfo();

         // Tag "1" sets this record apart from the formula variant, which sends "2" and may shift
         // a bare caret.
         loginInfo.add( "1");
         loginInfo.add( owner.inputField.getText() + "");
         loginInfo.add( owner.inputField.getSelectionStart() + "");
         loginInfo.add( owner.inputField.getSelectionEnd() + "");

         final byte[]
            data = loginInfo.toBytes();

         DialogFactory.finishDialog( owner.dialog, data);
         } // if
      }

   } // CopySelectionListener
