/*
 * Resolves a link into the workflow pages. getStaticWorkflowDetailUrl writes a target page name
 * and an entry id into a link to this action, and execute() later reads both back through
 * setTarget and setSelectedEntry. execute() first validates the pair. The task-detail and
 * template-editor targets go to handleWebuiTarget, which looks up the task instance, checks the
 * viewer's permission and sets the embedded page URL, title and return URL; the workflow-detail
 * target goes to handleWebviewTarget. Each rejected case ends in the "error" result with the same
 * invalid-target message.
 */
package com.bridelin.webview.workflow.actions.email;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.docflow.TaskDetail;
import com.bridelin.webui.docflow.TemplateEditor;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.actions.WebuiAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;

public class WorkflowLinkAction extends WebuiAction
{

	/**
	 * Action name that getStaticWorkflowDetailUrl places at the start of every link it builds.
	 */
	public static final String ACTION_PATH="wfLink";
	
    //targets
    public static final String TARGET_UNKNOWN="unknownTarget";
    /**
     * Target names accepted by validateParameters. Each one requires a non-empty selectedEntry,
     * and the task-detail and template-editor targets are served by handleWebuiTarget.
     */
    public static final String TARGET_TASK_DETAIL="taskDetail";
    public static final String TARGET_WORKFLOW_DETAIL="workflowDetail";
    public static final String TARGET_TEMPLATE_EDITOR_WITH_ERROR_DESC="templateEditorWithError";
    
    
	/**
	 * Returns url to external wf page. Session and wf Engine validation is omitted.
	 * @param p_target target wf page
	 * @param p_selectedEntry seleccted entry (task instance id or workflow instance id)
	 * @param p_securityToken securit token
	 * @param p_returnTarget return target object
	 * @return url
	 * @throws WorkflowException
	 */
	public static String getStaticWorkflowDetailUrl(String p_target, String p_selectedEntry, 
	    String p_securityToken, ReturnTarget p_returnTarget) throws WorkflowException
    {
        StringBuffer l_actionPath = new StringBuffer();
        
       // An empty token is treated as no token, so getActionPath and the separator choice below
       // both see null.
       if ("".equals(p_securityToken)) p_securityToken=null;
       
        l_actionPath.append(getActionPath(null,WorkflowLinkAction.ACTION_PATH,p_securityToken));
        
        // With a token, the action path is expected to carry a query string already, so the
        // parameters continue it with "&"; without one they start it with "?". For example, target
        // taskDetail, entry 42 and no token give the action path followed by
        // ?target=taskDetail&selectedEntry=42.
        if (p_securityToken!=null) l_actionPath.append("&");
        else l_actionPath.append("?");

        l_actionPath.append("target=");
        l_actionPath.append(p_target);
        l_actionPath.append("&selectedEntry=");
        l_actionPath.append(p_selectedEntry);
        if (p_returnTarget!=null)
        {
            // The return list is appended after selectedEntry and is built against the action that
            // is handling the current request.
            l_actionPath.append(ReturnTarget.generateReturnList(p_returnTarget, getCurrentAction()));
        }
        
        return l_actionPath.toString();
    }
	
	
	@Override
	public String execute() 
	{
		// Validation guarantees a known target and a non-empty entry before routing.
		// workflowDetail is the only valid target that isWebuiTarget rejects, so it is the only
		// one that reaches handleWebviewTarget.
		try
		{
			//check params
			if (validateParameters())
			{
			    if (isWebuiTarget()) 
			    {
			        return handleWebuiTarget();
			    }
				return handleWebviewTarget();
			}
			else 
			{
			    WebviewUtil.log("WorkflowLinkAction:86", "Not able to display workflow page from external link");
			    setErrorMessage(this.getText("XM_MESSAGE_WF_INVALID_TARGET"));
			    return "error";
			}
		}
		catch (WorkflowException l_ex)
		{
		    // Lookup or editor-path failures thrown from handleWebuiTarget end here, in the same
		    // error result as invalid parameters.
		    WebviewUtil.log("WorkflowLinkAction:91", "Not able to display workflow page from external link", l_ex);
		    setErrorMessage(this.getText("XM_MESSAGE_WF_INVALID_TARGET"));
			return "error";
		}
	}
	
