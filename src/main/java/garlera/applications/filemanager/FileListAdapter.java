/*
 * Backs the file listing with an in-memory list of FileItem rows and draws each as a
 * FileListItemView, reusing views the list hands back. selectedIndex, set from outside, gives one
 * row the selection background; -1 leaves every row plain.
 */
package garlera.applications.filemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import garlera.applications.allmakers.IconResources;

//--------------------------------------------------------------------

public final class FileListAdapter extends BaseAdapter
    {
    public int selectedIndex = -1;

    //--------------------------------------------------------------------

    public FileListAdapter(Context context)
        {
        this.context = context;
        }

    //--------------------------------------------------------------------

    public final int indexOfName(String name)
        {
        for (int i = 0; i < items.size(); ++i)
            if (name.equalsIgnoreCase(items.get(i).getName()))
                return i;
        return -1;
        }

    //--------------------------------------------------------------------

    public void addItem(FileItem item)
        {
        // Appends without checking for duplicate names, so indexOfName finds only the earlier one.
        items.add(item);
        }

    //--------------------------------------------------------------------

    @Override
    public int getCount()
        {
        return items.size();
        }

    //--------------------------------------------------------------------

    @Override
    public Object getItem(int position)
        {
        return items.get(position);
        }

    //--------------------------------------------------------------------

    @Override
    public long getItemId(int position)
        {
        // Ids are just positions, so a row's id follows its place in the list.
        return position;
        }

    //--------------------------------------------------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
        {
        FileListItemView view;
        // A recycled view is rebound with setItem instead of being inflated again.
        if (convertView == null)
            view = new FileListItemView(context, items.get(position));
        else
            {
            view = (FileListItemView) convertView;
            view.setItem(items.get(position));
            }
        // The background is set in both branches because a recycled view may still carry the
        // highlight of the row it last showed.
        if (position == selectedIndex)
            view.setBackgroundResource(IconResources.listSelectionBackground);
        else
            view.setBackgroundDrawable(null);
        return view;
        }

    //--------------------------------------------------------------------

    protected Context context;
    private List<FileItem> items = new ArrayList<FileItem>();
    }

//--------------------------------------------------------------------
