/*
 * Base class for a page-driven controller: initialPrintPage produces the first page, and
 * processPage handles each later request identified by p_id. saveToXml and parseFromXml persist
 * its state. A controller starts a nested one by returning the string from callSubflowController,
 * and must then override returnFromSubflow, whose default throws.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

public abstract class SubflowController
{
    abstract public String initialPrintPage(RequestData p_webData) throws WorkflowException;

    abstract public String processPage(String p_id, RequestData p_webData) throws WorkflowException;


    public static final String FINISH_FLOW="...finish";

    public String returnFromSubflow(SubflowController p_subflow,String p_id,  RequestData p_webData)
    throws WorkflowException
    {
        throw new WorkflowException("If you use callSubflowController method in the class "+
                                    getClass().getName()+" be sure to override als the method " +
                                    "returnFromSubflow");
    }

    public abstract String saveToXml() throws WorkflowException;

    public abstract void parseFromXml(XmlParsingTree p_tree) throws WorkflowException;

    /**
     * Delegates to SubflowControllerWrapper, which encodes the called controller and p_id into the
     * returned string.
     */
    protected String callSubflowController(SubflowController p_calledController, String p_id)
    throws WorkflowException
    {
       return SubflowControllerWrapper.encodeSubflowCall(p_calledController,p_id);
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/SubflowController.java#1 $");
    }
}
