/*
 * Holds one listing: folder rows, file rows, the provider they came from and the listed path. The
 * getters return the stored vectors themselves.
 */
package garlera.applications.filemanager;

import java.util.Vector;

public final class ListingResult {
	private Vector<String[]> folders;
	private Vector<String[]> files;
	StorageProvider source;
	String path;
	
	public ListingResult(Vector<String[]> folders, Vector<String[]> files, StorageProvider source, String path) {
		this.folders = folders;
		this.files = files;
		this.source = source;
		this.path = path;
	}
	
	public final Vector<String[]> getFolders() {
		return folders;
	}
	
	public final Vector<String[]> getFiles() {
		return files;
	}
	
}
