/*
 * Backs the workflow task-detail page. execute() checks that the workflow named by the inherited
 * selected-entry ID exists, picks a help file from its running state and returns "success" or
 * "error". The JSP then reads tasks, assignee names, status labels, comments and error links
 * through the getters. Reassignment relies on setTaskIdToReassign and setPrincipalIdToReassign
 * being called before doReassign(). Each getter looks the workflow up again through
 * getWorkflowInstance(), and most catch WorkflowException, log it and return a localized "unknown"
 * label, an empty array or an empty string, so the page still renders.
 */
package com.bridelin.webview.workflow.actions.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.TaskDetail;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.workflow.actions.email.WorkflowLinkAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.DocflowComment;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

/**
 * Action for the tasks detail page of a workflow.
 */
public class WorkflowDetailTasksAction extends WorkflowDetailsBase
{
    /**
     * Asks the modal for principal IDs as its return type and names
     * xy.TaskDetail.submitHandlerForSearchUsersModal() as the page script to call; the meaning of
     * the positional null and true arguments is fixed by FindUsersModal.
     */
    public String getFindSearchUsersURL(){
           return FindUsersModal.getFindUsersModalURL( getText( "XM_BUTTON_WF_FIND_USER" ), null, null, DisplayNames.ReturnType.PRINCIPAL_ID,
                                                 null, "xy.TaskDetail.submitHandlerForSearchUsersModal()", true, null, null, null, null,true );
     }

    /**
     * Reassigns the selected task to the selected principal.
     * If there was no exception it sets message If there was an exception it sets error message to it.
     * @return "success"
     */

    public String doReassign()
    {
        // A null task, from a blank ID, an unknown ID or a failed lookup, turns the whole method
        // into a no-op that still returns "success" with no message set.
        ExtensibleTaskInstance l_task = getTaskToReassign();

        if ( l_task != null )
        {
            String l_principalID = getPrincipalIdToReassign();
            // A null or empty principal ID stops before any lookup; clearing postback makes
            // getJspPath return the JSP again, so the error is shown on the full page.
            if (  l_principalID == null || "".equals( l_principalID )  )
            {
                setPostback ( false );
                setErrorMessage( getText( "XM_AT_LEAST_ONE_USER_SELECTED" ) );
            }
            else
            {
                SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe( l_principalID );

                try
                {
                    l_task.reassign( l_principal.getActorValue() );

                    // Postback is cleared only here and in the empty-principal branch; when
                    // reassign throws, postback keeps whatever value the request set, and only the
                    // error message changes.
                    setPostback( false );
                    setMessage( getText( "XM_LABEL_WF_TAKS_REASSIGNED" ) );
                }
                catch ( WorkflowException l_ex )
                {
                    // Both IDs are logged so a failed reassignment can be matched to the task and
                    // the chosen principal.
                    WebviewUtil.log(
                            "Error occured while reassigning workflow task (" + getTaskIdToReassign() +
                                    ") to principal (" + getPrincipalIdToReassign() + ")",
                            l_ex );
                    setErrorMessage( getText( "XM_MESSAGE_WF_REASSIGN_ERROR" ) );
                }
            }
        }

        // The result is always "success"; success or failure reaches the user only through the
        // message and error-message fields.
        return "success";
    }

    public ExtensibleTaskInstance getTaskToReassign( )
    {
        // A null or empty task ID returns null without a lookup; the default value of the field is
        // "", so an unset ID counts as no selection.
        if ( getTaskIdToReassign( ) != null && ! "".equals( getTaskIdToReassign( ) ) )
        {
            try
            {
                return ExtensibleTaskInstance.getTaskInstanceByID( getTaskIdToReassign( ), getContext( ) );
            }
            catch ( WorkflowException l_ex )
            {
                WebviewUtil.log(
                        "Error occured while getting task instance to reassign (" + getTaskIdToReassign( ) + ")", l_ex );
                // A lookup failure is logged and handled the same as no task, which makes
                // doReassign do nothing.
                return null;
            }
        }
        return null;
    }

