/*
 * Drives a running web application over HTTP through two logged-in WebClient sessions to check
 * what each workflow step does. Each test builds a template through the template editor's form
 * posts, saves it, starts it on a fresh folder and, where a step waits for someone, acts on the
 * task as its participant. Building follows a fixed order: newTemplate, then addStep and apply for
 * each step, then save, which records the label in s_label and returns the template ID, then
 * start, which returns the workflow ID. Results are scraped from pages with regular expressions or
 * read from the grid's JSON and from message files in target/maildrop. Folder names and labels get
 * System.nanoTime suffixes so that repeated runs never match each other's folders, mails or
 * templates.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow steps, each designed on the older web interface's template editor (the step's
 * page and the dialogs it opens), started on a folder and run to its end by its participants;
 * what a step did shows in the folder grid (columns tags, lock, ContractNumber, size), in the
 * mail drop or in the workflow's state.
 */
public class StepsIT
{
    /**
     * Prefix that addStep puts before every step class except "if".
     */
    private static final String EXT = "com.bridelin.webview.workflow.extensions.";
    /**
     * Principal IDs in the form that the user search lists and the permission forms post.
     */
    private static final String BOB = "bob@default";
    private static final String STAFF = "staff@default";
    /** The document-class property namespace of the stand-in's virtual server. */
    private static final String CLASS_NAMESPACE = "http://www.bridelin.com/namespaces/classification/default/";

    /**
     * Alice's session owns the parent folder and every template; most helpers use it directly, and
     * only follow, subflow and grid take a client.
     */
    private static WebClient s_alice;
    private static WebClient s_bob;
    /** The folder the tests work in; its grid shows NAME, TAGS, LOCK, ContractNumber, SIZE, SHARE. */
    private static String s_parent;
    /** The label of the template saved last (the name of its workflows). */
    private static String s_label;

    /**
     * Runs once before all tests, so the sessions, the parent folder and its column layout are
     * shared by every test.
     */
    @BeforeClass
    public static void logIn() throws Exception
    {
        s_alice = new WebClient();
        s_alice.login("alice", "alice");
        s_bob = new WebClient();
        s_bob.login("bob", "bob");
        s_parent = folder("/alice", "steps");
        // The order of this column list fixes the indexes that cell reads (NAME is 1 because 0 is
        // the checkbox, up to SHARE at 6), so reordering it breaks every cell check.
        s_alice.postWithStk("columnmove.action", "fileGridEntryName", s_parent, "columns", "NAME,TAGS,LOCK,ContractNumber,SIZE,SHARE",
            "widths", "100,100,100,100,100,100", "forUser", "false");
    }

    @Test
    public void approvalParticipantsAreFoundThroughTheUserSearchAndDecide() throws Exception
    {
        newTemplate();
        int l_step = addStep("approval.ApprovalStep", 0);
        // Asking for findUser makes apply redirect into the user search, which pickUser follows to
        // add bob as the participant.
        pickUser(apply(l_step, "instructions", "Check it", "parallel", "false", "noOfParticipants", "0", "approvalStepAction", "findUser"),
            "bob", BOB);
        // The editor page then shows the participant by display name, not by principal ID.
        assertTrue(editorPage(l_step).contains("<td>Bob</td>"));
        // The extra "notify", "true" pair is appended to the save post as a template setting.
        String l_wf = start(folder(s_parent, "ap"), save("Approve", "notify", "true"));

        String l_task = runningTask(l_wf);
        // mail looks messages up by the unique label, which the notification carries.
        assertTrue(mail(s_label, "To: bob@example.com") != null);
        assertTrue(s_bob.getWithStk("webui", "action", "docflow", "subaction", "taskdetail", "taskId", l_task).body.contains("Check it"));
        // With a single approval step, bob's approve decision is enough to complete the workflow.
        s_bob.postWithStk("webui", "action", "docflow", "subaction", "taskdetail", "taskId", l_task, "commentText", "fine",
            "custom_action", "approve");
        assertEquals("DF_COMPLETED", state(l_wf));
        // the template owner hears of the progress
        assertTrue(mail(s_label, "To: alice@example.com") != null);
    }

