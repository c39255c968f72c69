/*
 * Reads the owner's three spinners on click and turns each position into a string: a field
 * separator, a quotation mark and a line-ending code. The three strings are added to a LoginInfo
 * in that fixed order, and its bytes are passed to DialogFactory.finishDialog, so the reader of
 * the result depends on that order.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

import garlera.applications.filemanager.LoginInfo;

final class ExportSettingsClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // collect the separator, quotation mark and line ending selected by the user
  private final AlertDialog alertDialog;

  ExportSettingsClickListener(DialogFactory owner, AlertDialog alertDialog)
  {
    this.owner = owner;
    this.alertDialog = alertDialog;
  }

  @Override
  public final void onClick(View view)
  {
    LoginInfo loginInfo = new LoginInfo();
    String    separatorString;

    // Positions 0 to 3 map to tab, comma, space and semicolon. Position 4 takes whatever the user
    // typed into inputField, the field SpinnerSelectionListener shows only for that position. Any
    // other position yields an empty separator.
    switch (owner.spinnerFirst.getSelectedItemPosition())
    {
      case 0:
       separatorString = "\t";
       break;

      case 1:
       separatorString = ",";
       break;

      case 2:
       separatorString = " ";
       break;

      case 3:
       separatorString = ";";
       break;

      case 4:
       separatorString = "" + owner.inputField.getText();
       break;

      default:
       separatorString = "";
       break;
    }

    String    quotationMarkString = "";

    // Position 0 means no quotation mark, 1 a single quote and 2 a double quote; any other
    // position keeps the empty default.
    switch (owner.spinnerSecond.getSelectedItemPosition())
    {
      case 0:
       quotationMarkString = "";
       break;

      case 1:
       quotationMarkString = "'";
       break;

      case 2:
       quotationMarkString = "\"";
       break;

      default:
       break;
    }

    String    lineTerminatorString = "";

    switch (owner.spinnerThird.getSelectedItemPosition())
    {
      case 0:
       lineTerminatorString = "RF";
       break;

      case 1:
       lineTerminatorString = "LF";
       break;

      case 2:
       lineTerminatorString = "CR";
       break;

      default:
       break;
    }

    loginInfo.add(separatorString);
    loginInfo.add(quotationMarkString);
    loginInfo.add(lineTerminatorString);

    // return the selected settings
    DialogFactory.finishDialog(alertDialog, loginInfo.toBytes());
  }
}
