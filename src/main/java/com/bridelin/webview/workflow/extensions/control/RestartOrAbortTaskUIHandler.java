/*
 * Drives the detail page of a restart-or-abort task. updateRuntimeDataFromJsp reads the action and
 * the choice from the request. Abort completes the task with the restart flag false. Restart with
 * old parameters creates a new flow instance from the same template and target at once. Restart
 * with new parameters sets the flag and routes the user to the parameter collector:
 * getDataForParameterCollector prepares its input, and returnFromCollector links the new run and
 * adds a comment. m_message carries a started-workflow notice to the task list and is set only on
 * the old-parameters path.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.internal.DataForParameterCollectorRedirection;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.DocflowComments;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;

/**
 * This class is responsible for:
 * - handling the restartOrAbort data coming from the restartOrAbort detail jsp
 * - aborting the workflow, or restarting it with the old or with new parameters
 * It also holds the message explaining the result of the action
 */
public class RestartOrAbortTaskUIHandler extends TaskDetailUIHandler
{
  /**
   * These parameter names and values must match what the detail JSP submits.
   */
  public static final String PARAM_CUSTOM_ACTION = "custom_action";
  public static final String CUSTOM_ACTION_CANCEL = "cancel";
  public static final String CUSTOM_ACTION_CONTINUE = "continue";
  public static final String PARAM_RESTART_OR_END = "restart_or_end"; 
  public static final String RESTART_OR_END_END = "end_wf";
  public static final String RESTART_OR_END_OLD_PARAM = "restart_old";
  public static final String RESTART_OR_END_NEW_PARAM = "restart_new";
  public static final String ATTR_UI_MESSAGE = "restartOrEndUIMessage";

  // interface to TaskDetailUIHandler
  public String getTaskDetailJSPName() throws WorkflowException
  {
    return "com_bridelin_restart_or_abort_flow_detail.jsp";
  }

  public String updateRuntimeDataFromJsp(RequestData p_dataFromJsp, ExtensibleTaskRuntimeData p_taskData)
    throws WorkflowException
  {
    RestartOrAbortTaskRuntimeData l_data = (RestartOrAbortTaskRuntimeData)p_taskData;
    String l_action = p_dataFromJsp.getReq().getParameter(PARAM_CUSTOM_ACTION);
    // Only continue with a recognised choice is handled here; cancel and unknown choices, as well
    // as the abort branch after doAbortAction, fall through to the superclass.
    if (l_action.equals(CUSTOM_ACTION_CONTINUE))
    {
      String l_restartOrEnd = p_dataFromJsp.getReq().getParameter(PARAM_RESTART_OR_END);
      if (RESTART_OR_END_END.equals(l_restartOrEnd))
      {
        doAbortAction(l_data);
      }
      else if (RESTART_OR_END_OLD_PARAM.equals(l_restartOrEnd))
      {
        return doRestartWithOldParamsAction(p_dataFromJsp, l_data);
      }
      else if (RESTART_OR_END_NEW_PARAM.equals(l_restartOrEnd))
      {
        l_data.setRestartWorkflow(true);
        // The flag is set before the collector runs; if the collector is cancelled,
        // returnFromCollector goes back to the detail page without completing the task, and the
        // flag stays true.
        return "...callCollector";
      }
    }

    return super.updateRuntimeDataFromJsp(p_dataFromJsp, p_taskData);
  }
  
  public DataForParameterCollectorRedirection getDataForParameterCollector(ExtensibleTaskInstance p_task,
                                                                           Context p_context) throws WorkflowException
  {
    ExtensibleFlowInstance l_instance = p_task.getFlowInstance();
    // The collector gets the running flow's target and template, so the new run starts on the same
    // file entry; saving is disabled on the metadata built from that template.
    TemplateMetadata l_data = new TemplateMetadata(l_instance.getTemplate());
    l_data.disableSaving();
    return new DataForParameterCollectorRedirection(l_instance.getWorkflowTarget(),
        l_instance.getExtensibleTemplate(),
        l_data);
  }

  public String returnFromCollector(boolean p_wasCancelled,
                                    com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance p_newInstance,
                                    ExtensibleTaskRuntimeData p_taskData,
                                    Context p_context) throws WorkflowException
  {
    if( p_wasCancelled)
    {
      return getTaskDetailJSPName();
    }
    
    // Reached only when the collector was not cancelled; the comment records the new instance id
    // before the old task is completed.
    addComment(p_taskData, p_newInstance.getWorkflowInstanceID(), p_context);
    p_newInstance.linkToWorkflow(p_taskData.getExtensibleTask().getFlowInstance());
    
    // this task is completed and we want to restart the workflow
    p_taskData.getExtensibleTask().setCompleted();

    return "...tasklist";
  }
  
