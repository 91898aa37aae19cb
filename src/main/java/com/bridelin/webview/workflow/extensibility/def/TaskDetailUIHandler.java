/*
 * Overridable defaults for a task's detail page. The handler names a default JSP, starts on the
 * page it is given, leaves runtime data unchanged and returns to the task list, and shows no
 * task-list message. The string constants serve as results returned in place of a page name.
 * Calling a subflow or the parameter collector needs overrides of returnFromSubflow, or of
 * getDataForParameterCollector and returnFromCollector, because their defaults throw
 * WorkflowException.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.internal.DataForParameterCollectorRedirection;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.workflow.api.WorkflowException;

public class TaskDetailUIHandler
{
    public String getTaskDetailJSPName() throws WorkflowException
        {
            return "com_bridelin_defaulttaskdetail.jsp";
        }

    /**
     * Returns the RETURN_TO_TASKLIST marker rather than a JSP name, whatever the request holds.
     */
    public String updateRuntimeDataFromJsp(RequestData p_dataFromJsp,ExtensibleTaskRuntimeData p_taskData)
            throws WorkflowException
        {
            // Do nothing, leave the task data as they are.

            return RETURN_TO_TASKLIST;
            
        }

    /**
     * Passes the first page through unchanged; an override can choose a different start page from
     * the task data.
     */
    public String getInitialPage(String p_firstJspPage, ExtensibleTaskRuntimeData p_taskData)
            throws WorkflowException
        {
            return p_firstJspPage;
        }

    /**
     * Paired with getMessageToDisplayInTaskList; the defaults return NO_MESSAGE and null together.
     */
    public MessageType getMessageTypeToDisplayInTaskList()
    {
        return MessageType.NO_MESSAGE;
    }

    public String getMessageToDisplayInTaskList()
    {
        return null;
    }


    public String returnFromSubflow(SubflowController p_subflow,String p_id,  ExtensibleTaskRuntimeData p_taskData , Context p_context)
    throws WorkflowException
    {
        throw new WorkflowException("If you use callSubflowController method in the class "+
                                    getClass().getName()+" be sure to override also the method " +
                                      "returnFromSubflow");
    }

    /**
     * Fixed marker strings that these methods return in place of a page name; RETURN_TO_TASKLIST
     * is the default result of updateRuntimeDataFromJsp.
     */
    public static final String RETURN_TO_DETAIL="...detail";
    public static final String RETURN_TO_TASKLIST="...tasklist";
    public static final String CALL_COLLECTOR="...callCollector";

    public enum MessageType{NO_MESSAGE,INFO,ERROR,REGULAR};

    /**
     * Both collector hooks throw by default, so a handler that returns CALL_COLLECTOR needs
     * overrides of this method and of returnFromCollector.
     */
    public DataForParameterCollectorRedirection getDataForParameterCollector(ExtensibleTaskInstance p_task, Context p_context ) 
    throws WorkflowException
    {
        throw new WorkflowException("If you return CALL_COLLECTOR from any other method,i.e. when calling "+
                                    "the parameter collection wizard from you task detail UI handler you must "+
                                      "override both getDataForParameterCollector and returnFromCollector methods");
    }

    public String returnFromCollector(boolean p_wasCancelled,ExtensibleFlowInstance p_newInstance,ExtensibleTaskRuntimeData p_taskRuntimeData,Context p_context ) 
    throws WorkflowException
    {
        throw new WorkflowException("If you return CALL_COLLECTOR from any other method,i.e. when calling "+
                                    "the parameter collection wizard from you task detail UI handler you must "+
                                      "override both getDataForParameterCollector and returnFromCollector methods");
    }
    
    /**
     * Uses the same encoding as SubflowController.callSubflowController: SubflowControllerWrapper
     * turns the controller and p_id into a string.
     */
    protected String callSubflowController(SubflowController p_controller,String p_id)
        throws WorkflowException
    {
        return SubflowControllerWrapper.encodeSubflowCall(p_controller,p_id);
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/TaskDetailUIHandler.java#1 $");
    }
}
