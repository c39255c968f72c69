package garlera.applications.filemanager.google;

import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.UpdateUtils;
import garlera.applications.filemanager.FileDialog;
import garlera.applications.filemanager.MessageId;

/**
 * This class provides the functionality of retrieving the folder content and the HEAD operation:
 *  o folder listing
 *  o upload
 *  o download
 *  o create folder
 *  o download for "save as" operation
 * Download and upload operation take place into the background on separate threads
 */
public final class DriveTransferTask extends
AsyncTask<Object, Object, Object> {

	/** Column index for the Last modified date column in the ListView */
	private static int iLastModified = 1;
	
	private DriveOperation operation;
	
	/** Column index for the item ID in the ListView */
	private static int iId = 2;
	
	/** The error message occurred during the connection operation */
	private String errorMessage;
	
	/** Success code returned by the background operation */
	private static int successCode = 0;
	
	/** Id of the file to download or update */
	private String fileId = "";
	
	/** Id of the currently selected directory */
	private String parentId = "";
	
	/** Special error marker for a file that was not found */
	private static String notFoundMarker = "fileNotFound";

	public DriveTransferTask(GoogleDriveFileSystem driveStorage, DriveOperation driveOperation, String  driveFolderId) {
		listener = driveStorage;
		operation = driveOperation;
		// driveService is static and rebuilt by every constructor. The most recently built task's
		// service is the one all tasks and DriveFolderNode use.
		driveService = buildDriveService();
		folderId = driveFolderId;
	}

	/**
	 * Constructor. Set the file ids and the local file
	 */
	public DriveTransferTask(GoogleDriveFileSystem driveStorage, DriveOperation driveOperation, String driveFolderId, String plocalPath, String pfileId) {
		listener = driveStorage;
		operation = driveOperation;
		driveService = buildDriveService();
		// Transfer form: parentId, fileId and localPath feed CREATEFOLDER, UPLOAD and the
		// downloads. folderId stays null here, so DIR and INTO need the other constructor.
		parentId = driveFolderId;
		fileId = pfileId;
		localPath = plocalPath;
	}

	/** Listener */
	private GoogleDriveFileSystem listener;
	/**
	 * Static so that DriveFolderNode can run queries through it.
	 */
	static Drive driveService;
	private Vector<String[]> folderRows = null;
	private Vector<String[]> fileRows = null;
	private String localPath;
	private String folderId;
	private String downloadedFileId;
	private boolean succeeded = false;
	private boolean folderCreated = false;

	/**
	 * Return a new Drive service
	 * @return service - The service
	 */
	private static Drive buildDriveService() {
		// The stored credential is loaded each time a task is built, so each new task uses
		// whatever login is currently stored.
		Credential cred = GoogleAuthHelper.loadStoredCredential();
		NetHttpTransport transport = new NetHttpTransport();
		JacksonFactory jsonFactory = new JacksonFactory();
		return new Drive.Builder(transport, jsonFactory, cred).setRootUrl(GoogleAuthHelper.rootUrl()).build();
	}

	/**
	 * Insert a new file
	 * @param service The service
	 * @param title The file title
	 * @param description The file description
	 * @param parentId Id of parent file
	 * @param mimeType The file mime type
	 * @param filename Local file to upload, or null for a folder
	 */
	private static File insertFile(Drive service, String title, String description, 
			String parentId, String mimeType, String filename) {

		File file = new File();
		file.setTitle(title);
		file.setDescription(description);
		file.setMimeType(mimeType);

		// Without a parent id, no parent is set on the new item.
		if (parentId != null && parentId.length() > 0) {
			ParentReference parentReference = new ParentReference().setId(parentId);
			file.setParents(Arrays.asList(parentReference));
		}

		java.io.File fileContent = null;

		if(filename == null) { // Folder - no need to upload a content 
	    	try {
	    		file = service.files().insert(file).execute();
	    		return file;
	    	} catch (IOException e) {
	    		// The IOException is dropped; callers see only null and set their own message.
	    		return null;
	    	}
		}
		else {
			fileContent = new java.io.File(filename);
			FileContent f = new FileContent(mimeType, fileContent);
			try {
				file = service.files().insert(file, f).execute();
				return file;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Update an existing file's content.
	 * @param fileId ID of the file to update.
	 * @param filename Filename of the new content to upload.
	 * @return Updated file metadata if successful, {@code null} otherwise.
	 */
	private File updateFile(String fileId, String filename) {

	    try {
	      // First retrieve the file from the API.
	      File file = driveService.files().get(fileId).execute();
	      
	      // File's new content.
	      java.io.File fileContent = new java.io.File(filename);
	      // The existing file's mime type is kept for the new content.
	      FileContent mediaContent = new FileContent(file.getMimeType(), fileContent); 

	      // Send the request to the API.
	      File updatedFile = driveService.files().update(fileId, file, mediaContent).execute();

	      return updatedFile;
	    } catch (IOException e) {
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
			errorMessage += e;
	    }
	    return null;
	  }  

	/**
	 * Open a stream on the content of the specified file.
	 * @param service Drive API service instance.
	 * @param file The file to download.
	 * @return The content stream, or null if it is not available.
	 */
	private static InputStream openDownloadStream(Drive service, File file) {
		InputStream gotStream = null;

		String downloadUrl = file.getDownloadUrl();
		// A null or empty download URL gives null, which callers report as not accessible.
		if (downloadUrl != null && downloadUrl.length() > 0) {
			try {
				HttpResponse resp =
						service.getRequestFactory().buildGetRequest(new GenericUrl(downloadUrl))
						.execute();
				gotStream = resp.getContent();
			} catch (IOException e) {
				// An error occurred.
			}
		} else {
			// The file doesn't have any content stored on Drive.
		}
		return gotStream;
	}

	Vector<String> pathNames;
	Vector<String> pathIds;

	private String resolvePath(String path) throws IOException {
		
		// Example: "Google Drive/a/b" splits into three tokens. The root node uses the id "root",
		// the chain becomes [root, id of a, id of b], and the last id is returned.
		String[] saItems = path.split("/");
		pathNames = new Vector<String>(Arrays.asList(saItems));

		// Only paths under "Google Drive" with at least one more segment are resolved; otherwise
		// pathIds keeps its earlier value.
		if (saItems.length > 1 && saItems[0].equalsIgnoreCase("Google Drive")) { 
			DriveFolderNode root = new DriveFolderNode(this, "Google Drive", "root", null);
			root.resolvePathSegments(saItems, 0);
			pathIds = root.toIdPath();
		}
		return pathIds.lastElement();
	}
	
	List<File> fileItems;
	/**
	 * Passing this marker to listFiles drops the parent filter and lists every item.
	 */
	private static String allItemsId = "all";

	private static String folderMimeType = "application/vnd.google-apps.folder";
	
	private static boolean isFolder(File f) {
		// Folders are told apart only by their mime type, compared ignoring case.
		return (f.getMimeType().equalsIgnoreCase(folderMimeType));
	}

	private Integer runOperation() {
		try {
			switch(operation) {
			case NOTYPE:			
				break;
			case CREATEFOLDER:
				folderCreated = false;
				java.io.File inFile = new java.io.File(localPath);
				File f = insertFile(driveService, inFile.getName(), inFile.getName(), 
					parentId, folderMimeType, null);
	    		if (f == null) {
	    			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_TO_CREATEFOLDER);
	    		}
	    		else {
	    			folderCreated = true;
	    		}
				break;
			case UPLOAD:
				try {
					String head = "";
					// A set fileId targets that file; otherwise the parent folder itself is looked
					// up.
					if (fileId.length() > 0) {
						head = fileId;
					}
					else {
						head = parentId;
					}
					File byId = driveService.files().get(head).execute();
					// A folder target means a new file is created under parentId; any other target
					// has its content replaced.
					if (isFolder(byId)) {
						java.io.File inFile2 = new java.io.File(localPath);
						if (inFile2.exists()) {
							String mimeType2 = null;
							String extension;
					        MimeTypeMap mime = MimeTypeMap.getSingleton();
					        int index = inFile2.getName().lastIndexOf(".");
					        // index > 0 skips names that start with a dot, so ".profile" has no
					        // extension and falls back to the octet-stream default.
					        if (index > 0) {
					      	    extension = inFile2.getName().substring(index+1);
					      	    if (extension != null) {
					                mimeType2 = mime.getMimeTypeFromExtension(extension);
					      	    }
					        }
							if (mimeType2 == null) {
								mimeType2 = "application/octet-stream";
							}
					    	File uploaded = insertFile(driveService, inFile2.getName(), inFile2.getName(), 
								parentId, mimeType2, localPath);
				    		if (uploaded == null) {
				    			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
				    			succeeded = false;
				    		}
				    		else {
				    			fileId = uploaded.getId();
				    			succeeded = true;
				    		}
						}
						else {
							errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
							errorMessage += FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE);
						}
					}
					else {
						// Only items that have a download URL are updated in place.
						if (byId.getDownloadUrl() != null) {
							succeeded = updateFile(fileId, localPath) != null;
						}
						else {
							errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
							errorMessage += FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE);
							succeeded = false;
						}
					}
				} catch (Exception e) {
					errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
					errorMessage += e;
					succeeded = false;
				}
				break;
			case DIR:			
				fileItems = listFiles(folderId);
				break;
			case INTO:										
				fileItems = listFiles(resolvePath(folderId));
				break;
			case DOWNLOAD_NOID:
				try {
					// Here parentId holds a full virtual path, and its resolved id is the file to
					// download.
					String resolvedDLId = resolvePath(parentId);
					fileId = resolvedDLId;
					if (resolvedDLId != null) {
						downloadFile(fileId);
					}
					else {
						return 1;
					}
				} catch (Exception e) {
					errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
					errorMessage += e;
					return 1;
				}
				break;
			case DOWNLOAD:
				downloadFile(fileId);
				break;
			}
		} catch (Exception e) {
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
			errorMessage += e;
			return 1;
		}
		// Success requires that no step recorded an error message, even when every call returned
		// normally.
		return errorMessage == null ? successCode : 1;
	}

	/**
	 * Return the files in the specified folder.
	 * @param folderId ID of the folder to list files from, or the marker for all items.
	 */
	private List<File> listFiles(String folderId) {

		List<File> result = new ArrayList<File>();

		Drive.Files.List request = null;

		try {
			request = driveService.files().list();
			if (!folderId.equals(allItemsId)) {
				request.setQ("'" + folderId + "' in parents and trashed = false");
			}
		} catch (IOException e) {
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
			errorMessage += e.getMessage();
		}
		// getting all the items
		if (request != null) {
			// Follows page tokens until none remain. On an error the token is cleared, which ends
			// the loop and keeps the pages already fetched.
			do {
				try {
					FileList files = request.execute();
					result.addAll(files.getItems());
					request.setPageToken(files.getNextPageToken());
				} catch (IOException e) {
					errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
					errorMessage += e;
					request.setPageToken(null);
				}
			} while (request.getPageToken() != null &&
					request.getPageToken().length() > 0);
		}
		return result;
	}

	/**
	 * Download the specified file
	 * @param inFileId ID of the file to download.
	 */
	private void downloadFile(String inFileId) {
		try {
			File file = driveService.files().get(inFileId).execute();
			downloadedFileId = file.getId();

			InputStream gotStream = openDownloadStream(driveService, file);

			if (gotStream != null) {
				java.io.File localFile = new java.io.File(localPath);
				// Overwrites any existing file at localPath.
				FileOutputStream fos = new FileOutputStream(localFile);
				try {
					int bufferByte;
					// Copies one byte per read call.
					while ((bufferByte = gotStream.read()) != -1) {
						fos.write(bufferByte);
					}
				} finally {
					gotStream.close();
					fos.close();
				}
				succeeded = true;
			} else {
				succeeded = false;
				errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
				errorMessage += FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE);
			}
		} catch (FileNotFoundException e) {
			succeeded = false;
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
			errorMessage += e;
		} catch (IOException e) {
			succeeded = false;
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
			errorMessage += e;
		} catch (Exception e) {
			succeeded = false;
			errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
			errorMessage += e;
		}
	}

	/**
	 * Main operation running in a different thread.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		// Runs on a background thread; the returned status is read in onPostExecute.
		return runOperation();	
	}
	
    /**
	 * Main operation to run after the computation.
	 */
	@Override
	public final void onPostExecute(Object result) {
		Integer status = (Integer) result;
		String[] row;
		Long modifiedDate, fileSize;
		
		switch(operation) {
		case CREATEFOLDER:
			// No break: this case falls into NOTYPE's break.
			if (!folderCreated) {
				UpdateUtils.showDebugToast(errorMessage);
			}
		case NOTYPE:			
			break;
		case DIR:
		case INTO:

			if (status == 0) {
				folderRows = new Vector<String[]>();
				fileRows = new Vector<String[]>();

				// Only INTO stores the resolved names and ids, and it does so before the rows are
				// shown.
				if (operation == DriveOperation.INTO) {
					listener.saveFolderState(this.pathNames, this.pathIds);
				}

				if (fileItems != null) {
					for (File file : fileItems) {
						// Row layout: index 0 is the title, iLastModified the date text (with size
						// for files), iId the item id.
						row = new String[3];
						row[0] = file.getTitle();
						if(isFolder(file)) {	    				
							modifiedDate = file.getModifiedDate().getValue();
							row[iLastModified] = UpdateUtils.formatTimestamp(modifiedDate);
							row[iId] = file.getId();
							folderRows.add(row);
						}
						else {
							row = new String[3];
							row[0] = file.getTitle();
							fileSize = file.getFileSize();
							modifiedDate = file.getModifiedDate().getValue();
							row[iLastModified] = FileDialog.formatOptionalSizeAndDate(fileSize, modifiedDate);
							row[iId] = file.getId();
							fileRows.add(row);
						}    				
					}
				}
				// Rows are handed over even when the listing is empty.
				listener.restoreFolderState(folderRows, fileRows);
			} else {
				// The specific error text is replaced here with a generic message.
				errorMessage = FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
				UpdateUtils.showMessage(errorMessage);
			}
			break;
		case UPLOAD:
			if (succeeded) {
				// On success the dialog closes with the parent folder and the new or updated file
				// id.
				MainGarleRaClass.thisClass.closeFileDialog("xxx", 0, "xxx", parentId, fileId, "");
			}
			else {
				UpdateUtils.showMessage(errorMessage);
				MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
			}
			break;
		case DOWNLOAD_NOID:
			if (succeeded) {
				// The resolved path names and ids travel with the downloaded file for navigation.
				listener.navigateBack(localPath, downloadedFileId, this.pathNames, this.pathIds);
			}
			else {
				UpdateUtils.showMessage(errorMessage);
				MainGarleRaClass.thisClass.closeFileDialog(null, 0, "", null, null, null);
			}			
			break;
		case DOWNLOAD:
			if (succeeded) {
				listener.navigateTo(localPath, downloadedFileId);
			}
			else {
				if (this.errorMessage.equals(notFoundMarker)) {
					UpdateUtils.showMessage(FileDialog.getMessage(MessageId.IDS_ANDDLG_FILEDLG_ERROR_DOWNLOAD));
					MainGarleRaClass.thisClass.closeFileDialog(null, 0, "", null, null, null);
				}
				else {
					UpdateUtils.showMessage(errorMessage);
					MainGarleRaClass.thisClass.closeFileDialog(null, 0, "", null, null, null);
				}
			}
			break;
		}
	    // Always runs, closing the progress shown in onPreExecute.
	    FileDialog.dismissProgress();
	}

	/**
	 * Show progress dialog before operation starts.
	 */
	@Override
	protected final void onPreExecute() {
		FileDialog.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	}

}
