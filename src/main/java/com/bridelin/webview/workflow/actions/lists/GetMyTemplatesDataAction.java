/*
 * Supplies grid rows for the templates the current user may use. getMyTemplates asks the workflow
 * security manager for usable template ids, loads those templates, sorts them by translated label
 * and sets a count message. getGridDataXML then writes one row per template with a permission
 * flag, a radio cell, the label, the description and the owner name, and getColumns defines the
 * four matching columns. Owner names come from getExistingPrincipalName, which reads the context
 * user directly and falls back to an empty string when a principal cannot be found.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Handles provisioning XML data for the MyTemplates module.
 * 
 */
public class GetMyTemplatesDataAction extends GetWFGridDataAction
{
    /**
     * Name of myTemplatesLoad action.
     */
    public static final String ACTION_PATH = "myTemplatesLoad";

    /** Extra column name. Contains template name */
    public static final String NAME = "TEMP_NAME";
    /** Extra column name. Contains template description */
    public static final String DESCRIPTION = "TEMP_DESCRIPT";
    /** Extra column name. Contains template owner name */
    public static final String OWNER = "TEMP_OWNER";


    /**
     * Returns url of action that handles XML data request on this page.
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
    protected TableColumn[] getColumns()
    {
        // Column order must match the cell order written per row in getGridDataXML: radio, name,
        // description, owner. None of the columns is resizable. Widths are 33, 100, 500 and 100,
        // and the name and owner columns also adjust their size.
        TableColumn[] l_cols = new TableColumn[4];
        l_cols[0] = new TableColumn("RADIOBUTTON", "", "center", "ro", "na", 33);
        l_cols[0].setResizeEnabled(false);
        l_cols[1] = new TableColumn(NAME, getText("XM_LABEL_WF_TEMPLATE_NAME"), "left",
        "ro", "na", 100);
        l_cols[1].setResizeEnabled(false);
        l_cols[1].setAdjustColumnSize(true);
        l_cols[2] = new TableColumn(DESCRIPTION, getText("XM_LABEL_WF_TEMPLATE_DESCRIPTION"),
        "left", "ro", "na", 500);
        l_cols[2].setResizeEnabled(false);
        l_cols[3] = new TableColumn(OWNER, getText("XM_LABEL_WF_TEMPLATE_OWNER_TE"), "left",
        "ro", "na", 100);
        l_cols[3].setResizeEnabled(false);
        l_cols[3].setAdjustColumnSize(true);
        return l_cols;

    }


    /**
     * Creates XML with template data which is transformed to XML table with available layouts.
     * 
     * @return XML with template data
     * @throws WorkflowException
     */
    @Override
    protected String getGridDataXML() throws WorkflowException
    {
        WorkflowTemplate[] l_templates = getMyTemplates();
        StringBuffer l_sb = new StringBuffer();
        for (WorkflowTemplate l_templ : l_templates)
        {
            // Both permission flags are computed per template against the current context.
            boolean l_canShare = WorkflowUISecurityManager.displayShareTemplateButton( l_templ, getContext() );
            boolean l_canDelete = WorkflowUISecurityManager.displayDeleteAndEditTemplateButtons( l_templ, getContext() );

            // The template id is used as the row id and identifies the radio cell and its label.
            // The PERM user data holds two letters, the delete/edit flag first and the share flag
            // second; a template the user may delete but not share gives "YN". Labels and
            // descriptions pass through getText and then makeHtmlSafe before insertion.
            String l_tempId = l_templ.getID();

            // row open
            l_sb.append( "<row id=\"" + l_tempId + "\">" );

            // user data
            l_sb.append( getUserDataXML( "PERM", ( l_canDelete ? "Y" : "N" ) + ( l_canShare ? "Y" : "N" ) ) );

            // TEMP_RADIOBUTTON
            l_sb.append( getRadioCellXML( l_tempId ) );

            // TEMP_NAME
            l_sb.append( getLabelToRadioCellXML( l_tempId, ServletUtil.makeHtmlSafe( getText( l_templ.getLabel() ) ), null ) );

            // TEMP_DESCRIPTION
            l_sb.append( getCellXML( ServletUtil.makeHtmlSafe( getText( l_templ.getDescription() ) ), false ) );

            // TEMP_OWNER
            l_sb.append( getCellXML( ServletUtil.makeHtmlSafe( getExistingPrincipalName( l_templ.getOwner() ) ), true ) );

            // row close
            l_sb.append( "</row>" );
        }

        return l_sb.toString();
    }

