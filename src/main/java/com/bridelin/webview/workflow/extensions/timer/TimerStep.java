package com.bridelin.webview.workflow.extensions.timer;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.TaskNode;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.Date;

/**
 * Representation of the <b>pause</b> step. The design time input of the step
 * is handled by the {@link TimerDesignerUIHandler} class.
 */
public class TimerStep extends CustomStepBase
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/timer/TimerStep.java#1 $");
    }

    /**
     * Adds the special node with the timer to the internal representation of
     * the process.
     */
    @Override
    public void addWorkflowLogic(WorkflowBuilder p_builder) throws WorkflowException
    {
        // The node is added between startAddingCustomStepLogic and finishAddingCustomStepLogic;
        // both calls are needed around the node setup.
        String l_nodeName = p_builder.startAddingCustomStepLogic(this);
        Node l_node = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, l_nodeName, "DF_TRANS",
          TimerTaskRuntimeData.class.getName(), TimerAction.class.getName(), null, -1, false);

        //set the timerspec in node exactly as the user supplied it via edit.jsp
        p_builder.addNodeVariable(l_node.getName(), TimerAction.VARIABLE_TIMER_SPEC,
          VariableValue.LONG_STRING_VALUE_TYPE, ValueFactory.createLongStringValue(
            getTimerSpec().saveToXml()));

        //the start node must have exactly one successor
        if (p_builder.getProcessDefinition().getStartNode().getSuccessorNodes().length != 1)
            throw new WorkflowException("Error while adding workflow logic for Timer step: "+
              "Start node does not have exactly one successor.");

        TaskNode l_nodeWithTimer = (TaskNode)l_node;
        // For relative specs this time is computed now, at build time, so the delay counts from
        // when the workflow logic is added.
        long l_time = getTimerSpec().getTime();
        long l_diff = l_time - System.currentTimeMillis();
        // The delay is clamped to at least one second; for example a spec due 300 ms from now
        // still waits 1000 ms.
        if (l_diff < 1000)
            l_diff = 1000;
        if (getTimerSpec().getType() == TimerSpec.Type.ABSOLUTE_DATE_AND_TIME)
            l_nodeWithTimer.addAbsoluteTimer(TimerAction.USER_TIMER_NAME, new Date(l_time));
        else if (getTimerSpec().getType() == TimerSpec.Type.RELATIVE_ONLY)
            //relative timer is given in seconds, at least one second
            l_nodeWithTimer.addRelativeTimer(TimerAction.USER_TIMER_NAME, l_diff/1000);
        else
            throw new WorkflowException("Unsupported TimerSpec type in TimerStep " + getTimerSpec().getType());

        p_builder.finishAddingCustomStepLogic(l_node.getName());
    }

    /**
     * Returns the collapsed view of the step.
     */
    @Override
    public String getCollapsedStepText()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_PAUSE_ACTIVITY_NAME", this.getContext());
    }

    /**
     * Returns the instructions displayed to the user while executing workflow.
     */
    @Override
    public String getDefaultRuntimeParameterInstructions()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_PAUSE_RT_INSTRUCT", this.getContext());
    }

    /**
     * Returns the name of the step.
     */
    @Override
    public String getStepUserLabel()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_PAUSE_ACTIVITY_NAME", this.getContext());
    }

    /**
     * Returns the step custom data to be used with edit.jsp.
     */
    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        return new TimerDesignerUIHandler();
    }

    /**
     * Always returns true.
     */
    @Override
    public boolean isDesignTimeDataComplete()
    {
        return true;
    }

    /**
     * The step has no runtime data, so returns true.
     */
    @Override
    public boolean isRuntimeDataComplete()
    {
        return true;
    }

    /**
     * Returns false.
     */
    @Override
    public boolean isPredicate()
    {
        return false;
    }

    /**
     * Reads the step from xml definition.
     */
    @Override
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        if (!p_tree.getElementName().equals("timer_step"))
            throw new WorkflowException("<timer_step> element expected, found " +
              p_tree.getElementName());
        // The timerspec must be the first child element; the cursor returns to the parent
        // afterwards so the caller's position is unchanged.
        if (!p_tree.moveToFirstChild())
            throw new WorkflowException("Child element expected under <timer_step>");
        m_timer = new TimerSpec();
        m_timer.readFromXml(p_tree);
        p_tree.moveToParent();
    }

    /**
     * Saves the step to xml definition.
     */
    @Override
    public String saveToXml(boolean persist)
    {
        return "<timer_step>" + m_timer.saveToXml() + "</timer_step>";
    }

    /**
     * Returns the timer spec corresponding to edited CustomStepBase.
     *
     * @return the timer spec corresponding to edited CustomStepBase.
     */
    public TimerSpec getTimerSpec()
    {
        return m_timer;
    }

    /**
     * Sets the internal timer spec to passed one.
     *
     * @param p_newTimer the new timer spec to set, cannot be null - it would have
     * NullPointerException later when attempting to save the CustomStepBase
     */
    public void setTimerSpec(TimerSpec p_newTimer)
    {
        m_timer = p_newTimer;
    }

    /**
     * Allows parameter collection.
     */
    @Override
    public boolean allowsParameterCollection()
    {
        return true;
    }

    /**
     * No principal support
     */
    @Override
    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException
    {
        return new NoopPrincipalIdConvertor();
    }

    private TimerSpec m_timer = new TimerSpec();
}
