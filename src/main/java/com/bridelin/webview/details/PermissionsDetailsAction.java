/*
 * Drives the permissions panel of an entry's details page. A display request (execute, or
 * showBasic/showAdvanced, which first set the view mode) checks access and seeds the shared
 * PermissionsModel from the entry. A form post sets the requested action, recursion flag and
 * principal through the setters, then calls formHandler, which routes overwrite, apply or remove
 * to setPermissions. That method re-reads the entry, repeats the access check and sends the change
 * through either batched transactions or one transaction. Afterwards the model state is cleared
 * and reseeded so the next read reflects the stored permissions, while getConfig and
 * getMessageBundleStrings supply JSON for the page's script.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.batchedProcessing.LargeOperationResult;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.PermissionsModel;
import com.bridelin.webview.WebviewUtil;

import org.json.JSONObject;

/**
 *
 * Action class for the advanced permissions XModule (on the "Details" page).
 */

public class PermissionsDetailsAction extends DetailsModuleBase
{
  static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/PermissionsDetailsAction.java#1 $"); }
  
  /**
   * Action name used as the base of the form target and as the config's formAction.
   */
  public  static final String ACTION_PATH   = "detailsPermissions";  
  private static final String m_jspPath     = "/WEB-INF/webview/xmodule/permissions.jsp";
  
  
  public String getTitle()
  {
    // The entry name is passed already HTML-escaped because it is substituted into a display
    // title.
    return getText("XM_LABEL_ADV_PERMISSIONS_FOR", new String[] {getHtmlSafeEntryName()} );
  }
  
  public String getJspPath()
  {
    // Postback requests get no JSP path; only a first display names the permissions page.
    if (isPostback())
      return null;
    else
      return m_jspPath;
  }

  public String execute()
  {
    try
    {
      if (!isPostback())
      {
        setHelpFile("adv_permissions.htm"); // Determine where to load help file.
      }
      
      // Seeds the model only if it has no state yet; a missing admin right throws here and is
      // handled below.
      initialize(true); // will throw EntryPermissionException if we don't have permission to use this page

      return "success";
    }
    catch(EntryPermissionException l_exEntryPerm)
    {
      // A permission failure reloads the application instead of showing the generic error page
      // used for other exceptions.
      forceAppReload();
      return "error";
    }
    catch(Exception l_e)
    {
      WebuiLog.logError("PermissionsDetailsAction:71", "Exception initializing");
      
      setErrorMessage(getText("XM_ERROR_GENERAL_EXCEPTION"),l_e);
      setupErrorPageExitButton();
      return "error";
    }
  }
  
  public String showBasic()
  {
    setAdvanced(false);
    return execute();
  }
  public String showAdvanced()
  {
    setAdvanced(true);
    return execute();
  }
  
  public String formHandler()
  {
    // The comparisons put the constant first, so a null m_requestedAction falls through to the
    // error branch instead of throwing.
    if( "overwritePermissions".equals(m_requestedAction) )
      return doOverwritePermissions();
    else if( "applyPermissions".equals(m_requestedAction) )
      return doApplyPermissions();
    else if( "removeUser".equals(m_requestedAction) )
      return doRemoveUser();
    else
    {
      WebuiLog.logError("PermissionsDetailsAction:108", "an action was unspecified or specified incorrectly");
      return "error";
    }

  }

  public void setEntryName(String p_name)
  {
    // The model is given the name before the base class, so both refer to the same entry.
    getPermission().setEntryName(p_name);
    super.setEntryName(p_name);
  }
  
  /* START: JSON data methods */
  
  public JSONObject getConfig() {
    // Each putJsonEntry runs in order inside one try; an exception stops the filling, and the keys
    // already added are still returned.
    JSONObject l_config = new JSONObject();
    try {
      putJsonEntry(l_config, "confirmModalUrl", getConfirmModalUrl());
      putJsonEntry(l_config, "overwriteModalUrl", getOverwriteModalUrl());
      putJsonEntry(l_config, "limitedShareWizardUrl", getUrlFactory().getLimitedShareWizardURL(getEntryName(), isAdvanced()));
      putJsonEntry(l_config, "removeUsersUrl", getRemoveUsersUrl());
      putJsonEntry(l_config, "formAction", getActionPath());
      // readOnly is the negation of isEntryPermissionable, so the page is editable only when the
      // context may change this entry's permissions.
      putJsonEntry(l_config, "readOnly", !getContext().isEntryPermissionable(getEntry()));
    } catch (Exception l_e) {
      WebviewUtil.log("PermissionsDetailsAction:getConfig()", "failed to load JSON config data", l_e);
    }
    
    return l_config;
  }

