package garlera.applications.allmakers;

import garlera.applications.planmaker.R;

// View ids used by the allmakers classes.
public final class ResIds
{
  /** Row of the strip customization's icon list (ItemView). */
  public static final int itemIcon = R.id.itemIcon;
  public static final int itemLabel = R.id.itemLabel;

  /** The strip customization dialog. */
  public static final int stripRows = R.id.stripRows, stripEdit = R.id.stripEdit, stripItems = R.id.stripItems,
    stripInsert = R.id.stripInsert, stripRemove = R.id.stripRemove, stripReset = R.id.stripReset, stripSave = R.id.stripSave;
}
