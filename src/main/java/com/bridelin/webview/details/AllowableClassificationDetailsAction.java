package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.classification.InvalidDefaultDocumentClassException;
import com.bridelin.storageServer.api.classification.InvalidDocumentClassDeleteActionException;
import com.bridelin.webview.AllowableClassInfo;
import com.bridelin.webview.AllowableClassModel;
import com.bridelin.webview.WebviewUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * DetailsModule for manipulating allowable document classifications.
 */
public class AllowableClassificationDetailsAction extends DetailsModuleBase
{
    /**
     * This action path is also the base of the form action,
     * "detailsAllowableClassification!formHandler".
     */
    public static final String ACTION_PATH = "detailsAllowableClassification";

    private static final String m_jspPath = "/WEB-INF/webview/xmodule/allowableclasses.jsp"; //$NON-NLS-1$

    @Override
    public String getTitle()
    {
        return getText("XM_ALLOWABLE_CLASSES_FOR", new String[]{getHtmlSafeEntryName()});
    }

    @Override
    public String getJspPath()
    {
        if (!isPostback())
        {
            return m_jspPath;
        }

        return null;
    }

    @Override
    public java.lang.String execute()
    {
        try
        {
            // The help file is set only on the first render, not on postbacks.
            if (!isPostback())
            {
                //specify the appropriate help file
                setHelpFile("file_classification.htm"); //$NON-NLS-1$
            }

            // This loads the model only when its class list is null, so a list already in the
            // model is kept.
            initialize();
            return SUCCESS;
        }
        catch (EntryPermissionException l_exPermission)
        {
            // redirect to list
            forceAppReload();
            return ERROR;
        }
        catch (Exception l_ex)
        {
            WebviewUtil.log("AllowableClassificationDetailsAction:execute():66", "Exception initializing", l_ex);   //$NON-NLS-1$  //$NON-NLS-2$
            setErrorMessage(getText("XM_ERROR_GENERAL_EXCEPTION"), l_ex); //$NON-NLS-1$
            setupErrorPageExitButton();
            return ERROR;
        }
    }

    public String formHandler()
    {
        // Marks the model's default class in the list before any action runs. It only sets the
        // flag on the first name match and never clears other flags.
        resetDefaultDocumentClassInModel();

        // Comparing against the literal keeps a null requested action out of the branches; it
        // falls through to the log and ERROR.
        if ("addAllowableClasses".equals(m_requestedAction)) //$NON-NLS-1$
        {
            return doAddAllowableClasses();
        }
        else if ("setDefaultAllowableClass".equals(m_requestedAction)) //$NON-NLS-1$
        {
            return doSetDefaultAllowableClass();
        }
        else if ("removeAllowableClasses".equals(m_requestedAction)) //$NON-NLS-1$
        {
            return doRemoveAllowableClasses();
        }
        else if ("cancelAllowableClasses".equals(m_requestedAction)) //$NON-NLS-1$
        {
            return doCancelAllowableClasses();
        }

        WebviewUtil.log("AllowableClassificationDetailsAction:formHandler():87", "an action was unspecified or specified incorrectly"); //$NON-NLS-1$

        return ERROR;
    }

    /**
     * Set entry name
     *
     * @param p_name - file or folder name
     */
    public void setEntryName(String p_name)
    {
        // The model is given the name before the parent, so both refer to the same entry.
        getAllowableClass().setEntryName(p_name);
        super.setEntryName(p_name);
    }

