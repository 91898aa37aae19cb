/*
 * Collects and rewrites the principal IDs of an approval step's participants so that they can be
 * converted. getStepDataPrincipalIds reads each participant's principal ID into an array by index.
 * saveConvertedStepDataPrincipalIds writes replacements back at the same indices and keeps each
 * participant's principal type. The two calls share index positions, so the old and new arrays
 * passed to the save call must line up with the participant order that the read call produced.
 * Runtime data and variables are not handled: those methods return empty arrays or null, or do
 * nothing.
 */
package com.bridelin.webview.workflow.extensions.approval.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.approval.ApprovalStep;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;

public class ApprovalStepConvertor extends PrincipalIdConverter
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/approval/upgrade/ApprovalStepConvertor.java#1 $");
    }

    @Override
    public String [] getStepDataPrincipalIds(CustomStepBase p_step) throws WorkflowException
    {
        // Any other step type, including null (for which instanceof is false), is rejected with a
        // WorkflowException before the cast.
        if (!(p_step instanceof ApprovalStep))
            throw new WorkflowException("ApprovalStepConvertor:17, Step should be instance of ApprovalStep");

        ApprovalStep l_approvalStep = (ApprovalStep) p_step;

        // The array is sized to the participant count, so entry i belongs to participant i; three
        // participants give an array of length 3.
        String [] l_participantIDs = new String[l_approvalStep.getNumberOfParticipants()];
        for (int i = 0; i < l_participantIDs.length; i++)
        {
            l_participantIDs[i] = l_approvalStep.getParticipant(i).getPrincipalID();
        }

        return l_participantIDs;
    }

    @Override
    public void saveConvertedStepDataPrincipalIds(String [] p_newPIDs, String [] p_oldPIDs, CustomStepBase p_step) throws WorkflowException
    {
        if (!(p_step instanceof ApprovalStep))
            throw new WorkflowException("ApprovalStepConvertor:31, Step should be instance of ApprovalStep");

        ApprovalStep l_approvalStep = (ApprovalStep) p_step;

        // The loop length comes from p_newPIDs, and each entry is matched to the participant and
        // old ID at the same index.
        for (int i = 0; i < p_newPIDs.length; i++)
        {
            ActorValue l_oldParticipant = l_approvalStep.getParticipant(i);

            // Skip if no changing is needed
            if (p_newPIDs[i] == null || "".equals(p_newPIDs[i]) || p_newPIDs[i].equals(p_oldPIDs[i]))
            {
                continue;
            }

            // Check that the old principal ID matches the participant's current principal ID
            if(!p_oldPIDs[i].equals(l_oldParticipant.getPrincipalID()))
                throw new WorkflowException("ApprovalStepConverter:42, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
            // A new actor value replaces the participant, with the new ID and the old principal
            // type; for example, old ID "a" becomes "b" with the same type. A mismatch at a later
            // index throws after earlier indices have already been replaced.
            l_approvalStep.setParticipant(i, ValueFactory.createActorValue(p_newPIDs[i], l_oldParticipant.getPrincipalType()));
        }
    }

    @Override
    public String [] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow, CustomStepBase p_step) throws WorkflowException
    {
        // No runtime principal IDs are reported, so saveRuntimeDataPrincipalIds below has nothing
        // to write.
        return new String[0];
    }

    @Override
    public void saveRuntimeDataPrincipalIds(String [] p_newPIDs, String [] p_oldPIDs, ExtensibleFlowInstance p_flow,
         CustomStepBase p_step) throws WorkflowException
    {
    }

    @Override
    public String [] getGlobalVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException
    {
       return new String[0];
    }

    @Override
    public String [] getTaskVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException
    {
        return new String[0];
    }

    @Override
    public String [] getStepVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException
    {
        return new String[0];
    }

    @Override
    public String [] getPIDsForVariable(String vName, VariableScope scope, VariableValue value) throws WorkflowException
    {
        return new String[0];
    }

    @Override
    public VariableValue convertVariableValue(String vName, VariableScope scope, String [] oldPids, String [] newPids, VariableValue
                    oldValue) throws WorkflowException
    {
        // Returns null for every variable, because no variable names are reported as holding
        // principal IDs.
        return null;
    }

}
