/*
 * Watches page loads in the Dropbox sign-in WebView owned by OAuthDropboxWebviewActivity, reading
 * and writing that activity's callbackPrefix and awaitingCallback flag. When a page under the
 * callback prefix finishes while a callback is expected, it takes the OAuth token and secret from
 * the URL's query string, stores them for SyncService.DROPBOX and closes the activity.
 */
package garlera.applications.filemanager.dropbox;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.SyncService;
import garlera.applications.allmakers.UpdateUtils;

/**
 * This class handles the OAuth callback for the Dropbox authentication
 */

final class DropboxAuthClient extends WebViewClient {
	
	/**
	 * Shared with the activity: its flag and prefix drive the callback check, and finish() ends
	 * the sign-in.
	 */
	final OAuthDropboxWebviewActivity activity;
	
    /**
     * Constructor
     */    
	DropboxAuthClient(final OAuthDropboxWebviewActivity activity) {
		super();
		this.activity = activity;
	}
	
    /**
     * Page has been loaded
     */    
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		
		// A URL containing "cancel" finishes the activity, but the method still runs its remaining
		// checks for that URL.
		if (url.contains("cancel")) {
			activity.finish();
		}
		
		UpdateUtils.showDebugToast("onPageFinished");

		// Both conditions are needed; clearing awaitingCallback below makes any later load of a
		// callback URL a no-op.
		if (url.startsWith(activity.callbackPrefix) && activity.awaitingCallback) {
		
			Uri uri;
			
			try {
			
				uri = Uri.parse(url);
				
			    String token = uri.getQueryParameter("oauth_token");
			    String secret = uri.getQueryParameter("oauth_token_secret");
			    
			    // Credentials are stored only when both parameters exist; otherwise nothing is
			    // written, yet the activity still closes.
			    if (token != null && secret != null) {
			    	MainGarleRaClass.writeKeyToken(SyncService.DROPBOX, token, secret);
			    }
				
			    // Cleared before finish() so a second onPageFinished for the same callback cannot
			    // store or finish again.
			    activity.awaitingCallback = false;
				activity.finish();			
			}
			catch(NullPointerException e) {
				e.printStackTrace();
			}
		}
		System.out.println("onPageFinished : " + url);
	}

    /**
     * Page started to load
     */    
	@Override
	public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		System.out.println("onPageStarted : " + url);
	}


}
