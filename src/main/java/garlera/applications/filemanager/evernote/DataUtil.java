/*
 * Computes the MD5 digest of a stream, read in 8 KB chunks, and renders bytes as lowercase hex, so
 * a 16-byte digest becomes 32 characters.
 */
package garlera.applications.filemanager.evernote;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a stream and lower-case hex of bytes, as Evernote identifies resources.
 */
public final class DataUtil
{
    public static byte[] hash(InputStream in) throws IOException
    {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1; the stream is left open for the caller.
            for (int n; (n = in.read(buffer)) > 0; )
                md5.update(buffer, 0, n);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static String bytesToHex(byte[] bytes)
    {
        StringBuilder hex = new StringBuilder();
        // %02x on a byte always gives two digits, even for negative bytes: 10 becomes 0a and -1
        // becomes ff.
        for (byte b : bytes)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
