/* Stand-in for the document server platform: in-memory workflow engine (the engine and its store). */
package com.bridelin.workflow.graph.exe;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.XSSLog;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.DocflowComment;
import com.bridelin.workflow.api.docflow.InstanceOutOfSyncException;
import com.bridelin.workflow.api.docflow.TaskRuntimeData;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.IntegerValue;
import com.bridelin.workflow.api.graph.data.ReadOnlyStringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.def.TaskNode;
import com.bridelin.workflow.api.graph.def.Transition;
import com.bridelin.workflow.api.graph.exe.TaskAction;
import com.bridelin.workflow.docflowjet.WorkflowTaskInstanceImpl;
import com.bridelin.workflow.docflowjet.WorkflowTemplateImpl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Internal: the in-memory workflow engine. It keeps every process instance (its variables, tasks,
 * timers and docflow data) in one store guarded by {@link #LOCK}, and moves instances through
 * their definitions:
 * <ul>
 * <li>the start node passes on at once; reaching the end node finishes the instance and stops
 * the tasks still running in other branches;</li>
 * <li>a fork passes on along all its leaving transitions, a join waits until a token arrived
 * along each of its arriving transitions;</li>
 * <li>a task node creates a task (assigned to the ActorValue in the node's actor variable, with
 * the due date and runtime data class from its node variables and the node's timers), then calls
 * the node's task action: see {@link TaskAction} for the meaning of the returned transition
 * names.</li>
 * </ul>
 * Timers fire by themselves within a second of their time (the engine's own clock), and when the
 * engine is asked ({@link #fireDueTimers(Context)}, called whenever instances or tasks are listed
 * or loaded). Every change made for a caller registers, on the caller's context, an undo that puts
 * back the instance as it was.
 * Handles (ProcessInstance, WorkflowInstanceImpl, WorkflowTaskInstanceImpl) keep only IDs and
 * look the data up on each call.
 */
public class WorkflowEngine
{
    /** The one lock of the workflow store. */
    public static final Object LOCK = new Object();

    /** The transition name that takes the default leaving transition. */
    public static final String ANY_TRANSITION = ".anyTransition";

    /** Name of the timer that marks a task late at its due date. */
    public static final String DUE_TIMER_NAME = "__dueDate";

    /** Transition preferred as the default one, and the error transition it never defaults to. */
    private static final String DEFAULT_TRANSITION = "DF_TRANS";
    private static final String ERROR_TRANSITION = "ERROR_TRANS";

    /** Prefix of the node names of the tasks asking for a new execution user. */
    public static final String EXEC_USER_ERROR_NODE_PREFIX = "EXEC_USER_ERROR__";

    /**
     * A workflow without docflow data whose "entryID" variable starts with this mark is retired:
     * when one of its timers fires it is removed instead.
     */
    private static final String RETIRED_ENTRY_VARIABLE = "entryID";
    private static final String RETIRED_ENTRY_PREFIX = "__XY";

    /** Automatic moves allowed within one call before the instance is stopped as looping. */
    private static final int MAX_MOVES = 20000;

    public static final int STATE_NEW = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_ABORTED = 3;

    private WorkflowEngine()
    {
    }

    // ---------------------------------------------------------------------------- records

    /**
     * Internal: all data of one process instance.
     */
    public static class InstanceRecord
    {
        public String m_id;
        public ProcessDefinition m_definition;
        public boolean m_persistent = true;
        public int m_state = STATE_NEW;
        public long m_startTime = 0;
        public long m_endTime = 0;
        public String m_abortReason = null;
        public String m_creatorID = null;
        public Map<String, VariableValue> m_variables = new LinkedHashMap<String, VariableValue>();
        public List<TaskRecord> m_tasks = new ArrayList<TaskRecord>();
        public Map<String, Integer> m_joinArrivals = new HashMap<String, Integer>();
        // docflow data
        public boolean m_docflow = false;
        public String m_name = null;
        public WorkflowTemplateImpl m_template = null;
        public String m_templateID = null;
        public String m_initiatorID = null;
        public String m_ownerID = null;
        public String m_targetEntryID = null;
        public boolean m_detached = false;
        public String m_defaultExecUser = null;
        public Map<Integer, String> m_execUsers = new HashMap<Integer, String>();
        public String m_execUserErrorClass = null;
        public String m_linkedWorkflowID = null;
        public String m_virtualServer = null;

        InstanceRecord copy()
        {
            InstanceRecord l_copy = new InstanceRecord();
            l_copy.m_id = m_id;
            l_copy.m_definition = m_definition;
            l_copy.m_persistent = m_persistent;
            l_copy.m_state = m_state;
            l_copy.m_startTime = m_startTime;
            l_copy.m_endTime = m_endTime;
            l_copy.m_abortReason = m_abortReason;
            l_copy.m_creatorID = m_creatorID;
            l_copy.m_variables = new LinkedHashMap<String, VariableValue>(m_variables);
            for (TaskRecord l_task : m_tasks)
                l_copy.m_tasks.add(l_task.copy());
            l_copy.m_joinArrivals = new HashMap<String, Integer>(m_joinArrivals);
            l_copy.m_docflow = m_docflow;
            l_copy.m_name = m_name;
            l_copy.m_template = m_template == null ? null : m_template.copyData();
            l_copy.m_templateID = m_templateID;
            l_copy.m_initiatorID = m_initiatorID;
            l_copy.m_ownerID = m_ownerID;
            l_copy.m_targetEntryID = m_targetEntryID;
            l_copy.m_detached = m_detached;
            l_copy.m_defaultExecUser = m_defaultExecUser;
            l_copy.m_execUsers = new HashMap<Integer, String>(m_execUsers);
            l_copy.m_execUserErrorClass = m_execUserErrorClass;
            l_copy.m_linkedWorkflowID = m_linkedWorkflowID;
            l_copy.m_virtualServer = m_virtualServer;
            return l_copy;
        }

        public TaskRecord findTask(String p_taskID)
        {
            for (TaskRecord l_task : m_tasks)
            {
                if (l_task.m_id.equals(p_taskID))
                    return l_task;
            }
            return null;
        }
    }

    /**
     * Internal: all data of one task.
     */
    public static class TaskRecord
    {
        public String m_id;
        public String m_instanceID;
        public String m_nodeName;
        /** For a task asking for a new execution user: the node to enter again when it is done. */
        public String m_originalNodeName = null;
        public int m_stepID = -1;
        public String m_runtimeClass = null;
        public String m_actionClass = null;
        public String m_actionArgument = "";
        public ActorValue m_assignedTo = null;
        public WorkflowTaskInstance.TaskStatus m_status = WorkflowTaskInstance.TaskStatus.TASK_RUNNING;
        /** Whether the instance's token sits on this task (it runs, or it failed and holds the flow). */
        public boolean m_active = true;
        public long m_start;
        public long m_end = 0;
        public long m_due = -1;
        public boolean m_late = false;
        public String m_completedBy = null;
        public String m_errorReason = null;
        public boolean m_errorTask = false;
        public long m_startTag;
        public List<DocflowComment> m_comments = new ArrayList<DocflowComment>();
        public List<TimerRecord> m_timers = new ArrayList<TimerRecord>();

        TaskRecord copy()
        {
            TaskRecord l_copy = new TaskRecord();
            l_copy.m_id = m_id;
            l_copy.m_instanceID = m_instanceID;
            l_copy.m_nodeName = m_nodeName;
            l_copy.m_originalNodeName = m_originalNodeName;
            l_copy.m_stepID = m_stepID;
            l_copy.m_runtimeClass = m_runtimeClass;
            l_copy.m_actionClass = m_actionClass;
            l_copy.m_actionArgument = m_actionArgument;
            l_copy.m_assignedTo = m_assignedTo;
            l_copy.m_status = m_status;
            l_copy.m_active = m_active;
            l_copy.m_start = m_start;
            l_copy.m_end = m_end;
            l_copy.m_due = m_due;
            l_copy.m_late = m_late;
            l_copy.m_completedBy = m_completedBy;
            l_copy.m_errorReason = m_errorReason;
            l_copy.m_errorTask = m_errorTask;
            l_copy.m_startTag = m_startTag;
            l_copy.m_comments = new ArrayList<DocflowComment>(m_comments);
            for (TimerRecord l_timer : m_timers)
                l_copy.m_timers.add(new TimerRecord(l_timer.m_name, l_timer.m_fireTime, l_timer.m_fired));
            return l_copy;
        }

        /** Whether the task is running (not finished, not failed). */
        public boolean isRunning()
        {
            return m_active && m_status == WorkflowTaskInstance.TaskStatus.TASK_RUNNING;
        }
    }

    /**
     * Internal: a timer of a task.
     */
    public static class TimerRecord
    {
        TimerRecord(String p_name, long p_fireTime, boolean p_fired)
        {
            m_name = p_name;
            m_fireTime = p_fireTime;
            m_fired = p_fired;
        }

        public final String m_name;
        public final long m_fireTime;
        public boolean m_fired;
    }

    // ---------------------------------------------------------------------------- store

    private static final Map<String, InstanceRecord> s_instances = new LinkedHashMap<String, InstanceRecord>();
    private static final AtomicLong s_ids = new AtomicLong(1000);
    private static final AtomicLong s_startTags = new AtomicLong();
    private static final ThreadLocal<Boolean> s_firing = new ThreadLocal<Boolean>();
    /** The context whose rollback also rolls back the execution contexts made now (null for none). */
    private static final ThreadLocal<Context> s_undoOwner = new ThreadLocal<Context>();
    /** The execution contexts made by the engine (weakly held). */
    private static final Map<Context, Boolean> s_execContexts = new WeakHashMap<Context, Boolean>();

    /** The engine's own clock: once a second it fires the due timers as the server's own work. */
    static
    {
        new Timer("WorkflowEngine timers", true).schedule(new TimerTask()
        {
            public void run()
            {
                try
                {
                    fireDueTimers(ContextImpl.getSystemContext());
                }
                catch (RuntimeException l_ex)
                {
                    XSSLog.logException(53, "WorkflowEngine:clock", l_ex);
                }
            }
        }, 1000L, 1000L);
    }

    /** The instance with that ID, or null. */
    public static InstanceRecord find(String p_id)
    {
        if (p_id == null)
            return null;
        synchronized (LOCK)
        {
            return s_instances.get(p_id);
        }
    }

    /** The instance with that ID; InstanceOutOfSyncException when it no longer exists. */
    public static InstanceRecord get(String p_id) throws InstanceOutOfSyncException
    {
        InstanceRecord l_rec = find(p_id);
        if (l_rec == null)
            throw new InstanceOutOfSyncException("The workflow instance " + p_id + " does not exist (any more)");
        return l_rec;
    }

    /** The task of the instance; InstanceOutOfSyncException when either no longer exists. */
    public static TaskRecord getTask(String p_instanceID, String p_taskID) throws InstanceOutOfSyncException
    {
        TaskRecord l_task = get(p_instanceID).findTask(p_taskID);
        if (l_task == null)
            throw new InstanceOutOfSyncException("The task " + p_taskID + " does not exist (any more)");
        return l_task;
    }

    /** A copy of the list of all instances, oldest first. */
    public static List<InstanceRecord> getAllInstances()
    {
        synchronized (LOCK)
        {
            return new ArrayList<InstanceRecord>(s_instances.values());
        }
    }

    /** The instance the task with that ID belongs to, or null. */
    public static InstanceRecord findInstanceOfTask(String p_taskID)
    {
        if (p_taskID == null)
            return null;
        synchronized (LOCK)
        {
            for (InstanceRecord l_rec : s_instances.values())
            {
                if (l_rec.findTask(p_taskID) != null)
                    return l_rec;
            }
        }
        return null;
    }

    /**
     * Registers on the context the undo of the changes about to be made to the instance: it puts
     * back the instance as it is now.
     */
    public static void registerUndo(Context p_context, final String p_instanceID)
    {
        if (p_context == null || isExecutionContext(p_context))
            return;
        final InstanceRecord l_before;
        synchronized (LOCK)
        {
            InstanceRecord l_rec = s_instances.get(p_instanceID);
            l_before = l_rec == null ? null : l_rec.copy();
        }
        p_context.addRollbackAction(new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (l_before == null)
                        s_instances.remove(p_instanceID);
                    else
                        s_instances.put(p_instanceID, l_before.copy());
                }
            }
        });
    }

    // ---------------------------------------------------------------------------- life cycle

    /**
     * Creates a new (not yet started) instance of the definition; its variables start with the
     * declared defaults.
     */
    public static InstanceRecord createInstance(ProcessDefinition p_definition, Context p_context) throws WorkflowException
    {
        if (p_definition == null)
            throw new WorkflowException("A process instance needs a definition");
        InstanceRecord l_rec = new InstanceRecord();
        l_rec.m_id = "WF" + s_ids.incrementAndGet();
        l_rec.m_definition = p_definition;
        l_rec.m_name = p_definition.getLabel();
        l_rec.m_creatorID = userID(p_context);
        l_rec.m_initiatorID = l_rec.m_creatorID;
        l_rec.m_ownerID = l_rec.m_creatorID;
        for (ProcessDefinition.VariableDefinition l_def : p_definition.getVariableDefinitions())
        {
            if (l_def.getDefaultValue() != null)
                l_rec.m_variables.put(l_def.getName(), l_def.getDefaultValue());
        }
        synchronized (LOCK)
        {
            registerUndo(p_context, l_rec.m_id);
            s_instances.put(l_rec.m_id, l_rec);
        }
        return l_rec;
    }

    /**
     * Starts the instance: the flow leaves the start node.
     */
    public static void start(String p_instanceID, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            InstanceRecord l_rec = get(p_instanceID);
            if (l_rec.m_state != STATE_NEW)
                throw new WorkflowException("The workflow instance " + p_instanceID + " was already started");
            registerUndo(p_context, p_instanceID);
            l_rec.m_state = STATE_RUNNING;
            l_rec.m_startTime = System.currentTimeMillis();
            Deque<Node> l_queue = new ArrayDeque<Node>();
            for (Transition l_trans : l_rec.m_definition.getStartNode().getLeavingTransitions())
                l_queue.addLast(l_trans.getTo());
            if (l_queue.isEmpty())
                l_queue.addLast(l_rec.m_definition.getEndNode());
            Context l_previous = s_undoOwner.get();
            s_undoOwner.set(p_context);
            try
            {
                run(l_rec, l_queue, p_context);
            }
            finally
            {
                s_undoOwner.set(l_previous);
            }
        }
    }

    /**
     * A user completes the task: the task action's afterFinished picks the transition to take.
     */
    public static void completeTask(String p_instanceID, String p_taskID, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            InstanceRecord l_rec = get(p_instanceID);
            TaskRecord l_task = getTask(p_instanceID, p_taskID);
            if (l_rec.m_state != STATE_RUNNING)
                throw new WorkflowException("The workflow " + p_instanceID + " is not running");
            if (!l_task.isRunning())
                throw new WorkflowException("The task " + p_taskID + " is not running");
            registerUndo(p_context, p_instanceID);
            Context l_previous = s_undoOwner.get();
            s_undoOwner.set(p_context);
            try
            {
                completeTaskNow(l_rec, l_task, p_context);
            }
            finally
            {
                s_undoOwner.set(l_previous);
            }
        }
    }

    private static void completeTaskNow(InstanceRecord p_rec, TaskRecord p_task, Context p_context) throws WorkflowException
    {
        p_task.m_completedBy = userID(p_context);
        Deque<Node> l_queue = new ArrayDeque<Node>();
        if (p_task.m_originalNodeName != null)
        {
            // the new execution user was set: the step is entered again
            finishTask(p_task, WorkflowTaskInstance.TaskStatus.TASK_COMPLETED);
            Node l_node = p_rec.m_definition.getNode(p_task.m_originalNodeName);
            if (l_node != null)
                l_queue.addLast(l_node);
            run(p_rec, l_queue, p_context);
            return;
        }
        String l_result = "";
        TaskAction l_action = makeAction(p_rec, p_task, p_context);
        if (l_action != null)
        {
            try
            {
                l_result = l_action.afterFinished(p_task.m_actionArgument, "");
            }
            catch (WorkflowException l_ex)
            {
                fail(p_task, l_ex);
                throw l_ex;
            }
            catch (RuntimeException l_ex)
            {
                fail(p_task, l_ex);
                throw new WorkflowException("The task action " + p_task.m_actionClass + " failed: " + l_ex, l_ex);
            }
        }
        if (l_result == null || l_result.length() == 0)
            l_result = ANY_TRANSITION;
        handleResult(p_rec, p_task, l_result, l_queue);
        run(p_rec, l_queue, p_context);
        }

    /**
     * Stops the instance and its running tasks.
     */
    public static void abort(String p_instanceID, String p_reason, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            InstanceRecord l_rec = get(p_instanceID);
            if (l_rec.m_state == STATE_COMPLETED || l_rec.m_state == STATE_ABORTED)
                throw new WorkflowException("The workflow " + p_instanceID + " has already finished");
            registerUndo(p_context, p_instanceID);
            l_rec.m_abortReason = p_reason;
            finishInstance(l_rec, STATE_ABORTED);
        }
    }

    /**
     * Removes the instance.
     */
    public static void delete(String p_instanceID, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            get(p_instanceID);
            registerUndo(p_context, p_instanceID);
            s_instances.remove(p_instanceID);
        }
    }

    /**
     * Marks the task late (its due date passed).
     */
    public static void markLate(String p_instanceID, String p_taskID)
    {
        synchronized (LOCK)
        {
            InstanceRecord l_rec = find(p_instanceID);
            TaskRecord l_task = l_rec == null ? null : l_rec.findTask(p_taskID);
            if (l_task != null && l_task.isRunning())
                l_task.m_late = true;
        }
    }

    /**
     * Fires every timer whose time has passed, oldest first, calling the task actions'
     * timerTriggered and moving the instances on as they ask. Timers of tasks started by these
     * moves fire too when they are already due. Calls made while timers are being fired (by the
     * task actions) do nothing.
     */
    public static void fireDueTimers(Context p_context)
    {
        if (Boolean.TRUE.equals(s_firing.get()))
            return;
        s_firing.set(Boolean.TRUE);
        Context l_previous = s_undoOwner.get();
        s_undoOwner.set(null);
        try
        {
            synchronized (LOCK)
            {
                for (int l_round = 0; l_round < MAX_MOVES; l_round++)
                {
                    Object[] l_next = findNextDueTimer();
                    if (l_next == null)
                        return;
                    InstanceRecord l_rec = (InstanceRecord)l_next[0];
                    TaskRecord l_task = (TaskRecord)l_next[1];
                    TimerRecord l_timer = (TimerRecord)l_next[2];
                    fireTimer(l_rec, l_task, l_timer, p_context);
                }
            }
        }
        finally
        {
            s_firing.remove();
            s_undoOwner.set(l_previous);
        }
    }

    private static Object[] findNextDueTimer()
    {
        long l_now = System.currentTimeMillis();
        Object[] l_best = null;
        long l_bestTime = Long.MAX_VALUE;
        for (InstanceRecord l_rec : s_instances.values())
        {
            if (l_rec.m_state != STATE_RUNNING)
                continue;
            for (TaskRecord l_task : l_rec.m_tasks)
            {
                if (!l_task.isRunning())
                    continue;
                for (TimerRecord l_timer : l_task.m_timers)
                {
                    if (!l_timer.m_fired && l_timer.m_fireTime <= l_now && l_timer.m_fireTime < l_bestTime)
                    {
                        l_bestTime = l_timer.m_fireTime;
                        l_best = new Object[] { l_rec, l_task, l_timer };
                    }
                }
            }
        }
        return l_best;
    }

    private static void fireTimer(InstanceRecord p_rec, TaskRecord p_task, TimerRecord p_timer, Context p_context)
    {
        p_timer.m_fired = true;
        // an instance whose "entryID" variable was set to the retirement mark is no longer used
        VariableValue l_entry = p_rec.m_variables.get(RETIRED_ENTRY_VARIABLE);
        if (!p_rec.m_docflow && l_entry instanceof ReadOnlyStringValue)
        {
            String l_value = ((ReadOnlyStringValue)l_entry).getStringVal();
            if (l_value != null && l_value.startsWith(RETIRED_ENTRY_PREFIX))
            {
                s_instances.remove(p_rec.m_id);
                return;
            }
        }
        boolean l_due = DUE_TIMER_NAME.equals(p_timer.m_name);
        String l_result = "";
        TaskAction l_action = null;
        try
        {
            l_action = makeAction(p_rec, p_task, p_context);
        }
        catch (WorkflowException l_ex)
        {
            fail(p_task, l_ex);
            return;
        }
        if (l_action != null)
        {
            try
            {
                l_result = l_action.timerTriggered(p_timer.m_name, "");
            }
            catch (Exception l_ex)
            {
                fail(p_task, l_ex);
                return;
            }
        }
        if (l_due && p_task.isRunning())
            p_task.m_late = true;
        Deque<Node> l_queue = new ArrayDeque<Node>();
        if (l_result != null && l_result.length() > 0)
            handleResult(p_rec, p_task, l_result, l_queue);
        run(p_rec, l_queue, p_context);
    }

    // ---------------------------------------------------------------------------- moving on

    private static void run(InstanceRecord p_rec, Deque<Node> p_queue, Context p_context)
    {
        int l_moves = 0;
        while (!p_queue.isEmpty() && p_rec.m_state == STATE_RUNNING && s_instances.get(p_rec.m_id) == p_rec)
        {
            if (++l_moves > MAX_MOVES)
            {
                XSSLog.log(53, "WorkflowEngine", "The workflow " + p_rec.m_id + " loops without waiting; it is stopped");
                p_rec.m_abortReason = "The workflow loops without waiting for a task";
                finishInstance(p_rec, STATE_ABORTED);
                return;
            }
            Node l_node = p_queue.removeFirst();
            switch (l_node.getKind())
            {
                case Node.KIND_END:
                    p_queue.clear();
                    finishInstance(p_rec, STATE_COMPLETED);
                    return;
                case Node.KIND_FORK:
                    for (Transition l_trans : l_node.getLeavingTransitions())
                        p_queue.addLast(l_trans.getTo());
                    break;
                case Node.KIND_JOIN:
                {
                    Integer l_count = p_rec.m_joinArrivals.get(l_node.getName());
                    int l_arrived = (l_count == null ? 0 : l_count.intValue()) + 1;
                    int l_needed = Math.max(1, l_node.getArrivingTransitions().length);
                    if (l_arrived >= l_needed)
                    {
                        p_rec.m_joinArrivals.remove(l_node.getName());
                        Transition l_trans = getDefaultTransition(l_node);
                        if (l_trans != null)
                            p_queue.addLast(l_trans.getTo());
                    }
                    else
                        p_rec.m_joinArrivals.put(l_node.getName(), Integer.valueOf(l_arrived));
                    break;
                }
                case Node.KIND_TASK:
                    enterTaskNode(p_rec, (TaskNode)l_node, p_queue, p_context);
                    break;
                default:
                    for (Transition l_trans : l_node.getLeavingTransitions())
                        p_queue.addLast(l_trans.getTo());
                    break;
            }
        }
    }

    private static void enterTaskNode(InstanceRecord p_rec, TaskNode p_node, Deque<Node> p_queue, Context p_context)
    {
        long l_now = System.currentTimeMillis();
        TaskRecord l_task = new TaskRecord();
        l_task.m_id = "TK" + s_ids.incrementAndGet();
        l_task.m_instanceID = p_rec.m_id;
        l_task.m_nodeName = p_node.getName();
        l_task.m_start = l_now;
        l_task.m_startTag = s_startTags.incrementAndGet();
        l_task.m_stepID = intVariable(p_rec, WorkflowLogicDefinition.getStepIDVariableName(p_node.getName()), -1);
        l_task.m_runtimeClass = stringVariable(p_rec, WorkflowLogicDefinition.getRuntimeClassVariableName(p_node.getName()));
        if (l_task.m_runtimeClass != null && l_task.m_runtimeClass.length() == 0)
            l_task.m_runtimeClass = null;
        l_task.m_actionClass = p_node.getTaskActionClass();
        l_task.m_actionArgument = p_node.getTaskActionArgument();

        // the execution user of the step must still exist, else a user is asked for a new one
        String l_execUser = getExecutionUser(p_rec, l_task.m_stepID);
        if (p_rec.m_docflow && p_rec.m_execUserErrorClass != null && l_execUser != null && !isExistingUser(l_execUser))
        {
            l_task.m_nodeName = EXEC_USER_ERROR_NODE_PREFIX + p_node.getName();
            l_task.m_originalNodeName = p_node.getName();
            l_task.m_runtimeClass = p_rec.m_execUserErrorClass;
            l_task.m_actionClass = null;
            l_task.m_actionArgument = "";
            l_task.m_errorTask = true;
            l_task.m_assignedTo = ValueFactory.createActorValue(p_rec.m_ownerID, "USER");
            p_rec.m_tasks.add(l_task);
            return;
        }

        VariableValue l_actor = p_rec.m_variables.get(p_node.getActorVariable());
        if (l_actor instanceof ActorValue)
            l_task.m_assignedTo = (ActorValue)l_actor;

        int l_dueDays = intVariable(p_rec, WorkflowLogicDefinition.getDueDaysVariableName(p_node.getName()), -1);
        if (l_dueDays >= 0)
        {
            Calendar l_cal = Calendar.getInstance();
            l_cal.setTimeInMillis(l_now);
            l_cal.add(Calendar.DAY_OF_YEAR, l_dueDays);
            int l_hour = intVariable(p_rec, WorkflowLogicDefinition.getDueHourVariableName(p_node.getName()), -1);
            int l_minute = intVariable(p_rec, WorkflowLogicDefinition.getDueMinuteVariableName(p_node.getName()), -1);
            if (l_hour >= 0)
            {
                l_cal.set(Calendar.HOUR_OF_DAY, l_hour);
                l_cal.set(Calendar.MINUTE, l_minute >= 0 ? l_minute : 0);
                l_cal.set(Calendar.SECOND, 0);
                l_cal.set(Calendar.MILLISECOND, 0);
            }
            l_task.m_due = l_cal.getTimeInMillis();
            if (l_task.m_due <= l_now)
                l_task.m_late = true;
            else
                l_task.m_timers.add(new TimerRecord(DUE_TIMER_NAME, l_task.m_due, false));
        }
        for (TaskNode.TimerDefinition l_def : p_node.getTimers())
            l_task.m_timers.add(new TimerRecord(l_def.getName(), l_def.getFireTime(l_now), false));

        p_rec.m_tasks.add(l_task);

        // error tasks make the workflow show as failed
        try
        {
            TaskRuntimeData l_rt = WorkflowTaskInstanceImpl.makeRuntimeData(l_task.m_runtimeClass);
            if (l_rt != null)
            {
                l_rt.bindRuntimeData(new WorkflowTaskInstanceImpl(p_rec.m_id, l_task.m_id, p_context), p_context);
                l_task.m_errorTask = l_rt.isErrorTask();
            }
        }
        catch (Exception l_ex)
        {
            XSSLog.logException(53, "WorkflowEngine:runtimeData", l_ex);
        }

        TaskAction l_action;
        try
        {
            l_action = makeAction(p_rec, l_task, p_context);
        }
        catch (WorkflowException l_ex)
        {
            fail(l_task, l_ex);
            return;
        }
        if (l_action == null)
            return;
        String l_result;
        try
        {
            l_result = l_action.prepare(l_task.m_actionArgument);
        }
        catch (Exception l_ex)
        {
            fail(l_task, l_ex);
            return;
        }
        if (l_result != null && l_result.length() > 0)
            handleResult(p_rec, l_task, l_result, p_queue);
    }

    /**
     * Leaves the task's node along the named transition (".anyTransition" for the default one),
     * unless the instance or the task was finished meanwhile (by the task action itself).
     */
    private static void handleResult(InstanceRecord p_rec, TaskRecord p_task, String p_transition, Deque<Node> p_queue)
    {
        if (p_rec.m_state != STATE_RUNNING || !p_task.m_active || s_instances.get(p_rec.m_id) != p_rec)
            return;
        Node l_node = p_rec.m_definition.getNode(p_task.m_nodeName);
        if (l_node == null)
        {
            fail(p_task, new WorkflowException("The node " + p_task.m_nodeName + " is not in the definition"));
            return;
        }
        Transition l_trans;
        if (ANY_TRANSITION.equals(p_transition))
            l_trans = getDefaultTransition(l_node);
        else
            l_trans = l_node.getLeavingTransition(p_transition);
        if (l_trans == null)
        {
            fail(p_task, new WorkflowException("The node " + l_node.getName() + " has no leaving transition " + p_transition));
            return;
        }
        finishTask(p_task, WorkflowTaskInstance.TaskStatus.TASK_COMPLETED);
        p_queue.addLast(l_trans.getTo());
    }

    /** "DF_TRANS" when the node has it, else the first transition that is not "ERROR_TRANS", else the first. */
    private static Transition getDefaultTransition(Node p_node)
    {
        Transition l_trans = p_node.getLeavingTransition(DEFAULT_TRANSITION);
        if (l_trans != null)
            return l_trans;
        Transition[] l_all = p_node.getLeavingTransitions();
        for (Transition l_one : l_all)
        {
            if (!ERROR_TRANSITION.equals(l_one.getName()))
                return l_one;
        }
        return l_all.length > 0 ? l_all[0] : null;
    }

    /** The task no longer holds the flow; a failed task keeps its error status. */
    private static void finishTask(TaskRecord p_task, WorkflowTaskInstance.TaskStatus p_status)
    {
        p_task.m_active = false;
        if (p_task.m_end == 0)
            p_task.m_end = System.currentTimeMillis();
        if (p_task.m_status == WorkflowTaskInstance.TaskStatus.TASK_RUNNING)
            p_task.m_status = p_status;
    }

    private static void finishInstance(InstanceRecord p_rec, int p_state)
    {
        p_rec.m_state = p_state;
        p_rec.m_endTime = System.currentTimeMillis();
        p_rec.m_joinArrivals.clear();
        for (TaskRecord l_task : p_rec.m_tasks)
        {
            if (l_task.m_active)
                finishTask(l_task, WorkflowTaskInstance.TaskStatus.TASK_ABORTED);
        }
        if (!p_rec.m_persistent)
            s_instances.remove(p_rec.m_id);
    }

    /** The task failed: it keeps the flow and shows the error. */
    private static void fail(TaskRecord p_task, Throwable p_ex)
    {
        XSSLog.logException(53, "WorkflowEngine: task " + p_task.m_id + " (" + p_task.m_actionClass + ")", p_ex);
        p_task.m_status = WorkflowTaskInstance.TaskStatus.TASK_ERROR;
        String l_msg = p_ex.getMessage();
        p_task.m_errorReason = (l_msg == null || l_msg.length() == 0) ? p_ex.toString() : l_msg;
    }

    // ---------------------------------------------------------------------------- actions, users

    /**
     * A new object of the task's action class bound to the task, the process instance and the
     * execution context; null when the task has no action.
     */
    private static TaskAction makeAction(InstanceRecord p_rec, TaskRecord p_task, Context p_context) throws WorkflowException
    {
        if (p_task.m_actionClass == null || p_task.m_actionClass.length() == 0)
            return null;
        Object l_object;
        try
        {
            Class<?> l_class = Class.forName(p_task.m_actionClass);
            l_object = l_class.newInstance();
        }
        catch (Exception l_ex)
        {
            throw new WorkflowException("Cannot make the task action " + p_task.m_actionClass + ": " + l_ex, l_ex);
        }
        catch (LinkageError l_ex)
        {
            throw new WorkflowException("Cannot load the task action " + p_task.m_actionClass + ": " + l_ex, l_ex);
        }
        if (!(l_object instanceof TaskAction))
            throw new WorkflowException("The class " + p_task.m_actionClass + " is not a task action");
        TaskAction l_action = (TaskAction)l_object;
        Context l_exec = getExecutionContext(p_rec, p_task, p_context);
        l_action.bindTaskAction(new ProcessInstance(p_rec.m_id, l_exec),
            new WorkflowTaskInstanceImpl(p_rec.m_id, p_task.m_id, l_exec), l_exec);
        return l_action;
    }

    /**
     * The execution user of the step: the one set for the step, else the instance's default one
     * (for workflows without docflow data: the user who created the instance).
     */
    public static String getExecutionUser(InstanceRecord p_rec, int p_stepID)
    {
        String l_user = p_rec.m_execUsers.get(Integer.valueOf(p_stepID));
        if (l_user == null)
            l_user = p_rec.m_defaultExecUser;
        if (l_user == null)
            l_user = p_rec.m_creatorID;
        return l_user;
    }

    /**
     * The context the task's work runs in: a new context of the execution user (of the caller's
     * user when the execution user does not exist). Changes made for workflow data through it are
     * not undone on it (the instance is put back as a whole by the caller's undo); when a user
     * operation runs the task, the caller's rollback also rolls back this context.
     */
    public static Context getExecutionContext(InstanceRecord p_rec, TaskRecord p_task, Context p_context)
    {
        String l_user = getExecutionUser(p_rec, p_task.m_stepID);
        UserBase l_execUser = null;
        try
        {
            Principal l_principal = l_user == null ? null : PrincipalManager.findPrincipal(l_user);
            if (l_principal instanceof UserBase)
                l_execUser = (UserBase)l_principal;
        }
        catch (BridelinException l_ex)
        {
            XSSLog.logException(53, "WorkflowEngine:executionContext", l_ex);
        }
        if (l_execUser == null && p_context != null)
            l_execUser = p_context.getContextUser();
        final Context l_exec = l_execUser == null ? ContextImpl.getSystemContext() : new ContextImpl(l_execUser, null);
        synchronized (s_execContexts)
        {
            s_execContexts.put(l_exec, Boolean.TRUE);
        }
        Context l_owner = s_undoOwner.get();
        if (l_owner != null && l_owner != l_exec && !isExecutionContext(l_owner))
        {
            l_owner.addRollbackAction(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        l_exec.rollbackContext();
                    }
                    catch (BridelinException l_ex)
                    {
                        XSSLog.logException(53, "WorkflowEngine:rollbackExecution", l_ex);
                    }
                }
            });
        }
        return l_exec;
    }

    /** Whether the context is one the engine made for running task actions. */
    public static boolean isExecutionContext(Context p_context)
    {
        if (p_context == null)
            return false;
        synchronized (s_execContexts)
        {
            return s_execContexts.containsKey(p_context);
        }
    }

    private static boolean isExistingUser(String p_principalID)
    {
        try
        {
            return PrincipalManager.findPrincipal(p_principalID) instanceof UserBase;
        }
        catch (BridelinException l_ex)
        {
            return false;
        }
    }

    private static String userID(Context p_context)
    {
        if (p_context == null || p_context.getContextUser() == null)
            return null;
        return p_context.getContextUser().getPrincipalID();
    }

    private static int intVariable(InstanceRecord p_rec, String p_name, int p_default)
    {
        VariableValue l_value = p_rec.m_variables.get(p_name);
        if (l_value instanceof IntegerValue)
            return ((IntegerValue)l_value).getIntVal();
        if (l_value instanceof ReadOnlyStringValue)
        {
            try
            {
                return Integer.parseInt(((ReadOnlyStringValue)l_value).getStringVal().trim());
            }
            catch (RuntimeException l_ex)
            {
                return p_default;
            }
        }
        return p_default;
    }

    private static String stringVariable(InstanceRecord p_rec, String p_name)
    {
        VariableValue l_value = p_rec.m_variables.get(p_name);
        if (l_value instanceof ReadOnlyStringValue)
            return ((ReadOnlyStringValue)l_value).getStringVal();
        return null;
    }

    // ---------------------------------------------------------------------------- queries

    /** The state of the instance as the docflow API shows it. */
    public static WorkflowInstance.FlowStatus getFlowStatus(InstanceRecord p_rec)
    {
        if (p_rec.m_state == STATE_ABORTED)
            return WorkflowInstance.FlowStatus.DF_ABORTED;
        if (p_rec.m_state == STATE_COMPLETED)
            return WorkflowInstance.FlowStatus.DF_COMPLETED;
        for (TaskRecord l_task : p_rec.m_tasks)
        {
            if (l_task.m_active && (l_task.m_status == WorkflowTaskInstance.TaskStatus.TASK_ERROR || l_task.m_errorTask))
                return WorkflowInstance.FlowStatus.DF_ERROR;
        }
        return WorkflowInstance.FlowStatus.DF_RUNNING;
    }

    /** Whether a running task of the running instance is late. */
    public static boolean isLate(InstanceRecord p_rec)
    {
        if (p_rec.m_state != STATE_RUNNING)
            return false;
        for (TaskRecord l_task : p_rec.m_tasks)
        {
            if (l_task.isRunning() && l_task.m_late)
                return true;
        }
        return false;
    }

    /** The tasks of the instance ordered by start, all or only the running ones. */
    public static List<TaskRecord> getTasks(InstanceRecord p_rec, boolean p_all)
    {
        List<TaskRecord> l_tasks = new ArrayList<TaskRecord>();
        synchronized (LOCK)
        {
            for (TaskRecord l_task : p_rec.m_tasks)
            {
                if (p_all || l_task.m_active)
                    l_tasks.add(l_task);
            }
        }
        Collections.sort(l_tasks, new Comparator<TaskRecord>()
        {
            public int compare(TaskRecord p_a, TaskRecord p_b)
            {
                return p_a.m_startTag < p_b.m_startTag ? -1 : (p_a.m_startTag == p_b.m_startTag ? 0 : 1);
            }
        });
        return l_tasks;
    }
}
