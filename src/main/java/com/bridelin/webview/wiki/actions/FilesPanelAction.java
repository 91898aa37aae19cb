/*
 * Fills the inherited file listing from a folder that sits in the same parent directory as the
 * current entry, named by setFilesFolder. The folder name must be set before the listing is first
 * read, since listFiles builds the path from it. A lookup failure is only logged and leaves
 * m_fileList unchanged, null on a first run, so the page shows its no-files message.
 */
package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.wiki.WikiUtil;

/**
 * Sets up the file listing for a files panel, based on files actually in the folder 
 */
public class FilesPanelAction
    extends FileListingAction
{

    public void setFilesFolder(String p_folderName) {
    	m_folderName = p_folderName;
    }

    public String getFilesFolder()
    {
    	return m_folderName; 
    }

    public String getNoFilesMessage(){
		return getText("WIKI_NO_FILES"); 
	}

  public boolean getUsePathAsLink(){
		return false;
	}
    
    /**
     * Lists the files in the files folder next to the current wiki entry
     */
    protected void listFiles()
    {
        try
        {
        	String l_wikiName = getEntryName(); //full entry path 
        	// With entry "/site/wiki/index.wiki" and folder "files", this gives "/site/wiki/files"
        	// when the parent name is "/site/wiki".
        	String l_folderPath = FileSystemUtil.getParentFullName(l_wikiName)+"/"+m_folderName;
        	FileSystemDirectory l_folder = (FileSystemDirectory)FileSystem.findEntry(getVServer(),l_folderPath,false,getContext()); 
            FileSystemFile[] l_files = WikiUtil.getAllFiles(l_folder); 

            // Sized to the exact file count; an empty folder yields an empty array, which
            // getHasFiles reports as no files.
            m_fileList = new FileData[l_files.length];
            for(int i=0; i<l_files.length; i++)
            {
                m_fileList[i] = new FileData(l_files[i]);
            }
        }
        catch (BridelinException l_xe)
        {
        	WebuiLog.logError("FilesPanelAction:119","Error Listing Files From "+m_folderName,l_xe); 
        }
    }
    
    private String m_folderName; 

    static
    {
    	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/FilesPanelAction.java#1 $");
    }
}