    @Test
    public void sendEmailMailsTheMessageWithTheWorkflowReferencesResolved() throws Exception
    {
        newTemplate();
        int l_step = addStep("sendemail.SendEmailStep", 0);
        // The nanoTime suffix makes the subject unique, so mail finds only this run's message.
        String l_subject = "Mail" + System.nanoTime();
        // The caret is placed just after the trailing space: "Mail123" has 7 characters, so the
        // caret is 8 and the reference goes after "Mail123 ". The action leads through two
        // redirects, so the result is followed once here and once more below.
        WebClient.Response l_refs = follow(s_alice, apply(l_step, "emailSubject", l_subject + " ", "emailBody", "Body",
            "emailAddresses", "x@example.com", "sendEmailStepAction", "addWfRefSubject", "caret_position_subject",
            String.valueOf(l_subject.length() + 1)));
        subflow(s_alice, follow(s_alice, l_refs), "multiSelectList", "WORKFLOW_NAME", "multiSelectAction", "multiSelectOk");
        // The picked WORKFLOW_NAME reference appears in the subject as the placeholder text
        // "[Workflow Name]".
        assertTrue(editorPage(l_step).contains("value=\"" + l_subject + " [Workflow Name]\""));
        // The whole form is posted again, with the placeholder now in the subject, to set the
        // recipient and sender fields.
        apply(l_step, "emailSubject", l_subject + " [Workflow Name]", "emailBody", "Body", "emailAddresses", "x@example.com",
            "isRecipientWfInitiator", "true", "sender", "WORKFLOW_INITIATOR");
        String l_wf = start(folder(s_parent, "em"), save("Mailer"));

        assertEquals("DF_COMPLETED", state(l_wf));
        String l_mail = mail(l_subject, "To: x@example.com");
        // The reference resolves to the workflow name, which begins with the label "Mailer", and
        // the sender is the initiator alice.
        assertTrue(l_mail, l_mail.contains("Subject: " + l_subject + " Mailer") && l_mail.contains("From: alice@example.com"));
    }

    @Test
    public void sendEmailTaskLetsItsOwnerEditTheMessageBeforeItIsSent() throws Exception
    {
        newTemplate();
        int l_step = addStep("sendemail.SendEmailTaskStep", 0);
        // Bob is both the task owner and, through TASK_OWNER, the sender; the due-time fields are
        // the same ones taskFields adds.
        apply(l_step, "emailSubject", "Draft", "emailBody", "Body", "emailAddresses", "y@example.com", "taskOwner", BOB,
            "sender", "TASK_OWNER", "task_length", "2", "attr_due_time_hours", "11", "attr_due_time_minutes", "59",
            "attr_meridiam_name", "PM");
        String l_wf = start(folder(s_parent, "et"), save("Mail task"));

        String l_subject = "Final" + System.nanoTime();
        // Bob's task detail redirects to the message editor, which shows the draft values from the
        // template.
        WebClient.Response l_page = follow(s_bob, s_bob.getWithStk("webui", "action", "docflow", "subaction", "taskdetail",
            "taskId", runningTask(l_wf)));
        assertTrue(l_page.body.contains("value=\"Draft\""));
        // Bob's changed subject is the one that has to reach the mail drop.
        subflow(s_bob, l_page, "emailRecipients", "y@example.com", "emailSubject", l_subject, "emailBody", "Done",
            "custom_action", "custom_action_ok");
        assertEquals("DF_COMPLETED", state(l_wf));
        assertTrue(mail(l_subject, "From: bob@example.com") != null);
    }

    @Test
    public void classifyGivesTheFolderADocumentClassWithItsValues() throws Exception
    {
        newTemplate();
        int l_step = addStep("classify.ClassifyStep", 0);
        // Opening the class editor redirects into a subflow: its first page picks the class, and
        // the second lists that class's properties.
        WebClient.Response l_edit = follow(s_alice, apply(l_step, "classificationMainPage", "true", "classificationAction", "actEditButton"));
        l_edit = subflow(s_alice, l_edit, "classificationSelectDocClass", "Contract", "classificationAction", "classificationOkFirstStep");
        assertTrue(l_edit.body.contains("ContractNumber*"));
        // editProperty0 to editProperty2 follow the order of the properties on that page;
        // editProperty0 is ContractNumber, as the grid check below shows.
        subflow(s_alice, l_edit, "editProperty0", "C-42", "editProperty1", "10", "editProperty2", "Sales",
            "classificationAction", "editPropertyButtonRight");
        String l_folder = folder(s_parent, "cl");
        assertEquals("DF_COMPLETED", state(start(l_folder, save("Classify"))));
        // Grid column 4 is ContractNumber (see logIn).
        assertEquals("C-42", cell(l_folder, 4));
    }

    @Test
    public void classifyTaskLetsItsOwnerChooseAmongTheAllowedClasses() throws Exception
    {
        newTemplate();
        int l_step = addStep("classify.ClassifyTaskStep", 0);
        // The owner is the workflow initiator, so the task goes to alice, who starts the workflow.
        WebClient.Response l_choose = follow(s_alice, apply(l_step, taskFields("classificationMainPage", "true",
            "classificationOwnerRB", "wfInitiator", "classificationInstr", "Pick one", "classificationDueInText", "3",
            "classificationAction", "actEditButton")));
        // Repeating multiSelectList allows two classes, Contract and Memo, to choose from.
        subflow(s_alice, l_choose, "multiSelectList", "Contract", "multiSelectList", "Memo", "multiSelectAction", "multiSelectOk");
        String l_folder = folder(s_parent, "ct");
        String l_wf = start(l_folder, save("Classify task"));

        WebClient.Response l_page = follow(s_alice, s_alice.getWithStk("webui", "action", "docflow", "subaction", "taskdetail",
            "taskId", runningTask(l_wf)));
        assertTrue(l_page.body.contains("Pick one") && l_page.body.contains("value=\"Memo\""));
        // Choosing a class leads to its property page, where only ContractNumber is filled.
        l_page = subflow(s_alice, l_page, "classificationChosenClass", "Contract", "classificationAction", "classificationNext");
        subflow(s_alice, l_page, "editProperty0", "C-7", "classificationAction", "editPropertyButtonRight");
        assertEquals("DF_COMPLETED", state(l_wf));
        assertEquals("C-7", cell(l_folder, 4));
    }

