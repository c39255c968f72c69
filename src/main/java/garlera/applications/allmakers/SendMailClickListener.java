/*
 * Validates a name, an e-mail address and a country from the form, then sends them with
 * UpdateUtils.sendUpdateRequest. The checks run in order and stop at the first failure, which
 * shows that field's label text followed by emptyMessage; for name and address, focus also moves
 * to that box. Only an HTTP response with status 200 shows successMessage and closes the dialog
 * through finishDialog with a one-byte 1. A null response or any other status shows errorMessage
 * and leaves the dialog open for another try.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.HttpResponse;

final class SendMailClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // collect the form data entered by the user and send it off
  private final EditText nameTextBox;
  private final EditText emailTextBox;
  private final Spinner spinner;
  private final TextView textView0;
  private final String emptyMessage;
  private final TextView textView1;
  private final TextView textView2;
  private final String successMessage;
  private final AlertDialog alertDialog;
  private final String errorMessage;

  SendMailClickListener(DialogFactory owner, EditText nameTextBox, EditText emailTextBox, Spinner spinner, TextView textView0, String emptyMessage, TextView textView1, TextView textView2, String successMessage, AlertDialog alertDialog, String errorMessage)
  {
    this.owner = owner;

    this.nameTextBox = nameTextBox;
    this.emailTextBox = emailTextBox;
    this.spinner = spinner;
    this.textView0 = textView0;
    this.emptyMessage = emptyMessage;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.successMessage = successMessage;
    this.alertDialog = alertDialog;
    this.errorMessage = errorMessage;
  }

  @Override
  public final void onClick(View view)
  {
    String   name = "" + nameTextBox.getText();
    // The address passes the check below whenever it is non-empty and contains '@', so "a@b" is
    // accepted.
    String   address = "" + emailTextBox.getText();
    // The country is the spinner's selected item cast to String. An empty entry is rejected, but
    // unlike the other fields no focus is moved.
    String   country = (String) spinner.getSelectedItem();

    if (name.length() == 0)
    {
      nameTextBox.requestFocus();
      UpdateUtils.showMessage(textView0.getText() + emptyMessage);
    }
    else if ((address.length() == 0) || (!address.contains("@")))
    {
      emailTextBox.requestFocus();
      UpdateUtils.showMessage(textView1.getText() + emptyMessage);
    }
    else if (country.length() == 0)
    {
      UpdateUtils.showMessage(textView2.getText() + emptyMessage);
    }
    else
    {
      HttpResponse response = UpdateUtils.sendUpdateRequest(name, address, country);

      if (response != null && response.getStatusLine().getStatusCode() == 200)
      {
        UpdateUtils.showMessage(successMessage);
        DialogFactory.finishDialog(alertDialog, new byte[] {1});
      }
      else
      {
        UpdateUtils.showMessage(errorMessage);
      }
    }
  }
}
