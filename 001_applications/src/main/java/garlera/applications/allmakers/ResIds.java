package garlera.applications.allmakers;

import garlera.applications.planmaker.R;

// View ids the file manager looks up in its layouts.
public final class ResIds
{
  public static final int dialogTitle = R.id.dialogTitle, pathLabel = R.id.pathLabel, upButton = R.id.upButton,
    homeButton = R.id.homeButton, rootList = R.id.rootList, fileList = R.id.fileList, fileNameRow = R.id.fileNameRow,
    fileNameInput = R.id.fileNameInput, filterSpinner = R.id.filterSpinner, okButton = R.id.okButton,
    loginPanel = R.id.loginPanel, loginEmail = R.id.loginEmail, loginPassword = R.id.loginPassword,
    loginButton = R.id.loginButton, logoutButton = R.id.logoutButton,
    fileIcon = R.id.fileIcon, fileName = R.id.fileName, fileDetails = R.id.fileDetails, fileSelection = R.id.fileSelection;
}
