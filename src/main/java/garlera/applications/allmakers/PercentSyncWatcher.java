/*
 * Keeps a percentage box in step with a measure box as the user types. Each edit parses the source
 * text with FileHeader.parseMeasure and writes result*100/multiplier into the sync box. When the
 * checkbox is ticked, it can also rewrite the bottom box with the same percentage and the result
 * box with the measure scaled by multiplier2/multiplier.
 */
package garlera.applications.allmakers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

final class PercentSyncWatcher implements TextWatcher
{
  final DialogFactory owner;

  // mirror the measure typed into the source box as a percentage; when the checkbox is ticked, also update the linked boxes
  private final EditText sourceTextBox;
  private final int multiplier;
  private final EditText syncTextBox;
  private final CheckBox syncCheckBox;
  private final EditText bottomTextBox;
  private final EditText resultTextBox;
  private final int multiplier2;

  PercentSyncWatcher(DialogFactory owner, EditText sourceTextBox, int multiplier, EditText syncTextBox, CheckBox syncCheckBox, EditText bottomTextBox, EditText resultTextBox, int multiplier2)
  {
    this.owner = owner;

    this.sourceTextBox = sourceTextBox;
    this.multiplier = multiplier;
    this.syncTextBox = syncTextBox;
    this.syncCheckBox = syncCheckBox;
    this.bottomTextBox = bottomTextBox;
    this.resultTextBox = resultTextBox;
    this.multiplier2 = multiplier2;
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  public final void afterTextChanged(Editable s)
  {
    // The shared static flag DialogFactory.syncingFields stops re-entry. setText on the other
    // boxes fires their own watchers, which see the flag set and return instead of writing back
    // into this box.
    if (!DialogFactory.syncingFields)
    {
      DialogFactory.syncingFields = true;

      try
      {
        int result = FileHeader.parseMeasure("" + sourceTextBox.getText());

        if (result != Integer.MAX_VALUE)
        {
          // Integer division truncates: a result of 150 with multiplier 200 gives "75", and 151
          // also gives "75".
          String synchedValue = "" + ((result * 100) / multiplier);

          if (!syncTextBox.getText().toString().equals(synchedValue))
          {
            syncTextBox.setText(synchedValue);
          }

          if (syncCheckBox.isChecked())
          {
            if (!syncTextBox.getText().equals(bottomTextBox.getText()))
            {
              bottomTextBox.setText("" + ((result * 100) / multiplier));
              // For example, result 150, multiplier2 300 and multiplier 200 give 150*300/200 =
              // 225, which is passed through formatMeasure before being shown.
              resultTextBox.setText(FileHeader.formatMeasure(((result * multiplier2) / multiplier)));
            }
          }
        }

        DialogFactory.syncingFields = false;
      }
      catch (NumberFormatException e)
      {
        DialogFactory.syncingFields = false;
      }
    }
  }
}
