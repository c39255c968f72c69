/*
 * Validates three numeric entries of a dialog and, only when all of them pass, returns them
 * together with a checkbox state. Empty boxes are caught first, top to bottom. Then the top and
 * center values go through FileHeader.parseMeasure and must lie in 0 to maxValue0 and 0 to
 * maxValue1. The bottom angle is read with Integer.parseInt and must lie in 0 to 359. Only the
 * first failure is reported, as the field label plus its allowed range, and focus moves to that
 * box.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import garlera.applications.filemanager.LoginInfo;

final class ValidateAndSaveClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // validate the values entered in the dialog, pass them back if OK
  private final EditText textBox0;
  private final TextView textView0;
  private final int maxValue0;
  private final EditText textBox1;
  private final TextView textView1;
  private final int maxValue1;
  private final EditText textBox4;
  private final TextView textView2;
  private final CheckBox checkBox0;
  private final AlertDialog alertDialog;

  /**
   * Constructor.
   *
   * @param owner        {@link DialogFactory}.
   * @param textBox0     top {@link EditText}.
   * @param textView0    top description {@link TextView}.
   * @param maxValue0    top maximum value {@link Integer}.
   * @param textBox1     center {@link EditText}.
   * @param textView1    center description {@link TextView}.
   * @param maxValue1    center maximum value {@link Integer}.
   * @param textBox4     bottom {@link EditText}.
   * @param textView2    bottom description {@link TextView}.
   * @param checkBox0    enable checkbox {@link CheckBox}.
   * @param alertDialog  {@link AlertDialog}.
   */
  ValidateAndSaveClickListener(DialogFactory owner, EditText textBox0, TextView textView0, int maxValue0, EditText textBox1, TextView textView1, int maxValue1, EditText textBox4, TextView textView2, CheckBox checkBox0, AlertDialog alertDialog)
  {
    this.owner = owner;

    this.textBox0 = textBox0;
    this.textView0 = textView0;
    this.maxValue0 = maxValue0;
    this.textBox1 = textBox1;
    this.textView1 = textView1;
    this.maxValue1 = maxValue1;
    this.textBox4 = textBox4;
    this.textView2 = textView2;
    this.checkBox0 = checkBox0;
    this.alertDialog = alertDialog;
  }

  @Override
  public final void onClick(View view)
  {
    String message;

    // The empty checks run before any parsing, so a blank box gets the same range message without
    // ever reaching the parsers.
    if (textBox0.getText().length() == 0)
    {
      message = textView0.getText() + ": 0 - " + FileHeader.formatMeasure(maxValue0);
      UpdateUtils.showMessage(message);
      textBox0.requestFocus();
    }
    else if (textBox1.getText().length() == 0)
    {
      message = textView1.getText() + ": 0 - " + FileHeader.formatMeasure(maxValue1);
      UpdateUtils.showMessage(message);
      textBox1.requestFocus();
    }
    else if (textBox4.getText().length() == 0)
    {
      message = textView2.getText() + ": 0 - 359";
      UpdateUtils.showMessage(message);
      textBox4.requestFocus();
    }
    else
    {
      int   x = FileHeader.parseMeasure("" + textBox0.getText());

      // Integer.MAX_VALUE from parseMeasure is handled as unreadable text and gets the same range
      // message as out-of-range values.
      if ((x == Integer.MAX_VALUE) || (x < 0) || (x > maxValue0))
      {
        message = textView0.getText() + ": 0 - " + FileHeader.formatMeasure(maxValue0);
        UpdateUtils.showMessage(message);
        textBox0.requestFocus();
      }
      else
      {
        int   y = FileHeader.parseMeasure("" + textBox1.getText());

        if ((y == Integer.MAX_VALUE) || (y < 0) || (y > maxValue1))
        {
          message = textView1.getText() + ": 0 - " + FileHeader.formatMeasure(maxValue1);
          UpdateUtils.showMessage(message);
          textBox1.requestFocus();
        }
        else
        {
          // Unlike the two measures, the angle is read as a plain integer: "90" gives 90, while
          // 360 or -1 fail the range check below.
          int   angle = Integer.parseInt("" + textBox4.getText());

          if ((angle < 0) || (angle > 359))
          {
            message = textView2.getText() + ": 0 - 359";
            UpdateUtils.showMessage(message);
            textBox4.requestFocus();
          }
          else
          {
            // The result is four strings added in a fixed order: "1" or "0" for the checkbox, then
            // x, y and the angle. For a ticked box with angle 45, the last of them is "45".
            LoginInfo loginInfo = new LoginInfo();

            if (checkBox0.isChecked())
            {
              loginInfo.add("1");
            }
            else
            {
              loginInfo.add("0");
            }

            loginInfo.add("" + x);
            loginInfo.add("" + y);
            loginInfo.add("" + angle);

            // Only this branch passes the packed LoginInfo bytes to finishDialog. Every failing
            // branch above returns nothing and leaves the dialog open.
            DialogFactory.finishDialog(alertDialog, loginInfo.toBytes());
          }
        }
      }
    }
  }
}