	/**
	 * Sets name of target webview action
	 * @param p_target target webview action
	 */
	public void setTarget(String p_target)
	{
	    this.m_target=p_target;
	}
	
	/**
	 * Obtains name of target webview action
	 * @return name of target webview action
	 */
	public String getTarget()
	{
	    return this.m_target;
	}
	
	/**
	 * Obtains id of selected task instance or workflow instance
	 * @return id of selected task instance or workflow instance
	 */
	public String getSelectedEntry()
	{
	    return this.m_selectedEntry;
	}
	
	/**
	 * Sets id of selected task instance or workflow instance
	 * @param p_workflowId id of selected task instance or workflow instance
	 */
	public void setSelectedEntry(String p_workflowId)
	{
	    this.m_selectedEntry=p_workflowId;
	}
	
	/**
	 * True only for the two targets rendered through an embedded page URL; a null or empty target
	 * counts as false.
	 */
	private boolean isWebuiTarget()
	{
	    //check null or empty
	    if (m_target==null || "".equals(m_target)) return false;
	    
	    //check target
	    if (
	        TARGET_TASK_DETAIL.equals(m_target) ||
	        TARGET_TEMPLATE_EDITOR_WITH_ERROR_DESC.equals(m_target)
	    ) return true;
	    
	    return false;
	}
	 
	
	/**
	 * Validates param value consistency 
	 * @return true if valid, otherwise false
	 */
	private boolean validateParameters()
	{
		//check target
		if (m_target==null || "".equals(m_target))
		{
			WebviewUtil.log("WorkflowLinkAction:272", "Missing parameter 'target'"); 
			return false;
		}
		else if (TARGET_WORKFLOW_DETAIL.equals(m_target) ||
		         TARGET_TASK_DETAIL.equals(m_target) ||
		         TARGET_TEMPLATE_EDITOR_WITH_ERROR_DESC.equals(m_target))
        {
    		//check selected entry
    		if (m_selectedEntry==null || "".equals(m_selectedEntry))
    		{
    		    WebviewUtil.log("WorkflowLinkAction:268", "Missing parameter 'selectedEntry' for target page '"+m_target+"'"); 
    		    return false;
    		}
    		else
    		{
    			return true;
    		}
		}
		else
		{
			// Any other target, including the default unknownTarget, is rejected without a log
			// entry.
			return false;
		}
	}
	
	
	
