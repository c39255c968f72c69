package com.evernote.client.oauth.android;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.SyncService;
import garlera.applications.filemanager.EvernoteFileTask;
import garlera.applications.filemanager.LoginInfo;

/**
 * The app's Evernote web login; started by EvernoteStorage.startLogin.
 * The sign-in page ends with a redirect to en-<consumer key>://callback that carries the login:
 * oauth_token, edam_noteStoreUrl, edam_webApiUrlPrefix and edam_userId. They are kept with
 * MainGarleRaClass.writeLoginInfo; any other end of the page (cancel) leaves the login as it was.
 */
public class OAuthEvernoteWebviewActivity extends Activity
{
    String callbackPrefix;
    WebView webView;

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume runs on every return to this activity; the WebView is built only once, so
        // coming back does not reload the sign-in page.
        if (webView != null)
            return;
        callbackPrefix = "en-" + EvernoteFileTask.consumerKey + "://callback";

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets the WebView load every page except the callback redirect
                // itself.
                if (!url.startsWith(callbackPrefix))
                    return false;
                Uri uri = Uri.parse(url);
                String token = uri.getQueryParameter("oauth_token");
                // A callback without oauth_token writes nothing, but the activity still finishes.
                if (token != null)
                {
                    // The values are added in this fixed order. A missing query parameter is added
                    // as null, because getQueryParameter returns null when it is absent.
                    LoginInfo login = new LoginInfo();
                    login.add(token);
                    login.add(uri.getQueryParameter("edam_noteStoreUrl"));
                    login.add(uri.getQueryParameter("edam_webApiUrlPrefix"));
                    login.add(uri.getQueryParameter("edam_userId"));
                    MainGarleRaClass.writeLoginInfo(SyncService.EVERNOTE, login);
                }
                finish();
                return true;
            }
        });
        // The callback is encoded so that its "://" stays inside the single oauth_callback
        // parameter.
        webView.loadUrl("https://www.evernote.com/OAuth.action?oauth_callback=" + Uri.encode(callbackPrefix));
    }
}
