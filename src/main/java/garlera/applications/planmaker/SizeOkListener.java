/*
 * Validates the width and height fields of a size dialog and, when both parse and fall within 0 to
 * their maximum, closes the dialog with a LoginInfo record of orientation, width and height.
 * Checks run in a fixed order: empty width, empty height, width value, height value. The first
 * failure shows a range message such as "label: 0 - max", moves focus to that field and leaves the
 * dialog open.
 */
package garlera.applications.planmaker;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import garlera.applications.allmakers.DialogFactory;
import garlera.applications.allmakers.FileHeader;
import garlera.applications.allmakers.UpdateUtils;
import garlera.applications.filemanager.LoginInfo;

final class SizeOkListener implements View.OnClickListener
   {

final AppSpecificsDialogs owner;
   private final EditText
      widthEdit;
   private final TextView
      widthLabel;
   /**
    * Largest accepted width in the units parseMeasure returns; the bound is inclusive.
    */
   private final int
      maxWidth;
   private final EditText
      heightEdit;
   private final TextView
      heightLabel;
   private final int
      maxHeight;
   private final RadioButton
      portraitButton;
   private final RadioButton
      landscapeButton;
   private final AlertDialog
      dialog;


   SizeOkListener (final AppSpecificsDialogs owner, final EditText widthEdit, final TextView widthLabel, final int maxWidth,
      final EditText heightEdit, final TextView heightLabel, final int maxHeight, final RadioButton portraitButton,
      final RadioButton landscapeButton, final AlertDialog dialog)
      {
      this.owner = owner;
      this.widthEdit = widthEdit;
      this.widthLabel = widthLabel;
      this.maxWidth = maxWidth;
      this.heightEdit = heightEdit;
      this.heightLabel = heightLabel;
      this.maxHeight = maxHeight;
      this.portraitButton = portraitButton;
      this.landscapeButton = landscapeButton;
      this.dialog = dialog;
      }


   @Override
   public final void onClick (final View v)
      {
      if (widthEdit.getText().length() == 0)
         {
         // Empty text is caught before parsing and gets the same message as an out-of-range value.
         UpdateUtils.showMessage( widthLabel.getText() + ": " + "0 - " + FileHeader.formatMeasure( maxWidth));
         widthEdit.requestFocus();
         } // if
      else if (heightEdit.getText().length() == 0)
         {
         UpdateUtils.showMessage( heightLabel.getText() + ": " + "0 - " + FileHeader.formatMeasure( maxHeight));
         heightEdit.requestFocus();
         } // if
      else
         {
         final int
            mx = FileHeader.parseMeasure( "" + widthEdit.getText());

         // Integer.MAX_VALUE is treated as unreadable text; a width equal to maxWidth passes,
         // maxWidth + 1 fails.
         if (mx == Integer.MAX_VALUE || mx < 0 || mx > maxWidth)
            {
            UpdateUtils.showMessage( widthLabel.getText() + ": " + "0 - " + FileHeader.formatMeasure( maxWidth));
            widthEdit.requestFocus();
            } // if
         else
            {
            final int
               my = FileHeader.parseMeasure( "" + heightEdit.getText());

            // Height is parsed only after width passed, so one click reports at most one problem.
            if (my == Integer.MAX_VALUE || my < 0 || my > maxHeight)
               {
               UpdateUtils.showMessage( heightLabel.getText() + ": " + "0 - " + FileHeader.formatMeasure( maxHeight));
               heightEdit.requestFocus();
               } // if
            else
               {
               final LoginInfo
                  loginInfo = new LoginInfo();

               // Orientation comes first in the record: "1" portrait, "2" landscape, "-1" when
               // neither button is checked; width and height follow in measure units.
               if (portraitButton.isChecked())
                  loginInfo.add( "1");
               else
                  if (landscapeButton.isChecked())
                     loginInfo.add( "2");
                  else
                     loginInfo.add( "-1");

               loginInfo.add( mx + "");
               loginInfo.add( my + "");

               final byte[]
                  data = loginInfo.toBytes();

               DialogFactory.finishDialog( dialog, data);
               } // else (dimensions fine)
            } // else (X width fine)
         } // else
      }

   } // SizeOkListener