    public JSONObject getConfig()
    {
        JSONObject l_config = new JSONObject();

        // A failure partway through returns the object with only the keys added before it.
        try
        {
            putJsonEntry(l_config, "addAllowableClassModalUrl", getAddAllowableClassModalUrl());
            putJsonEntry(l_config, "setDefaultAllowableClassModalUrl", getDefaultAllowableClassModalUrl());
            putJsonEntry(l_config, "removeAllowableClassModalUrl", getRemoveAllowableClassModalUrl());
            putJsonEntry(l_config, "formAction", getActionPath());

        }
        catch(Exception l_e)
        {
            WebviewUtil.log("AllowableClassificationDetailsAction:getConfig():108", "failed to load JSON config data", l_e); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return l_config;
    }

    public JSONObject getMessageBundleStrings()
    {
        JSONObject l_json = new JSONObject();

        try
        {
            putJsonEntry(l_json, "APPLY", getText("APPLY"));
            putJsonEntry(l_json, "REMOVE", getText("REMOVE"));
            putJsonEntry(l_json, "XM_BUTTON_ADD_DOC_CLASS", getText("XM_BUTTON_ADD_DOC_CLASS"));
            putJsonEntry(l_json, "XM_ERROR_ALLOWABLE_CLASS_NONE", getText("XM_ERROR_ALLOWABLE_CLASS_NONE"));
            putJsonEntry(l_json, "XM_ERROR_ALLOWABLE_CLASS_NONE_SELECTED", getText("XM_ERROR_ALLOWABLE_CLASS_NONE_SELECTED"));
            putJsonEntry(l_json, "XM_ERROR_ALLOWABLE_CLASS_REMOVE_SELECT", getText("XM_ERROR_ALLOWABLE_CLASS_REMOVE_SELECT"));
            putJsonEntry(l_json, "XM_ERROR_NO_ALLOWABLE_CLASS", getText("XM_ERROR_NO_ALLOWABLE_CLASS"));
            putJsonEntry(l_json, "XM_ERROR_NO_DEFAULT_ALLOWABLE_CLASS", getText("XM_ERROR_NO_DEFAULT_ALLOWABLE_CLASS"));
            putJsonEntry(l_json, "XM_BUTTON_RESET_DEFAULT_DOC_CLASS", getText("XM_BUTTON_RESET_DEFAULT_DOC_CLASS"));
        }
        catch(Exception l_e)
        {
            WebviewUtil.log("AllowableClassificationDetailsAction:getMessageBundleStrings():123", "failed to load JSON message bundle strings", l_e); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return l_json;
    }

    public String getActionPath()
    {
        return ACTION_PATH;
    }

    public String getFormAction()
    {
        return ACTION_PATH + "!formHandler";
    }

    public String getAddAllowableClassModalUrl()
    {
        // Each modal URL carries the current security token.
        return getActionPath(null, AddAllowableClassesAction.ACTION_PATH, getSecurityToken());
    }

    public String getDefaultAllowableClassModalUrl()
    {
        return getActionPath(null, "detailsConfirmAllowableClasses", getSecurityToken());
    }

    public String getRemoveAllowableClassModalUrl()
    {
        return getActionPath(null, "detailsRemoveAllowableClasses", getSecurityToken());
    }

    /**
     * Set an action to be performed
     */
    public void setRequestedAction(String p_requestedAction)
    {
        m_requestedAction = p_requestedAction;
    }

    /**
     * Is the operation to be performed recursively?
     *
     * @return TRUE = recursive
     */
    public boolean isRecursive()
    {
        return m_isRecursive;
    }

    /**
     * Specify whether the operation is to be performed recursively
     *
     * @param p_isRecursive TRUE = recursive
     */
    public void setRecursive(boolean p_isRecursive)
    {
        m_isRecursive = p_isRecursive;
    }

    /**
     * Returns the AllowableClassModel for this directory.
     */
    public AllowableClassModel getAllowableClass()
    {
        return m_allowableClassModel;
    }

    /**
     * Internal method to reset the default allowable document class in the model.
     */
    protected void resetDefaultDocumentClassInModel()
    {
        // With no loaded list there is nothing to mark.
        if (getAllowableClass().getAllowableClasses() != null)
        {
            for (AllowableClassInfo l_allowClassInfo : getAllowableClass().getAllowableClasses())
            {
                if (l_allowClassInfo.getName().equals(getAllowableClass().getDefaultDocumentClassName()))
                {
                    l_allowClassInfo.setDefault(true);
                    break;
                }
            }
        }
    }

    private AllowableClassModel m_allowableClassModel = new AllowableClassModel();

    private String m_requestedAction;
    /**
     * Operations apply recursively unless the request turns this off.
     */
    private boolean m_isRecursive = true;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/AllowableClassificationDetailsAction.java#1 $");
    }

    /**
     * Method to initialize the class
     */
    private void initialize() throws BridelinException
    {
        // Setting the class list to null is how the handlers force a fresh seed from the entry on
        // the next call.
        if (getAllowableClass().getAllowableClasses() == null)
        {
            getAllowableClass().seedFromEntry();
        }
    }

    /**
     * Private handler for adding a new set of allowable document classes.
     */
    private String doAddAllowableClasses()
    {
        // fetch the selected document classes
        String l_addedDocumentClasses = getParam("documentclass");

        try
        {
            // Are there additions we can do?
            boolean l_addsDone = getAllowableClass().addAllowableClasses(l_addedDocumentClasses, isRecursive());

            // Changing the allowable class set also impacts the default class - reset to force a reload
            if(l_addsDone)
            {
                // The model is reloaded only when something changed, because adding classes can
                // also change the default.
                getAllowableClass().setAllowableClasses(null); // force reload for current page, reflecting DB
                initialize();
            }

            return SUCCESS;
        }
        catch (Exception l_exBridelin)
        {
            // Provide a more detailed error message to the user, and log the exception
            setErrorMessageInternal(getText("XM_MESSAGE_ALLOWABLE_CLASS_CHANGE_FAILURE", new String[]{l_exBridelin.getMessage()}));
            WebviewUtil.log("AllowableClassificationDetailsAction:doAddAllowableClasses:191", "BridelinException while trying to add allowable document classes", l_exBridelin);
            return ERROR;
        }
    }

    /**
     * Private handler for setting the default allowable document class.
     */
    private String doSetDefaultAllowableClass()
    {
        try
        {
            // Did we apply something?
            if(getAllowableClass().setDefaultAllowableClass(isRecursive()))
            {
                getAllowableClass().setAllowableClasses(null); // force reload for current page, reflecting DB
                initialize();
            }

            return SUCCESS;
        }
        catch (InvalidDefaultDocumentClassException l_default)
        {
            // Ensure the allowable set is correct by reloading
            getAllowableClass().setAllowableClasses(null);
            try
            {
                initialize();
            }
            catch (BridelinException l_e)
            {
                WebviewUtil.log("AllowableClassificationDetailsAction:doApplyAllowableClasses:208", "BridelinException while trying to initialize", l_e);
            }

            // Provide a more detailed error message to the user
            setErrorMessageInternal(getText("INVALID_DEFAULT_DOCUMENT_CLASS"));
            return ERROR;
        }
        catch (Exception l_exBridelin)
        {
            // Ensure the allowable set is correct by reloading
            getAllowableClass().setAllowableClasses(null); // force reload for current page, reflecting DB
            try
            {
                initialize();
            }
            catch (BridelinException l_e)
            {
                WebviewUtil.log("AllowableClassificationDetailsAction:doApplyAllowableClasses:212", "BridelinException while trying to initialize", l_e);
            }

            // Provide a more detailed error message to the user, and log the exception
            setErrorMessageInternal(getText("XM_MESSAGE_ALLOWABLE_CLASS_CHANGE_FAILURE", new String[]{l_exBridelin.getMessage()}));
            WebviewUtil.log("AllowableClassificationDetailsAction:doApplyAllowableClasses:221", "BridelinException while trying to change allowable document classes", l_exBridelin);
            return ERROR;
        }
    }

    /**
     * Private handler for removing a set of allowable document classes.
     */
    private String doRemoveAllowableClasses()
    {
        try
        {
            // Did we remove something?
            if(getAllowableClass().removeAllowableClasses(isRecursive()))
            {
                getAllowableClass().setAllowableClasses(null); // force reload for current page, reflecting DB
                initialize();
            }

            return SUCCESS;
        }
        catch  (InvalidDocumentClassDeleteActionException l_idcdae)
        {
            String[] l_errorMsgArgs = new String[] {WebviewUtil.translateObjectName(l_idcdae.getDocumentClass().getName(), getMessageBundle()),
                    l_idcdae.getEntry().getName()};
            setErrorMessageInternal(getText("DIR_DOCUMENT_CLASS_IN_USE_FORMATTED", l_errorMsgArgs));
            return ERROR;
        }
        catch (BridelinException l_xe)
        {
            // Ensure the allowable set is correct by reloading
            getAllowableClass().setAllowableClasses(null); // force reload for current page, reflecting DB
            try
            {
                initialize();
            }
            catch (BridelinException l_e)
            {
                WebviewUtil.log("AllowableClassificationDetailsAction:doRemoveAllowableClasses:246", "BridelinException while trying to initialize", l_e);
            }

            // Provide a more detailed error message to the user, and log the exception
            setErrorMessageInternal(getText("XM_MESSAGE_ALLOWABLE_CLASS_CHANGE_FAILURE", new String[]{l_xe.getMessage()}));
            WebviewUtil.log("AllowableClassificationDetailsAction:doRemoveAllowableClasses:249", "BridelinException while trying to change allowable document classes", l_xe);
            return ERROR;
        }
    }

    /**
     * Private handler for cancel processing.
     */
    private String doCancelAllowableClasses()
    {
        // Force a reload of the data from the DB
        getAllowableClass().setAllowableClasses(null);
        // Cancel discards unsaved changes in the model by reseeding it from the entry.
        try
        {
            initialize();
            return SUCCESS;
        }
        catch (BridelinException l_exBridelin)
        {
            // Provide a more detailed error message to the user, and log the exception
            setErrorMessageInternal(getText("XM_MESSAGE_ALLOWABLE_CLASS_CHANGE_FAILURE", new String[]{l_exBridelin.getMessage()}));
            WebviewUtil.log("AllowableClassificationDetailsAction:doCancelAllowableClasses:253", "BridelinException while trying to cancel allowable document classes", l_exBridelin);
            return ERROR;
        }
    }
}
