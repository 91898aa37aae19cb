package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.TemplateList;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webui.docflow.TemplateOperations;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.workflow.actions.WorkflowDetailsModuleBase;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Details module that assigns a document flow template to a directory or removes it. execute loads
 * the data for the page, and formHandler applies the change.
 */
public class AssignTemplateAction extends WorkflowDetailsModuleBase
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/AssignTemplateAction.java#1 $");
    }

    public static final String ACTION_PATH = "detailsAssignTemplate";

    /**
     * Handles the posted form for a FileSystemDirectory entry. It returns "success" or "error" and
     * reports the outcome to the client through the callback script.
     */
    public String formHandler() throws BridelinException
    {
        if (!(getEntry() instanceof FileSystemDirectory))
        {
            throw new WorkflowException("AssignTemplateAction:49 Current entry (" + getEntryName() + ") is not FileSystemDirectory");
        }

        String l_requestedAction = getParam("requestedAction");
        String l_templateId = getAssignTemplate();

        // The template to be assigned is currently cleared.  Change the requested action
        // to unassign the template.
        if (EMPTY_TEMPLATE_ID.equals(l_templateId))
        {
            // The sentinel overrides whatever requestedAction was posted, so choosing 'none'
            // always unassigns.
            l_requestedAction = "unassignTemplate";
        }

        // The requested action is to assign the selected template to the directory.
        if ("assignTemplate".equals(l_requestedAction))
        {
            try
            {
                // The template that is to be assigned to the directory.
                TemplateMetadata l_template = TemplateList.getTemplate(l_templateId, this.getContext());
                if (l_template == null)
                {
                    throw new WorkflowException("AssignTemplateAction:57 - Document flow template was not found.");
                }

                // Check that the newly selected template is not the same as
                // what is currently assigned.
                if (!l_templateId.equals(m_templateId))
                {
                    // Checked before the assignment so that an unwritable or locked directory
                    // raises EntryWriteException or EntryLockedException, which the catch below
                    // turns into specific messages.
                    checkEntryUnlockedWritable((FileSystemDirectory)getEntry());
                    // Assign the template to the directory
                    TemplateList.assignTemplateToDirectory(l_templateId, (FileSystemDirectory) getEntry(), getContext());
                    setCallback("function(){xy.app.displayMessage(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_TEMPLATE_ASSIGN")) + ");}");
                }
            }
            catch (BridelinException l_e)
            {
                WebviewUtil.log("Error occured while trying to assign template to directory: " + this.getEntry() + " templateId:" + l_templateId, l_e);
                // Provide a different error message if the directory isn't writable or is locked
                if (l_e instanceof EntryWriteException)
                {
                    setCallback("function(){xy.app.displayError(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_TEMPLATE_ERROR_WRITE")) + ");}");
                }
                else if (l_e instanceof EntryLockedException)
                {
                    setCallback("function(){xy.app.displayError(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_TEMPLATE_ERROR_LOCKED")) + ");}");
                }
                else
                {
                    setCallback("function(){xy.app.displayError(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_TEMPLATE_ERROR_ASSIGN")) + ");}");
                }
                // The callback already carries the error message, so only the result name is
                // returned.
                return "error";
            }
        }

        // The requested action is to unassign template form the directory.
        else if ("unassignTemplate".equals(l_requestedAction))
        {
            try
            {
                checkEntryUnlockedWritable((FileSystemDirectory)getEntry());
                TemplateList.removeTemplateFromDirectory((FileSystemDirectory) getEntry(), this.getContext());
                setCallback("function(){xy.app.displayMessage(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_TEMPLATE_REMOVE")) + ");}");
            }
            catch (BridelinException l_e)
            {
                WebviewUtil.log("Error occured while trying to remove template from directory: " + getEntry(), l_e);
                // Provide a different error message if the directory isn't writable or is locked
                if (l_e instanceof EntryWriteException)
                {
                    setCallback("function(){xy.app.displayError(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_TEMPLATE_ERROR_WRITE")) + ");}");
                }
                else if (l_e instanceof EntryLockedException)
                {
                    setCallback("function(){xy.app.displayError(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_TEMPLATE_ERROR_LOCKED")) + ");}");
                }
                else
                {
                    setCallback("function(){xy.app.displayError(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_TEMPLATE_ERROR_REMOVE")) + ");}");
                }
                return "error";
            }
        }
        else
        {
            setCallback("function(){xy.app.displayError(" + javascriptString(getText("XM_LABEL_WF_ASSIGN_INVALID_ACTION")) + ");}");
            return "error";
        }
        // Also reached when assigning the template that is already set; no callback is set in that
        // case.
        return "success";
    } // formHandler

    @Override
    public String getTitle()
    {
        return getText("XM_PAGE_TITLE_WORKFLOW_TEMPLATE_FOR", new String[]{ getEntryName() }
                       );
    } // getTitle

    // Configuration data for the client side of the module.
    public JSONObject getConfig()
    {
        JSONObject l_config = new JSONObject();

        try
        {
            // Exceptions are swallowed, so the client may receive a config missing one or both
            // keys.
            putJsonEntry(l_config, "isAdministrable", isTemplateAdministrable());
            putJsonEntry(l_config, "templatesEmpty", isTemplatesEmpty());
        }
        catch (Exception l_e)
        {
            WebviewUtil.log("AssignTemplateAction:142", "failed to load JSON config data", l_e);
        }
        return l_config;
    }

    // MessageBundle items for use by the client side of the module.
    public JSONObject getMessageBundleStrings()
    {
        JSONObject l_json = new JSONObject();
        // On failure the returned object may hold only some of the strings.
        try
        {
            putJsonEntry(l_json, "XM_BUTTON_APPLY", getText("XM_BUTTON_APPLY"));
            putJsonEntry(l_json, "XM_BUTTON_UNASSSIGN", getText("XM_BUTTON_UNASSSIGN"));
        }
        catch (Exception l_e)
        {
            WebviewUtil.log("AssignTemplateAction:153", "failed to load JSON message bundle strings", l_e);
        }
        return l_json;
    }

    /**
      *  Gets the name of the template that is currently assigned to the directory.
      *  @return  The name of the template that is currently assigned to the directory.
      */
    public String getAssociatedTemplate()
    {
        return m_template;
    }

    /**
      *  Gets the unique ID of the template that is currently assigned to the directory.
      *  @return  The unique ID of the template that is currently assigned to the directory.
      */
    public String getAssociatedTemplateId()
    {
        return m_templateId;
    }

    /**
      *  Gets a map, in the form of (template id/template name), of all the templates that the
      *  user can administer.  These are the templates that are available to be assigned to directories.
      *  @return  The map of (template id/template name) of all the templates that the user can administer.
      */
    public Map<String, String> getTemplatesMap() throws BridelinException
    {
        return m_templatesMap;
    }

    /**
      *  Determines whether the template assigned to the content collection is in the
      *  collection of templates that the user can administer.
      *  @return  'true' if the template assigned to the content collection is in the
      *           collection of templates that the user can administer, otherwise
      *           'false'.
      */
    public boolean isTemplateAdministrable() throws BridelinException
    {
        return m_templateAdministrable;
    }

    /**
      *  Determines whether the user can administer any templates.
      *  @return  'true' if the user can administer no templates, otherwise
      *           'false'.
      */
    public boolean isTemplatesEmpty() throws BridelinException
    {
        return m_templatesEmpty;
    }

    /**
     * Sets the selected template to be assigned to the directory.
     * @param p_templateId Template Id to be assigned.
     */
    public void setAssignTemplate(String p_templateId)
    {
        m_templateIdToAssign = p_templateId;
    }

    /*
      * Gets the selected template to be assign to the directory.
      * @return Template Id to be selected.
      */
    public String getAssignTemplate()
    {
        return m_templateIdToAssign;
    }

    @Override
    public String getJspPath()
    {
        // The JSP is rendered only on the initial request. Postbacks return null and rely on the
        // callback set by formHandler.
        if (!isPostback())
        {
            return m_jspPath;
        }
        return null;
    }

    public String execute()
    {
        if (!isPostback())
        {
            // The help file is set only on the initial request, not on postbacks.
            setHelpFile("dm_workflow_template.htm");
        }

        try
        {
            // Throw permission exception if user lacks the appropriate permissions.
            if (!WorkflowUISecurityManager.canViewManageTemplatePageForEntry(this, getEntry()))
            {
                throw new EntryPermissionException(getVServer(), getEntryName(), getContext());
            }

            // Initialize the necessary data for displaying in the JSP
            initTemplatesData();
        }
        catch (BridelinException l_exBridelin)
        {
            // Any failure, including the permission check, forces a client reload instead of
            // rendering the page.
            forceAppReload();
            return "error";
        }

        return "success";
    } // execute

    public String getFormAction()
    {
        // Builds "detailsAssignTemplate!formHandler", which routes the form post to formHandler.
        return ACTION_PATH + "!formHandler";
    }

    // Query the necessary data from the storage server
    private void initTemplatesData() throws BridelinException
    {
        // Runs once per instance. Every branch leaves m_templateId non-null (a real id or
        // EMPTY_TEMPLATE_ID), so later calls skip the query. If the entry is not a
        // FileSystemDirectory, m_templateId stays null and is treated as no template.
        if (m_templateId == null)
        {
            if (getEntry() instanceof FileSystemDirectory)
            {
                m_templateId = TemplateList.getTemplateAssignedToDirectory((FileSystemDirectory)getEntry(), getContext());
            }

            TemplateMetadata l_metadata = null;
            // No template is associated with the directory.
            if (StringUtils.isEmpty(m_templateId))
            {
                m_template = "";
                // The sentinel rather than an empty string is stored so the selected id matches
                // the 'none' key of the drop-down map.
                m_templateId = EMPTY_TEMPLATE_ID;
            }
            else
            {
                l_metadata = TemplateList.getTemplate(m_templateId, this.getContext());

                // The assigned template was not found; display 'none' for the
                // associated template in the drop-down.
                if (l_metadata == null)
                {
                    // A dangling assignment is shown as 'none'. It is logged only when info
                    // logging is on.
                    if (XSSLog.m_bInfo)
                    {
                        XSSLog.log(52, "Details:1814", "Template assigned to the directory " + getEntry() + " was not found.");
                    }
                    m_template = "";
                    m_templateId = EMPTY_TEMPLATE_ID;
                }
                else
                {
                    m_template = l_metadata.getLabel();
                    m_templateId = l_metadata.getId();
                }
            }

            /* Get a collection of template metadata objects that the user can administer.  The collection is sorted
               by the label. */
            TemplateMetadata l_sortedTemplates[] = TemplateOperations.sortTemplateMetadata(TemplateList.getMyAdministrableTemplates(this.getContext()), true, this.getContext());

            // Check whether the collection is empty.  The object will be null or contain no elements.
            m_templatesEmpty = (l_sortedTemplates == null || l_sortedTemplates.length == 0);

            // Create a map that will be used to create the template list.
            m_templatesMap = new LinkedHashMap <String, String>();
            // LinkedHashMap keeps insertion order, so the drop-down shows 'none' first, then the
            // assigned template, then the sorted list. Putting a key that is already present keeps
            // its first position, so with T2 assigned and sorted T1, T2, T3 the order is
            // EMPTY_TEMPLATE_ID, T2, T1, T3.
            m_templatesMap.put(EMPTY_TEMPLATE_ID, getText("XM_LABEL_WF_ASSIGN_TEMPLATE_NONE"));

            // Put the template associated to the directory right after the 'none' entry in the drop-down menu,
            // if it was found.
            if (l_metadata != null)
            {
                m_templatesMap.put(m_templateId, m_template);
            }

            if (!m_templatesEmpty)
            {
                // Insert all the template metadata objects into the collection.
                for (TemplateMetadata l_template : l_sortedTemplates)
                {
                    // The label goes through getText here but not in the assigned-template entry
                    // above. When the assigned template is also administrable, this put replaces
                    // its value with the getText form while it keeps its second place.
                    m_templatesMap.put(l_template.getId(), getText(l_template.getLabel()));
                }

                if (l_metadata != null)
                {
                    // Is the template that is associated to the directory in the collection of
                    // administrable templates?
                    for (int i = 0; (!m_templateAdministrable) && (i < l_sortedTemplates.length); i++)
                    {
                        if (l_metadata.getId().equals(l_sortedTemplates[i].getId()))
                        {
                            m_templateAdministrable = true;
                        }
                    } // for
                }
                else
                {
                    /* No template was found for the directory, so indicate that the
                       template is administrable. */
                    m_templateAdministrable = true;
                }
            } //!m_templatesEmpty
        }
    }

    private void checkEntryUnlockedWritable(FileSystemDirectory p_directory) throws BridelinException
    {
        // Permission is tested before the lock, so a directory that is both unwritable and locked
        // reports the write error.
        if (!getContext().isEntryPermissionable(p_directory))
        {
            throw new EntryWriteException(p_directory.getVirtualServer(), getEntryName(), this.getContext());
        }

        if (!getContext().isEntryUnlocked(p_directory))
        {
            throw new EntryLockedException(p_directory.getVirtualServer(), getEntryName(), this.getContext());
        }
    }

    private String m_templateIdToAssign = null;
    private boolean m_templateAdministrable = false;
    private boolean m_templatesEmpty = false;
    private String m_templateId = null;
    private String m_template = null;
    /**
     * Used both as the 'none' key in the drop-down map and as the selected id when no template is
     * assigned.
     */
    private static final String EMPTY_TEMPLATE_ID = "EMPTY_TEMPLATE_ID";
    private Map<String, String> m_templatesMap = null;
    private static final String m_jspPath = "/WEB-INF/webview/xmodule/assigntemplate.jsp";
} // class
