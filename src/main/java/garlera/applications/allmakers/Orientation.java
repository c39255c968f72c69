/*
 * Names three orientation states: portrait, landscape and none.
 */
package garlera.applications.allmakers;

public enum Orientation {PORTRAIT, LANDSCAPE, NONE}
