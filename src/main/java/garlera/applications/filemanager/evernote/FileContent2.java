package garlera.applications.filemanager.evernote;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resource data whose body is the content of a file, with its MD5 given; the file is streamed when sent.
 */
public final class FileContent2 extends com.evernote.a.c.d
{
    final File file;

    public FileContent2(byte[] hash, File file)
    {
        // The hash is stored as given and is not checked against the file.
        bodyHash = hash;
        this.file = file;
    }

    @Override
    public void write(OutputStream out) throws IOException
    {
        // A new stream is opened on each call, so the body can be written more than once. The file
        // is closed even on failure; out is left open.
        try (InputStream in = new FileInputStream(file))
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
    }
}
