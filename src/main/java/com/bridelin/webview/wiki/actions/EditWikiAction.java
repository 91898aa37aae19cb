package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.RecursiveLockException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.wiki.Panel;
import com.bridelin.webview.wiki.StackedPanelTemplate;
import com.bridelin.webview.wiki.WikiUtil;

/**
 *	Backs the WikiEdit.jsp page 
 */

public class EditWikiAction extends VersioningPathAwareAction
{
	/**
	 * Looks the entry up by its full path in the current virtual server, using the caller's
	 * context, so permission checks apply to that user.
	 */
	public FileSystemEntry getEntry() throws BridelinException{
		return FileSystem.findEntry(getVServer(),super.getEntryName(),false,getContext()); 
	}

	/**
	 * Falls back to two levels above the entry when no location was set: for
	 * "/a/b/wiki/index.wiki" the wiki directory is "/a/b/wiki" and the location is "/a/b". The
	 * result is cached in m_pageLocation.
	 */
	public String getPageLocation()
	{
		if ((m_pageLocation==null) || (m_pageLocation.length()==0)) { //No directory given. Must be in a folder. 
			String l_wikiDir = FileSystemUtil.getParentFullName(getEntryName());
			m_pageLocation = FileSystemUtil.getParentFullName(l_wikiDir);
		}
		return m_pageLocation; 
	}

    /**
     * Falls back to the base name of the entry's parent folder when no name was set, so
     * "/a/b/wiki/index.wiki" gives "wiki". The result is cached in m_wikiName.
     */
    public String getWikiName()
    {
        if ((m_wikiName==null) || (m_wikiName.length()==0)) { //No wikiName given. Must be in a folder. 
            m_wikiName = FileSystemUtil.getBaseName(FileSystemUtil.getParentFullName(getEntryName()));
        }
        return m_wikiName;
    }

    /**
     *	Action Entry Point 
     *	
     *	@return Struts outcome
     */
    public String execute() {
        //Setting Language cookie for wfs
        WebviewUtil.setLanguageCookieForWebeditor(this);
        // A null context, an entry the user cannot write, or a user without wiki ability all send
        // the user to "login" before any template is loaded or any lock is taken.
        Context l_context = getContext(); 
        try {//simple cases
            if (l_context==null || !(l_context.isEntryWriteable(getEntry())) || !WikiUtil.hasWikiAbility(getUserBase(),getVServer(),l_context)) {
                return "login"; //not logged in or no write permission 
            }
            FileSystemEntry l_wikipage = FileSystem.findEntry(getVServer(),super.getEntryName(),false,l_context);

            //load the template
            m_template = new StackedPanelTemplate(); 
            m_template.setContext(getContext());
            m_template.setServletRequest(getHttpServletRequest());
            m_template.loadFromPublishedEntry(l_wikipage);
            m_numPanels = m_template.getNumPanels();
            // m_panelTypes is indexed the same way as the template's panels, and reorderPanels
            // relies on that to swap entries.
            m_panelTypes = new int[m_numPanels];
            int i=0;
            for (Panel p : m_template.getPanels()) {
                m_panelTypes[i++] = WikiUtil.getPanelTypeForPanel(p);
            }

            // Locking comes after the template loads, so a load failure never leaves a lock
            // behind. lockEntry reports a foreign lock through m_inputsValid, not through an
            // exception, which is why that flag is checked after the try block.
            if ("error".equals(lockEntry())) {
                setErrorMessageInternal(getText("error.WIKI_LOCKED"));
                return "error";
            }
            passParamsToShare();
        } catch (BridelinException l_xe) {
            WebuiLog.logError("EditWikiAction:90","Got exception initializing wiki edit",l_xe);
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
            return "error";
        }
        // The path is recorded only on success, and cancelChanges compares against it to tell
        // whether the wiki folder moved during the edit.
        if (m_inputsValid) {
            m_originalWikiPath = getWikiPath();
            return "success";
        }
        return "invalidinput";  
    }