    @Override
    protected boolean isMultilineEnabled()
    {
        return true;
    }


    /**
     * Gets name of principal or empty string if the principal doesn't exist any longer
     * 
     * @param p_principalID principal Id
     * @return name of principal or empty string
     */
    private String getExistingPrincipalName( String p_principalID )
    {
        try
        {
            Principal l_principal = null;
            // When the context user owns the template, that user is used directly and the
            // principal lookup is skipped.
            if ( p_principalID.equals( getContext().getContextUser().getPrincipalID() ) )
            {
                l_principal = getContext().getContextUser();
            }
            else
            {
                l_principal = WorkflowWebuiCommon.findPrincipalSafe( p_principalID ).getPrincipal();
            }

            // A lookup that yields no principal gives an empty owner name.
            if ( l_principal == null )
                return "";
            return l_principal.getDisplayName();
        }
        // if principal is not found return empty string
        catch (Exception l_e)
        {
            // Any failure, including a null principal id, is logged and shown as an empty owner
            // name, so one bad owner does not fail the whole grid.
            WebuiLog.logError( "GetWorkflowGridDataAction:131", "Error getting displayed username", l_e );
            return "";
        }
    }


    private WorkflowTemplate[] getMyTemplates() throws WorkflowException
    {
        Context l_context = getContext();
        WorkflowSecurityManager l_man = l_context.getContextWorkflowSecurityManager();
        // Only templates that the security manager reports as usable by the current user are
        // listed.
        String[] l_ids = l_man.getUsableTemplates( l_context.getContextUser().getPrincipalID(), l_context );
        WorkflowTemplate[] l_templates = TemplateManager.getTemplatesByIDs( l_ids, l_context );

        // sort templates alphabetically
        Arrays.sort( l_templates, new WorkflowTemplateComparator( l_context ) );

        // Exactly one template uses the singular message. Any other count, including zero, fills
        // the plural message, so zero templates yields it with "0".
        if ( l_templates.length == 1 )
        {
            setMsgStatus( getText( "XM_MESSAGE_WF_FOUND_ONE_TEMPLATE" ) );
        }
        else
        {
            setMsgStatus( getText( "XM_MESSAGE_WF_FOUND_TEMPLATE", new String[]
                    { String.valueOf( l_templates.length ) } ) );
        }

        return l_templates;
    }


    /**
     * Orders templates by their translated labels
     */
    private static class WorkflowTemplateComparator implements Comparator< WorkflowTemplate >
    {
        /**
         * Collator.getInstance uses the default locale, and the context is kept so labels can be
         * translated on each comparison.
         */
        public WorkflowTemplateComparator( Context p_context )
        {
            m_collator = Collator.getInstance();
            m_context = p_context;
        }


        @Override
        public int compare( WorkflowTemplate p_template1, WorkflowTemplate p_template2 )
        {
            // Each comparison translates both labels and builds fresh collation keys. Labels
            // therefore sort as translated text under the collator's locale rules rather than by
            // raw character codes.
            CollationKey l_key1 = m_collator.getCollationKey( DocflowDispatcher.trans( p_template1.getLabel(), m_context ) );
            CollationKey l_key2 = m_collator.getCollationKey( DocflowDispatcher.trans( p_template2.getLabel(), m_context ) );
            return l_key1.compareTo( l_key2 );
        }

        private Collator m_collator = null;
        private Context m_context = null;
    }


    /**
     * Registers this class's revision identifier with ClassVersionCache when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/GetMyTemplatesDataAction.java#1 $" );
    }

}
