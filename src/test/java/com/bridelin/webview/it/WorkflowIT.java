/*
 * Integration tests drive the web application over HTTP as two users, alice and bob, each with its
 * own WebClient. Every test builds its own fixture. It imports an approval template as alice and,
 * where needed, starts it on a newly uploaded file. It then checks the returned HTML, grid XML or
 * JSON for message keys, IDs and permission flags. Labels and file names carry System.nanoTime, so
 * a search or contains check matches only this test's objects, not those left by earlier tests or
 * runs. The helpers at the end pull IDs and single grid rows out of response text, and they fail
 * the test through assertions when nothing matches.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Task and workflow lists, workflow details, stopping a workflow, templates and their access
 * lists, and the workflow link of a task e-mail, over HTTP. Each test imports its own template
 * (an approval of the folder by bob, owned by alice) through the older web interface's import page
 * and starts it on alice's home folder through its start page.
 */
public class WorkflowIT
{
    /** Principal IDs of the stand-in are "name@server". */
    private static final String BOB_ID = "bob@default";

    /**
     * Both sessions are rebuilt by logIn before every test, so no test depends on state left in a
     * client by another.
     */
    private WebClient m_alice;
    private WebClient m_bob;

    /**
     * Runs before each test and logs each client in with its own name and password, so alice's and
     * bob's requests are answered under different users.
     */
    @Before
    public void logIn() throws Exception
    {
        m_alice = new WebClient();
        m_alice.login("alice", "alice");
        m_bob = new WebClient();
        m_bob.login("bob", "bob");
    }

    @Test
    public void myTasksListTheParticipantsRunningTasks() throws Exception
    {
        // The unique label lets the later contains check tell this test's task row apart from rows
        // of other templates.
        String l_label = "Tasks" + System.nanoTime();
        String l_wf = startWorkflow(importTemplate(l_label));

        // The tasks page embeds the grid's load URL with the user's folder and the client's own
        // stk value, which ties the page to bob's session.
        String l_page = m_bob.getWithStk("myTasks.action").body;
        assertTrue(l_page, l_page.contains("tasksLoad.action?entryName=/bob&amp;stk=" + m_bob.getStk()));
        String l_rows = m_bob.getWithStk("tasksLoad.action").body;
        // The workflow's task row is cut out first, so the label and initiator checks cannot be
        // satisfied by some other row in the grid.
        String l_row = row(l_rows, taskOf(l_rows, l_wf));
        assertTrue(l_row, l_row.contains("taskdetail&amp;taskId=") && l_row.contains(l_label) && l_row.contains("Alice"));
        assertTrue(m_bob.getWithStk("getTaskTabText.action").body.contains("XM_MENU_TAB_TASKS_WITH_COUNT"));
        // the initiator is no participant
        assertFalse(m_alice.getWithStk("tasksLoad.action").body.contains(l_wf));
    }

    @Test
    public void taskSearchFindsByCriteriaAndReportsBadOnes() throws Exception
    {
        String l_wf = startWorkflow(importTemplate("Search" + System.nanoTime()));
        String l_page = m_alice.getWithStk("searchTasks.action").body;
        // The status list on the search form must offer option 5 with the error status key.
        assertTrue(l_page, l_page.contains("id=\"taskSearch\"") && l_page.contains("<option value=\"5\">XM_OBJECT_WF_TASK_STATUS_ERROR"));

        // as the form sends them: outcome and type "0" mean any
        String l_found = m_alice.getWithStk("tasksLoad.action", "taskSearch", "yes", "displayData", "yes", "wfNumber", l_wf,
            "taskedTo", "bob", "status", "1", "outcome", "0", "taskType", "0").body;
        // Matching ">" + wf + "<" requires the workflow number as a whole cell text, not as part
        // of a longer number.
        assertTrue(l_found, l_found.contains("XM_MESSAGE_WF_FOUND_ONE_TASK") && l_found.contains(">" + l_wf + "<"));
        // completed tasks only: none yet
        assertFalse(m_alice.getWithStk("tasksLoad.action", "taskSearch", "yes", "displayData", "yes", "wfNumber", l_wf,
            "status", "2", "outcome", "0", "taskType", "0").body.contains(l_wf));
        // the search form not yet sent: no rows
        assertFalse(m_alice.getWithStk("tasksLoad.action", "taskSearch", "yes").body.contains("<row id"));
        // Two bad criteria are sent together, an unknown user and an unparsable date, to see how
        // both are reported.
        String l_bad = m_alice.getWithStk("tasksLoad.action", "taskSearch", "yes", "displayData", "yes", "taskedTo", "nobody",
            "dueDateFrom", "not a date").body;
        // The two message keys appear back to back with nothing between, so both errors are
        // reported in one answer, user first, then date.
        assertTrue(l_bad, l_bad.contains("XM_MESSAGE_WF_TASKED_TO_USER_NOT_FOUNDXM_LABEL_WF_WRONG_DATE_FORMAT"));
        assertFalse(l_bad.contains("<row id"));
    }