    public String getWikiContent() throws BridelinException
    {
        try {
            return m_template.getPublishHtml();
        } catch (BridelinException l_xe) {
            WebuiLog.logError("EditWikiAction:123","Got exception retrieving wiki publishHTML",l_xe);
            throw l_xe;
        }

    }      
    /**
     *	Overriding to save to index.wiki.  
     *	
     */
    public String save() {
        // The entry name is changed only after the parent save succeeds. Later saves then go to
        // index.wiki under m_pageLocation/m_wikiName rather than the temporary location.
        String l_superResult = super.save();
        if (l_superResult.equals("success")) {
            //saving from the first time, we will have saved to a tmp location.  Now save from there to 
            //  real wiki file. 
            setEntryName(m_pageLocation+"/"+m_wikiName+"/"+"index.wiki");
        }
        return l_superResult;
    }

    public boolean getEditMode()
    {
        return m_editOK; 
    }

    /**
     *	User clicked "Cancel"
     *	
     *	@return Struts outcome 
     */
    public String cancelChanges()
    {
        // Parameters are passed on before unlocking, so the share receives them even if unlocking
        // fails.
        passParamsToShare();
        String l_cancelTargetURL = null; 
        try {
            unlockEntry();
            // A wiki path that differs from the original means the folder was created during this
            // edit. It is cleaned up by treating the last path segment of the cancel target,
            // without "index.wiki", as the wiki name.
            if (getWikiExists() && !(getWikiPath().equals(getOriginalWikiPath()))) {
                //  Folder was created prior to edit as part of save process
                //  so re-created folder since user said cancel. 
                //  Strip off last directory in cancelTarget to get mock wikiName. 
                //  also eliminates embedded path separators. 
                String l_wikiName = stripIndexDotWiki(getCancelTarget());
                l_wikiName = l_wikiName.substring(l_wikiName.lastIndexOf('/')+1); //last chunk in path only. 
                setWikiName(l_wikiName);
                getOrCreateWikiDirs(true); //delete the 'temp' folder
            }
            if (getCancelTarget()!=null && getCancelTarget().trim().length()>0) {

                // "?stk=" is appended so the page reached after cancelling carries the current stk
                // value.
                l_cancelTargetURL = getWebdavURLNoTicket(getCancelTarget());
                l_cancelTargetURL += "?stk="+getStk(); 
            }
        } catch (EntryPermissionDeniedException l_epde) {
            setErrorMessageInternal(getText("error.WIKI_LOCKED"));
            m_inputsValid=false;
        } catch (BridelinException l_xe) {
            setErrorMessageInternal(getText("error.WIKI_COULD_NOT_BE_UNLOCKED"));
            m_inputsValid=false; //if we got error trying to unlock entry, don't continue with cancel 
            WebuiLog.logError("EditWikiAction:132","Got unexpected exception trying to unlock wiki entry",l_xe);
        }
        // Any unlock failure blocks navigation and shows the error instead. A blank cancel target
        // closes the window.
        if (m_inputsValid) {
            if (l_cancelTargetURL!=null) {
                setCancelTarget(l_cancelTargetURL); //modify the cancelTarget so the closeWindow results are correct 
                return "success";
            } else {
                return "closewindow"; //no where to navigate to after cancel so just close the window 
            }
        } else {
            m_editOK = false; //Don't set in wiki edit mode so that if we show error msg, the buttons don't get lost
            return "invalidinput";
        }
    }