    public boolean displayReassignTaskButton( ExtensibleTaskInstance p_task )
    {
        try
        {
            // If permission cannot be determined, the button is hidden by returning false rather
            // than by throwing.
            return WorkflowUISecurityManager.displayReassignTaskButton( p_task, getContext( ) );
        }
        catch ( WorkflowException l_ex )
        {
            WebviewUtil.log( "Error occured while getting information if task can be reassigned (" +
                             getTaskIdToReassign( ) + ")", l_ex );
            return false;
        }
    }

    public String getPrincipalIdToReassign( )
    {
        return m_principalIdToReassign;
    }

    public void setPrincipalIdToReassign( String p_principalID )
    {
        m_principalIdToReassign = p_principalID;
    }

    public String getTaskIdToReassign( )
    {
        return m_taskIdToReassign;
    }

    public void setTaskIdToReassign( String p_taskIdToReassign )
    {
        m_taskIdToReassign = p_taskIdToReassign;
    }


    public String getLateImageURL( )
    {
        return getImagesRoot( ) + "/late.gif";
    }

    /**
     * Executes retrieval of information needed by JSP page.
     * @return "error" if the workflow was not found, otherwise "success"
     * @throws BridelinException if exception occurred
     */
    public String execute() throws BridelinException
    {
        // Sets help file
        String l_helpFile = ""; // help will be set based on workflow status (running / not running)

        // getWorkflowInstance() logs and swallows lookup errors, so a null here covers both an
        // unknown ID and a failed lookup.
        ExtensibleFlowInstance l_instance = getWorkflowInstance();

        if( l_instance != null )
        {
            // help file depends on whether the workflow is still running
            if( l_instance.isRunning() )
            {
                l_helpFile = ACTIVE_WORKFLOW_HELP_FILE;
            }
            else
            {
                l_helpFile = WORKFLOW_HISTORY_HELP_FILE;
            }

            // The help file is set only on the first display, not on postbacks.
            if( ! isPostback() )
            {
                setHelpFile( l_helpFile );
            }
            return "success";
        }
        else	// there was an error because workflow with given id was not found
        {
            WebviewUtil.log("Not able to display workflow task detail page. Workflow with id: " + getSelectedEntry() + " was not found");
            setErrorMessage( getText("XM_LABEL_WF_WORKFLOW_NOT_FOUND") );
            return "error";
        }
    }

    /**
     * @return array of ExtensibleTaskInstance
     */
    public ExtensibleTaskInstance[] getWorkflowTasks()
    {
        ExtensibleFlowInstance l_instance = getWorkflowInstance();
        if( l_instance != null )
        {
            try
            {
                return l_instance.getTasks( true );
            }
            catch( WorkflowException l_ex )
            {
                WebviewUtil.log( "Error occured while getting tasks for workflow with id: " + getSelectedEntry(), l_ex );	//  will continue  
            }
        }

        // Returning an empty array instead of null lets the page iterate with zero rows when the
        // workflow is missing or its tasks cannot be read.
        return new ExtensibleTaskInstance[0];
    }

    public String getAssigneeDisplayName( ExtensibleTaskInstance p_task )
    {
        try
        {
            ActorValue l_actorValue = null;

            // A completed task shows the user who completed it; otherwise the current assignee.
            // For example, a task completed by user "jdoe" shows jdoe's display name even if it
            // was assigned to a group.
            String l_completedBy = p_task.getCompletedBy();

            if( l_completedBy != null )
            {
                l_actorValue = ValueFactory.createActorValue( l_completedBy, "USER" );//Task completedby is the USER principal ID
            }
            else
            {
                l_actorValue = p_task.getAssignedTo();
            }

            //If l_actorValue = null, task is unassigned.
            if ( l_actorValue == null )
            {
                // No completer and no assignee means the task is unassigned, which is shown as the
                // "nobody" label.
                return getText( "XM_LABEL_WF_WORKFLOW_NOBODY_WITH_PARENTHESIS" );
            }
            return WorkflowWebuiCommon.createSafePrincipalFromActorValue( l_actorValue, getContext() ).getDisplayName( getContext() );
        }
        catch( WorkflowException l_ex )
        {
            WebviewUtil.log( "WorkflowDetailTasksAction:156", "Error while getting Task Assignee display name", l_ex );
        }

        // Reached only after a WorkflowException; every normal path returns inside the try.
        return getText( "XM_LABEL_WF_UNKNOWN" );

    }

