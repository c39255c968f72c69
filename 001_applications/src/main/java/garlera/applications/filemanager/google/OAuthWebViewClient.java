package garlera.applications.filemanager.google;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the Google Drive login page.
 */
public final class OAuthWebViewClient extends WebViewClient
{
    final Activity activity;
    final WebView webView;

    public OAuthWebViewClient(Activity activity, WebView webView)
    {
        this.activity = activity;
        this.webView = webView;
    }
}
