package com.evernote.client.oauth.android;

import android.app.Activity;

/**
 * The app's Evernote web login; started by EvernoteStorage.startLogin.
 */
public class OAuthEvernoteWebviewActivity extends Activity
{
}
