package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryConditionsException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * An action class for handling multiple file uploads. The target directory is the entry specified in the URL, or
 * the parent directory if that entry is a file.
 */
public class MultipleUploadAction extends BridelinAction {
    public static final String ACTION_PATH = "multipleUpload";

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/MultipleUploadAction.java#1 $");
    }

    /**
     * Returns the full URL for the multiple upload action to be performed in p_targetDirName
     * 
     * @return The URL for submitting multiple upload actions
     */
    public static String getMultipleUploadURL(String p_targetDirName) {
        return BridelinAction.getActionPath(p_targetDirName, ACTION_PATH, BridelinAction.getCurrentAction()
            .getSecurityToken());
    }

    /**
     * @return SUCCESS
     */
    public String execute() {
        return SUCCESS;
    }

    /**
     * Stores every file of the multipart request in the target directory.
     * 
     * @return success if uploads are all successful, error if there is an error
     * @throws Exception
     */
    public String doUpload() throws Exception {
        // Each call starts new result lists, so the results show only this request.
        WebviewUtil.log("MultipleUploadAction:37", "Attempting upload");
        m_files = new ArrayList<UploadFileData>();
        m_fileSystemEntries = new ArrayList<FileSystemEntry>();
        InputStream l_in = null;
        boolean l_hasError = false;
        FileSystemDirectory l_targetDir = getTargetDirectory();
        // A file entry whose parent cannot be found also gives null here, and this is reported as
        // a missing parent folder.
        if (l_targetDir == null) {
            setErrorMessageInternal(getText("PARENT_FOLDER_DOES_NOT_EXIST"));
            return ERROR;
        }

        if (!getContext().isEntryWriteable(l_targetDir)) {
            setErrorMessageInternal(getText("UPLOAD_PERMISSIONS"));
            return ERROR;
        }

        m_handler = new MultipartContentHandler(getHttpServletRequest());
        // The parts must be read in order. Each stream must be used up before the next part can be
        // read, which is why skipped and failed parts are drained.
        while ((l_in = m_handler.getNextInputStream()) != null) {
            // make sure there is enough bandwidth
            if ((Parameters.getBandwidthLimitsEnabled() == 2)
                || (Parameters.getBandwidthLimitsEnabled() == 3)) {
                if (!getContext().verifyBandwidth(getVServer(), l_targetDir.getName(), getContext())) {
                    setErrorMessageInternal(getText("BANDWIDTH_EXCEEDED"));
                    return ERROR;
                }
            }

            // The trimmed name goes through computeFileName, so subclasses can rename uploads.
            String l_filename = computeFileName(m_handler.getSuggestedFileName().trim());
            String l_contentType = m_handler.getContentType();
            WebviewUtil.log("MultipleUploadAction:73", "At this point, filename is " + l_filename);

            // A form part with no file name, for example an empty file input, is drained and
            // skipped. It is not reported as a failure.
            if (l_filename.equals("")) {
                // streams with no name are skipped
                byte[] l_buff = new byte[200];
                while (l_in.read(l_buff, 0, 200) != -1); // just read all the data from the stream
                continue;
            }

            // When no content type is given, generic binary is assumed.
            if (l_contentType == null) {
                l_contentType = "application/octet-stream";
            }

            try {
                CreateFileData l_createData = new CreateFileData(getVServer(), l_targetDir.getName(), l_filename,
                    l_contentType, getUserBase().getPrincipalID(), l_in);
                // Existing files are never overwritten; name conflicts end up in
                // handleUploadException.
                l_createData.setOverwriteFlag(false);
                l_createData.setBandwidthUsedFlag(true);

                FileSystemFile l_file = FileSystem.createFile(l_createData, getContext());

                m_files.add(new UploadFileData(l_file.getName(), null, ServletUtil.getPrintableNumberBytes(l_file
                    .getEntrySize(), getMessageBundle())));
                m_fileSystemEntries.add(l_file);
                WebviewUtil.log("MultipleUploadAction:73", "Successful upload of file: " + l_file.getName());
            } catch (Exception l_e) {
                l_hasError = true;

                // The rest of the failed stream is drained so the next part can still be read. A
                // read error while draining is ignored, so the original failure is the one
                // reported.
                try {
                    // read the rest of the data of this stream before going on
                    byte[] l_bytes = new byte[8192];
                    int l_testVal = 0;
                    while (l_testVal != -1)
                        l_testVal = l_in.read(l_bytes);
                } catch (Exception l_exc) {
                }

                // Known storage exceptions become per-file errors. Any other exception is thrown
                // again and ends the whole upload.
                handleUploadException(l_e, l_filename, l_targetDir);
            }
        }
        // Failed files are also added to m_files, so this error means no part with a name was
        // found at all. It is not the same as every upload failing.
        if (m_files.isEmpty()) {
            setErrorMessageInternal(getText("NO_FILE_SELECTED"));
            return ERROR;
        } else if (l_hasError) {
            return ERROR;
        } else {
            return SUCCESS;
        }
    }

    public UploadFileData[] getFiles() {
        return m_files.toArray(new UploadFileData[m_files.size()]);
    }

    /**
     * Creates a name for the file to be uploaded.
     * 
     * @param p_fileName The name of the file to be modified and used for the uploaded file name
     * @return The name to be used for the uploaded file name
     */
    protected String computeFileName(String p_fileName) throws BridelinException {
        return p_fileName;
    }

    /**
     * Allows the developer to add actions for certain exceptions. Adds a file to a list of failed uploads with an error
     * message corresponding to the exception.
     */
    protected void handleUploadException(Exception p_e, String p_filename, FileSystemDirectory p_targetDir)
        throws Exception {
        if (p_e instanceof EntryDeleteException) {
            attachFileToError("UPLOAD_DELETE", p_filename);
        } else if (p_e instanceof RecursiveDeleteException) {
            attachFileToError("UPLOAD_DELETE", p_filename);
        } else if (p_e instanceof EntryLockedException) {
            EntryLockedException l_ele = (EntryLockedException)p_e;
            // A lock on the target folder is reported with the folder name, not the file name, so
            // the user sees which entry is locked.
            if (l_ele.getEntryName().equals(p_targetDir.getName())) {
                attachFileToError("UPLOAD_FOLDER_LOCKED", p_targetDir.getName());
            } else {
                attachFileToError("UPLOAD_FILE_LOCKED", p_filename);
            }
        } else if (p_e instanceof InvalidEntryNameException) {
            attachFileToError("INVALID_NAME", p_filename);
        } else if (p_e instanceof QuotaExceededException) {
            attachFileToError("NO_ROOM", p_filename);
        } else if (p_e instanceof EntryConditionsException) {
            attachFileToError("UPLOAD_PERMISSIONS", p_filename);
        } else if (p_e instanceof NoSuchParentDirectoryException) {
            // catch additional exceptions thrown by FileSystem.createFile here
            attachFileToError("PARENT_FOLDER_DOES_NOT_EXIST", p_filename);
        } else if (p_e instanceof EntryWriteException) {
            // not allowed to write (and maybe to traverse to) file or its parent
            attachFileToError("UPLOAD_PERMISSIONS", p_filename);
        } else if (p_e instanceof EntryPermissionDeniedException) {
            // not allowed to write (and maybe to traverse to) file or its parent
            attachFileToError("UPLOAD_PERMISSIONS", p_filename);
        } else if (p_e instanceof DuplicateEntryException) {
            // attempt to replace a directory with a file
            attachFileToError("UPLOAD_DIREXISTS", p_filename);
        } else if (p_e instanceof VetoEventException) {
            WebviewUtil.log("MultipleUploadAction:183", "Privilege denied: " + p_e.getMessage());
            attachFileToError("EVENT_VETOED", p_filename);
        } else {
            throw p_e;
        }
    }

    /**
     * Convenience method to add an error message to the files array if the upload failed.
     * 
     * @param p_errMsg The error message to associate with p_fileName
     * @param p_fileName The name of the file that fails to be uploaded
     */
    protected void attachFileToError(String p_errMsg, String p_fileName) {
        // A null size marks a failure entry; the shared error message ends up as the most recent
        // failure's message.
        m_files.add(new UploadFileData(p_fileName, getText(p_errMsg), null));
        setErrorMessageInternal(getText(p_errMsg));
    }

    /**
     * Gets the FileSystemEntries that have been uploaded.
     * 
     * @return An array of Bridelin FileSystemEntries
     */
    protected FileSystemEntry[] getFileSystemEntries() {
        return m_fileSystemEntries.toArray(new FileSystemEntry[m_fileSystemEntries.size()]);
    }

    /**
     * Gets the target directory to upload multiple files. If the current entry is a FileSystemFile, its parent
     * directory is returned. Otherwise, the current FileSystemDirectory is returned.
     * 
     * @return The parent directory to upload files
     */
    protected FileSystemDirectory getTargetDirectory() throws BridelinException {
        FileSystemEntry l_entry = getEntry();
        FileSystemDirectory l_dir = null;
        if (l_entry != null) {
            if (l_entry instanceof FileSystemDirectory) {
                l_dir = (FileSystemDirectory)l_entry;
            } else if (l_entry instanceof FileSystemFile) {
                String l_parentPath = FileSystemUtil.getParentFullName(l_entry.getName());
                l_dir = (FileSystemDirectory)FileSystem.findEntry(getVServer(), l_parentPath, false, getContext());
            }
        }

        return l_dir;
    }

    /**
     * A value object classes to store upload information. MultipleUploadActions that override doUpload may want to
     * store files in this format to display upload status.
     */
    protected static class UploadFileData {
        private String m_entryName;
        private String m_errorMsg;
        private String m_size;

        public UploadFileData(String p_entryName, String p_error, String p_size) {
            m_entryName = p_entryName;
            m_errorMsg = p_error;
            m_size = p_size;
        }

        /** @return The name of the file that was attempted to be uploaded. */
        public String getEntryName() {
            return m_entryName;
        }

        /**
         * @return An error message to display in an unsuccessful upload. If null, it is successful.
         */
        public String getError() {
            return m_errorMsg;
        }

        /** @return A String that displays the file size of the uploaded file. */
        public String getSize() {
            return m_size;
        }
    }

    // Instance variables
    private MultipartContentHandler m_handler;
    protected ArrayList<UploadFileData> m_files;
    protected ArrayList<FileSystemEntry> m_fileSystemEntries;
}