    @Test
    public void workflowSearchFiltersByRoleAndShowsWhoMayStop() throws Exception
    {
        String l_label = "Flows" + System.nanoTime();
        String l_wf = startWorkflow(importTemplate(l_label));
        String l_page = m_alice.getWithStk("searchWFs.action").body;
        assertTrue(l_page, l_page.contains("id=\"workflowSearch\"") && l_page.contains("searchWFsLoad.action"));

        // the owner may stop it ("YY"), the participant may not ("YN")
        String l_mine = m_alice.getWithStk("searchWFsLoad.action", "displayData", "yes", "wfName", l_label, "filterWF", "1").body;
        assertTrue(l_mine, row(l_mine, l_wf).contains("<userdata name=\"PERM\">YY</userdata>"));
        // With filterWF "3" bob finds the workflow he takes part in, while the next check shows
        // filterWF "1" leaves it out for him.
        String l_bobs = m_bob.getWithStk("searchWFsLoad.action", "displayData", "yes", "wfName", l_label, "filterWF", "3").body;
        assertTrue(l_bobs, row(l_bobs, l_wf).contains("<userdata name=\"PERM\">YN</userdata>"));
        assertFalse(m_bob.getWithStk("searchWFsLoad.action", "displayData", "yes", "wfName", l_label, "filterWF", "1").body.contains(l_wf));
        // by number, limited to what the user owns
        assertTrue(m_alice.getWithStk("searchWFsLoad.action", "displayData", "yes", "wfNumber", l_wf, "filterWF", "1").body
            .contains("XM_MESSAGE_WF_FOUND_ONE_WORKFLOW"));
        // Searching by the exact number under filterWF "1" still returns no row for bob, so the
        // filter applies on top of the number.
        assertFalse(m_bob.getWithStk("searchWFsLoad.action", "displayData", "yes", "wfNumber", l_wf, "filterWF", "1").body.contains("<row id"));
        // An unknown owner yields the not-found key and no rows at all, rather than an unfiltered
        // list.
        String l_bad = m_alice.getWithStk("searchWFsLoad.action", "displayData", "yes", "owner", "nobody").body;
        assertTrue(l_bad, l_bad.contains("XM_MESSAGE_WF_TEMP_OWNER_USER_NOT_FOUND") && !l_bad.contains("<row id"));
    }

    @Test
    public void myTemplatesListTheUsableTemplates() throws Exception
    {
        String l_label = "Mine" + System.nanoTime();
        String l_id = importTemplate(l_label);
        String l_page = m_alice.getWithStk("myTemplates.action").body;
        assertTrue(l_page, l_page.contains("myTemplatesLoad.action") && l_page.contains("deleteTemplate.action"));
        String l_rows = m_alice.getWithStk("myTemplatesLoad.action").body;
        // The template's own row must carry PERM YY and its label. Bob's grid must not list it, as
        // nothing has been shared yet.
        assertTrue(l_rows, row(l_rows, l_id).contains("<userdata name=\"PERM\">YY</userdata>") && row(l_rows, l_id).contains(l_label));
        assertFalse(m_bob.getWithStk("myTemplatesLoad.action").body.contains(l_id));
    }

