package com.bridelin.webview.wiki;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * <p>Wiki Page Panel to display a set of files
 *
 * <p>This class handles the generation of HTML for a panel which can be
 * embedded into a wiki page.
 */

public class FilesPanel extends PanelImpl implements EmbeddablePanel
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/FilesPanel.java#1 $");
    }

    //Handle a callback for the publish page edit.
    public void editCallback(Map<String, Object> p_editData, String p_publishedEntryPathName) throws BridelinException
    {
        // The superclass handles its share of the edit data first. setModifiedValues keeps the raw
        // request values so getPanelParameters can pass them on later.
        super.editCallback(p_editData, p_publishedEntryPathName);
        setModifiedValues(p_editData);

        String[] l_tmp = (String[])p_editData.get(FILES_TITLE_PREFIX + getPanelNumber());
        //Get the new panel title from the request, if it exists.
        if (l_tmp != null && l_tmp[0] != null)
            m_title = l_tmp[0];

        //Remove any files from the directory that might have been removed.
        l_tmp = (String[])p_editData.get(FILES_REMOVE_PREFIX + getPanelNumber());
        if(l_tmp != null && l_tmp[0] != null)
        {
            // The folder has to be loaded before the removal loop, because isInFilesFolder returns
            // false while m_folder is null, and then no file would be deleted.
            String[] l_folderTmp = (String[])p_editData.get(FILES_FOLDER_PREFIX + getPanelNumber());
            if (l_folderTmp != null && l_folderTmp[0] != null)
                loadFilesPanelFolder(l_folderTmp[0]);

            // The removal field holds a comma-separated list of entry IDs. An ID that resolves to
            // nothing, or to a file outside this panel's folder, is skipped.
            String[] l_removeIDs = l_tmp[0].split(",");
            for(String l_removeID : l_removeIDs)
            {
                FileSystemFile l_removeFile = (FileSystemFile)FileSystem.findEntryFromEntryID(l_removeID, false, getContext());
                // Deletion is limited to entries whose path starts with this panel's folder path
                // plus "/", so an ID that points elsewhere cannot remove an unrelated file.
                if(l_removeFile != null && isInFilesFolder(l_removeFile))
                    l_removeFile.delete();
            }
        }

        // check if the embed checkbox is checked, for this panel
        l_tmp = (String[])p_editData.get("panel_is_embedded_" + getPanelNumber());
        // The embed flag changes only when the field is present. A missing field keeps the
        // previous value rather than resetting it to false.
        if (l_tmp != null && l_tmp[0] != null)
            m_embedded = Boolean.valueOf(l_tmp[0]).booleanValue();

        l_tmp = (String[])p_editData.get(FILES_FOLDER_PREFIX + getPanelNumber());
        if (l_tmp != null && l_tmp[0] != null)
        {
            String l_folderName = l_tmp[0];
            //Get the files folder for this wiki page.
            loadFilesPanelFolder(l_folderName);
            FileSystemFile[] l_files = WikiUtil.getAllFiles(m_folder);
            String l_caption = "";
            for (int i=0; i < l_files.length; i++)
            {
                // Caption fields are keyed by each file's name relative to the panel folder, so
                // these keys must match the ones getCaptionInputName produced when the edit form
                // was rendered.
                l_tmp = (String[]) p_editData.get(getCaptionInputName(l_files[i]));
                // Get the files caption and set it
                if (l_tmp != null && l_tmp.length > 0)
                {
                    l_caption = l_tmp[0];
                    // An empty caption is ignored. An existing description therefore cannot be
                    // cleared through this form.
                    if (l_caption != null && !l_caption.equals(""))
                        l_files[i].setDescription(l_caption);
                }
            }
        }
    }

    //Get the HTML to render the edit widget for this panel.
    public String getEditHtml()
    {
        StringBuffer l_buffer = new StringBuffer(super.getEditHtml());

        // A panel with no folder yet gets a new one when its edit form is first rendered. If
        // creation fails, the error is only logged and m_folder is still null below.
        if (m_folder == null)
        {
            try
            {
                createFilesPanelFolder();
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("FilePanel:91", "Error creating FilesPanel Folder", l_xe);
            }
        }

        //Add the listing of files
        l_buffer.append(getListingEditHtml());
        // The folder's base name goes into a hidden field so that editCallback can find the same
        // folder when the form is submitted.
        l_buffer.append(getPanelNumberHiddenInput(FILES_FOLDER_PREFIX, FileSystemUtil.getBaseName(m_folder.getName())));
        l_buffer.append(getPanelNumberHiddenInput(FILES_TITLE_PREFIX, HTMLValidator.htmlEscape(m_title)));
        return l_buffer.toString();
    }

    //Get the JavaScript for this edit panel.
    public String getEditScript()
    {
        //Files panel doesn't need an edit script.
        return "";
    }

    //Get the text to render to the user for this panel.
    public String getPublishHtml() throws BridelinException
    {
        // When the content has not changed in this edit, the panel state is reloaded from the
        // page's stored configuration before the HTML is built.
        if(!m_contentChanged)
        {
            FileSystemEntry l_entry = getPublishedEntry();
            loadFromPublishedEntry(l_entry);
        }

        StringBuffer l_buffer = new StringBuffer();

        l_buffer.append("<br clear=\"all\">\n");
        l_buffer.append("<div class=\"wiki_panelText\">");
        //Create a div for the panel.  The listFiles script will populate this div.
        l_buffer.append("<div id=");
        l_buffer.append("filespaneldiv_");
        l_buffer.append(getPanelNumber());
        l_buffer.append(">");
        l_buffer.append(getMessageBundle().getString("LOADING_FILES_LIST"));
        l_buffer.append("</div>\n");
        l_buffer.append("</div>\n");
        //Add listFiles function for this files panel to find the files from the server
        l_buffer.append("<script>javascript:listFiles_");
        l_buffer.append(getPanelNumber());
        l_buffer.append("();</script>\n");


        return l_buffer.toString();
    }

    /**
     * Get the JavaScript for this publish panel.
     * 
     * This script fetches the listing of the files for this panel from the server.
     */
    public String getPublishScript()
    {
        StringBuffer l_buffer = new StringBuffer("<script type=\"text/javascript\">\n");
        l_buffer.append("function listFiles_");
        l_buffer.append(getPanelNumber());
        l_buffer.append("(){\n");
        // The server receives the current page path as entryName, together with the folder base
        // name and panel number in the query string.
        l_buffer.append("  var postdata = \"entryName=\" + document.location.pathname;\n");
        l_buffer.append("  var fetchArguments = new Bridelin.Wiki.FetchArguments(");
        l_buffer.append("document.getElementById('");
        l_buffer.append("filespaneldiv_");
        l_buffer.append(getPanelNumber());
        l_buffer.append("'), \"");
        l_buffer.append(getMessageBundle().getString("CONNECTION_FAILURE"));
        l_buffer.append("\");\n");
        l_buffer.append("  Bridelin.Wiki.fetchDataIntoDiv(\"");
        l_buffer.append(BridelinAction.getActionPath(null, "filesPanel", null));
        l_buffer.append("?filesFolder=");
        // Only the base name is sent, and it is made HTTP-safe, so a folder name with special
        // characters still survives the query string.
        l_buffer.append(ServletUtil.string2HttpSafe(FileSystemUtil.getBaseName(m_folder.getName())));
        l_buffer.append("&panelNum=");
        l_buffer.append(getPanelNumber());
        l_buffer.append("\", postdata, fetchArguments);\n");
        l_buffer.append("}\n");
        l_buffer.append("</script>\n");
        return l_buffer.toString();
    }

    //Load the FilesPanel with values from an associated wiki page.
    public void loadFromPublishedEntry(FileSystemEntry p_entry) throws BridelinException
    {
        super.loadFromPublishedEntry(p_entry);

        //Get the wiki panel config from the wiki page
        Properties l_properties = WikiUtil.getWikiConfig(p_entry, FILES_CONFIG_PREFIX + getPanelNumber(), getContext());

        //From the configuration, set the Files Panels values
        m_title = l_properties.getProperty(FILES_TITLE_PREFIX + getPanelNumber());
        String l_folderName = l_properties.getProperty(FILES_FOLDER_PREFIX + getPanelNumber());
        // A missing flag reads as null, and Boolean.valueOf(null) gives false, so older
        // configurations with no flag load as not embedded.
        m_embedded = Boolean.valueOf(l_properties.getProperty("panel_is_embedded_" + getPanelNumber())).booleanValue();
        loadFilesPanelFolder(l_folderName);
        // A configured folder that no longer exists makes loading fail rather than render an empty
        // panel.
        if (m_folder == null)
        {
            throw new StorageServerException("FilesPanel:103 FilesPanel Directory not found " + m_wikiDir.getName() + "/" + l_folderName, m_context);
        }
    }

    /**
     * Persists the title, folder name, and a flag indicating if the contents are
     * embedded to the Files Panel. Persists this to the published wiki page.
     *
     * @param p_entry the published wiki page.
     */
    public void publishCallback(FileSystemEntry p_entry) throws BridelinException
    {
        Properties l_properties = new Properties();
        l_properties.setProperty(FILES_TITLE_PREFIX + getPanelNumber(), m_title);
        // Only the base name is stored. loadFilesPanelFolder rebuilds the full path under the wiki
        // directory when the page is loaded.
        l_properties.setProperty(FILES_FOLDER_PREFIX + getPanelNumber(), FileSystemUtil.getBaseName(m_folder.getName()));
        l_properties.setProperty("panel_is_embedded_" + getPanelNumber(), String.valueOf(isEmbedded()));

        //Store the panels modified field values as a wiki config.
        WikiUtil.setWikiConfig(p_entry, FILES_CONFIG_PREFIX + getPanelNumber(), l_properties, getContext());
    }

    /**
     * Get the parameters for the panel.
     *
     * The parameters should also include any files directories
     * and caption values that need to be persisted even if they
     * are not shown by the panel HTML being created.
     */
    public Map<String, Object> getPanelParameters()
    {
        //Save what was sent in
        Map<String, Object> l_params = new HashMap<>();
        // Copying the modified request values first lets the explicit folder, title and flag
        // entries below override any value with the same key.
        l_params.putAll(getModifiedParams());

        //Add the Files folder for this panel to the parameters
        l_params.put(FILES_FOLDER_PREFIX + getPanelNumber(), FileSystemUtil.getBaseName(m_folder.getName()));

        //Add the files panel title to the parameters
        l_params.put(FILES_TITLE_PREFIX + getPanelNumber(), m_title);

        //Add the flag to mark if the contents of this panel are embedded.
        l_params.put("panel_is_embedded_" + getPanelNumber(), String.valueOf(isEmbedded()));

        // Captions are added only for embedded panels. If listing the folder fails, the error is
        // logged and the parameters are returned without captions.
        if(isEmbedded())
        {
            //Add any captions for the files
            FileSystemFile[] l_files = null;
            try
            {
                l_files = WikiUtil.getAllFiles(m_folder);
                for (int i=0; i < l_files.length; i++)
                {
                    String l_description = l_files[i].getDescription();
                    if (l_description == null)
                    {
                        // A file with no description is sent an empty caption, so every file in
                        // the folder has a key.
                        l_description = "";
                    }
                    l_params.put(getCaptionInputName(l_files[i]), l_description);
                }
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("FilePanel:98", "Error getting directory contents", l_xe);
            }

        }
        return l_params;
    }

    public boolean isEmbedded()
    {
        return m_embedded;
    }

    /**
     * @param p_embedded the embedded to set
     */
    public void setEmbedded(boolean p_embedded)
    {
        this.m_embedded = p_embedded;
    }

    //Get the HTML to render the edit widget for the files panel
    private String getListingEditHtml()
    {
        StringBuffer l_buffer = new StringBuffer();
        FileSystemFile[] l_files = null;
        try
        {
            // If listing fails, l_files stays null and the loop over the files below throws a
            // NullPointerException.
            l_files = WikiUtil.getAllFiles(m_folder);
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("FilePanel:98", "Error getting directory contents", l_xe);
        }

        //Add a text box for the user to set the title.
        l_buffer.append("<br><label class=\"title\" for=\"");
        l_buffer.append(FILES_TITLE_PREFIX);
        l_buffer.append(getPanelNumber());
        l_buffer.append("\">");
        l_buffer.append(getMessageBundle().getString("PANEL_TITLE"));
        l_buffer.append("</label> <input type=text name=\"");
        l_buffer.append(FILES_TITLE_PREFIX);
        l_buffer.append(getPanelNumber());
        l_buffer.append("\" id=\"");
        l_buffer.append(FILES_TITLE_PREFIX);
        l_buffer.append(getPanelNumber());
        l_buffer.append("\" value=\"");
        // The title is HTML-escaped and then passed through escapeUnicode, in the same way the
        // captions are below.
        l_buffer.append(WikiUtil.escapeUnicode(HTMLValidator.htmlEscape(m_title)));
        l_buffer.append("\" >");

        //Add a table which lists the files and allows users to add captions and remove the file.
        l_buffer.append("<table class=\"wrapper_body files xy_data\" summary=\"");
        l_buffer.append(getMessageBundle().getString("XM_ALT_FILE_LIST"));
        l_buffer.append("\">\n");
        l_buffer.append("<thead>");
        l_buffer.append("<tr class=\"column_header\"><th scope=\"col\">");
        l_buffer.append(getMessageBundle().getString("FILE"));
        l_buffer.append("</th><th scope=\"col\">");
        l_buffer.append(getMessageBundle().getString("DESCRIPTION_COL"));
        l_buffer.append("</th><th scope=\"col\">");
        l_buffer.append(getMessageBundle().getString("REMOVE"));
        l_buffer.append("</th></tr>\n");
        l_buffer.append("</thead>");
        l_buffer.append("<tbody>\n");
        //Loop on all the files
        BridelinAction l_currentAction = BridelinAction.getCurrentAction();
        for (int i=0; i < l_files.length; i++)
        {
            String l_baseName = WikiUtil.getRelativeName(m_folder, l_files[i]);
            String l_entryID = l_files[i].getEntryID();
            String l_rowID = "tr_" + l_entryID;

            //Create the row for the file
            l_buffer.append("<tr id=\"");
            l_buffer.append(l_rowID);
            l_buffer.append("\" class=\"data data_row\">\n");
            l_buffer.append("<th scope=\"row\"><img src=\"");
            l_buffer.append(l_currentAction.getImageURL(l_files[i]));
            l_buffer.append("\" class=\"xy_presentation\">");
            l_buffer.append(HTMLValidator.htmlEscape(l_baseName));
            l_buffer.append("</th>\n");

            //Create the text box for the caption.  Set its default value as the files description.
            l_buffer.append("<td><input type=text class=\"data xy_titlelabel\" name=\"");
            l_buffer.append(HTMLValidator.htmlEscape(getCaptionInputName(l_files[i])));
            l_buffer.append("\" id=\"");
            l_buffer.append(HTMLValidator.htmlEscape(getCaptionInputName(l_files[i])));
            l_buffer.append("\" value=\"");
            try
            {
                String l_desc = l_files[i].getDescription();
                if (l_desc != null)
                {
                    l_buffer.append(WikiUtil.escapeUnicode(HTMLValidator.htmlEscape(l_desc)));
                }
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("FilesPanel:300", "Error getting file description",l_xe);
            }
            l_buffer.append("\" title=\"");
            l_buffer.append(getMessageBundle().getString("DESCRIPTION_COL"));
            l_buffer.append("\" size=40></td>\n");

            //Create the remove button.
            l_buffer.append("<td>\n");
            // The remove link passes the hidden field name and the entry ID, which match the
            // FILES_REMOVE_PREFIX field that editCallback splits on commas.
            l_buffer.append("<a href=\"#\" onclick=\"Bridelin.Wiki.Edit.FilesPanel.removeFile('");
            l_buffer.append(FILES_REMOVE_PREFIX);
            l_buffer.append(getPanelNumber());
            l_buffer.append("','");
            l_buffer.append(l_entryID);
            l_buffer.append("');\" >\n");
            l_buffer.append("<img src=\"");
            l_buffer.append(Parameters.getServletOutPrefix());
            l_buffer.append("/static/images/1pxspace.gif");
            l_buffer.append("\" class=\"icon_delete\" border=\"0\" alt=\"");
            l_buffer.append(getMessageBundle().getString("DELETE"));
            l_buffer.append("\"></a></td>\n");

            l_buffer.append("</tr>\n");
        }

        l_buffer.append("</tbody>\n");
        l_buffer.append("</table>\n");

        //Add a button to allow users to add more files.
        l_buffer.append("<br><div id=\"addFilesBtn_");
        l_buffer.append(getPanelNumber());
        l_buffer.append("\" class=\"left_button\"></div><br><br>\n");

        l_buffer.append("<script type=\"text/javascript\">\n");
        l_buffer.append("  new xy.widget.Button({\n");
        l_buffer.append("    id : \"addFilesBtn_");
        l_buffer.append(getPanelNumber());
        l_buffer.append("\", \n");
        l_buffer.append("    text : \"" + getMessageBundle().getString("ADD_FILES") + "\", \n");
        l_buffer.append("    onclickHandler : function(){");
        if(m_embedded)
        {
            // For embedded panels, the embedded-panel parameter handler is written before the
            // add-files call inside the same click handler.
            l_buffer.append(WikiUtil.getEmbeddedPanelParamHandlerString(this));
        }
        l_buffer.append("Bridelin.Wiki.Edit.FilesPanel.AddFiles('");
        l_buffer.append(ServletUtil.string2HttpSafe(m_folder.getName()));
        l_buffer.append("', ");
        l_buffer.append(String.valueOf(m_embedded));
        l_buffer.append(");");
        l_buffer.append("}");
        l_buffer.append("});\n");
        l_buffer.append("</script>\n");
        // The removal field starts empty for each render, so only files removed during this edit
        // reach editCallback.
        l_buffer.append(getPanelNumberHiddenInput(FILES_REMOVE_PREFIX, ""));

        return l_buffer.toString();
    }

    //Get an html input hidden element tagged with a panel number
    private String getPanelNumberHiddenInput(String p_prefix, String p_value)
    {
        StringBuffer l_buffer = new StringBuffer("<input type=\"hidden\" name=\"");
        l_buffer.append(p_prefix);
        l_buffer.append(getPanelNumber());
        l_buffer.append("\" id=\"");
        l_buffer.append(p_prefix);
        l_buffer.append(getPanelNumber());
        l_buffer.append("\" value=\"");
        // The value is written exactly as given. Callers escape it first where that is needed, as
        // with the title.
        l_buffer.append(p_value);
        l_buffer.append("\" />\n");
        return l_buffer.toString();
    }

    //Load the files panel folder for the particular wiki page.
    private void loadFilesPanelFolder(String p_folderName) throws BridelinException
    {
        if (m_folder == null)
        {
            // Only the first call with m_folder still null does a lookup. Later calls keep the
            // folder already loaded, even when they pass a different name. If the lookup finds
            // nothing, m_folder stays null.
            m_folder = (FileSystemDirectory) FileSystem.findEntry(m_wikiDir.getVirtualServer(), m_wikiDir.getName() + "/" + p_folderName, false, m_context);
        }
    }

    //Create a files panel folder for the particular wiki page.
    private void createFilesPanelFolder() throws BridelinException
    {
        int l_seqNum = 0;
        // The sequence number is read and then incremented in place, so each new folder gets the
        // current value and the stored value moves one ahead. With no property yet, this folder
        // uses 0 and the property is created holding 1, so the next folder uses 1.
        LongProperty l_seqProp = (LongProperty)WikiUtil.getWikiProperty(m_wikiDir, FILES_FOLDER_SEQ_PROPNAME, getContext());
        if (l_seqProp != null)
        {
            l_seqNum = l_seqProp.getLongValue().intValue();
            l_seqProp.setLongValue((long) (l_seqNum + 1), false, getContext());
        }
        else
        {
            // The first folder created for a wiki directory takes sequence 0, and the stored
            // property starts at 1 so the second folder gets suffix 1.
            WikiUtil.setWikiProperty(m_wikiDir,
                                     3,
                                     FILES_FOLDER_SEQ_PROPNAME,
                                     1L,
                                     getContext());
        }
        // The folder name is FILES_FOLDER_PREFIX plus the sequence number, for example
        // "panel_filesfolder_0", created directly under the wiki directory and owned by the
        // current context user.
        CreateDirectoryData l_data =  new CreateDirectoryData(m_wikiDir.getVirtualServer(),
                                                              m_wikiDir.getName(),
                                                              FILES_FOLDER_PREFIX + l_seqNum,
                                                              m_context.getContextUser().getPrincipalID());

        m_folder = FileSystem.createDirectory(l_data, m_context);
    }

    //Check whether the given entry lies within this panel's files folder.
    private boolean isInFilesFolder(FileSystemEntry p_entry)
    {
        if (m_folder == null)
            return false;
        String l_folderName = m_folder.getName();
        // The folder itself must lie under the wiki directory. If it does not, no entry counts as
        // inside it.
        if (!l_folderName.startsWith(m_wikiDir.getName() + "/"))
            return false;
        // The trailing "/" keeps a sibling folder that only shares the name prefix from matching.
        // For example "a/panel_filesfolder_1" does not match "a/panel_filesfolder_10/x".
        return p_entry.getName().startsWith(l_folderName + "/");
    }

    //Get the name for the caption input field for the given file entry.
    private String getCaptionInputName(FileSystemEntry p_file)
    {
        return getCaptionInputName(WikiUtil.getRelativeName(m_folder, p_file));
    }

    //Get the name for the caption input field for the given file by name.
    private String getCaptionInputName(String p_fileName)
    {
        // Example: panel 2 and file "doc.txt" give "panel_filescaption_2_doc.txt".
        return FILES_CAPTION_PREFIX + getPanelNumber() + "_" + p_fileName;
    }

    private boolean m_embedded = false;

    public static final String FILES_TITLE_PREFIX = "panel_filestitle_";
    public static final String FILES_FOLDER_PREFIX = "panel_filesfolder_";
    public static final String FILES_CAPTION_PREFIX = "panel_filescaption_";
    public static final String FILES_REMOVE_PREFIX = "panel_filesremove_";
    public static final String FILES_CONFIG_PREFIX = "filesconfig_";
    public static final String FILES_FOLDER_SEQ_PROPNAME = "XY_FILES_FOLDER_SEQ";
    public static final String FILES_FOLDER_NAME_PREFIX = "FilesPanel_";
    
    //Save the files folder at the class level.
    private FileSystemDirectory m_folder;
}
