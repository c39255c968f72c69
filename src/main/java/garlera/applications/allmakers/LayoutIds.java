package garlera.applications.allmakers;

import garlera.applications.planmaker.R;

// Layout resources used by the allmakers classes.
public final class LayoutIds
{
  /** Layouts apc.getLayoutId returns for choice lists and for the colour picker. */
  public static final int colorDialog = R.layout.main;
  /**
   * Both ids come from the planmaker R class, so these layouts must exist in its resources.
   */
  public static final int colorPicker = R.layout.dlg_colorgrid;

  /** Row of a strip drop-down list. */
  public static final int stripMenuItem = R.layout.strip_menu_item;

  /** File manager: phone and tablet layouts and a row of its lists. */
  public static final int fileDialog = R.layout.file_dialog, fileDialogTablet = R.layout.file_dialog_tablet, fileListItem = R.layout.file_list_item;

  /** Row of the strip customization's icon list, and the dialog itself. */
  public static final int itemRow = R.layout.strip_item_row;
  public static final int stripEdit = R.layout.dlg_stripedit;
}
