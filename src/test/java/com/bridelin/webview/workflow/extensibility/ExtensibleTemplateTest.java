/*
 * Exercises ExtensibleTemplate, a tree of steps built from a class name and appended to groups:
 * the root, or an if step's condition, then and else groups. The tree is saved to and read from
 * XML. One test reads a template back and checks that the XML is stable and that step values, IDs
 * and settings survive. One walks isReadyToSave and createWorkflowLogic through incomplete
 * templates. One runs real flows through stepsRun and compares which tag steps ran after bob
 * approves or declines.
 */
package com.bridelin.webview.workflow.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.IfStep;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.webview.workflow.extensibility.def.StepBase;
import com.bridelin.webview.workflow.extensibility.def.StepGroup;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.approval.ApprovalStep;
import com.bridelin.webview.workflow.extensions.approval.ApprovalTaskRuntimeData;
import com.bridelin.webview.workflow.extensions.basicfile.AddTagStep;
import com.bridelin.webview.workflow.extensions.basicfile.FileCopyStep;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSpec;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.docflowjet.WorkflowTemplateImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The rules of the workflow step framework: a template survives its XML form, incomplete steps
 * are refused, and an if step runs its then or else branch by the result of its condition.
 */
public class ExtensibleTemplateTest
{
    /**
     * Class names handed to the Step constructor; the casts of getStepData to ApprovalStep,
     * AddTagStep and FileCopyStep below rely on the step data being of the named class.
     */
    private static final String APPROVAL = "com.bridelin.webview.workflow.extensions.approval.ApprovalStep";
    private static final String ADD_TAG = "com.bridelin.webview.workflow.extensions.basicfile.AddTagStep";
    private static final String COPY = "com.bridelin.webview.workflow.extensions.basicfile.FileCopyStep";
    private static final String ALICE = "alice@default";
    private static final String BOB = "bob@default";

    @Test
    public void aTemplateReadBackFromItsXmlIsTheSameTemplate() throws Exception
    {
        Context l_alice = context(ALICE);
        ExtensibleTemplate l_template = new ExtensibleTemplate(l_alice);
        l_template.setNotificationsFlag(true);
        l_template.setNotificationsTo(ExtensibleTemplate.OwnerType.PROCESS_SUBMITTER);
        // The root gets this tag step, then an if step whose condition is bob's approval with 2
        // due days and whose else group holds a copy step.
        Step l_tag = add(l_template.getRoot(), ADD_TAG, l_alice);
        ((AddTagStep)l_tag.getStepData()).setTagName("urgent");
        IfStep l_if = new IfStep(l_alice);
        l_template.getRoot().appendStep(l_if);
        approvedBy(add(l_if.getConditions(), APPROVAL, l_alice), BOB, 2);
        Step l_copy = add(l_if.getElse(), COPY, l_alice);
        ((FileCopyStep)l_copy.getStepData()).setSelectedEntry("/alice/done");
        ((FileCopyStep)l_copy.getStepData()).setOverwriteFlag(true);
        // Marks the copy step's parameters as set, a flag that must still hold after reading.
        l_copy.setParameters(true);

        // (inner groups take the highest ID of their steps as their last ID when they are read)
        ExtensibleTemplate l_read = new ExtensibleTemplate(l_template.saveToXml(true), true, l_alice);
        // From the first read on the XML must be a fixed point: saving the reread template gives
        // exactly the same text.
        String l_xml = l_read.saveToXml(true);
        assertEquals(l_xml, new ExtensibleTemplate(l_xml, true, l_alice).saveToXml(true));
        assertTrue(l_read.getNotificationsFlag());
        assertEquals(ExtensibleTemplate.OwnerType.PROCESS_SUBMITTER, l_read.getNotificationsTo());
        // findStep still finds steps by the IDs they had before saving, so IDs survive the round
        // trip.
        assertEquals("urgent", ((AddTagStep)((Step)l_read.findStep(l_tag.getID())).getStepData()).getTagName());
        Step l_readCopy = (Step)l_read.findStep(l_copy.getID());
        assertTrue(l_readCopy.isParametersSet());
        assertEquals("/alice/done", ((FileCopyStep)l_readCopy.getStepData()).getSelectedEntry());
        // In getAllCustomSteps the approval comes at index 1, after the root's tag step at 0, and
        // its first participant is still bob.
        assertEquals(BOB, ((ApprovalStep)l_read.getAllCustomSteps().get(1)).getParticipant(0).getPrincipalID());
        assertTrue(l_read.findStep(l_if.getID()) instanceof IfStep);

        // a step added after reading gets an ID no stored step has
        Step l_new = add(l_read.getRoot(), ADD_TAG, l_alice);
        // The copy step was the last step added before saving, so a larger ID shows numbering
        // continues above the stored IDs.
        assertTrue(l_new.getID() > l_copy.getID());
        assertTrue(l_read.validateIDs());
    }

