/* Stand-in for the document server platform: workflow templates of the user interface. */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.NoVirtualServerAddressSetException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Template operations of the user interface: reading metadata, deleting, sharing (access list)
 * and assigning templates to directories. Changes need the right to administer the template
 * (directory assignments: the right to use it).
 */
public class TemplateList
{
    private TemplateList()
    {
    }

    /** The metadata of the template, null when there is none. */
    public static TemplateMetadata getTemplate(String p_templateID, Context p_context) throws WorkflowException
    {
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_templateID, p_context);
        return l_template == null ? null : new TemplateMetadata(l_template);
    }

    /** The metadata of the templates the context user may administer. */
    public static TemplateMetadata[] getMyAdministrableTemplates(Context p_context) throws WorkflowException
    {
        WorkflowSecurityManager l_security = p_context.getContextWorkflowSecurityManager();
        String l_user = p_context.getContextUser().getPrincipalID();
        List<TemplateMetadata> l_result = new ArrayList<TemplateMetadata>();
        for (String l_id : TemplateManager.getAllTemplateIDs(p_context))
        {
            if (!l_security.canAdminTemplate(l_id, l_user, p_context))
                continue;
            WorkflowTemplate l_template = TemplateManager.getTemplateByID(l_id, p_context);
            if (l_template != null)
                l_result.add(new TemplateMetadata(l_template));
        }
        return l_result.toArray(new TemplateMetadata[l_result.size()]);
    }

    /** Deletes the template (with its access list and directory assignments). */
    public static void deleteTemplate(String p_templateID, Context p_context) throws WorkflowException
    {
        checkAdmin(p_templateID, p_context);
        TemplateManager.removeTemplate(p_templateID, p_context);
    }

    public static void setUserCanUseTemplate(String p_templateID, String p_principalID, boolean p_canUse, Context p_context)
        throws WorkflowException
    {
        checkAdmin(p_templateID, p_context);
        TemplateManager.setAclRight(p_templateID, p_principalID, TemplateManager.RIGHT_USE, p_canUse, p_context);
    }

    public static void setUserCanAdminTemplate(String p_templateID, String p_principalID, boolean p_canAdmin, Context p_context)
        throws WorkflowException
    {
        checkAdmin(p_templateID, p_context);
        TemplateManager.setAclRight(p_templateID, p_principalID, TemplateManager.RIGHT_ADMIN, p_canAdmin, p_context);
    }

    /** Takes the principal off the template's access list. */
    public static void removePrincipalFromTemplate(String p_templateID, String p_principalID, Context p_context) throws WorkflowException
    {
        checkAdmin(p_templateID, p_context);
        TemplateManager.removeAclPrincipal(p_templateID, p_principalID, p_context);
    }

    /** Assigns the template to the directory (replacing the one assigned before). */
    public static void assignTemplateToDirectory(String p_templateID, FileSystemDirectory p_directory, Context p_context)
        throws BridelinException
    {
        if (TemplateManager.getTemplateByID(p_templateID, p_context) == null)
            throw new WorkflowException("There is no workflow template " + p_templateID);
        String l_user = p_context.getContextUser().getPrincipalID();
        if (!p_context.getContextWorkflowSecurityManager().canUseTemplate(p_templateID, l_user, p_context))
            throw new WorkflowException("The user " + l_user + " may not use the workflow template " + p_templateID);
        if (!p_context.isEntryWriteable(p_directory))
            throw new WorkflowException("The user " + l_user + " may not change the directory " + p_directory.getName());
        TemplateManager.setAssignedTemplate(p_directory.getEntryID(), p_templateID, p_context);
    }

    /** Removes the template assignment of the directory. */
    public static void removeTemplateFromDirectory(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        if (!p_context.isEntryWriteable(p_directory))
            throw new WorkflowException("The user " + p_context.getContextUser().getPrincipalID() + " may not change the directory "
                + p_directory.getName());
        TemplateManager.setAssignedTemplate(p_directory.getEntryID(), null, p_context);
    }

    /** The ID of the template assigned to the directory, null when none is. */
    public static String getTemplateAssignedToDirectory(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        String l_id = TemplateManager.getAssignedTemplate(p_directory.getEntryID(), p_context);
        if (l_id != null && !TemplateManager.isStored(l_id, p_context))
            return null;
        return l_id;
    }

    /**
     * The names of the directories the template is assigned to, separated by ", " ("" when it
     * is assigned to none). The virtual server needs a network address.
     */
    public static String isTemplateAssignedToFolder(String p_templateID, VirtualServer p_virtualServer, Context p_context)
        throws WorkflowException
    {
        if (p_virtualServer != null)
        {
            NetworkAddress[] l_addresses = p_virtualServer.findAllNetworkAddresses();
            if (l_addresses == null || l_addresses.length == 0)
                throw new NoVirtualServerAddressSetException(p_virtualServer);
        }
        StringBuilder l_names = new StringBuilder();
        for (String l_dirID : TemplateManager.getDirectoriesOfTemplate(p_templateID, p_context))
        {
            String l_name;
            try
            {
                FileSystemEntry l_entry = FileSystem.getEntryFromID(l_dirID, p_context);
                if (l_entry == null)
                    continue;
                l_name = l_entry.getName();
            }
            catch (BridelinException l_ex)
            {
                if (l_ex.isWrappedInstanceOf(EntryMissingException.class))
                    continue;
                // not readable by the user: named by its ID
                l_name = l_dirID;
            }
            if (l_names.length() > 0)
                l_names.append(", ");
            l_names.append(l_name);
        }
        return l_names.toString();
    }

    private static void checkAdmin(String p_templateID, Context p_context) throws WorkflowException
    {
        String l_user = p_context.getContextUser().getPrincipalID();
        if (!TemplateManager.isStored(p_templateID, p_context))
            throw new WorkflowException("There is no workflow template " + p_templateID);
        if (!p_context.getContextWorkflowSecurityManager().canAdminTemplate(p_templateID, l_user, p_context))
            throw new WorkflowException("The user " + l_user + " may not administer the workflow template " + p_templateID);
    }
}
