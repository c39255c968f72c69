/*
 * Routes a dialog button press to the uploader held by the DropboxUploadTask given at
 * construction.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class OperationClickListener implements DialogInterface.OnClickListener {
    OperationClickListener(DropboxUploadTask dropboxUploadTask) {
        owner = dropboxUploadTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button of the dialog triggers this same call.
        owner.uploader.a();
    }

    final DropboxUploadTask owner;
}