  public JSONObject getMessageBundleStrings() {
    // Same partial-result rule as getConfig: a failing lookup leaves the earlier strings in place
    // and the later ones absent.
    JSONObject l_json = new JSONObject();
    
    try {
      putJsonEntry(l_json, "APPLY", getText("APPLY"));
      putJsonEntry(l_json, "ADD_USER", getText("XM_LABEL_ADD_USER_OR_GROUP") );
      putJsonEntry(l_json, "XM_LABEL_REMOVE_ACCESS", getText("XM_LABEL_REMOVE_ACCESS") );
      putJsonEntry(l_json, "OVERWRITE_PERMISSIONS", getText("OVERWRITE_PERMISSIONS") );
      putJsonEntry(l_json, "XM_ERROR_REMOVE_SELECT_PRINCIPAL", getText("XM_ERROR_REMOVE_SELECT_PRINCIPAL") );
    } catch (Exception l_e) {
      WebviewUtil.log("PermissionsDetailsAction:getMessageBundleStrings()", "failed to load JSON message bundle strings", l_e);
    }
    
    return l_json;
  }
  
  /* END: JSON data methods */
  
  
  /* START: getters */
  
  public String getActionPath() {
    return ACTION_PATH;
  }
  
  public String getFormAction() {
    // Yields "detailsPermissions!formHandler", pointing the form at formHandler.
    return getActionPath() + "!formHandler";
  }
  
  public String getConfirmModalUrl()
  {
    return getActionPath(null, "detailsConfirmPerm", getSecurityToken());
  }
  public String getOverwriteModalUrl()
  {
    // Same confirm action as getConfirmModalUrl, with an overwrite flag appended as an extra
    // parameter.
    return getActionPath(null, "detailsConfirmPerm", getSecurityToken()) + "&overwrite=true";
  }
  public String getRemoveUsersUrl() {
    // Same confirm action, with a remove flag appended instead.
    return getActionPath(null, "detailsConfirmPerm", getSecurityToken()) + "&remove=true";
  }
  
  /* END: getters */

  public boolean isAdvanced()
  {
    return m_isAdvanced;
  }
  public void setAdvanced(boolean p_isAdvanced)
  {
    m_isAdvanced = p_isAdvanced;
  }
  public void setRequestedAction(String p_requestedAction)
  {
    m_requestedAction = p_requestedAction;
  }
  public boolean isRecursive()
  {
    return m_isRecursive;
  }
  public void setRecursive( boolean p_isRecursive )
  {
    m_isRecursive = p_isRecursive;
  }
  public String getAddPrincipal()
  {
    return m_addPrincipal;
  }
  public void setAddPrincipal( String p_addPrincipal )
  {
    m_addPrincipal = p_addPrincipal;
  }

  public PermissionsModel getPermission()
  {
        return m_permissionsModel;
  }
  /**
   * Sets m_entry, which the error handlers in setPermissions read to pick a file-specific message.
   */
  private void initialize( boolean p_checkPermissions ) throws BridelinException
  {
    m_entry = getEntry();
    
    if( p_checkPermissions )
    {
      Context l_context = getContext();
      // The check applies only when the storage parameters require admin permission for sharing;
      // otherwise every caller passes.
      if((com.bridelin.storageServer.api.Parameters.getSharingRequireAdminPermission()) &&
         (!l_context.isEntryPermissionable(m_entry)) )
          throw new EntryPermissionException( m_entry.getVirtualServer(), m_entry.getName(), l_context );
    }

    // Seeding happens only when the model holds no state, so state already in the model is kept;
    // callers clear it to null to force a fresh read.
    if (getPermission().getPermissionState() == null)
        getPermission().seedFromEntry();
        
  }
  
  /**
   * Method for handling overwritePermissions requests
   */
  private String doOverwritePermissions()
  {
        // Overwrite flag true, remove flag false.
        return setPermissions(true, false);
  }

  /**
   * Method for handling applyPermissions requests
   */
  private String doApplyPermissions() 
  {
        return setPermissions(false, false);
  }

  /**
   * Method for handling removePermissions requests
   */
  private String doRemoveUser() 
  {
        return setPermissions(false, true);
  }
  
