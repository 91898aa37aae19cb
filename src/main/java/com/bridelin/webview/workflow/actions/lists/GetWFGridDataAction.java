package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.workflow.actions.WorkflowAction;
import com.bridelin.workflow.api.WorkflowException;

import java.sql.Timestamp;

/**
 *
 * This class is used for getting serverside
 * XML data for Dynamic Grid
 */
public abstract class GetWFGridDataAction
    extends WorkflowAction
{
// static
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/GetWFGridDataAction.java#1 $");
    }

    public static final String USERDATA_PERMISSION = "PERM";
    public static final String USERDATA_URLPARAMS = "URLPARAM";
    public static final int MILLISECONDS_IN_ONE_HOUR = 60 * 60 * 1000;

// fields
    private TableColumn[] m_cols;

    //For whether Search Page should be displayed for performing new search
    private boolean m_displaySearchingData = false;
    private FilterWF m_filterWF = FilterWF.ALL;
    private boolean m_wrongDateFormat;

    /**
     * The order of these constants matches the numeric codes accepted by setFilterWF, 0 through 3.
     */
    public static enum FilterWF
    {
        ALL,
        I_OWN,
        I_ADMINISTER,
        I_PARTICIPATE;
    }

//methods - abstract
    protected abstract TableColumn[] getColumns(); //ready to be overwritten
    protected abstract String getGridDataXML() throws WorkflowException; //ready to be overwritten

//methods - impl
    public String execute()
    {
        return "success";
    }

    /**
     * The grid data is built before the head so that any error or status message recorded while
     * building it is already set when getAfterInitXML writes it into afterInit.
     */
    public String getXML()
    {
        StringBuffer l_sb = new StringBuffer();
        // Columns are captured here and reused by getBeforeInitXML and getAfterInitXML, so those
        // two only work after getXML has set m_cols.
        m_cols = getColumns();
        String l_gridDataXML = "";
        try
        {
            l_gridDataXML = getGridDataXML();
        }
        catch (WorkflowException l_wfe)
        {
            // A WorkflowException is rethrown unchecked, so a failure aborts the whole document
            // instead of yielding a partial grid.
            throw new RuntimeException(l_wfe);
        }
        // Resulting layout is <rows><head>column headers, beforeInit, afterInit</head>row
        // data</rows>.
        l_sb.append("<rows>");
        l_sb.append("<head>");
        //at the top we just set the column header info...
        for(TableColumn l_col: m_cols)
        {
            l_sb.append(l_col.getColumnHeaderXML());
        }
        l_sb.append(getBeforeInitXML());
        l_sb.append(getAfterInitXML());
        l_sb.append("</head>");
        l_sb.append(l_gridDataXML);
        l_sb.append("</rows>");
        return l_sb.toString();
    }

