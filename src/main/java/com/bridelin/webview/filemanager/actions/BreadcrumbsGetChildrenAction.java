/*
 * Answers a breadcrumb dropdown request with the subdirectories of the directory named by dirName,
 * as a JSON array of [label, name] pairs. getJson drives the work: it calls getChildren, which
 * asks getDirectory for the directory. Each of these keeps its lookup in an instance field, so
 * repeated calls with the same name can reuse it.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.FileSystemEntryComparator;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;

import java.util.Arrays;

import org.json.JSONArray;

public class BreadcrumbsGetChildrenAction extends BridelinAction
{
    
    public BreadcrumbsGetChildrenAction()
    {
    }
    @Override
    public String execute() throws Exception 
    {
        // No work happens here; the response body comes from getJson.
        return "success";
    }
    
    /**
     * Processes the list of child directories, returning a JSON array
     * of [label, name] pairs.
     */
    public String getJson() throws BridelinException 
    {   
        JSONArray l_array = new JSONArray();
        
        // With no directory name there is nothing to look up, so an empty JSON array is returned.
        if (getDirName() == null) 
            return "[]";
                           
        FileSystemEntry[] l_currentContents = getChildren();
        // getChildren gives null when the name does not resolve to a directory. An unreadable
        // directory gives an empty array instead, which also ends up as "[]" through the empty
        // loop.
        if (l_currentContents == null)
            return "[]";
        for (FileSystemEntry l_fse : l_currentContents)
        {   
            // Plain files and entries that FileManagerUtil.isXapp accepts are skipped. Pairs come
            // out in the base-name order set by getChildren.
            if (l_fse instanceof FileSystemDirectory && !FileManagerUtil.isXapp(l_fse)) // Only Directories, and no Xapps please
            {
                JSONArray l_pair = new JSONArray();

                // On the left side, the label for the dropdown.. note it is html safe
                l_pair.put(ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_fse.getName())));
                
                // On the right side, a non-escaped name
                l_pair.put(l_fse.getName());

                l_array.put(l_pair);
            }
        }
                
        return l_array.toString();
    }
       
    
    /**
     * Reuses m_directory while its name still equals dirName. Otherwise it looks the name up with
     * FileSystem.findEntry and keeps the result only if it is a directory; anything else clears
     * the cache to null.
     */
    protected FileSystemDirectory getDirectory()throws BridelinException 
    {    
        if (m_directory == null || 
            !m_directory.getName().equals(getDirName()))
        {
            FileSystemEntry l_fse = FileSystem.findEntry(getVServer(), getDirName(), false, getContext());
            if (l_fse != null && l_fse instanceof FileSystemDirectory)
                m_directory = (FileSystemDirectory)l_fse;
            else
                m_directory = null;
        }

        return m_directory;
    }
    
    protected FileSystemEntry[] getChildren() throws BridelinException
    {
        FileSystemDirectory l_directory = getDirectory();
        
        if (l_directory == null) 
            return null;
        
        if (m_children == null || 
            !l_directory.getName().equals(getDirName()))
        {
            // An unreadable directory yields an empty array rather than null, so callers still
            // treat it as found.
            if (!getContext().isEntryReadable(l_directory))
                m_children = new FileSystemEntry[0];
            else
                m_children = l_directory.getReadableDirectoryContents(false, false);
        }
        
        if(m_children != null)
        {
            // The sort runs on every call, including when m_children was reused, ordering by base
            // name ascending.
            Arrays.sort(m_children, new FileSystemEntryComparator(FileSystemEntryComparator.SORT_BY.BASE_NAME, FileSystemEntryComparator.SORT_ORDER.ASCENDING, getContext()));
        }
        
        return m_children;
    }

    
    public void setDirName(String p_dirName)
    {
        m_dirName = p_dirName;
    }

    public String getDirName()
    {
        return m_dirName;
    }

    /**
     * m_directory and m_children are caches that hold the last lookup for this action instance.
     */
    protected String m_dirName = null;
    protected FileSystemDirectory m_directory = null;
    protected FileSystemEntry[] m_children = null;

    public static final String ACTION_PATH = "breadcrumbsgetchildren";
    
    static
    {
        // Registers this class's identifier string with ClassVersionCache once, when the class
        // loads.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/BreadcrumbsGetChildrenAction.java#1 $");
    }
}
