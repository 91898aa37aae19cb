/*
 * Holds an approval step's design data and turns it into workflow graph nodes through a
 * WorkflowBuilder. The data is an ordered list of participants, each with mandatory and review
 * flags, a due-day offset and a due time, plus a parallel flag and an instructions text. Designer
 * code edits the list through index-based setters and the move and remove methods. The same data
 * is written to, and read back from, one XML element with one child element per participant.
 * addWorkflowLogic reads the list and the parallel flag, and getDesignTimeDataError must report no
 * error for the step to count as complete.
 */
package com.bridelin.webview.workflow.extensions.approval;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webui.workflow.WorkflowCalendarUtil;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.approval.upgrade.ApprovalStepConvertor;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSpec;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.TaskNode;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Represents one approval step, potentially with many different approval tasks
 * (the step may be parallel, or serial).
 * 
 * This class performs the following as part of its WF definition generation:
 * 
 * 1. Adds the step instructions variable.
 * 2. For a parallel step with more than one participant, adds a fork.
 * 3. Adds one approval task per participant, together with its status,
 * review and mandatory variables.
 * 4. For a serial step, adds a status decision after every task; for a
 * parallel step, joins the tasks and adds one final status decision.
 * 5. Adds a terminating noop node and connects the decisions to it.
 */
public class ApprovalStep extends CustomStepBase
{
    /**
     * Base name of the per-task status variable; addWorkflowLogic turns it into a real,
     * task-specific name with WorkflowBuilder.getRealVariableName.
     */
    public static final String VARIABLE_APPROVAL_STATUS_BASE = "approvalStatus";
    public static final String APPROVAL_TASK_STATUS_SKIPPED = "apptask_skipped";
    /**
     * The value every task's status variable is created with in addWorkflowLogic.
     */
    public static final String APPROVAL_TASK_STATUS_NOT_APPROVED = "apptask_not_approved";
    public static final String APPROVAL_TASK_STATUS_ABSTAINED = "apptask_abstained";
    public static final String APPROVAL_TASK_STATUS_APPROVED = "apptask_approved";
    
    /**
     * Name of the transition that leads from each serial decision other than the last straight to
     * the step's closing noop node.
     */
    public static final String NOTAPPROVED_TRANSITION_NAME = "NOT_APPROVED_TRANSITION";

    public static final String VARIABLE_APPROVAL_MANDATORY = "app_isMandatory";

    public static final String VARIABLE_APPROVAL_REVIEW = "app_isReview";
    
    public static final String VARIABLE_INSTRUCTIONS = "instructions";

