/*
 * Builds the version-history list for a wiki file, one WikiHistory per stored file version, for a
 * view to display. getHistory walks the version IDs of the entry supplied by the parent action and
 * retargets the same file object to each version in turn to read its creation time, creator and
 * size. It also builds a link to that version's versioning path. A storage exception is logged,
 * and the rows collected before it are still returned.
 */
package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.wiki.WikiUtil;
import com.bridelin.webview.wiki.filter.WikiFilter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Class Description:	An action that allows wiki viewing through versioned wiki paths	
 */
public class WikiHistoryAction extends VersioningPathAwareAction
{
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/WikiHistoryAction.java#1 $");
	}
	
   
    public String execute() {
        return "success";
	}

    /**
     * Collect all the history files of wiki and make the ref links.
     */
    public List<WikiHistory> getHistory() {
		List<WikiHistory> l_histories = new ArrayList<WikiHistory>();
		try {
			DateFormat l_dateFormat = getUserBase().getDateFormat();
			FileSystemEntry l_entry = getEntry();
			
			
			// A missing entry or a directory yields an empty list rather than an error.
			if ((l_entry != null) && (l_entry instanceof FileSystemFile)) {
				FileSystemFile l_file = (FileSystemFile) getEntry();
				int[] l_fileVersionIDs = l_file.getFileVersionIDs();
                
                // Form list of History Objects
				for (int i=0; i < (l_fileVersionIDs == null ? 0 : l_fileVersionIDs.length); i++) {
					// Retargeting changes the shared file object, so each getter below reads the
					// version just selected; the target must be set before reading. The object
					// stays targeted at the last version afterwards.
					l_file.setFileVersionTarget(l_fileVersionIDs[i]);
					// The link ends with the HTTP-safe WIKI_SUFFIX so that WikiFilter recognises
					// it, strips it, and redirects to the versioned URL, keeping any stk
					// parameter.
					WikiHistory l_wikiHist = new WikiHistory(l_file.getFileVersion(), 
							l_dateFormat.format(l_file.getFileVersionCreationTimestamp()),
							WebviewUtil.getPrincipalDisplayName(l_file.getFileVersionCreatedBy(), getUserBase(), getMessageBundle()),
							ServletUtil.getPrintableNumberBytes(l_file.getSizeOfFileVersion(), getMessageBundle()),
                            WikiUtil.getWebdavServletOutPrefix() + WebdavLogic.getVersioningPath(l_file) + 
                            ServletUtil.string2HttpSafe(WikiFilter.WIKI_SUFFIX) + getStkParameter()
                            );				
					l_histories.add(l_wikiHist);
				}
		    }
		} 
		catch (BridelinException l_xe) {
			// Rows added before the failure stay in the returned list.
			WebuiLog.logError("WikiHistoryAction:71","Got exception retrieving history", l_xe);
		}
        
        return l_histories;
    }
    
    /**
     *  Inner class to store information about wiki version history.
     */
    public static class WikiHistory {
        
        public WikiHistory( int p_versionID, String p_creationTime, String p_creator, String p_sizeBytes, String p_versionURL) {
            this.m_versionID = p_versionID;
            this.m_creationTime = p_creationTime;
            this.m_creator = p_creator;
            this.m_sizeBytes = p_sizeBytes;
            this.m_versionURL =  p_versionURL;
        }

        public int getVersionID() {return m_versionID;}
        public String getCreationTime() {return m_creationTime;}
        public String getCreator() {return m_creator;}
        public String getSizeBytes() {return m_sizeBytes;}
        public String getVersionURL() {return m_versionURL;}
        
        private int m_versionID = 0;
        private String m_creationTime = null;
        private String m_creator = null;
        private String m_sizeBytes = null;
        private String m_versionURL = null;
    }
    
    /**
     * Return the STK parameter as '?stk=xxxx' or an empty string if there is no STK.
     * 
     * @return String
     */
    private String getStkParameter(){
       // For example, an stk of "abc" gives "?stk=abc", while a null or whitespace-only stk gives
       // "".
       return StringUtils.isBlank(getStk()) ? "" : "?stk=" + getStk();
    }
}
