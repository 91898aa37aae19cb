/*
 * Drives the web application's sharing features end to end over HTTP, each test logging in as
 * fresh clients and checking the returned pages, mails, cookies and redirects for the markers the
 * server writes. The tests walk the wizards step by step, naming the visited steps in repeated
 * visitedTabs parameters and picking the step to run with an empty-valued method:... parameter.
 * The helpers at the bottom make uniquely named folders, grant rights outside the wizard and read
 * rights and bookmark IDs back from the share and bookmark pages. Server state is shared across
 * tests and runs, so every folder, subject, ticket and bookmark name carries a System.nanoTime
 * suffix to keep lookups from matching older data.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Sharing entries with other people, notifying them, the shared-folder wizard and bookmarks, over
 * HTTP: alice shares with bob (and with outside addresses through tickets).
 */
public class SharingIT
{
    /**
     * Principal ID in the user@realm form the share forms expect for shareList and principalID,
     * unlike the bare name used to log in.
     */
    private static final String BOB = "bob@default";
    /**
     * Marker that canRead looks for; any page without it counts as readable.
     */
    private static final String NOT_READABLE = "XM_ERROR_CANNOT_READ_ENTRY";

    //------------------------------------------------------------------ sharing

    @Test
    public void shareWizardGivesBobTheRightsChosen() throws Exception
    {
        // Separate clients keep separate sessions, so alice's changes are checked from bob's side
        // without re-logging.
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        String l_folder = newFolder(l_alice, "shared");
        // Establishes the baseline: a new folder is not readable by bob until the wizard runs.
        assertFalse(canRead(l_bob, l_folder));

        // The wizard page lists its steps as "(name)" tokens; the share wizard offers add users,
        // share and notify.
        String l_wizard = l_alice.getWithStk("shareWizard.action", "entryName", l_folder).body;
        assertTrue(l_wizard, l_wizard.contains("(addusers)") && l_wizard.contains("(share)") && l_wizard.contains("(notify)"));

        // the add-users step goes on to the share step, which offers bob as a viewer
        String l_share = l_alice.postWithStk("addUsers.action", "entryName", l_folder, "shareWizard", "true",
            "visitedTabs", "addusers", "shareList", BOB, "method:doNext", "").body;
        // The next step's form posts to shareFolder.action and carries bob forward as a hidden
        // value, with read already ticked for the first row.
        assertTrue(l_share, l_share.contains("action=\"shareFolder.action\"") && l_share.contains("value=\"" + BOB + "\""));
        assertTrue(l_share.contains("name=\"permission.permissionState[0].read\" value=\"true\" checked"));

        // Both visited steps are named again because each post restates the wizard's whole state;
        // recursive plus inheritRead should carry read into the folder's children.
        String l_done = l_alice.postWithStk("shareFolder.action", "entryName", l_folder, "shareWizard", "true",
            "visitedTabs", "addusers", "visitedTabs", "share", "shareList", BOB, "recursive", "true",
            "permission.permissionState[0].principalID", BOB, "permission.permissionState[0].read", "true",
            "permission.permissionState[0].inheritRead", "true", "method:finish", "").body;
        assertTrue(l_done, l_done.contains("xy.app.hideWizard()"));
        assertTrue(canRead(l_bob, l_folder));
        // Read but not write: the ticked read and inheritRead boxes grant no write right.
        assertEquals("true false", rights(l_alice, l_folder, BOB, "read", "write"));
    }

    /**
     * The create wizard adds a create step and a configure step to the three sharing steps.
     */
    @Test
    public void createWizardMakesTheFolderAndSetsTheRightsOfTheTypeChosen() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "team" + System.nanoTime();
        // Offered for alice's home, the parent of the folder that is still to be made.
        String l_wizard = l_alice.getWithStk("createFolderWizard.action", "entryName", "/alice").body;
        for (String l_tab : new String[] { "(create)", "(addusers)", "(share)", "(configure)", "(notify)" })
            assertTrue(l_wizard, l_wizard.contains(l_tab));

        // doNext from the create step moves to add users without finishing, shown by that step's
        // instruction text.
        String l_next = l_alice.postWithStk("createFolder.action", "entryName", "/alice", "folderName", l_name,
            "visitedTabs", "create", "method:doNext", "").body;
        assertTrue(l_next, l_next.contains("XM_INSTRUCT_CREATE_WIZARD_ADDUSERS"));