    /*========================================================
     * APPROVAL STEP OVERRIDES
     *========================================================*/
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        // A new handler is built on every call and told whether a step parameter is set.
        ApprovalDesignerUIHandlerNoFU l_inst = new ApprovalDesignerUIHandlerNoFU();
        l_inst.setStepParameter(isStepParameterSet());
        return l_inst;
    }

    public String getDesignTimeDataError()
    {
        // Only serial steps are checked, so a parallel step never reports an error here.
        if (!m_parallel)
        {
            // Starting at OFFSET_UNSPECIFIED (-1) lets the first participant have any offset of -1
            // or more.
            int l_due = OFFSET_UNSPECIFIED;

            for (SubstepData l_sub : m_substeps)
            {
                // Due days must not decrease along a serial chain; for example, offsets 2, 5, 3
                // fail at the third participant because 3 < 5. An unspecified offset after a set
                // one also fails, since -1 is below any set value.
                if (l_sub.m_dueDays < l_due)
                {
                    return "XM_ERROR_APPR_DUE_DATE_BADSEQ";
                }
                l_due = l_sub.m_dueDays;
            }
        }
        return null;
    }

    public String getStartTimeDataError()
    {
        return getDesignTimeDataError();
    }
    
    /*========================================================
     * APPROVAL STEP MESSAGES
     *========================================================*/
    public void addParticipant(ActorValue p_participant, boolean p_isMandatory,
            boolean p_isReview, int p_dueDays, DueTimeSpec p_dueTime)
    {
        // The new participant is appended, so it becomes the last task of the chain or the last
        // fork branch.
        SubstepData l_data = new SubstepData();
        l_data.m_dueDays = p_dueDays;
        l_data.m_isMandatory = p_isMandatory;
        l_data.m_isReview = p_isReview;
        l_data.m_participant = p_participant;
        l_data.m_dueTimeSpec = p_dueTime;
        m_substeps.add(l_data);
    }

    public void setParticipant(int p_index, ActorValue p_participant)
    {
        // getData uses the list index directly, so an index outside 0 to count-1 throws from the
        // LinkedList rather than being ignored.
        getData(p_index).m_participant = p_participant;
    }

    public void setIsReview(int p_index, boolean p_isReview)
    {
        getData(p_index).m_isReview = p_isReview;
    }

    public void setIsMandatory(int p_index, boolean p_isMandatory)
    {
        getData(p_index).m_isMandatory = p_isMandatory;
    }

    public void setDueDays(int p_index, int p_days)
    {
        getData(p_index).m_dueDays = p_days;
    }

    public void setParallel(boolean p_isParallel)
    {
        m_parallel = p_isParallel;
    }

    public void setInstructions(String p_instructions)
    {
        m_instructions = p_instructions;
    }

    public String getInstructions()
    {
        return m_instructions;
    }
    
    /**
     * Returns DueTime housing hour and minute strings
     * @param p_index
     * @return the due time of the substep at the given index
     */
    public DueTimeSpec getDueTime(int p_index){
        return getData(p_index).m_dueTimeSpec;
    }
    
    /**
     * Associates a DueTime housing hour and minute strings with the substep data at the given index 
     * @param p_index
     * @param p_dueTimeSpec
     */
    public void setDueTime(int p_index, DueTimeSpec p_dueTimeSpec)
    {
      // Overwrites the spec that readFromXml or addParticipant stored; addWorkflowLogic reads
      // hours and minutes from it, so it should stay non-null for each participant.
      getData(p_index).m_dueTimeSpec = p_dueTimeSpec;
    }
    
    public boolean isParallel()
    {
        return m_parallel;
    }

    public ActorValue getParticipant(int p_index)
    {
        return m_substeps.get(p_index).m_participant;
    }

    /**
     * This method returns the string representation of the principal at p_index, meant for 
     * display purposes and thus the value may not be identical to what is returned by 
     * ActorValue.getPrincipalID in certain scenarios, e.g. the principal may no longer exist or 
     * may never have existed in the repository or the underlying security provider is no longer 
     * available.
     * @param p_index of the participant, as in call to getParticipant(i).
     * @return Participant display name, security provider down, or generic name of principal if non-existent.
     */
    public String getDisplayParticipant(int p_index)
    {
    	// The principal ID is looked up through findPrincipalSafe, which yields a display name
    	// even when the principal cannot be resolved.
    	String l_princId = getParticipant(p_index).getPrincipalID();
    	SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe(l_princId);
    	return l_principal.getDisplayName(getContext());
    }
    
    public boolean getIsMandatory(int p_index)
    {
        return m_substeps.get(p_index).m_isMandatory;
    }

    public boolean getIsReview(int p_index)
    {
        return m_substeps.get(p_index).m_isReview;
    }

    public int getDueDays(int p_index)
    {
        return m_substeps.get(p_index).m_dueDays;
    }

    public int getNumberOfParticipants()
    {
        return m_substeps.size();
    }

    /*========================================================
     * CUSTOM STEP OVERRIDES
     *========================================================*/
    public void addWorkflowLogic(WorkflowBuilder p_builder)
            throws WorkflowException
    {
        // An empty participant list cannot produce any task node, so generation stops before the
        // builder is touched.
        if (getNumberOfParticipants() == 0)
        {
            throw new WorkflowException("Cannot generate workflow for " + 
                    "approval step with no participants");
        }

        // 1. Add instructions.
        String l_lastNode = p_builder.startAddingCustomStepLogic(this);
        // The instructions text is stored as a long string step variable, so the whole step shares
        // one copy instead of one per task.
        p_builder.addStepVariable(getStepID(), VARIABLE_INSTRUCTIONS, 
                VariableValue.LONG_STRING_VALUE_TYPE, 
                ValueFactory.createLongStringValue(getInstructions()));
        
        // 2. For parallel steps, add the fork.
        Node l_fork = null;
        // A parallel flag with only one participant builds the serial shape: no fork, one task and
        // one decision.
        if (isEffectivelyParallel())
        {
            l_fork = p_builder.addNode(WorkflowBuilder.NT_FORK_NODE, l_lastNode, "", 
                    null, null, null, OFFSET_UNSPECIFIED, false);
            // Tasks are attached to the fork from here on, which later makes them the fork's
            // successor nodes used for the join.
            l_lastNode = l_fork.getName();
        }

        Set<Node> l_decNodes = new HashSet<Node>();
        Set<String> l_statusVars = new HashSet<String>();
            
        // This fixed entry is put in before any task status name, so every decision argument
        // carries it alongside the status variables. The set is a HashSet, so the order of names
        // inside the argument is not fixed.
        l_statusVars.add("__NOVAR");

        for (int i = 0; i < getNumberOfParticipants(); i++)
        {
            // 3. Running through the participants, add tasks.
            String l_transName = "DF_TRANS";
            // Fork branches need distinct transition names, so in the parallel case the first
            // task's transition is DF_TRANS_0, the second's DF_TRANS_1, and so on; serial tasks
            // each hang off a different node and can all use DF_TRANS.
            if (isEffectivelyParallel())
            {
                l_transName = l_transName + "_" + i;
            }
            // In the serial case l_lastNode is the previous decision, or the step start for the
            // first task; in the parallel case it stays the fork for every task. Due days and the
            // hours and minutes of the participant's due time are passed to the task node.
            Node l_task = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE,
                    l_lastNode, l_transName, 
                    ApprovalTaskRuntimeData.class.getName(),
                    ApprovalAction.class.getName(), getParticipant(i),
                    getDueDays(i), getDueTime(i).getHours(),
                    getDueTime(i).getMinutes(), false);

            p_builder.addNodeVariable(l_task.getName(), VARIABLE_APPROVAL_STATUS_BASE, 
                    VariableValue.STRING_VALUE_TYPE, ValueFactory.createStringValue(
                            APPROVAL_TASK_STATUS_NOT_APPROVED));
            // The real, task-specific variable name is what the decision nodes later read, so this
            // name, not the base name, goes into the set.
            String l_realName = WorkflowBuilder.getRealVariableName(
                    l_task.getName(), VARIABLE_APPROVAL_STATUS_BASE);
            l_statusVars.add(l_realName);

            p_builder.addNodeVariable(l_task.getName(), VARIABLE_APPROVAL_REVIEW, 
                    VariableValue.BOOLEAN_VALUE_TYPE, ValueFactory.createBooleanValue(
                            getIsReview(i)));
            p_builder.addNodeVariable(l_task.getName(), VARIABLE_APPROVAL_MANDATORY, 
                    VariableValue.BOOLEAN_VALUE_TYPE, ValueFactory.createBooleanValue(
                            getIsMandatory(i)));

            // Each serial decision receives the set as it stands at that moment. For example, with
            // three serial participants the second decision's argument holds the fixed entry plus
            // the status names of the first two tasks only.
            if (!isEffectivelyParallel())
            {
                // 4. If we are in serial fragment, we will decide after every task
                // whether we can continue the approval process.
                l_lastNode = l_task.getName();
                Node l_decision = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, 
                        l_lastNode, "DF_TRANS", "", 
                        ApprovalStatusDecisionAction.class.getName(), null,
                        OFFSET_UNSPECIFIED, false);

                // The status variables collected so far are passed to the 
                // serial decision.
                p_builder.addNodeVariable(l_decision.getName(), 
                        "app_results", 
                        LongStringValue.class.getName(),
                        ValueFactory.createLongStringValue(
                                ApprovalStatusDecisionAction.constructArgument(
                                        l_statusVars.toArray(new String[0]))));
                ((TaskNode)l_decision).setTaskActionArgument("!");

                // Every serial decision is kept so that each can be linked to the closing noop
                // node once that node exists.
                l_decNodes.add(l_decision);
                // The next task is added from this decision with DF_TRANS, so DF_TRANS out of a
                // serial decision continues the chain.
                l_lastNode = l_decision.getName();
            }
        }

        if (isParallel() && getNumberOfParticipants() == 0)
        {
            p_builder.addNoopNode();
        }
        
        if (isEffectivelyParallel())
        {
            // 5. For parallel (fragment), create join for tasks, and decision dependent on 
            // the task statuses.
            Node[] l_succ = l_fork.getSuccessorNodes();
            // Adding the join from the first successor creates that branch's transition; the loop
            // below then links every other branch to the same join.
            Node l_join = p_builder.addNode(WorkflowBuilder.NT_JOIN_NODE, 
                    l_succ[0].getName(), "", 
                    null, null, null, OFFSET_UNSPECIFIED, false);
            l_lastNode = l_join.getName();
            
            for (int i = 1; i < l_succ.length; i++)
            {
                p_builder.connectNodesWithTransition(l_succ[i].getName(),
                        l_lastNode, "");
            }
            
            // Now add decision.
            Node l_decTask = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, 
                    l_lastNode, "", "", ApprovalStatusDecisionAction.class.getName(), 
                    null, OFFSET_UNSPECIFIED, false);
            p_builder.addNodeVariable(l_decTask.getName(), 
                    "app_results", 
                    LongStringValue.class.getName(),
                    ValueFactory.createLongStringValue(
                            ApprovalStatusDecisionAction.constructArgument(
                                    l_statusVars.toArray(new String[0]))));
            ((TaskNode)l_decTask).setTaskActionArgument("!");
            l_lastNode = l_decTask.getName();
        }

        Node l_lastNoop = p_builder.addNoopNode();
        
        // 6. Connect the last decision node with the noop using the main transition.
        if (isEffectivelyParallel())
        {
            // In the parallel case only the final decision leads to the noop, through DF_TRANS.
            p_builder.connectNodesWithTransition(l_lastNode, 
                    l_lastNoop.getName(), "DF_TRANS");
        }
        else
        {
            // Instead, connect all serial decision nodes with noop.
            Node[] l_nodes = l_decNodes.toArray(new Node[l_decNodes.size()]);
            for (int i = 0; i < l_nodes.length; i++)
            {
                String l_transitionName = "";
                // The last serial decision is the one still held in l_lastNode, so it alone
                // reaches the noop through DF_TRANS. Each earlier decision already uses DF_TRANS
                // to reach the next task, so it gets NOTAPPROVED_TRANSITION_NAME to the noop
                // instead. With three participants, decisions one and two get
                // NOT_APPROVED_TRANSITION and decision three gets DF_TRANS.
                if (l_nodes[i].getName().equals(l_lastNode))
                {
                    l_transitionName = "DF_TRANS";
                }
                else
                {
                    l_transitionName = NOTAPPROVED_TRANSITION_NAME;
                }
                p_builder.connectNodesWithTransition(l_nodes[i].getName(), 
                        l_lastNoop.getName(), l_transitionName);
            }
        }        

        // The noop becomes the step's exit node, so every path through the step, serial or
        // parallel, ends on one node.
        p_builder.finishAddingCustomStepLogic(l_lastNoop.getName());
    }

    /**
     * Returns an array of Calendars, each corresponding to the calculated due-date of
     * the k'th substep (and it's participants) or to null. 
     * @param p_userTimeZoneCode user timezone equivalent or null if it is unknown;
     * @return one calendar per participant, null where no due days are set
     * @throws WorkflowException
     */
    public Calendar[] getPrincipalCalendars(String p_userTimeZoneCode) throws WorkflowException
    {
        // The result has one slot per participant in list order, and slots stay null unless filled
        // below.
        Calendar[] l_cal = new Calendar[getNumberOfParticipants()];

        for (int i = 0; i < l_cal.length; i++)
        {
            // Only offsets of 0 or more produce a calendar; an offset of 0 still yields one, while
            // OFFSET_UNSPECIFIED (-1) leaves null. The offset is applied from a null base calendar
            // in the given time zone code.
            if (getDueDays(i) > OFFSET_UNSPECIFIED)
            {
                l_cal[i] = WorkflowCalendarUtil.offsetToCalendar(null, getDueDays(i), p_userTimeZoneCode);
            }
        }
        return l_cal;
    }
    
    public String getStepUserLabel()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_FILE_APPROVAL_DECISION", getContext());
    }

    protected void initialize()
    {
        // The default instructions are a label key rather than display text, and they replace the
        // field's empty-string default.
        m_instructions = "XM_LABEL_WF_DEFAULT_APPROVAL_INSTR";
    }

    public boolean isDesignTimeDataComplete()
    {
        return getDesignTimeDataError() == null;
    }

    public boolean isRuntimeDataComplete()
    {
        // Unlike the design-time check, runtime completeness also needs at least one participant,
        // which addWorkflowLogic requires as well.
        return isDesignTimeDataComplete() && (getNumberOfParticipants() > 0);
    }
    
    public String saveToXml(boolean p_forPersist)
    {
        // Attribute values are quoted with single quotes; the instructions and the principal ID
        // and type are passed through escapeXml before being written.
        StringBuffer l_buf = new StringBuffer();

        l_buf.append("<").append(TAG_APPROVAL);
        l_buf.append(" parallel=");
        if (isParallel())
        {
            l_buf.append("'true'");
        }
        else
        {
            l_buf.append("'false'");
        }

        // The UI substep index is written only for non-persistent output, so stored XML never
        // carries it, and readFromXml then falls back to 0.
        if (!p_forPersist)
        {
            l_buf.append(" substepIndex='").append(m_substepIndex).append("'");
        }

        l_buf.append(" instructions='").append(WorkflowUtils.escapeXml(m_instructions)).append("'");
        l_buf.append(">");

        for (int i = 0; i < getNumberOfParticipants(); i++)
        {
            SubstepData l_data = m_substeps.get(i);
            
            l_buf.append("<").append(TAG_PARTICIPANT);
            l_buf.append(" user="); 
            l_buf.append("'").append(WorkflowUtils.escapeXml(
                    l_data.m_participant.getPrincipalID())).append("'");
            l_buf.append(" usertype="); 
            l_buf.append("'").append(WorkflowUtils.escapeXml(
                    l_data.m_participant.getPrincipalType())).append("'");
            l_buf.append(" mandatory=");
            if (getIsMandatory(i))
            {
                l_buf.append("'true'");
            }
            else
            {
                l_buf.append("'false'");
            }
            l_buf.append(" review=");
            if (getIsReview(i))
            {
                l_buf.append("'true'");
            }
            else
            {
                l_buf.append("'false'");
            }
            l_buf.append(" duedays='").append(l_data.m_dueDays).append("'");
            // A due time is written only when set and not implicit, so readFromXml sees no
            // due_time attribute for an implicit spec and builds a default one.
            if((l_data.m_dueTimeSpec != null) && (!l_data.m_dueTimeSpec.isImplicitValue()))
            {
                l_buf.append(" due_time='").append(WorkflowUtils.escapeXml(l_data.m_dueTimeSpec.saveToString())).append("'");
            }
            l_buf.append("/>\n");
        }

        l_buf.append("</").append(TAG_APPROVAL).append(">\n");

        return l_buf.toString();
    }

    public void readFromXml(XmlParsingTree p_tree)
        throws WorkflowException
    {
        if (!TAG_APPROVAL.equals(p_tree.getElementName()))
        {
            throw new WorkflowException("<" + TAG_APPROVAL + "> expected");
        }

        // Any value other than exactly "true", including a missing attribute, reads as a serial
        // step.
        if ("true".equals(p_tree.getAttribute("parallel")))
        {
            m_parallel = true;
        }
        else
        {
            m_parallel = false;
        }

        try 
        {
            m_substepIndex = Integer.parseInt(WorkflowUtils.unescapeXml(p_tree.getAttribute("substepIndex")));
         } 
        catch (NumberFormatException e)
        {
            // The substep index is not saved when persisting; default to the first substep.
            m_substepIndex = 0;
        }
        // Participants read below are appended through addParticipant, so they are added after any
        // already in the list rather than replacing them.
        m_instructions = WorkflowUtils.unescapeXml(p_tree.getAttribute("instructions"));

        if (p_tree.moveToFirstChild())
        {
            do
            {
                if (!p_tree.getElementName().equals(TAG_PARTICIPANT))
                {
                    throw new WorkflowException("<" + TAG_PARTICIPANT + "> exected");
                }

                // hasAttributes returns the names of the missing attributes, and an empty string
                // means all five are present; due_time is optional and checked on its own below.
                String l_missing = p_tree.hasAttributes(new String[] { 
                        "user", "mandatory", "review", "duedays", "usertype" });
                if (l_missing.length() > 0)
                {
                    throw new WorkflowException("<" + TAG_PARTICIPANT +
                            "> is missing mandatory attribute " + l_missing);
                }
                
                DueTimeSpec l_dueTimeSpec = null;
                if ("".equals(p_tree.hasAttributes(new String[] {"due_time"})))
                {
                    l_dueTimeSpec = DueTimeSpec.readFromString(WorkflowUtils.unescapeXml(p_tree.getAttribute("due_time")));
                }
                else
                {
                    // Without a due_time attribute a DueTimeSpec built with true is used, so every
                    // participant read from XML has a non-null due time, as addWorkflowLogic
                    // needs.
                    l_dueTimeSpec = new DueTimeSpec(true);
                }
                
                // A non-numeric duedays value throws NumberFormatException here, not
                // WorkflowException.
                int l_dueDays = new Integer(p_tree.getAttribute("duedays")).intValue();
                addParticipant(ValueFactory.createActorValue(
                        WorkflowUtils.unescapeXml(p_tree.getAttribute("user")),
                                WorkflowUtils.unescapeXml(p_tree.getAttribute("usertype"))),
                        p_tree.getAttribute("mandatory").equals("true"),
                        p_tree.getAttribute("review").equals("true"), l_dueDays, l_dueTimeSpec);
            } while (p_tree.moveToNextSibling());

            // Returns the parsing cursor to the approval element, so the caller continues from
            // where it handed the tree over.
            p_tree.moveToParent();
        }
    }

    public String getCollapsedStepText()
    {
        if (getNumberOfParticipants() > 0)
        {
            // The translated label gets the participant count as its one argument.
            return DocflowDispatcher.trans("XM_LABEL_WF_FILE_APPROVED_BY", 
                    new Object[] { Integer.valueOf(m_substeps.size()) }, getContext());
        }
        else
        {
            return DocflowDispatcher.trans("XM_LABEL_WF_FILE_APPROVED", getContext());
        }
    }
    
    public boolean isPredicate()
    {
        return true;
    }

    public int getUiSubstepIndex()
    {
        return m_substepIndex;
    }

    public void moveStepDown(int p_index)
    {
        // Swaps the participant with the next one; the last index and negative indexes are
        // ignored, since they have no successor to swap with.
        if ((p_index >= 0) && (p_index < getNumberOfParticipants() - 1))
        {
            SubstepData l_data = getData(p_index + 1);
            m_substeps.set(p_index + 1, getData(p_index));
            m_substeps.set(p_index, l_data);
        }
    }

    public void moveStepUp(int p_index)
    {
        // Swaps the participant with the previous one; index 0 and negative indexes are ignored.
        if (p_index > 0)
        {
            SubstepData l_data = getData(p_index - 1);
            m_substeps.set(p_index - 1, getData(p_index));
            m_substeps.set(p_index, l_data);
        }
    }

    public void removeParticipant(int p_index)
    {
        // Out-of-range indexes are ignored instead of throwing.
        if ((p_index >= 0) && (p_index < getNumberOfParticipants()))
        {
            m_substeps.remove(p_index);
        }
    }
    
    public boolean allowsParameterCollection()
    {
        return true;
    }

    public String getDefaultRuntimeParameterInstructions()
    {
        return "XM_LABEL_WF_DEFAULT_APPR_RT_PAR_INSTRS";
    }

    public String[] getSearchableSpecificTaskStatuses()
    {
        UserBase l_user = getContext().getContextUser();
        // Five status labels, each translated for the context user.
        return new String[] { 
                DocflowDispatcher.trans("XM_LABEL_WF_ABSTAINED", l_user),
                DocflowDispatcher.trans("XM_LABEL_WF_REVIEWED", l_user),
                DocflowDispatcher.trans("XM_LABEL_WF_APPROVED", l_user),
                DocflowDispatcher.trans("XM_LABEL_WF_NOT_APPROVED", l_user),
                DocflowDispatcher.trans("XM_LABEL_WF_SKIPPED", l_user)
        };
    }

    public String[] getSearchableTaskTypes()
    {
        UserBase l_user = getContext().getContextUser();
        // Four type labels, one for each pairing of mandatory or optional with review or approval,
        // each translated for the context user.
        return new String[] {
                DocflowDispatcher.trans("XM_LABEL_WF_MANDATORY_REVIEW", l_user),
                DocflowDispatcher.trans("XM_LABEL_WF_OPTIONAL_REVIEW", l_user),
                DocflowDispatcher.trans("XM_LABEL_WF_MANDATORY_APPROVAL", l_user),
                DocflowDispatcher.trans("XM_LABEL_WF_OPTIONAL_APPROVAL", l_user)
        };
    }    

    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException
    {
        return new ApprovalStepConvertor();
    }

    private boolean isEffectivelyParallel()
    {
        // True only with the parallel flag set and at least two participants; this, not isParallel
        // alone, decides whether addWorkflowLogic builds a fork and join.
        return (m_parallel && (getNumberOfParticipants() > 1));
    }

    void setSubstepIndex(int p_index)
    {
        m_substepIndex = p_index;
    }

    int getSubstepIndex()
    {
    	return m_substepIndex;
    }
    
    private SubstepData getData(int p_index)
    {
        return m_substeps.get(p_index);
    }

    /**
     * One participant's data; the list position of each entry is the order of its task in a serial
     * chain.
     */
    private static class SubstepData
    {
        public ActorValue m_participant;
        public boolean m_isMandatory;
        public boolean m_isReview;
        public int m_dueDays;
        /**
         * Null until set through addParticipant, setDueTime or readFromXml.
         */
        public DueTimeSpec m_dueTimeSpec = null;
    }

    /**
     * LinkedList order is the order participants are saved, displayed and turned into tasks.
     */
    private LinkedList<SubstepData> m_substeps = new LinkedList<SubstepData>();

    private boolean m_parallel;
    private String m_instructions = "";
    /**
     * Substep index used by the UI; it is only written to non-persistent XML.
     */
    private int m_substepIndex = 0;

    private static final String TAG_PARTICIPANT = "participant";
    private static final String TAG_APPROVAL = "com_bridelin_approval";
    /**
     * Due-day value meaning no offset; getPrincipalCalendars leaves a null calendar for it, and it
     * is also passed to builder nodes that carry no due date.
     */
    private static final int OFFSET_UNSPECIFIED = -1;
    
    static 
    {
        // Registers this class's identification string with ClassVersionCache once, when the class
        // is loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/approval/ApprovalStep.java#1 $");
    }
}
