/*
 * Tests the drop box feature end to end by driving the server's actions over HTTP, with one
 * WebClient logged in per user, and checking message keys and markup in the returned HTML or JSON.
 * Each test builds its own drop box under a title made unique with System.nanoTime, so repeated
 * runs against the same server do not collide. The helpers carry the common paths: newBox creates
 * a box in one wizard save, submit walks the upload wizard by scraping each next URL with link,
 * and grid fetches a box's file listing. A box must exist before anyone submits to it, and
 * closing, reopening or moving files then works on what was submitted.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Drop boxes over HTTP: an owner makes a folder into a drop box, invites its submitters by mail,
 * the submitters hand in files (uploaded or copied in) that only they and the drop box's
 * administrators see, and the drop box's workflow opens it when its time comes.
 */
public class DropBoxIT
{
    /**
     * Principal IDs as the member fields take them; lists show the display names Alice and Bob
     * instead.
     */
    private static final String ALICE = "alice@default";
    private static final String BOB = "bob@default";
    /**
     * Message key that viewDropBox returns when its entryName is not a drop box.
     */
    private static final String NOT_FOUND = "XM_ERROR_COULD_NOT_FIND_DROPBOX";

    //------------------------------------------------------------------ creating and managing

    @Test
    public void ownerCreatesADropBoxThroughTheWizardAndChangesItsDetails() throws Exception
    {
        // login uses the user name as the password too.
        WebClient l_alice = login("alice");
        String l_title = "Essays" + System.nanoTime();
        // the wizard's forms as they come: the details, then bob added to the submitters, then save
        String l_page = l_alice.getWithStk("dropBoxBasicInfo.action", "entryName", "/alice", "isWizardMode", "true").body;
        // Sent with the doNext button, the details form moves the wizard on to the submitters step
        // rather than saving.
        l_page = WebClient.form(l_page, "basicInfoForm").set("dropBoxTitle", l_title).set("dropBoxDescription", "Hand in here")
            .choose("method:doNext", null).post(l_alice).body;
        assertTrue(l_page, l_page.contains("XM_TEXT_NEW_DROPBOX_SUBMITTERS"));
        // refreshMembers puts bob on the page's member list; the following post of the same form,
        // with no button chosen, is what saves the box.
        l_page = WebClient.form(l_page, "addMemberForm").set("dropBoxMemberIDsToAdd", BOB)
            .choose("action:dropBoxSubmitters!refreshMembers", null).post(l_alice).body;
        String l_done = WebClient.form(l_page, "addMemberForm").post(l_alice).body;
        // No form left on the page means the wizard has finished and closed.
        assertTrue(l_done, l_done.contains("XM_DROPBOX_CREATED") && !l_done.contains("<form"));
        // A drop box's path is its parent, its title and the suffix .xapp, the same rule newBox
        // uses.
        String l_box = "/alice/" + l_title + ".xapp";

        // its launch button opens the drop box
        Matcher l_launch = Pattern.compile("window.open\\(&quot;(/viewDropBox\\.action.*?)&quot;").matcher(l_done);
        // The regex takes the relative URL out of the launch button's window.open call, where
        // quotes are escaped as &quot;; the lazy .*? stops at the first closing &quot;.
        assertTrue(l_done, l_launch.find());
        String l_view = l_alice.open(l_launch.group(1)).body;
        // Alice owns the box and so sees the administrator view.
        assertTrue(l_view, l_view.contains("statusOpen") && l_view.contains("Hand in here") && l_view.contains("isDropBoxAdmin=true"));
        String l_edit = l_alice.getWithStk("editDropBox.action", "entryName", l_box).body;
        // The edit page must link each of its three modules with this box's entryName.
        for (String l_module : new String[] { "/dropBoxBasicInfo.action", "/dropBoxSubmitters.action", "/dropBoxAdmins.action" })
            assertTrue(l_edit, l_edit.contains(l_module + "?entryName=" + l_box));
        // The creator becomes the only administrator and bob, added in the wizard, the only
        // submitter.
        assertEquals("Bob", names(l_alice.getWithStk("dropBoxSubmitters.action", "entryName", l_box).body));
        assertEquals("Alice", names(l_alice.getWithStk("dropBoxAdmins.action", "entryName", l_box).body));

        // the details are stored on the drop box and shown again
        String l_saved = l_alice.postWithStk("dropBoxBasicInfo.action", "entryName", l_box, "isWizardMode", "false",
            "dropBoxTitle", l_title, "dropBoxDescription", "Second round", "dropBoxOpenDate", "", "dropBoxOpenHour", "0",
            "dropBoxCloseDate", "1/5/2099", "dropBoxCloseHour", "14", "dropBoxSubmitters", BOB, "dropBoxAdmins", ALICE,
            "method:save", "").body;
        // That save ran outside wizard mode, so it changed the existing box: new description, no
        // open date, close at 14:00 on 1/5/2099.
        assertTrue(l_saved, l_saved.contains("XM_TEXT_DROPBOX_MODIFIED"));
        String l_details = l_alice.getWithStk("dropBoxBasicInfo.action", "entryName", l_box).body;
        // The stored close date and hour come back as the field's value and as the selected
        // option.
        assertTrue(l_details, l_details.contains("Second round") && l_details.contains("name=\"dropBoxCloseDate\" value=\"1/5/2099\"")
            && l_details.contains("<option value=\"14\" selected"));
        assertTrue(l_alice.getWithStk("viewDropBox.action", "entryName", l_box).body.contains("XM_TEXT_DROPBOX_OPEN_UNTIL"));

        // a submitter may not manage it
        assertTrue(login("bob").getWithStk("editDropBox.action", "entryName", l_box).body.contains("XM_ERROR_NOT_ALLOWED_TO_UPDATE_DROPBOX"));
    }

