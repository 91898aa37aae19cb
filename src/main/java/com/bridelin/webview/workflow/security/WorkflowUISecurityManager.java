/*
 * Static permission checks for the workflow web UI that decide whether pages, file menu items and
 * buttons are shown to the current user. Most checks combine the global workflow switch from
 * Parameters, whether the context user is authenticated or uses a ticket, and answers from the
 * context's WorkflowSecurityManager. The private helpers canUserUseWorkflows and canAdminTemplates
 * log a WorkflowException and answer false, while canUserAdminWorkflows and isMemberOf let it
 * reach the caller. No state is kept between calls: each check reads the Context or BridelinAction
 * it is given, or BridelinAction.getContext().
 */
package com.bridelin.webview.workflow.security;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.roles.AbilityImpl;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.ButtonMenuItem;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;

public class WorkflowUISecurityManager {

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/security/WorkflowUISecurityManager.java#1 $");
    }

    /**
     * The file menu entries that setUIPermissionsForFileMenuItem maps to applicability settings.
     */
    public enum MenuItemType {

        ACTIVE_WORKFLOWS_MENU_ITEM,
        WORKFLOW_HISTORY_MENU_ITEM,
        MANAGE_TEMPLATE_MENU_ITEM,
        START_WORKFLOW_MENU_ITEM
    }

    /**
     * The null check runs first, so a null instance yields false without calling it; otherwise the
     * instance must still be abortable and the current user must be able to administer it.
     */
    public static boolean displayStopWorkflowButton(ExtensibleFlowInstance p_wfInstance) throws WorkflowException {

        return (p_wfInstance != null && p_wfInstance.canBeAborted() && p_wfInstance.canAdminInstance());
    }
    
    /**
     * p_context is not used: admin rights come from the task's own flow instance, and the button
     * appears only while the task is running.
     */
    public static boolean displayReassignTaskButton(ExtensibleTaskInstance p_taskInstance, Context p_context) throws WorkflowException {

        return (p_taskInstance != null && p_taskInstance.getFlowInstance().canAdminInstance() && p_taskInstance.getTaskStatus() == WorkflowTaskInstance.TaskStatus.TASK_RUNNING);
    }

    public static boolean displayShareTemplateButton(WorkflowTemplate p_template, Context p_context) throws WorkflowException {

        return p_context.getContextWorkflowSecurityManager().canAdminTemplate(p_template.getID(), p_context.getContextUser().getPrincipalID(), p_context);
    }

    /**
     * A null template or context user throws NullPointerException before the security manager
     * answers.
     */
    public static boolean displayDeleteAndEditTemplateButtons(WorkflowTemplate p_template, Context p_context) throws WorkflowException {

        // Templates shipped by Bridelin cannot be edited or deleted, even by a template
        // administrator.
        return p_context.getContextWorkflowSecurityManager().canAdminTemplate(p_template.getID(), p_context.getContextUser().getPrincipalID(), p_context) && !p_template.getShippedByBridelin();
    }

    /**
     * Mutates the given item and returns it. Every type limits the item to one selected entry;
     * only MANAGE_TEMPLATE also sets a type and a permission string, passed on as they stand. A
     * null p_itemType throws NullPointerException at the switch.
     */
    public static ButtonMenuItem setUIPermissionsForFileMenuItem(MenuItemType p_itemType, ButtonMenuItem p_item) {

        switch (p_itemType) {
            case ACTIVE_WORKFLOWS_MENU_ITEM:
            case WORKFLOW_HISTORY_MENU_ITEM:
            case START_WORKFLOW_MENU_ITEM: {
                p_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
                break;
            }
            case MANAGE_TEMPLATE_MENU_ITEM: {
                p_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
                p_item.setAppliesToType("DX");
                p_item.setAppliesToPerm("xxY");
                break;
            }
        }
        return p_item;
    }

    /**
     * The folder-level check runs first, so the entry checks are skipped when it fails; the entry
     * must then be outside a records management space and not be named "/".
     */
    public static boolean canViewActiveWorkflowsPageForEntry(BridelinAction p_action, FileSystemEntry p_entry) {

        return canViewActiveWorkflowsPageInCurrentFolder(p_action) && !WebviewRMUtil.isRecordManagementSpace(p_entry) && !"/".equals(p_entry.getName());
    }

    /**
     * Needs workflow on, an authenticated user, no ticket and a current space that is not a
     * records management space; the rule matches canViewWorkflowHistoryPageInCurrentFolder.
     */
    public static boolean canViewActiveWorkflowsPageInCurrentFolder(BridelinAction p_action) {

        return isWorkflowEnabled() && !p_action.isUnauthenticatedUser() && !Ticket.isUsingTicket(BridelinAction.getContext().getContextUser()) && !p_action.isRMSpace();
    }

    public static boolean canViewWorkflowHistoryPageForEntry(BridelinAction p_action, FileSystemEntry p_entry) {

        return canViewWorkflowHistoryPageInCurrentFolder(p_action) && !WebviewRMUtil.isRecordManagementSpace(p_entry) && !"/".equals(p_entry.getName());
    }

    public static boolean canViewWorkflowHistoryPageInCurrentFolder(BridelinAction p_action) {

        return isWorkflowEnabled() && !p_action.isUnauthenticatedUser() && !Ticket.isUsingTicket(BridelinAction.getContext().getContextUser()) && !p_action.isRMSpace();
    }

    public static boolean canViewManageTemplatePageForEntry(BridelinAction p_action, FileSystemEntry p_entry) throws BridelinException {

        // Beyond the other entry checks, this one also requires the entry to be permissionable and
        // to be a directory.
        return canViewManageTemplatePageInCurrentFolder(p_action) && !WebviewRMUtil.isRecordManagementSpace(p_entry) && BridelinAction.getContext().isEntryPermissionable(p_entry) && (p_entry instanceof FileSystemDirectory) && !"/".equals(p_entry.getName());
    }

    public static boolean canViewManageTemplatePageInCurrentFolder(BridelinAction p_action) {

        // Adds canUserUseWorkflows, which answers false rather than throwing when the security
        // manager fails.
        return isWorkflowEnabled() && !p_action.isUnauthenticatedUser() && canUserUseWorkflows(BridelinAction.getContext()) && !Ticket.isUsingTicket(BridelinAction.getContext().getContextUser()) && !p_action.isRMSpace();
    }

    public static boolean displayStartWorkflowMenuItem(BridelinAction p_action, boolean p_isEntryReadable, boolean p_isEntryWriteable) {

        // Either read or write access to the entry is enough. Ticket users are detected through
        // p_action.isTicketUser here, not through Ticket.isUsingTicket.
        return isWorkflowEnabled() && !p_action.isRMSpace() && !p_action.isTicketUser() && (p_isEntryReadable || p_isEntryWriteable) && !p_action.isUnauthenticatedUser() && canUserUseWorkflows(BridelinAction.getContext());
    }

    /**
     * Requires the template management right; unlike canViewMyTemplatesPage, ticket users are not
     * excluded.
     */
    public static boolean canViewTemplateAclPage(Context p_context) {

        return isWorkflowEnabled() && isUserAuthenticated(p_context.getContextUser()) && canAdminTemplates(p_context);
    }

    public static boolean canViewMyTemplatesPage(Context p_context) {

        return isWorkflowEnabled() && isUserAuthenticated(p_context.getContextUser()) && canAdminTemplates(p_context) && !Ticket.isUsingTicket(p_context.getContextUser());
    }

    /**
     * The my-tasks, workflow detail and my-workflows pages share one rule: workflow on,
     * authenticated user, and not a ticket user as WebviewUtil judges it.
     */
    public static boolean canViewMyTasksPage(Context p_context) {

        return isWorkflowEnabled() && isUserAuthenticated(p_context.getContextUser()) && !WebviewUtil.isTicketUser(p_context.getContextUser());
    }

    public static boolean canViewWorkflowDetailPage(Context p_context) {

        return isWorkflowEnabled() && isUserAuthenticated(p_context.getContextUser()) && !WebviewUtil.isTicketUser(p_context.getContextUser());
    }

    public static boolean canViewMyWorkflowsPage(Context p_context) {

        return isWorkflowEnabled() && isUserAuthenticated(p_context.getContextUser()) && !WebviewUtil.isTicketUser(p_context.getContextUser());
    }

    /**
     * There is no authentication check; the workflow admin right alone decides, and a
     * WorkflowException from it reaches the caller.
     */
    public static boolean canViewAllWorkflowsPage(Context p_context) throws WorkflowException {

        return isWorkflowEnabled() && canUserAdminWorkflows(p_context);
    }

    public static boolean canViewAllWorkflows(Context p_context) throws WorkflowException {

        return isWorkflowEnabled() && canUserAdminWorkflows(p_context);
    }

    public static boolean canViewTaskDetailPage(Context p_context, ExtensibleTaskInstance p_task) throws WorkflowException {

        // Only the assignee may open the task: the user, a group the user directly belongs to, or
        // an ability the user holds. Example: a task assigned to group G with members A and B is
        // visible to A but not to C.
        return !Ticket.isUsingTicket(p_context.getContextUser()) && isUserAuthenticated(p_context.getContextUser()) && isMemberOf(p_task.getAssignedTo().getPrincipalID(), p_context);
    }

    public static boolean displaySaveAsNewTemplateOption(TemplateMetadata p_template, Context p_context) {

        // Offered only for templates shipped by Bridelin, which
        // displayDeleteAndEditTemplateButtons never lets anyone edit or delete, and only to users
        // who may manage templates.
        return canAdminTemplates(p_context) && p_template.getShippedByBridelin();
    }

    public static boolean displayNotificationComboBox(TemplateMetadata p_template) {

        return p_template.getShippedByBridelin();
    }

    private static boolean isUserAuthenticated(UserBase p_user) {

        return !WebviewUtil.isUnauthenticatedUser(p_user);
    }

    /**
     * A WorkflowException is logged and treated as no permission, so the UI check answers false
     * instead of failing the page.
     */
    private static boolean canUserUseWorkflows(Context p_context) {

        WorkflowSecurityManager l_wfSecurityManager = p_context.getContextWorkflowSecurityManager();
        String l_principalId = p_context.getContextUser().getPrincipalID();

        try {
            return l_wfSecurityManager.canUseWorkflows(l_principalId, p_context);
        } catch (WorkflowException l_ex) {
            XSSLog.logException(53, "WorkflowUISecurityManager:208", l_ex);
            return false;
        }
    }

    /**
     * No catch here, so canViewAllWorkflowsPage and canViewAllWorkflows propagate the exception.
     */
    private static boolean canUserAdminWorkflows(Context p_context) throws WorkflowException {

        WorkflowSecurityManager l_wfSecurityManager = p_context.getContextWorkflowSecurityManager();
        String l_principalId = p_context.getContextUser().getPrincipalID();

        return l_wfSecurityManager.canAdminWorkflows(l_principalId, p_context);
    }

    private static boolean isWorkflowEnabled() {

        return Parameters.isWorkflowEnabled();
    }

    /**
     * Resolves p_principalID as a user, a group or, failing both, an ability key. BridelinException
     * is rethrown wrapped as WorkflowException.
     */
    private static boolean isMemberOf(String p_principalID, Context p_context) throws WorkflowException {

        try {
            UserBase l_member = p_context.getContextUser();
            // The SafePrincipal decides the branch below: user, group, or otherwise an ability
            // key.
            SafePrincipal l_safePrincipal = WorkflowWebuiCommon.findPrincipalSafe(p_principalID);
            if (l_safePrincipal.isUser()) {
                // A user assignee matches only when its ID equals the current user's ID.
                if (p_principalID.equals(l_member.getPrincipalID())) {
                    return true;
                } else {
                    return false;
                }
            } else if (l_safePrincipal.isGroup()) {
                // it is a group
                // groups inside groups are not searched, only direct members
                Group l_group = (Group) l_safePrincipal.getPrincipal();
                Principal[] l_principals = l_group.getMembers();
                // Each member's ID is compared with the current user's; the first match returns
                // true, and an empty group yields false.
                for (int i = 0; i < l_principals.length; i++) {
                    if (l_principals[i].getPrincipalID().equals(l_member.getPrincipalID())) {
                        return true;
                    }
                }
                return false;
            } // otherwise check whether the user has the ability
            else {
                // A null ability, meaning the key matches nothing, yields false.
                Ability l_ability = AbilityImpl.findAbilityByKey(p_principalID, p_context);
                // hasAbility needs a Principal, so the current user's ID is resolved again through
                // findPrincipalSafe.
                Principal l_principal = WorkflowWebuiCommon.findPrincipalSafe(l_member.getPrincipalID()).getPrincipal();
                if (l_ability != null && AbilityImpl.hasAbility(l_principal, l_ability, p_context)) {
                    return true;
                }
                return false;
            }
        } catch (BridelinException l_ex) {
            throw new WorkflowException(l_ex);
        }
    }

    /**
     * Same pattern as canUserUseWorkflows but asks canManageTemplates; failures are logged and
     * answered with false.
     */
    private static boolean canAdminTemplates(Context p_context) {

        WorkflowSecurityManager l_wfSecurityManager = p_context.getContextWorkflowSecurityManager();
        String l_principalId = p_context.getContextUser().getPrincipalID();

        try {
            return l_wfSecurityManager.canManageTemplates(l_principalId, p_context);
        } catch (WorkflowException l_ex) {
            XSSLog.logException(53, "WorkflowUISecurityManager:322", l_ex);
            return false;
        }
    }
}
