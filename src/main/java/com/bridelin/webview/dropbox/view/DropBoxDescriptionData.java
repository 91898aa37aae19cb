/*
 * Holds an entry name paired with its description. It has a no-argument constructor plus getters
 * and setters for each field, and a constructor that sets both at once.
 */
package com.bridelin.webview.dropbox.view;

import com.bridelin.common.api.ClassVersionCache;

public class DropBoxDescriptionData
{
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/view/DropBoxDescriptionData.java#1 $");
    }
    
    /**
     * Leaves both fields null until the setters are called.
     */
    public DropBoxDescriptionData()
    {
        //no-op
    }
    
    public DropBoxDescriptionData(String p_entryName, String p_description)
    {
        m_entryName = p_entryName;
        m_description = p_description;
    }
    
    public String getEntryName()
    {
        return m_entryName;
    }
    
    public void setEntryName(String p_name)
    {
        m_entryName = p_name;
    }
    
    public String getDescription()
    {
        return m_description;
    }
    
    public void setDescription(String p_desc)
    {
        m_description = p_desc;
    }
    
    
    private String m_entryName;
    private String m_description;

}
