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
		String s;
		String s1;
		DropboxStorage d;
		UpdateUtils.showDebugToast("ok");
		s=""+((EditText)root.findViewById(ResIds.loginEmail)).getText();
		s1=""+((EditText)root.findViewById(ResIds.loginPassword)).getText();
		d=new DropboxStorage(null);
		DropboxStorage.tokenStore=header;
		d.startLogin();
	}
}