    @Test
    public void setPropertyStepsSetTheOnePropertyTheyName() throws Exception
    {
        newTemplate();
        // Three steps go into group 0 in this order: classify with C-1, set C-2, then a task that
        // asks for the value.
        int l_classify = addStep("classify.ClassifyStep", 0);
        WebClient.Response l_edit = follow(s_alice, apply(l_classify, "classificationMainPage", "true", "classificationAction", "actEditButton"));
        l_edit = subflow(s_alice, l_edit, "classificationSelectDocClass", "Contract", "classificationAction", "classificationOkFirstStep");
        subflow(s_alice, l_edit, "editProperty0", "C-1", "classificationAction", "editPropertyButtonRight");
        int l_set = addStep("classify.SetPropertyStep", 0);
        l_edit = follow(s_alice, apply(l_set, "classificationMainPage", "true", "classificationAction", "actEditButton"));
        l_edit = subflow(s_alice, l_edit, "classificationSelectDocClass", "Contract", "classificationSelectPropClass", "ContractNumber",
            "classificationAction", "classificationOkFirstStep");
        subflow(s_alice, l_edit, "editProperty0", "C-2", "classificationAction", "editPropertyButtonRight");
        int l_task = addStep("classify.SetPropertyTaskStep", 0);
        l_edit = follow(s_alice, apply(l_task, taskFields("classificationMainPage", "true", "classificationOwnerRB", "wfInitiator",
            "classificationInstr", "Number?", "classificationDueInText", "3", "classificationAction", "actEditButton")));
        subflow(s_alice, l_edit, "classificationSelectDocClass", "Contract", "classificationSelectPropClass", "ContractNumber",
            "classificationAction", "classificationOkFirstStep");
        String l_folder = folder(s_parent, "sp");
        String l_wf = start(l_folder, save("Set property"));
        // C-2 already shows while the workflow waits at the task, so both earlier steps have run
        // and the later one overwrote C-1.
        assertEquals("C-2", cell(l_folder, 4));

        WebClient.Response l_page = follow(s_alice, s_alice.getWithStk("webui", "action", "docflow", "subaction", "taskdetail",
            "taskId", runningTask(l_wf)));
        subflow(s_alice, l_page, "editProperty0", "C-3", "classificationAction", "editPropertyButtonRight");
        assertEquals("DF_COMPLETED", state(l_wf));
        assertEquals("C-3", cell(l_folder, 4));
    }

    @Test
    public void basicSetPropertySetsAnyProperty() throws Exception
    {
        newTemplate();
        // PAR0 is the property namespace, PAR1 its name and PAR2 the value, so any property can be
        // set without choosing a class.
        apply(addStep("basicfile.SetPropertyStep", 0), "PAR0", CLASS_NAMESPACE, "PAR1", "ContractNumber", "PAR2", "P-9");
        String l_folder = folder(s_parent, "bp");
        assertEquals("DF_COMPLETED", state(start(l_folder, save("Property"))));
        assertEquals("P-9", cell(l_folder, 4));
    }

    @Test
    public void timerStepWaitsUntilItsTimeHasPassed() throws Exception
    {
        newTemplate();
        // The timer waits one minute after the step is reached.
        apply(addStep("timer.TimerStep", 0), "timer_type", "RELATIVE_ONLY", "relative_time", "1", "relative_units", "relun_minutes");
        String l_wf = start(folder(s_parent, "tm"), save("Pause"));
        // Right after the start, the workflow must still be waiting on the timer.
        assertEquals("DF_RUNNING", state(l_wf));
        // Polls every two seconds for up to 90 seconds, the minute plus slack; the assertion after
        // the loop reports the state if the deadline passes.
        long l_end = System.currentTimeMillis() + 90000;
        while (!"DF_COMPLETED".equals(state(l_wf)) && System.currentTimeMillis() < l_end)
            Thread.sleep(2000);
        assertEquals("DF_COMPLETED", state(l_wf));
    }

    @Test
    public void updatePermissionGivesTheChosenUserItsRights() throws Exception
    {
        newTemplate();
        int l_step = addStep("updatepermission.UpdatePermissionStep", 0);
        // addAction redirects into the subflow that adds a permission row; the same page is posted
        // twice, first to search for the principal and then to add the row.
        WebClient.Response l_add = follow(s_alice, apply(l_step, "updatePermissionStepAction", "addAction"));
        pickUser(subflow(s_alice, l_add, "action_type", "ADD", "apply_to", "USER_OR_GROUP", "custom_action", "add_principal"), "bob", BOB);
        subflow(s_alice, l_add, "action_type", "ADD", "apply_to", "USER_OR_GROUP", "principal_id", BOB, "custom_action", "action_add_action");
        // The row index after "@" picks the row, so read@0 grants read to the first row's
        // principal.
        apply(l_step, "read@0", "true", "updatePermissionStepAction", "none");
        String l_folder = folder(s_parent, "pm");
        // Column 6 is the sharing state, checked both before and after so the change is known to
        // come from the step.
        assertEquals("VIEWDOC_NOT_SHARED", cell(l_folder, 6));
        assertEquals("DF_COMPLETED", state(start(l_folder, save("Share"))));
        assertEquals("VIEWDOC_SHARED", cell(l_folder, 6));
    }