	private String handleWebuiTarget() throws WorkflowException 
	{
	    if (TARGET_TASK_DETAIL.equals(m_target))
	    {
	        ExtensibleTaskInstance l_instance=null;
	        // The assignment happens inside the test. A null result means no task instance has
	        // that id, and the method falls through to the shared error result.
	        if ( (l_instance=ExtensibleTaskInstance.getTaskInstanceByID(m_selectedEntry, this.getContext()))!=null )
            {
	         //check if task instance is assigned to user before showing task details
	    		if ( WorkflowUISecurityManager.canViewTaskDetailPage(this.getContext(), l_instance) )
			    {
                    // Reached only when the security manager allows this user to view this
                    // particular task's detail page.
                    setWebuiUrl(TaskDetail.getTaskDetailPath(l_instance, getSecurityToken(), getContext()));
                    setTitle("XM_PAGE_TITLE_DO_TASK"); 
                    // setUserHomeDir runs before m_entryName is read for the file manager return
                    // URL on the next line.
                    setUserHomeDir();
                    setReturnUrl(getActionPath(m_entryName, "fileManager", getSecurityToken()));
			        return WEBUI_RESULT;
			    }
	    		else
	    		{
	    		    WebviewUtil.log("WorkflowLinkAction:249", "Task detail - permission denied for user '"+getUserID()+"'");
	    		}
            }
	        else
	        {
	            WebviewUtil.log("WorkflowLinkAction:279", "Not able to find task instance with id '"+m_selectedEntry+"'");
	        }
	    }
	    else if (TARGET_TEMPLATE_EDITOR_WITH_ERROR_DESC.equals(m_target))
        {
            ExtensibleTaskInstance l_instance=null;
            if ( (l_instance=ExtensibleTaskInstance.getTaskInstanceByID(m_selectedEntry, this.getContext()))!=null )
            {
                // The template editor is gated by the general workflow-detail permission rather
                // than by a check on this instance.
                if ( WorkflowUISecurityManager.canViewWorkflowDetailPage(this.getContext()) )
                {
                    try
                    {
                        // Opens the editor on the process of this task, positioned at the task's
                        // own step id.
                        setWebuiUrl(TemplateEditor.getEditorPathFromFlowDetailWithStepId(l_instance,l_instance.getStepID(),getSecurityToken()));
                        setTitle("XM_PAGE_TITLE_PROCESS_DETAILS");
                        setReturnUrl(ReturnTarget.getReturnURL(this, null));
                        return WEBUI_RESULT;
                    }
                    catch(BridelinException l_ex)
                    {
                        // Wraps the BridelinException so execute() reports it like any other
                        // workflow failure.
                        throw new WorkflowException(l_ex);
                    }
                }
                else
                {
                    WebviewUtil.log("WorkflowLinkAction:157", "Task detail - permission denied for user '"+getUserID()+"'");
                }
            }
            else
            {
                WebviewUtil.log("WorkflowLinkAction:160", "Not able to find task instance with id '"+m_selectedEntry+"'");
            }
        }
	    // Reached by every lookup or permission failure in either branch, each already logged
	    // above.
	    setErrorMessage(this.getText("XM_MESSAGE_WF_INVALID_TARGET"));
        return "error";
	}
	
	
	private String handleWebviewTarget() 
	{
	    // Only the workflowDetail target passes this test, and it needs nothing beyond the
	    // workflow-detail permission.
	    if (m_target!=null && !"".equals(m_target) && TARGET_WORKFLOW_DETAIL.equals(m_target))
        {
	        if (WorkflowUISecurityManager.canViewWorkflowDetailPage(this.getContext()))
	        {
	        	setUserHomeDir();
	            return WORKFLOW_DETAIL_RESULT; 
	        }
        }
	    setErrorMessage(this.getText("XM_MESSAGE_WF_INVALID_TARGET"));
        return "error";
	}
	
	
	/**
	 * Sets the entry name to the user's home directory name. If the home directory cannot be
	 * obtained, it logs the failure and sets an empty string instead, so callers continue either
	 * way.
	 */
	private void setUserHomeDir() 
	{
    	try
        {
            setEntryName(getUserHomeDirectory().getName());
        }
        catch (BridelinException l_ex)
        {
            WebviewUtil.log("WorkflowLinkAction:163", "Can not obtain user ('"+getUserID()+"') home directory", l_ex);
            setEntryName("");
        }
	}


	/**
	 * The default empty entry fails validation for every target until setSelectedEntry supplies an
	 * id.
	 */
	private String m_selectedEntry="";
	/**
	 * validateParameters rejects this default, so a request without a target parameter ends in the
	 * error result.
	 */
	private String m_target=TARGET_UNKNOWN;
	/**
	 * Result names returned for the embedded-page route and the workflow-detail route.
	 */
	private String WEBUI_RESULT="webuiTarget";
	private String WORKFLOW_DETAIL_RESULT="workflowDetailTarget";

	
	
	/**
	 * Registers this class's revision identifier with ClassVersionCache when the class is loaded.
	 */
	static 
	{
	    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/email/WorkflowLinkAction.java#1 $");
	}

	
	
}
