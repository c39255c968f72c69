/*
 * Holds one listing row: display name, icon, a path string that also serves as the row's detail
 * text, and an opaque data object, with rows ordered by name.
 */
package garlera.applications.filemanager;

import android.graphics.drawable.Drawable;

//--------------------------------------------------------------------

public final class FileItem  implements Comparable
    {
    private Drawable icon;

    //--------------------------------------------------------------------

    private String name = "";
    private String path = "";
    private Object data = null;
    /**
     * A path starting with this marks an item of unknown type; FileListItemView then shows a
     * generic icon and only the text after the prefix.
     */
    public static String unknownTypePrefix = "unknowntype";
    private boolean selectable = true;
    /**
     * Read by FileListItemView to decide whether the selection mark is drawn.
     */
    private boolean selected = false;

    //--------------------------------------------------------------------

    public FileItem(String _name, Drawable _icon, String _path, Object _data)
        {
        icon = _icon;
        name = _name;
        path = _path;
        data = _data;
        }

    //--------------------------------------------------------------------

    public final boolean isSelected()
        {
        return selected;
        }

    //--------------------------------------------------------------------

    public final String getName()
        {
        return name;
        }

    //--------------------------------------------------------------------

    public final String getPath()
        {
        return path;
        }

    //--------------------------------------------------------------------

    @Override
    public int compareTo(Object o)
        {
        // Orders by name with case-sensitive String comparison; a non-FileItem argument fails the
        // cast with ClassCastException, and a null name on this side throws
        // IllegalArgumentException.
        FileItem item = ((FileItem)o);
        if (this.name != null)
            return this.name.compareTo(item.name);
        else throw new IllegalArgumentException();
        }

    //--------------------------------------------------------------------

    public Drawable getIcon()
        {
        return icon;
        }

    //--------------------------------------------------------------------

    public Object getData()
        {
        return data;
        }
    }

//--------------------------------------------------------------------