    @Test
    public void workflowDetailsShowSummaryTasksAndProcess() throws Exception
    {
        String l_label = "Detail" + System.nanoTime();
        String l_wf = startWorkflow(importTemplate(l_label));

        String l_page = m_alice.getWithStk("wfDetail.action", "selectedEntry", l_wf).body;
        assertTrue(l_page, l_page.contains("wfDetailSummary.action") && l_page.contains("wfStopWorkflow.action"));
        // Alice's page shows STATE_ACTIVE, while bob's view of the same workflow shows
        // STATE_INACTIVE.
        assertTrue(l_page.contains("STATE_ACTIVE"));
        assertTrue(m_bob.getWithStk("wfDetail.action", "selectedEntry", l_wf).body.contains("STATE_INACTIVE"));

        String l_summary = m_alice.getWithStk("wfDetailSummary.action", "selectedEntry", l_wf).body;
        // The target starts with /alice/wf because startWorkflow names each uploaded file "wf"
        // plus a number.
        assertTrue(l_summary, l_summary.contains("id=\"workflowName\">" + l_label) && l_summary.contains("id=\"workflowTarget\">/alice/wf")
            && l_summary.contains("XM_OBJECT_WF_STATUS_RUNNING") && l_summary.contains("id=\"initiator\">Alice"));

        // the owner may reassign the task, the participant only sees it
        String l_tasks = m_alice.getWithStk("wfDetailTasks.action", "selectedEntry", l_wf).body;
        // Only the owner's task view carries the taskIdToReassign field; bob sees the assignee but
        // no field.
        assertTrue(l_tasks, l_tasks.contains("class=\"assignee\">Bob") && l_tasks.contains("name=\"taskIdToReassign\""));
        String l_bobsView = m_bob.getWithStk("wfDetailTasks.action", "selectedEntry", l_wf).body;
        assertTrue(l_bobsView.contains("class=\"assignee\">Bob") && !l_bobsView.contains("taskIdToReassign"));

        assertTrue(m_alice.getWithStk("wfDetailTemplate.action", "selectedEntry", l_wf).body.contains("subaction=templateeditor&amp;workflowId=" + l_wf));

        // "WF0" is used as a workflow ID that no started workflow carries, so each of the four
        // detail actions must answer with the not-found key.
        for (String l_action : new String[] { "wfDetail", "wfDetailSummary", "wfDetailTasks", "wfDetailTemplate" })
            assertTrue(l_action, m_alice.getWithStk(l_action + ".action", "selectedEntry", "WF0").body.contains("XM_LABEL_WF_WORKFLOW_NOT_FOUND"));
    }

    @Test
    public void taskReassignedByTheOwnerMovesToTheNewAssignee() throws Exception
    {
        String l_wf = startWorkflow(importTemplate("Reassign" + System.nanoTime()));
        String l_task = taskOf(m_bob.getWithStk("tasksLoad.action").body, l_wf);
        // The task is handed to alice's principal ID, so afterwards it must appear in alice's task
        // grid and be gone from bob's.
        String l_res = m_alice.postWithStk("wfDetailTasks!doReassign.action", "selectedEntry", l_wf, "taskIdToReassign", l_task,
            "principalIdToReassign", "alice@default").body;
        assertTrue(l_res, l_res.contains("XM_LABEL_WF_TAKS_REASSIGNED"));
        assertTrue(m_alice.getWithStk("tasksLoad.action").body.contains(l_task));
        assertFalse(m_bob.getWithStk("tasksLoad.action").body.contains(l_task));
    }

