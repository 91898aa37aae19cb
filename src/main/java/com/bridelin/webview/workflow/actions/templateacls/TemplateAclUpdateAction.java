package com.bridelin.webview.workflow.actions.templateacls;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.actions.AjaxActionBase;
import com.bridelin.webview.workflow.actions.WorkflowAjaxActionBase;

/**
 * Applies the serialized ACL grid to a workflow template.
 */
public class TemplateAclUpdateAction extends WorkflowAjaxActionBase
{
	private String m_templateId = null;
	private AclGrid m_aclGrid = null;
	private String m_serializedGrid = null;

    public String update ()
    {
        try
        {
            String l_serializedGrid = getSerializedGrid();
            String l_templateId = getTemplateId();

            // The permission check comes before the grid is parsed or applied. A user who cannot
            // administer the template changes nothing and gets a denial message instead of the
            // generic update error.
            if (!getContext().getContextWorkflowSecurityManager().canAdminTemplate(l_templateId,
                    getContext().getContextUser().getPrincipalID(), getContext()))
            {
                setActionResult(new AjaxActionBase.ActionResult(
                        "STATUS_FAIL", getText("XM_MESSAGE_WF_ACL_PERMISSION_DENIED")));
                return "error";
            }

            // Both the serialized grid and the template id arrive through the request setters
            // below. Parsing and applying happen only after the permission check has passed.
            m_aclGrid = new AclGrid(l_serializedGrid, l_templateId, false);
            m_aclGrid.doSetAcls(getContext());
        }
        catch (BridelinException l_ex){
            // A BridelinException from the check, the parse or doSetAcls ends up here. The browser
            // gets only the generic update message, and the details go to the log.
            WebviewUtil.log(TemplateAclUpdateAction.class.getName() + ":48","Unexpected exception when setting ACLs to the workflow template ", l_ex);
            // Print error message to browser
            setActionResult(new AjaxActionBase.ActionResult(
                    "STATUS_FAIL", getText("XM_ERROR_UPDATE_ACLS")));
            return "error";
        }

        // Print success message to browser
        setActionResult(new AjaxActionBase.ActionResult(
        		"STATUS_SUCCESS", getText("XM_MESSAGE_ACL_UPDATE_SUCCESS")));

        // This point is reached only when the permission check passed and doSetAcls returned
        // without throwing.
        return "success";
    }

	public String getSerializedGrid()
	{
		return m_serializedGrid;
	}

	public void setSerializedGrid(String p_serializedGrid)
	{
		m_serializedGrid = p_serializedGrid;
	}

	public String getTemplateId()
	{
		return m_templateId;
	}

	public void setTemplateId(String p_templateId)
	{
		m_templateId = p_templateId;
	}
    
	//Action constants
	
	public static final String ACTION_PATH = "templateAclUpdate";

	//Class version

	static
	{
		// Registers this class's version string with ClassVersionCache when the class is loaded.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/templateacls/TemplateAclUpdateAction.java#1 $");
	}

}
