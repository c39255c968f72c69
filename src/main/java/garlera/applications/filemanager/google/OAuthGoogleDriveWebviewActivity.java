/*
 * Hosts the Google Drive sign-in in a full-screen WebView. On the first onResume it asks
 * GoogleAuthHelper for the authorization URL and loads it. Page events go to an OAuthWebViewClient
 * built with this activity and the view. If no URL comes back, the activity finishes at once.
 */
package garlera.applications.filemanager.google;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;

import java.io.IOException;

/**
 * This class handles the OAuth steps for the Google Drive authentication
 */
public class OAuthGoogleDriveWebviewActivity extends Activity {  
    
    final String logTag = getClass().getName();

    HttpTransport httpTransport = new NetHttpTransport();
    JsonFactory jsonFactory = new JacksonFactory();

    /** Preferences instance. */
    private SharedPreferences prefs;

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "Starting task to retrieve request token.");
        // Default shared preferences, fetched once per activity instance.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops a later resume from creating a second WebView and restarting the sign-in.
        if (mWebView != null)
            return;
    	String url = null;
        mWebView = new WebView(this);        
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVisibility(View.VISIBLE);
        setContentView(mWebView);
        url = requestAuthUrl();
        // A null URL means requestAuthUrl caught an IOException; closing avoids showing an empty
        // page.
        if (url == null) {
            finish();
            return;
        }
		mWebView.setWebViewClient(new OAuthWebViewClient(this, mWebView));
        mWebView.loadUrl(url);
    }

    /**
     * @return the authorization URL, or null if it could not be built
     */
  private static String requestAuthUrl() {
	    String url = null;
		try {
			url = GoogleAuthHelper.buildAuthorizationUrl("", "");
		} catch(IOException e) {
			// The exception is only printed, so the caller sees it as a null return.
			e.printStackTrace();
		}
	    return url;
  }
  
}
