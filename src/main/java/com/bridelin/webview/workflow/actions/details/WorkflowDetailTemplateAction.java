package com.bridelin.webview.workflow.actions.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.docflow.TemplateEditor;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;

/**
 * Action for the process (template) detail page of a workflow.
 */
public class WorkflowDetailTemplateAction extends WorkflowDetailsBase
{
    /**
     * Executes retrieval of information needed by JSP page.
     * @return "error" if the workflow was not found, otherwise "success"
     * @throws BridelinException if exception occurred
     */
    public String execute() throws BridelinException
    {
        // Sets help file
        String l_helpFile = ""; // help will be set based on workflow status (running / not running)

        // Same flow as the tasks page. A missing instance gives "error", and the help file depends
        // on whether the workflow is running.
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

            // The help file is set only on a first render, never on a postback.
            if( ! isPostback() )
            {
                setHelpFile( l_helpFile );
            }
            return "success";
        }
        else	// there was an error because workflow with given id was not found
        {
            // This also covers a lookup that failed with a WorkflowException, already logged by
            // getWorkflowInstance.
            WebviewUtil.log("Not able to display workflow process detail page. Workflow with id: " + getSelectedEntry() + " was not found");
            setErrorMessage( getText("XM_LABEL_WF_WORKFLOW_NOT_FOUND") );
            return "error";
        }
    }

    @Override
    public String getJsp()
    {
        return m_jspPath;
    }

    /**
     * @return path of the JSP shown in the iframe
     */
    public String getIFrameJspPath()
    {
        return m_iframeJspPath;
    }

    /**
     * @return template editor path for the selected workflow, without header and footer
     */
    public String getProcessDetailPath()
    {
        // Joined with "&", so the editor path is expected to carry a query string already.
        // disableHeaderFooter=true lets it render inside the iframe without header and footer.
        return TemplateEditor.getEditorPathFromFlowDetail( getSelectedEntry(), getSecurityToken() ) + 
               "&" +
               "disableHeaderFooter" +
               "=true";
    }
    
    private String m_jspPath = "/WEB-INF/webview/xmodule/wf_detailTemplate.jsp";
    /**
     * Page loaded in the iframe, separate from the detail page JSP in m_jspPath.
     */
    private String m_iframeJspPath = "/df_editdocflowtemplate.jsp";

    /**
     * Path for action
     */
    public static final String ACTION_PATH = "wfDetailTemplate" ;
    private static final String ACTIVE_WORKFLOW_HELP_FILE = "active_workflow.htm";
    private static final String WORKFLOW_HISTORY_HELP_FILE = "workflow_history.htm";

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/details/WorkflowDetailTemplateAction.java#1 $");
    }
}
