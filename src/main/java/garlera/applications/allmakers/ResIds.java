package garlera.applications.allmakers;

import garlera.applications.planmaker.R;

// View ids used by the allmakers classes and the file manager.
public final class ResIds
{
  /** The file manager's layouts. */
  public static final int dialogTitle = R.id.dialogTitle, pathLabel = R.id.pathLabel, upButton = R.id.upButton,
    homeButton = R.id.homeButton, rootList = R.id.rootList, fileList = R.id.fileList, fileNameRow = R.id.fileNameRow,
    fileNameInput = R.id.fileNameInput, filterSpinner = R.id.filterSpinner, okButton = R.id.okButton,
    loginPanel = R.id.loginPanel, loginEmail = R.id.loginEmail, loginPassword = R.id.loginPassword,
    loginButton = R.id.loginButton, logoutButton = R.id.logoutButton,
    fileIcon = R.id.fileIcon, fileName = R.id.fileName, fileDetails = R.id.fileDetails, fileSelection = R.id.fileSelection;

  /** Row of the strip customization's icon list (ItemView). */
  public static final int itemIcon = R.id.itemIcon;
  /**
   * These constants take their values from the planmaker package's R class, so every id must exist
   * in that package's resources or the build fails.
   */
  public static final int itemLabel = R.id.itemLabel;

  /** The strip customization dialog. */
  public static final int stripRows = R.id.stripRows, stripEdit = R.id.stripEdit, stripItems = R.id.stripItems,
    stripInsert = R.id.stripInsert, stripRemove = R.id.stripRemove, stripReset = R.id.stripReset, stripSave = R.id.stripSave;
}
