/*
 * Shows an email's text, or a mailto link, in a modal; the recipients, subject and body come in
 * through setters and are read back by the JSP. On first display, execute shows a localized
 * message in the module. A single OK button either just hides the modal or submits the form to
 * finish, depending on setHideModal. finish closes both this modal and the current swap panel
 * underneath it. No buttons are produced on a postback.
 */
package com.bridelin.webview.modalDialog;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import org.json.JSONObject;

/**
 * A modal dialog that is used for displaying the text of an email or the link to
 * open a mailto and let the native email client handle it.
 */
public class DisplayEmailModal extends ModuleResult
{
    public String execute()
    {        
        setCallback("function(){xy.app.getModal().displaySuccessInModule(" +
                JSONObject.quote(getText("XM_MESSAGE_DISPLAY_EMAIL")) + ");}" );
        
        return SUCCESS;
    }
    
    public String getTitle()
    {
        return getText("NOTIFY");
    }
    
    public String getJspPath()
    {
        return m_jspPath;
    }

    @Override
    public XModuleButton[] getButtons()
    {
        // With m_hideModal false (the default), OK submits to finish, so the underlying panel
        // closes as well. With it set to true, OK only hides this modal and leaves the panel open.
        if( !isPostback() )
        {
            return new XModuleButton[] {
                new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, 
                         ( m_hideModal ? "this.hide();" : "this.submit();") )
            };
        }
        return null;
    }
    
    public String getFormAction()
    {
        return m_formAction;
    }
    
    /**
     * Reached through m_formAction after OK submits. Hiding the current swap panel as well means
     * the user returns past the screen that opened the modal.
     */
    public String finish()
    {
        // close the modal and also the panel the modal opens on top of
        setCallback("function(){this.hide();xy.app.swapPanel.getCurrent().hide();}");
        return SUCCESS;
    }
    
    public String getMailtoBody()
    {
        return m_mailtoBody;
    }

    public void setMailtoBody( String p_mailtoBody )
    {
        m_mailtoBody = p_mailtoBody;
    }
    
    public String getSubject()
    {
        return m_subject;
    }

    public void setSubject( String p_subject )
    {
        m_subject = p_subject;
    }
    
    public String getToList()
    {
        return m_toList;
    }

    public void setToList( String p_toList )
    {
        m_toList = p_toList;
    }
    
    public void setHideModal(boolean p_hideModal){
        m_hideModal = p_hideModal;
    }

    /**
     * Each mailto field stays null until its setter is called.
     */
    private String m_mailtoBody;
    private String m_toList;
    private String m_subject;
    private boolean m_hideModal = false;
    
    public static final String ACTION_PATH = "displayEmail";

    private static final String m_jspPath = "/WEB-INF/webview/modal/displayEmail.jsp";
    /**
     * The action path with "!finish" appended, so the submitted form runs finish() and not
     * execute().
     */
    private static final String m_formAction = ACTION_PATH + "!finish";
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/modalDialog/DisplayEmailModal.java#1 $");
    }
}
