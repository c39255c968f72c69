/*
 * Orders objects with a java.text.Collator, passing both arguments to it unchanged; Collator casts
 * them to String, so other types throw ClassCastException.
 */
package garlera.applications.allmakers;

import java.text.Collator;
import java.util.Comparator;

final class CollatorComparator implements Comparator {
	private final Collator collator;
	final DrawCommandHandler owner;

	CollatorComparator(DrawCommandHandler owner, final Collator collator) {
		this.owner = owner;
		this.collator = collator;
	}

	@Override
	public final int compare (Object o1, Object o2) {
		return this.collator.compare (o1, o2);
	}
}
