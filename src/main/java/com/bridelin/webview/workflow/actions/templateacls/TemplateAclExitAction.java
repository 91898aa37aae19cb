/*
 * Shows a confirmation before leaving the template sharing page. The message and header come from
 * fixed message keys, and confirming clears the message and returns SUCCESS without reading or
 * writing any ACL data, so the action keeps no state of its own.
 */
package com.bridelin.webview.workflow.actions.templateacls;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.workflow.actions.WorkflowConfirmAction;

import org.json.JSONObject;

public class TemplateAclExitAction extends WorkflowConfirmAction {

    public static final String ACTION_PATH = "exitTemplateAcl";
    public static final String HELP_FILE = "workflow_designer.htm#share_template";


    /* (non-Javadoc)
     * @see com.bridelin.webview.BridelinAction#execute()
     */
    @Override
    public String execute() {
        // The help file is set only on the first request, not on postbacks.
        if(!isPostback()) {  // FIRST TIME ONLY
            // Set the help file
            setHelpFile(HELP_FILE);
        }
        return SUCCESS;
    }

    /**
     * Returns the url to this action
     *
     * @return   String The action url
     */
    public static String getDeleteAclURL() {
        // Builds the URL of this exit action, using the current request's security token.
        return getActionPath(null, ACTION_PATH, BridelinAction.getCurrentAction().getSecurityToken());
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.workflow.actions.WorkflowConfirmAction#getTitle()
     */
    @Override
    public String getTitle() {
        return getText("XM_LABEL_ACL_CONFIRM_CHANGES");
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.workflow.actions.WorkflowConfirmAction#getFormAction()
     */
    @Override
    public String getFormAction() {
        return ACTION_PATH + "!confirm";
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.workflow.actions.WorkflowConfirmAction#getConfirmMessage()
     */
    @Override
    public String getConfirmMessage() {
        StringBuffer l_confirmMessage = new StringBuffer();
        l_confirmMessage.append(getText("XM_LABEL_WF_ACL_EXIT_MESSAGE"));

        return l_confirmMessage.toString();
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.workflow.actions.WorkflowConfirmAction#getHeader()
     */
    @Override
    public String getHeader() {
        // On the first request the header is returned as a quoted JSON string; postbacks return
        // null.
        if(!isPostback()){
            return JSONObject.quote(getText("XM_LABEL_WF_ACL_CONFIRM_EXIT"));
        }else {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.workflow.actions.WorkflowConfirmAction#confirm()
     */
    @Override
    public String confirm() {
        // An empty message is set and SUCCESS returned; no template or ACL is touched.
        setMessage("");
        return SUCCESS;
    }

    // Identify class version
    static {
        // Registers this class's identifying string with ClassVersionCache when the class is first
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/templateacls/TemplateAclExitAction.java#1 $");
    }


}
