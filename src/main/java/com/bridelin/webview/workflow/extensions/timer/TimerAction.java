package com.bridelin.webview.workflow.extensions.timer;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskAction;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ReadOnlyStringValue;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/**
 * Action of the timer task. Reads the <code>TimerSpec</code> passed in through a
 * task variable and completes the task when the user timer fires.
 */
public class TimerAction extends ExtensibleTaskAction
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/timer/TimerAction.java#1 $");
    }

    /**
     * Invokes the <code>ExtensibleTaskAction</code> <code>prepare</code> method
     * and only completes immediately if the absolute time of the timer set by the
     * step has already passed. Otherwise this method does nothing and the task is
     * completed by the timer.
     */
    @Override
    public String prepare(String p_argument) throws WorkflowException
    {
        // The base class prepare runs first so the task instance and its variable context are set
        // up before the timer spec is read.
        super.prepare(p_argument);
        boolean l_hasPassed = false;

        ReadOnlyStringValue l_val = (ReadOnlyStringValue)getTaskInstance().getVariableContext().
          getVariable(WorkflowBuilder.getRealVariableName(getTaskInstance().getNodeName(),
            VARIABLE_TIMER_SPEC));
        // A missing or empty spec is an error rather than a default timer, because the step always
        // stores its spec under this node-qualified name.
        if (l_val == null || l_val.getStringVal() == null || l_val.getStringVal().length() == 0)
            throw new WorkflowException("Timer activity missing the timer spec in variable " +
              getTaskInstance().getID());
        TimerSpec l_timer = new TimerSpec();
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(l_val.getStringVal());
        l_timer.readFromXml(l_tree);
        // Relative timers never complete here; only an absolute time already in the past ends the
        // task at once, since a timer for it would never be useful.
        if (l_timer.getType() == TimerSpec.Type.ABSOLUTE_DATE_AND_TIME)
            if (l_timer.getTime() < System.currentTimeMillis())
                l_hasPassed = true;
        if (l_hasPassed)
            return ".anyTransition";
        else
            return "";
    }

    @Override
    public String timerTriggered(String p_timerName, String p_transitionName)
      throws WorkflowException
    {
        String l_return = super.timerTriggered(p_timerName, p_transitionName);
        // Only the user timer completes the task; any other timer keeps the result of the base
        // class.
        if (p_timerName.equals(USER_TIMER_NAME))
            return ".anyTransition";
        else
            return l_return;
    }

    /**
     * Name of the task variable holding the timer spec xml.
     */
    public static String VARIABLE_TIMER_SPEC = "timeract_tmrspec";

    /**
     * Name of the timer which is created to wait until step execution is completed.
     */
    public static final String USER_TIMER_NAME = "user_timer";
}
