/*
 * Shows and handles a confirmation dialog for stopping one running workflow instance. On the first
 * request, execute picks a help page from the screen the dialog was opened from, and getJspPath
 * and getHeader return the modal page and its title. The dialog's form posts back to the confirm
 * step, carrying the workflow id and screen type through getPassThruParams. confirm looks the
 * instance up again and aborts it only when it may be both aborted and administered. On success,
 * the message is turned into a client-side callback that refreshes the calling screen.
 */
package com.bridelin.webview.workflow.actions.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.workflow.actions.WorkflowConfirmAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StopWorkflowAction extends WorkflowConfirmAction 
{
    /**
     * Action name used both to build this dialog's URL and, with the confirm suffix, as its form
     * target.
     */
    public static final String ACTION_PATH = "wfStopWorkflow";
    
    /**
     * Screen the dialog was opened from; it decides the help page and travels as the screenType
     * request parameter.
     */
    public enum SCREEN_TYPE {
        WORKFLOW_DETAIL,
        WORKFLOW_SEARCH,
        FILE_DETAIL
    }
    
    /**
     * Help is only set on the first display; a postback (the confirm submit) leaves it alone, and
     * both paths return success.
     */
    public String execute()
    {
        if (!isPostback()) {
            switch (m_screenType) {
                case FILE_DETAIL:
                    setHelpFile("running_workflow.htm");
                    break;
                case WORKFLOW_DETAIL:
                    setHelpFile("active_workflow.htm");
                    break;
                case WORKFLOW_SEARCH:
                    setHelpFile("all_workflows.htm");
                    break;
                // Not reachable with the current constants, since each one has its own case; kept
                // as the search-page fallback.
                default:
                    setHelpFile("all_workflows.htm");
                    break;
            }
        }
        
        return "success";
    }
    
    /**
     * Builds the dialog URL from the current action's entry name and security token, then appends
     * the screen type, for example WORKFLOW_DETAIL adds "&screenType=wfDetail".
     */
    public static String getActionURL(SCREEN_TYPE p_screenType)
    {
        BridelinAction l_action = BridelinAction.getCurrentAction();

        return getActionPath(l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken()) + "&" + TYPE_SCREEN + "=" + getScreenType(p_screenType);
    }
    
    @Override
    public String getJspPath()
    {
        String l_jspPath = null;
        // Only the first request renders the modal page; a postback returns null so no page is
        // rendered for it.
        if(!isPostback())
        {
            l_jspPath = "/WEB-INF/webview/modal/wf_stopWorkflow.jsp";
        }
        return l_jspPath;
    }
    
    @Override
    public String getTitle() {
        return null;
    }
 
    @Override
    public String getHeader()
    {
        String l_header = null;
        if(!isPostback())
        {
            // The label is JSON-quoted so it can be placed straight into client script as a string
            // literal.
            l_header = JSONObject.quote(getText("XM_LABEL_WF_STOP_WORKFLOW_CONFIRM_PAGE_TITLE"));
        }
        return l_header;
    }
    
    @Override
    public String getConfirmMessage()
    {
        return getText("XM_MESSAGE_WF_CONFIRM_STOP_WORFKLOW");
    }
    
    public String getWorkflowNameLabel()
    {
        return getText("XM_LABEL_WF_WORKFLOW_NAME");
    }
    
    /**
     * Returns the instance name, or the unknown label when the lookup returns null or throws.
     */
    public String getWorkflowName()
    {
        ExtensibleFlowInstance l_instance;
        try
        {
            l_instance = ExtensibleFlowInstance.getInstanceByID(getSelectedEntry(), getContext());
            
            if(l_instance != null)
            {
                return l_instance.getName();
            }
        }
        catch (WorkflowException l_ex)
        {
            WebviewUtil.log("Error while getting name of the workflow with id: " + getSelectedEntry(), l_ex);
        }
        return getText("XM_LABEL_WF_UNKNOWN");
    }

    @Override
    public String getFormAction()
    {
        return "wfStopWorkflow!confirm";
    }
    
    @Override
    public String confirm()
    {
        try
        {
            // The instance is fetched again on confirm rather than reused from the first display,
            // so its current state is checked.
            ExtensibleFlowInstance l_instance = ExtensibleFlowInstance.getInstanceByID(getSelectedEntry(), getContext());
            if(l_instance != null && l_instance.canBeAborted() && l_instance.canAdminInstance())
            {
                // ok to abort   
                l_instance.abort(getText("XM_OBJECT_WF_ABORTED_BY_USER", new String[]{getContext().getContextUser().getDisplayName()}));
                
                // The placeholder argument is an empty string, so the message carries no workflow
                // name.
                setMessage(getText("XM_OBJECT_WF_THE_WORKFLOW_WAS_STOPPED", new String[]{""}));
                return "success";
            }
            
            // When both checks fail, the two error texts are appended one after the other with no
            // separator.
            if(l_instance != null)
            {
                String l_errorMessage = "";
                if(!l_instance.canBeAborted())
                {
                    l_errorMessage += getText("XM_MESSAGE_WF_ERROR_NOT_ABORTABLE_WORKLFOW");
                }
                if(!l_instance.canAdminInstance())
                {
                    l_errorMessage += getText("XM_MESSAGE_WF_ERROR_NOT_ADMINISTRABLE_WORKLFOW");
                }
                
                setErrorMessage(l_errorMessage );
                return "error";
            }
            else
            {
                // A missing instance is reported with the same text as a non-abortable one.
                setErrorMessage(getText("XM_MESSAGE_WF_ERROR_NOT_ABORTABLE_WORKLFOW"));
                return "error";
            }
        }
        catch (BridelinException l_ex)
        {
            WebviewUtil.log("Error occured while trying to stop workflow with id: " + getSelectedEntry() , l_ex);
            setErrorMessage(getText("XM_LABEL_WF_ERROR_STOP_WORKFLOW"));
            return "error";
        }
    }

    /**
     * These values go back with the confirm submit, so the postback knows which workflow to stop
     * and which screen type to keep.
     */
    @Override
    public Map<String, Object> getPassThruParams()
    {
        Map<String, Object> l_params = new HashMap<String, Object>();
        l_params.put("selectedEntry", getSelectedEntry());
        l_params.put(TYPE_SCREEN, getScreenType());
        return l_params;
    }

    public String getSelectedEntry()
    {
        return m_workflowId;
    }

    public void setSelectedEntry(String p_workflowId)
    {
        m_workflowId = p_workflowId;
    }

    /**
     * Does not store the message; it builds a script callback that refreshes the app and shows the
     * JSON-quoted text as a success.
     */
    @Override
    public void setMessage(String p_success)
    {
        setCallback("function(){xy.app.refresh(" + JSONObject.quote(p_success) + ", \"success\");this.displaySuccess(" + JSONObject.quote(p_success) + ");}");
    }

    private String m_workflowId = null;
    /**
     * Defaults to the search screen until setScreenType is called.
     */
    private SCREEN_TYPE m_screenType = SCREEN_TYPE.WORKFLOW_SEARCH;
    private static final String TYPE_SCREEN = "screenType";
    private static final String SCREEN_WF_DETAIL = "wfDetail";
    private static final String SCREEN_WF_SEARCH = "wfSearch";
    private static final String SCREEN_FILE_DETAIL = "fileDetail";
    
    

    /**
     * Any value other than the two known names, including null, falls back to WORKFLOW_SEARCH;
     * equals is called on the constant, so null does not throw.
     */
    public void setScreenType(String p_screenType)
    {
        if(SCREEN_FILE_DETAIL.equals(p_screenType))
        {
            m_screenType = SCREEN_TYPE.FILE_DETAIL;
        }
        else if(SCREEN_WF_DETAIL.equals(p_screenType))
        {
            m_screenType = SCREEN_TYPE.WORKFLOW_DETAIL;
        }
        else
        {
            m_screenType = SCREEN_TYPE.WORKFLOW_SEARCH; 
        }
        
    }
    
    public String getScreenType()
    {
        return getScreenType(m_screenType);
    }
    
    /**
     * Reverse of setScreenType: maps the enum back to its request-parameter value, so a round trip
     * keeps the same screen.
     */
    private static String getScreenType(SCREEN_TYPE p_screenType)
    {
        switch(p_screenType)
        {
            case FILE_DETAIL: return SCREEN_FILE_DETAIL;
            case WORKFLOW_DETAIL: return SCREEN_WF_DETAIL;
            case WORKFLOW_SEARCH: return SCREEN_WF_SEARCH;
            default: return SCREEN_WF_SEARCH;
        }
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/details/StopWorkflowAction.java#1 $");
    }

}
