/*
 * Forwards each byte count passed to a() to the download task's reportProgress.
 */
package garlera.applications.filemanager;

final class DownloadProgressListener extends com.dropbox.client2.i {
	
	final DropboxDownloadTask owner;
	
	DownloadProgressListener(DropboxDownloadTask task) {
		owner = task;
	}

	@Override
	public final void a(long bytes) {
		owner.reportProgress(bytes);
	}
}
