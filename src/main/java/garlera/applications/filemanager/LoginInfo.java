package garlera.applications.filemanager;

import android.graphics.Point;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

import garlera.applications.allmakers.MainGarleRaClass;

/**
 * This class handles the login data between the cloud
 * storage and the application. We can request all account information
 * from the storage with the built in methods and add own information to
 * the login data set.
 * @see garlera.applications.filemanager.StorageProvider
 */
public final class LoginInfo
{
    public static int STATE_OK = 0;
    /**
     * Set only when UTF-16LE decoding fails; the strings read before the failure are kept.
     */
    public static int STATE_FAILED = 3;

    /**
     * Account strings in their serialized order; the index is the position in the byte layout.
     */
    private Vector<String> values;
    private int state;


    public LoginInfo()
    {
        state = STATE_OK;
        values = new Vector<String>();
    }

    /**
     * This constructor parses bytes from the
     * account file and restores the information to a LoginInfo object.
     * @param data bytes from the login information file
     */
    public LoginInfo(byte[] data)
    {
        this();
        int i;

        // The first 8 bytes are a header that is skipped unread, so data must hold at least 8
        // bytes.
        byte[] dataNoHeader = new byte[data.length - 8];
        System.arraycopy(data, 8, dataNoHeader, 0, data.length - 8);

        int n = MainGarleRaClass.getDword(dataNoHeader, 0);
        int length;

        // After the header comes a dword count n, then n dword lengths in UTF-16 units, then the
        // strings back to back as UTF-16LE. Example: n = 2 with lengths 3 and 5 puts the first
        // string at offset 12 (6 bytes) and the second at offset 18 (10 bytes).
        int o = n * 4 + 4;
        for (i = 0; i < n; i++)
        {
            try
            {
                length = MainGarleRaClass.getDword(dataNoHeader, (i + 1) * 4);

                values.add(new String(dataNoHeader, o, length * 2, "UTF-16LE"));

                o += length * 2;
            }
            catch (UnsupportedEncodingException e)
            {
                Log.d("encode failed", "encode failed");
                state = STATE_FAILED;
                break;
            }
        }
    }

    /**
     * Reads the data from the given byte vector with 16 bit unicode encoding to a
     * LoginInfo object.
     * @param data byte data
     */
    public LoginInfo(byte[] data, byte encoding)
    {
        // Reads the same layout as the other constructor but without the 8-byte header. The
        // encoding byte is not read, and null data gives an empty object.
        state = STATE_OK;
        values = new Vector<String>();

        if (data == null)
            return;

        int i;

        int n = MainGarleRaClass.getDword(data, 0);
        int length;

        int o = n * 4 + 4;
        for (i = 0; i < n; i++)
        {
            try
            {
                length = MainGarleRaClass.getDword(data, (i + 1) * 4);

                values.add(new String(data, o, length * 2, "UTF-16LE"));

                o += length * 2;
            }
            catch (UnsupportedEncodingException e)
            {
                Log.d("encode failed", "encode failed");
                state = STATE_FAILED;
                break;
            }
        }
    }

    /**
     * Used to append a number of bytes from an array at the end of
     * another array.
     * @param queue array that is going to be extend
     * @param data array with the data
     * @return joined array
     */
    private static byte[] concat(byte[] queue, byte[] data)
    {
        // One loop fills both halves. Example: {1,2} and {3} give {1,2,3}.
        byte[] result = new byte[queue.length + data.length];

        for (int i = 0; i < java.lang.Math.max(queue.length, data.length); i++)
        {
            if (i < queue.length)
                result[i] = queue[i];
            if (i < data.length)
                result[queue.length + i] = data[i];
        }

        return result;
    }

    /**
     * Returns the range in between the given parameters. Whatever
     * of the two ints is greater will be in the returned range too.
     * A negative lower bound is forced to become zero and the upper
     * bound is limited to the last index.
     * @param   from the first parameter of the range
     * @param   to the second parameter of the range.
     * @return the returned range in one point
     */
    private Point getRange(int from, int to)
    {
        Point result = new Point();

        // Example with 4 values: getRange(5, 2) is ordered to (2, 5) and then clamped to (2, 3).
        // With no values y becomes -1, so a lower bound of 0 gives an empty range.
        if (from <= to)
            result.set(from, to);
        else
            result.set(to, from);

        if (result.x < 0)
            result.x = 0;

        if (result.y > values.size() - 1)
            result.y = values.size() -1;

        return result;
    }

    public final int getInt(int index)
    {
        // An index outside the list gives "" and so a NumberFormatException; any non-numeric entry
        // does the same.
        return Integer.parseInt(getString(index));
    }

    private static byte[] dwordBytes(int data)
    {
        byte[] buf = new byte[4];

        MainGarleRaClass.putDword(buf, 0, data);

        return buf;
    }

    public final Vector<String> getValues()
    {
        // Returns the internal vector itself, so changes made through it change this object.
        return values;
    }

    public final void add(String value)
    {
        values.add(value);
    }

    /**
     * Returns the account information strings.
     * @param from   first index of the strings which should be returned.
     * @param to   last index of the strings which should be returned.
     * @return numbers of strings from from to to
     */
    public final String[] getStrings(int from, int to)
    {
        Point range = getRange(from, to);

        String[] vItems = new String[range.y - range.x + 1];

        for (int i = 0; i < vItems.length; i++)
            vItems[i] = values.elementAt(range.x + i);

        return vItems;
    }

    public final int count()
    {
        return values.size();
    }

    /**
     * Returns the account information string.
     * @param index   index of the strings which should be returned.
     * @return string at index or an empty string
     */
    public final String getString(int index)
    {
        String out = "";
        if (index < values.size() && index >= 0)
            out = values.elementAt(index);

        return out;
    }

    /**
     * Returns the account information which is stored in this object
     * as an byte array. (unicode)
     * @return encoded data
     */
    public final byte[] toBytes()
    {
        // Writes the count, each length in chars, then all strings as UTF-16LE. This is the layout
        // the header-less constructor reads; there is no 8-byte header.
        byte[] encoded = dwordBytes(values.size());

        for (int i = 0; i < values.size(); i++)
        {
            encoded = concat(encoded, dwordBytes(values.elementAt(i).length()));
        }

        for (int i = 0; i < values.size(); i++)
            try
            {
                encoded = concat(encoded, values.elementAt(i).getBytes("UTF-16LE"));
            }
            catch (UnsupportedEncodingException e)
            {
                // A string that fails to encode is left out, but its length stays in the length
                // table.
                Log.d("encode failed", "encode failed");
            }

        return encoded;
    }

    /**
     * Returns the array of ints. All ints will be converted from
     * the string entry in the LoginInfo object, starting at index 2.
     * Only use this method if it is said in the module that it returns ints in
     * the string array.
     * @param   to last index that should be converted to an int value.
     * @return  converted int values.
     */
    public final int[] getInts(int to)
    {
        // Entries 0 and 1 are never converted. getInts(4) parses entries 2 through 4, clamped to
        // the last index.
        Point range = getRange(2, to);

        int[] vValues = new int[range.y - range.x + 1];

        for (int i = 0; i < vValues.length; i++)
            vValues[i] = Integer.parseInt(values.elementAt(range.x + i));

        return vValues;
    }

    @Override
    public final String toString()
    {
        // Values are joined with no separator.
        String any = new String();

        for (Iterator<String> i = values.iterator(); i.hasNext();)
            any += i.next();

        return any;
    }
}