    /**
     * Each bad title or date is refused with its own message, and none of these attempts creates a
     * box.
     */
    @Test
    public void pastDeadlinesAndEmptyNamesAreRefused() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_title = "Refused" + System.nanoTime();
        // Thirty seconds from now, formatted in GMT to match the zone the server reads dates in.
        String l_soon = format(System.currentTimeMillis() + 30000L, "M/d/yyyy HH:mm:ss");
        // Each row holds the expected message key, then the title, open date and close date to
        // send; the second row shows that a title of only spaces fails differently from an empty
        // one.
        String[][] l_cases = {
            { "XY_MUST_SPECIFY_DROPBOX_TITLE", "", "", "" },
            { "FILE_NAME_NOT_NULL", "   ", "", "" },
            { "XY_ERROR_DROPBOX_PAST_DATE", l_title, "", "1/5/2020" },
            // a close time less than a minute ahead counts as past
            { "XY_ERROR_DROPBOX_PAST_DATE", l_title, "", l_soon },
            { "XY_ERROR_DROPBOX_DATE_ORDER", l_title, "1/6/2099", "1/5/2099" },
            { "XY_ERROR_DROPBOX_DATE", l_title, "", "1/5/2099/1" },
        };
        for (String[] l_case : l_cases)
        {
            String l_res = l_alice.postWithStk("dropBoxBasicInfo.action", "entryName", "/alice", "isWizardMode", "true",
                "dropBoxTitle", l_case[1], "dropBoxOpenDate", l_case[2], "dropBoxOpenHour", "0",
                "dropBoxCloseDate", l_case[3], "dropBoxCloseHour", "0", "method:save", "").body;
            // Matching the whole errorMessage div keeps XY_ERROR_DROPBOX_DATE from also matching
            // the longer keys XY_ERROR_DROPBOX_DATE_ORDER or XY_ERROR_DROPBOX_PAST_DATE.
            assertTrue(l_case[0] + ": " + l_res, l_res.contains("<div id=\"errorMessage\">" + l_case[0] + "</div>"));
        }
        // Rows three to six all used l_title, so a found box here would mean a refused save still
        // created it.
        assertTrue(l_alice.getWithStk("viewDropBox.action", "entryName", "/alice/" + l_title + ".xapp").body.contains(NOT_FOUND));

