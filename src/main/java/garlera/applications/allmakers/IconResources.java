package garlera.applications.allmakers;

import garlera.applications.planmaker.R;

// Icons of the file manager: folders, files, the document types of each maker, list selection.
public final class IconResources
{
  /**
   * Every maker's document and library types share R.drawable.icon; folders, files and "up" borrow
   * strip command icons.
   */
  public static final int folderIcon = R.drawable.strip_file_open, fileIcon = R.drawable.strip_file_new,
    upIcon = R.drawable.strip_worksheet_prev, pmdIcon = R.drawable.icon, pmlibIcon = R.drawable.icon,
    tmdIcon = R.drawable.icon, tmlibIcon = R.drawable.icon, prdIcon = R.drawable.icon, prlibIcon = R.drawable.icon,
    selectionMark = android.R.drawable.checkbox_on_background, listSelector = android.R.drawable.list_selector_background,
    listSelectionBackground = android.R.drawable.list_selector_background;
}
