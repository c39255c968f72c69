package garlera.applications.planmaker;

import android.text.Editable;
import android.widget.EditText;
import android.widget.RadioGroup;

import garlera.applications.allmakers.FileHeader;

/**
 * Swaps the two measures when they contradict the newly checked orientation.
 */
final class OrientationChangeListener implements RadioGroup.OnCheckedChangeListener
   {

final AppSpecificsDialogs owner;
   private final EditText
      firstEdit;
   private final EditText
      secondEdit;


   OrientationChangeListener (final AppSpecificsDialogs owner, final EditText firstEdit, final EditText secondEdit)
      {
      this.owner = owner;
      this.firstEdit = firstEdit;
      this.secondEdit = secondEdit;
      }


   @Override
   public final void onCheckedChanged (final RadioGroup group, final int checkedId)
      {
      final int
         mx = FileHeader.parseMeasure( "" + firstEdit.getText()),
         my = FileHeader.parseMeasure( "" + secondEdit.getText());

      // Integer.MAX_VALUE means a measure did not parse; then nothing changes.
      if (my != Integer.MAX_VALUE && mx != Integer.MAX_VALUE)
         { // we got valid x- and y-measures

         // We only care about... let's call them "validity errors" because it makes sense here =>
         //   ...if width > height and it's now reported as portrait
         //   ...if width < height and it's now reported as landscape
         final boolean
            validityError = mx > my && checkedId == R.id.radioPortrait ||
            mx < my && checkedId == R.id.radioLandscape;

         // Example: width 10 and height 20 with landscape checked become 20 and 10. Equal measures
         // are never swapped.
         if (validityError)
            {
            final Editable
               tempEdit = secondEdit.getText();

            secondEdit.setText( firstEdit.getText());
            firstEdit.setText( tempEdit);
            }
         } // if
      }

   } // OrientationChangeListener
