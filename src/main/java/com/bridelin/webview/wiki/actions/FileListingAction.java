/*
 * Lists files for a page through a lazily built array of FileData wrappers: subclasses fill
 * m_fileList in listFiles, and getHasFiles and getFileList call it on first use while the array is
 * still null. execute only returns "success", so the listing is built when the view reads it. Each
 * FileData turns one file into the link path, base name, HTML-safe caption and icon URL the view
 * shows.
 */
package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.wiki.WikiUtil;

/**
 * Abstract action class for controlling the display of a list of files.
 * Extend to change the listing properties, and implement the abstract methods
 * to control actual file listing
 */
public abstract class FileListingAction
    extends VersioningPathAwareAction
{
    /** 
     *	Action Entry Point
     **/
    public String execute() throws Exception {
        return "success";
    }

    public boolean getHasFiles()
    {
        // If listFiles leaves the array null, as after a failed listing, every later call runs it
        // again.
        if(m_fileList == null)
            listFiles();
        // A null array and an empty one both count as no files.
        return (m_fileList != null && m_fileList.length > 0);
    }
    public FileData[] getFileList()
    {
        if(m_fileList == null)
            listFiles();
        return m_fileList; 
    }
    public abstract boolean getUsePathAsLink();
    public abstract String getNoFilesMessage();
    protected abstract void listFiles(); 
    public boolean isShowFileCaption()
    {
        return true;
    }


    protected class FileData
    {
        /**
         * Wraps one file so the page can read its display values as properties; the caption is
         * looked up once and then kept.
         */
        public FileData(FileSystemFile p_file)
        {
            m_file = p_file;
        }
        public String getPath()
        {
             //Prefix the path with the webdav servlet output prefix, making sure the prefix starts with "/".
 
             String l_webDavServletOutPrefix = WikiUtil.getWebdavServletOutPrefix();
             // Stays empty when the configured prefix is null or "", so the entry name is returned
             // unchanged.
             String l_webDavPrefix="";
             if (l_webDavServletOutPrefix!=null && !"".equals(l_webDavServletOutPrefix)) {
                // A prefix of "dav" becomes "/dav"; "/dav" is kept as is. The prefix is joined to
                // the full entry name with no separator added.
                if (!l_webDavServletOutPrefix.startsWith("/")) {
                    l_webDavPrefix="/"+l_webDavServletOutPrefix;
                } else {
                    l_webDavPrefix=l_webDavServletOutPrefix;
                }
            } 
            return l_webDavPrefix+m_file.getName();
        }
        public String getName()
        {
            return FileSystemUtil.getBaseName(m_file.getName());
        }
        public String getCaption()
        {
            // The caption is cached after the first lookup; a null description is stored as "" so
            // it is not looked up again.
            if(m_caption == null)
            {
                try
                {
                   m_caption = ServletUtil.makeHtmlSafe(m_file.getDescription());
                   if(m_caption == null)
                      m_caption = "";
                }
                catch(BridelinException l_xe)
                {
                      // On failure m_caption stays null, so this call returns null and the next
                      // call tries the lookup again.
                      WebuiLog.logError("FilesPanelAction:148", "Error getting description property", l_xe);
                }
            }
            return m_caption;
        }
        public String getIcon()
        {
           return getImageURL(m_file);
        }
        private FileSystemFile m_file;
        private String m_caption;
    }
    
	//Member Variables
	protected FileData[] m_fileList;
	private String m_fileListingErrorMessage; 

       

    static
    {
    	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/FileListingAction.java#1 $");
    }


    public String getFileListingErrorMessage() {
        return m_fileListingErrorMessage; 
    }

    public void setFileListingErrorMessage(String p_fileListingErrorMessage) {
        m_fileListingErrorMessage = p_fileListingErrorMessage; 
    }
}
