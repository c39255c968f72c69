/*
 * Two form kinds: the main manager frame and the password form.
 */
package garlera.applications.filemanager;

enum FormKind {
    MAIN_MANAGERFRAME, PASSWORDFORM
}
