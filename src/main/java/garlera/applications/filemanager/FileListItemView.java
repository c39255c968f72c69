/*
 * Draws one listing row as a horizontal layout inflated from a resource, with an icon, name,
 * detail text and selection mark. The constructor looks up the child views once and binds the
 * first item; setItem rebinds the same view to another item when the adapter recycles it. getLabel
 * exposes the shown name, which the click listener uses to identify the row.
 */
package garlera.applications.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garlera.applications.allmakers.IconResources;
import garlera.applications.allmakers.LayoutIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.ResIds;

//--------------------------------------------------------------------

public final class FileListItemView extends LinearLayout
    {
    private TextView nameView;
    private TextView detailView;
    private ImageView iconView;
    private FileItem item;
    private ImageView highlightView;

    //--------------------------------------------------------------------

    public FileListItemView(Context context, FileItem _item)
        {
        super(context);

        this.setOrientation(HORIZONTAL);
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(LayoutIds.fileListItem, this);
        iconView = (ImageView)this.findViewById(ResIds.fileIcon);
        nameView = (TextView)this.findViewById(ResIds.fileName);
        detailView = (TextView)this.findViewById(ResIds.fileDetails);
        highlightView = (ImageView)this.findViewById(ResIds.fileSelection);

        item = _item;
        // The mark is drawn only for items whose isSelected is true; otherwise the image is
        // cleared.
        highlightView.setImageDrawable(item.isSelected() ? MainGarleRaClass.thisClass.getResources().getDrawable(IconResources.selectionMark) : null);

        //------------------------ Update the views --------------------------------
        updateViews();
        }

    //--------------------------------------------------------------------

    private void updateViews()
        {
        nameView.setText(item.getName());
        String path = item.getPath();
        // Items flagged by the unknown-type prefix get the generic icon and show only the rest of
        // the path, e.g. "unknowntypeABC" shows "ABC"; other items show their own icon and full
        // path.
        if (path.startsWith(FileItem.unknownTypePrefix))
            {
            iconView.setImageDrawable(FileDialog.getIcon(FileItem.unknownTypePrefix));
            detailView.setText(path.substring(FileItem.unknownTypePrefix.length()));
            }
        else
            {
            iconView.setImageDrawable(item.getIcon());
            detailView.setText(item.getPath());
            }
        }

    //--------------------------------------------------------------------

    public final CharSequence getLabel()
        {
        // Returns the text currently shown, so after setItem it follows the new item's name.
        return nameView.getText();
        }

    //--------------------------------------------------------------------

    public final void setItem(FileItem _item)
        {
        item = _item;
        updateViews();
        }

    //--------------------------------------------------------------------

    public final FileItem getItem()
        {
        return item;
        }
    }

//--------------------------------------------------------------------