        // a name already taken, and a folder that is no drop box
        String l_box = newBox(l_alice, "/alice", "Taken" + System.nanoTime(), BOB);
        // substring(7, length - 5) strips the 7 characters of "/alice/" and the 5 of ".xapp",
        // giving back the title just used.
        String l_again = l_alice.postWithStk("dropBoxBasicInfo.action", "entryName", "/alice", "isWizardMode", "true",
            "dropBoxTitle", l_box.substring(7, l_box.length() - 5), "dropBoxOpenHour", "0", "dropBoxCloseHour", "0", "method:save", "").body;
        assertTrue(l_again, l_again.contains("DIRECTORY_EXISTS"));
        // A plain folder is not taken for a drop box.
        assertTrue(l_alice.getWithStk("viewDropBox.action", "entryName", "/alice").body.contains(NOT_FOUND));
    }

    /**
     * No principal may be a submitter and an administrator of the same box at once.
     */
    @Test
    public void submittersAndAdministratorsStayApart() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_box = newBox(l_alice, "/alice", "Apart" + System.nanoTime(), BOB);
        // The box's stored state as the modules post it; with appends the change each request
        // makes.
        String[] l_current = { "entryName", l_box, "isWizardMode", "false", "dropBoxTitle", "t", "dropBoxSubmitters", BOB, "dropBoxAdmins", ALICE };

        // the group staff holds alice, an administrator; bob is a submitter
        assertTrue(l_alice.postWithStk("dropBoxSubmitters!save.action", with(l_current, "dropBoxMemberIDsToAdd", "staff@default")).body
            .contains("XM_ERROR_DROPBOX_SUBMITTER_IS_ALREADY_ADMIN"));
        // Bob is still a submitter, so making him an administrator is refused.
        assertTrue(l_alice.postWithStk("dropBoxAdmins!save.action", with(l_current, "dropBoxAdminIDsToAdd", BOB)).body
            .contains("XM_ERROR_DROPBOX_ADMIN_IS_ALREADY_SUBMITTER"));
        // The refused saves left the submitter list as it was.
        assertEquals("Bob", names(l_alice.getWithStk("dropBoxSubmitters.action", "entryName", l_box).body));

        // once no longer a submitter, bob may become an administrator and manage the drop box
        assertTrue(l_alice.postWithStk("dropBoxSubmitters!save.action", with(l_current, "submitterIDsToRemove", BOB)).body
            .contains("XM_TEXT_DROPBOX_MODIFIED"));
        // Sent without dropBoxSubmitters, this save reflects bob's removal and adds him to the
        // administrators.
        String l_admins = l_alice.postWithStk("dropBoxAdmins!save.action", "entryName", l_box, "isWizardMode", "false",
            "dropBoxTitle", "t", "dropBoxAdmins", ALICE, "dropBoxAdminIDsToAdd", BOB).body;
        assertTrue(l_admins, l_admins.contains("XM_TEXT_DROPBOX_MODIFIED"));
        // Administrators are listed in page order, joined by a space.
        assertEquals("Alice Bob", names(l_admins));
        // A fresh login shows bob's new administrator rights.
        assertTrue(login("bob").getWithStk("viewDropBox.action", "entryName", l_box).body.contains("isDropBoxAdmin=true"));
    }

    /**
     * The pseudo principal for all logged-in users follows the same submitter/administrator split
     * as a single user.
     */
    @Test
    public void allAuthenticatedUsersAreEitherSubmittersOrAdministrators() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_box = newBox(l_alice, "/alice", "Everyone" + System.nanoTime(), BOB);
        // Principal ID standing for every authenticated user.
        String l_all = "AUTHENTICATED@PUBLIC";
        String[] l_current = { "entryName", l_box, "isWizardMode", "false", "dropBoxTitle", "t", "dropBoxSubmitters", BOB, "dropBoxAdmins", ALICE };

        assertTrue(l_alice.postWithStk("dropBoxSubmitters!save.action", with(l_current, "dropBoxMemberIDsToAdd", l_all)).body
            .contains("XM_TEXT_DROPBOX_MODIFIED"));
        // with appends a second dropBoxSubmitters value rather than replacing BOB, so the request
        // lists both bob and all users as submitters; the error then names the group by its
        // display key.
        assertTrue(l_alice.postWithStk("dropBoxAdmins!save.action", with(l_current, "dropBoxSubmitters", l_all, "dropBoxAdminIDsToAdd", l_all)).body
            .contains("XM_ERROR_DROPBOX_ADMIN_IS_ALREADY_SUBMITTER [AUTHENTICATED_DISPLAY_NAME]"));
        // Removing all users from the submitters frees them to become administrators in the next
        // step.
        assertTrue(l_alice.postWithStk("dropBoxSubmitters!save.action", with(l_current, "dropBoxSubmitters", l_all, "submitterIDsToRemove", l_all)).body
            .contains("XM_TEXT_DROPBOX_MODIFIED"));
        assertTrue(l_alice.postWithStk("dropBoxAdmins!save.action", with(l_current, "dropBoxAdminIDsToAdd", l_all)).body
            .contains("XM_TEXT_DROPBOX_MODIFIED"));
        // Now that all users are administrators, adding them as submitters fails the other way
        // round.
        assertTrue(l_alice.postWithStk("dropBoxSubmitters!save.action", with(l_current, "dropBoxAdmins", l_all, "dropBoxMemberIDsToAdd", l_all)).body
            .contains("XM_ERROR_DROPBOX_SUBMITTER_IS_ALREADY_ADMIN [AUTHENTICATED_DISPLAY_NAME]"));
    }

    //------------------------------------------------------------------ inviting

    @Test
    public void ownerInvitesTheSubmittersByMail() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_box = newBox(l_alice, "/alice", "Invite" + System.nanoTime(), BOB);
        // The mail wizard starts at the step for choosing recipients.
        assertTrue(l_alice.getWithStk("emailDropBoxWizard.action", "entryName", l_box).body.contains("/emailDropBoxSelectUsers.action?entryName=" + l_box));
        String l_users = l_alice.getWithStk("emailDropBoxSelectUsers.action", "entryName", l_box).body;
        // Each member of the box is offered as a checkbox whose value is the principal ID,
        // followed by its display name.
        assertTrue(l_users, l_users.contains("value=\"" + BOB + "\"/> Bob") && l_users.contains("value=\"" + ALICE + "\"/> Alice"));

        // Choosing only bob and moving on prefills the notify step's recipient list and a default
        // subject key.
        String l_notify = l_alice.postWithStk("emailDropBoxSelectUsers.action", "entryName", l_box, "principalIDs", BOB, "method:doNext", "").body;
        assertTrue(l_notify, l_notify.contains("name=\"notifyModel.toList\" value=\"" + BOB + "\"") && l_notify.contains("XM_TEXT_DROPBOX_NOTIFY_SUBJECT"));
        // A unique subject lets WebClient.mail pick out this message among others sent earlier.
        String l_subject = "Hand in " + System.nanoTime();
        String l_sent = l_alice.postWithStk("emailDropBoxNotify.action", "entryName", l_box, "notifyModel.toList", BOB,
            "notifyModel.subject", l_subject, "notifyModel.body", "Your essays, please", "method:finish", "").body;
        // finish closes the wizard through this script call on success.
        assertTrue(l_sent, l_sent.contains("xy.app.hideWizard(&quot;&quot;)"));
        String l_mail = WebClient.mail(l_subject);
        assertNotNull(l_mail);
        // The mail goes to bob's address even though the form named his principal ID.
        assertTrue(l_mail, l_mail.contains("To: bob@example.com") && l_mail.contains("Your essays, please"));
    }

    //------------------------------------------------------------------ submitting

    @Test
    public void submitterUploadsAndDescribesFilesThatTheOwnerSees() throws Exception
    {
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        String l_box = newBox(l_alice, "/alice", "Upload" + System.nanoTime(), BOB);

        // submit uploads "my essay", 8 bytes in UTF-8, and it lands in the submitter's own folder
        // inside the box.
        String l_uploaded = submit(l_bob, l_box, "essay.txt");
        assertTrue(l_uploaded, l_uploaded.contains("<span class=\"name\">" + l_box + "/bob/essay.txt</span> <span class=\"size\">8 bytes"));
        // Posting the upload page's form with the uploaded names leads to a description form, one
        // row per file.
        String l_describe = l_bob.post(formAction(l_uploaded), "uploadedFileNames", l_box + "/bob/essay.txt").body;
        assertTrue(l_describe, l_describe.contains("name=\"descriptionData[0].entryName\" value=\"" + l_box + "/bob/essay.txt\""));
        // Row 0 matches the single uploaded file.
        String l_saved = l_bob.post(formAction(l_describe), "descriptionData[0].entryName", l_box + "/bob/essay.txt",
            "descriptionData[0].description", "first draft").body;
        // An empty errorMessage div together with doCancel marks a successful save.
        assertTrue(l_saved, l_saved.contains("xy.app.doCancel();") && l_saved.contains("<div id=\"errorMessage\"></div>"));

        // the owner's grid shows the submitter, the submitter's grid does not
        String l_owners = grid(l_alice, l_box);
        // The owner's listing has a submitter column showing Bob.
        assertTrue(l_owners, l_owners.contains("essay.txt") && l_owners.contains("{\"value\":\"first draft\"}") && l_owners.contains("{\"value\":\"Bob\"}"));
        String l_bobs = grid(l_bob, l_box);
        // The submitter's own listing carries the description but no submitter column.
        assertTrue(l_bobs, l_bobs.contains("{\"value\":\"first draft\"}") && !l_bobs.contains("{\"value\":\"Bob\"}"));
        // The view page lists each submitter by principal ID and display name.
        assertTrue(l_alice.getWithStk("viewDropBox.action", "entryName", l_box).body.contains("<li>" + BOB + " Bob</li>"));
    }

    @Test
    public void submitterCopiesFilesInAndTheOwnerMovesThemOut() throws Exception
    {
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        // The first box gives bob a submitted file to copy from.
        String l_first = newBox(l_alice, "/alice", "First" + System.nanoTime(), BOB);
        submit(l_bob, l_first, "essay.txt");
        String l_box = newBox(l_alice, "/alice", "CopyIn" + System.nanoTime(), BOB);

        String l_form = l_bob.getWithStk("dropBoxCopyIn.action", "entryName", l_box).body;
        // Copies go into the submitter's folder of the target box.
        assertTrue(l_form, l_form.contains("<p id=\"targetPath\">" + l_box + "/bob</p>"));
        // The same source is copied twice, described "copy 0" and then "copy 1".
        for (int i = 0; i < 2; i++)
        {
            String l_res = l_bob.postWithStk("dropBoxCopyIn!copy.action", "entryName", l_box, "numFiles", "1",
                "file0", l_first + "/bob/essay.txt", "description", "copy " + i).body;
            assertTrue(l_res, l_res.contains("XM_SUCCESSFUL_DROPBOX_COPY_IN"));
        }
        // a second copy of the same name gets a name of its own
        String l_grid = grid(l_alice, l_box);
        // The first copy keeps essay.txt and the second is renamed essay_1.txt.
        assertTrue(l_grid, l_grid.contains("\"id\":\"" + l_box + "/bob/essay.txt\"") && l_grid.contains("\"id\":\"" + l_box + "/bob/essay_1.txt\"")
            && l_grid.contains("{\"value\":\"copy 1\"}"));
        // A copy request whose only file is empty names no file at all.
        assertTrue(l_bob.postWithStk("dropBoxCopyIn!copy.action", "entryName", l_box, "numFiles", "1", "file0", "").body
            .contains("XM_MESSAGE_DROPBOX_ERROR_NO_FILES"));

        // moved out, a submission keeps its submitter's folder
        String l_archive = "Archive" + System.nanoTime();
        // The move needs an existing target folder.
        assertTrue(l_alice.postWithStk("createFolder.action", "entryName", "/alice", "folderName", l_archive,
            "visitedTabs", "create", "method:finish", "").body.contains("xy.app.hideWizard()"));
        String l_moved = l_alice.postWithStk("dropBoxMoveFile!move.action", "entryName", l_box, "postback", "true",
            "numFiles", "1", "file0", l_box + "/bob/essay.txt", "targetPath", "/alice/" + l_archive).body;
        // Only the move result key is checked here; the next two lines check where the file went.
        assertTrue(l_moved, l_moved.contains("SUCCESSFUL_MOVE_MULTIPLE"));
        assertFalse(grid(l_alice, l_box).contains("\"id\":\"" + l_box + "/bob/essay.txt\""));
        // The moved file sits under a bob folder in the target.
        assertTrue(l_alice.getWithStk("dirlistingload.action", "entryName", "/alice/" + l_archive + "/bob").body
            .contains("\"id\":\"/alice/" + l_archive + "/bob/essay.txt\""));
    }

    @Test
    public void submittersSeeOnlyTheirOwnSubmissionsAndOnlyWhileTheDropBoxIsOpen() throws Exception
    {
        WebClient l_admin = login("admin");
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        // The admin owns this box, and alice and bob are both submitters; newBox adds one
        // dropBoxSubmitters field for each.
        String l_box = newBox(l_admin, "/admin", "Private" + System.nanoTime(), ALICE, BOB);
        submit(l_alice, l_box, "alice.txt");
        submit(l_bob, l_box, "bob.txt");

        String l_all = grid(l_admin, l_box);
        assertTrue(l_all, l_all.contains("\"id\":\"" + l_box + "/alice/alice.txt\"") && l_all.contains("\"id\":\"" + l_box + "/bob/bob.txt\""));
        String l_bobs = grid(l_bob, l_box);
        assertTrue(l_bobs, l_bobs.contains("bob.txt") && !l_bobs.contains("alice.txt"));
        String l_alices = grid(l_alice, l_box);
        assertTrue(l_alices, l_alices.contains("alice.txt") && !l_alices.contains("bob.txt"));
        // Submitters do not get the administrator view.
        assertFalse(l_bob.getWithStk("viewDropBox.action", "entryName", l_box).body.contains("isDropBoxAdmin=true"));

        // closed, it shows a submitter nothing, and only its administrators open it again
        assertTrue(l_bob.getWithStk("viewDropBox!doCloseDropBox.action", "entryName", l_box).body.contains("XM_ERROR_NOT_ALLOWED_TO_UPDATE_DROPBOX"));
        // An administrator may close the box at once, whatever its dates.
        assertTrue(l_admin.getWithStk("viewDropBox!doCloseDropBox.action", "entryName", l_box).body.contains("XM_INFO_DROPBOX_CLOSED"));
        String l_closed = l_bob.getWithStk("viewDropBox.action", "entryName", l_box).body;
        // A closed box shows a submitter no file grid.
        assertTrue(l_closed, l_closed.contains("statusClosed") && !l_closed.contains("id=\"gridData\""));
        assertFalse(grid(l_bob, l_box).contains("bob.txt"));
        // Closing hides submissions from submitters only; the files stay and administrators still
        // list them.
        assertTrue(grid(l_admin, l_box).contains("bob.txt"));
        assertTrue(l_bob.getWithStk("viewDropBox!doOpenDropBox.action", "entryName", l_box).body.contains("XM_ERROR_NOT_ALLOWED_TO_UPDATE_DROPBOX"));

        // This action reopens the box and then redirects to the details module instead of
        // returning a page.
        WebClient.Response l_open = l_admin.getWithStk("openDropBoxReturnToBasicInfo!doOpenDropBox.action", "entryName", l_box);
        assertEquals(302, l_open.status);
        assertTrue(l_open.location, l_open.location.contains("/dropBoxBasicInfo.action?"));
        // Once reopened, bob sees his file again.
        assertTrue(grid(l_bob, l_box).contains("bob.txt"));
    }

    //------------------------------------------------------------------ automation

    @Test
    public void theDropBoxWorkflowOpensItWhenItsOpenTimeComes() throws Exception
    {
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        String l_title = "Later" + System.nanoTime();
        // Three seconds ahead, so the open time is still in the future when the save runs.
        long l_openAt = System.currentTimeMillis() + 3000L;
        // The open hour is taken from the same instant and in the same GMT zone as the date.
        String l_created = l_alice.postWithStk("dropBoxBasicInfo.action", "entryName", "/alice", "isWizardMode", "true",
            "dropBoxTitle", l_title, "dropBoxOpenDate", format(l_openAt, "M/d/yyyy HH:mm:ss"), "dropBoxOpenHour", format(l_openAt, "H"),
            "dropBoxCloseDate", "1/5/2099", "dropBoxCloseHour", "0", "dropBoxSubmitters", BOB, "method:save", "").body;
        assertTrue(l_created, l_created.contains("XM_DROPBOX_CREATED"));
        String l_box = "/alice/" + l_title + ".xapp";
        String l_before = l_bob.getWithStk("viewDropBox.action", "entryName", l_box).body;
        // Before its open time the box tells a submitter when it opens and shows no grid.
        assertTrue(l_before, l_before.contains("XM_TEXT_DROPBOX_CLOSED_UNTIL") && !l_before.contains("id=\"gridData\""));

        // a few seconds after the time, the engine has fired the timer by itself
        Thread.sleep(Math.max(0L, l_openAt - System.currentTimeMillis()) + 3000L);
        // The sleep waits until the open time, or not at all if it has passed, since Math.max
        // keeps it from going negative, then allows three seconds more for the timer to fire.
        String l_after = l_bob.getWithStk("viewDropBox.action", "entryName", l_box).body;
        assertTrue(l_after, l_after.contains("statusOpen") && l_after.contains("id=\"gridData\""));
        // The details page carries the box's open state as JSON with its quotes escaped.
        assertTrue(l_alice.getWithStk("dropBoxBasicInfo.action", "entryName", l_box).body.contains("&quot;isDropBoxOpen&quot;:true"));
    }

    //------------------------------------------------------------------ helpers

    private static WebClient login(String p_user) throws Exception
    {
        WebClient l_client = new WebClient();
        l_client.login(p_user, p_user);
        return l_client;
    }

    /** Makes a drop box through the wizard's first step (finished at once); returns its path. */
    private static String newBox(WebClient p_owner, String p_parent, String p_title, String... p_submitters) throws Exception
    {
        // With no dates and both hours at 0, the box is open at once with no deadline; method:save
        // ends the wizard in this one step.
        String[] l_params = { "entryName", p_parent, "isWizardMode", "true", "dropBoxTitle", p_title,
            "dropBoxOpenHour", "0", "dropBoxCloseHour", "0", "method:save", "" };
        // Each submitter adds its own dropBoxSubmitters field; with none the box starts with no
        // submitters.
        for (String l_submitter : p_submitters)
            l_params = with(l_params, "dropBoxSubmitters", l_submitter);
        String l_res = p_owner.postWithStk("dropBoxBasicInfo.action", l_params).body;
        assertTrue(l_res, l_res.contains("XM_DROPBOX_CREATED"));
        // Built the same way the server names the box, not read from the response.
        return p_parent + "/" + p_title + ".xapp";
    }

    /** Uploads a file into the drop box as the submitter would; returns the page that follows. */
    private static String submit(WebClient p_submitter, String p_box, String p_fileName) throws Exception
    {
        String l_wizard = p_submitter.getWithStk("dropBoxUploadWizard.action", "entryName", p_box).body;
        // Every pattern passed to link matches the leading slash outside its group, so group 1 is
        // the path without it.
        String l_controls = p_submitter.get(link(l_wizard, "id=\"basicUpload\" href=\"/([^\"]*)\"")).body;
        // The multipart form on the controls page gives the upload URL.
        String l_res = p_submitter.upload(link(l_controls, "enctype=\"multipart/form-data\" action=\"/([^\"]*)\""), p_fileName,
            "my essay".getBytes(StandardCharsets.UTF_8)).body;
        assertTrue(l_res, l_res.contains("xy.app.runSuccessPage();"));
        return l_res;
    }

    private static String formAction(String p_page)
    {
        // Takes the action of the first post form on the page.
        return link(p_page, "<form method=\"post\" action=\"/([^\"]*)\"");
    }

    private static String link(String p_page, String p_pattern)
    {
        // Only the first match is used, and a page without one fails the test with the page as the
        // message.
        Matcher l_m = Pattern.compile(p_pattern).matcher(p_page);
        assertTrue(p_page, l_m.find());
        // Attribute values are HTML-escaped, so "a.action?x=1&amp;y=2" becomes the usable
        // "a.action?x=1&y=2".
        return l_m.group(1).replace("&amp;", "&");
    }

    private static String grid(WebClient p_client, String p_box) throws Exception
    {
        // Returns the listing as JSON, where each file's path is its "id" and each cell is a
        // {"value":...} object.
        return p_client.getWithStk("dropboxlistingload.action", "entryName", p_box).body;
    }

    /** @return the display names in a members list, in their order */
    private static String names(String p_page)
    {
        StringBuilder l_ret = new StringBuilder();
        // Each members table row holds its display name in a cell of class name.
        Matcher l_m = Pattern.compile("<td class=\"name\">([^<]*)</td>").matcher(p_page);
        while (l_m.find())
            l_ret.append(l_ret.length() > 0 ? " " : "").append(l_m.group(1));
        return l_ret.toString();
    }

    /** A time in the users' time zone (the server's default, GMT), as the date fields take it. */
    private static String format(long p_time, String p_pattern)
    {
        SimpleDateFormat l_format = new SimpleDateFormat(p_pattern);
        // Forced to GMT so the result does not depend on the test machine's zone; "H" for 13:05
        // GMT gives "13".
        l_format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return l_format.format(new Date(p_time));
    }

    private static String[] with(String[] p_params, String... p_more)
    {
        // Returns a new array with the inputs unchanged; repeated keys are kept in order, so
        // ["a","1"] plus ["a","2"] gives ["a","1","a","2"].
        String[] l_all = new String[p_params.length + p_more.length];
        System.arraycopy(p_params, 0, l_all, 0, p_params.length);
        System.arraycopy(p_more, 0, l_all, p_params.length, p_more.length);
        return l_all;
    }
}
