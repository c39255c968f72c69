package garlera.applications.filemanager.evernote;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Thrift transport to an Evernote service URL over HTTP; large bodies are buffered in the temp dir.
 */
public final class HttpTransport2 extends a.a.a.c.a_2
{
    final URL url;
    final String userAgent;
    final File tempDir;

    public HttpTransport2(String url, String userAgent, File tempDir) throws a.a.a.c.b
    {
        try {
            // Parsed here so a malformed URL fails at construction. It is rethrown as the declared
            // exception, keeping only the message.
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new a.a.a.c.b(e.getMessage());
        }
        this.userAgent = userAgent;
        this.tempDir = tempDir;
    }
}
