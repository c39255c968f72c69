/*
 * Runs the Dropbox sign-in inside a full-screen WebView. On the first onResume it reads the app
 * key and secret from DropboxStorage and derives the callback prefix from the key. It then builds
 * the connect URL from the key and a short signature of the secret, installs a DropboxAuthClient
 * and loads the page. The client watches for the callback, stores the returned token and closes
 * this activity. If the URL cannot be built, the activity logs the error and finishes.
 */
package garlera.applications.filemanager.dropbox;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.dropbox.client2.l;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import garlera.applications.filemanager.DropboxStorage;

/**
 * This class handles the OAuth steps for the Dropbox authentication
 */
public class OAuthDropboxWebviewActivity extends Activity {  
    
	final String logTag = getClass().getName();
	private String appKey = null;
	private String appSecret = null;
    private String unusedSecret = null;
    private String unusedKey = null;  
    /**
     * Set to "db-" plus the app key in onResume; DropboxAuthClient treats any finished URL
     * starting with it as the callback.
     */
    String callbackPrefix = null;
    /**
     * True only after the sign-in page has started loading; DropboxAuthClient clears it once it
     * handles the callback.
     */
    boolean awaitingCallback = false;
    /**
     * Static, so its value is shared by every instance of this activity; onCreate resets it to
     * false.
     */
    static boolean resultPending = false;
    private WebView mWebView;
  
    private static final String[] CERT_HEX = {"308202223082018b02044bd207bd300d06092a864886f70d01010405003058310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130744726f70626f783112301006035504031309546f6d204d65796572301e170d3130303432333230343930315a170d3430303431353230343930315a3058310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130744726f70626f783112301006035504031309546f6d204d6579657230819f300d06092a864886f70d010101050003818d0030818902818100ac1595d0ab278a9577f0ca5a14144f96eccde75f5616f36172c562fab0e98c48ad7d64f1091c6cc11ce084a4313d522f899378d312e112a748827545146a779defa7c31d8c00c2ed73135802f6952f59798579859e0214d4e9c0554b53b26032a4d2dfc2f62540d776df2ea70e2a6152945fb53fef5bac5344251595b729d4810203010001300d06092a864886f70d01010405000381810055c425d94d036153203dc0bbeb3516f94563b102fff39c3d4ed91278db24fc4424a244c2e59f03bbfea59404512b8bf74662f2a32e37eafa2ac904c31f99cfc21c9ff375c977c432d3b6ec22776f28767d0f292144884538c3d5669b568e4254e4ed75d9054f75229ac9d4ccd0b7c3c74a34f07b7657083b2aa76225c0c56ffc",
            "308201e53082014ea00302010202044e17e115300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3131303730393035303331375a170d3431303730313035303331375a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d003081890281810096759fe5abea6a0757039b92adc68d672efa84732c3f959408e12efa264545c61f23141026a6d01eceeeaa13ec7087087e5894a3363da8bf5c69ed93657a6890738a80998e4ca22dc94848f30e2d0e1890000ae2cddf543b20c0c3828deca6c7944b5ecd21a9d18c988b2b3e54517dafbc34b48e801bb1321e0fa49e4d575d7f0203010001300d06092a864886f70d0101050500038181002b6d4b65bcfa6ec7bac97ae6d878064d47b3f9f8da654995b8ef4c385bc4fbfbb7a987f60783ef0348760c0708acd4b7e63f0235c35a4fbcd5ec41b3b4cb295feaa7d5c27fa562a02562b7e1f4776b85147be3e295714986c4a9a07183f48ea09ae4d3ea31b88d0016c65b93526b9c45f2967c3d28dee1aff5a5b29b9c2c8639"};
	
    /**
     * Computes the signature from the last hex digits of the SHA-1 digest of the app secret.
     * @return The signature.
     */
    private String computeSignature() {
    	// Hashes appSecret with SHA-1 and keeps only the tail of the hex form; the result is sent
    	// as the "s" parameter of the connect URL.
    	MessageDigest mSignatureDigest = null;
        try {
            mSignatureDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException nsae) {
        }
        mSignatureDigest.update(appSecret.getBytes(), 0, appSecret.length());
        // %040X left-pads the unsigned digest to exactly 40 uppercase hex digits, so a digest with
        // leading zero bytes keeps its length. substring(32) then always returns the last 8
        // characters, e.g. "...1A2B3C4D" gives "1A2B3C4D".
        return String.format("%1$040X", new Object[] { new BigInteger(1, mSignatureDigest.digest()) }).substring(32);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        resultPending = false;      
        super.onCreate(savedInstanceState);
    }
    
    
    /**
     * Build the Dropbox authentication URL and load it into a web view
     */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again each time the activity returns to the foreground; this guard keeps
		// the page and its flags from being rebuilt.
		if (mWebView != null)
			return;
		appKey = DropboxStorage.appKey;
		appSecret = DropboxStorage.appSecret;
		// Must be set before the client is installed, since DropboxAuthClient compares every
		// finished URL against it.
		callbackPrefix = "db-"+appKey;
		                
		mWebView = new WebView(this);        
        
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVisibility(View.VISIBLE);
        setContentView(mWebView);
        
    	String url = null;
    	
		try {
	        url = l.a("www.dropbox.com", "/connect", 
	                new String[] { "k", appKey, "s", computeSignature()}); 
	    } catch (Exception e) {	    
	        // On failure the activity closes before any WebViewClient is set, and awaitingCallback
	        // stays false.
	        Log.e(logTag, "Failed to obtain OAuth request token", e);
	        finish();  
	        return;
	    }      
		
		// The client is installed before loadUrl so it sees the first page events.
		mWebView.setWebViewClient(new DropboxAuthClient(this));
        mWebView.loadUrl(url);
        
        // Set last, so the flag is true only if the URL was built and loading started.
        awaitingCallback = true;
        
		return;
	}

}
