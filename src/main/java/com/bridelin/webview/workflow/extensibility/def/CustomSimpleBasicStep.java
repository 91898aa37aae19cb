package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.exe.SimpleBasicAction;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.TaskNode;

/**
 * Provides a simplified base class for the step implementations that
 * use only a single Java class to provide the execution logic and basic level
 * of interaction with the user.
 * 
 * For more information see the 'Simple Basic Activity' chapter of the Activity Definition 
 * documentation.
 * <br>
 *
 * 
 * @see Step
 */
public abstract class CustomSimpleBasicStep extends CustomStepBase
{
    /**
     * @return the <i>fully qualified</i> class name of your implementation of the
     * SimpleBasicAction abstract class. Throws WorkflowException if the class
     * specified by this method cannot be instantiated or does not extend SimpleBasicAction.
     */
    public abstract String getActionClassName();

    /**
     * @return the name of the task type of this step
     */
    public abstract String getTaskTypeName();

    // always false
    public final boolean isPredicate()
    {
        // This is final, so no subclass can turn a simple basic step into a predicate.
        return false;
    }

    /**
     * The default implementation returns an emply string. Override this method when you 
     * need to set a specific value for the task action argument.
     */
    public String getTaskActionArgument()
    {
        // With the empty default, addWorkflowLogic leaves the task node's action argument unset.
        return "";
    }

    /**
     * Creates the step logic according to the value that
     * are provided by the methods of the base class (name, node transitions, etc.).
     */
    public final void addWorkflowLogic(WorkflowBuilder p_builder) throws WorkflowException
    {
        // The action class is instantiated here only as a check, before anything is added to the
        // builder. A bad class name fails before any step logic has started.
        if(WorkflowBuilder.instantiate(getActionClassName(), SimpleBasicAction.class) == null)
            throw new WorkflowException("Error in custom step: the action class " + getActionClassName() +
                " cannot be instantiated or is not descendant of SimpleBasicAction");

        String l_nodeName = p_builder.startAddingCustomStepLogic(this);

        // The runtime data class is always SimpleBasicStepRuntimeData. The returned node is cast
        // to TaskNode below.
        Node l_node = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, l_nodeName, "DF_TRANS",
            SimpleBasicStepRuntimeData.class.getName(), getActionClassName(), null, -1, true);

        // configure the task action class
        String l_arg = getTaskActionArgument();
        // A null or empty argument leaves the node's argument untouched. getTaskActionArgument is
        // called again inside, so it must return the same value on each call.
        if(l_arg != null && l_arg.length() > 0)
        {
            ((TaskNode)l_node).setTaskActionArgument(getTaskActionArgument());
        }

        // This closes the step opened by startAddingCustomStepLogic, so the two calls must stay
        // paired.
        p_builder.finishAddingCustomStepLogic(l_node.getName());
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/CustomSimpleBasicStep.java#1 $");
    }
}