  // from TaskDetailUIHandler
  @Override
  public String getMessageToDisplayInTaskList()
  {
    return m_message;
  }
  
  @Override
  public TaskDetailUIHandler.MessageType getMessageTypeToDisplayInTaskList()
  {
    // A null or empty message yields NO_MESSAGE; since m_message starts empty, only
    // doRestartWithOldParamsAction leads to INFO.
    if (m_message == null || m_message.length() == 0)
    {
      return TaskDetailUIHandler.MessageType.NO_MESSAGE;
    }
    else
    {
      return TaskDetailUIHandler.MessageType.INFO;
    }
  }
  
  // internal methods
  private void addComment(ExtensibleTaskRuntimeData p_data, String p_newInstanceId, Context p_context) throws WorkflowException
  {
    // The comment is stored under the raw id of a default-constructed SafePrincipal, while its
    // text names the task user's display name and the new instance id.
    DocflowComments l_comments = p_data.getExtensibleTask().getComments();
    String l_taskUser = p_context.getContextUser().getPrincipalID();
    SafePrincipal l_taskPrincipal = WorkflowWebuiCommon.findPrincipalSafe(l_taskUser);
    SafePrincipal l_systemPrincipal = new SafePrincipal();
    l_comments.addComment(l_systemPrincipal.getRawPrincipalId(),
        DocflowDispatcher.trans("XM_MESSAGE_WF_RESTARTED_WF",
                                new String[] { l_taskPrincipal.getDisplayName(p_context), p_newInstanceId },
                                p_context));
  }
  
  private void doAbortAction(RestartOrAbortTaskRuntimeData p_rtData) throws WorkflowException
  {
    // Setting the flag to false before completing the task lets getSpecificStatus report abort.
    p_rtData.setRestartWorkflow(false);
    p_rtData.getTask().setCompleted();
  }

  private String doRestartWithOldParamsAction(RequestData p_dataFromJsp,
                                              RestartOrAbortTaskRuntimeData p_rtData) throws WorkflowException
  {
    WorkflowTemplate l_wfTemplate = p_rtData.getExtensibleTask().getFlowInstance().getTemplate();
    // The template is re-read by id and only its owner is copied onto the running flow's template,
    // so the new run gets the current owner but keeps the old template's other settings.
    WorkflowTemplate l_newTemplate = TemplateManager.getTemplateByID(l_wfTemplate.getID(), p_dataFromJsp.getContext());
    l_wfTemplate.setOwner(l_newTemplate.getOwner());
    
    String l_workflowTargetEntryId = null;
    
    // A missing target throws before anything is created, so no instance, link or comment is left
    // behind.
    if (p_rtData.getExtensibleTask().getFlowInstance().getWorkflowTarget() == null)
    {
      throw new WorkflowException("Cannot restart workflow with deleted target file entry.");
    }
    else
    {
      l_workflowTargetEntryId = p_rtData.getExtensibleTask().getFlowInstance().getWorkflowTarget().getEntryID();
    }
    
    // The order is: create the instance, link it to the old flow, add the comment, set the flag,
    // complete the task, then set the task-list message.
    ExtensibleFlowInstance l_newInstance = ExtensibleFlowInstance.createInstance(l_wfTemplate, l_workflowTargetEntryId, p_dataFromJsp.getContext());
    l_newInstance.linkToWorkflow(p_rtData.getExtensibleTask().getFlowInstance());
    addComment(p_rtData, l_newInstance.getWorkflowInstanceID(), p_dataFromJsp.getContext());
    
    // mark the task as complete
    p_rtData.setRestartWorkflow(true);
    p_rtData.getExtensibleTask().setCompleted();

    createInfoMessageWFStarted(p_dataFromJsp.getContext(), l_newInstance.getName());
    
    return "...tasklist";
  }

  private void createInfoMessageWFStarted(final Context p_context, final String p_workflowName)
  {
    // The workflow name is itself passed through trans before being inserted into the message.
    m_message = DocflowDispatcher.trans("XM_MESSAGE_WF_WORKFLOW_STARTED",
                                        new String[] { DocflowDispatcher.trans(p_workflowName, p_context) },
                                        p_context );
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // member variables
  /////////////////////////////////////////////////////////////////////////////

  private String m_message = "";

  /////////////////////////////////////////////////////////////////////////////
  // static
  /////////////////////////////////////////////////////////////////////////////

  static {
    // Registers this class's version identifier with ClassVersionCache once, when the class is
    // loaded.
    ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/RestartOrAbortTaskUIHandler.java#1 $" );
  }
}
