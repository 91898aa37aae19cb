/*
 * Confirmation dialog for deleting a workflow template. The first, non-postback request only sets
 * the help file and header, and the form posts back with the selected template id carried as a
 * pass-through parameter. confirm() refuses deletion while the template is assigned to a folder or
 * used by a running workflow. It rolls the context back if the workflow layer throws, and reports
 * the outcome through setMessage or setErrorMessage. Both of those are overridden to hand the text
 * to a client-side callback that refreshes the application with a success or error status.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.docflow.TemplateList;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.workflow.actions.WorkflowConfirmAction;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.NoVirtualServerAddressSetException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles deleting templates. This module is used on the 'Delete Template' page same as for the 'My Templates' listing module
 * 
 */
public class DeleteTemplateAction extends WorkflowConfirmAction
{
    /** My templates 'Delte' lightbox alias. May be called via AJAX request */
    public static final String ACTION_PATH = "deleteTemplate";

    /** Help file to use when confirming */
    public static final String HELP_FILE = "workflow_designer.htm#delete_template";

    public String execute()
    {
        if ( !isPostback() )
            setHelpFile( HELP_FILE );
        return "success";
    }


    /**
     * Returns URL of this webview action. Merges proper entry name and security token into the action path
     * 
     * @return action URL
     */
    public static String getActionURL()
    {
        BridelinAction l_action = BridelinAction.getCurrentAction();
        // Combines the current action's entry name and security token with this action's path.
        return getActionPath( l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken() );
    }


    @Override
    public String getTitle()
    {
        return null;
    }


    @Override
    public String getFormAction()
    {
        return "deleteTemplate!confirm";
    }


    @Override
    public Map< String, Object > getPassThruParams()
    {
        Map< String, Object > l_hash = new HashMap<>();
        // Keeps the template id in the confirm request, so confirm() deletes the same entry the
        // dialog was opened for.
        l_hash.put( "selectedEntry", getSelectedEntry() );
        return l_hash;
    }


    @Override
    public String getConfirmMessage()
    {
        return getText( "XM_LABEL_WF_CONFIRM_DELETE_TEMPLATE" );
    }


    @Override
    public String getHeader()
    {
        // The header is sent only before the postback, as a quoted JSON string literal; after
        // confirming it is null.
        if ( !isPostback() )
            return JSONObject.quote( getText( "XM_PAGE_TITLE_WF_MYTEMP_DELETE" ) );
        return null;
    }


    @Override
    public String confirm()
    {
        // An empty message means the deletion went through; any non-empty text is shown as the
        // error.
        String l_errorMsg = "";
        try
        {
            l_errorMsg = this.deleteTemplate( getSelectedEntry() );
        }
        catch (WorkflowException l_wfe)
        {
            WebviewUtil.log( "DeleteTemplateAction:87", l_wfe );
            l_errorMsg = l_wfe.getMessage();
            // delete all data added during this action (if there are some)
            try
            {
                // Undoes work done in this context during the failed delete. A failure of the
                // rollback itself is only logged, so the original message is still reported.
                getContext().rollbackContext();
            }
            catch (BridelinException l_rxe)
            {
                WebviewUtil.log( "DeleteTemplateAction:91", l_rxe );
            }
        }

        // A null message is treated like an empty one, as success.
        if ( l_errorMsg != null && !"".equals( l_errorMsg ) )
            setErrorMessage( l_errorMsg );
        else
        {
            setMessage( getText( "XM_MESSAGE_WF_MYTEMP_DELETED" ) );
            WebviewUtil.log( "DeleteTemplateAction:91", "Template was deleted" );
        }

        return "success";
    }


    public String getSelectedEntry()
    {
        return m_selectedEntry;
    }


    public void setSelectedEntry( String p_selectedEntry )
    {
        this.m_selectedEntry = p_selectedEntry;
    }


    @Override
    public void setMessage( String p_success )
    {
        // Instead of storing the text, this installs a client callback that shows success and
        // refreshes the app. JSONObject.quote turns the text into a double-quoted, escaped string
        // literal inside the script.
        setCallback( "function(){this.displaySuccess();" + "xy.app.refresh(" + JSONObject.quote( p_success ) + ",\"success\");}" );
    }

    @Override
    public void setErrorMessageInternal( String p_error )
    {
        // Keeps the superclass handling of the error, then installs the matching error-refresh
        // callback.
        super.setErrorMessageInternal( p_error );
        setCallback( "function(){this.displayError();" + "xy.app.refresh(" + JSONObject.quote( p_error ) + ",\"error\");}" );
    }


    private String m_selectedEntry = null;


    private String deleteTemplate( String p_templateId ) throws WorkflowException
    {
        String l_errorMsg = "";
        String l_usedInDirectory = "";

        try
        {

            // find out whereas a template is used
            l_usedInDirectory = TemplateList.isTemplateAssignedToFolder( p_templateId, getVServer(), getContext() );
        }
        catch (NoVirtualServerAddressSetException l_ex)
        {
            // A missing virtual server address returns a message naming that server instead of
            // throwing. confirm() therefore shows it as an ordinary error without rolling back.
            return getText( "XM_MESSAGE_WF_NO_VIRTUAL_SERVER_ADDRESS_SET", new String[]
                    { l_ex.getVirtualServer().getName() } );
        }

        WorkflowInstance[] l_usedInFlows = WorkflowManager.getRunningWorkflowInstancesForTemplate( p_templateId, 1, getContext() );

        // Folder use is checked first, so a template used both ways reports only the folder
        // message. The template is deleted only when neither check finds a use.
        if ( l_usedInDirectory.length() > 0 )
            l_errorMsg = getText( "XM_LABEL_WF_TEMPLATE_IS_STILL_IN_USE" ) + l_usedInDirectory;
        else if ( l_usedInFlows.length > 0 )
            l_errorMsg = getText( "XM_LABEL_WF_TEMPLATE_IS_STILL_IN_WF_USE" );
        else
        {
            // not assigned to a folder and not used by a running workflow
            TemplateList.deleteTemplate( p_templateId, getContext() );
        }

        return l_errorMsg;
    }

    /**
     * Registers this class's revision identifier with ClassVersionCache when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/DeleteTemplateAction.java#1 $" );
    }

}
