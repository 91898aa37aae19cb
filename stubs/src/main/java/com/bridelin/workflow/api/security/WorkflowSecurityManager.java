/* Stand-in for the document server platform: in-memory workflow engine (workflow rights). */
package com.bridelin.workflow.api.security;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Who may do what with workflows and workflow templates. Administrators may do everything.
 */
public interface WorkflowSecurityManager
{
    /** Whether the principal may start workflows and do workflow tasks (every real user may). */
    boolean canUseWorkflows(String p_principalID, Context p_context) throws WorkflowException;

    /** Whether the principal may create workflow templates (every real user may). */
    boolean canManageTemplates(String p_principalID, Context p_context) throws WorkflowException;

    /** Whether the principal may administer every workflow (administrators only). */
    boolean canAdminWorkflows(String p_principalID, Context p_context) throws WorkflowException;

    /**
     * Whether the principal may change, share and delete the template: its owner, the principals
     * (or members of the groups, holders of the abilities) given the admin right on it.
     */
    boolean canAdminTemplate(String p_templateID, String p_principalID, Context p_context) throws WorkflowException;

    /** Whether the principal may start workflows from the template. */
    boolean canUseTemplate(String p_templateID, String p_principalID, Context p_context) throws WorkflowException;

    /** The IDs of the templates of the context's virtual server the principal may use. */
    String[] getUsableTemplates(String p_principalID, Context p_context) throws WorkflowException;
}
