/*
 * Confirmation dialog asking whether a workflow template should be exported with its ACLs. On the
 * first, non-postback request it sets the help file, the header and two buttons. Each button hides
 * the dialog and calls the client-side download with the download servlet URL and withacls set to
 * 0 or 1. confirm() does no work and returns success.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.admin.servlet.DownloadServlet;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.workflow.actions.WorkflowConfirmAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Exports templates. This module is used on the 'Export Template' page same as for the 'My Templates' listing module
 * 
 */
public class ExportTemplateAction extends WorkflowConfirmAction
{
    /** Action path of the 'My Tmplates' 'Export' lightbox action. May be called via AJAX request */
    public static final String ACTION_PATH = "exportTemplate";

    /** Help file to use when confirming */
    public static final String HELP_FILE = "workflow_designer.htm#export_template";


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
        return "exportTemplate!confirm";
    }


    @Override
    public Map< String, Object > getPassThruParams()
    {
        Map< String, Object > l_hash = new HashMap<>();
        l_hash.put( "selectedEntry", getSelectedEntry() );
        // Defaults the ACL flag to "0", the same value the No button sends.
        l_hash.put( "withacls", "0" );
        return l_hash;
    }


    @Override
    public String getConfirmMessage()
    {
        return getText( "XM_LABEL_WF_EXPORT_WITH_ACLS_CONFIRM" );
    }


    @Override
    public String getHeader()
    {
        // The header is sent only before the postback, as a quoted JSON string literal.
        if ( !isPostback() )
            return JSONObject.quote( getText( "XM_LABEL_WF_EXPORT" ) );
        return null;
    }


    @Override
    public XModuleButton[] getButtons()
    {
        // Buttons exist only before the postback. "No" sits on the right and requests withacls=0,
        // "Yes" sits on the left and requests withacls=1, and each value is appended to the
        // download servlet URL after an "&".
        if ( !isPostback() )
            return new XModuleButton[]
                    { new XModuleButton( getText( "XM_BUTTON_WF_NO" ), true, XModuleButton.Section.RIGHT,
                            "this.hide(); xy.app.downloadExportedTemplate(\"" + DownloadServlet.getDownloadServletUrl() + "&"
                                    + "withacls" + "=" + "0" + "\");" ),
                            new XModuleButton( getText( "XM_BUTTON_WF_YES" ), true, XModuleButton.Section.LEFT, "this.hide(); xy.app.downloadExportedTemplate(\""
                                    + DownloadServlet.getDownloadServletUrl() + "&" + "withacls" + "="
                                    + "1" + "\");" ) };
        return null;

    }


    @Override
    public String confirm()
    {
        // Nothing is processed on confirm, because the buttons drive the download directly.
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

    private String m_selectedEntry = null;

    static
    {
        ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/ExportTemplateAction.java#1 $" );
    }

}
