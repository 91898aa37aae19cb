package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

/**
 * This action handles showing a panel when user wants to add a panel to a wiki
 */

public class ChoosePanelAction extends ModuleResult
{

    /**
     * VCS ID
     */
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/ChoosePanelAction.java#1 $");
    }

    /**
     * The type of panel that is being created
     */
    private int m_newPanelType;

    /**
     * Get the entrypoint for a choose panel action
     *
     * @return Wiki panel choooser dialog entry point
     */
    public String execute()
    {
        // Only the first, non-postback request sets the help file and renders the chooser JSP. A
        // postback has no JSP path.
        if(!isPostback())
        {
            setHelpFile("wiki.htm");
        }
        return "success";
    }

    /**
     * Get the Jsp path for this result
     *
     * @return The jsp path
     */
    public String getJspPath()
    {
        if(!isPostback())
        {
            return "/WEB-INF/webview/xmodule/wikichoosepanel.jsp";
        }
        return null;
    }

    /**
     * Get the submit action path
     *
     * @return The submit action path
     */
    public String getFormAction()
    {
        return "panelDialog!addPanel";
    }

    /**
     * Save the new panel and setup the callback
     *
     * @return A success string.
     */
    public String addPanel()
    {
        StringBuffer l_handler = new StringBuffer();
        l_handler.append("function(){");
        l_handler.append("  Bridelin.Wiki.Edit.Modal.hide();");
        l_handler.append("  Bridelin.Wiki.Edit.addPanel(");
        // The panel type is written as a bare number into the client-side script, which is safe
        // because the value is an int.
        l_handler.append(m_newPanelType);
        l_handler.append(");");
        l_handler.append("}");
        setCallback(l_handler.toString());
        return "success";
    }

    /**
     * Get the title of the dialog
     *
     * @return The title
     */
    public String getTitle()
    {
        return getText("SELECT_PANEL_TYPE");
    }

    /**
     * Set the new panel type
     *
     * @param p_newPanelType The new panel type value
     */
    public void setNewPanelType(int p_newPanelType) {
        this.m_newPanelType = p_newPanelType;
    }
}    // end class ChoosePanelAction