    @Test
    public void incompleteTemplatesAreRefused() throws Exception
    {
        Context l_alice = context(ALICE);
        ExtensibleTemplate l_template = new ExtensibleTemplate(l_alice);
        // An empty template is refused with a message key and step ID -1, as no single step is at
        // fault.
        StepBase.ValidationInfo l_empty = l_template.isReadyToSave();
        assertEquals("XM_ERROR_TMPED_NEED_STEP_TO_SAVE", l_empty.m_message);
        assertEquals(-1, l_empty.m_stepId);

        // an approval nobody is to give
        Step l_approval = add(l_template.getRoot(), APPROVAL, l_alice);
        // An approval without any participant is not ready to save.
        assertNotNull(l_template.isReadyToSave());

        // serial approvals whose due days go down
        ApprovalStep l_data = approvedBy(l_approval, BOB, 5);
        // Alice is added second with 2 due days after bob's 5, so the days fall from one serial
        // participant to the next; the refusal names the approval's ID.
        l_data.addParticipant(ValueFactory.createActorValue(ALICE, "USER"), true, false, 2, new DueTimeSpec(true));
        StepBase.ValidationInfo l_badSequence = l_template.isReadyToSave();
        assertEquals("XM_ERROR_APPR_DUE_DATE_BADSEQ", l_badSequence.m_message);
        assertEquals(l_approval.getID(), l_badSequence.m_stepId);

        // Raising the participant at index 1, alice, to 7 days gives the rising sequence 5 then 7,
        // which passes.
        l_data.setDueDays(1, 7);
        assertNull(l_template.isReadyToSave());

        // values entered at the start may be missing when the template is saved, not when it runs
        Step l_copy = add(l_template.getRoot(), COPY, l_alice);
        // The copy step still has no destination, so saving is refused until its parameters are
        // marked as set.
        assertNotNull(l_template.isReadyToSave());
        l_copy.setParameters(true);
        assertNull(l_template.isReadyToSave());
        try
        {
            // Building the workflow logic still needs the destination, so it must throw
            // WorkflowException; reaching fail means it did not.
            l_template.createWorkflowLogic("x");
            fail("a workflow was built with a step that has no destination");
        }
        catch (WorkflowException l_expected)
        {
            // refused
        }
    }

    @Test
    public void anIfStepRunsTheBranchItsConditionChooses() throws Exception
    {
        Context l_alice = context(ALICE);
        ExtensibleTemplate l_template = new ExtensibleTemplate(l_alice);
        IfStep l_if = new IfStep(l_alice);
        l_template.getRoot().appendStep(l_if);
        // Bob is the only approver of the condition, so his decision in stepsRun alone picks the
        // branch.
        approvedBy(add(l_if.getConditions(), APPROVAL, l_alice), BOB, -1);
        Step l_then = add(l_if.getThen(), ADD_TAG, l_alice);
        ((AddTagStep)l_then.getStepData()).setTagName("yes");
        Step l_else = add(l_if.getElse(), ADD_TAG, l_alice);
        ((AddTagStep)l_else.getStepData()).setTagName("no");
        // Appended to the root after the if step, so it must run whichever branch was taken.
        Step l_after = add(l_template.getRoot(), ADD_TAG, l_alice);
        ((AddTagStep)l_after.getStepData()).setTagName("after");

        // Approved gives the then tag followed by the after tag, declined the else tag followed by
        // the after tag; approval tasks are left out of the list.
        assertEquals("[" + l_then.getID() + ", " + l_after.getID() + "]", stepsRun(l_template, "apptask_approved").toString());
        assertEquals("[" + l_else.getID() + ", " + l_after.getID() + "]", stepsRun(l_template, "apptask_not_approved").toString());
    }

