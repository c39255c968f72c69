package garlera.applications.allmakers;

import android.view.View;
import android.webkit.WebView;

final class ToggleViewClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // while browsing scroll to the top, otherwise remember the view and ask for a new search text
  private final WebView webView;
  private final View view;
  private final FileHeader data;

  ToggleViewClickListener(DialogFactory owner, WebView webView, View view, FileHeader data)
  {
    this.owner = owner;
    this.webView = webView;
    this.view = view;
    this.data = data;
  }

  @Override
  public final void onClick(View v)
  {
    // Outside help browsing, the view and data are stored in shared fields before the input dialog
    // opens with strings 6 and 7 and the current search text.
    if (DialogFactory.helpBrowsing)
    {
      webView.scrollTo(0, 0);
    }
    else
    {
      DialogFactory.activeView = view;
      DialogFactory.activeDialogData = data;
      FileHeader.showInputDialog(data.strings[6], data.strings[7], DialogFactory.searchText);
    }
  }
}
