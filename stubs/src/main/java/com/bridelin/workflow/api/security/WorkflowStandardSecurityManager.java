/* Stand-in for the document server platform: in-memory workflow engine (workflow rights). */
package com.bridelin.workflow.api.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The workflow rights of the server:
 * <ul>
 * <li>administrators (settings admin=true) may do everything;</li>
 * <li>every real (logged in) user may use workflows and create templates;</li>
 * <li>a template may be administered by its owner and used and administered by the principals
 * its access list gives the right: a user directly, through a group he belongs to, through
 * "AUTHENTICATED@PUBLIC" (every real user) or "ALL_PRINCIPALS@PUBLIC" (everybody); the admin
 * right includes the use right.</li>
 * </ul>
 */
public class WorkflowStandardSecurityManager implements WorkflowSecurityManager
{
    public static final String AUTHENTICATED_PRINCIPAL_ID = "AUTHENTICATED@PUBLIC";
    public static final String ALL_PRINCIPALS_ID = "ALL_PRINCIPALS@PUBLIC";

    protected WorkflowStandardSecurityManager()
    {
    }

    public static WorkflowStandardSecurityManager getInstance()
    {
        return s_instance;
    }

    public boolean canUseWorkflows(String p_principalID, Context p_context) throws WorkflowException
    {
        UserBase l_user = findUser(p_principalID);
        return l_user != null && (l_user.isRealUser() || l_user.isAdministrator());
    }

    public boolean canManageTemplates(String p_principalID, Context p_context) throws WorkflowException
    {
        return canUseWorkflows(p_principalID, p_context);
    }

    public boolean canAdminWorkflows(String p_principalID, Context p_context) throws WorkflowException
    {
        return isAdministrator(p_principalID, p_context);
    }

    public boolean canAdminTemplate(String p_templateID, String p_principalID, Context p_context) throws WorkflowException
    {
        if (p_principalID == null || p_templateID == null)
            return false;
        if (isAdministrator(p_principalID, p_context))
            return true;
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_templateID, p_context);
        if (l_template == null)
            return false;
        if (p_principalID.equals(l_template.getOwner()))
            return true;
        return holdsRight(p_templateID, p_principalID, TemplateManager.RIGHT_ADMIN, p_context);
    }

    public boolean canUseTemplate(String p_templateID, String p_principalID, Context p_context) throws WorkflowException
    {
        if (canAdminTemplate(p_templateID, p_principalID, p_context))
            return true;
        return holdsRight(p_templateID, p_principalID, TemplateManager.RIGHT_USE, p_context);
    }

    public String[] getUsableTemplates(String p_principalID, Context p_context) throws WorkflowException
    {
        List<String> l_result = new ArrayList<String>();
        for (String l_id : TemplateManager.getAllTemplateIDs(p_context))
        {
            if (canUseTemplate(l_id, p_principalID, p_context))
                l_result.add(l_id);
        }
        return l_result.toArray(new String[l_result.size()]);
    }

    /** Whether the template's access list gives exactly that principal the use (or admin) right. */
    public boolean exactCanUseTemplate(String p_templateID, String p_principalID, Context p_context) throws WorkflowException
    {
        return (TemplateManager.getAclRights(p_templateID, p_principalID, p_context)
            & (TemplateManager.RIGHT_USE | TemplateManager.RIGHT_ADMIN)) != 0;
    }

    /** Whether the template's access list gives exactly that principal the admin right. */
    public boolean exactCanAdminTemplate(String p_templateID, String p_principalID, Context p_context) throws WorkflowException
    {
        return (TemplateManager.getAclRights(p_templateID, p_principalID, p_context) & TemplateManager.RIGHT_ADMIN) != 0;
    }

    /**
     * The template's owner and the principals on its access list (those that still exist).
     */
    public Principal[] getTemplatePrincipals(String p_templateID, Context p_context) throws WorkflowException
    {
        Set<String> l_ids = new LinkedHashSet<String>();
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_templateID, p_context);
        if (l_template == null)
            throw new WorkflowException("There is no workflow template " + p_templateID);
        if (l_template.getOwner() != null)
            l_ids.add(l_template.getOwner());
        for (String l_id : TemplateManager.getAclPrincipals(p_templateID, p_context))
            l_ids.add(l_id);
        List<Principal> l_result = new ArrayList<Principal>();
        for (String l_id : l_ids)
        {
            try
            {
                Principal l_principal = PrincipalManager.findPrincipalBase(l_id);
                if (l_principal != null)
                    l_result.add(l_principal);
            }
            catch (BridelinException l_ex)
            {
                throw new WorkflowException(l_ex);
            }
        }
        return l_result.toArray(new Principal[l_result.size()]);
    }

    /**
     * Whether the access list gives the right to the principal, to a group he belongs to, to
     * "AUTHENTICATED@PUBLIC" (for a real user) or to "ALL_PRINCIPALS@PUBLIC". The admin right
     * includes the use right.
     */
    private boolean holdsRight(String p_templateID, String p_principalID, int p_right, Context p_context) throws WorkflowException
    {
        int l_wanted = p_right == TemplateManager.RIGHT_USE ? (TemplateManager.RIGHT_USE | TemplateManager.RIGHT_ADMIN) : p_right;
        List<String> l_holders = new ArrayList<String>();
        l_holders.add(p_principalID);
        l_holders.add(ALL_PRINCIPALS_ID);
        UserBase l_user = findUser(p_principalID);
        if (l_user != null)
        {
            if (l_user.isRealUser())
                l_holders.add(AUTHENTICATED_PRINCIPAL_ID);
            try
            {
                for (String l_group : PrincipalManager.getGroupMembership(l_user))
                    l_holders.add(l_group);
            }
            catch (BridelinException l_ex)
            {
                throw new WorkflowException(l_ex);
            }
        }
        for (String l_holder : l_holders)
        {
            if ((TemplateManager.getAclRights(p_templateID, l_holder, p_context) & l_wanted) != 0)
                return true;
        }
        return false;
    }

    private boolean isAdministrator(String p_principalID, Context p_context)
    {
        if (p_principalID == null)
            return false;
        if (p_context != null && p_context.getContextUser() != null && p_principalID.equals(p_context.getContextUser().getPrincipalID())
            && p_context.isAdminSecurityManager())
            return true;
        UserBase l_user = findUser(p_principalID);
        return l_user != null && l_user.isAdministrator();
    }

    private static UserBase findUser(String p_principalID)
    {
        if (p_principalID == null)
            return null;
        try
        {
            Principal l_principal = PrincipalManager.findPrincipal(p_principalID);
            return l_principal instanceof UserBase ? (UserBase)l_principal : null;
        }
        catch (BridelinException l_ex)
        {
            return null;
        }
    }

    private static final WorkflowStandardSecurityManager s_instance = new WorkflowStandardSecurityManager();
}
