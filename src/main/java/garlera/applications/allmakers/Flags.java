/*
 * Holds one global, mutable boolean switch that starts out false.
 */
package garlera.applications.allmakers;

public final class Flags {
	public static boolean enabled = false;
}
