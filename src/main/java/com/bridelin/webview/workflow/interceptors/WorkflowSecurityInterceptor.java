package com.bridelin.webview.workflow.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;

/**
 * Struts interceptor that lets a workflow action run only when its page-level check passes. An
 * action that matches none of the listed names, or any action while workflow is disabled, is
 * refused.
 */
public class WorkflowSecurityInterceptor implements Interceptor {

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/interceptors/WorkflowSecurityInterceptor.java#1 $");
    }

    public void init() {

    }

    public void destroy() {

    }

    /**
     * Returns the result of the action when allowed, otherwise "error". Every exception, including
     * a failing permission check, also ends in "error" with the exception put on the value stack.
     */
    public String intercept(ActionInvocation p_invocation) {
        ActionContext l_context = p_invocation.getInvocationContext();
        // Starts false so that falling through every branch below means denial.
        boolean l_continue = false;

        try {
            BridelinAction l_action = null;

            if (p_invocation.getAction() instanceof BridelinAction)
                l_action = (BridelinAction) p_invocation.getAction();

            // When workflow is off or the action is not a BridelinAction, nothing sets l_continue,
            // so the request is denied.
            if (Parameters.isWorkflowEnabled() && l_action != null) {
                // Names listed here run with no page-level check, so adding a name to this list
                // removes any such gate for that action.
                if ("searchWFs".equals(l_action.getActionName())
                        || "myTemplatesLoad".equals(l_action.getActionName())
                        || "tasksLoad".equals(l_action.getActionName())
                        || "searchWFsLoad".equals(l_action.getActionName())
                        || "exportTemplate".equals(l_action.getActionName())
                        || "deleteTemplate".equals(l_action.getActionName())
                        || "deleteTemplateAcl".equals(l_action.getActionName())
                        || "templateAclUpdate".equals(l_action.getActionName())
                        || "exitTemplateAcl".equals(l_action.getActionName())
                        || "getUserDisplayNames".equals(l_action.getActionName())
                        || "wfStopWorkflow".equals(l_action.getActionName())
                        || "wfLink".equals(l_action.getActionName())
                        || "getTaskTabText".equals(l_action.getActionName())) {

                    l_continue = true; // no page-level permission check for these actions
                }
                else if ("myTasks".equals(l_action.getActionName())
                        || "searchTasks".equals(l_action.getActionName())) {

                    if (WorkflowUISecurityManager.canViewMyTasksPage(BridelinAction.getContext())) { // some pages don't need any information and only the user. This type of access validation needs to be performed.
                        l_continue = true;
                    }
                    else
                        setDisplayErrorPageWithoutHeaders(l_context);
                }
                else if ("wfDetail".equals(l_action.getActionName())
                        || "wfDetailSummary".equals(l_action.getActionName())
                        || "wfDetailTasks".equals(l_action.getActionName())
                        || "wfDetailTemplate".equals(l_action.getActionName())) {

                    // Unlike the tasks and templates branches, denial here and for templateAcl
                    // leaves the headers shown, because the "xmodule" flag is not set.
                    if (WorkflowUISecurityManager.canViewWorkflowDetailPage(BridelinAction.getContext())) // some pages don't need any information and only the user. This type of access validation needs to be performed.
                        l_continue = true;
                }
                else if ("templateAcl".equals(l_action.getActionName())) {

                    if (WorkflowUISecurityManager.canViewTemplateAclPage(BridelinAction.getContext())) // some pages don't need any information and only the user. This type of access validation needs to be performed.
                        l_continue = true;
                }
                else if ("myTemplates".equals(l_action.getActionName())) {

                    if (WorkflowUISecurityManager.canViewMyTemplatesPage(BridelinAction.getContext())) // some pages don't need any information and only the user. This type of access validation needs to be performed.
                        l_continue = true;
                    else
                        setDisplayErrorPageWithoutHeaders(l_context);
                }
            }

            if (l_continue)
                return invokeAction(p_invocation);
            else {
                // l_action is null when the action is not a BridelinAction, so this line throws. The
                // catch block then returns "error" with a NullPointerException on the value stack
                // instead of the permission message.
                WebuiLog.logError("WorkflowSecurityInterceptor:140", "User does not have enough permissions (action: " + l_action.getActionName() + ")");

                setErrorMessage(l_action, l_context, "XM_MESSAGE_WF_NOT_ENOUGH_PERMISSIONS_FOR_PAGE");

                return "error";
            }
        }
        catch (Exception l_e) {
            WebuiLog.logError("WorkflowSecurityInterceptor:123", "Some unknown exception", l_e);

            // Exposes the exception to the error result under the key "exception".
            l_context.getValueStack().set("exception", l_e);

            return "error";
        }
    }

    /**
     * Protected so a subclass can change how the allowed action is invoked.
     */
    protected String invokeAction(ActionInvocation p_invocation) throws Exception {

        return p_invocation.invoke();
    }

    private void setDisplayErrorPageWithoutHeaders(ActionContext p_context) {

        // Put on the value stack so the error page renders without headers.
        p_context.getValueStack().set("xmodule", true); // don't display headers
    }

    private void setErrorMessage(BridelinAction p_action, ActionContext p_context, String p_text) {

        // The key is translated through the action's text lookup, so it must exist in the action's
        // resource bundle.
        String l_translatedText = p_action.getText(p_text);

        p_context.getValueStack().set("errorMessage", l_translatedText);
    }
}
