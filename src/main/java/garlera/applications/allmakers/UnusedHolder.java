/*
 * Declares an empty final class with no fields or methods.
 */
package garlera.applications.allmakers;

public final class UnusedHolder {
}
