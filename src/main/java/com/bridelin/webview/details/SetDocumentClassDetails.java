/*
 * Drives the choose-document-class step of a classification flow. The constructor sets a client
 * callback that toggles the active tab, and execute defers to the parent and then clears the help
 * URL. validatePage accepts the chosen class only if it is the localized "NONE" text or a class
 * the server can find, and only then runs the parent's validation; doNext hands on to
 * doSetProperties. The instruction text depends on whether the model is classifying or
 * reclassifying and on whether the entry is a file.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

public class SetDocumentClassDetails extends ClassificationDetailsAction
{
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/SetDocumentClassDetails.java#1 $");
    }

    private String m_jspPath = "/WEB-INF/webview/xmodule/setDocumentClass.jsp";

    public SetDocumentClassDetails()
    {
        setCallback("xy.app.toggleActiveTab()");
    }
    
    @Override
    public String execute()
    {
        String ret = super.execute();
        if(!"success".equals(ret))
            return "error";
        
        // The help URL is cleared only after the parent's execute has succeeded; on an error
        // return it stays as it was.
        setHelpUrl(null);
        
        return "success";
    }

    @Override
    public String getJspPath()
    {
        if (!isPostback())
            return m_jspPath;
        else
            return null;
    }
    
    public static String getSetDocumentClassPath(String p_entryName, String p_secToken)
    {
        // Builds the path for the "setDocumentClass" action from the entry name and the security
        // token.
        return BridelinAction.getActionPath(p_entryName, "setDocumentClass", p_secToken);
    }
    
    @Override
    public String validatePage()
    {
        // An invalid class stops here with "error", and isValidDocumentClass has already set the
        // error message; the parent's checks are not run.
        if(isValidDocumentClass(getDocumentClass()) == false)
            return "error";
        return super.validatePage();
    }
    
    public String doNext()
    {
        return doSetProperties();
    }
    
    @Override
    public XModuleButton[] getButtons()
    {
        if (!isPostback())
        {
            // Cancel is added before Next, so it comes first in the returned array; each button
            // goes to its own section.
            Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();

            l_buttons.add(new XModuleButton (getText("CANCEL"),
                                             false,
                                             XModuleButton.Section.LEFT,
                                            "this.cancel();" ));

            l_buttons.add(new XModuleButton (getText("NEXT"),
                                             false,
                                             XModuleButton.Section.RIGHT,
                                             "xy.app.submitPanel('doNext')" ));

            return l_buttons.toArray(new XModuleButton[0]);
        }
        else
            return null;
    }
    
    @Override
    public String getStepHelp()
    {
        return getText("XM_LABEL_CLASSIFY_WIZARD_CHOOSE_CLASS");
    }
    
    @Override
    public String getActiveTab()
    {
        return "setDocumentClass";
    }
    
    public String getTitle()
    {
        return "";
    }
    
    @Override
    public String getInstructions() throws BridelinException
    {
        if (getClassificationModel().isClassify())
        {
            if (getEntry() instanceof FileSystemFile)
                return getText("XM_INSTRUCTION_SET_DOCUMENT_CLASS_CLASSIFY_FILE");
            else
                return getText("XM_INSTRUCTION_SET_DOCUMENT_CLASS_CLASSIFY_FOLDER");
        }
        else
        {
            if(getEntry() instanceof FileSystemFile)
                return getText("XM_INSTRUCTION_SET_DOCUMENT_CLASS_RECLASSIFY_FILE");
            else
                return getText("XM_INSTRUCTION_SET_DOCUMENT_CLASS_RECLASSIFY_FOLDER");
        }
    }
    
    protected boolean isValidDocumentClass(String p_documentClass)
    {
        // Matching the localized "NONE" text skips the lookup and counts as valid, so choosing no
        // class passes.
        if(p_documentClass.equals(getText("NONE")) == false)
        {
            try
            {
                DocumentClass l_dc = ClassificationManager.findDocumentClass(p_documentClass, getVServer(), getContext());
                // A null lookup result means the class does not exist and gets its own message;
                // any exception during the lookup is reported as an unexpected error.
                if(l_dc != null)
                    return true;
                
                setErrorMessageInternal(getText("XM_ERROR_DOCUMENT_CLASS_NOT_EXIST"));
                return false;
            }
            catch(Exception l_e)
            {
                setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_e)));
                return false;
            }
        }
        return true;
    }    
   
}
