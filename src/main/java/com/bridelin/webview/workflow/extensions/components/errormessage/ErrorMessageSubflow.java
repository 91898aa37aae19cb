package com.bridelin.webview.workflow.extensions.components.errormessage;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/** Subflow component showing an error message.
<p>
XML:
<pre>
&lt;errorMessage pageTitle='pgTitle'&gt;Error Message&lt;/errorMessage&gt;
</pre>
<p>
Java:
<pre>
new ErrorMessageSubflow("page title", "error message");
</pre>

*/
public class ErrorMessageSubflow extends SubflowController
{    
    /**
     * Registers this class's version string with the cache once, when the class is first loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/errormessage/ErrorMessageSubflow.java#1 $"); 
    }
    
    /** Name of the JSP page associated with initialPrintPage() */
    public final static String JSP_PAGE_NAME = "com_bridelin_error_message.jsp";
    
    /** Name of attribute ErrorMessageSubflow is stored under. */
    public final static String ATTR_ERROR_MESSAGE  = "errorMessageSubflow";
    
    /** Name of parameter indicating the action user took - cancel. */
    public final static String PARAM_ERROR_MESSAGE_ACTION = "errorMessageAction";
    
    /** Value for PARAM_ERROR_MESSAGE_ACTION indicating that user canceled the action. */
    public final static String VALUE_ERROR_MESSAGE_ACTION_CANCEL = "errorMessageCancel";
    
    // xml tags/attributes
    private final static String TAG_ERROR_MESSAGE  = "errorMessage";
    /**
     * The tag and attribute names are shared by parseFromXml and saveToXml, so a saved element can
     * be parsed back; renaming one side breaks reading of existing XML.
     */
    private final static String ATTR_ERROR_MESSAGE_PAGE_TITLE = "pageTitle";
    
    /** Page title. */
    private String m_pageTitle;
    
    /** Error message to show. */
    private String m_errorMessage;

    /** Default constructor. */
    public ErrorMessageSubflow()
    {
    }

    /** By-value constructor.
    @param p_pageTitle Page title.
    @param p_msg Error message to show. */
    public ErrorMessageSubflow(String p_pageTitle, String p_msg)
    {
        m_pageTitle = p_pageTitle;
        m_errorMessage = p_msg;
    }
        
    /** This method is called by the workflow engine when this subflow gets control. It
    stores this subflow in the request and returns the name of the page to display.
    @param p_dataFromJsp Data coming from the last JSP.    
    @return Name of the page this sub-flow displays. */
    public String initialPrintPage(RequestData p_dataFromJsp) throws WorkflowException
    {         
        // The JSP finds this subflow through the ATTR_ERROR_MESSAGE request attribute, so the
        // attribute name and the JSP must stay in step.
        p_dataFromJsp.getReq().setAttribute(ATTR_ERROR_MESSAGE, this);                 
        return JSP_PAGE_NAME;
    }      

    /** This method is called by the workflow engine when an input form from the JSP page
    has been received. The error message subflow always finishes here.
    @param p_pageName Name of the JSP page coming from.
    @param p_dataFromJsp Data coming from the last JSP.
    @return "...finish" to finish the subflow. */
    public String processPage(String p_pageName, RequestData p_dataFromJsp) throws WorkflowException
    { 
        // The page only shows a message, so the submitted action is never read; any form post,
        // cancel included, finishes the subflow.
        return "...finish";
    }
    
    /** Reads the page title and error message from the given XML element. */
    public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
    	// check tag
    	if (!TAG_ERROR_MESSAGE.equals(p_tree.getElementName())) throw new WorkflowException("<" + TAG_ERROR_MESSAGE + "> expected");
    	
    	// Values are unescaped on read to undo the escapeXml applied in saveToXml.
    	m_pageTitle = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_ERROR_MESSAGE_PAGE_TITLE));
    	m_errorMessage = WorkflowUtils.unescapeXml(p_tree.getElementText());
    }

    /** Writes the page title and error message as an XML element. */
    public String saveToXml() throws WorkflowException
    { 
    	StringBuffer l_sb = new StringBuffer();
    	l_sb.append("<").append(TAG_ERROR_MESSAGE).append(" ");
    	// The title goes inside single quotes, so it must pass through escapeXml for the element
    	// to stay well formed and read back the same.
    	l_sb.append(ATTR_ERROR_MESSAGE_PAGE_TITLE).append("='").append(WorkflowUtils.escapeXml(getPageTitle())).append("'>");
    	// The message is written as element text, which parseFromXml reads back with
    	// getElementText.
    	l_sb.append(WorkflowUtils.escapeXml(getErrorMessage()));
    	l_sb.append("</").append(TAG_ERROR_MESSAGE).append(">\n");
    	return l_sb.toString();
    }
    
    /** Return the page title.
    @return Page title. */
    public String getPageTitle()
    {
        return m_pageTitle;
    }
    
    /** Returns the error message.
    @return error message. */
    public String getErrorMessage()
    {
        return m_errorMessage;
    }
}