    @Test
    public void userDisplayNamesOfUsersAndGroups() throws Exception
    {
        // The JSON answer for a user gives login, display name and display name with e-mail, plus
        // the user label key.
        String l_user = m_alice.getWithStk("getUserDisplayNames.action", "principalId", BOB_ID).body;
        assertTrue(l_user, l_user.contains("\"login\":\"bob\"") && l_user.contains("\"displayName\":\"Bob (bob)\"")
            && l_user.contains("\"displayNameWithEmail\":\"Bob (bob@example.com)\"") && l_user.contains("XM_LABEL_WF_TEMPLATE_ACL_USER"));
        // A group yields the group label key, and its display name with e-mail is just the group
        // name.
        String l_group = m_alice.getWithStk("getUserDisplayNames.action", "principalId", "staff@default").body;
        assertTrue(l_group, l_group.contains("\"displayNameWithEmail\":\"Staff\"") && l_group.contains("XM_LABEL_WF_TEMPLATE_ACL_GROUP"));
    }

    @Test
    public void onlyWhoAdministersAWorkflowMayStopIt() throws Exception
    {
        String l_label = "Stop" + System.nanoTime();
        String l_wf = startWorkflow(importTemplate(l_label));
        // The stop dialog echoes screenType back as a hidden field, so the confirm step knows
        // which screen it came from.
        String l_dialog = m_alice.getWithStk("wfStopWorkflow.action", "selectedEntry", l_wf, "screenType", "wfDetail").body;
        assertTrue(l_dialog, l_dialog.contains("id=\"workflowName\">" + l_label) && l_dialog.contains("name=\"screenType\" value=\"wfDetail\""));

        // Bob's confirm is refused, and the summary, always fetched as alice, proves the workflow
        // kept running.
        String l_refused = m_bob.postWithStk("wfStopWorkflow!confirm.action", "postback", "true", "selectedEntry", l_wf).body;
        assertTrue(l_refused, l_refused.contains("XM_MESSAGE_WF_ERROR_NOT_ADMINISTRABLE_WORKLFOW"));
        assertTrue(summary(l_wf).contains("XM_OBJECT_WF_STATUS_RUNNING"));

        String l_done = m_alice.postWithStk("wfStopWorkflow!confirm.action", "postback", "true", "selectedEntry", l_wf).body;
        assertTrue(l_done, l_done.contains("XM_OBJECT_WF_THE_WORKFLOW_WAS_STOPPED"));
        // Once stopped, the workflow's task also disappears from bob's task grid.
        assertTrue(summary(l_wf).contains("XM_OBJECT_WF_STATUS_STOPPED"));
        assertFalse(m_bob.getWithStk("tasksLoad.action").body.contains(l_wf));
        // a stopped workflow cannot be stopped again
        assertTrue(m_alice.postWithStk("wfStopWorkflow!confirm.action", "postback", "true", "selectedEntry", l_wf).body
            .contains("XM_MESSAGE_WF_ERROR_NOT_ABORTABLE_WORKLFOW"));
    }

    @Test
    public void templateInUseStaysAndAnUnusedOneIsDeleted() throws Exception
    {
        String l_id = importTemplate("Delete" + System.nanoTime());
        String l_wf = startWorkflow(l_id);
        // A GET only shows the confirm dialog; the deletion itself is the POST with postback=true
        // below.
        assertTrue(m_alice.getWithStk("deleteTemplate.action", "selectedEntry", l_id).body.contains("XM_LABEL_WF_CONFIRM_DELETE_TEMPLATE"));

        // The template still backs a running workflow, so deletion is refused with an error
        // display.
        String l_inUse = m_alice.postWithStk("deleteTemplate!confirm.action", "postback", "true", "selectedEntry", l_id).body;
        assertTrue(l_inUse, l_inUse.contains("displayError()") && l_inUse.contains("XM_LABEL_WF_TEMPLATE_IS_STILL_IN_WF_USE"));
        // Stopping the workflow first means bob's refusal next can only come from his lack of
        // rights, not from the template being in use.
        m_alice.postWithStk("wfStopWorkflow!confirm.action", "postback", "true", "selectedEntry", l_wf);
        // one who may not administer it changes nothing and is told so
        String l_refused = m_bob.postWithStk("deleteTemplate!confirm.action", "postback", "true", "selectedEntry", l_id).body;
        assertTrue(l_refused, l_refused.contains("displayError()") && !l_refused.contains("XM_MESSAGE_WF_MYTEMP_DELETED"));
        // Alice's grid still lists the template, so bob's attempt changed nothing.
        assertTrue(m_alice.getWithStk("myTemplatesLoad.action").body.contains(l_id));

        String l_deleted = m_alice.postWithStk("deleteTemplate!confirm.action", "postback", "true", "selectedEntry", l_id).body;
        assertTrue(l_deleted, l_deleted.contains("XM_MESSAGE_WF_MYTEMP_DELETED"));
        assertFalse(m_alice.getWithStk("myTemplatesLoad.action").body.contains(l_id));
    }