//methods
    public void setDisplayData(String p_displayData)
    {
        // Only the exact, case-sensitive string "yes" turns this on; null or anything else turns
        // it off.
        m_displaySearchingData = "yes".equals(p_displayData);
    }

    public boolean displayData()
    {
        return m_displaySearchingData;
    }

    /**
     * Sets the workflow filter from its numeric representation.
     * Unknown or unparsable values fall back to ALL.
     *
     * @param p_filter
     */
    public void setFilterWF(String p_filter)
    {
        // Stays 0 when parsing fails, so a null or non-numeric value ends up as ALL.
        int l_filter = 0;
        try
        {
            l_filter = Integer.parseInt(p_filter);
        }
        catch(NumberFormatException l_nfe)
        {
            WebuiLog.logError("GetWFGridDataAction:113", "Wrong Workflow Filter data.", l_nfe);
        }
        switch(l_filter)
        {
            case 0:
                m_filterWF = FilterWF.ALL;
                break;
            case 1:
                m_filterWF = FilterWF.I_OWN;
                break;
            case 2:
                m_filterWF = FilterWF.I_ADMINISTER;
                break;
            case 3:
                m_filterWF = FilterWF.I_PARTICIPATE;
                break;
            // Any number outside 0..3 also falls back to ALL.
            default:
                m_filterWF = FilterWF.ALL;
                break;
        }
    }

    /**
     * Returns enum representation of wf check box that was checked
     * e.g. I own, I administer, I participate
     *
     * @return
     */
    public FilterWF getFilterWFAsObject()
    {
        return m_filterWF;
    }


    //output
    protected String getBeforeInitXML()
    {
        StringBuffer l_sb = new StringBuffer();
        l_sb.append("<beforeInit>");

        StringBuffer l_enableColumnMoveArgs = new StringBuffer();
        StringBuffer l_enableResizingArgs = new StringBuffer();
        StringBuffer l_enableToolTipsArgs = new StringBuffer();

        //in the beforeInit the commands that should be first called inside of the grid widget
        int i = 0;
        // Each list gets one entry per column, in column order, joined by commas; three columns
        // might give "true,false,true".
        for(TableColumn l_col : m_cols)
        {
            // An empty buffer means this is the first entry, so no leading comma is written.
            if(!l_enableColumnMoveArgs.toString().equals(""))
            {
                l_enableColumnMoveArgs.append(",");
            }
            if(l_col.isMoveEnabled()) l_enableColumnMoveArgs.append("true");
            else l_enableColumnMoveArgs.append("false");

            if(!l_enableResizingArgs.toString().equals(""))
            {
                l_enableResizingArgs.append(",");
            }
            if(l_col.isResizeEnabled()) l_enableResizingArgs.append("true");
            else l_enableResizingArgs.append("false");

            if(!l_enableToolTipsArgs.toString().equals(""))
            {
                l_enableToolTipsArgs.append(",");
            }
            if(l_col.isToolTipEnabled()) l_enableToolTipsArgs.append("true");
            else l_enableToolTipsArgs.append("false");
            i++;
        }
        // The first parameter switches column moving on for the grid as a whole; the second gives
        // the per-column list.
        l_sb.append("<call command=\"enableColumnMove\">")
                .append("<param><![CDATA[true]]></param>")
                .append("<param><![CDATA[" + l_enableColumnMoveArgs + "]]></param>")
                .append("</call>");
        l_sb.append("<call command=\"enableResizing\">")
                .append("<param><![CDATA[" + l_enableResizingArgs + "]]></param>")
                .append("</call>");
        l_sb.append("<call command=\"enableTooltips\">")
                .append("<param><![CDATA[" + l_enableToolTipsArgs + "]]></param>")
                .append("</call>");
        l_sb.append("<call command=\"enableMultiline\">")
                .append("<param><![CDATA[" + (isMultilineEnabled() ? "true" : "false") +"]]></param>")
                .append("</call>");
        l_sb.append("<call command=\"enableMultiselect\">")
                .append("<param><![CDATA["+ (isMultiselectEnabled() ? "true" : "false") +"]]></param>")
                .append("</call>");
        l_sb.append("<call command=\"enableKeyboardSupport\">")
                .append("<param><![CDATA["+ (isKeyBoardSupportEnabled() ? "true" : "false") +"]]></param>")
                .append("</call>");
        l_sb.append("</beforeInit>");
        return l_sb.toString();
    }

    /**
     * Adds one _xywf_addAdjustColumnIndex call per column with adjust-size enabled, passing its
     * zero-based position in m_cols.
     */
    protected String getAfterInitXML()
    {
        StringBuffer l_sb = new StringBuffer();
        l_sb.append("<afterInit>");
        int i = 0;
        for(TableColumn l_col : m_cols)
        {
            if(l_col.isAdjustColumnSizeEnabled())
            {
                l_sb.append("<call command=\"_xywf_addAdjustColumnIndex\">")
                        .append("<param><![CDATA["+ i +"]]></param>")
                        .append("</call>");
            }
            // The index advances for every column, not only the adjusted ones, so it stays equal
            // to the column's position.
            i++;
        }

        // Add error/msg if there is one
        String l_message = null;
        String l_type = null;
        // An error message wins over a status message; at most one message is ever sent, and none
        // when both are null or empty.
        if (getErrorMessage() != null && !"".equals(getErrorMessage()))
        {
            l_message = getErrorMessage();
            l_type = "error";
        }
        else if (getMsgStatus() != null && !"".equals(getMsgStatus()))
        {
            l_message = getMsgStatus();
            l_type = "success";
        }
        if (l_message != null && l_type != null)
        {
            l_sb.append("<call command=\"_xywf_displayMsg\">")
                    .append("<param><![CDATA["+ l_message +"]]></param>")
                    .append("<param><![CDATA["+ l_type +"]]></param>")
                    .append("</call>");
        }
        l_sb.append("</afterInit>");
        return l_sb.toString();

    }

    /**
     *
     * @param p_principalID
     * @return the display name of the target user.
     */
    protected String getPrincipalDisplayName(String p_principalID)
    {
        try
        {
            //if username is the same as context user skip all this and just add fields...
            Principal l_principal = null;
            // A null p_principalID throws here and ends in the catch below, returning an empty
            // string.
            if(p_principalID.equals(getContext().getContextUser().getPrincipalID()))
            {
               l_principal = getContext().getContextUser();
            }
            else
            {
               l_principal = WorkflowWebuiCommon.findPrincipalSafe(p_principalID).getPrincipal();
            }

            // A missing principal is told apart as either the public placeholder or a user that no
            // longer exists.
            if(l_principal == null)
            {
                //if it's actually bridelin public user do something else...
                if(p_principalID.equals("NO_USER@PUBLIC"))
                {
                    return getText("XY_OBJECT_WF_NO_USER_DISPLAYNAME");

                }
                else
                {
                    // The raw ID is appended so the vanished user can still be identified, e.g.
                    // "<text> (jdoe)".
                    return getText("XY_OBJECT_WF_USER_NO_LONGER_EXISTS") + " ("+p_principalID +")";
                }
            }
            else
            {
                return l_principal.getTranslatedDisplayName(getLanguageCode());
            }
        }
        catch(Exception l_e)
        {
            // Any failure yields an empty display name rather than propagating.
            WebuiLog.logError("GetWFGridDataAction:131", "Error getting displayed username", l_e);
        }
        return "";
    }

