/*
 * Supplies a modal dialog for browsing and picking files or directories, either to fill a page URL
 * field or to insert a link or image into the web editor. Two flags drive the dialog: the
 * return-to-web-editor flag and the integer selection mode. Together they choose the header text
 * and the mode and link-source values in the browse-modal JSON config. The JSP, help file and
 * OK/Cancel buttons are supplied only on the first, non-postback render. Static builders produce
 * the dialog's URL, whose query parameter names match this class's setter properties.
 */
package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import org.json.JSONObject;

public class ModalBrowserAction extends ModuleResult {
    static {
        com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/ModalBrowserAction.java#1 $");
    }

    public String execute() {
        // The help file is set only on the initial render, so postback requests leave it
        // unchanged.
        if (!isPostback()) {
            setHelpFile("insert.htm");
        }
        return SUCCESS;
    }

    @Override
    public String getJspPath() {
        // A postback gets a null JSP path, while the first request gets the browse modal page.
        if (!isPostback()) {
            return "/WEB-INF/webview/modal/browsemodal.jsp";
        }
        return null;
    }

    @Override
    public String getHeader() {
        String l_header = "";
        // The web editor flag is checked first, so the directory-only mode is ignored in that
        // case: selection mode 1 with returnToWebEditor true yields CREATE_LINK, while mode 1 with
        // the flag false yields SELECT_DIR.
        if (m_returnToWebEditor) {
            if (getIsImageMode()) {
                l_header = "INSERT_IMAGE";
            } else {
                l_header = "CREATE_LINK";
            }
        }
        else if (getIsDirectoryOnlyMode()) { 
           l_header = "SELECT_DIR"; 
        } else { 
           l_header = "SELECT_FILE_OR_DIR"; 
        } 
        // The localized text is quoted as a JSON string literal, and getTitle returns this same
        // quoted value.
        return JSONObject.quote(getText(l_header));
    }

    public JSONObject getBrowseModalConfig() {
        JSONObject l_config = new JSONObject();

        try {
            // Link source and return mode follow the same flags as the header: web editor plus
            // image mode gives WEBEDITOR_IMAGE, web editor otherwise gives WEBEDITOR_LINK, and no
            // web editor gives URLFIELD with SELECTED_FILE as the link source.
            putJsonEntry(l_config, "defaultLinkSource", getReturnToWebEditor()
                ? JsonUtil.getUnescapedJS("xy.BrowseModal.SELECTION_TYPES.URL")
                : JsonUtil.getUnescapedJS("xy.BrowseModal.SELECTION_TYPES.SELECTED_FILE"));
            putJsonEntry(l_config, "valueReturnMode", getReturnToWebEditor()
                ? (getIsImageMode()
                    ? JsonUtil.getUnescapedJS("xy.BrowseModal.VALUE_RETURN_MODES.WEBEDITOR_IMAGE")
                    : JsonUtil.getUnescapedJS("xy.BrowseModal.VALUE_RETURN_MODES.WEBEDITOR_LINK"))
                : JsonUtil.getUnescapedJS("xy.BrowseModal.VALUE_RETURN_MODES.URLFIELD"));
            putJsonEntry(l_config, "urlField", getUrlField());
            // The upload URL targets uploadTargetDirName, which is an empty string unless a caller
            // sets it.
            putJsonEntry(l_config, "uploadURL", getSimpleUploadURL());           
            putJsonEntry(l_config, "connectionFailureMessage", getText("CONNECTION_FAILURE"));
            putJsonEntry(l_config, "servletRoot", getServerURL() + WebviewUtil.getWebdavServletOutPrefix());
        } catch (Exception l_e) {
            WebviewUtil.log("ModalBrowserAction:getBrowseModalConfig()", "failed to load JSON config data", l_e);
        }

        return l_config;
    }

    public JSONObject getFileSystemBrowserConfig() {
        JSONObject l_config = new JSONObject();

        try {
            // These element ids are fixed, so the page markup must provide elements with exactly
            // these names.
            putJsonEntry(l_config, "dataUrl", getUrlFactory().getFileSystemBrowserURL());
            putJsonEntry(l_config, "containerId", "bookmarkTreeDiv");
            putJsonEntry(l_config, "browseButtonId", "browseButtonId");
            putJsonEntry(l_config, "formInputId", "selected_file");
            putJsonEntry(l_config, "appendEntry", false);
            putJsonEntry(l_config, "includeServerPath", getIncludeServerPath());
        }catch (Exception l_e) {
            WebviewUtil.log("ModalBrowserAction:getFileSystemBrowserConfig()", "failed to load JSON config data", l_e);
        }

        return l_config;
    }

    // XModule support methods
    @Override
    public String getTitle() {
        return getHeader();
    }