    @Test
    public void updatePermissionRefusedOnALaterRowUndoesTheEarlierRows() throws Exception
    {
        String l_name = "pr" + System.nanoTime();
        // Bob owns this folder and shares it with staff with read and permiss rights, so alice's
        // workflow works on an entry she does not own.
        s_bob.postWithStk("createFolder.action", "entryName", "/bob", "folderName", l_name, "visitedTabs", "create", "method:finish", "");
        String l_folder = "/bob/" + l_name;
        s_bob.postWithStk("shareFolder.action", "entryName", l_folder, "visitedTabs", "share", "permission.permissionState[0].principalID",
            STAFF, "permission.permissionState[0].read", "true", "permission.permissionState[0].permiss", "true", "method:finish", "");
        newTemplate();
        int l_step = addStep("updatepermission.UpdatePermissionStep", 0);
        WebClient.Response l_add = follow(s_alice, apply(l_step, "updatePermissionStepAction", "addAction"));
        // Row 0 removes staff and row 1 adds bob; admin@0 and write@1 below set the rights of each
        // row.
        pickUser(subflow(s_alice, l_add, "action_type", "REMOVE", "apply_to", "USER_OR_GROUP", "custom_action", "add_principal"), "staff", STAFF);
        subflow(s_alice, l_add, "action_type", "REMOVE", "apply_to", "USER_OR_GROUP", "principal_id", STAFF, "custom_action", "action_add_action");
        l_add = follow(s_alice, apply(l_step, "updatePermissionStepAction", "addAction"));
        pickUser(subflow(s_alice, l_add, "action_type", "ADD", "apply_to", "USER_OR_GROUP", "custom_action", "add_principal"), "bob", BOB);
        subflow(s_alice, l_add, "action_type", "ADD", "apply_to", "USER_OR_GROUP", "principal_id", BOB, "custom_action", "action_add_action");
        apply(l_step, "admin@0", "true", "write@1", "true", "updatePermissionStepAction", "none");
        String l_wf = start(l_folder, save("Refused"));
        // The workflow ends in error instead of completing.
        assertEquals("DF_ERROR", state(l_wf));
        // Staff's permiss box is still checked on bob's share page, so the removal from row 0 does
        // not remain after the later row fails.
        assertTrue(s_bob.getWithStk("shareFolder.action", "entryName", l_folder).body.contains("permiss\" value=\"true\" checked"));
    }

    @Test
    public void externalToolsRunTheirProgramsAndStoreWhatTheyWrite() throws Exception
    {
        // Both tool templates are built before the folders, because externalTool resets the
        // editor.
        String l_listing = externalTool("listing");
        String l_uppercase = externalTool("uppercase");
        String l_folder = folder(s_parent, "ex");
        // The child's name is the created path minus the parent and its slash, e.g.
        // "/alice/steps1/ex2/hello3" gives "hello3".
        String l_child = folder(l_folder, "hello").substring(l_folder.length() + 1);
        assertEquals("DF_COMPLETED", state(start(l_folder, l_listing)));
        // The listing tool writes a file next to the folder, named after it plus ".txt", holding
        // one line for each child.
        assertEquals(l_child + "\n", s_alice.get("webdav" + l_folder + ".txt").body);
        // The second workflow runs on the file the first one made and writes its output beside it
        // with ".upper" added.
        assertEquals("DF_COMPLETED", state(start(l_folder + ".txt", l_uppercase)));
        assertEquals(l_child.toUpperCase() + "\n", s_alice.get("webdav" + l_folder + ".txt.upper").body);
    }

    @Test
    public void copyStepCopiesTheFolder() throws Exception
    {
        String l_dest = folder(s_parent, "dest");
        newTemplate();
        apply(addStep("basicfile.FileCopyStep", 0), "selectedEntry", l_dest, "overwriteFlag", "true");
        String l_folder = folder(s_parent, "cp");
        assertEquals("DF_COMPLETED", state(start(l_folder, save("Copy"))));
        assertNotNull(cell(l_folder, 1));
        // The copy lands in the destination under the source's last path segment, and the source
        // stays in place.
        assertNotNull(cell(l_dest + l_folder.substring(l_folder.lastIndexOf('/')), 1));
    }

    @Test
    public void moveStepMovesTheFolder() throws Exception
    {
        String l_dest = folder(s_parent, "dest");
        newTemplate();
        apply(addStep("basicfile.FileMoveStep", 0), "selectedEntry", l_dest);
        String l_folder = folder(s_parent, "mv");
        String l_wf = start(l_folder, save("Move"));
        assertEquals("DF_COMPLETED", state(l_wf));
        // cell returns null once the entry has left its folder.
        assertEquals(null, cell(l_folder, 1));
        // The workflow page names the new path of the moved folder.
        assertTrue(page(l_wf).contains(l_dest + l_folder.substring(l_folder.lastIndexOf('/'))));
    }

