package garlera.applications.filemanager.google;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.BrowserClientRequestUrl;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.util.Collections;

import garlera.applications.allmakers.MainGarleRaClass;

/**
 * Google OAuth 2 for Drive: the authorization URL and the access token kept in the default preferences.
 */
public final class GoogleAuthHelper
{
    static final String TOKEN_KEY = "googleDriveAccessToken";

    /**
     * Returns null when no token is stored. An empty string also counts as no token, so isLoggedIn
     * reads a stored "" as logged out.
     */
    public static Credential loadStoredCredential()
    {
        String token = prefs().getString(TOKEN_KEY, "");
        if (token.length() == 0)
            return null;
        // The token is sent in the Authorization header as a bearer token. Nothing here records an
        // expiry, so the stored token is used until it is cleared.
        return new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(token);
    }

    static void storeCredential(String token)
    {
        // commit() writes synchronously, so a following loadStoredCredential sees the new token at
        // once.
        prefs().edit().putString(TOKEN_KEY, token).commit();
    }

    static void clearStoredCredential()
    {
        prefs().edit().remove(TOKEN_KEY).commit();
    }

    /** The login page redirects with the access token itself (the flow of clients without a secret). */
    public static String buildAuthorizationUrl(String clientId, String redirectUri) throws IOException
    {
        // BrowserClientRequestUrl asks for response_type=token, so no code exchange follows. The
        // scope grants full Drive access.
        return new BrowserClientRequestUrl("https://accounts.google.com/o/oauth2/auth", clientId)
                .setRedirectUri(redirectUri)
                .setScopes(Collections.singleton("https://www.googleapis.com/auth/drive")).build();
    }

    /** Drive's server; the system property "planmaker.driveRootUrl" points the client at another one. */
    static String rootUrl()
    {
        // Without the property, the library's default Drive root URL is used.
        return System.getProperty("planmaker.driveRootUrl", Drive.DEFAULT_ROOT_URL);
    }

    private static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(MainGarleRaClass.thisClass);
    }
}
