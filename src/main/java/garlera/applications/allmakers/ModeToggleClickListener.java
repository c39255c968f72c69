/*
 * Toggles a help dialog between two modes, which are kept in the static
 * DialogFactory.helpBrowsing. In browsing mode a click closes the dialog through finishDialog with
 * a null result. Otherwise the click switches back to browsing, relabels the three buttons from
 * data.strings[1], [2] and [5], and calls DialogFactory.setFindIsUp with false for the web view.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

final class ModeToggleClickListener implements View.OnClickListener
{
  final DialogFactory owner;

  // while browsing close the dialog, otherwise end the search and browse again
  private final AlertDialog dialog;
  private final Button button0;
  private final FileHeader data;
  private final Button button1;
  private final Button button2;
  private final WebView webView;

  ModeToggleClickListener(DialogFactory owner, AlertDialog dialog, Button button0, FileHeader data, Button button1, Button button2, WebView webView)
  {
    this.owner = owner;
    this.dialog = dialog;
    this.button0 = button0;
    this.data = data;
    this.button1 = button1;
    this.button2 = button2;
    this.webView = webView;
  }

  @Override
  public final void onClick(View v)
  {
    if (DialogFactory.helpBrowsing)
    {
      DialogFactory.finishDialog(dialog, null);
    }
    else
    {
      DialogFactory.helpBrowsing = true;

      button0.setText(data.strings[1]);
      button1.setText(data.strings[2]);
      button2.setText(data.strings[5]);

      DialogFactory.setFindIsUp(webView, false);
    }
  }
}
