/*
 * Modes of the file dialog: save, open, direct and Evernote variants.
 */
package garlera.applications.filemanager;

public enum FileDialogMode {
    FILE_SAVE,
    FILE_OPEN,
    FILE_SAVEDIRECT,
    FILE_LOADDIRECT,
    FILE_NONE,
    FILE_LOADDIRECT_EVERNOTE,
    FILE_SAVEDIRECT_EVERNOTE
}