    @Test
    public void exportedTemplateIsDownloadedWithOrWithoutItsAccessList() throws Exception
    {
        String l_label = "Export" + System.nanoTime();
        String l_id = importTemplate(l_label);
        // Gives bob an access row (use 1, admin 0, added true), so the export with access lists
        // has an entry to show.
        share(l_id, "1", "0", "true", "false");
        String l_dialog = m_alice.getWithStk("exportTemplate.action", "selectedEntry", l_id).body;
        assertTrue(l_dialog, l_dialog.contains("/download?type=workflowTemplate&amp;withacls=1"));

        // The download is a plain GET with no stk parameter, and the template ID goes in
        // dfTemplateId.
        WebClient.Response l_res = m_alice.get("download?type=workflowTemplate&withacls=1&dfTemplateId=" + l_id);
        assertEquals(200, l_res.status);
        assertTrue(l_res.body, l_res.body.contains("label='" + l_label + "'") && l_res.body.contains("<acl principal='" + BOB_ID + "'"));
        assertFalse(m_alice.get("download?type=workflowTemplate&withacls=0&dfTemplateId=" + l_id).body.contains("<acl"));
        // A new client that never logged in gets 403 for the same download.
        assertEquals(403, new WebClient().get("download?type=workflowTemplate&withacls=0&dfTemplateId=" + l_id).status);
    }

    @Test
    public void accessListIsSharedAndTakenBackByTheTemplatesAdministrator() throws Exception
    {
        String l_id = importTemplate("Share" + System.nanoTime());
        String l_page = m_alice.getWithStk("templateAcl.action", "selectedEntry", l_id).body;
        assertTrue(l_page, l_page.contains("XM_LABEL_WF_OWNER_FORMAT [Alice (alice)]") && l_page.contains("templateAclUpdate!update.action"));

        // Bob posts with his own valid stk, so the denial comes from lacking administration rights
        // on the template, not from the request form.
        String l_refused = m_bob.post("templateAclUpdate!update.action?stk=" + m_bob.getStk() + "&templateId=" + l_id,
            "serializedGrid", grid("1", "1", "true", "false")).body;
        assertTrue(l_refused, l_refused.contains("XM_MESSAGE_WF_ACL_PERMISSION_DENIED"));
        assertFalse(m_bob.getWithStk("myTemplatesLoad.action").body.contains(l_id));

        // After alice shares use-only access, bob's grid lists the template with PERM NN, meaning
        // he may neither administer nor delete it.
        assertTrue(share(l_id, "1", "0", "true", "false").contains("XM_MESSAGE_ACL_UPDATE_SUCCESS"));
        String l_bobs = m_bob.getWithStk("myTemplatesLoad.action").body;
        assertTrue(l_bobs, row(l_bobs, l_id).contains("<userdata name=\"PERM\">NN</userdata>"));
        assertTrue(m_alice.getWithStk("templateAcl.action", "selectedEntry", l_id).body.contains("Bob (bob)"));

        // The removal grid has one row for bob with a single cell of 1, a different shape from the
        // update rows built by grid.
        String l_remove = "<rows><row id=\"" + BOB_ID + "\"><cell>1</cell></row></rows>";
        // The GET confirm page lists the display names of the principals about to be removed; the
        // POST below carries the same grid and does the removal.
        String l_confirm = m_alice.getWithStk("deleteTemplateAcl.action", "templateId", l_id, "serializedGrid", l_remove).body;
        assertTrue(l_confirm, l_confirm.contains("<li>Bob (bob)</li>"));
        String l_removed = m_alice.postWithStk("deleteTemplateAcl!confirm.action", "postback", "true", "templateId", l_id,
            "serializedGrid", l_remove).body;
        assertTrue(l_removed, l_removed.contains("XM_MESSAGE_ACL_DELETE_SUCCESS"));
        assertFalse(m_bob.getWithStk("myTemplatesLoad.action").body.contains(l_id));

        // Leaving the access list editor is likewise a dialog and then a confirming POST answered
        // with displaySuccess.
        assertTrue(m_alice.getWithStk("exitTemplateAcl.action").body.contains("XM_LABEL_WF_ACL_EXIT_MESSAGE"));
        assertTrue(m_alice.postWithStk("exitTemplateAcl!confirm.action", "postback", "true").body.contains("displaySuccess"));
    }

