package com.bridelin.webview.workflow.extensions.approval;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSelector;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSpec;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;

/**
 * Designer UI handler of the approval step: the instructions, serial or parallel approval, and
 * the list of participants, each with mandatory and review flags, due days and due time.
 * Participants are added through the find user subflow, and can be removed and moved up or down.
 *
 * <p>The form of com_bridelin_approval.jsp posts (names local to the step):
 * "instructions", "parallel" ("true"/"false"), "noOfParticipants", and for each participant i
 * "mandatory"+i and "review"+i ("true" when checked), "dueDays"+i (empty for no due date) and
 * the due time fields of the due time component with index i; "substepIndex" is the
 * participant the page shows selected; "approvalStepAction" names the button pressed
 * (findUser, remove, moveUp, moveDown with the participant in "actionIndex").
 */
public class ApprovalDesignerUIHandlerNoFU extends WorkflowDesignerUIHandler
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/approval/ApprovalDesignerUIHandlerNoFU.java#1 $");
    }

    public static final String JSP_DESIGNER = "com_bridelin_approval.jsp";

    public static final String PARAM_STEP_ACTION = "approvalStepAction";
    public static final String PARAM_INSTRUCTIONS = "instructions";
    public static final String PARAM_PARALLEL = "parallel";
    public static final String PARAM_NO_OF_PARTICIPANTS = "noOfParticipants";
    public static final String PARAM_MANDATORY = "mandatory";
    public static final String PARAM_REVIEW = "review";
    public static final String PARAM_DUE_DAYS = "dueDays";
    public static final String PARAM_SUBSTEP_INDEX = "substepIndex";
    public static final String PARAM_ACTION_INDEX = "actionIndex";

    public static final String ACTION_FIND_USER = "findUser";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_MOVE_UP = "moveUp";
    public static final String ACTION_MOVE_DOWN = "moveDown";

    public static final String PARAM_VALUE_TRUE = "true";

    /** Due days of a new participant: no due date. */
    private static final int NO_DUE_DAYS = -1;

    /**
     * This id tells returnFromSubflow that the returning subflow is this step's find user subflow.
     */
    private static final String FIND_USER_SUBFLOW_ID = "approval_step_find_user_subflow_id";

    /** True when the step's data is collected as a parameter when the workflow starts. */
    private boolean m_stepParameter = false;

    @Override
    public String getJSPToInclude()
    {
        return JSP_DESIGNER;
    }

    /**
     * Takes the form's values into the step, then performs the button's action.
     */
    @Override
    public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp, RequestData p_dataForJsp, CustomStepBase p_stepData)
        throws WorkflowException
    {
        ApprovalStep l_step = (ApprovalStep) p_stepData;

        // The instructions are kept when the form does not send them (a subflow page).
        String l_instructions = p_dataFromJsp.getParameterValue(PARAM_INSTRUCTIONS);
        if (l_instructions != null)
        {
            l_step.setInstructions(l_instructions);
        }
        String l_parallel = p_dataFromJsp.getParameterValue(PARAM_PARALLEL);
        if (l_parallel != null)
        {
            // Any value other than "true" makes the approval serial.
            l_step.setParallel(PARAM_VALUE_TRUE.equals(l_parallel));
        }

        // Only the participants the form showed are updated; a participant added meanwhile in
        // another window keeps its values.
        int l_shown = Math.min(getInt(p_dataFromJsp, PARAM_NO_OF_PARTICIPANTS, 0), l_step.getNumberOfParticipants());
        // For example, if the form showed 3 participants but the step now has 2, only 2 are
        // updated. A missing or non-numeric count updates none.
        for (int i = 0; i < l_shown; i++)
        {
            // An unchecked box is not posted, so its absence counts as false.
            l_step.setIsMandatory(i, PARAM_VALUE_TRUE.equals(p_dataFromJsp.getParameterValue(PARAM_MANDATORY + i)));
            l_step.setIsReview(i, PARAM_VALUE_TRUE.equals(p_dataFromJsp.getParameterValue(PARAM_REVIEW + i)));
            int l_dueDays = getInt(p_dataFromJsp, PARAM_DUE_DAYS + i, NO_DUE_DAYS);
            // Any negative, empty or non-numeric value becomes NO_DUE_DAYS. For example, "-5"
            // gives -1.
            l_step.setDueDays(i, (l_dueDays < 0) ? NO_DUE_DAYS : l_dueDays);
            // The due time is parsed only when its hours field was posted for this participant.
            if (p_dataFromJsp.getParameterValue(DueTimeSelector.ATTR_HOURS_PARAMETER_NAME + i) != null)
            {
                DueTimeSelector l_dueTimeSelector = new DueTimeSelector();
                l_dueTimeSelector.parseJspData(p_dataFromJsp, i);
                DueTimeSpec l_spec = l_dueTimeSelector.getDueTimeSpec();
                // An incomplete time (a field left empty) keeps the implicit due time.
                if (l_spec != null && l_spec.getHours() >= 0 && l_spec.getMinutes() >= 0)
                {
                    l_step.setDueTime(i, l_spec);
                }
            }
        }

        // A missing index keeps the current selection. The index is clamped, so 7 with 3
        // participants gives 2.
        int l_selected = getInt(p_dataFromJsp, PARAM_SUBSTEP_INDEX, l_step.getSubstepIndex());
        l_step.setSubstepIndex(clampIndex(l_selected, l_step.getNumberOfParticipants()));

        String l_action = p_dataFromJsp.getParameterValue(PARAM_STEP_ACTION);
        // A missing index gives -1, which makes both moves do nothing.
        int l_actionIndex = getInt(p_dataFromJsp, PARAM_ACTION_INDEX, -1);
        if (ACTION_FIND_USER.equals(l_action))
        {
            // Several principals may be chosen; each becomes a participant.
            return callSubflowController(new FindUserController("XM_LABEL_WF_SELECT_APPROVAL_PARTICIPANTS", false,
                FindUserController.PrincipalRestriction.ALL), FIND_USER_SUBFLOW_ID);
        }
        else if (ACTION_REMOVE.equals(l_action))
        {
            l_step.removeParticipant(l_actionIndex);
        }
        else if (ACTION_MOVE_UP.equals(l_action))
        {
            // The first participant cannot move up. The index then follows the moved participant.
            if (l_actionIndex > 0 && l_actionIndex < l_step.getNumberOfParticipants())
            {
                l_step.moveStepUp(l_actionIndex);
                l_actionIndex--;
            }
        }
        else if (ACTION_MOVE_DOWN.equals(l_action))
        {
            // The last participant cannot move down.
            if (l_actionIndex >= 0 && l_actionIndex < l_step.getNumberOfParticipants() - 1)
            {
                l_step.moveStepDown(l_actionIndex);
                l_actionIndex++;
            }
        }
        // This also covers a move that was refused, which keeps that index selected, clamped into
        // range.
        if (l_actionIndex >= 0 && l_action != null && !ACTION_REMOVE.equals(l_action))
        {
            // the moved participant stays selected
            l_step.setSubstepIndex(clampIndex(l_actionIndex, l_step.getNumberOfParticipants()));
        }
        else
        {
            // After a removal the selection is only clamped. For example, selection 2 of 3 becomes
            // 1 when one participant is removed.
            l_step.setSubstepIndex(clampIndex(l_step.getSubstepIndex(), l_step.getNumberOfParticipants()));
        }
        return STAY_ON_OR_RETURN_TO_MAIN_PAGE;
    }

    /**
     * Adds the principals chosen in the find user subflow as mandatory approvers without due
     * date; a principal that is already a participant is not added twice.
     */
    @Override
    public String returnFromSubflow(SubflowController p_subflow, String p_id, CustomStepBase p_stepData, RequestData p_dataForJsp)
        throws WorkflowException
    {
        // Subflows with any other id are handled by the base class.
        if (!FIND_USER_SUBFLOW_ID.equals(p_id))
        {
            return super.returnFromSubflow(p_subflow, p_id, p_stepData, p_dataForJsp);
        }
        FindUserController l_findUser = (FindUserController) p_subflow;
        // A cancelled search leaves the participants unchanged.
        if (l_findUser.cancelled())
        {
            return STAY_ON_OR_RETURN_TO_MAIN_PAGE;
        }
        ApprovalStep l_step = (ApprovalStep) p_stepData;
        String[] l_selected = l_findUser.getSelectedPrincipalIds();
        if (l_selected != null)
        {
            for (String l_principalID : l_selected)
            {
                // The check runs after each add, so an id chosen twice in one search is added
                // once.
                if (l_principalID == null || l_principalID.length() == 0 || isParticipant(l_step, l_principalID))
                {
                    continue;
                }
                SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe(l_principalID);
                // A principal that cannot be found is still added, as an actor built from the id
                // alone.
                ActorValue l_actor = (l_principal.getPrincipal() != null) ? l_principal.getActorValue()
                    : WorkflowWebuiCommon.createActorValue(l_principalID);
                l_step.addParticipant(l_actor, true, false, NO_DUE_DAYS, new DueTimeSpec(true));
                // the new participant is shown selected
                l_step.setSubstepIndex(l_step.getNumberOfParticipants() - 1);
            }
        }
        return STAY_ON_OR_RETURN_TO_MAIN_PAGE;
    }

    /**
     * @return true when the step's data is collected as a parameter when the workflow starts
     *         (the page then marks no field as required)
     */
    public boolean isSetStepParameter()
    {
        return m_stepParameter;
    }

    /**
     * Package-private so that only ApprovalStep sets it when it builds the handler.
     */
    void setStepParameter(boolean p_parameter)
    {
        m_stepParameter = p_parameter;
    }

    private static boolean isParticipant(ApprovalStep p_step, String p_principalID)
    {
        for (int i = 0; i < p_step.getNumberOfParticipants(); i++)
        {
            ActorValue l_participant = p_step.getParticipant(i);
            if (l_participant != null && p_principalID.equals(l_participant.getPrincipalID()))
            {
                return true;
            }
        }
        return false;
    }

    private static int clampIndex(int p_index, int p_count)
    {
        // An empty list or a negative index gives 0.
        if (p_count <= 0 || p_index < 0)
        {
            return 0;
        }
        return Math.min(p_index, p_count - 1);
    }

    /** A missing or non-numeric value gives the default. */
    private static int getInt(WebuiParameters p_parameters, String p_name, int p_default)
    {
        String l_value = p_parameters.getParameterValue(p_name);
        if (l_value == null || l_value.trim().length() == 0)
        {
            return p_default;
        }
        try
        {
            // Surrounding spaces are ignored, so " 3 " gives 3, while "3.5" gives the default.
            return Integer.parseInt(l_value.trim());
        }
        catch (NumberFormatException l_e)
        {
            return p_default;
        }
    }
}
