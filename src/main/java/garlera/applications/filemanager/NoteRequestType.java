/*
 * Enumerates six package-private note request kinds, carrying no fields or behavior.
 */
package garlera.applications.filemanager;

enum NoteRequestType
{
	GETNOTEBOOK,
	GETNOTE,
	GETRESOURCE,
	UPLOAD,
	REOPEN,
	GOINTONOTE
}