//Output overrides
    /**
     * Default value is false.
     * @return true if this tree action supports multiline - which makes the
     *         cell a fixed height and lets the cell display all the text
     *         instead of truncating it.
     */
    protected boolean isMultilineEnabled()
    {
        return false;
    }

    /**
     * Default value is false
     * Allows users to use shift/control to select number of rows
     *
     * @return true if user can select mulitple rows
     */
    protected boolean isMultiselectEnabled()
    {
        return false;
    }


    /**
     * Default value is false
     * When enabled, allow user to navigate cells and rows using arrow
     * keys.
     *
     * @return true when keyboard nav is enabled
     */
    protected boolean isKeyBoardSupportEnabled()
    {
        return false;
    }

    /**
     * This method is the same as calling getCellXML(p_data, null, p_noWrap);
     * @return xml representing a cell, without a title attribute.
     * @param p_data
     */
    protected String getCellXML(String p_data, boolean p_noWrap)
    {
        return getCellXML(p_data, null, p_noWrap);
    }

    /**
     * Get xml representing a cell in the grid.
     *
     * @param p_data the data to display in this cell.
     * @param p_title the title xml attribute for this cell.
     * @param p_noWrap if it's true actual data will be wrapped in 'span' tags with css class 'nowrap'.
     * @return
     */
    protected String getCellXML(String p_data, String p_title, boolean p_noWrap)
    {
        StringBuffer l_sb = new StringBuffer();
        l_sb.append("<cell");
        // Only the title attribute is escaped; p_data goes into CDATA as given.
        if(p_title != null)
        {
            l_sb.append(" title=")
                    .append("\"")
                    .append(ServletUtil.makeHtmlSafe(p_title))
                    .append("\"");

        }
        // The nowrap span sits inside the CDATA, so the grid receives it as cell markup.
        if(p_noWrap)
        {
            l_sb.append("><![CDATA[")
                .append("<span class=\"nowrap\">")
                .append(p_data)
                .append("</span>]]>")
                .append("</cell>");
        }
        else
        {
           l_sb.append("><![CDATA[")
                .append(p_data)
                .append("]]>")
                .append("</cell>");
        }
        return l_sb.toString();
    }

    /**
     *
     * @param p_name
     * @param p_data
     * @return xml for a 'userdata' element.
     */
    protected String getUserDataXML(String p_name, String p_data)
    {
        StringBuffer l_sb = new StringBuffer("");
        l_sb.append("<userdata")
                .append(" name=\"").append(ServletUtil.makeHtmlSafe(p_name)).append("\"")
                .append(">")
                .append(p_data)
                .append("</userdata>");
        return l_sb.toString();
    }

    /**
     * Image is always displayed before text.
     *
     * @param p_imgUrl if not null, the src of the img tag.
     * @param p_alt alt attribute of the img tag, if not null.
     * @param p_title title attribute of the img tag, if not null.
     * @param p_data data added immediately after img.
     * @return xml for a an image.
     */
    protected String getImageContent(String p_imgUrl, String p_alt, String p_title, String p_data)
    {
        // Each optional attribute first closes the quote left open by the one before it, and the
        // final append closes the last, so the quotes balance whatever mix of attributes is
        // present.
        StringBuffer l_sb = new StringBuffer();
        // With no image URL only p_data is returned.
        if(p_imgUrl != null)
        {
            l_sb.append("<img")
                .append(" src=\"" + p_imgUrl);
            if(p_alt != null)
            {
                l_sb.append("\"")
                    .append(" alt=\"")
                    .append(p_alt);
            }
            if(p_title != null)
            {
                l_sb.append("\"")
                    .append(" title=\"")
                    .append(p_title);
            }
            l_sb.append("\"")
                    .append(" border=0 align=\"bottom\"")
                    .append("/>");
        }
        l_sb.append(p_data);
        return l_sb.toString();
    }

    /**
     * This is used to create icon for task and file grids.
     *
     * @param p_alt alt attribute of the icon, if not null.
     * @param p_data data added after icon
     * @param p_class css class for icon.
     *
     * @return xml for a an image.
     */
    protected String getIconContent(String p_alt, String p_data, String p_class)
    {
        // The icon is a fixed 20x20 image whose picture is chosen by the CSS class; the src is
        // only a placeholder image.
        StringBuffer l_sb = new StringBuffer();
            l_sb.append("<img")
                .append(" height=20 width=20")
                .append(" src=\"" + getDummyImage());
            // The same open-quote chaining as in getImageContent applies here.
            if(p_class != null)
            {
            l_sb.append("\"")
                    .append(" class=\"")
                    .append(p_class);
            }
            if(p_alt != null)
            {
                l_sb.append("\"")
                    .append(" alt=\"")
                    .append(p_alt);
            }
            l_sb.append("\"")
                    .append(" border=0 align=\"bottom\"")
                    .append("/>");
        l_sb.append(p_data);
        return l_sb.toString();
    }

    /**
     * Creates xml for cell that contains hyperlink.
     *
     * @param p_url the script run when the hyperlink is clicked
     * @param p_title title of cell if any
     * @param p_data the content
     * @param p_class css class of the hyperlink, if not null
     *
     * @return full xml for a table cell with a hyperlink i.e. <cell><a onclick="..." class="...">[Item Content]</a></cell>
     */
    protected String getHrefCellXML(String p_url, String p_title, String p_data, String p_class)
    {
        StringBuffer l_sb = new StringBuffer();
        l_sb.append("<a");
        // The onclick script is escaped for use in an attribute; p_data and p_class are written as
        // given.
        if(p_url != null)
        {
            l_sb.append(" onclick=")
                .append("\"")
                .append(ServletUtil.makeHtmlSafe(p_url))
                .append("\"");
        }
        if(p_class != null)
        {
            l_sb.append(" class=")
                .append("\"")
                .append(p_class)
                .append("\"");
        }
        l_sb.append(">");
        l_sb.append(p_data);
        l_sb.append("</a>");
        // Links are always wrapped in a nowrap cell.
        return getCellXML(l_sb.toString(), p_title, true);
     }

    protected String getLabelToRadioCellXML(String p_id, String p_data, String p_class)
    {
        StringBuffer l_sb = new StringBuffer();
        // The "wf" prefix matches the radio id made in getRadioCellXML, so clicking the label
        // selects that row's radio.
        l_sb.append("<label for=\"wf")
            .append(p_id);
        if(p_class != null)
        {
            l_sb.append("\" class=\"")
            .append(p_class);

        }
        l_sb.append("\">")
            .append(p_data)
            .append("</label>");

        return getCellXML(l_sb.toString(), true);
    }

    /**
     * Handles situation when entry does not exist, and all other situations
     *
     * @param p_entry
     * @return xml for file cell
     */
    protected String getFileCellXML(FileSystemEntry p_entry)
    {
        // A null entry produces a "file not found" cell instead of a link.
        if(p_entry != null)
        {
            //entry is ready to be shown
            String l_url = "";
            // The type code passed to the opener script must be F, D or X; anything that is
            // neither a file nor an Xapp stays D.
            String l_entryType = "D"; //by default it's directory => D
            try
            {
                String l_unique = WebviewUtil.getUniquifier();
                //get url first
                boolean l_showEmailViewer = WebviewRMUtil.isMultipartEmailRecord(p_entry);
                boolean l_isWikiDir = FileManagerUtil.isWiki(p_entry);
                boolean l_isDropbox = FileManagerUtil.isDropBox(p_entry);
                try
                {
                    if (p_entry instanceof FileSystemFile)
                    {
                        l_entryType = "F";
                    }
                    else if (FileManagerUtil.isXapp(p_entry))
                    {
                        l_entryType = "X";
                    }
                }
                catch(BridelinException l_xe)
                {
                    throw new WorkflowException(l_xe);
                }

                // Email records, wikis and drop boxes each get their own viewer URL and take
                // precedence, in that order, over the plain WebDAV link.
                if(l_showEmailViewer)
                {
                    l_url = getUrlFactory().getViewEmailRecordURL(p_entry.getName()) + "&uniq=" + l_unique;
                }
                else if(l_isWikiDir)
                {
                    l_url = getFullWebdavURL(p_entry.getName()) + "/index.wiki?stk=" + getStk();
                }
                else if(l_isDropbox)
                {
                    l_url = getUrlFactory().getViewDropBoxURL(p_entry.getName());
                }
                else
                {

                    l_url = getWebdavURLNoTicket(p_entry.getName());
                    // Directories open in the file manager unless the drive option is in use, in
                    // which case the WebDAV URL is kept.
                    if(p_entry instanceof FileSystemDirectory)
                    {
                        if(!getUseBridelinDrive())
                        {
                            l_url = getActionPath(p_entry.getName(), "fileManager", getSecurityToken());
                        }
                    }
                    else if(!WebuiUtil.isExecuteableFile(p_entry.getName()))
                    {
                        // The uniquifier is added only to non-executable files.
                        l_url = l_url + "?uniq=" + l_unique;
                    }
                }
            }
            catch(BridelinException l_xe)
            {
                WebuiLog.logError("GetWfGridDataAction:375", "Error getting url for " + p_entry.getName(), l_xe);
                // On a lookup failure the link points to "#", but the cell is still rendered with
                // the entry's name.
                l_url = "#";
            }
            /*
             * parameters for xy.app.openFileSystemEntryUrl(url, type, target) are: url (string), entry type (string), target (optional string);
             * jsProtoString makes the given URL javascript safe in case of special characters like apostrophes;
             * entry type has to be either F for file, D for directory or X for Xapp.
             */
            l_url = "xy.app.openFileSystemEntryUrl(" + jsProtoString(l_url) + "," + "'" + l_entryType + "');";

            String l_class = isRMSpace() ? "rmicon " : "fileicon " + getCssClass(p_entry); 
            return getHrefCellXML(l_url,
                                  p_entry.getName(),
                                  getIconContent(null,
                                                 ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(p_entry.getName())),
                                                 l_class),
                                  null);
        }
        // The label text is escaped because getCellXML does not escape data.
        return getCellXML(ServletUtil.makeHtmlSafe(getText("XM_LABEL_WF_FILE_NOT_FOUND")), true);
    }

    /**
     * This method returns cell contents for radio button in grid.
     * p_id is used to create name/id for table row and accessibility.
     * It is assumed that p_id is unique id of workflow.
     *
     * @param p_id unique id used for name and id attribute for radio buttons in grid row.
     * @return xml that contains all data for a cell with radiobutton in a grid.
     */
    protected String getRadioCellXML(String p_id)
    {
        StringBuffer l_sb = new StringBuffer();
        // All radios share the name "wfrb", so only one row can be selected at a time; p_id is
        // expected to be a unique workflow ID.
        l_sb.append("<input type=\"radio\" name=\"wfrb\" id=\"wf" + p_id +"\"/>");
        return getCellXML(l_sb.toString(), false);
    }

    /**
     * Parses p_date string and returns it as Timestamp.
     *
     * @param p_date string that represents date.
     * @return date as Timestamp
     */
    protected Timestamp getTimestampFromString(String p_date)
    {
        // A null input returns null without setting the wrong-format flag.
        if(p_date != null)
        {
            try
            {
                return WebuiUtil.parseCalendarInputString(p_date, getDateFormat());
            }
            catch(WUIInvalidCalendarDateException l_cde)
            {
                // The flag stays set for the rest of this action; nothing here resets it, so one
                // bad date marks the whole request.
                setWrongDateFormat(true);
                return null;
            }
            catch(BridelinException l_xe)
            {
                // Any other error is logged and gives null without setting the flag.
                WebuiLog.logError("GetWorkflowSearchDataAction:146", "Unexpected error while was getting dateFormat.", l_xe);
            }
        }
        return null;
    }



    protected void setWrongDateFormat(boolean p_wrongDateFormat)
    {
        m_wrongDateFormat = p_wrongDateFormat;
    }

    /**
     * If setWrongDateFormat was called in getTimestampFromString then this method will return true.
     *
     * @return true if one of given dates had wrong format.
     */
    protected boolean hadDateWrongFormat()
    {
        return m_wrongDateFormat;
    }

    /**
     * Compares dates.
     *
     * @param p_startDate from date
     * @param p_endDate to date
     * @return true if p_startDate if after p_endDate
     */
    protected boolean compareDates(Timestamp p_startDate, int offsetStartHour, Timestamp p_endDate, int offsetEndHour)
    {
        // If either date is null the result is false.
        if(p_startDate != null && p_endDate != null)
        {

            long l_startInMillis = p_startDate.getTime() + offsetStartHour;
            long l_endInMillis = p_endDate.getTime() + offsetEndHour;
            if(l_startInMillis > l_endInMillis)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the image file's base name as the CSS class, e.g. "/img/folder.gif" gives "folder".
     */
    private String getCssClass(FileSystemEntry p_entry)
    {
        String l_image = getImageURL(p_entry);
        int l_begin = l_image.lastIndexOf('/');
        int l_end = l_image.lastIndexOf('.');
        String l_class = "";
        // When there is no dot after the last slash the class is empty.
        if(l_end > l_begin)
        {
            l_class = l_image.substring(l_begin+1, l_end);
        }
        return l_class;
    }

}
