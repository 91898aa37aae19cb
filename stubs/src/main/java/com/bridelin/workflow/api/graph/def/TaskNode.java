/* Stand-in for the document server platform: in-memory workflow engine (process definition graph). */
package com.bridelin.workflow.api.graph.def;

import com.bridelin.workflow.api.WorkflowException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A node where a task instance is created. It names the task action class (instantiated by the
 * engine, one object per call) with its argument, the variable holding the actor the task is
 * assigned to, and the timers started with the task.
 */
public class TaskNode extends Node
{
    TaskNode(ProcessDefinition p_definition, String p_name)
    {
        super(p_definition, p_name, KIND_TASK);
        m_actorVariable = p_name + ".__actor";
    }

    /**
     * A timer that fires at a fixed time.
     */
    public void addAbsoluteTimer(String p_timerName, Date p_time) throws WorkflowException
    {
        if (p_timerName == null || p_time == null)
            throw new WorkflowException("Timer name and time are required on node " + getName());
        removeTimer(p_timerName);
        m_timers.add(new TimerDefinition(p_timerName, p_time.getTime(), -1));
    }

    /**
     * A timer that fires p_seconds after the task started.
     */
    public void addRelativeTimer(String p_timerName, long p_seconds) throws WorkflowException
    {
        if (p_timerName == null || p_seconds < 0)
            throw new WorkflowException("Timer name and a non-negative delay are required on node " + getName());
        removeTimer(p_timerName);
        m_timers.add(new TimerDefinition(p_timerName, -1, p_seconds));
    }

    /**
     * Name of the process variable holding the ActorValue the task gets assigned to.
     */
    public String getActorVariable()
    {
        return m_actorVariable;
    }

    public void setTaskAction(String p_className, String p_argument)
    {
        m_taskActionClass = p_className;
        m_taskActionArgument = p_argument == null ? "" : p_argument;
    }

    public void setTaskActionArgument(String p_argument)
    {
        m_taskActionArgument = p_argument == null ? "" : p_argument;
    }

    /** Internal: the class name of the task action, null when none is set. */
    public String getTaskActionClass()
    {
        return m_taskActionClass;
    }

    /** Internal: the argument passed to the task action. */
    public String getTaskActionArgument()
    {
        return m_taskActionArgument;
    }

    /** Internal: the timers defined on this node. */
    public List<TimerDefinition> getTimers()
    {
        return Collections.unmodifiableList(m_timers);
    }

    private void removeTimer(String p_name)
    {
        for (int i = m_timers.size() - 1; i >= 0; i--)
        {
            if (m_timers.get(i).getName().equals(p_name))
                m_timers.remove(i);
        }
    }

    /**
     * Internal: a timer of a task node, absolute (fire time in milliseconds) or relative (delay in
     * seconds after the task starts).
     */
    public static class TimerDefinition
    {
        TimerDefinition(String p_name, long p_absoluteTime, long p_relativeSeconds)
        {
            m_name = p_name;
            m_absoluteTime = p_absoluteTime;
            m_relativeSeconds = p_relativeSeconds;
        }

        public String getName()
        {
            return m_name;
        }

        /** The time the timer fires for a task started at p_taskStart. */
        public long getFireTime(long p_taskStart)
        {
            if (m_absoluteTime >= 0)
                return m_absoluteTime;
            return p_taskStart + m_relativeSeconds * 1000L;
        }

        private final String m_name;
        private final long m_absoluteTime;
        private final long m_relativeSeconds;
    }

    private final String m_actorVariable;
    private String m_taskActionClass = null;
    private String m_taskActionArgument = "";
    private final List<TimerDefinition> m_timers = new ArrayList<TimerDefinition>();
}
