package com.bridelin.webview.workflow.actions.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.workflow.actions.WorkflowDetailsModuleBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;

/**
 * This class represents base Action for detail pages of workflows.
 */
public abstract class WorkflowDetailsBase extends WorkflowDetailsModuleBase
{
    /**
     * @return JSP path to JSP page appropriate for extending action classes (depends extending action class)
     */
    public abstract String getJsp();

    /**
     * @return JSP path to JSP page appropriate for extending action classes, or null when the page is a postback
     */
    public final String getJspPath()
    {
        // On a postback no JSP path is given. Only a non-postback render returns the subclass
        // page.
        if ( ! isPostback() )
        {
            return getJsp();
        }
        return null;
    }

    /**
     * Returns title for page in JSP.
     * @return String
     */
    public String getTitle()
    {
        // The workflow name falls back to the unknown label, so the title is built even when the
        // workflow cannot be found.
        return getText( "XM_LABEL_WF_DETAILS_TITLE", new String[]{ getWorkflowName() } );
    }

    /**
     * Gets user friendly name for workflow given by m_workflowId.
     * @return String
     */
    public String getWorkflowName()
    {
        ExtensibleFlowInstance l_instance = getWorkflowInstance();

        // A missing instance or a WorkflowException while reading the name gives the unknown
        // label.
        if( l_instance != null )
        {

            try
            {
                return getWorkflowInstance().getName();
            }
            catch( WorkflowException l_ex )
            {
                WebviewUtil.log( "Error while getting name of the workflow with id: " + m_workflowId, l_ex );
            }
        }
        return getText( "XM_LABEL_WF_UNKNOWN" );
    }

    public ExtensibleFlowInstance getWorkflowInstance()
    {
        ExtensibleFlowInstance l_instance = null;
        try
        {
            // Nothing is cached, so every call makes a fresh lookup by m_workflowId. A
            // WorkflowException is logged and leaves the result null.
            l_instance = ExtensibleFlowInstance.getInstanceByID( m_workflowId, getContext() );
        }
        catch( WorkflowException l_ex )
        {
            WebviewUtil.log( "Error while getting workflow instance with id: " + m_workflowId, l_ex );
        }
        return l_instance;
    }

    public String getWorkflowTargetName()
    {
        try
        {
            ExtensibleFlowInstance l_instance = getWorkflowInstance();

            if( l_instance != null )
            {
                FileSystemEntry l_target = l_instance.getWorkflowTarget(); //gets a FSE

                // The workflow exists but has no target, which is reported as file not found
                // rather than unknown.
                if( l_target != null )
                {
                    return l_target.getName();
                }
                else
                {
                    return getText( "XM_LABEL_WF_FILE_NOT_FOUND" );
                }
            }
            else
            {
                // A missing instance is logged and falls through to the unknown label.
                WebviewUtil.log( "Error while getting Target for workflow with id: " + m_workflowId + " (workflow target or workflow instance is null)" );
            }
        }
        catch( WorkflowException l_ex )
        {
            WebviewUtil.log( "Error while getting Target for workflow with id: " + m_workflowId, l_ex );
        }

        return getText( "XM_LABEL_WF_UNKNOWN" );
    }

    /**
     * @return translated running status of the workflow, or an empty string if it was not found
     * @throws WorkflowException 
     */
    public String getWorkflowState() throws WorkflowException
    {
        // Stays empty when the instance is not found. WorkflowException from getState or the
        // translation reaches the caller.
        String l_status = "";

        ExtensibleFlowInstance l_instance = getWorkflowInstance();
        
        if( l_instance != null )
        {
            l_status = DocflowDispatcher.translateFlowStatus(l_instance.getState(), getContext() );
        }
        
        return l_status;
    }

    
    /**
     * Returns ID of selected workflow instance.
     * 
     * @return ID of selected workflow instance.
     */
    public String getSelectedEntry()
    {
        return m_workflowId;
    }

    /**
     * Sets ID of selected workflow instance.
     * 
     * @param p_workflowId
     */
    public void setSelectedEntry( String p_workflowId )
    {
        m_workflowId = p_workflowId;
    }
    
    /**
     * Defaults to "" until setSelectedEntry is called with the workflow ID.
     */
    private String m_workflowId  = "";

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/details/WorkflowDetailsBase.java#1 $");
    }
}