    /** Starts the template on a new folder, lets bob decide, and gives the steps that ran after. */
    private static List<Integer> stepsRun(ExtensibleTemplate p_template, String p_decision) throws Exception
    {
        // The step tree travels as XML in the template extension of a WorkflowTemplateImpl named
        // "if" with alice as owner.
        Context l_alice = context(ALICE);
        WorkflowTemplateImpl l_template = new WorkflowTemplateImpl(null, "if", "", ALICE, false, l_alice);
        l_template.disableSaving();
        l_template.setTemplateExtension(p_template.saveToXml(true));
        // The nanoTime suffix gives each run a new folder under /alice, on which the flow is
        // started.
        String l_folder = FileSystem.createDirectory(new CreateDirectoryData(VirtualServer.getDefaultVirtualServer(), "/alice",
            "if" + System.nanoTime(), ALICE), l_alice).getEntryID();
        ExtensibleFlowInstance l_flow = ExtensibleFlowInstance.createInstance(l_template, l_folder, l_alice);
        // Alice's context is committed so the new flow and its task are stored before bob's
        // separate context looks them up.
        l_alice.commitContext();

        Context l_bob = context(BOB);
        // The flow's first task is taken as the condition's approval and opened again under bob's
        // context.
        ExtensibleTaskInstance l_approval = ExtensibleTaskInstance.getTaskInstanceByID(l_flow.getTasks(false)[0].getID(), l_bob);
        ((ApprovalTaskRuntimeData)l_approval.getExtRuntimeData()).setApprovalTaskStatus(p_decision);
        // The decision string set just above becomes the approval status; completing the task and
        // committing bob's context lets the flow go on into a branch.
        l_approval.setCompleted();
        l_bob.commitContext();

        List<Integer> l_steps = new ArrayList<Integer>();
        // The flow is reloaded by ID under alice's context, and the step IDs of its non-approval
        // tasks are collected in the order returned.
        for (ExtensibleTaskInstance l_task : ExtensibleFlowInstance.getInstanceByID(l_flow.getWorkflowInstanceID(), l_alice).getTasks(true))
        {
            if (!(l_task.getStepData() instanceof ApprovalStep))
                l_steps.add(Integer.valueOf(l_task.getStepID()));
        }
        // Once the chosen branch and the after step have run, the flow must no longer be running.
        assertTrue(!l_flow.isRunning());
        return l_steps;
    }

    private static Step add(StepGroup p_group, String p_class, Context p_context) throws Exception
    {
        Step l_step = new Step(p_class, p_context);
        p_group.appendStep(l_step);
        return l_step;
    }

    /**
     * Adds the principal as a USER participant with the given due days and returns the step data,
     * so callers can add or change participants.
     */
    private static ApprovalStep approvedBy(Step p_step, String p_principalID, int p_dueDays)
    {
        ApprovalStep l_approval = (ApprovalStep)p_step.getStepData();
        l_approval.addParticipant(ValueFactory.createActorValue(p_principalID, "USER"), true, false, p_dueDays, new DueTimeSpec(true));
        return l_approval;
    }

    private static Context context(String p_principalID) throws Exception
    {
        return ContextFactory.create((UserBase)PrincipalManager.findPrincipal(p_principalID), new Properties());
    }
}
