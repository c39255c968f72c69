/*
 * Forwards each byte count from the Dropbox client's a(long) callback to the owning task's
 * reportProgress.
 */
package garlera.applications.filemanager;

final class TransferProgressListener extends com.dropbox.client2.i {
    TransferProgressListener(DropboxUploadTask dropboxUploadTask) {
        super();
        owner = dropboxUploadTask;
    }

    @Override
    public final void a(long bytes) {
        // The count is passed on as given, without scaling.
        owner.reportProgress(bytes);
    }

    final DropboxUploadTask owner;
}
