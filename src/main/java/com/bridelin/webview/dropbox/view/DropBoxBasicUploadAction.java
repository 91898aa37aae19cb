package com.bridelin.webview.dropbox.view;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.SessionManager;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.UserPreferences;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.actions.MultipleUploadAction;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.dropbox.DropBoxEntry;
import com.bridelin.webview.dropbox.DropBoxException;
import com.bridelin.webview.dropbox.DropBoxFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Action to handle the upload pages (basic or advanced, when they're enabled) for drop boxes.
 */
public class DropBoxBasicUploadAction extends MultipleUploadAction
{

    /**
     * Every form action and page URL in this class is built under this path.
     */
    public static final String ACTION_PATH = "dropBoxBasicUpload";

    /**
     * Displays the basic or advanced upload, depending on the upload mode
     * that the user prefers.
     */
    @Override
    public String execute()
    {
        // The advanced page is shown only when the user prefers it and WebDAV is enabled.
        // Otherwise the basic page is shown, even if the stored preference is advanced.
        if("uploadAdvanced".equals(UserPreferences.getUploadMode(getUserBase(), getContext())) && Parameters.isWebdavEnabled())
        {
            return doAdvancedUploadPage();
        }
        else
        {
            return doBasicUploadPage();
        }
    }

    /**
     * Displays the basic upload page.
     */
    public String doBasicUploadPage()
    {
        m_isAdvancedMode = false;
        m_jspPath = "/WEB-INF/webview/dropboxBasicUploadControls.jsp";
        m_callback = "xy.app.runBasicUploadControls();";
        // The basic page posts back to doUpload, carrying the security token.
        m_formAction = BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doUpload", getSecurityToken());

        //save the user's preferred mode
        UserPreferences.setUploadMode(getUserBase(), "uploadBasic", getContext());

        return SUCCESS;
    }

    /**
     * Displays the advanced (Java) upload applet.
     */
    public String doAdvancedUploadPage()
    {
        m_isAdvancedMode = true;
        m_jspPath = "/WEB-INF/webview/dropboxAdvancedUpload.jsp";
        m_callback = "xy.app.runAdvancedUpload();";

        //save the user's preferred mode
        UserPreferences.setUploadMode(getUserBase(), "uploadAdvanced", getContext());

        return SUCCESS;
    }


    /**
     * Displays the upload success page for an advanced upload.  Submits the newly
     * uploaded files to the drop box for the user and sets up the form action
     * for the description page.
     */
    public String doSuccessPage()
    {
        m_isAdvancedMode = true;
        m_jspPath = "/WEB-INF/webview/dropboxAdvancedUpload.jsp";
        m_callback = "xy.app.runAdvancedUpload();";

        // No files are read when the drop box cannot be loaded.
        DropBox l_box = loadBox();
        if(l_box == null)
        {
            setErrorMessage(getText("XM_ERROR_COULD_NOT_FIND_DROPBOX"));
            return ERROR;
        }

        // Holds the name of the last file read, for use in the permissions error message. It stays
        // null if the failure happens before any file is read.
        String l_fullpath = null;
        try
        {
            // Both lists are rebuilt on every call, so nothing carries over from an earlier
            // request.
            m_files = new ArrayList<UploadFileData>();
            m_fileSystemEntries = new ArrayList<FileSystemEntry>();
            for(FileSystemEntry l_file : getNewFiles(l_box))
            {
                l_fullpath = l_file.getName();
                m_files.add(new UploadFileData(l_fullpath, null,
                        ServletUtil.getPrintableNumberBytes(l_file.getEntrySize(), getMessageBundle())));
                m_fileSystemEntries.add(l_file);
            }

            // All new files go to processSubmission in one call, only after every file has been
            // read.
            l_box.processSubmission(getUserBase().getPrincipalID(), m_fileSystemEntries.toArray(new FileSystemEntry[m_fileSystemEntries.size()]), getContext());
        }
        catch(EntryPermissionDeniedException l_ere)
        {
            setErrorMessage(getText("XM_ERROR_DROPBOX_SUBMISSION_FAILED_PERMISSIONS", new String[] { l_fullpath }));
            return ERROR;
        }
        catch(BridelinException l_xe)
        {
            WebviewUtil.log("DropBoxBasicUploadAction:149", "Unexpected exception processing uploaded files", l_xe);
            setErrorMessage(getText("UNKNOWN_ERROR"));
            return ERROR;
        }

        // The success page and its description form action are set only once the submission has
        // gone through.
        m_callback = "xy.app.runSuccessPage();";
        m_jspPath = "/WEB-INF/webview/dropboxUploadSuccess.jsp";
        m_formAction = BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doDescriptionPage", getSecurityToken());

        return SUCCESS;
    }

    /**
     * Uploads the files (the uploading code in {@link MultipleUploadAction}
     * takes care of the actual upload), submits them to the dropbox,
     * and sets up the form action for the description page.
     */
    @Override
    public String doUpload()
    {
        // Set first so that every error return below posts the page back to doUpload again.
        m_formAction = BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doUpload", getSecurityToken());

        String l_result = null;
        try
        {
            // Any exception from the upload, runtime ones included, becomes a generic error. The
            // drop box is then not loaded.
            l_result = super.doUpload();
        }
        catch (Exception l_e)
        {
            WebviewUtil.log("DropBoxBasicUploadAction:65", "Unexpected exception uploading files into dropbox", l_e);
            setErrorMessage(getText("UNKNOWN_ERROR"));
            return ERROR;
        }

        // A non-success result from the upload is passed through unchanged, and nothing is
        // submitted to the drop box.
        if(!SUCCESS.equals(l_result))
        {
            return l_result;
        }

        DropBox l_box = loadBox();
        if(l_box == null)
        {
            setErrorMessage(getText("XM_ERROR_COULD_NOT_FIND_DROPBOX"));
            return ERROR;
        }

        try
        {
            // This submits the entries the upload step just stored.
            l_box.processSubmission(getUserBase().getPrincipalID(), getFileSystemEntries(), getContext());
        }
        catch(BridelinException l_xe)
        {
            WebviewUtil.log("DropBoxBasicUploadAction:85", "Unexpected exception processing uploaded files", l_xe);
            setErrorMessage(getText("UNKNOWN_ERROR"));
            return ERROR;
        }

        m_callback = "xy.app.runSuccessPage();";
        m_jspPath = "/WEB-INF/webview/dropboxUploadSuccess.jsp";
        m_formAction = BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doDescriptionPage", getSecurityToken());

        return SUCCESS;
    }

    /**
     * Sets up the config for the describe pages for the files.
     *
     * @return  success
     */
    public String doDescriptionPage()
    {
        m_jspPath = "/WEB-INF/webview/dropboxDescribeFiles.jsp";
        m_callback = "xy.app.runDescriptionPage();";
        m_formAction = BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doSaveDescriptions", getSecurityToken());

        // With no uploaded names the description data stays unset. getDescriptionData then gives
        // an empty list.
        if(getUploadedFileNames() != null && getUploadedFileNames().length > 0)
        {
            m_descriptionData = new ArrayList<DropBoxDescriptionData>();
            for(String l_filename : getUploadedFileNames())
            {
                m_descriptionData.add(new DropBoxDescriptionData(l_filename, null));
            }
        }

        return SUCCESS;
    }


    /**
     * Takes the filenames and descriptions sent back from the page and saves
     * the descriptions on the files.
     *
     * @return  success or error
     */
    public String doSaveDescriptions()
    {
        // Error returns below show the description page again, posting back here.
        m_formAction = BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doSaveDescriptions", getSecurityToken());
        m_jspPath = "/WEB-INF/webview/dropboxDescribeFiles.jsp";
        m_callback = "xy.app.runDescriptionPage();";

        DropBox l_box = loadBox();
        if(l_box == null)
        {
            setErrorMessage(getText("XM_ERROR_COULD_NOT_FIND_DROPBOX"));
            return ERROR;
        }

        String l_fullpath = null;
        // save the descriptions
        try
        {
            // Descriptions are saved one file at a time. A failure part way leaves the earlier
            // descriptions saved.
            for(DropBoxDescriptionData l_filedata : getDescriptionData())
            {
                l_fullpath = l_filedata.getEntryName();
                FileSystemEntry l_entry = FileSystem.getEntry(getVServer(), l_fullpath, true, getContext());
                DropBoxEntry l_dbEntry = new DropBoxEntry(l_entry, getVServer(), getContext());
                l_dbEntry.setDescription(l_filedata.getDescription());
                l_dbEntry.saveProperties(l_entry, getContext());
            }
        }
        catch(EntryPermissionDeniedException l_ere)
        {
            setErrorMessage(getText("XM_ERROR_DROPBOX_SUBMISSION_FAILED_PERMISSIONS", new String[] { l_fullpath }));
            return ERROR;
        }
        catch(BridelinException l_xe)
        {
            WebviewUtil.log("DropBoxBasicUploadAction:109", "Unexpected exception setting descriptions on submissions", l_xe);
            setErrorMessage(getText("UNKNOWN_ERROR"));
            return ERROR;
        }

        // The page closes only after every description was saved.
        m_callback = "xy.app.doCancel();";

        return SUCCESS;
    }

    public String getFormAction()
    {
        return m_formAction;
    }

    public String getJspPath()
    {
        return m_jspPath;
    }

    public String getCallback()
    {
        return m_callback;
    }

    public String getHelpUrl()
    {
        return getHelpRoot() + "/using_dropbox.htm";
    }

    /**
     * Sets up the page config data.  The upload info message depends on the
     * page being displayed.  Information for the applet is always added.
     * @return  the config data
     */
    public JSONObject getConfig()
    {
        JSONObject l_config = new JSONObject();

        // Any failure is logged and the config built so far is returned. No error is shown to the
        // user.
        try
        {
            l_config.put("entryName", getEntryName());
            l_config.put("returnURL", getUrlFactory().getViewDropBoxURL(getDropBoxPath()));

            if(getErrorMessage() != null)
            {
                l_config.put("errorMessage", getErrorMessage());
            }
            l_config.put("callback", m_callback);

            // In basic mode without WebDAV no upload info message is sent, because the advanced
            // page cannot be offered.
            if(m_isAdvancedMode)
            {
                l_config.put("message", getText("ADVANCED_UPLOAD_INFO", new String[] { getBasicUploadURL() }));
            }
            else if(Parameters.isWebdavEnabled())
            {
                l_config.put("message", getText("BASIC_UPLOAD_INFO", new String[] { getAdvancedUploadURL() }));
            }

            JSONObject l_appletConfig = new JSONObject();
            l_appletConfig.put("codeBase", getServerURL() + getServletRoot());
            // The applet reuses the user's current session and its cookie name, so its uploads run
            // as this user.
            l_appletConfig.put("sessionID", SessionManager.findValidSession(getUserBase(), getContext().getContextConfigData()));
            l_appletConfig.put("serverURL", getWebDAVURL());
            l_appletConfig.put("targetDir", getEntryName());
            l_appletConfig.put("languageCode", getLanguageCode());
            l_appletConfig.put("timeZoneID", getUserBase().getDateFormat().getTimeZone().getID());
            l_appletConfig.put("altMessage", getText("NO_JAVA_PLUGIN_MESSAGE"));
            // After all its uploads, the applet goes back to doSuccessPage.
            l_appletConfig.put("goBackURI", getServerURL() + getSuccessPageURL());
            l_appletConfig.put("sessionIDCookieName", WebviewUtil.getCookieName(getHttpServletRequest()));

            l_config.put("appletConfig", l_appletConfig);
        }
        catch(Exception l_ex)
        {
            WebviewUtil.log("DropBoxUploadWizard:55", "Error getting page config JSON", l_ex);
        }

        return l_config;

    }

    /**
     * Sets up the page language strings.
     * @return  the strings
     */
    public JSONObject getMessageBundleStrings()
    {
        JSONObject l_json = new JSONObject();

        // Any failure is logged, and the strings added so far are still returned.
        try
        {
            l_json.put("ADD_FILE", getText("ADD_FILE"));
            l_json.put("START_UPLOAD", getText("START_UPLOAD"));
            l_json.put("XM_DROPBOX_FILES_UPLOADED", getText("XM_DROPBOX_FILES_UPLOADED"));
            l_json.put("NEXT", getText("NEXT"));
            l_json.put("FINISH", getText("FINISH"));
            l_json.put("CANCEL", getText("CANCEL"));
            l_json.put("CLEAR_UPLOAD_FILE_QUEUE", getText("CLEAR_UPLOAD_FILE_QUEUE"));
            l_json.put("XM_DROPBOX_YOU_MAY_ENTER_DESCRIPTIONS", getText("XM_DROPBOX_YOU_MAY_ENTER_DESCRIPTIONS"));
            l_json.put("XM_ALT_REMOVE_FILE", getText("XM_ALT_REMOVE_FILE"));
            l_json.put("FILE_NAME", getText("FILE_NAME"));
        }
        catch(Exception l_ex)
        {
            WebviewUtil.log("DropBoxUploadWizard:65",  l_ex);
        }

        return l_json;
    }

    public void setUploadedFileNames(String[] p_filenames)
    {
        m_uploadedFileNames = p_filenames;
    }

    public String[] getUploadedFileNames()
    {
        return m_uploadedFileNames;
    }

    public List<DropBoxDescriptionData> getDescriptionData()
    {
        // Never returns null, so doSaveDescriptions can loop over it without a check.
        if(m_descriptionData == null)
        {
            m_descriptionData = new ArrayList<DropBoxDescriptionData>();
        }
        return m_descriptionData;
    }

    public void setDescriptionData(List<DropBoxDescriptionData> p_data)
    {
        m_descriptionData = p_data;
    }

    /**
     * Gets the full path to the drop box (note: not to the submissions folder
     * or a submitter's submission folder, just the entry name of the drop box
     * itself).
     *
     * @return  the full path
     */
    public String getDropBoxPath()
    {
        // The entry name is one level below the drop box, so its parent is the drop box path.
        return FileSystemUtil.getParentFullName(getEntryName());
    }

    /**
     * Gets a unique file name for the submission in the target directory.
     */
    @Override
    protected String computeFileName(String p_fileName) throws BridelinException
    {
        // Each uploaded file gets a name that is unique among the submissions in the target
        // directory.
        return DropBox.getUniqueFileNameForSubmission(getContext(), getVServer(), getTargetDirectory(), p_fileName);
    }

    @Override
    protected void handleUploadException(Exception p_e, String p_filename, FileSystemDirectory p_targetDir) throws Exception
    {
        // A duplicate entry is recorded as a per-file error. Every other exception goes to the
        // default handling.
        if (p_e instanceof DuplicateEntryException)
        {
            attachFileToError("XM_ERROR_DROPBOX_OVERWRITE_NOT_POSSIBLE", p_filename);
        }
        else
        {
            super.handleUploadException(p_e, p_filename, p_targetDir);
        }
    }

    /**
     * Loads the dropbox associated with the current entry name
     * @return  the dropbox or null if it could not be loaded
     */
    private DropBox loadBox()
    {
        return ViewDropBox.loadDropBox(this);
    }

    /**
     * Url to the basic upload page
     */
    private String getBasicUploadURL()
    {
        return BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doBasicUploadPage", getSecurityToken());
    }

    /**
     * Url to the advanced (java) applet upload page
     */
    private String getAdvancedUploadURL()
    {
        return BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doAdvancedUploadPage", getSecurityToken());
    }

    /**
     * Url to the upload success page for the advanced applet (the page it will
     * redirect to when all of the files are uploaded)
     */
    private String getSuccessPageURL()
    {
        // The added uniquifier makes each success URL differ between requests.
        return BridelinAction.getActionPath(getEntryName(), ACTION_PATH, "doSuccessPage", getSecurityToken()) + "&uniq=" + WebviewUtil.getUniquifier();
    }

    /**
     * Gets the files in the target directory (upload directory for dropbox)
     * that are not yet among the user's earlier submissions.
     * @return  the new entries in the dropbox
     * @throws BridelinException if the entries could not be read
     */
    private ArrayList<FileSystemEntry> getNewFiles(DropBox p_box) throws BridelinException
    {
        // getNewFiles lists the target directory's contents, so the entry must be a directory.
        if(!(getEntry() instanceof FileSystemDirectory))
        {
            throw new DropBoxException("Programmer error: entry is not a FileSystemDirectory", getContext());
        }

        // get the names of the earlier submissions so they are left out
        HashMap<String, String> l_oldSubmissions = new HashMap<String, String>();
        // Creates the user's submission folder if it does not exist yet, so a first-time submitter
        // has no earlier names.
        DropBoxFolder l_folder = p_box.getOrCreateUserFolder(getUserBase().getPrincipalID(), getVServer(), getContext());
        for(DropBoxEntry l_entry : l_folder.getContents(getContext()))
        {
            l_oldSubmissions.put(l_entry.getFileSystemEntry(getContext()).getName(), null);
        }

        ArrayList<FileSystemEntry> l_newFiles = new ArrayList<FileSystemEntry>();
        FileSystemDirectory l_dir = (FileSystemDirectory)getEntry();
        FileSystemEntry[] l_allEntries = l_dir.getReadableDirectoryContents(false, false);
        for(FileSystemEntry l_entry : l_allEntries)
        {
            // Files are matched by name only. A new file with the same name as an earlier
            // submission is treated as old and left out.
            if(!l_oldSubmissions.containsKey(l_entry.getName()))
            {
                l_newFiles.add(l_entry);
            }
        }

        return l_newFiles;
    }


    /**
     * The callback function name to run upon the current page completing.
     */
    private String m_callback = "xy.app.runBasicUploadControls();";
    private String m_jspPath = "/WEB-INF/webview/dropboxBasicUploadControls.jsp";
    private String m_formAction;
    private boolean m_isAdvancedMode = false;
    private String[] m_uploadedFileNames;
    private List<DropBoxDescriptionData> m_descriptionData;

    // our version ID
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/view/DropBoxBasicUploadAction.java#1 $");
    }
}
