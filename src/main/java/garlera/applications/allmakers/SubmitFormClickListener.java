/*
 * Packs five text fields and a spinner position into one byte buffer and hands it to
 * MainGarleRaClass.libIO with code 12. The static DialogFactory.dialogBusy flag is set just before
 * the hand-over and makes later clicks do nothing. The second field is checked as an address. When
 * it is empty, the bytes are kept in DialogFactory.cachedBytes and a question lets
 * SendPendingDialogListener send them later. When it is malformed, an error is shown. In both
 * cases the form stays open.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;

final class SubmitFormClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // collect the data entered by the user, pack it as null-terminated UTF-16LE strings
  private final EditText textBox0;
  private final EditText textBox1;
  private final EditText textBox2;
  private final EditText textBox3;
  private final EditText textBox4;
  private final Spinner spinner;
  private final String emptyAddressQuestion;
  private final String invalidAddressMessage;
  private final AlertDialog alertDialog;

  SubmitFormClickListener(DialogFactory owner, EditText textBox0, EditText textBox1, EditText textBox2, EditText textBox3, EditText textBox4, Spinner spinner, String emptyAddressQuestion, String invalidAddressMessage, AlertDialog alertDialog)
  {
    this.owner = owner;

    this.textBox0 = textBox0;
    this.textBox1 = textBox1;
    this.textBox2 = textBox2;
    this.textBox3 = textBox3;
    this.textBox4 = textBox4;
    this.spinner = spinner;
    this.emptyAddressQuestion = emptyAddressQuestion;
    this.invalidAddressMessage = invalidAddressMessage;
    this.alertDialog = alertDialog;
  }

  @Override
  public final void onClick(View v)
  {
    // only send if not already busy
    if (!DialogFactory.dialogBusy)
    {
      String  temp0, temp1, temp2, temp3, temp4;

      try
      {
        // append a placeholder char that is turned into the null terminator below
        temp0 = textBox0.getText().toString() + "x";
        temp1 = textBox1.getText().toString() + "x";
        temp2 = textBox2.getText().toString() + "x";
        temp3 = textBox3.getText().toString() + "x";
        temp4 = textBox4.getText().toString() + "x";

        // The buffer holds a 4-byte spinner dword and then two bytes per char. For example, fields
        // "ab", "", "", "", "" give temp lengths 3, 1, 1, 1, 1, a buffer of (7+2)<<1 = 18 bytes
        // and index5 = 4 + 14 = 18, an exact fit.
        byte[] bytes = new byte[(temp0.length() + temp1.length() + temp2.length() + temp3.length() + temp4.length() + 2) << 1];

        // selected spinner position comes first
        MainGarleRaClass.putDword(bytes, 0, spinner.getSelectedItemPosition());

        int   index0 = 4;

        System.arraycopy(temp0.getBytes("UTF-16LE"), 0, bytes, index0, temp0.length() << 1);
        int   index1 = index0 + (temp0.length() << 1);
        // The placeholder 'x' fills the last two bytes, and its high byte is already 0. Zeroing
        // the low byte at index1-2 turns it into a two-byte null terminator. For example, "abx"
        // fills bytes 4..9, and bytes 8 and 9 end up as 0.
        bytes[index1 - 2] = 0;

        System.arraycopy(temp1.getBytes("UTF-16LE"), 0, bytes, index1 , temp1.length() << 1);
        int   index2 = index1 + (temp1.length() << 1);
        bytes[index2 - 2] = 0;

        System.arraycopy(temp2.getBytes("UTF-16LE"), 0, bytes, index2, temp2.length() << 1);
        int   index3 = index2 + (temp2.length() << 1);
        bytes[index3 - 2] = 0;

        System.arraycopy(temp3.getBytes("UTF-16LE"), 0, bytes, index3, temp3.length() << 1);
        int   index4 = index3 + (temp3.length() << 1);
        bytes[index4 - 2] = 0;

        System.arraycopy(temp4.getBytes("UTF-16LE"), 0, bytes, index4, temp4.length() << 1);
        int   index5 = index4 + (temp4.length() << 1);
        bytes[index5 - 2] = 0;

        if (temp1.length() == 1)      // empty address field
        {
          // keep the data until the user decides
          DialogFactory.cachedBytes = bytes;

          // ask for confirmation when the address is empty
          AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
          builder.setMessage(emptyAddressQuestion);
          builder.setCancelable(true);

          // The positive (retry) button does nothing, leaving the form open for editing. The
          // negative (ignore) button sends cachedBytes and dismisses the form.
          builder.setPositiveButton(DialogFactory.retryLabel, new EmptyDialogOkListener(this));
          builder.setNegativeButton(DialogFactory.ignoreLabel, new SendPendingDialogListener(this, alertDialog));

          AlertDialog alert = builder.create();
          alert.setTitle(null);
          alert.setIcon(android.R.drawable.ic_menu_help);
          alert.show();

          return;       // keep this dialog open
        }
        else if ((temp1.length() < 2) || (temp1.charAt(0) == '@') || !temp1.contains("@") || (temp1.charAt(temp1.indexOf('@') + 1) == '.') || !temp1.contains("."))
        {
          // report an invalid address
          DialogFactory.showMessage(16, DialogFactory.errorLabel, invalidAddressMessage, true);

          return;       // keep this dialog open
        }

        // mark as busy before handing the data over
        DialogFactory.dialogBusy = true;

        MainGarleRaClass.libIO(12, index5, bytes);
      }
      catch (UnsupportedEncodingException e)
      {
        // An encoding failure is handled by MainGarleRaClass.endit(0, 40), and the dismiss below
        // still runs.
        MainGarleRaClass.endit(0, 40);
      }

      // Reached only after the hand-over or the encoding failure; both early returns skip it, so
      // the form stays open in those cases.
      alertDialog.dismiss();
    }
  }
}