    @Test
    public void deleteStepPutsTheFolderIntoTheTrash() throws Exception
    {
        newTemplate();
        addStep("basicfile.FileDeleteStep", 0);
        String l_folder = folder(s_parent, "dl");
        String l_wf = start(l_folder, save("Delete"));
        assertEquals("DF_COMPLETED", state(l_wf));
        assertEquals(null, cell(l_folder, 1));
        // Deleted entries go under the owner's Trash folder, which the workflow page shows.
        assertTrue(page(l_wf).contains("/alice/Trash/"));
    }

    @Test
    public void lockStepLocksTheFolder() throws Exception
    {
        newTemplate();
        apply(addStep("basicfile.FileLockStep", 0), "lockFlag", "SIMPLE_LOCK");
        String l_folder = folder(s_parent, "lk");
        assertEquals("DF_COMPLETED", state(start(l_folder, save("Lock"))));
        // Column 3 shows the lock holder's display name.
        assertEquals("Alice", cell(l_folder, 3));
    }

    @Test
    public void endWorkflowStepEndsTheWorkflowBeforeTheStepsAfterIt() throws Exception
    {
        newTemplate();
        apply(addStep("basicfile.AddTagStep", 0), "PAR0", "before");
        // Steps added to the same group run in the order they were added, so the end step sits
        // between the two tags.
        addStep("control.EndWorkflowStep", 0);
        apply(addStep("basicfile.AddTagStep", 0), "PAR0", "after");
        String l_folder = folder(s_parent, "en");
        assertEquals("DF_COMPLETED", state(start(l_folder, save("End"))));
        // Only "before" appears, so the tag step after the end step never ran.
        assertEquals("before", cell(l_folder, 2));
    }

    @Test
    public void restartStepStartsTheWorkflowAgainWithItsValues() throws Exception
    {
        newTemplate();
        apply(addStep("basicfile.AddTagStep", 0), "PAR0", "run");
        // INITIATOR makes alice, who starts the workflow, the one asked to restart or abort.
        apply(addStep("control.RestartOrAbortStep", 0), "instr", "Again?", "restarterTypeName", "INITIATOR");
        String l_wf = start(folder(s_parent, "rs"), save("Restart"));

        String l_task = runningTask(l_wf);
        assertTrue(s_alice.getWithStk("webui", "action", "docflow", "subaction", "taskdetail", "taskId", l_task).body.contains("Again?"));
        // restart_old restarts with the old run's values; the answer is a redirect whose location
        // carries the started message.
        WebClient.Response l_done = s_alice.postWithStk("webui", "action", "docflow", "subaction", "taskdetail", "taskId", l_task,
            "restart_or_end", "restart_old", "custom_action", "continue");
        assertTrue(l_done.location, l_done.location.contains("msg=XM_MESSAGE_WF_WORKFLOW_STARTED"));
        // The first run itself completes, and its page records that restart was chosen.
        assertEquals("DF_COMPLETED", state(l_wf));
        assertTrue(page(l_wf).contains("XM_LABEL_WF_RESTART_WAS_CHOSEN"));
        // The page the redirect leads to shows the restart-or-abort label.
        assertTrue(follow(s_alice, l_done).body.contains("XM_LABEL_WF_RESTART_ABORT_WF"));
    }

    @Test
    public void ifStepRunsTheBranchTheApprovalChooses() throws Exception
    {
        newTemplate();
        addStep("if", 0);
        // The group list on the editor page must offer the if's groups: 2 for its conditions and 4
        // for its else branch.
        String l_groups = editorPage(-1);
        assertTrue(l_groups.contains("<option value=\"2\">conditions of if 1</option>") && l_groups.contains("<option value=\"4\">else of if 1</option>"));
        // The approval in group 2 is the condition; the "yes" tag goes in group 3 and the "no" tag
        // in group 4, the else branch.
        int l_approval = addStep("approval.ApprovalStep", 2);
        pickUser(apply(l_approval, "instructions", "Yes or no", "noOfParticipants", "0", "approvalStepAction", "findUser"), "bob", BOB);
        apply(addStep("basicfile.AddTagStep", 3), "PAR0", "yes");
        apply(addStep("basicfile.AddTagStep", 4), "PAR0", "no");
        String l_template = save("If");
        // The same template is started twice on new folders: an approve must give the "yes" tag
        // and a reject the "no" tag.
        for (String[] l_case : new String[][] { { "approve", "yes" }, { "reject", "no" } })
        {
            String l_folder = folder(s_parent, "if");
            String l_wf = start(l_folder, l_template);
            s_bob.postWithStk("webui", "action", "docflow", "subaction", "taskdetail", "taskId", runningTask(l_wf), "custom_action", l_case[0]);
            assertEquals("DF_COMPLETED", state(l_wf));
            assertEquals(l_case[1], cell(l_folder, 2));
        }
    }

