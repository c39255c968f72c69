package garlera.applications.filemanager.google;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the Google Drive login page: catches the redirect that carries the
 * access token in its fragment (or the error), stores the token and closes the login.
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

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // In the token flow, the token comes back in the fragment. Re-parsing the fragment as a
        // query lets getQueryParameter read it: "#access_token=x&token_type=Bearer" becomes
        // "?access_token=x&token_type=Bearer".
        Uri result = Uri.parse(url);
        if (result.getFragment() != null)
            result = Uri.parse("?" + result.getFragment());
        String token = result.getQueryParameter("access_token");
        // The token is stored before finish(), so it is already in the preferences when the
        // activity ends.
        if (token != null)
            GoogleAuthHelper.storeCredential(token);
        // Pages with neither a token nor an error keep the login open. An error closes it without
        // storing anything.
        if (token != null || result.getQueryParameter("error") != null)
            activity.finish();
    }
}
