/*
 * Handles the click that confirms a login form. It shows a debug toast and reads the email and
 * password fields from the given root view. It then makes a new DropboxStorage, stores the header
 * in its static tokenStore and calls startLogin.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import garlera.applications.filemanager.DropboxStorage;

final class ConfirmClickListener implements View.OnClickListener  {
	final MainGarleRaClass activity;
	private final ViewGroup root;
	private final FileHeader header;

	ConfirmClickListener(MainGarleRaClass activity,ViewGroup root1,FileHeader header){
		this.activity=activity;
		root=root1;
		this.header=header;
	}
	public final void onClick(View view){
		String email;
		String password;
		DropboxStorage dropbox;
		UpdateUtils.showDebugToast("ok");
		// Concatenating with a string turns the Editable returned by getText into a String.
		email=""+((EditText)root.findViewById(ResIds.loginEmail)).getText();
		password=""+((EditText)root.findViewById(ResIds.loginPassword)).getText();
		dropbox=new DropboxStorage(null);
		// tokenStore is static, so this header is shared by every DropboxStorage instance, and it
		// is set before startLogin runs.
		DropboxStorage.tokenStore=header;
		dropbox.startLogin();
	}
}