    @Override
    public XModuleButton[] getButtons() {
        // Only the first render gets buttons, each running a client script call; OK passes true
        // and Cancel false as the second constructor argument.
        if (!isPostback()) {
           return new XModuleButton[] {
                  new XModuleButton(getText("OK"), true, 
                     XModuleButton.Section.RIGHT, "xy.bmapp.processForm();"),
                  new XModuleButton(getText("CANCEL"), false,
                     XModuleButton.Section.LEFT, "xy.bmapp.cancel();")
             };
        }
        return null;
    }
    public static String getModalBrowserURL(String p_expandedEntryPath, boolean p_returnToWebEditor,
        int p_selectionMode, boolean p_includeServerPath, String p_uploadTargetDirName, String p_urlField,
        String p_labelField, String p_securityToken) {
        // Each optional parameter is appended only when non-null, and string2HttpSafe encodes its
        // value. For example, urlField "a" with other strings null, includeServerPath false and
        // mode 2 appends "&urlField=a&returnToWebEditor=false&selectionMode=2".
        StringBuffer l_ret = new StringBuffer(getActionPath(p_expandedEntryPath, "modalBrowse", p_securityToken));

        if (p_urlField != null) {
            l_ret.append("&urlField=").append(ServletUtil.string2HttpSafe(p_urlField));
        }
        if (p_labelField != null) {
            l_ret.append("&labelField=").append(ServletUtil.string2HttpSafe(p_labelField));
        }
        if (p_uploadTargetDirName != null) {
            l_ret.append("&uploadTargetDirName=").append(ServletUtil.string2HttpSafe(p_uploadTargetDirName));
        }
        if (p_includeServerPath) {
            l_ret.append("&includeServerPath=true");
        }

        // returnToWebEditor and selectionMode are always appended, even when they equal the
        // defaults.
        l_ret.append("&returnToWebEditor=").append(p_returnToWebEditor);
        l_ret.append("&selectionMode=").append(p_selectionMode);

        return l_ret.toString();
    }

    public static String getBrowserAction(String p_entryName, String p_stk, int p_mode) {
        // The entry name serves as both the expanded path and the upload target, web editor return
        // and server path are forced on, and the default field names are used.
        return getModalBrowserURL(p_entryName, true, p_mode, true, p_entryName, DEFAULT_URLFIELD_NAME,
            DEFAULT_LABELFIELD_NAME, p_stk);
    }

    @Override
    public String getEntryName() {
        String l_entry = super.getEntryName();
        // A null or whitespace-only entry falls back to the user's home directory. If that lookup
        // throws, the failure is traced and the original null or blank value is returned.
        if ((l_entry == null) || (l_entry.trim().length() == 0)) {
            try {
                l_entry = getUserBase().getHomeDirectoryName();
            } catch (BridelinException l_xe) {
                WebuiLog.logTrace("LinkBrowserAction:45", "Got exception looking up user's home directory: "
                    + l_xe.getMessage());
            }
        }
        return l_entry;
    }

    // getters and setters
    public String getUploadTargetDirName() {
        return m_uploadTargetDirName;
    }

    public void setUploadTargetDirName(String p_dir) {
        m_uploadTargetDirName = p_dir;
    }

    public String getUrlField() {
        return m_urlField;
    }

    public void setUrlField(String p_fieldname) {
        m_urlField = p_fieldname;
    }

    public String getLabelField() {
        return m_labelField;
    }

    public void setLabelField(String p_fieldname) {
        m_labelField = p_fieldname;
    }

    public boolean getReturnToWebEditor() {
        return m_returnToWebEditor;
    }

    public boolean getIsImageMode() {
        // Image mode covers modes 3 and 4, and upload mode covers 2 and 3, so mode 3 counts as
        // both.
        return (m_selectionMode == MODE_SELECT_WITH_UPLOAD_FOR_IMAGES) || (m_selectionMode == MODE_SELECT_FOR_IMAGES);
    }

    public boolean getIsDirectoryOnlyMode() {
       return m_selectionMode == MODE_SELECT_DIRS_ONLY;
    }

    public boolean getIsUploadMode() {
        return (m_selectionMode == MODE_SELECT_WITH_UPLOAD) || (m_selectionMode == MODE_SELECT_WITH_UPLOAD_FOR_IMAGES);
    }

    public void setReturnToWebEditor(boolean p_return) {
        m_returnToWebEditor = p_return;
    }

    public int getSelectionMode() {
        return m_selectionMode;
    }

    public void setSelectionMode(int p_mode) {
        m_selectionMode = p_mode;
    }

    public boolean getIncludeServerPath() {
        return m_includeServerPath;
    }

    public void setIncludeServerPath(boolean p_include) {
        m_includeServerPath = p_include;
    }

    public String getSimpleUploadURL () {
        // The upload URL uses this action's own security token, not one passed in by a caller.
        return getActionPath(getUploadTargetDirName(), "simpleUpload", getSecurityToken());
    }
   
    // Instance variables
    private boolean m_returnToWebEditor = true;
    private String m_urlField = DEFAULT_URLFIELD_NAME;
    private String m_labelField = DEFAULT_LABELFIELD_NAME;
    private String m_uploadTargetDirName = "";
    private int m_selectionMode = DEFAULT_MODE;
    private boolean m_includeServerPath = false;

    // static final variables
   public static final int MODE_SELECT_FILES_AND_DIRS = 0; 
   /**
    * Values 0 to 4 travel as the selectionMode URL parameter. A value outside this range matches
    * none of the mode checks and is treated like mode 0.
    */
   public static final int MODE_SELECT_DIRS_ONLY = 1; 
    public static final int MODE_SELECT_WITH_UPLOAD = 2;
    public static final int MODE_SELECT_WITH_UPLOAD_FOR_IMAGES = 3;
    public static final int MODE_SELECT_FOR_IMAGES = 4;

    public static final int DEFAULT_MODE = MODE_SELECT_FILES_AND_DIRS;

    /**
     * These names are the initial field values and also what getBrowserAction puts into the URL.
     */
    private static final String DEFAULT_URLFIELD_NAME = "link_url";
    private static final String DEFAULT_LABELFIELD_NAME = "link_label";
}
