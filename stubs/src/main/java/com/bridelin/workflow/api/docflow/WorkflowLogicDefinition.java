/* Stand-in for the document server platform: in-memory workflow engine (docflow naming rules). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.IntegerValue;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.def.TaskNode;
import com.bridelin.workflow.graph.exe.WorkflowEngine;

/**
 * How docflow workflows keep their data in process variables:
 * <ul>
 * <li>a node-scoped variable is named "&lt;node&gt;.&lt;base&gt;",</li>
 * <li>a step-scoped variable is named "step&lt;stepID&gt;.&lt;base&gt;",</li>
 * <li>every task node carries its runtime data class, step ID, due days, due hour and due
 * minute in node-scoped variables, and its actor in the variable its TaskNode names.</li>
 * </ul>
 */
public class WorkflowLogicDefinition
{
    private WorkflowLogicDefinition()
    {
    }

    public static String getRealVariableName(String p_nodeName, String p_baseName)
    {
        return p_nodeName + "." + p_baseName;
    }

    public static String createStepSpecificVariableName(int p_stepID, String p_baseName)
    {
        return "step" + p_stepID + "." + p_baseName;
    }

    /**
     * Sets up a task node for a step: its task action, runtime data class, step ID, due time
     * (p_dueDays -1 for none; the due date is that many days after the task starts, at the given
     * hour and minute of server time) and default actor (null for none).
     */
    public static void addVariablesToTaskNode(ProcessDefinition p_definition, String p_nodeName, String p_runtimeDataClassName,
        int p_dueDays, int p_hourInDay, int p_minuteInHour, ActorValue p_defaultAssignedTo, String p_taskActionClassName,
        int p_stepID) throws WorkflowException
    {
        TaskNode l_node = getTaskNode(p_definition, p_nodeName);
        l_node.setTaskAction(p_taskActionClassName, "");
        p_definition.addVariableDefinition(getRuntimeClassVariableName(p_nodeName), StringValue.class.getName(),
            ValueFactory.createStringValue(p_runtimeDataClassName == null ? "" : p_runtimeDataClassName));
        p_definition.addVariableDefinition(getStepIDVariableName(p_nodeName), IntegerValue.class.getName(),
            ValueFactory.createIntegerValue(p_stepID));
        p_definition.addVariableDefinition(getDueDaysVariableName(p_nodeName), IntegerValue.class.getName(),
            ValueFactory.createIntegerValue(p_dueDays));
        p_definition.addVariableDefinition(getDueHourVariableName(p_nodeName), IntegerValue.class.getName(),
            ValueFactory.createIntegerValue(p_hourInDay));
        p_definition.addVariableDefinition(getDueMinuteVariableName(p_nodeName), IntegerValue.class.getName(),
            ValueFactory.createIntegerValue(p_minuteInHour));
        p_definition.addVariableDefinition(l_node.getActorVariable(), ActorValue.class.getName(), p_defaultAssignedTo);
    }

    /**
     * Sets up a service node (a node passed without any user) of a step: its step ID and no
     * runtime data.
     */
    public static void addVariablesToServiceNode(ProcessDefinition p_definition, String p_nodeName, int p_stepID) throws WorkflowException
    {
        TaskNode l_node = getTaskNode(p_definition, p_nodeName);
        p_definition.addVariableDefinition(getRuntimeClassVariableName(l_node.getName()), StringValue.class.getName(),
            ValueFactory.createStringValue(""));
        p_definition.addVariableDefinition(getStepIDVariableName(l_node.getName()), IntegerValue.class.getName(),
            ValueFactory.createIntegerValue(p_stepID));
    }

    /**
     * Whether the node name is that of a task the engine inserts before a node (the task that
     * asks for a new execution user of the node's step).
     */
    public static boolean isSpecialTaskNode(WorkflowInstance p_instance, String p_nodeName) throws WorkflowException
    {
        return p_nodeName != null && p_nodeName.startsWith(WorkflowEngine.EXEC_USER_ERROR_NODE_PREFIX)
            && p_instance.getProcessDefinition().getNode(p_nodeName) == null;
    }

    /** The node a special task was inserted before. */
    public static String getNodeNameFollowingSpecialTaskNode(WorkflowInstance p_instance, String p_nodeName) throws WorkflowException
    {
        if (!isSpecialTaskNode(p_instance, p_nodeName))
            throw new WorkflowException("The node " + p_nodeName + " is not a special task node");
        return p_nodeName.substring(WorkflowEngine.EXEC_USER_ERROR_NODE_PREFIX.length());
    }

    /** Internal: the node variable holding the runtime data class name. */
    public static String getRuntimeClassVariableName(String p_nodeName)
    {
        return getRealVariableName(p_nodeName, "__runtimeClass");
    }

    /** Internal: the node variable holding the step ID. */
    public static String getStepIDVariableName(String p_nodeName)
    {
        return getRealVariableName(p_nodeName, "__stepID");
    }

    /** Internal: the node variable holding the due days (-1 for no due date). */
    public static String getDueDaysVariableName(String p_nodeName)
    {
        return getRealVariableName(p_nodeName, "__dueDays");
    }

    /** Internal: the node variable holding the hour of the due time. */
    public static String getDueHourVariableName(String p_nodeName)
    {
        return getRealVariableName(p_nodeName, "__dueHour");
    }

    /** Internal: the node variable holding the minute of the due time. */
    public static String getDueMinuteVariableName(String p_nodeName)
    {
        return getRealVariableName(p_nodeName, "__dueMinute");
    }

    private static TaskNode getTaskNode(ProcessDefinition p_definition, String p_nodeName) throws WorkflowException
    {
        Node l_node = p_definition.getNode(p_nodeName);
        if (!(l_node instanceof TaskNode))
            throw new WorkflowException("The node " + p_nodeName + " is not a task node of the definition");
        return (TaskNode)l_node;
    }
}
