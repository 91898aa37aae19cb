package com.bridelin.webview.workflow.extensions.approval;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.exe.PredicateTaskAction;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.BooleanValue;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Decision that follows the approval tasks of an approval step (after every task of a serial
 * step, after the join of a parallel one) and decides, from the approval statuses of the tasks
 * so far, whether the file is still approved.
 *
 * <p>The names of the status variables to read come from the node variable "app_results" (built
 * with constructArgument); the task action argument "!" says so. The file is not approved when a
 * mandatory approver did not approve, or when nobody approved and an optional approver refused.
 * Reviews, abstentions and skipped tasks decide nothing. The result becomes the step result (for
 * an enclosing If step); a serial step that is not approved leaves the chain of tasks through the
 * NOT_APPROVED transition.
 */
public class ApprovalStatusDecisionAction extends PredicateTaskAction
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/approval/ApprovalStatusDecisionAction.java#1 $");
    }

    /** Base name of the node variable holding the argument. */
    public static final String VARIABLE_RESULTS = "app_results";

    /** Task action argument meaning "read the argument from the node variable app_results". */
    public static final String ARGUMENT_FROM_VARIABLE = "!";

    /** Placeholder variable name that constructArgument's callers put first; it is skipped. */
    public static final String NO_VARIABLE = "__NOVAR";

    /** Separates the variable names in the argument. */
    private static final String SEPARATOR = ";";

    /**
     * Builds the argument of the decision from the real names of the status variables of the
     * tasks it judges.
     *
     * @param p_statusVariables real (node-qualified) names of approvalStatus variables
     * @return the names joined by ";" (empty and null names left out)
     */
    public static String constructArgument(String[] p_statusVariables)
    {
        // Null and empty names are dropped and ";" goes only between kept names, so {"a", null,
        // "", "b"} gives "a;b" and a null array gives "".
        StringBuilder l_ret = new StringBuilder();
        if (p_statusVariables != null)
        {
            for (String l_name : p_statusVariables)
            {
                if (l_name == null || l_name.length() == 0)
                {
                    continue;
                }
                if (l_ret.length() > 0)
                {
                    l_ret.append(SEPARATOR);
                }
                l_ret.append(l_name);
            }
        }
        return l_ret.toString();
    }

    /**
     * Decides and returns the transition to take: NOT_APPROVED when the file is not approved and
     * the node has that transition, DF_TRANS otherwise.
     */
    public String prepare(String p_argument)
        throws WorkflowException
    {
        super.prepare(p_argument);
        ExtensibleTaskInstance l_task = getDocflowTaskInstance();

        String l_argument = p_argument;
        // A null argument is read like "!", from this node's own app_results variable; a missing
        // or non-long-string variable stops the decision.
        if (l_argument == null || ARGUMENT_FROM_VARIABLE.equals(l_argument))
        {
            VariableValue l_results = l_task.getVariableContext().getVariable(
                WorkflowBuilder.getRealVariableName(l_task.getNodeName(), VARIABLE_RESULTS));
            if (!(l_results instanceof LongStringValue))
            {
                throw new WorkflowException("Approval decision " + l_task.getNodeName() + " has no " + VARIABLE_RESULTS + " variable");
            }
            l_argument = ((LongStringValue) l_results).getStringVal();
        }

        // An empty name list finds no refusal, so the file counts as approved.
        boolean l_approved = isApproved(l_task, parseArgument(l_argument));
        // The step result is set before the transition is chosen, so an enclosing If step sees it
        // even when DF_TRANS is returned.
        setStepResult(l_approved);

        if (!l_approved)
        {
            Node l_node = l_task.getFlowInstance().getProcessDefinition().getNode(l_task.getNodeName());
            // Without a NOT_APPROVED transition a refusal still leaves through DF_TRANS; only the
            // step result carries it.
            if (l_node != null && l_node.hasLeavingTransition(ApprovalStep.NOTAPPROVED_TRANSITION_NAME))
            {
                return ApprovalStep.NOTAPPROVED_TRANSITION_NAME;
            }
        }
        return "DF_TRANS";
    }

    /**
     * @return the variable names of an argument built by constructArgument, without the
     *         placeholder
     */
    static List<String> parseArgument(String p_argument)
    {
        List<String> l_names = new ArrayList<String>();
        if (p_argument != null)
        {
            // Splitting drops trailing empty parts, and the trim plus length check drops inner
            // ones, so "a;;b;" yields [a, b].
            for (String l_name : p_argument.split(SEPARATOR))
            {
                String l_trimmed = l_name.trim();
                if (l_trimmed.length() > 0 && !NO_VARIABLE.equals(l_trimmed))
                {
                    l_names.add(l_trimmed);
                }
            }
        }
        return l_names;
    }

    /**
     * Reads the status of every task named and decides.
     */
    private boolean isApproved(ExtensibleTaskInstance p_task, List<String> p_statusVariables)
        throws WorkflowException
    {
        boolean l_mandatoryRejected = false;
        boolean l_anyApproved = false;
        boolean l_anyRejected = false;
        for (String l_statusName : p_statusVariables)
        {
            VariableValue l_status = p_task.getVariableContext().getVariable(l_statusName);
            // A task that has not run yet has no string status and counts as neither approval nor
            // refusal.
            if (!(l_status instanceof StringValue))
            {
                continue;
            }
            // A review only confirms the file was seen; it decides nothing.
            if (getFlag(p_task, l_statusName, ApprovalStep.VARIABLE_APPROVAL_REVIEW, false))
            {
                continue;
            }
            String l_value = ((StringValue) l_status).getStringVal();
            if (ApprovalStep.APPROVAL_TASK_STATUS_APPROVED.equals(l_value))
            {
                l_anyApproved = true;
            }
            else if (ApprovalStep.APPROVAL_TASK_STATUS_NOT_APPROVED.equals(l_value))
            {
                l_anyRejected = true;
                // A refusal counts as mandatory unless the flag variable exists and says false.
                if (getFlag(p_task, l_statusName, ApprovalStep.VARIABLE_APPROVAL_MANDATORY, true))
                {
                    l_mandatoryRejected = true;
                }
            }
        }
        // Examples: a mandatory refusal gives false; an optional refusal plus any approval gives
        // true; only optional refusals give false; no refusals give true.
        return !l_mandatoryRejected && !(l_anyRejected && !l_anyApproved);
    }

    /**
     * Reads a flag variable of the same task node as a status variable: the node's variables
     * differ from the status variable only in their base name.
     */
    private boolean getFlag(ExtensibleTaskInstance p_task, String p_statusName, String p_flagBaseName, boolean p_default)
        throws WorkflowException
    {
        // The last occurrence of the status base name is swapped for the flag base name; the text
        // before and after it names the task node.
        int l_pos = p_statusName.lastIndexOf(ApprovalStep.VARIABLE_APPROVAL_STATUS_BASE);
        if (l_pos < 0)
        {
            return p_default;
        }
        String l_flagName = p_statusName.substring(0, l_pos) + p_flagBaseName
            + p_statusName.substring(l_pos + ApprovalStep.VARIABLE_APPROVAL_STATUS_BASE.length());
        VariableValue l_flag = p_task.getVariableContext().getVariable(l_flagName);
        // A missing or non-boolean flag gives the caller's default.
        return (l_flag instanceof BooleanValue) ? ((BooleanValue) l_flag).getBooleanVal() : p_default;
    }
}
