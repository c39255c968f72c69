package garlera.applications.filemanager.google;

/**
 * Enumeration which codes the common operations involving Google Drive
 */
public enum DriveOperation {
	/**
	 * Reordering these constants changes their ordinal() values and enum comparison order.
	 */
	NOTYPE, DIR, UPLOAD, DOWNLOAD, CREATEFOLDER, DOWNLOAD_NOID, INTO
}
