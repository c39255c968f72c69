/*
 * Sorts rows by their first element, ignoring case, so "apple" comes before "Banana".
 */
package garlera.applications.filemanager;

import java.util.Comparator;

final class NameComparator implements Comparator<String[]> {
	final FileDialog owner;
	
	NameComparator(FileDialog dialog) {
		owner = dialog;
	}
	
	@Override
	public final int compare(String[] lhs, String[] rhs) {
		return lhs[0].compareToIgnoreCase(rhs[0]);
	}
}
