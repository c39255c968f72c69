package garlera.applications.allmakers;

import android.view.View;
import android.webkit.WebView;

final class FindNextOrToggleClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // while browsing remember the view and ask for the search text, otherwise find the next match
  private final View view;
  private final FileHeader data;
  private final WebView webView;

  FindNextOrToggleClickListener(DialogFactory owner, View view, FileHeader data, WebView webView)
  {
    this.owner = owner;
    this.view = view;
    this.data = data;
    this.webView = webView;
  }

  @Override
  public final void onClick(View v)
  {
    if (DialogFactory.helpBrowsing)
    {
      DialogFactory.activeView = view;
      DialogFactory.activeDialogData = data;
      FileHeader.showInputDialog(data.strings[6], data.strings[7], DialogFactory.searchText);
    }
    else
    {
      // continue search forward
      webView.findNext(true);
    }
  }
}
