/*
 * Backs a modal for choosing which email client to use. On first display, execute sets a
 * client-side callback that shows a localized prompt in the module. The JSP at m_jspPath lists the
 * choices from getEmailClients, and its form posts to apply. apply stores the submitted choice
 * through NativeEmailClientModel on the HTTP response, then only hides the modal.
 */
package com.bridelin.webview.modalDialog;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.Map;

import org.json.JSONObject;

public class ChooseEmailClientModal extends ModuleResult
{
    public String execute()
    {
        // JSONObject.quote wraps the localized text in double quotes and escapes it, so quotes or
        // backslashes in the message cannot break the JavaScript callback.
        setCallback("function(){xy.app.getModal().displaySuccessInModule(" +
                JSONObject.quote(getText("XM_MESSAGE_CHOOSE_EMAIL_CLIENT")) + ");}" );
        return SUCCESS;
    }

    public String getTitle()
    {
        return getText("XM_TITLE_CHOOSE_EMAIL_CLIENT");
    }
    
    public String getJspPath()
    {
        return m_jspPath;
    }

    public String apply()
    {
        // m_emailClient holds what the form submitted and is passed on unchanged, including null
        // when no value was bound.
        NativeEmailClientModel.setEmailClient(getHttpServletResponse(), getEmailClient());
        
        // after saving the preference, simply close the modal
        setCallback("this.hide()");
        return SUCCESS;
    }
    
    public String getFormAction()
    {
        return m_formAction;
    }
    
    public String getEmailClient()
    {
        return m_emailClient;
    }
    
    public void setEmailClient( String p_emailClient )
    {
        m_emailClient = p_emailClient;
    }
    
    public Map<String,String> getEmailClients()
    {
        return NativeEmailClientModel.getEmailClients();
    }

    private String m_emailClient = null;
    
    public static final String ACTION_PATH = "chooseEmailClient";
    
    private static final String m_jspPath = "/WEB-INF/webview/modal/chooseEmailClient.jsp";
    /**
     * The action path with "!apply" appended, so the submitted form reaches apply() rather than
     * execute().
     */
    private static final String m_formAction = ACTION_PATH + "!apply";
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/modalDialog/ChooseEmailClientModal.java#1 $");
    }
}
