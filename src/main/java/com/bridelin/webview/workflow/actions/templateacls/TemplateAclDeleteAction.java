/*
 * Confirms and applies the removal of principals from a workflow template's access list. The
 * serialized grid and template ID arrive through their setters and are handed on as pass-through
 * parameters, so they come back when the user confirms. getConfirmMessage parses the grid with
 * AclGrid to list the affected principals by name. confirm parses it again and writes all ACLs in
 * one doSetAcls call, rolling the context back if that fails.
 */
package com.bridelin.webview.workflow.actions.templateacls;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.workflow.actions.WorkflowConfirmAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TemplateAclDeleteAction extends WorkflowConfirmAction {

    public static final String ACTION_PATH = "deleteTemplateAcl";
    public static final String HELP_FILE = "workflow_designer.htm#share_template";


    /* (non-Javadoc)
     * @see com.bridelin.webview.BridelinAction#execute()
     */
   @Override
   public String execute() {
       // The help file is set only on the first request; postbacks do not set it again.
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
        return TemplateAclDeleteAction.ACTION_PATH + "!confirm";
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.workflow.actions.WorkflowConfirmAction#getPassThruParams()
     */
    @Override
    public Map<String, Object> getPassThruParams() {
        // These values travel with the confirm form so that confirm can rebuild the same AclGrid
        // on the postback.
        Map<String, Object> l_hash = new HashMap<String, Object>();
        l_hash.put("serializedGrid", getSerializedGrid());
        l_hash.put("templateId", getTemplateId());
        return l_hash;
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.workflow.actions.WorkflowConfirmAction#getConfirmMessage()
     */
    @Override
    public String getConfirmMessage() {
        StringBuffer l_confirmMessage = new StringBuffer();

        try{
            // The grid is parsed here only to name the principals; nothing is written until
            // confirm runs.
            AclGrid l_aclAclGrid = new AclGrid(getSerializedGrid(), getTemplateId(), true);
            List<AclGrid.Acl> l_acls = l_aclAclGrid.getAcls();

            // An empty list yields only the no-selection text; otherwise a bold heading and one
            // list item per principal are built, with names escaped but the tags left as markup.
            if(l_acls.size() == 0) {
                l_confirmMessage.append(getText("XM_LABEL_WF_NO_ACL_SELECTED"));
            } else {
                l_confirmMessage.append("<b>" + getText("XM_LABEL_ACL_CONFIRM_MESSAGE") + "</b>");
                l_confirmMessage.append("<ul>");

                for(AclGrid.Acl l_acl : l_acls) {
                    l_confirmMessage.append("<li>" + getFormattedPrincipalName(l_acl.getPrincipalId()) + "</li>");
                }
                l_confirmMessage.append("</ul>");
            }
        }catch (BridelinException ex) {
            // On a parse or lookup error the failure is logged and whatever text was built so far
            // is returned, which may be empty.
            WebviewUtil.log(TemplateAclDeleteAction.class.getName() + "62", "Error when parsing principals to remove from template ACLs.");
        }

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
            return JSONObject.quote(getText("XM_LABEL_ACL_CONFIRM_CHANGES"));
        }else {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.workflow.actions.WorkflowConfirmAction#confirm()
     */
    @Override
    public String confirm() {
        String l_serializedGrid = getSerializedGrid();
        String l_templateId = getTemplateId();

        // Set all the Acls at once; on failure the context is rolled back
        try {
            // The success message is set only after doSetAcls returns; a BridelinException from
            // parsing or writing leads to the error message, a rollback attempt and ERROR.
            AclGrid l_aclGrid = new AclGrid(l_serializedGrid, l_templateId, true);
            l_aclGrid.doSetAcls(getContext());
            setMessage(getText("XM_MESSAGE_ACL_DELETE_SUCCESS"));
            return SUCCESS;
        } catch (BridelinException l_xe){
            setErrorMessage(getText("XM_MESSAGE_ACL_DELETE_ERROR"));
            try {
                getContext().rollbackContext();
            } catch (BridelinException l_rxe){
                WebviewUtil.log("TemplateAclDeleteAction:120", l_rxe);
            }
        }
        return ERROR;
    }

    /**
     * Get the serialized grid.
     * @return String.
     */
    public String getSerializedGrid() {
        return m_serializedGrid;
    }

    /**
     * Set the serialized grid.
     * @param p_serializedGrid String serialized grid.
     */
    public void setSerializedGrid(String p_serializedGrid){
        m_serializedGrid = p_serializedGrid;
    }

    /**
     * Get the template ID.
     * @return String ID.
     */
    public String getTemplateId(){
       return m_templateId;
    }

    /**
     * Set the template ID.
     * @param p_templateId String template ID.
     */
    public void setTemplateId(String p_templateId){
        m_templateId = p_templateId;
    }

    /**
     * Properly format the name of the principal.
     *
     * @param p_principalId
     * @return String name.
     * @throws BridelinException
     */
    private String getFormattedPrincipalName(String p_principalId) throws BridelinException {
        String l_princName = "";

        // The two pseudo-principal IDs map to translated names without a lookup; any other ID is
        // looked up and shown as its display name followed by its ID in parentheses, and every
        // result is HTML-escaped.
        if(p_principalId.equals("ALL_PRINCIPALS@PUBLIC")){
            l_princName = DocflowDispatcher.trans("XM_LABEL_WF_PUBLIC_DISPLAY_NAME", getContext());
        }else if(p_principalId.equals("AUTHENTICATED@PUBLIC")){
            l_princName = DocflowDispatcher.trans("XM_LABEL_WF_AUTHENTICATED_DISPLAY_NAME", getContext());
        }else{
            Principal l_princ = WorkflowWebuiCommon.findPrincipalSafe(p_principalId).getPrincipal();
            l_princName = l_princ.getDisplayName() + " (" + l_princ.getID() + ")";
        }

        return ServletUtil.makeHtmlSafe(l_princName);
    }

    /**
     * Filled only through their setters and read both when building the message and when
     * confirming.
     */
    private String m_templateId = null;
    private String m_serializedGrid = null;

    // Identify class version
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/templateacls/TemplateAclDeleteAction.java#1 $");
	}

}
