package garlera.applications.filemanager.evernote;

import java.io.File;

/**
 * Resource data whose body is the content of a file, with its MD5 given.
 */
public final class FileContent2 extends com.evernote.a.c.d
{
    final File file;

    public FileContent2(byte[] hash, File file)
    {
        bodyHash = hash;
        this.file = file;
    }
}