    @Test
    public void valuesCollectedAtTheStartAreAskedFromWhoStartsTheWorkflow() throws Exception
    {
        newTemplate();
        int l_step = addStep("basicfile.AddTagStep", 0);
        // paramsEnabled with an empty PAR0 leaves the value to be asked from whoever starts the
        // workflow.
        apply(l_step, "paramsEnabled", "true", "PAR0", "");
        String l_folder = folder(s_parent, "pc");
        String l_task = runningTask(start(l_folder, save("Asked")));

        WebClient.Response l_collector = s_alice.getWithStk("webui", "action", "docflow", "subaction", "taskdetail", "taskId", l_task);
        // The task detail redirects to the collector page instead of showing the task.
        assertTrue(l_collector.location, l_collector.location.contains("subaction=collector"));
        // Starting before the value is filled is refused.
        assertTrue(collector(l_task, "op", "start").body.contains("Cannot start"));
        // The collector takes the full prefixed field name, built by hand because apply does not
        // handle this post.
        collector(l_task, "op", "apply", "stepId", String.valueOf(l_step), "SA_" + l_step + "PAR0", "given");
        String l_started = collector(l_task, "op", "start").location;
        // The workflow ID is taken from the redirect location, e.g. "...?workflowId=WF9&x=1" gives
        // "WF9".
        String l_wf = l_started.replaceAll(".*workflowId=([^&]+).*", "$1");
        assertEquals("DF_COMPLETED", state(l_wf));
        assertEquals("given", cell(l_folder, 2));
    }

    @Test
    public void importedTemplatesGetTheCurrentPrincipalIds() throws Exception
    {
        // The step's participant is given by the bare user name, not by a principal ID.
        String l_extension = "<docflow_template notify='false' submitteradmin='false' notifywho='TEMPLATE_OWNER'><steps id='0' lastId='2'>"
            + "<step id='1' customstep='" + EXT + "approval.ApprovalStep' params_enabled='false'>"
            + "<com_bridelin_approval parallel='false' instructions='Old'>"
            + "<participant user='bob' usertype='USER' mandatory='true' review='false' duedays='2'/>"
            + "</com_bridelin_approval></step></steps></docflow_template>";
        String l_xml = "<workflow_template label='Old' description=''><extension>"
            + l_extension.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;") + "</extension></workflow_template>";
        String l_imported = s_alice.postWithStk("webui", "action", "docflow", "subaction", "importtemplate", "templateXml", l_xml).body;
        String l_wf = start(folder(s_parent, "im"), find(l_imported, "id=\"templateId\">([^<]+)<"));
        // After import the participant shows as the full principal ID, so the name was mapped when
        // the template was imported.
        assertTrue(page(l_wf).contains("<td>" + BOB + "</td>"));
    }

    @Test
    public void incompleteStepsAreRefusedWhenTheTemplateIsSaved() throws Exception
    {
        newTemplate();
        // Saving a template with no steps is refused with a message.
        assertTrue(editor("op", "save", "label", "Empty").body.contains("Cannot save: XM_ERROR_TMPED_NEED_STEP_TO_SAVE"));
        int l_step = addStep("basicfile.FileCopyStep", 0);
        // A copy step without a destination is marked incomplete in the step list that the page
        // for stepId -1 shows.
        assertTrue(editorPage(-1).contains("(incomplete)"));
        WebClient.Response l_refused = editor("op", "save", "label", "Incomplete");
        assertTrue(l_refused.body, l_refused.body.contains("Cannot save: a step is incomplete"));
        apply(l_step, "selectedEntry", s_parent);
        assertFalse(editorPage(-1).contains("(incomplete)"));
        // A 302 answer means the save went through.
        assertEquals(302, editor("op", "save", "label", "Complete" + System.nanoTime()).status);
    }

    @Test
    public void aFailingStepGivesTheWorkflowOwnerAnErrorTask() throws Exception
    {
        newTemplate();
        // The unique name ensures that the destination folder does not exist, so the copy step
        // fails.
        apply(addStep("basicfile.FileCopyStep", 0), "selectedEntry", s_parent + "/nowhere" + System.nanoTime());
        String l_wf = start(folder(s_parent, "er"), save("Broken"));
        assertEquals("DF_ERROR", state(l_wf));
        assertTrue(mail(s_label, "XM_MESSAGE_WF_NOTIFIER_TASK_ERROR_SUBJECT") != null);
        // The error task goes to the workflow owner alice, and its page names the
        // invalid-directory status.
        String l_task = runningTask(l_wf);
        assertTrue(s_alice.getWithStk("webui", "action", "docflow", "subaction", "taskdetail", "taskId", l_task).body
            .contains("XM_LABEL_WF_ERROR_STATUS_INVALID_DIR"));
        // Answering the error task with stop aborts the workflow.
        s_alice.postWithStk("webui", "action", "docflow", "subaction", "taskdetail", "taskId", l_task, "custom_action", "stop");
        assertEquals("DF_ABORTED", state(l_wf));
    }

    // ------------------------------------------------------------------------------------ helpers