  /**
   * Works on fresh entry data and repeats the access check before any change, so a form post
   * cannot skip the check made at display time.
   */
  private String setPermissions( boolean p_overwrite, boolean p_remove )
  {
        FileSystemEntry l_entry = null;
  
        //set up try-catch block here for ui message presentation
        try
        {
          // Get up-to-date info for entry being operated on, and initialize permission if necessary.
          // This call will do appropriate access permission checks.
          l_entry = getEntry();
          initialize(true);
        }
        catch(EntryPermissionException l_exEntryPerm)
        {
    // m_entry was assigned by initialize before it threw, so a file gets the file wording and
    // anything else the general wording.
    if(m_entry != null && m_entry instanceof FileSystemFile)
      setErrorMessageInternal(getText("XM_MESSAGE_ADV_PERMISSIONS_CHANGE_FAILURE_FILE"));
    else
      setErrorMessageInternal(getText("XM_MESSAGE_ADV_PERMISSIONS_CHANGE_FAILURE"));

    return "error";
        }
        catch(com.bridelin.common.api.BridelinException l_exBridelin)
        {
    setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_exBridelin)));
    WebuiLog.logError("PermissionsDetailsAction:275", "BridelinException while trying to initialize the permissions",
          l_exBridelin);
    return "error";
        }

        String l_result = null;
        // Batching is chosen only when all three conditions hold: recursion on, a directory, and
        // transaction processing mode 1. For example, a recursive apply on a file, or on a
        // directory in any other mode, goes through one transaction.
        if ((isRecursive() == true) && ( l_entry instanceof FileSystemDirectory) && (Parameters.getTransactionProcessingMode() == 1))
    l_result = setPermissionsMultipleTransactions(p_overwrite , p_remove);
        else
    l_result = setPermissionsOneTransaction(p_overwrite,p_remove);

        return l_result;
  }
  
  private String setPermissionsOneTransaction(boolean p_overwrite, boolean p_remove)
  {
        boolean l_modified = false;

        //set up try-catch block here for ui message presentation
        try
        {
          // Remove takes precedence over overwrite; recursion comes from the form flag, which is
          // true by default.
          if (p_remove)
                  l_modified = getPermission().removePermission(isRecursive());
          else {
            if (p_overwrite)
              l_modified = getPermission().setPermissionsForAdmin(isRecursive(), true); // overwrite existing
            else
              l_modified = getPermission().setPermissionsForAdmin(isRecursive(), false);
          }

          // must clear permission state so that we re-query the database after the next read
          getPermission().setPermissionState(null);
  
          // Reseeds the model from the updated entry without repeating the access check already
          // passed in setPermissions.
          initialize( false );
        }
        catch(EntryPermissionException l_exEntryPerm)
        {
          if(m_entry != null && m_entry instanceof FileSystemFile)
            setErrorMessageInternal(getText("XM_MESSAGE_ADV_PERMISSIONS_CHANGE_FAILURE_FILE"));
          else
            setErrorMessageInternal(getText("XM_MESSAGE_ADV_PERMISSIONS_CHANGE_FAILURE"));
          return "error";
        }
        catch(Exception l_exBridelin)
        {
          setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_exBridelin)));
          WebuiLog.logError("PermissionsDetailsAction:399", "BridelinException while trying to change the permissions", l_exBridelin);
          return "error";
        }

        // A success message is set only when the model reports an actual change; an unchanged
        // request still returns success, silently.
        if(l_modified)
                setMessage(getText("PERMISSIONS_CHANGED"));

        return "success";
  }

  private String setPermissionsMultipleTransactions(boolean p_overwrite, boolean p_remove)
  {
        LargeOperationResult l_result = null;
        
        //set up try-catch block here for ui message presentation
        try
        {
            // These guards repeat conditions setPermissions checks before calling here; breaking
            // either one throws, and the catch below turns that into an error result.
            if (isRecursive() == false)
                throw new UnsupportedOperationException("Attempt to execute on single entry" +
                        " in setPermissionsMultipleTransactions()");
            
            if( getEntry() instanceof FileSystemDirectory == false)
                throw new UnsupportedOperationException("Attempt to process non-directory entry" +
                                " in setPermissionsMultipleTransactions()");

            if (p_remove)
                        l_result = getPermission().removePermissionBatchwise();
            else {
              if (p_overwrite)
                l_result = getPermission().setPermissionsBatchwise(true);  // overwrite existing permissions
              else
                l_result = getPermission().setPermissionsBatchwise(false);
            }

            // must clear permission state so that we re-query the database after the next read
            getPermission().setPermissionState(null);
  
            initialize( false );
        }
        catch(Exception l_exBridelin)
        {
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_exBridelin)));
            WebuiLog.logError("PermissionsDetailsAction:344", 
                "BridelinException while trying to change the permissions", l_exBridelin);
            return "error";
        }

        // A null batch result counts as success but sets no message.
        if( l_result == null )
            return "success";

        if (l_result.isSuccess() == true)
        {
            setMessage(getText("PERMISSIONS_CHANGED"));
            return "success";
        }

        // On a failed batch the model builds the error text from the result.
        String l_errorMessageText = 
                getPermission().getPermissionChangeErrorMessageText(l_result);
        setErrorMessageInternal(l_errorMessageText);
        return "error";
  }
  
  /** Entry that permissions are being managed for */
  private FileSystemEntry m_entry;

  /**
   * One model per action instance; its permission state carries over between initialize and the
   * change methods.
   */
  private PermissionsModel        m_permissionsModel = new PermissionsModel();

  /** Whether the operation specified should be applied recursively (e.g. for directories) */
  private boolean m_isRecursive = true;  // Default: "recursive"
  
  /** Whether advanced permissions should be managed */
  private boolean m_isAdvanced = false;  // Default: "basic view"
  
  /** The user or group to add permissions for */
  private String m_addPrincipal;

  /** Action requested by the user from the form */
  private String m_requestedAction;
}
