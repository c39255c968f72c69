package garlera.applications.filemanager.google;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Handling the cached paths on the fly
 */
public final class DriveFolderNode {
	
	public String name;
	public String id;
	public Vector<DriveFolderNode> children;
	public DriveFolderNode parent;
	
	final DriveTransferTask task;
	
	/**
	 * Constructor. Nothing particular.
	 */
	public DriveFolderNode(DriveTransferTask task, String name, String id, DriveFolderNode parent) {
		this.task = task;
		this.name = name;
		this.id = id;
		this.children = new Vector<DriveFolderNode>();
		this.parent =  parent;
	}
	
	/**
	 * Return an ID-path corresponding to the path names passed as argument when building the forest
	 * @return Vector<String> result - the ID path
	 */
	public final Vector<String> toIdPath() {
		// Follows only the first child at each level, so when a name matched several items the
		// earliest match wins.
		DriveFolderNode node = this;
		Vector<String> result = new Vector<String>();
		while (true) {
			result.add(node.id);
			if (node.children.size() > 0) {
				node = node.children.get(0);
			}
			else {
				break;
			}
		}
		return result;
	}

	/**
	 * This function will use the query-feature of Drive
	 * to list items matching two conditions:
	 * -- Parent should be the current Node
	 * -- The name should contain the one at the nNameIndex+1 index
	 * After doing this operation, it will iterate through the list
	 * of nodes at the next level and it will recursively extend the tree.
	 */
	public final void resolvePathSegments(String[] pathTokens, int nNameIndex) throws IOException {

		String parentId = this.id;
		// Requires nNameIndex + 1 < pathTokens.length.
		String toMatch = pathTokens[nNameIndex+1];
		Vector<String> matchingIds = new Vector<String>();

		// fill in first here the files and folders with query
		String queryLine = "'" +  parentId + "' in parents and ";
		// Backslashes are doubled before quotes are escaped; the reverse order would also double
		// the backslash added for each quote. Example: O'Brien becomes O\'Brien.
		queryLine += "title contains '" + toMatch.replace("\\", "\\\\").replace("'", "\\'") + "' and trashed = false";

		// Create a new File list
		List<File> result = new ArrayList<File>();
		Drive.Files.List request = null;

		request = DriveTransferTask.driveService.files().list().setQ(queryLine);
		// Only the first page of results is read. Because "contains" also matches longer titles,
		// one token can add several children.
		FileList files = request.execute();
		result.addAll(files.getItems());

		// iterate in the current result
		for (File file : result) {
			matchingIds.add(file.getId());
		}
		// update
		for (String s: matchingIds) {
			String nodeName = pathTokens[nNameIndex+1];
			DriveFolderNode node = new DriveFolderNode(task, nodeName, s, this);
			this.children.add(node);
		}

		if (pathTokens.length > nNameIndex+2) {
			// Every match is expanded, so the tree can branch at each level.
			for (DriveFolderNode node : this.children) {
				node.resolvePathSegments(pathTokens, nNameIndex+1);
			}
		}
		else {
			return;
		}
	}
}
