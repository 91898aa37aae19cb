/*
 * Serves the data a wiki page requests asynchronously: getJson gathers login markup, breadcrumb
 * trail, sub-wiki list, edit links, version text and link suffixes into one JSONObject. Most
 * values start from the current entry, which getWikiDirectory maps to the enclosing wiki
 * directory. Others start from the URL path, whose versioning form selects a file revision. The
 * token set by setWikiSecurityToken replaces the parent's token and is appended to breadcrumb and
 * sub-wiki links through getSecTokenSuffix. Many getters catch BridelinException themselves and
 * return an empty string, false, null or -1 for their own field.
 */
package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.RevisionNotFoundException;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.wiki.WikiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WikiAjaxAction extends VersioningPathAwareAction
{
    /**
     * Does no work; the page reads its data through getJson and the other getters.
     */
    public String execute()
    {
        return "success";
    }

    @Override
    public boolean getEditMode()
    {
        return m_editMode;
    }

    public void setEditMode(boolean p_mode)
    {
        m_editMode = p_mode;
    }

    public JSONObject getJson()
    {
        // The keys are added in order inside one try, so an exception from any getter stops the
        // keys after it from being added. Keys already put stay in the returned object, which is
        // never null.
        JSONObject l_json = new JSONObject();

        try
        {
            putJsonEntry(l_json, "loginWidget", getLoginWidget());
            putJsonEntry(l_json, "newSubWikiLink", getNewSubwikiLink());
            putJsonEntry(l_json, "createWikiText", getText("NEW_WIKI_PAGE"));
            putJsonEntry(l_json, "parentWikiLink", getWikiBreadcrumbTrail());
            // getCanEditFlag is evaluated here, inside getEditPanelLink and getEditPanelText, and
            // directly for canEdit: four evaluations per response, each repeating the permission
            // and version lookups.
            putJsonEntry(l_json, "editWikiLink", getEditWikiLink());
            putJsonEntry(l_json, "editWikiText", getText("EDIT_WIKI"));
            putJsonEntry(l_json, "editPanelLink", getEditPanelLink());
            putJsonEntry(l_json, "editPanelText", getEditPanelText());
            putJsonEntry(l_json, "canEdit", getCanEditFlag());
            putJsonEntry(l_json, "fileVersionNumber", getFileVersionNumberMessage());
            putJsonEntry(l_json, "subwikiConfig", getSubwikiJSON());
            putJsonEntry(l_json, "secTokenSuffix", getSecTokenSuffix());
            putJsonEntry(l_json, "logoPath", getLogoPath());
            putJsonEntry(l_json, "logoHref", getLogoHref());
        }
        catch(Exception l_e)
        {
            WebuiLog.logError("WikiAjaxAction:getWikiAjaxInfo()", "error getting JSON data", l_e);
        }
        return l_json;
    }

    public void setWikiSecurityToken(String p_wikiSecurityToken)
    {
        m_wikiSecurityToken = p_wikiSecurityToken;
    }

    /**
     * Returns the wiki security token instead of the parent's value.
     */
    @Override
    public String getSecurityToken()
    {
        return m_wikiSecurityToken;
    }

    /**
     * Returns the wiki security token instead of the parent's value.
     */
    @Override
    public String getStk()
    {
        return m_wikiSecurityToken;
    }

    public void setURLPath(String p_path)
    {
        m_URLPath = p_path;
    }

    private FileSystemDirectory getWikiDirectory() throws BridelinException
    {
        // A missing entry uses the parent of the requested name, a file uses its parent directory,
        // and a directory is used as is. For example, an absent /a/b/page resolves to /a/b.
        String l_dirName = getEntryName();
        //If the wiki page has not been created yet, hand on the root directory of the wiki for our wiki ancestry needs.
        FileSystemEntry l_entry = getEntry();
        if( l_entry == null )
        {
            l_dirName = FileSystemUtil.getParentFullName(l_dirName);
        }
        else if( l_entry instanceof FileSystemFile )
        {
            l_dirName = FileSystemUtil.getParentFullName(l_entry.getName());
        }
        // A non-directory at this path would make the cast throw ClassCastException; that is not a
        // BridelinException, so callers' catch blocks do not handle it.
        FileSystemDirectory l_wikiDir = (FileSystemDirectory)FileSystem.findEntry(getVServer(), l_dirName, false, getContext());
        //Make sure wiki directory is actually a wiki directory
        if( l_wikiDir != null && WikiUtil.isWikiDirectory(l_wikiDir, getContext()))
        {
            return l_wikiDir;
        }
        else
        {
            // Callers read null as no wiki context: the breadcrumb becomes an empty string and the
            // sub-wiki array gets no elements.
            return null;
        }
    }

    private JSONArray getSubwikiJSON() throws JSONException
    {
        JSONArray l_subwikis = new JSONArray();
        for (SubwikiData l_subwiki : getSubwikis())
        {
            JSONObject l_subwikiJSON = new JSONObject();
            l_subwikiJSON.put("entryID", l_subwiki.getEntryID());
            // linkPath is the full link carrying the token suffix, entryName is only the
            // HTTP-escaped path, and displayName is the wrapped base name.
            l_subwikiJSON.put("linkPath", formatPathForLink(l_subwiki.getEntryName()));
            l_subwikiJSON.put("entryName", string2HttpSafe(l_subwiki.getEntryName()));
            l_subwikiJSON.put("displayName", l_subwiki.getDisplayName());

            l_subwikis.put(l_subwikiJSON);
        }
        return l_subwikis;

    }

    private String getWikiBreadcrumbTrail()
    {
        Stack<FileSystemDirectory> l_ancestry = new Stack<FileSystemDirectory>();
        //We need to create a Stack of wiki subdirectories based on the Current page.  This will allow us
        //to simply read through the parsed wiki directories and display a wiki breadcrumb trail
        Context l_context = getContext();
        // The caller's security manager is kept so the finally block can restore it however the
        // walk ends.
        FileSystemSecurityManager6 l_secmgr = l_context.getContextFileSystemSecurityManager6();
        try
        {
            // The admin manager is in force only for the ancestry walk, so parent lookups are not
            // limited by the user's read rights.
            l_context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
            FileSystemDirectory l_currentDir = getWikiDirectory();
            boolean l_reachedRoot = l_currentDir==null;
            FileSystemDirectory l_parent = null;
            // Parents are pushed nearest first, so popping yields the root first. For a current
            // directory C under B under A, B and then A are pushed, and the trail reads A > B > .
            // The current directory itself is never part of the trail.
            while (!l_reachedRoot)
            {
                l_parent = WikiUtil.getParentWiki(l_currentDir, getContext());
                if (l_parent != null)
                {
                    l_ancestry.push(l_parent);
                    l_currentDir = l_parent;
                }
                else
                {
                    l_reachedRoot = true;
                }
            }
        }
        catch(BridelinException l_xe)
        {
            WebuiLog.logError("WikiAjaxAction:80", "Exception looking up wiki breadcrumb trail", l_xe);
            return "";
        }
        finally
        {
            // Restoring the manager before rendering means the readability tests below use the
            // user's own rights.
            l_context.setFileSystemSecurityManager6(l_secmgr);
        }
        //As we are now back in "user mode", write out the breadcrumb trail
        StringBuffer l_trail = new StringBuffer();
        try
        {
            while (!l_ancestry.empty())
            {
                FileSystemDirectory l_dir = l_ancestry.pop();
                // Readability is tested per ancestor in user mode. An unreadable ancestor keeps
                // its place in the trail, so the depth shown still matches the full ancestry.
                if( getContext().isEntryReadable(l_dir) )
                {
                    // Every item, linked or not, ends with " > ", and the link text is the
                    // HTML-escaped base name with its extension stripped.
                    l_trail.append("<A HREF=\'" + formatPathForLink(l_dir.getName()) + "\'>" + ServletUtil.makeHtmlSafe(stripXAPPExt(FileSystemUtil.getBaseName(l_dir.getName()))) + "</A> > ");
                }
                else
                {
                    //Write out entry name, without the link
                    l_trail.append( ServletUtil.makeHtmlSafe(stripXAPPExt(FileSystemUtil.getBaseName(l_dir.getName()))) + " > " );
                }
            }
        }
        catch(BridelinException l_xe)
        {
            WebuiLog.logError("WikiAjaxAction:103", "Exception writing out wiki breadcrumb trail", l_xe);
            //If we error here, something is wrong and we return back to the user with no breadcrumb trail
            return "";
        }
        return l_trail.toString();
    }

    private SubwikiData[] getSubwikis()
    {
        // This stays null when a BridelinException is caught, and getSubwikiJSON then fails
        // iterating it; getJson logs that and keeps the entries already added.
        SubwikiData[] l_subwikis = null;
        ArrayList<SubwikiData> l_list = new ArrayList<SubwikiData>();
        try
        {
            FileSystemDirectory l_wikiDir = getWikiDirectory();
            if (l_wikiDir != null)
            {
                //Only readable wiki subdirectories are listed
                FileSystemEntry[] l_children = l_wikiDir.getDirectoryContents(false, false);
                for (FileSystemEntry l_child : l_children)
                {
                    if (getContext().isEntryReadable(l_child) && WikiUtil.isWikiDirectory(l_child, getContext()))
                    {
                        l_list.add(new SubwikiData(l_child));
                    }
                }
                l_subwikis = l_list.toArray(new SubwikiData[l_list.size()]);
                if (l_subwikis.length > 0)
                {
                    // Arrays.sort on objects is stable, so sub-wikis absent from the configured
                    // order keep their listing order at the end. For example, order [x, y] with
                    // children z, y, x gives x, y, z.
                    Arrays.sort(l_subwikis, new SubwikiComparator(getSubwikiOrderFromEntry()));
                }
            }
            else
            {
                // With no wiki directory the result is an empty array rather than null.
                l_subwikis = new SubwikiData[0];
            }
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("WikiAjaxAction:73", "Exception looking up subwikis", l_xe);
        }
        return l_subwikis;
    }

    private String getNewSubwikiLink()
    {
        try
        {
            // A null ability makes the condition below false, so no link is produced.
            Ability l_wikiAbility = RolesManager.findAbility("XY_ABILITY_TO_CREATE_WIKI", getVServer(), getContext());
            FileSystemEntry l_entry = getEntry();
            if( l_entry == null )
            {
                return "";
            }
            String l_entryName = l_entry.getName();
            // For a page named ...index.wiki, the writeability test and the path's first argument
            // use the containing directory, while the second argument still takes the page's own
            // name from getEntry().
            if(l_entryName.endsWith("index.wiki"))
            {
                l_entryName = FileSystemUtil.getParentFullName(l_entryName);
                l_entry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
            }
            // All three conditions must hold; otherwise newSubWikiLink is an empty string.
            if( l_wikiAbility != null && getContext().hasAbility(l_wikiAbility, getContext()) && getContext().isEntryWriteable(l_entry) )
            {
                return WikiUtil.getCreateWikiPath(l_entryName, getEntry().getName(), getSecurityToken());
            }
            else
            {
                return "";
            }
        }
        catch(BridelinException l_xe)
        {
            WebuiLog.logError("WikiAjaxAction:102", "Error getting the create-new-wiki link", l_xe);
            return "";
        }
    }

    private String getLoginWidget()
    {
        UserBase l_user = getUserBase();
        String l_username = null;
        // A missing user or the unauthenticated principal gets the login link instead of the
        // logged-in block.
        if( l_user != null && !l_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID) )
        {
            try
            {
                l_username = l_user.getDisplayName();
            }
            catch(BridelinException l_xe)
            {
                WebuiLog.logError("WikiAjaxAction:130", "Got exception looking up username", l_xe);
                return "";
            }
            return "<span class=\"level1_text\">" +
                   getText("XM_LABEL_LOGGED_IN_AS") + "</span>\n" +
                   "<span class=\"level1_login\">" +
                   (l_username == null ? null : ServletUtil.makeHtmlSafe(l_username)) +
                   "</span>\n" +
                   "<a class=\"level1_text level1_logout\" href='" +
                   BridelinAction.getActionPath(getEntryName(), "logout", null) + "'>[" + getText("LOGOUT") + "]</a>";
        }
        else
        {
            // The login link targets the viewWiki action for the current entry name.
            return "<a class=\"level1_text level1_logout\" href='" + BridelinAction.getActionPath(getEntryName(),
                                                                                                "viewWiki",
                                                                                                null)
                   + "'>[" + getText("XM_LABEL_LOGIN") + "]</a>\n";
        }
    }

    private boolean getCanEditFlag()
    {
        try
        {
            Context l_context = getContext();
            // This cast throws ClassCastException when the entry is a directory; the catch below
            // handles only BridelinException.
            FileSystemFile l_fse = (FileSystemFile) getEntry();
            // The version comes from the URL's versioning path when one resolves, so viewing an
            // older revision disables editing. For example, revision 3 of a file whose latest
            // version is 5 gives false.
            int l_thisVersion = getFileVersionNumber();
            // The tests run left to right and stop at the first failure, so l_fse == null is
            // checked before isEntryWriteable and getLatestFileVersion use it.
            if( l_context == null ||
                l_fse == null ||
                !l_context.isEntryWriteable( l_fse) ||
                l_thisVersion != l_fse.getLatestFileVersion() ||
                !WikiUtil.hasWikiAbility(getUserBase(), getVServer(), l_context))
            {
                return false;
            }
        }
        catch(BridelinException l_xe)
        {
            WebuiLog.logError("WikiAjaxAction:119", "Error getting Can Edit Flag", l_xe);
            return false;
        }
        return true;
    }

    private String getEditWikiLink()
    {
        if (!getCanEditFlag())
        {
            return "";
        }
        else
        {
            return WikiUtil.getEditWikiPath((getEntryName()), getSecurityToken());
        }
    }

    private String getEditPanelLink()
    {
        if( !getCanEditFlag() )
        {
            return "";
        }
        else
        {
            // Same path as getEditWikiLink, with the same token; only the JSON key differs.
            return WikiUtil.getEditWikiPath(getEntryName(), getSecurityToken());
        }
    }

    private String getEditPanelText()
    {
        if( !getCanEditFlag() )
        {
            return "";
        }
        else
        {
            return getText("EDIT_PANEL");
        }
    }

    private int getFileVersionNumber()
    {
        // A URL path starting with /_xy- is treated as a versioning path that names a specific
        // revision.
        if (getURLPath() != null && getURLPath().startsWith("/_xy-"))
        {
            try
            {
            	// The revision's own version wins. A missing revision or any other
            	// BridelinException falls through to the entry's current version below.
            	FileSystemEntry l_entry = WikiUtil.getEntryFromVersioningPath(getURLPath(), getContext());
            	return((FileSystemFile)l_entry).getFileVersion();
            }
            catch(RevisionNotFoundException l_rnfe)
            {
                //Do nothing - fall back to the entry's version
            }
            catch(BridelinException l_xe)
            {
                WebuiLog.logError("WikiAjaxAction:338", "Unexpected exception getting the FSE from versioning path", l_xe);
            }
        }
        try
        {
            if (getEntry() == null)
            {
                // -1 marks the absence of an entry. For a null entry, getCanEditFlag already
                // returns false because l_fse is null.
                return -1;
            }
            return ((FileSystemFile) getEntry()).getFileVersion();
        }
        catch(BridelinException l_xe)
        {
            WebuiLog.logError("WikiAjaxAction:348", "Unexpected exception getting verson #", l_xe);
            return -1;
        }
    }

    private String getFileVersionNumberMessage() throws BridelinException
    {
        // Only versioning URLs get a message. A normal view, a missing revision or a failed lookup
        // all yield null for fileVersionNumber.
        if (getURLPath() != null && getURLPath().startsWith("/_xy-"))
        {
            try
            {
            	FileSystemEntry l_entry = WikiUtil.getEntryFromVersioningPath(getURLPath(), getContext());
                // VERSION_ID receives the revision number as its single message argument, e.g.
                // {"7"}.
                String [] l_version = new String [] {Integer.toString(((FileSystemFile)l_entry).getFileVersion())};
                return getText("VERSION_ID", l_version);
            }
            catch(RevisionNotFoundException l_rnfe)
            {
                return null;
            }
            catch(BridelinException l_xe)
            {
                WebuiLog.logError("WikiAjaxAction:256", "Unexpected exception getting the FSE from versioning path", l_xe);
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    private String getURLPath()
    {
        return m_URLPath;
    }

    private String getSecTokenSuffix()
    {
        // A null or empty token gives no suffix. Otherwise token abc yields /index.wiki?stk=abc.
        return ((m_wikiSecurityToken!=null && !m_wikiSecurityToken.equals(""))?"/index.wiki?stk="+m_wikiSecurityToken:"");
    }

    private String formatPathForLink(String p_path)
    {
        // A link is the servlet prefix, then the HTTP-escaped path, then the token suffix.
        return WikiUtil.getWebdavServletOutPrefix() + ServletUtil.string2HttpSafe(p_path) + getSecTokenSuffix();
    }

    private static class SubwikiComparator implements Comparator<SubwikiData>
    {
        private List<String> m_order;

        public SubwikiComparator(String[] p_order)
        {
            // Holds entry IDs in configured order; an ID's list index is its rank.
            m_order = Arrays.asList(p_order);
        }

        @Override
        public int compare(SubwikiData p_subwiki1, SubwikiData p_subwiki2)
        {
            // indexOf scans the list, so each comparison costs time proportional to the order's
            // length.
            int l_entry1Pos = m_order.indexOf(p_subwiki1.getEntryID());
            int l_entry2Pos = m_order.indexOf(p_subwiki2.getEntryID());

            // -1 indicates entries not in list at all and they need to be sorted to the end.
            // If they are both in the ordering list, then do "normal" numeric "less than"

            if (l_entry1Pos == -1)
            {
                // Two unlisted entries compare equal, leaving their relative order to the stable
                // sort.
                return l_entry2Pos == -1 ? 0 : 1;
            }
            else if (l_entry2Pos == -1)
            {
                return -1;
            }
            else if (l_entry1Pos < l_entry2Pos)
            {
                return -1;
            }
            else if (l_entry1Pos > l_entry2Pos)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

    }

    private static class SubwikiData
    {
        private String m_entryName;
        private String m_entryID;

        public SubwikiData(FileSystemEntry p_entry)
        {
            // ID and name are captured once here; the display name is recomputed on every call.
            m_entryID = p_entry.getEntryID();
            m_entryName = p_entry.getName();
        }

        public String getEntryName()
        {
            return m_entryName;
        }

        public String getEntryID()
        {
            return m_entryID;
        }

        public String getDisplayName()
        {
            // The base name has its extension removed by stripXAPPExt before wrapNamesForDisplay
            // formats it.
            return WikiUtil.wrapNamesForDisplay(WikiAction.stripXAPPExt(FileSystemUtil.getBaseName(m_entryName)), 25);
        }

    }

    /**
     * Returned by getEditMode and changed only through setEditMode.
     */
    private boolean m_editMode = false;
    /**
     * Null until setWikiSecurityToken runs. getSecurityToken and getStk return it, and
     * getSecTokenSuffix appends it.
     */
    private String m_wikiSecurityToken = null;
    /**
     * Set through setURLPath. While null, all revision handling is skipped.
     */
    private String m_URLPath = null;

    static
    {
        // Registers this class's identifier string with ClassVersionCache when the class loads.
        final String cvsId = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/WikiAjaxAction.java#1 $";
        ClassVersionCache.addClass(cvsId);
    }
}