        // finishing on the share step: the folder is made and bob gets the editor rights
        String l_done = l_alice.postWithStk("shareFolder.action", "entryName", "/alice", "folderName", l_name,
            "visitedTabs", "create", "visitedTabs", "addusers", "visitedTabs", "share", "shareList", BOB,
            "permission.permissionState[0].principalID", BOB, "permission.permissionState[0].type", "EDITOR",
            "method:finish", "").body;
        assertTrue(l_done, l_done.contains("xy.app.hideWizard()"));
        // The EDITOR type alone, with no boxes ticked, yields read, write and delete but not the
        // permission right.
        assertEquals("true true true false", rights(l_alice, "/alice/" + l_name, BOB, "read", "write", "delete", "permiss"));
    }

    @Test
    public void limitedShareWizardKeepsToUsersNotYetSharing() throws Exception
    {
        // The limited wizard only adds people who are not yet on the folder's list.
        WebClient l_alice = login("alice");
        String l_folder = newFolder(l_alice, "limited");
        String l_wizard = l_alice.getWithStk("limitedShareWizard.action", "entryName", l_folder, "advanced", "true").body;
        // The flags travel on in the page's links (with &amp; as the HTML-escaped separator), and
        // the notify step is left out of this wizard.
        assertTrue(l_wizard, l_wizard.contains("limitedShareWizard=true&amp;advanced=true") && !l_wizard.contains("(notify)"));

        // users only: an e-mail address is no one to share with here
        String l_page = l_alice.postWithStk("addUsers.action", "entryName", l_folder, "shareWizard", "true", "limitedShareWizard", "true").body;
        // The add-users step pins the autocomplete to users only.
        assertTrue(l_page, l_page.contains("name=\"autoCompleteMode\" value=\"users\""));
        // An e-mail address is not a user ID, so the step rejects it instead of turning it into a
        // ticket.
        String l_res = l_alice.postWithStk("addUsers.action", "entryName", l_folder, "shareWizard", "true", "limitedShareWizard", "true",
            "autoCompleteMode", "users", "shareList", "carol@example.com", "method:doNext", "").body;
        assertTrue(l_res, l_res.contains("USER_NOT_FOUND"));

        // Puts bob on the list first so the next add is a duplicate.
        share(l_alice, l_folder, BOB, "read");
        l_res = l_alice.postWithStk("addUsers.action", "entryName", l_folder, "shareWizard", "true", "limitedShareWizard", "true",
            "autoCompleteMode", "users", "shareList", BOB, "method:doNext", "").body;
        // The error names the duplicate by display name and login, here "Bob (bob)".
        assertTrue(l_res, l_res.contains("XM_ERROR_USERS_ALREADY_ON_ACL") && l_res.contains("Bob (bob)"));
    }

    /**
     * Skipping the share step must not grant anything to the users listed on the add-users step.
     */
    @Test
    public void finishingWithoutTheShareStepAsksFirstAndSetsNoRights() throws Exception
    {
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        // The folder does not exist yet; the create step's fields in l_wizard make it as part of
        // finishing.
        String l_name = "unset" + System.nanoTime();
        // Base parameters reused for all three posts; with() appends the step choice or the extra
        // visited tab.
        String[] l_wizard = { "entryName", "/alice", "folderName", l_name, "visitedTabs", "create", "visitedTabs", "addusers",
            "shareList", BOB };
        // Finishing from add users, with share never visited, answers with a client-side confirm
        // that points at the dialog, HTML-escaped as &quot;.
        String l_res = l_alice.postWithStk("addUsers.action", with(l_wizard, "method:finish", "")).body;
        assertTrue(l_res, l_res.contains("xy.app.confirm(&quot;/sharingConfimPermissNotSet.action&quot;)"));

        // The dialog's form posts back to the share action's finish method.
        String l_dialog = l_alice.postWithStk("sharingConfimPermissNotSet.action", l_wizard).body;
        assertTrue(l_dialog, l_dialog.contains("XM_MESSAGE_CONFIRM_PERMISSIONS_NOT_SET") && l_dialog.contains("action=\"shareFolder!finish.action\""));

        // Adding confirm to the visited steps is what lets finish go through; without it the same
        // post would ask again.
        l_res = l_alice.postWithStk("shareFolder!finish.action", with(l_wizard, "visitedTabs", "confirm")).body;
        assertTrue(l_res, l_res.contains("xy.app.hideWizard()"));
        // Alice owns the new folder; bob, though listed in shareList, got no rights because no
        // permission row was sent.
        assertTrue(canRead(l_alice, "/alice/" + l_name));
        assertFalse(canRead(l_bob, "/alice/" + l_name));
    }

    /**
     * An outside address can't hold rights directly, so finishing turns it into a ticket
     * principal.
     */
    @Test
    public void anOutsideAddressGetsATicketAfterTheNoMailConfirmation() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_folder = newFolder(l_alice, "ticketed");
        // Ticket name made unique so the later page search can't match an older run's ticket.
        String l_ticket = "t" + System.nanoTime();
        String[] l_wizard = { "entryName", l_folder, "shareWizard", "true", "visitedTabs", "addusers", "visitedTabs", "share",
            "shareList", "carol@example.com", "permission.permissionState[0].emailAddress", "carol@example.com",
            "permission.permissionState[0].read", "true", "ticketModel.ticketName", l_ticket };
        // No mail is being sent for the ticket, so the first finish stops to ask.
        String l_res = l_alice.postWithStk("shareFolder!finish.action", l_wizard).body;
        assertTrue(l_res, l_res.contains("/sharingConfirmTicketNoEmail.action"));
        // The confirm action renders its message from the same parameters.
        assertTrue(l_alice.postWithStk("sharingConfirmTicketNoEmail.action", l_wizard).body.contains("XM_MESSAGE_CONFIRM_TICKET_NO_EMAIL"));

        // Same confirm-step pattern as for unset permissions: the extra visitedTabs value lets the
        // finish proceed.
        l_res = l_alice.postWithStk("shareFolder!finish.action", with(l_wizard, "visitedTabs", "confirm")).body;
        assertTrue(l_res, l_res.contains("xy.app.hideWizard()"));
        String l_acl = l_alice.getWithStk("shareFolder.action", "entryName", l_folder).body;
        // The share page then lists the ticket by its name and as a ticket-type principal.
        assertTrue(l_acl, l_acl.contains(l_ticket) && l_acl.contains("XM_LABEL_PRINCIPAL_TYPE_TICKET"));
    }

    @Test
    public void theWizardsFormsRefuseMismatchedTicketPasswordsAndANegativeQuota() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_folder = newFolder(l_alice, "checked");
        // doNext with an outside address reaches the share step, whose form then holds ticket
        // fields.
        String l_share = l_alice.postWithStk("addUsers.action", "entryName", l_folder, "shareWizard", "true", "visitedTabs", "addusers",
            "shareList", "erin@example.com", "method:doNext", "").body;
        // Re-posts the share page's own form with its pre-filled fields, changing only the two
        // password fields, so the mismatch is the only fault in the post.
        String l_res = WebClient.form(l_share, "shareFolder.action").set("ticketModel.password", "abc")
            .set("ticketModel.confirmPassword", "xyz").choose("method:finish", null).post(l_alice).body;
        // Validation stops the post before the ticket confirm would be asked for.
        assertTrue(l_res, l_res.contains("PASSWORDS_DONT_EQUAL") && !l_res.contains("xy.app.confirm("));
        // A refused post must leave no ticket principal on the folder.
        assertFalse(l_alice.getWithStk("shareFolder.action", "entryName", l_folder).body.contains("XM_LABEL_PRINCIPAL_TYPE_TICKET"));

        String l_configure = l_alice.getWithStk("configureSettings.action", "entryName", l_folder).body;
        // Same pattern on the settings form: everything as served except a negative quota.
        l_res = WebClient.form(l_configure, "configureSettings.action").set("quotaSize", "-5").choose("method:finish", null)
            .post(l_alice).body;
        assertTrue(l_res, l_res.contains("invalid.fieldvalue.quotaSize"));
        // Whole-page equality shows that nothing from the refused post was stored.
        assertEquals(l_configure, l_alice.getWithStk("configureSettings.action", "entryName", l_folder).body);
    }

    @Test
    public void aSharerWithoutThePermissionRightHandsOnOnlyTheRightsHeHolds() throws Exception
    {
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        String l_folder = newFolder(l_alice, "reshare");
        share(l_alice, l_folder, BOB, "read");

        // Asking for read plus write fails as a whole: admin ends up with no right at all, not
        // even read.
        String l_res = share(l_bob, l_folder, "admin@default", "read", "write");
        assertTrue(l_res, l_res.contains("error.EntryPermissionDenied"));
        assertEquals("false", rights(l_alice, l_folder, "admin@default", "read"));

        // Read alone is within bob's own rights, so it goes through.
        l_res = share(l_bob, l_folder, "admin@default", "read");
        assertTrue(l_res, l_res.contains("XM_MESSAGE_SHARING_SUCCESS"));
        assertEquals("true false", rights(l_alice, l_folder, "admin@default", "read", "write"));

        // nobody of that ID
        l_res = share(l_alice, l_folder, "nobody@default", "read");
        // An unknown principal ID is reported instead of being silently dropped.
        assertTrue(l_res, l_res.contains("USER_NOT_FOUND"));
    }

    //------------------------------------------------------------------ shared folders

    @Test
    public void createFolderChecksTheName() throws Exception
    {
        // Makes an existing name for the third case.
        WebClient l_alice = login("alice");
        String l_folder = newFolder(l_alice, "named");
        // Strips the seven-character "/alice/" prefix to get the bare folder name.
        String l_name = l_folder.substring("/alice/".length());
        // Each row pairs a folderName value with the error it must produce: blank, a name with a
        // separator, and the name already taken.
        for (String[] l_case : new String[][] { { "  ", "MUST_SPECIFY_DIRECTORY_NAME" }, { "a/b", "INVALID_NAME" },
            { l_name, "DIRECTORY_EXISTS" } })
        {
            // doNext runs the create step's checks without finishing the wizard.
            String l_res = l_alice.postWithStk("createFolder.action", "entryName", "/alice", "folderName", l_case[0],
                "visitedTabs", "create", "method:doNext", "").body;
            // Besides the error, the refused name must be cleared from the redisplayed field.
            assertTrue(l_case[1] + ": " + l_res, l_res.contains(l_case[1]) && l_res.contains("name=\"folderName\" value=\"\""));
        }
    }

    @Test
    public void configureSettingsStoresTheFolderDefaults() throws Exception
    {
        // Each setting is written through the finish method and then read back from a fresh GET of
        // the same form.
        WebClient l_alice = login("alice");
        String l_folder = newFolder(l_alice, "configured");
        // Matches the select named defaultLogging whose first option, true, is selected; \s*
        // allows the newline between the tags.
        Pattern l_loggingOn = Pattern.compile("name=\"defaultLogging\">\\s*<option value=\"true\" selected");
        assertFalse(l_loggingOn.matcher(l_alice.getWithStk("configureSettings.action", "entryName", l_folder).body).find());
        // Logging, subscription event and frequency are set in one post.
        String l_res = l_alice.postWithStk("configureSettings.action", "entryName", l_folder, "visitedTabs", "configure",
            "defaultLogging", "true", "subscribeEvents", "changeEvent", "eventFrequency", "eventOccurs", "method:finish", "").body;
        // The configure step, run outside a wizard, answers with an empty callback function
        // instead of closing a wizard.
        assertTrue(l_res, l_res.contains("<pre id=\"callback\">function() {}"));
        assertTrue(l_loggingOn.matcher(l_alice.getWithStk("configureSettings.action", "entryName", l_folder).body).find());

        // the folder's quota (MB)
        l_alice.postWithStk("configureSettings.action", "entryName", l_folder, "visitedTabs", "configure", "quotaSize", "5", "method:finish", "");
        assertTrue(l_alice.getWithStk("configureSettings.action", "entryName", l_folder).body.contains("name=\"quotaSize\" value=\"5\""));

        // versioning is switched on, and off again
        Pattern l_versioningOn = Pattern.compile("name=\"defaultVersioning\">\\s*<option value=\"true\" selected");
        assertFalse(l_versioningOn.matcher(l_alice.getWithStk("configureSettings.action", "entryName", l_folder).body).find());
        // Turns versioning on, then off, checking after each post that the selected option follows
        // the value.
        for (String l_value : new String[] { "true", "false" })
        {
            l_alice.postWithStk("configureSettings.action", "entryName", l_folder, "visitedTabs", "configure", "defaultVersioning", l_value,
                "method:finish", "");
            // String.valueOf of find() turns the match into "true" or "false" to compare with the
            // value posted.
            assertEquals(l_value, String.valueOf(l_versioningOn.matcher(l_alice.getWithStk("configureSettings.action", "entryName",
                l_folder).body).find()));
        }
    }

    @Test
    public void classifyFolderSetsTheAllowedClassesAndRefusesAnUnfillableDefault() throws Exception
    {
        // Admin runs this test, and the create wizard offers it a classify step; the default class
        // has to be one whose mandatory properties can be filled.
        WebClient l_admin = login("admin");
        String l_name = "classes" + System.nanoTime();
        assertTrue(l_admin.getWithStk("createFolderWizard.action", "entryName", "/admin").body.contains("(classify)"));
        // Two allowed classes, each sent as its own docClasses pair.
        String[] l_wizard = { "entryName", "/admin", "folderName", l_name, "visitedTabs", "create", "visitedTabs", "classify",
            "docClasses", "Invoice", "docClasses", "Memo" };

        // Invoice has mandatory properties without a default value
        String l_res = l_admin.postWithStk("classifyFolder.action", with(l_wizard, "defaultDocClass", "Invoice", "method:finish", "")).body;
        // The finish is refused, so the folder is not made with this default.
        assertTrue(l_res, l_res.contains("error.InvalidDefaultDocClass"));

        // Memo as the default is accepted and the wizard closes.
        l_res = l_admin.postWithStk("classifyFolder.action", with(l_wizard, "defaultDocClass", "Memo", "method:finish", "")).body;
        assertTrue(l_res, l_res.contains("xy.app.hideWizard()"));
        String l_page = l_admin.getWithStk("classifyFolder.action", "entryName", "/admin/" + l_name).body;
        // Both chosen classes appear selected on the folder's classify page.
        assertTrue(l_page, l_page.contains("<option value=\"Invoice\" selected=\"selected\">") && l_page.contains("<option value=\"Memo\" selected=\"selected\">"));
        // A class that was not chosen is still offered, but unselected.
        assertTrue(l_page.contains("<option value=\"Contract\">"));
    }

    //------------------------------------------------------------------ notify

    @Test
    public void notifyingBobAfterTheConfirmationMailsHimAndLetsHimRead() throws Exception
    {
        // The file gets a confirmation step because bob lacks read on it.
        WebClient l_alice = login("alice");
        // Path of the file that the upload below puts into the new folder.
        String l_file = newFolder(l_alice, "notified") + "/note.txt";
        // The upload action takes the folder, so everything from the last slash on is cut from the
        // file's path; the stk token goes in the query string by hand.
        l_alice.upload("simpleUpload.action?entryName=" + l_file.substring(0, l_file.lastIndexOf('/')) + "&stk=" + l_alice.getStk(),
            "note.txt", "for bob".getBytes(StandardCharsets.UTF_8));
        // A unique subject lets WebClient.mail pick out this test's mail among older ones.
        String l_subject = "Look " + System.nanoTime();
        String[] l_form = { "entryName", l_file, "visitedTabs", "notify", "notify.toList", BOB, "notify.subject", l_subject,
            "notify.body", "Hello" };

        // bob cannot read the file yet: the confirmation lists him
        String l_res = l_alice.postWithStk("notifySharing.action", with(l_form, "method:doFinishWithConfirm", "")).body;
        assertTrue(l_res, l_res.contains("<ul id=\"usersToBeGivenReadPermission\"><li>Bob (bob)</li>"));
        assertTrue(l_res.contains("name=\"userIDSToBeGivenReadPermission\" value=\"" + BOB + "\""));
        // Nothing is mailed until the confirmation is answered.
        assertNull(WebClient.mail(l_subject));

        // Answering with bob's ID both grants him read and sends the mail.
        l_res = l_alice.postWithStk("notifySharingConfirm.action", with(l_form, "userIDSToBeGivenReadPermission", BOB,
            "method:finishAndHide", "")).body;
        assertTrue(l_res, l_res.contains("this.hide()"));
        String l_mail = WebClient.mail(l_subject);
        assertNotNull(l_mail);
        assertTrue(l_mail, l_mail.contains("To: bob@example.com") && l_mail.contains("Reply-To: alice@example.com"));
        // The mail carries a subscribe link for the exact file.
        assertTrue(l_mail, l_mail.contains("/subscribeBookmark.action?entryName=" + l_file));

        // bob follows the file's link in the mail: he logs in and is sent on to the file's content
        Matcher l_link = Pattern.compile(Pattern.quote(WebClient.BASE) + "/(webview/_xy-\\w+)").matcher(l_mail);
        assertTrue(l_mail, l_link.find());
        WebClient l_reader = new WebClient();
        // Unauthenticated, the link shows the login page with the link's action stored as where to
        // go next.
        assertTrue(l_reader.get(l_link.group(1)).body.contains("name=\"nextAction\" value=\"" + l_link.group(1) + ".action\""));
        // Logging in with nextAction redirects; location holds the target instead of the followed
        // page.
        String l_next = l_reader.post(WebClient.LOGIN, "username", "bob", "password", "bob", "nextAction", l_link.group(1) + ".action").location;
        // Drops the base and its slash to get a path relative to the client, then reads one more
        // redirect.
        l_next = l_reader.send("GET", l_next.substring(WebClient.BASE.length() + 1), null, null).location;
        // The chain ends at the file's WebDAV address, and the content read there is what alice
        // uploaded.
        assertEquals(WebClient.BASE + "/webdav" + l_file, l_next);
        assertEquals("for bob", l_reader.get("webdav" + l_file).body);
    }

    @Test
    public void theNotifyStepOfTheShareWizardMailsATicketToAnOutsideAddress() throws Exception
    {
        // Outside the shared wizard state, the ticket here is made when the notify step finishes,
        // not on the share step.
        WebClient l_alice = login("alice");
        String l_folder = newFolder(l_alice, "wizardmail");
        String l_subject = "Wizard " + System.nanoTime();
        String[] l_wizard = { "entryName", l_folder, "shareWizard", "true", "visitedTabs", "addusers", "visitedTabs", "share",
            "shareList", "carol@example.com", "permission.permissionState[0].emailAddress", "carol@example.com",
            "permission.permissionState[0].read", "true" };
        // doNext from the share step reaches the notify step with the outside address already
        // filled in as recipient.
        String l_notify = l_alice.postWithStk("shareFolder.action", with(l_wizard, "method:doNext", "")).body;
        assertTrue(l_notify, l_notify.contains("action=\"notifySharing.action\"") && l_notify.contains("name=\"notify.toList\" value=\"carol@example.com\""));

        // emailEnabled makes finish mail the ticket link instead of stopping at the no-mail
        // confirmation.
        String l_res = l_alice.postWithStk("notifySharing.action", with(l_wizard, "visitedTabs", "notify", "emailEnabled", "true",
            "notify.toList", "carol@example.com", "notify.subject", l_subject, "notify.body", "Hi", "method:finish", "")).body;
        assertTrue(l_res, l_res.contains("xy.app.hideWizard()"));
        String l_mail = WebClient.mail(l_subject);
        // The mail check comes first inside one assert, so a missing mail fails the assert instead
        // of throwing.
        assertTrue(l_mail, l_mail != null && l_mail.contains("To: carol@example.com") && l_mail.contains("HTML_TICKET_NOTIFY_LINK"));
        assertTrue(l_alice.getWithStk("shareFolder.action", "entryName", l_folder).body.contains("XM_LABEL_PRINCIPAL_TYPE_TICKET"));
    }

    @Test
    public void notifyRefusesBadOrMissingRecipients() throws Exception
    {
        // Two bad inputs: a recipient that is no address or user, and no recipient at all.
        WebClient l_alice = login("alice");
        String l_res = l_alice.postWithStk("notifySharing.action", "entryName", "/alice", "visitedTabs", "notify",
            "notify.toList", "not-an-address", "notify.subject", "s", "method:doFinishWithConfirm", "").body;
        // An unusable recipient surfaces as a denied notification.
        assertTrue(l_res, l_res.contains("error.NotifyPermissionDenied"));
        l_res = l_alice.postWithStk("notifySharing.action", "entryName", "/alice", "visitedTabs", "notify",
            "notify.subject", "s", "method:doFinishWithConfirm", "").body;
        assertTrue(l_res, l_res.contains("XM_ERROR_NOTIFICATION_NO_RECIPIENT"));
    }

    @Test
    public void notifyTicketMailsTheTicketLinkFromTheStandaloneDialog() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_folder = newFolder(l_alice, "ticketmail");
        // Creates a ticket for an outside address by finishing the share step with the confirm
        // step already visited.
        l_alice.postWithStk("shareFolder!finish.action", "entryName", l_folder, "shareWizard", "true", "visitedTabs", "addusers",
            "visitedTabs", "share", "visitedTabs", "confirm", "permission.permissionState[0].emailAddress", "dave@example.com",
            "permission.permissionState[0].read", "true");
        // Ticket principal IDs show on the share page as TICKET-<digits>@default; the first one
        // found is the ticket just made.
        Matcher l_m = Pattern.compile("TICKET-\\d+@default").matcher(l_alice.getWithStk("shareFolder.action", "entryName", l_folder).body);
        assertTrue(l_m.find());

        // With emailTicketOnly and a ticket ID, the standalone dialog points at the ticket mail
        // action; without them it points at the sharing notify action.
        String l_tabs = l_alice.getWithStk("notifyStandalone.action", "entryName", l_folder, "emailTicketOnly", "true", "ticketID", l_m.group()).body;
        assertTrue(l_tabs, l_tabs.contains("/notifyTicket.action?entryName=" + l_folder));
        assertTrue(l_alice.getWithStk("notifyStandalone.action", "entryName", l_folder).body.contains("/notifySharing.action?entryName="));

        String l_subject = "Ticket " + System.nanoTime();
        // Standalone mode with the ticket ID and the folder as the files list sends one mail and
        // hides the dialog.
        String l_res = l_alice.postWithStk("notifyTicket.action", "entryName", l_folder, "standaloneEmailMode", "true", "ticketID", l_m.group(),
            "files", l_folder, "notify.toList", "dave@example.com", "notify.subject", l_subject, "notify.body", "Hi", "method:finish", "").body;
        assertTrue(l_res, l_res.contains("this.hide()"));
        String l_mail = WebClient.mail(l_subject);
        // The text part carries the ticket link: a webview path with a ticket query parameter
        // starting with t_.
        assertTrue(l_mail, l_mail != null && l_mail.contains("To: dave@example.com")
            && Pattern.compile("TEXT_TICKET_NOTIFY_LINK \\[\\S+/webview/_xy-\\w+\\?ticket=t_\\w+").matcher(l_mail).find());
    }

    @Test
    public void theShareLoginTakesBobOrAVisitorToTheSharedFile() throws Exception
    {
        WebClient l_alice = login("alice");
        // The path begins with "/alice/", so substring(7) below gives the bare file name for the
        // upload.
        String l_file = "/alice/s" + System.nanoTime() + ".txt";
        l_alice.upload("simpleUpload.action?entryName=/alice&stk=" + l_alice.getStk(), l_file.substring(7), "shared text".getBytes(StandardCharsets.UTF_8));
        // alice mails bob and visitors with her own mail client: bob may read, the visitors get a ticket
        String l_form = l_alice.getWithStk("nativeClientSharing.action", "entryName", l_file).body;
        // The form as served, with the user type and bob's principal ID set; the result is a
        // mailto call for the page to open.
        String l_res = WebClient.form(l_form, "nativeClientSharing.action").set("nativeEmailClientModel.userType", "2")
            .set("nativeEmailClientModel.principalIds", BOB).choose("method:finish", null).post(l_alice).body;
        assertTrue(l_res, l_res.contains("sendNativeClientEmail(&quot;mailto:bob@example.com?"));
        // the share login link in the mail's body
        Matcher l_m = Pattern.compile("/(webview/sharelogin\\.action%3FsharedFileID%3D\\w+%26ticketID%3D\\w+)").matcher(l_res);
        assertTrue(l_res, l_m.find());
        // Decoding gives a relative path with sharedFileID and ticketID parameters that a new
        // client can GET.
        String l_shareLogin = URLDecoder.decode(l_m.group(1), "UTF-8");

        WebClient l_bob = new WebClient();
        // A fresh client loads the share login, posts bob's credentials through that page's login
        // form and follows the redirect to the file's content.
        l_res = l_bob.follow(WebClient.form(l_bob.get(l_shareLogin).body, WebClient.LOGIN).set("username", "bob").set("password", "bob")
            .post(l_bob)).body;
        assertEquals("shared text", l_res);

        WebClient l_visitor = new WebClient();
        // A client that does not log in gets a ticket link on the same page instead, which leads
        // to the same content.
        Matcher l_link = Pattern.compile("id=\"ticketLink\" href=\"([^\"]+)\"").matcher(l_visitor.get(l_shareLogin).body);
        assertTrue(l_link.find());
        assertEquals("shared text", l_visitor.follow(l_visitor.open(l_link.group(1))).body);
    }

    @Test
    public void findUsersDialogsSearchUsersOrAlsoAddresses() throws Exception
    {
        WebClient l_alice = login("alice");
        // The find-users dialog echoes its title and restricts the search to users when groups are
        // excluded.
        String l_res = l_alice.getWithStk("findUsersModal.action", "title", "FIND_USER", "includeGroups", "false").body;
        assertTrue(l_res, l_res.contains("<h1 id=\"title\">FIND_USER</h1>") && l_res.contains("autoCompleteMode=users\">XM_LABEL_FIND_USER<"));
        // The notify variant searches e-mail addresses too and echoes the ticket-details flag.
        l_res = l_alice.getWithStk("notifyAddUser.action", "ticketsDetailsMode", "true").body;
        assertTrue(l_res, l_res.contains("autoCompleteMode=emailUsers\">XM_LABEL_FIND_USER_GROUP<") && l_res.contains("<p id=\"ticketsDetailsMode\">true"));
    }

    //------------------------------------------------------------------ the user's own mail client

    @Test
    public void theChosenMailClientDecidesHowTheMailtoLinkIsWritten() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_folder = newFolder(l_alice, "native");
        // The client list on the chooser page must include the value posted next.
        assertTrue(l_alice.getWithStk("chooseEmailClient.action").body.contains("<option value=\"Outlook\" >"));
        WebClient.Response l_res = l_alice.postWithStk("chooseEmailClient!apply.action", "emailClient", "Outlook");
        assertTrue(l_res.body, l_res.body.contains("this.hide()"));
        // The choice is kept as a cookie in the client, which is what the later requests send
        // back.
        assertEquals("Outlook", l_alice.getCookies().get("BridelinEmailClient"));

        // the staff group stands for its members; Outlook takes ";" between addresses
        String l_body = l_alice.postWithStk("nativeClientSharing.action", "entryName", l_folder, "numfiles", "1", "file0", l_folder,
            "visitedTabs", "nativeClient", "nativeEmailClientModel.userType", "0", "nativeEmailClientModel.principalIds", "staff@default",
            "method:finish", "").body;
        assertTrue(l_body, l_body.contains("xy.ncs.sendNativeClientEmail(&quot;mailto:alice@example.com;bob@example.com?subject=NOTIFY_SUBJECT"));
        // Sending through the user's own client still grants read to the group's members.
        assertTrue(canRead(login("bob"), l_folder));

        // Without the cookie the default client is used, which joins addresses with commas.
        l_alice.getCookies().remove("BridelinEmailClient");
        l_body = l_alice.postWithStk("nativeClientSharing.action", "entryName", l_folder, "numfiles", "1", "file0", l_folder,
            "visitedTabs", "nativeClient", "nativeEmailClientModel.userType", "0", "nativeEmailClientModel.principalIds", "staff@default",
            "method:finish", "").body;
        assertTrue(l_body, l_body.contains("mailto:alice@example.com,bob@example.com?"));
    }

    @Test
    public void displayEmailShowsTheMailAndCloses() throws Exception
    {
        WebClient l_alice = login("alice");
        // Each field is echoed back into its own element for display.
        String l_res = l_alice.getWithStk("displayEmail.action", "toList", "bob@example.com", "subject", "Hi", "mailtoBody", "Text").body;
        assertTrue(l_res, l_res.contains("<dd id=\"toList\">bob@example.com</dd>") && l_res.contains("<pre id=\"mailtoBody\">Text</pre>"));
        assertTrue(l_res.contains("action=\"displayEmail!finish.action\""));
        // Finishing just closes the current panel.
        assertTrue(l_alice.postWithStk("displayEmail!finish.action").body.contains("xy.app.swapPanel.getCurrent().hide()"));
    }

    //------------------------------------------------------------------ subscribing and bookmarks

    @Test
    public void bobSubscribesToAndBookmarksWhatAliceShared() throws Exception
    {
        // Bob saves a bookmark and a subscription for a folder alice shared, checking first the
        // expiry validation and then where bookmarks land.
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        String l_folder = newFolder(l_alice, "subscribed");
        share(l_alice, l_folder, BOB, "read");
        String l_name = "bm" + System.nanoTime();
        // Index 7 holds the bookmark name and index 9 the location path; the clone below edits
        // those two slots.
        String[] l_form = { "entryName", l_folder, "subAction", "save", "bookmark", "1", "bookmarkName", l_name, "locationPath", "/",
            "subscribe", "1", "subscriptions", "1", "notificationType", "1" };

        // Rows of expiry text and the error each must give: empty, unparseable, and a date already
        // past.
        for (String[] l_case : new String[][] { { "", "XM_SUBSCRIPTION_EXPIRE_DATE_EMPTY" }, { "soon", "XM_SUBSCRIPTION_EXPIRE_DATE_INVALID" },
            { "1/1/2000", "XM_SUBSCRIPTION_EXPIRE_DATE_PAST" } })
        {
            String l_res = l_bob.postWithStk("subscribeBookmark!processForm.action", with(l_form, "expirationText", l_case[0])).body;
            assertTrue(l_case[1] + ": " + l_res, l_res.contains("<div id=\"errorMessage\">" + l_case[1]));
        }
        // A refused form saves no bookmark.
        assertFalse(l_bob.getWithStk("manageBookmarks.action").body.contains(l_name));

        // expiration "true" with empty text passes the expiry check, and the save answers with a
        // redirect instead of a page.
        WebClient.Response l_res = l_bob.postWithStk("subscribeBookmark!processForm.action", with(l_form, "expiration", "true", "expirationText", ""));
        assertEquals(302, l_res.status);
        // The redirect target carries the folder path with each slash encoded as %2F.
        assertTrue(l_res.location, l_res.location.contains("/fileManager.action?entryName=" + l_folder.replace("/", "%2F")));
        // The bookmark list is JSON inside the HTML, so &quot; is turned back into quotes before
        // searching.
        String l_json = l_bob.getWithStk("manageBookmarks.action").body.replace("&quot;", "\"");
        assertTrue(l_json, l_json.contains("\"fullPath\":\"" + l_folder + "\"") && l_json.contains("\"displayName\":\"" + l_name + "\""));

        // a bookmark goes into the bookmark folder that its location path names
        String l_bookmarks = "f" + System.nanoTime();
        l_bob.postWithStk("editBookmark!dispatch.action", "subaction", "CREATE_BOOKMARK_FOLDER", "displayName", l_bookmarks, "locationPath", "/");
        // A clone leaves l_form unchanged; only the name (index 7) and the location path (index 9)
        // are replaced for the second bookmark.
        String[] l_inFolder = l_form.clone();
        l_inFolder[7] = l_name + "f";
        // A location path of "/name/" places the bookmark inside the bookmark folder just made.
        l_inFolder[9] = "/" + l_bookmarks + "/";
        l_bob.postWithStk("subscribeBookmark!processForm.action", with(l_inFolder, "expiration", "true", "expirationText", ""));
        l_json = l_bob.getWithStk("manageBookmarks.action").body.replace("&quot;", "\"");
        // The bookmark must sit in the folder's contents array, and the folder's display name
        // follows that array; [^\]]* keeps the match inside the one array.
        assertTrue(l_json, Pattern.compile("\"contents\":\\[\\{\"fullPath\":\"" + l_folder + "\",[^\\]]*\"displayName\":\"" + l_name
            + "f\"[^\\]]*\\],\"displayName\":\"" + l_bookmarks + "\"").matcher(l_json).find());
    }

    @Test
    public void editBookmarkCreatesMovesRenamesAndDeletes() throws Exception
    {
        // Runs each edit subaction through one dispatch action, checking its success or error
        // message key.
        WebClient l_bob = login("bob");
        String l_folder = "f" + System.nanoTime();
        assertTrue(l_bob.postWithStk("editBookmark!dispatch.action", "subaction", "CREATE_BOOKMARK_FOLDER", "displayName", l_folder,
            "locationPath", "/").body.contains("XM_MESSAGE_CREATE_BOOKMARK_FOLDER_SUCCESS"));
        assertTrue(l_bob.postWithStk("editBookmark!dispatch.action", "subaction", "CREATE_BOOKMARK", "displayName", l_folder + "b",
            "fullPath", "/bob", "locationPath", "/").body.contains("XM_BOOKMARK_CREATE_SUCCESS"));
        // Bob cannot read /admin, so a bookmark to it is refused.
        assertTrue(l_bob.postWithStk("editBookmark!dispatch.action", "subaction", "CREATE_BOOKMARK", "displayName", "x",
            "fullPath", "/admin", "locationPath", "/").body.contains("BOOKMARK_TARGET_CANT_READ"));
        // A location path naming no bookmark folder is refused.
        assertTrue(l_bob.postWithStk("editBookmark!dispatch.action", "subaction", "CREATE_BOOKMARK", "displayName", "x",
            "fullPath", "/bob", "locationPath", "/nowhere/").body.contains("XM_ERROR_INVALID_BOOKMARK_LOCATION"));

        // IDs are read back from the bookmark list because the create responses only give
        // messages.
        String l_folderID = bookmarkID(l_bob, l_folder);
        String l_bookmarkID = bookmarkID(l_bob, l_folder + "b");
        assertTrue(l_bob.postWithStk("editBookmark!dispatch.action", "subaction", "MOVE_BOOKMARK_ITEMS", "bookmarkID", l_bookmarkID,
            "locationPath", "/" + l_folder + "/").body.contains("XM_MESSAGE_MOVE_BOOKMARK_ITEMS_SUCCESS"));
        // A folder cannot be moved into itself.
        assertTrue(l_bob.postWithStk("editBookmark!dispatch.action", "subaction", "MOVE_BOOKMARK_ITEMS", "bookmarkID", l_folderID,
            "locationPath", "/" + l_folder + "/").body.contains("XM_ERROR_BOOKMARK_ILLEGAL_MOVE_TARGET"));
        // The edit form for a bookmark switches the subaction to EDIT_BOOKMARK and keeps its
        // target path.
        String l_edit = l_bob.getWithStk("editBookmark.action", "subaction", "EDIT_BOOKMARK_ITEM", "bookmarkID", l_bookmarkID).body;
        assertTrue(l_edit, l_edit.contains("name=\"subaction\" value=\"EDIT_BOOKMARK\"") && l_edit.contains("name=\"fullPath\" value=\"/bob\""));
        assertTrue(l_bob.postWithStk("editBookmark!dispatch.action", "subaction", "EDIT_BOOKMARK", "bookmarkID", l_bookmarkID,
            "displayName", l_folder + "renamed", "fullPath", "/bob").body.contains("XM_BOOKMARK_EDIT_SUCCESS"));

        String l_json = l_bob.getWithStk("manageBookmarks.action").body.replace("&quot;", "\"");
        // After the move and rename, the folder's contents hold the bookmark with its ID and new
        // name, in that key order.
        assertTrue(l_json, l_json.contains("\"contents\":[{\"fullPath\":\"/bob\",\"bookmarkID\":" + l_bookmarkID + ",\"displayName\":\"" + l_folder + "renamed\""));
        // Deleting the folder also removes the bookmark moved into it, whose name starts with the
        // folder's name, so the next check covers both.
        assertTrue(l_bob.postWithStk("deleteBookmarks!delete.action", "bookmarkID", l_folderID).body.contains("XM_BOOKMARK_DELETE_SUCCESS"));
        assertFalse(l_bob.getWithStk("manageBookmarks.action").body.contains(l_folder));
        // A second delete of the same ID reports an error instead of succeeding.
        assertTrue(l_bob.postWithStk("deleteBookmarks!delete.action", "bookmarkID", l_folderID).body.contains("BOOKMARK_ERROR_OCCURRED"));
    }

    //------------------------------------------------------------------ helpers

    private static WebClient login(String p_user) throws Exception
    {
        // Every test user's password equals its login name.
        WebClient l_client = new WebClient();
        l_client.login(p_user, p_user);
        return l_client;
    }

    /** Makes a new folder in alice's home through the create-folder step; returns its name. */
    private static String newFolder(WebClient p_alice, String p_prefix) throws Exception
    {
        // The nanoTime suffix keeps names apart across runs against the same server, which would
        // otherwise report DIRECTORY_EXISTS.
        String l_name = p_prefix + System.nanoTime();
        // Finishes straight from the create step, so the folder is made without sharing anything.
        String l_res = p_alice.postWithStk("createFolder.action", "entryName", "/alice", "folderName", l_name,
            "visitedTabs", "create", "method:finish", "").body;
        assertTrue(l_res, l_res.contains("xy.app.hideWizard()"));
        return "/alice/" + l_name;
    }

    /** Shares the entry with one principal, outside the wizard, with the rights named. */
    private static String share(WebClient p_client, String p_entry, String p_principal, String... p_rights) throws Exception
    {
        // A growable copy, since Arrays.asList alone has a fixed size and the rights are appended
        // below.
        List<String> l_params = new ArrayList<String>(Arrays.asList("entryName", p_entry, "visitedTabs", "share",
            "permission.permissionState[0].principalID", p_principal, "method:finish", ""));
        // Each right becomes one ticked box for the only row, e.g. rights read and write add four
        // entries to the base eight.
        for (String l_right : p_rights)
            l_params.addAll(Arrays.asList("permission.permissionState[0]." + l_right, "true"));
        // The response is returned unchecked so callers can assert success or a specific error.
        return p_client.postWithStk("shareFolder.action", l_params.toArray(new String[0])).body;
    }

    /** @return "true"/"false" for each right the principal has on the entry, as the share page shows them */
    private static String rights(WebClient p_owner, String p_entry, String p_principal, String... p_rights) throws Exception
    {
        // Reads the owner's view of the share page, where each principal is a numbered
        // permissionState row.
        String l_page = p_owner.getWithStk("shareFolder.action", "entryName", p_entry).body;
        // Finds the row whose principalID hidden field holds this principal and captures its
        // prefix, e.g. permission.permissionState[1].
        Matcher l_m = Pattern.compile("name=\"(permission\\.permissionState\\[\\d+\\])\\.principalID\" value=\"" + Pattern.quote(p_principal) + "\"").matcher(l_page);
        StringBuilder l_ret = new StringBuilder();
        for (String l_right : p_rights)
        {
            // A principal with no row on the page gets false for every right.
            boolean l_set = false;
            // find(0) resets the matcher and searches from the page start, so each right reuses
            // the same first matching row.
            if (l_m.find(0))
                l_set = l_page.contains("name=\"" + l_m.group(1) + "." + l_right + "\" value=\"true\" checked");
            // Joins with single spaces, e.g. read and write yield "true false".
            l_ret.append(l_ret.length() > 0 ? " " : "").append(l_set);
        }
        return l_ret.toString();
    }

    private static boolean canRead(WebClient p_client, String p_entry) throws Exception
    {
        // The subscribe page serves as a read probe: it shows the cannot-read marker when the
        // entry is not readable for this user.
        return !p_client.getWithStk("subscribeBookmark.action", "entryName", p_entry).body.contains(NOT_READABLE);
    }

    private static String bookmarkID(WebClient p_client, String p_name) throws Exception
    {
        // The bookmark JSON is HTML-escaped in the page, hence the &quot; replacement before
        // matching.
        String l_json = p_client.getWithStk("manageBookmarks.action").body.replace("&quot;", "\"");
        // An empty bookmark folder has "contents":[] between its ID and its name, so that part is
        // optional; a folder with contents does not match.
        Matcher l_m = Pattern.compile("\"bookmarkID\":(\\d+),(\"contents\":\\[\\],)?\"displayName\":\"" + Pattern.quote(p_name) + "\"").matcher(l_json);
        // Fails the test with the whole list when the name is not found, instead of returning
        // null.
        assertTrue(l_json, l_m.find());
        return l_m.group(1);
    }

    private static String[] with(String[] p_params, String... p_more)
    {
        // copyOf pads the new tail with nulls, which the arraycopy then fills with the extra
        // pairs, e.g. 4 entries plus 2 give 6.
        String[] l_all = Arrays.copyOf(p_params, p_params.length + p_more.length);
        System.arraycopy(p_more, 0, l_all, p_params.length, p_more.length);
        return l_all;
    }
}
