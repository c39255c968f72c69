/*
 * Shows the owner's inputField only while the spinner is at position 4, the position whose text
 * ExportSettingsClickListener uses as the separator. Any other position sets the field to GONE, so
 * it takes no layout space.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
  final DialogFactory owner;

  SpinnerSelectionListener(DialogFactory owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onItemSelected(AdapterView <?> parent, View view, int position, long id)
  {
    if (position == 4)
    {
      owner.inputField.setVisibility(View.VISIBLE);
    }
    else
    {
      owner.inputField.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onNothingSelected(AdapterView <?> parent)
  {
  }
}