    private static String externalTool(String p_tool) throws Exception
    {
        newTemplate();
        apply(addStep("externaltool.ExternalToolStep", 0), "externalToolMainPage", "true", "externalToolTransform", p_tool,
            "externalToolDestination", "destinationOrigin", "externalToolContinueWF", "continueWFCurrFile");
        return save("Tool " + p_tool);
    }

    /** Makes a folder with a unique name in the parent; returns its path. */
    private static String folder(String p_parent, String p_prefix) throws Exception
    {
        String l_name = p_prefix + System.nanoTime();
        s_alice.postWithStk("createFolder.action", "entryName", p_parent, "folderName", l_name, "visitedTabs", "create", "method:finish", "");
        return p_parent + "/" + l_name;
    }

    /**
     * Every template build begins here; the check only requires that the editor page opens.
     */
    private static void newTemplate() throws Exception
    {
        assertEquals(200, s_alice.getWithStk("webui", "action", "docflow", "subaction", "templateeditor").status);
    }

    /**
     * Posts to the template editor with the fixed action parameters placed before the caller's
     * pairs.
     */
    private static WebClient.Response editor(String... p_params) throws Exception
    {
        return s_alice.postWithStk("webui", join(new String[] { "action", "docflow", "subaction", "templateeditor" }, p_params));
    }

    /**
     * Reads the editor page for the given step.
     */
    private static String editorPage(int p_stepID) throws Exception
    {
        return s_alice.getWithStk("webui", "action", "docflow", "subaction", "templateeditor", "continue", "1", "stepId",
            String.valueOf(p_stepID)).body;
    }

    /** Adds a step ("if" or a step class under the extensions package) to a group; returns its ID. */
    private static int addStep(String p_class, int p_group) throws Exception
    {
        // A successful add answers with a redirect, and the new step's ID is the stepId parameter
        // of its location; -1 is returned if none is present.
        WebClient.Response l_res = editor("op", "add", "stepClass", "if".equals(p_class) ? p_class : EXT + p_class, "groupId",
            String.valueOf(p_group));
        assertEquals(l_res.body, 302, l_res.status);
        Matcher l_m = Pattern.compile("stepId=(\\d+)").matcher(l_res.location);
        return l_m.find() ? Integer.parseInt(l_m.group(1)) : -1;
    }

    /** Posts the step's form: the names are its local field names. */
    private static WebClient.Response apply(int p_step, String... p_fields) throws Exception
    {
        // Builds the post from name/value pairs; an odd trailing name is dropped because the loop
        // needs a value after each name.
        List<String> l_params = new ArrayList<String>(Arrays.asList("op", "apply", "stepId", String.valueOf(p_step)));
        for (int i = 0; i + 1 < p_fields.length; i += 2)
        {
            // Every field except paramsEnabled is prefixed with "SA_" and the step ID, e.g. step
            // 3's "PAR0" becomes "SA_3PAR0".
            l_params.add("paramsEnabled".equals(p_fields[i]) ? p_fields[i] : "SA_" + p_step + p_fields[i]);
            l_params.add(p_fields[i + 1]);
        }
        WebClient.Response l_res = editor(l_params.toArray(new String[0]));
        assertEquals(l_res.body, 302, l_res.status);
        // The redirect is returned so callers can follow it into a subflow or the user search.
        return l_res;
    }

    /** The fields of the task part of a classification step's form, with the default due time. */
    private static String[] taskFields(String... p_fields)
    {
        // The caller's fields come first and the due time of 11:59 PM is appended.
        return join(p_fields, new String[] { "attr_due_time_hours", "11", "attr_due_time_minutes", "59", "attr_meridiam_name", "PM" });
    }

    /** Saves the template being edited under a unique label (kept in s_label); returns its ID. */
    private static String save(String p_label, String... p_settings) throws Exception
    {
        s_label = p_label + System.nanoTime();
        WebClient.Response l_res = editor(join(new String[] { "op", "save", "label", s_label }, p_settings));
        assertEquals(l_res.body, 302, l_res.status);
        // The template ID is taken from the saved parameter of the redirect, e.g.
        // "...?saved=T12&x=1" gives "T12"; without that parameter the whole location is returned.
        return l_res.location.replaceAll(".*saved=([^&]+).*", "$1");
    }

    /** Starts the template on the entry; returns the workflow's ID. */
    private static String start(String p_entry, String p_templateID) throws Exception
    {
        // The entry's path is appended to "webui", e.g. "webui/alice/steps1/cp2", and the workflow
        // ID is read from the element with id workflowId on the answer.
        return find(s_alice.postWithStk("webui" + p_entry, "action", "docflow", "subaction", "choosetemplate", "dfTemplateId",
            p_templateID).body, "id=\"workflowId\">([^<]+)<");
    }

    private static String page(String p_workflowID) throws Exception
    {
        return s_alice.getWithStk("webui", "action", "docflow", "subaction", "workflow", "workflowId", p_workflowID).body;
    }

    /**
     * The state is the text of the element with id state on the workflow page, such as DF_RUNNING
     * or DF_COMPLETED.
     */
    private static String state(String p_workflowID) throws Exception
    {
        return find(page(p_workflowID), "id=\"state\">([^<]+)<");
    }

