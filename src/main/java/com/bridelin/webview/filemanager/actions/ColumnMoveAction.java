package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.columns.ColumnManager;
import com.bridelin.webview.filemanager.columns.WellKnownColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
* This is an Ajax-type action which will store a list of 
* column ids and column widths {@link ColumnManager}
* The Json object will have a status of "STATUS_SUCCESS" and
* a message field describing the action that will be reported to the user.
*/
public class ColumnMoveAction extends BridelinAction
{   
    private ColumnManager.ViewType m_type;
    private ColumnManager.ThumbnailSize m_thumbSize;

    @Override
    public String execute()
    {
        try
        {   
            saveColumnSettings();
            return "success";
        }
        catch( Exception l_ex )
        {
            // Any failure, including a non-numeric width from Long.parseLong, is logged here and
            // turned into "error" instead of propagating.
            WebviewUtil.log("ColumnMoveAction:64", l_ex);
            return "error";
        }
    }   
        
    public void setColumns(String p_columnIdsCSV)
    {   
        m_columnIdsCSV = p_columnIdsCSV;
    }
     
    public String getColumns()
    {
        return m_columnIdsCSV;
    }

    public void setWidths(String p_columnWidthsCSV)
    {   
        m_columnWidthsCSV = p_columnWidthsCSV;
    }
    
    public String getWidths()
    {   
        return m_columnWidthsCSV;
    }
    
    /**
     * Get the forUser boolean.  Whether these column preferences 
     * should be saved as the user's default.
     * If false then the column preferences are saved for the grid's entry
     * @return The forUser
     */
    public boolean getForUser()
    {
        return m_forUser;
    }

    /**
     * Set the forUser.   Whether these column preferences 
     * should be saved as the user's default.
     * If false then the column preferences are saved for the grid's entry
     * @param p_user The forUser to set
     */
    public void setForUser(boolean p_user)
    {
        m_forUser = p_user;
    }
    
    public String getFileGridEntryName()
    {
        return m_fileGridEntryName;
    }
    
    public void setFileGridEntryName(String p_name)
    {
        m_fileGridEntryName = p_name;
    }
    
    public String getMessage()
	{
		return m_message;
	}

    public void setMessage(String p_message) 
    {
        m_message = p_message;
    }

    public void setType(ColumnManager.ViewType p_type)
    {
        m_type = p_type;
    }

    public void setThumbSize(ColumnManager.ThumbnailSize p_thumbSize)
    {
        m_thumbSize = p_thumbSize;
    }

    /**
     * Return an object of the shape:
     * {
     *   status: "STATUS_SUCCESS",
     *   message: "A user-readable message"
     * }
     */
    public String getJson() throws Exception
    {
    	JSONObject l_objRet = new JSONObject();
		// The status is always STATUS_SUCCESS. The message is whatever was last set, and null if
		// nothing set it.
		l_objRet.put("status", STATUS_SUCCESS);
		l_objRet.put("message", m_message);
		
        return l_objRet.toString();
    }
    
    private void saveColumnSettings() throws BridelinException
    {
        List<String> l_colIdList = tokenize(getColumns());
        List<String> l_colWidthList = tokenize(getWidths());
        String[] l_ids = null;
        Long[] l_widths = null;
        
        // With no column ids, l_ids and l_widths stay null and are passed to setUserColumns as
        // null.
        if(null != l_colIdList && l_colIdList.size() > 0)
        {
            //remove the checkbox column
            for(int i=0; i<l_colIdList.size(); i++)
            {
                String l_id = l_colIdList.get(i);
                if(l_id.equals(WellKnownColumns.COLUMN_CHECKBOX.getId()))
                {
                    // The width at the same index is removed so ids and widths stay paired by
                    // position. Only the first checkbox entry is dropped, and the break avoids
                    // continuing the loop over a shifted list.
                    l_colIdList.remove(i);
                    l_colWidthList.remove(i);
                    break;
                }
            }
            
            l_ids = l_colIdList.toArray(new String[l_colIdList.size()]);

            // Each width token becomes a Long, e.g. "120,80" gives [120, 80]. Tokens are not
            // trimmed, so " 80" throws NumberFormatException.
            l_widths = new Long[l_colWidthList.size()];
            for(int i=0; i<l_widths.length; i++)
                l_widths[i] = Long.parseLong(l_colWidthList.get(i));
        }
        
        // The grid entry is looked up even when saving user defaults, because its
        // records-management status is always passed on.
        FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getFileGridEntryName(), false, getContext());
        boolean l_isGridRM = Boolean.valueOf(WebviewRMUtil.isRecordManagementSpace(l_entry));
        
        //Set the user's preferred columns
        ColumnManager.setUserColumns( getUserBase(),
                                            getForUser() ? null : l_entry,
                                            m_type,
                                            m_thumbSize,
                                            l_ids,
                                            l_widths,
                                            l_isGridRM,
                                            getVServer(),
                                            getContext(),
                                            getMessageBundle());
        
        // The message set here is what getJson later reports to the user.
        if (getForUser())
        {
            setMessage(getText("XM_INFO_VIEW_SAVED_DEFAULT"));
        }
        else
        {
            setMessage(getText("XM_INFO_VIEW_SAVED"));
        }
    }
    
    /**
     * StringTokenizer skips empty tokens, so "a,,b" gives [a, b] and "" gives an empty list. Null
     * input returns null, not an empty list.
     */
    private ArrayList<String> tokenize(String p_csv)
    {
        ArrayList<String> l_list = new ArrayList<String>();
        
        if(p_csv != null)
        {
            StringTokenizer l_strtok = new StringTokenizer(p_csv, ",");
            
            while(l_strtok.hasMoreElements())
                l_list.add(l_strtok.nextToken());
            
            return l_list;
        }
        else
        {
            return null;
        }
    }
    
    private String m_message = null;
    private String m_columnIdsCSV = null;
    private String m_columnWidthsCSV = null;
    private String m_fileGridEntryName = null;
    /**
     * Defaults to true, so unless the request sets it, settings are saved as the user's default
     * with a null entry.
     */
    private boolean m_forUser = true;
    private static final String STATUS_SUCCESS = "STATUS_SUCCESS";

        
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/ColumnMoveAction.java#1 $");
    }
}
