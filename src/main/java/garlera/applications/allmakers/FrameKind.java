/*
 * Two constants tell a main frame from a dialog frame.
 */
package garlera.applications.allmakers;

enum FrameKind { MAIN_FRAME, DIALOG_FRAME };