    @Test
    public void workflowLinkOpensTheTaskForItsParticipantOnly() throws Exception
    {
        String l_wf = startWorkflow(importTemplate("Link" + System.nanoTime()));
        String l_task = taskOf(m_bob.getWithStk("tasksLoad.action").body, l_wf);

        // For the task's participant the link resolves to the task detail subaction under bob's
        // own folder.
        String l_page = m_bob.getWithStk("wfLink.action", "target", "taskDetail", "selectedEntry", l_task).body;
        assertTrue(l_page, l_page.contains("subaction=taskdetail&amp;taskId=" + l_task) && l_page.contains("entryName=/bob"));
        // The same task link is rejected for alice, who is not its participant, and an unknown
        // target is rejected even for bob.
        assertTrue(m_alice.getWithStk("wfLink.action", "target", "taskDetail", "selectedEntry", l_task).body.contains("XM_MESSAGE_WF_INVALID_TARGET"));
        assertTrue(m_bob.getWithStk("wfLink.action", "target", "elsewhere", "selectedEntry", l_task).body.contains("XM_MESSAGE_WF_INVALID_TARGET"));

        WebClient.Response l_res = m_alice.getWithStk("wfLink.action", "target", "workflowDetail", "selectedEntry", l_wf);
        // A workflow detail target answers with a 302 redirect, not a page. Its location carries
        // the entry name URL-encoded (/alice becomes %2Falice).
        assertEquals(302, l_res.status);
        assertTrue(l_res.location, l_res.location.contains("/wfDetail.action?selectedEntry=" + l_wf + "&entryName=%2Falice&stk="));
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Imports a template (bob approves) as alice; returns its ID. */
    private String importTemplate(String p_label) throws Exception
    {
        // The docflow extension defines one approval step with bob as its only, mandatory
        // participant and two due days.
        String l_extension = "<docflow_template notify='false' submitteradmin='false' notifywho='TEMPLATE_OWNER'><steps id='0' lastId='2'>"
            + "<step id='1' customstep='com.bridelin.webview.workflow.extensions.approval.ApprovalStep' params_enabled='false'>"
            + "<com_bridelin_approval parallel='false' instructions='XM_LABEL_WF_DEFAULT_APPROVAL_INSTR'>"
            + "<participant user='" + BOB_ID + "' usertype='USER' mandatory='true' review='false' duedays='2'/>"
            + "</com_bridelin_approval></step></steps></docflow_template>";
        // The extension is escaped so it travels as text inside the extension element. & is
        // replaced first so that the & in the entities added afterwards is not escaped again;
        // "<a>" becomes "&lt;a&gt;".
        String l_xml = "<workflow_template label='" + p_label + "' description='Bob approves'><extension>"
            + l_extension.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;") + "</extension></workflow_template>";
        String l_body = m_alice.postWithStk("webui?action=docflow&subaction=importtemplate", "templateXml", l_xml).body;
        // The new template's ID is read from the element with id templateId in the import result
        // page.
        return find(l_body, "id=\"templateId\">([^<]+)<");
    }

    /** Starts the template on a new file of alice's as alice; returns the workflow's ID. */
    private String startWorkflow(String p_templateID) throws Exception
    {
        // A fresh file name per call keeps each workflow on its own file, so repeated uploads in
        // one test do not collide.
        String l_file = "wf" + System.nanoTime() + ".txt";
        m_alice.upload("simpleUpload.action?entryName=/alice&stk=" + m_alice.getStk(), l_file, "to approve".getBytes("UTF-8"));
        // The choose-template subaction is posted on the file's own path, and its result page
        // carries the new workflow's ID.
        String l_body = m_alice.postWithStk("webui/alice/" + l_file + "?action=docflow&subaction=choosetemplate", "dfTemplateId", p_templateID).body;
        return find(l_body, "id=\"workflowId\">([^<]+)<");
    }

    /** Posts one access list row for bob as alice; returns the JSON answer. */
    private String share(String p_templateID, String p_canUse, String p_canAdmin, String p_added, String p_updated) throws Exception
    {
        // Uses post rather than postWithStk: the stk value and template ID go in the query string,
        // and only the serialized grid goes in the body.
        return m_alice.post("templateAclUpdate!update.action?stk=" + m_alice.getStk() + "&templateId=" + p_templateID,
            "serializedGrid", grid(p_canUse, p_canAdmin, p_added, p_updated)).body;
    }

    private static String grid(String p_canUse, String p_canAdmin, String p_added, String p_updated)
    {
        // The row cells are a leading 0, then use, admin, added and updated, in that order. The
        // row ID is bob's principal ID, so every update produced here concerns bob.
        return "<rows><row id=\"" + BOB_ID + "\"><cell>0</cell><cell>" + p_canUse + "</cell><cell>" + p_canAdmin + "</cell><cell>"
            + p_added + "</cell><cell>" + p_updated + "</cell></row></rows>";
    }

    private String summary(String p_workflowID) throws Exception
    {
        // Always fetched as alice, so status checks do not depend on what the acting user may see.
        return m_alice.getWithStk("wfDetailSummary.action", "selectedEntry", p_workflowID).body;
    }

    /** The ID of the task row of the workflow in task grid data. */
    private static String taskOf(String p_rows, String p_workflowID)
    {
        // Splitting on the closing tag leaves each piece with one row's opening tag and cells. The
        // first piece with the workflow number as a cell text supplies the row ID.
        for (String l_row : p_rows.split("</row>"))
        {
            if (l_row.contains(">" + p_workflowID + "<"))
                return find(l_row, "<row id=\"([^\"]+)\"");
        }
        // Throwing AssertionError fails the test and puts the whole grid in the message, for
        // diagnosis.
        throw new AssertionError("no task of " + p_workflowID + " in " + p_rows);
    }

    /** The grid row with that ID. */
    private static String row(String p_rows, String p_id)
    {
        // The search includes the closing quote and '>', so an ID that is a prefix of a longer ID
        // cannot match its row.
        int l_start = p_rows.indexOf("<row id=\"" + p_id + "\">");
        assertTrue("no row " + p_id + " in " + p_rows, l_start >= 0);
        // The result runs from the row's opening tag up to, but not including, its own closing
        // tag, so later rows are never included.
        return p_rows.substring(l_start, p_rows.indexOf("</row>", l_start));
    }

    private static String find(String p_text, String p_regex)
    {
        // Only the first match counts, and group 1 is returned. A regex without a group, or text
        // with no match, fails the test, and the message shows the regex and the searched text.
        Matcher l_m = Pattern.compile(p_regex).matcher(p_text);
        assertTrue(p_regex + " not in " + p_text, l_m.find());
        return l_m.group(1);
    }
}
