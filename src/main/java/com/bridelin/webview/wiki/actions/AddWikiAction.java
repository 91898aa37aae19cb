package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.actions.ModalBrowserAction;
import com.bridelin.webview.wiki.StackedPanelTemplate;
import com.bridelin.webview.wiki.WikiPublisher;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This action handles adding a wiki. Users can choose to add a wiki to an
 * existing folder or create a new folder to hold the wiki.
 */

public class AddWikiAction extends WikiAction {

    /**
     * VCS ID
     */
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/AddWikiAction.java#1 $");
    }

    /**
     * Get the entrypoint for a wiki action
     *
     * @return Wiki dialog confirmation sub action path
     */
    public String execute()
    {
        WebviewUtil.setLanguageCookieForWebeditor(this);
        return reset();
    }

    /**
     * User hit finish button on page. Create the directories, and
     * optionally create the index.wiki file
     *
     * @return Status message
     */
    public String confirm()
    {
        // An existing wiki skips directory creation and goes straight to the shared confirm step.
        if(!getWikiExists())
        {
            // if wiki exists, don't try to create it (just leave starting content)
            String l_created = createWikiDirectory();
            // On failure, the names and paths are cleared and the entry is pointed back at the
            // chosen location, so the dialog starts fresh from there.
            if (!"success".equals(l_created))
            {
                m_wikiName         = null;
                m_originalWikiName = null;
                m_originalWikiPath = null;
                m_entryName        = getPageLocation();
                String l_resetResult = reset();
                // A reset error outranks the status from the failed creation.
                if("error".equals(l_resetResult))
                {
                    return "error";
                }
                // return the status from the failed directory creation
                return l_created;
            }
        }
        return super.confirm();
    }

    /**
     * Given a wiki name, create the directory that will hold the wiki's
     * files (index.wiki)
     *
     * @return Status message
     */
    public String createWikiDirectory()
    {
        // Read in the finally block: only a run that reaches success keeps the new wiki name.
        boolean l_saveChanges = false;

        try
        {
            if (!areParamsValid())
            {
                return "invalidinput";
            }

            String l_wikiName;
            FileSystemDirectory l_wikiDir = getOrCreateWikiDirs(getWikiExists());

            // The wiki name is the last path segment of the directory, with any index.wiki suffix
            // removed. For example, "/a/b/mywiki" becomes "mywiki"; when there is no '/',
            // lastIndexOf gives -1 and the whole string is kept.
            l_wikiName = stripIndexDotWiki(l_wikiDir.getName());
            int    l_ind  = l_wikiName.lastIndexOf('/');
            l_wikiName = l_wikiName.substring(l_ind +1);

            setWikiName(l_wikiName);

            // Edit parameters are checked only after the name is set, so the checks see the new
            // wiki name.
            String l_checkParams = processEditParams();
            if (!"success".equals(l_checkParams))
            {
                return l_checkParams;
            }

            FileSystemFile l_wikiFile = (FileSystemFile)
             FileSystem.findEntry(getVServer(),
                                  l_wikiDir.getName() + "/" + "index.wiki",
                                  false, getContext());
            // An existing index.wiki is left untouched; the template is published only when the
            // file is missing.
            if (l_wikiFile == null)
            {
                // Wiki file does not yet exist. Create it.
                WikiPublisher l_publisher = new WikiPublisher(
                    getUserBase().getPrincipalID(), l_wikiDir.getName(),
                    getVServer(), getSecurityToken());
                l_publisher.publishWiki(m_template, getContext());
            }

            l_saveChanges = true;

            return "success";
        }
        catch (EntryPermissionDeniedException l_epde)
        {
            // User-correctable failures return "invalidinput" with a message, while system
            // failures below return "error".
            setErrorMessageInternal(getText("error.WIKI_WRITE_PERMISSION_DENIED"));
            m_inputsValid = false;
            return "invalidinput";
        }
        catch(DuplicateEntryException l_dee)
        {
            setErrorMessageInternal(getText("error.FILE_ALREADY_EXISTS"));
            m_inputsValid = false;
            return "invalidinput";
        }
        catch(NoSuchParentDirectoryException l_nspde)
        {
            setErrorMessageInternal(getText("error.DIRECTORY_X_DOES_NOT_EXIST",
                new String[]{getPageLocation()}));
            m_inputsValid = false;
            return "invalidinput";
        }
        catch(InvalidEntryNameException l_iene)
        {
            setErrorMessageInternal(getText("INVALID_NAME"));
            m_inputsValid = false;
            return "invalidinput";
        }
        catch (IOException l_ioe)
        {
            WebuiLog.logError("AddWikiAction:101", "Got IOException saving wiki", l_ioe);
            m_inputsValid = false;
            return "error";
        }
        catch (TransactionLimitExceededException l_tle)
        {
            WebuiLog.logError("AddWikiAction:133", "Transaction limit exceeed", l_tle);
            setErrorMessageInternal(getText("TRANSACTION_LIMIT_EXCEEDED"));
            m_inputsValid = false;
            return "error";
        }
        catch (EntryMissingException l_tle)
        {
            WebuiLog.logError("AddWikiAction:140", "Entry missing", l_tle);
            setErrorMessageInternal(getText("XM_ERROR_ENTRY_MISSING"));
            m_inputsValid = false;
            return "error";
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("AddWikiAction:79", "Got unexpected exception creating wiki directories", l_xe);
            m_inputsValid = false;
            return "error";
        }
        finally
        {
            // On any failure the wiki name goes back to its original value; on success, cancel is
            // pointed at the original wiki path.
            if (!l_saveChanges)
            {
                setWikiName(getOriginalWikiName());
            }
            else
            {
                setCancelTarget(getOriginalWikiPath());
            }
        }
    }

    /**
     * Return JSON object describing the state of the add wiki dialog
     *
     * @return The json for this object
     */
    public JSONObject getJson()
    {
        try
        {
            JSONObject l_ret = new JSONObject();
            l_ret.put("isValid",          getIsTabValid());
            l_ret.put("errorMessages",    getErrorMessage());
            l_ret.put("originalWikiPath", getOriginalWikiPath());
            l_ret.put("originalWikiName", getOriginalWikiName());
            l_ret.put("cancelTarget",     getCancelTarget());
            return l_ret;
        }
        catch (JSONException l_ex)
        {
            WebuiLog.logError("AddWikiAction:146", "Exception generating json object.", l_ex);
            // A serialisation failure returns null rather than throwing, so callers must allow for
            // it.
            return null;
        }
    }   // end getJson


    /**
     * The path to the directory selection dialog
     *
     * @return The path
     */
    public String getDirectoryBrowseURL()
    {
        return ModalBrowserAction.getModalBrowserURL(getPageLocation(),
                                                     false, ModalBrowserAction.MODE_SELECT_DIRS_ONLY, false, null,
                                                     "pageLocation", "",
                                                     getSecurityToken());
    }  // end getDirectoryBrowseURL


    //
    // OVERRIDES
    //

    /**
     * Always in edit mode
     *
     * @return True
     */
    public boolean getEditMode()
    {
        return true;
    }  // end getEditMode


    /**
     * Returns <code>true</code> if the user inputed values are valid
     * and it is safe to create the wiki
     *
     * @return <code>true</code> if the user inputed values are valid
     */
    public boolean getIsTabValid()
    {
        return m_inputsValid;
    }   // end getIsTabValid


    //
    // PRIVATE METHODS
    //

    /**
     * Reset the dialog, allowing user to pick a new wiki name and location
     *
     * @return Status message
     */
    private String reset()
    {
        // Each reset begins with a new blank template on the name tab, and the wiki is marked as
        // not existing.
        m_template      = new StackedPanelTemplate();
        m_activeTab     = "name";
        m_wikiExists    = false;
        try
        {
            m_template.setContext(getContext());
            getPermission().setEntryName( getPageLocation() );
            // Permissions are seeded from the location only once; a state that is already there is
            // kept.
            if( getPermission().getPermissionState() == null )
            {
                getPermission().setInheritingPermissions( true );
                getPermission().seedFromEntry();
            }
            return "success";
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("AddWikiAction:44", "Got exception setting up blank template", l_xe);
            return "error";
        }
    }

}   // end class AddWikiAction