    /** The last running task of the workflow. */
    private static String runningTask(String p_workflowID) throws Exception
    {
        // Matches a task link followed by two cells and then a cell starting with TASK_RUNNING;
        // the loop keeps the last match, and the test fails if there is none.
        Matcher l_m = Pattern.compile("taskId=(TK\\d+)[^<]*\">[^<]*</a></td>(?:<td>[^<]*</td>){2}<td>TASK_RUNNING").matcher(page(p_workflowID));
        String l_task = null;
        while (l_m.find())
            l_task = l_m.group(1);
        assertNotNull(l_task);
        return l_task;
    }

    /**
     * Fails with the body when there is no redirect, and strips BASE and the following slash to
     * get the relative path that get expects.
     */
    private static WebClient.Response follow(WebClient p_client, WebClient.Response p_redirect) throws Exception
    {
        assertNotNull(p_redirect.body, p_redirect.location);
        return p_client.get(p_redirect.location.substring(WebClient.BASE.length() + 1));
    }

    /** Posts a subflow page shown in p_page. */
    private static WebClient.Response subflow(WebClient p_client, WebClient.Response p_page, String... p_fields) throws Exception
    {
        // The hidden subflowId field of the page names the subflow that the fields are posted to.
        String l_id = find(p_page.body, "name=\"subflowId\" value=\"([^\"]+)\"");
        return p_client.postWithStk("webui", join(new String[] { "action", "docflow", "subaction", "subflow", "subflowId", l_id }, p_fields));
    }

    /** Runs the user search the redirect leads to and takes the principal. */
    private static void pickUser(WebClient.Response p_redirect, String p_search, String p_principalID) throws Exception
    {
        // The search page comes from the redirect, so p_redirect must be an answer that leads to
        // the user search.
        WebClient.Response l_search = follow(s_alice, p_redirect);
        WebClient.Response l_found = subflow(s_alice, l_search, "searchString", p_search, "fu_cust_action", "fu_cust_select_users");
        assertTrue(l_found.body, l_found.body.contains("value=\"" + p_principalID + "\""));
        // The found principal is selected as the only user, index 0 of one.
        subflow(s_alice, l_found, "noofusers", "1", "includeuser0", "on", "userid0", p_principalID, "fu_cust_action", "fu_cust_users_selected");
    }

    /**
     * Posts to the start-value collector of the task.
     */
    private static WebClient.Response collector(String p_task, String... p_fields) throws Exception
    {
        return s_alice.postWithStk("webui", join(new String[] { "action", "docflow", "subaction", "collector", "taskId", p_task }, p_fields));
    }

    /**
     * Returns the folder's listing as the JSON that cell parses.
     */
    private static String grid(WebClient p_client, String p_folder) throws Exception
    {
        return p_client.getWithStk("dirlistingload.action", "entryName", p_folder).body;
    }

    /** A column of the entry's row in its folder's grid (0 checkbox, 1 name, 2 tags, 3 lock, 4 ContractNumber, 5 size, 6 sharing); null when it is not there. */
    private static String cell(String p_entry, int p_column) throws Exception
    {
        // The grid is loaded for the entry's parent, everything up to the last slash, and rows are
        // matched on their id, which is the full entry path.
        JSONArray l_rows = new JSONObject(grid(s_alice, p_entry.substring(0, p_entry.lastIndexOf('/')))).getJSONArray("rows");
        for (int i = 0; i < l_rows.length(); i++)
        {
            JSONObject l_row = l_rows.getJSONObject(i);
            if (l_row.getString("id").equals(p_entry))
                return l_row.getJSONArray("data").getJSONObject(p_column).optString("value", "");
        }
        return null;
    }

    /** The message in the mail drop that contains both texts. */
    private static String mail(String p_text, String p_other) throws Exception
    {
        // listFiles gives null if the mail drop directory does not exist, which the assertion
        // turns into a test failure.
        File[] l_files = new File("target/maildrop").listFiles();
        assertNotNull(l_files);
        for (File l_file : l_files)
        {
            String l_mail = new String(Files.readAllBytes(l_file.toPath()), StandardCharsets.UTF_8);
            // Returns the first file containing both texts; listFiles gives no order, so the two
            // texts together have to pick out one message.
            if (l_mail.contains(p_text) && l_mail.contains(p_other))
                return l_mail;
        }
        // The method never returns null, so callers' null checks pass whenever a mail is found.
        throw new AssertionError("No mail contains " + p_text + " and " + p_other);
    }

    /**
     * Returns the first group of the first match and fails the test with the whole text if nothing
     * matches.
     */
    private static String find(String p_text, String p_regex)
    {
        Matcher l_m = Pattern.compile(p_regex).matcher(p_text);
        assertTrue(p_text, l_m.find());
        return l_m.group(1);
    }

    /**
     * Concatenates the two arrays, with the first array's entries first.
     */
    private static String[] join(String[] p_first, String[] p_second)
    {
        String[] l_all = Arrays.copyOf(p_first, p_first.length + p_second.length);
        System.arraycopy(p_second, 0, l_all, p_first.length, p_second.length);
        return l_all;
    }
}
