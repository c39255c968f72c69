package garlera.applications.allmakers;

// the list of supported sync services
public enum SyncService { DROPBOX, EVERNOTE };