    public String getTaskStatusDisplayName( ExtensibleTaskInstance p_task )
    {
        ExtensibleFlowInstance l_instance = getWorkflowInstance();

        // A missing workflow or a null task skips the status lookup and yields the "unknown"
        // label.
        if( l_instance != null && p_task != null )
        {
            try
            {
                return TaskDetail.getSpecificTaskStatus( l_instance, p_task );
            }
            catch( WorkflowException wf31l_ex )
            {
                WebviewUtil.log( "Error while getting Task Status display name", wf31l_ex );
            }
        }
        
        return getText( "XM_LABEL_WF_UNKNOWN" );
    }

    /**
     * No null handling; a null task or a failure from getComments reaches the caller.
     */
    public DocflowComment[] getTaskComments( ExtensibleTaskInstance p_task ) throws WorkflowException
    {

        return p_task.getComments().getComments();
    }
    
    public String getCommentHeader( DocflowComment p_comment )  throws WorkflowException
    {
        SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe( p_comment.getUserID() );
        
        // A comment whose user ID resolves to the NO_USER type is labelled as a system note; any
        // other comment is headed with the author's display name as the message parameter.
        if( SafePrincipal.Type.NO_USER.equals( l_principal.getType() ) ) // if there is no user it is system note
        {
            return getText( "XM_LABEL_WF_COMMENT_SYSTEM_NOTE" );
        }
        else
        {
            return getText( "XM_LABEL_WF_COMMENT_USER_SAID", new String[]{ l_principal.getDisplayName( getContext() ) } );
        }
    }
    
    public String getCommentTail( DocflowComment p_comment ){

            return p_comment.getCommentContent();

    }

    /**
     * Return Task Status URL.
     * @param p_task task whose status link is built
     * @return URL of the template editor for a task in error, otherwise an empty string
     */
    public String getTaskStatusURL( ExtensibleTaskInstance p_task )
    {
        // The URL stays empty unless the task's status is TASK_ERROR and it has an error task
        // instance. In that case it links to the template editor with error, and its return
        // target, WF_DETAIL_TASKS for the selected workflow, points back to this page.
        ExtensibleFlowInstance l_workflow = getWorkflowInstance();
        StringBuffer l_taskURL = new StringBuffer();

        try
        {
            if ( p_task != null && l_workflow != null )
            {
                WorkflowTaskInstance.TaskStatus l_status = TaskDetail.getTaskStatus( l_workflow, p_task );

                if ( l_status == WorkflowTaskInstance.TaskStatus.TASK_ERROR )
                {
                    ExtensibleTaskInstance l_error = p_task.getErrorTaskInstance();
                    if ( l_error != null )
                    {
                        l_taskURL.append( WorkflowLinkAction.getStaticWorkflowDetailUrl( 
                                                                       "templateEditorWithError", 
                                                                       l_error.getID(), 
                                                                       getSecurityToken(), 
                                                                       new ReturnTarget(ReturnTarget.ReturnAction.WF_DETAIL_TASKS, getSelectedEntry() )) );
                    }
                }
            }
        }
        catch ( BridelinException l_ex )
        {
            WebviewUtil.log("WorkflowDetailTasksAction:212", "Error while getting Task Status URL", l_ex);
        }


        // Since the link is appended in a single step, a failure before it leaves an empty string,
        // which the page can treat as "no link".
        return l_taskURL.toString();
    }

    public String getFormAction( )
    {
        // Produces "wfDetailTasks!doReassign", so the form posts to this action and runs
        // doReassign.
        return ACTION_PATH + "!doReassign";
    }

    @Override
    public String getJsp()
    {
        return m_jspPath;
    }

    private String m_jspPath = "/WEB-INF/webview/xmodule/wf_detailTasks.jsp";

    /**
     * Both IDs start as "" rather than null, so the blank checks in doReassign and
     * getTaskToReassign treat a request without these parameters as no selection.
     */
    private String m_taskIdToReassign  = "";
    private String m_principalIdToReassign = "";

    /**
     * Path for action
     */
    public static final String ACTION_PATH = "wfDetailTasks" ;

    private static final String ACTIVE_WORKFLOW_HELP_FILE = "active_workflow.htm";
    private static final String WORKFLOW_HISTORY_HELP_FILE = "workflow_history.htm";

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/details/WorkflowDetailTasksAction.java#1 $");
    }
}
