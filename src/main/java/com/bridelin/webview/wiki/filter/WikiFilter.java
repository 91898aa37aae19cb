package com.bridelin.webview.wiki.filter;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.SessionManager;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.wiki.StackedPanelTemplate;
import com.bridelin.webview.wiki.Template;
import com.bridelin.webview.wiki.WikiPublisher;
import com.bridelin.webview.wiki.WikiUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Class Description:	Ensures wiki page is at the version of the code. 
 */
public class WikiFilter implements Filter {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/filter/WikiFilter.java#1 $");
	}
	/**
	 * Suffix that requests must match in order to be redirected to the history view.
	 */
	public static final String WIKI_SUFFIX = "/history:.wiki";
    
    /**
     * Destroy method
     */
    public void destroy()
    {
        WebviewUtil.log("WikiFilter:60", "Destorying WikiFilter");
    }
    
    /**
     * Checks GET requests for wikis. Checks if 
     * the wiki is at the current version, and if not republishes,
     * then redirects history requests to the versioned url.
     */
    public void doFilter (ServletRequest p_req, ServletResponse p_res, FilterChain p_chain) throws IOException, ServletException {
    	HttpServletRequest l_req = null;
        boolean l_hasWikiSuffix = false;
        
        try {
        	// A request that is not HTTP stops here, and the chain is not called for it.
        	l_req = (HttpServletRequest) p_req;
        } catch (ClassCastException l_cce) {
            WebviewUtil.log("WikiFilter:81", "ServletRequest was not a HttpServletRequest, can not validate wiki.", l_cce);
			return;
        }
        
        // Ensure that all responses are UTF-8
        p_res.setCharacterEncoding("UTF-8");
        
        // If GET request of the wiki version.
        if (l_req.getMethod().equals("GET")) {
            VirtualServer l_virtualServer = NetworkAddress.findVirtualServer(l_req);
            
			String l_wikiFilePath = l_req.getRequestURI();
        	try {
                // Strip the in prefix first, then decode; on a ParseException the raw request URI
                // is kept and validation goes on with it.
                l_wikiFilePath = ServletUtil.httpURISafe2String(WebviewUtil.stripPrefixFromURI(l_wikiFilePath, WikiUtil.getWebdavServletInPrefix()));
            } catch (ParseException l_pe) {
                WebviewUtil.log("WikiFilter:105", "Unable to parse webdav in servlet from " + l_wikiFilePath, l_pe);
            }
            
        	WebviewUtil.log("WikiFilter:95", "Validating wiki: " + l_wikiFilePath);
        	
            Context l_context = null;
            try {
            try {
            	// Work runs in an admin context, not as the requesting user; this method owns it,
            	// and the finally block rolls it back unless it has been cleared.
            	l_context = AdminUtil.getContextForAdmin("WikiFilter " + p_req.getLocalName());
                l_hasWikiSuffix = l_wikiFilePath.endsWith(WIKI_SUFFIX);
            	
                FileSystemEntry l_entry = null;
                if (l_hasWikiSuffix) {
                    // Drop the suffix to get the versioning path; for example "X/history:.wiki"
                    // becomes "X".
                    l_wikiFilePath = l_wikiFilePath.substring(0, l_wikiFilePath.length() - WIKI_SUFFIX.length());
                    l_entry = WikiUtil.getEntryFromVersioningPath(l_wikiFilePath, l_context);
                }
                else {
                    l_entry = FileSystem.findEntry(l_virtualServer, l_wikiFilePath, false, l_context);
                }
                
                if (l_entry != null && l_entry instanceof FileSystemFile) {
                	
                	// Get the default file entry.
                	FileSystemFile l_wikiFile = (FileSystemFile) l_entry;
                    
                    // Get the security token.
                	String l_securityToken = getSecurityToken(l_context);
                    
                    // Set target wiki path.
			        String l_targetWikiPath = l_entry.getName();
                    // The version is read before any upgrade, and it is later applied to the file
                    // found at the target path.
                    int l_targetVersion = l_wikiFile.getFileVersion();
                    
                	// If index wiki is at an older version.
                	if(isOldVersion(l_wikiFile, l_context) ||
                		lastPublicationPathDoesNotMatch(l_wikiFile, l_context)) {
                        
                        // Migrate children and the file.
                		FileSystemFile l_upgraded = upgradeWiki(l_wikiFile, l_securityToken, l_req, l_context);
                        
                        // Grab the path to republished wiki.
                        l_targetWikiPath = l_upgraded.getName();
                        
                        // Commit the wiki changes.
                        l_context.commitContext();
                	}
                	else if (lastModifiedDoesntMatch(l_wikiFile, l_context)) {
                		// Regenerate HTML
                		regenerateWiki(l_wikiFile, l_securityToken, l_req, l_context);
                		
						// Commit the changes.
						l_context.commitContext();
                	}
                	
                    // Redirect to the history of the wiki..
                    if (l_hasWikiSuffix) {
                        // After an upgrade the target path is the republished file's name, so the
                        // lookup below finds the new entry.
                        l_context.rollbackContext(); // Rollback before doing other work.
                        
                        // Grab new file version and forward to it with the suffix.
                        FileSystemFile l_targetFile = (FileSystemFile) FileSystem.findEntry(l_virtualServer, l_targetWikiPath, false, l_context);
                        // If the target is not found, no redirect is sent and the request goes on
                        // down the chain.
                        if(l_targetFile != null){
                            l_targetFile.setFileVersionTarget(l_targetVersion);
                            
                            String l_stk = p_req.getParameter("stk");
                            // The stk parameter is forwarded only when it is not blank, as in
                            // WikiHistoryAction.
                            String l_redirectUrl = WikiUtil.getWebdavServletOutPrefix() + WebdavLogic.getVersioningPath(l_targetFile)
                            		+ (StringUtils.isNotBlank(l_stk) ? "?stk=" + l_stk : "");
                            
                            // Send the redirect.
                            HttpServletResponse l_res = (HttpServletResponse) p_res;
                            l_res.sendRedirect(l_redirectUrl);
                            // The context is still set here, so the finally block rolls it back
                            // after the redirect.
                            return;
                        }
                    }
                    
                    // Stop transaction from being rolled back.
                    l_context.commitContext();
                    // Clearing the reference keeps the finally block from rolling back the
                    // committed work.
                    l_context = null;
               } else {
                   WebuiLog.logTrace("WikiFilter:118", "Entry " + l_wikiFilePath + (l_entry == null ? " is null" : " isnt a FileSystemFile."));
               }
            } finally {
                if (l_context != null) {
                    // Reached after a redirect, an exception, or an entry that is not a file.
                    l_context.rollbackContext();
                }
            }
            } catch (BridelinException l_xe) {
                // Errors are only logged; the request is still passed to the chain.
                WebviewUtil.log("WikiFilter:140", "Error Validating Wiki.", l_xe);
            }
        }
		// Non-GET requests, failed validations and GETs without a redirect all end here.
		p_chain.doFilter(p_req, p_res);
    }
    
    /**
     * Initialization method for the filter.
     */
    public void init(FilterConfig config) throws ServletException {
        WebviewUtil.log("WikiFilter:145", "Initializing WikiFilter");
    }
    
    /**
     * Upgrades a wiki and the other wikis found under its parent directory.
     * @return file the updated wiki file. 
     */
    private static FileSystemFile upgradeWiki(FileSystemFile p_wikiFile, String p_securityToken, HttpServletRequest p_req, Context p_context) throws BridelinException, IOException {
        FileSystemDirectory l_parentDir = (FileSystemDirectory) FileSystem.findEntry(p_wikiFile.getVirtualServer(), FileSystemUtil.getParentFullName(p_wikiFile.getName()), true, p_context);
        
        // Create lock of parent directory.
        LockEntry l_lock = null;
        
        try {
            // An exclusive, infinite-depth lock on the parent keeps sibling wikis still while they
            // are republished; it is released in finally only if it was taken.
            l_lock = l_parentDir.lock(LockEntry.EXCLUSIVE, LockEntry.DEPTH_INFINITY);
            
            // Log
            WebviewUtil.log("WikiFilter:175", "Upgrading Wiki " + p_wikiFile.getName());
            
            // Get the contents for searching
            FileSystemEntry[] l_children = l_parentDir.getDirectoryContents(true, true);
            
            // Create array for directories and array of files.
            List<String> l_wikiDirs = new ArrayList<String>();
            List<FileSystemFile> l_wikiFiles = new ArrayList<FileSystemFile>();
            
            // Add wiki directories
            for(int i = 0; i < l_children.length ; i++) {
                // Wiki directories are gathered first so the index.wiki files below can be matched
                // to them; the requested wiki is left out and upgraded last.
                if (WikiUtil.isWikiDirectory(l_children[i], p_context)){
                    l_wikiDirs.add(l_children[i].getName());
                } else if (l_children[i] instanceof FileSystemFile && l_children[i].getName().endsWith("/index.wiki") 
                        && !l_children[i].getName().equals(p_wikiFile.getName())) {
                    l_wikiFiles.add((FileSystemFile) l_children[i]);
                }
            }
            
            // Upgrade the other wiki files
            if ( l_wikiFiles.size() > 0){
                FileSystemFile l_wikiFile = null;
                
                for(Iterator<FileSystemFile> l_it = l_wikiFiles.iterator(); l_it.hasNext(); ) {
                    l_wikiFile = l_it.next();
                    
                    // If the parent directory is a wiki.
                    if (l_wikiDirs.contains(FileSystemUtil.getParentFullName(l_wikiFile.getName()))) {
                        
                        // Upgrade the file.
                        upgradeWikiVersions(l_wikiFile, p_securityToken, p_req, p_context);
                    }                
                }
            }
            
            // Upgrade the requested wiki file.
            return upgradeWikiVersions(p_wikiFile, p_securityToken, p_req, p_context);
        } finally {
            if (l_lock != null && l_parentDir != null) {
                l_parentDir.deleteLock(l_lock);
            }
        }
    }
    
    /**
     * Upgrades a wiki through all of its versions, and final version
     * @param p_wikiFile the base wiki file
     * @param p_context the filesystem context
     * @return the new / upgraded wiki entry
     */
    private static FileSystemFile upgradeWikiVersions(FileSystemFile p_wikiFile, String p_securityToken, HttpServletRequest p_req, Context p_context) throws BridelinException, IOException {
        // Log.
        WebviewUtil.log("WikiFilter:210", "Upgrading Wiki Versions " + p_wikiFile.getName());
        
        // Set temporary name.
        String l_wikiName = p_wikiFile.getName();
        // Entry metadata is captured before the move and republish so it can be restored on the
        // new file at the end.
        String l_parentName = FileSystemUtil.getParentFullName(l_wikiName);
        Timestamp l_created = p_wikiFile.getCreationTimestamp();
        String l_createdBy = p_wikiFile.getCreatedByPrincipalID();
        Timestamp l_updated = p_wikiFile.getLastUpdateTimestamp();
        String l_updatedBy = p_wikiFile.getLastUpdatedByPrincipalID();
        // Append "_XY" until the name is unused, for example "a/index.wiki_XY_WIKI_TMP" becomes
        // "a/index.wiki_XY_WIKI_TMP_XY".
        String l_tmpWikiName = p_wikiFile.getName()+"_XY_WIKI_TMP";
        
        FileSystemEntry l_failsafe = FileSystem.findEntry(p_wikiFile.getVirtualServer(), l_tmpWikiName, false, p_context);
        while (l_failsafe != null) {
            l_tmpWikiName += "_XY";
            l_failsafe = FileSystem.findEntry(p_wikiFile.getVirtualServer(), l_tmpWikiName, false, p_context);
        }
        
        // Move the wiki file temporarily.
        p_wikiFile.move(l_parentName, FileSystemUtil.getBaseName(l_tmpWikiName), false);
        
        // Create the wiki publisher.
        WikiPublisher l_publisher = new WikiPublisher(p_wikiFile.getEntryOwnerPrincipalID(), l_parentName, p_wikiFile.getVirtualServer(), p_securityToken);
        
        // Publish each version of the wiki.
        int[] l_versionIDs = p_wikiFile.getFileVersionIDs();
        Template l_template = null;
        FileSystemFile l_newWikiFile = null;
        
        // Versions are republished from the last array entry to the first, and each pass adds one
        // version to the new file.
        for(int i = l_versionIDs.length - 1; i >= 0; i--) {
            // Log with version id
            WebviewUtil.log("WikiFilter:242", "Upgrading Wiki Version " + l_versionIDs[i] + " of wiki " + l_wikiName);
            
            // Set the file target version.
            p_wikiFile.setFileVersionTarget(l_versionIDs[i]);
            
            // Create the template
            l_template = new StackedPanelTemplate();
            // A fresh template per version keeps content from one version out of the next.
            l_template.setContext(p_context);
            l_template.setServletRequest(p_req);
            
            // Load the template from entry
            l_template.loadFromPublishedEntry(p_wikiFile);
            
            // If the new wiki file is not checked out, then check it out now.
            if (l_newWikiFile != null && !l_newWikiFile.isCheckedOut()){
                // The first pass has no new file yet; later passes must check it out so the
                // publish adds a version.
                l_newWikiFile.doCheckOutInPlace();
            }
            
            // Publish the wiki.
            l_publisher.publishWiki(l_template, p_context);
            
            // Reselect wiki.
            l_newWikiFile = (FileSystemFile) FileSystem.findEntry(p_wikiFile.getVirtualServer(), l_wikiName, true, p_context);
            
            if (l_newWikiFile == null) {
                // If the new file is not found, that version keeps the publish time and user, and
                // the next pass again has no file to check out.
                WebuiLog.logError("WikiFilter:250", "Error, wiki version just created but not found." );
            } else {
                // Change the version creation timestamp to match.
                l_newWikiFile.changeFileVersionCreationTimestamp(p_wikiFile.getFileVersionCreationTimestamp());
                
                // Change the person who created the version.
                l_newWikiFile.changeFileVersionCreatedBy(p_wikiFile.getFileVersionCreatedBy());
            }
      
            // Check the entry back in.
            if (l_newWikiFile != null && l_newWikiFile.isCheckedOut()){
                l_newWikiFile.doCheckInInPlace();
            }
        }
        
        // Delete the temporary wiki file after we've finished with it.
        p_wikiFile.delete(true);
        
        // The result is null when the file had no versions or the last lookup failed.
        if ( l_newWikiFile != null) {
            // Change the creation timestamp to match.
            l_newWikiFile.changeCreationTimestamp(l_created);
            
            // Set created by
            l_newWikiFile.changeEntryCreatedBy(l_createdBy);
            
            // Set last updated by
            l_newWikiFile.changeEntryLastUpdatedBy(l_updatedBy);
            
            // Set last update timestamp
            l_newWikiFile.changeLastUpdateTimestamp(l_updated);
        }
        
        return l_newWikiFile;
    }
     
    /**
     * Regenerates the wiki in place from its published content.
     */
    private static void regenerateWiki(FileSystemFile p_wikiFile, String p_securityToken, HttpServletRequest p_req, Context p_context) throws BridelinException, IOException {
    	// Log
    	WebviewUtil.log("WikiFilter:200", "Regenerating Wiki " + p_wikiFile.getName());
    	
    	// Create the template
        Template l_template = new StackedPanelTemplate();
        // Unlike an upgrade, this republishes the current content in place; the existing versions
        // are not rebuilt.
        l_template.setContext(p_context);
        l_template.setServletRequest(p_req);
        
        // Load the template from entry
        l_template.loadFromPublishedEntry(p_wikiFile);
        
        // Create the wiki publisher.
        WikiPublisher l_publisher = new WikiPublisher(p_wikiFile, p_securityToken);
        
        // Publish the wiki.
        l_publisher.publishWiki(l_template, p_context);
    }
    
    /**
     * Returns true if the last publish path property does not match
     * the entry name.
     */
    private static boolean lastPublicationPathDoesNotMatch(FileSystemFile p_wikiFile, Context p_context) throws BridelinException {
        PropertyDefinition l_propDef = WikiUtil.getWikiLastPublicationPath(p_context);
        Property l_publishDateProp = p_wikiFile.getProperty(l_propDef, false, p_context);
        // The trace guard avoids building the message when tracing is off.
        if(WebuiLog.m_bTraceOn) {WebuiLog.logTrace("WikiFilter:170","Validating Last Modified for " + p_wikiFile.getName() + " Property is " + ((l_publishDateProp == null) ? "null" : (l_publishDateProp.getValue())) + " compared to lastmodified of " + p_wikiFile.getName());}
        
        // A missing property counts as a mismatch, as does any entry whose full name differs from
        // the recorded path, such as a moved wiki.
        return l_publishDateProp == null || !(l_publishDateProp.getValue()).equals(p_wikiFile.getName());
    }
    
    /**
     * Returns true if the publish timestamp property is missing or older than the
     * last modified timestamp of the file.
     */
    private static boolean lastModifiedDoesntMatch(FileSystemFile p_wikiFile, Context p_context) throws BridelinException {
    	PropertyDefinition l_propDef = WikiUtil.getWikiPublishTimestampPropDef(p_context);
    	TimestampProperty l_publishDateProp = (TimestampProperty) p_wikiFile.getProperty(l_propDef, false, p_context);
    	if(WebuiLog.m_bTraceOn) {WebuiLog.logTrace("WikiFilter:170","Validating Last Modified for " + p_wikiFile.getName() + " Property is " + ((l_publishDateProp == null) ? "null" : (l_publishDateProp.getTimestampValue().toString())) + " compared to lastmodified of " + p_wikiFile.getLastUpdateTimestamp().toString());}
    	
    	// A missing stamp, or one before the last update, forces regeneration; equal timestamps
    	// count as current.
    	return l_publishDateProp == null || l_publishDateProp.getTimestampValue().before(p_wikiFile.getLastUpdateTimestamp());
    }
    
    /**
     * Performs a check on the version of the file. 
     * Compares the version property against the version code, returns true if not valid.
     */
    private static boolean isOldVersion(FileSystemFile p_wikiFile, Context p_context) throws BridelinException {
    	PropertyDefinition l_propDef = WikiUtil.getWikiVersionPropDef(p_context);
    	LongProperty l_versionProp = (LongProperty) p_wikiFile.getProperty(l_propDef, false, p_context);
    	if(WebuiLog.m_bTraceOn) {WebuiLog.logTrace("WikiFilter:170","Checking version for " + p_wikiFile.getName() + " Property is " + ((l_versionProp == null) ? "null" : (l_versionProp.getLongValue().longValue()+"")) + " compared to current version " + WikiUtil.getWikiVersionAsLong());}
    	
    	// A missing version property, or one below the current wiki version, triggers a full
    	// upgrade.
    	return l_versionProp == null || l_versionProp.getLongValue() < WikiUtil.getWikiVersionAsLong();
    }
    
    private static String getSecurityToken(Context p_context) {
        String l_securityToken = null;
        try{
            // On failure the token stays null, and the publishers are then given null.
            l_securityToken = WebviewUtil.getSecurityToken(SessionManager.findValidSession(p_context.getContextUser(), p_context.getContextConfigData() ));
        }catch(BridelinException l_xe){
            WebuiLog.logError("WikiFilter:165", "Error getting security token.", l_xe);
        }
        return l_securityToken;
    }
}
