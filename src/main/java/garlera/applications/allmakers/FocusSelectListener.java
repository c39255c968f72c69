package garlera.applications.allmakers;

import android.view.View;

final class FocusSelectListener implements View.OnFocusChangeListener
{
  final DialogFactory owner;

  FocusSelectListener(DialogFactory owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    // Index 4 is the position SpinnerSelectionListener answers by showing inputField. Losing focus
    // changes nothing.
    if (hasFocus)
    {
      // select the custom entry of the first spinner when this view gains focus
      owner.spinnerFirst.setSelection(4);
    }
  }
}
