package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TaskRuntimeData;
import com.bridelin.workflow.api.graph.data.VariableValue;

/**
 * Notes on implementing task runtime data for the extensible activities.
 * 
 * 1. A certain set of classes should be completely extensible. The 
 * DefaultFormHandler implementation is a good example on how 
 * to handle this. If present, it can be even re-used in the implementation.
 * 
 * 2. Code must be written in a way that allows re-use as long as possible. Avoid 
 * bundling the classes that focus on a particular technology or usage model.
 * 
 * 3. Write the in-depth comments about the logic and how to extend the functionality.
 * 
 * 4. Allow customization through setting the parameters of the classes.
 * 
 */
public abstract class ExtensibleTaskRuntimeData extends TaskRuntimeData 
{
    public final ExtensibleTaskInstance getExtensibleTask() throws WorkflowException
    {
        // Each call wraps the current task in a new object, so callers should not rely on instance
        // identity.
        return new ExtensibleTaskInstance(getTask());
    }

    /**
     * Base class implementation, provided just not to confuse the inherited
     * methods.
     */
    public String getSpecificStatus() throws WorkflowException
    {
        // This only delegates, so the specific status is whatever the inherited implementation
        // reports.
        return super.getSpecificStatus();
    }

    /**
     * Returns the Java class that provides the user interface for
     * interactive tasks and a way to feed the external participants 
     * with the needed information.
     * 
     * This base class implementaion focuses only on the common class. The
     * best way to handle is just to override this method in the 
     * subclasses.
     *
     */
    public TaskDetailUIHandler getUIHandler() throws WorkflowException
    {
        // A visible interactive task must supply its own handler. The base class fails here
        // instead of returning a handler without a JSP.
        if (isVisibleTask() && isInteractive())
        {
            throw new WorkflowException("Custom class " + getClass().getName() + 
                " implements a visible interactive task but does not override " +
                "ExtensibleTaskRuntimeData.getUIHandler. See the description of " +
                "that method to resolve the issue.");
        }

        // Hidden or non-interactive tasks get a plain handler.
        return new TaskDetailUIHandler();
    }

    /**
     * Most plugins will work in visible mode. It is usually enough to rely 
     * on the default implmentation of the base class.
     * 
     * @return The base class implementation reports all tasks as visible,
     * except the execution user error tasks, for which the visibility of
     * the inherited implementation is used.
     * 
     */
    public boolean isVisibleTask() throws WorkflowException
    {
        // Only execution user error tasks defer to the inherited visibility. Every other task type
        // is reported as visible.
        if (getSystemTaskType() == TaskType.EXECUTION_USER_ERROR_TASK)
        {
            return super.isVisibleTask();
        }
        else
        {
            return true;
        }
    }

    // utility methods
    
    /**
     * Returns the value object from the runtime pool for the current node the currently active task. 
     * This calls the getValue(nodeName, variableName) method like the following:
     * 
     * getValue(getTask().getNodeName(), variable); 
     *
     * @return null when such variable for this root node or substep is not allocated
     * @see WorkflowBuilder.getRealVariableName
     */
    protected VariableValue getValue(String p_baseName) throws WorkflowException
    {
        // This uses the current task's node name, so it reads the main flow's variable for that
        // node.
        return getValue(getTask().getNodeName(), p_baseName);
    }

    /**
     * Most simple implementations of the step data need to query the process variables using the 
     * runtime context of the main flow. Calling methods of the VariableContext of
     * the runtime task return you the scoped values of that node, rather than of the 
     * main flow.
     * 
     * @return null when such variable for this root node or substep is not allocated
     * @see WorkflowBuilder.getRealVariableName
     */
    protected VariableValue getValue(String p_nodeName, String p_baseName) throws WorkflowException
    {
        // The base name is mapped to the node-scoped variable name. hasVariable is checked first,
        // so an unallocated variable yields null.
        String l_name = WorkflowBuilder.getRealVariableName(p_nodeName, p_baseName);
        if (!getTask().getVariableContext().hasVariable(l_name))
            return null;
        else
            return getTask().getVariableContext().getVariable(l_name);
    }
   

    // Class version

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ExtensibleTaskRuntimeData.java#1 $");
    }
}