    /**
     * Returns "error" only for unexpected storage errors. A foreign lock or a lock conflict is
     * reported by clearing m_editOK and m_inputsValid while still returning "success", so callers
     * must check m_inputsValid.
     */
    public String lockEntry()
    {
        try {
            FileSystemEntry l_entry = FileSystem.findEntry(getVServer(),getWikiPath(),false,getContext());
            LockEntry l_lock=null; 
            // Only files are checked for an existing lock. A directory entry always gets a new
            // lock attempt below.
            if (l_entry!=null && l_entry instanceof FileSystemFile) {
                l_lock = getLock(l_entry);
                if (l_lock!=null) {
                    // A lock held by the current user counts as usable, so reopening the editor
                    // does not lock the user out of their own page.
                    if (!(l_lock.getLockOwnerPrincipalID().equals(getUserBase().getPrincipalID()))) {
                        Principal l_lockOwner = PrincipalManager.findPrincipal(l_lock.getLockOwnerPrincipalID());
                        String l_lockOwnerName = null;
                        if (l_lockOwner!=null) {
                            l_lockOwnerName = l_lockOwner.getDisplayName();
                        } else {
                            l_lockOwnerName = getText("USER_NO_USER");
                        }
                        // The owner's display name is made HTML-safe before it is put into the
                        // error message. A principal that can no longer be found is shown with the
                        // "USER_NO_USER" text.
                        setErrorMessageInternal(getText("error.WIKI_LOCKED_BY",new String[] {makeHtmlSafe(l_lockOwnerName)}));
                        m_editOK = false; 
                        m_inputsValid = false; 
                    } 
                }
            }
            // The new lock expires after LOCK_TIMEOUT_SECONDS (120 s), so an abandoned edit does
            // not hold the page for ever.
            if (l_lock==null && l_entry!=null) {
                //create a new lock with a timeout period. 
                l_entry.lock(LockEntry.EXCLUSIVE, LockEntry.DEPTH_ZERO, LOCK_TIMEOUT_SECONDS, "xyappmodule::"+
                        getUserBase().getID());
                WebuiLog.logTrace("EditWikiAction:170","User '"+getUserBase().getID()+"' locked wiki "+getWikiPath()+" for edit"); 
            }
        } catch (EntryLockedException l_ele) {
            setErrorMessageInternal(getText("error.WIKI_LOCKED")); 
            m_editOK = false;
            m_inputsValid = false; 
        } catch (RecursiveLockException l_rle) {
            setErrorMessageInternal(getText("error.WIKI_LOCKED")); 
            m_editOK = false;
            m_inputsValid = false; 
        } catch (EntryPermissionDeniedException l_epde) {
            setErrorMessageInternal(getText("error.WIKI_LOCKED")); 
            m_editOK = false;
            m_inputsValid = false; 
        } catch (BridelinException l_xe) {
            WebuiLog.logError("EditWikiAction:179","Got exception trying to lock wiki",l_xe); 
            return "error";
        }
        return "success"; 
    }  

    /**
     *	User moved up or down at least one Panel 
     *	@return Struts result name
     */
    public String reorderPanels()
    {
        if (processEditParams().equals("error")) {
            return "error"; //might have json errors 
        }
        //Get the current template panels in order, cache their type, then swap the panels as requested 
        //  and set the new cached types
        Panel[] l_panels = m_template.getPanels(); 
        // Both indexes default to -1 and come from the request, so they are bounds-checked before
        // any array access.
        if (m_panelUp<0||m_panelUp>=l_panels.length||m_panelDown<0||m_panelDown>=l_panels.length) {
            WebuiLog.logError("EditWikiAction:214","Invalid Panel Indexes in reorderPanels"); 
            return "error"; 
        }
        // The cached types are swapped by reading from l_panels before the template reorders them.
        // Doing this after the reorder would swap the types back.
        m_panelTypes[m_panelDown] = WikiUtil.getPanelTypeForPanel(l_panels[m_panelUp]); 
        m_panelTypes[m_panelUp] = WikiUtil.getPanelTypeForPanel(l_panels[m_panelDown]); 

        try {
            m_template.reorderPanels(m_panelUp, m_panelDown); 
        } catch (BridelinException l_xe) {
            WebuiLog.logError("EditWikiAction:227","Error reordering Panels",l_xe); 
            return "error"; 
        }
        //no need for JSON.  UI cleaned up client side then only passthrough to server was 
        //    to change the sequence.  
        return "success"; 
    }


    public void setPanelUp(int p_panelNum) {
        m_panelUp = p_panelNum; 
    }

    public void setPanelDown(int p_panelNum)
    {
        m_panelDown = p_panelNum; 
    } 

    public boolean getIsVerifyPassword() {
        return true;
    }

    //Member vars
    private int m_panelUp = -1, m_panelDown = -1; 
    private boolean m_editOK = true; //OK to show Edit UI
    
    private static final int LOCK_TIMEOUT_SECONDS=120;

    static
    {
    	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/EditWikiAction.java#1 $");
    }
}
