/*
 * Holds the runtime state of one restart-or-abort task. The user's choice lives in the node's
 * boolean workflow variable, which RestartOrAbortStep.addWorkflowLogic creates, rather than in a
 * field. Reads and writes go through two private helpers that resolve the node-scoped variable
 * name from the task's node name. The public accessors, status text and instructions delegate
 * either to these helpers or to the step data.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.BooleanValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

/**
 * <p>Runtime data for a RestartOrAbortStep.</p>
 * <p>Holds whether the workflow shall be restarted or aborted.</p>
 */
public class RestartOrAbortTaskRuntimeData extends ExtensibleTaskRuntimeData
{
  // interface to TaskInstance
  public boolean isInteractive() throws WorkflowException { return true; }
  /**
   * Casts the step data to RestartOrAbortStep and translates its type key for the current user.
   */
  public String getTaskTypeName() throws WorkflowException
  {
    return DocflowDispatcher.trans(((RestartOrAbortStep)getExtensibleTask().getStepData()).getTaskTypeName(), getCurrentUser());
  }

  public boolean restartWorkflow() throws WorkflowException
  {
    return getRestartVariable();
  }
  
  public void setRestartWorkflow( boolean p_toRestart ) throws WorkflowException
  {
    setRestartVariable(p_toRestart);
  }
  
  public String getSpecificStatus() throws WorkflowException
  {
    String l_key = "";
    // False maps to the abort key and true to the restart key; because the variable starts at
    // false, an untouched task shows abort.
    if (!getRestartVariable())
    {
      l_key= "XM_LABEL_WF_ABORT_WAS_CHOSEN";
    }
    else
    {
      l_key= "XM_LABEL_WF_RESTART_WAS_CHOSEN";
    }
    return DocflowDispatcher.trans(l_key,getCurrentUser());
  }

  public String getInstructions() throws WorkflowException
  {
    return ((RestartOrAbortStep)getExtensibleTask().getStepData()).getInstructions();
  }

  public TaskDetailUIHandler getUIHandler()
  {
    return new RestartOrAbortTaskUIHandler();
  }

  /////////////////////////////////////////////////////////////////////////////
  // internal methods
  /////////////////////////////////////////////////////////////////////////////
 
  private void setRestartVariable(boolean p_value) throws WorkflowException
  {
    ExtensibleTaskInstance l_task = getExtensibleTask();
    // The stored variable name is derived from this task's node name plus VARIABLE_RESTART, so it
    // matches the name registered by addNodeVariable for the same node.
    String l_name = WorkflowBuilder.getRealVariableName(l_task.getNodeName(), RestartOrAbortStep.VARIABLE_RESTART);
    l_task.getVariableContext().setVariable(l_name, ValueFactory.createBooleanValue(p_value));
  }

  private boolean getRestartVariable() throws WorkflowException
  {
    ExtensibleTaskInstance l_task = getExtensibleTask();
    String l_name = WorkflowBuilder.getRealVariableName(l_task.getNodeName(), RestartOrAbortStep.VARIABLE_RESTART);
    // The cast to BooleanValue relies on addWorkflowLogic having declared the variable with the
    // boolean type.
    return ((BooleanValue)l_task.getVariableContext().getVariable(l_name)).getBooleanVal();
  }
  
  static {
    // Registers this class's version identifier with ClassVersionCache once, when the class is
    // loaded.
    ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/RestartOrAbortTaskRuntimeData.java#1 $" );
  }
}
