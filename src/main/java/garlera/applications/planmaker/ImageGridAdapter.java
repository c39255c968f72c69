/*
 * Supplies a grid view with one centered image per drawable resource id in a fixed array, reusing
 * recycled cells and reporting each resource id as the item id.
 */
package garlera.applications.planmaker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ImageGridAdapter extends BaseAdapter
   {

final AppSpecificsDialogs owner;
   private Context
      context;
   private int[]
      cellIds;


   public ImageGridAdapter (
      final AppSpecificsDialogs owner,
      final Context context,
      final int[] cellIds
      )
      {
      super();
      this.owner = owner;
      this.context = context;
      this.cellIds = cellIds;
      }


   /**
    * Floor of the square root plus one: 9 cells give 3 + 1 = 4 columns, 8 cells give 2 + 1 = 3.
    */
   public final int getColumns()
      {
      return (int)Math.sqrt( cellIds.length) + 1;
      }


   @Override
   public final int getCount()
      {
      return cellIds.length;
      }


   @Override
   public final Object getItem (final int position)
      {
      // Items carry no object; callers identify a cell by the resource id from getItemId.
      return null;
      }


   @Override
   public final long getItemId (final int position)
      {
      return cellIds[position];
      }


   @Override
   public final View getView (final int position, final View convertView, final ViewGroup parent)
      {
      ImageView
         view;

      // A recycled ImageView only needs its image swapped; new cells get centered scaling and no
      // padding.
      if (convertView == null)
         { // create a new image cell
         view = new ImageView( context);

         view.setScaleType( ImageView.ScaleType.CENTER);
         view.setPadding( 0, 0, 0, 0);
         } // if
      else
         view = (ImageView)convertView;

      view.setImageResource( cellIds[position]);

      return view;
      }

   } // ImageGridAdapter
