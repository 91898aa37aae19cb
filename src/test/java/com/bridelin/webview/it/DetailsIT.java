/*
 * Drives the web application's details panels end to end over HTTP, as logged-in test users and as
 * anonymous visitors. Each test logs in through as(), creates its own uniquely named file or
 * folder with upload() or folder(), and then calls panel actions through get() and post(). Those
 * helpers put the entry's full name first among the parameters and send the request through the
 * client's stk-carrying calls. Results are read back from the returned HTML with regex helpers:
 * text() reads one element by id, all() collects every match, and callback() reads the message an
 * action hands back. Tests that change shared folder settings undo them in finally blocks.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The details panels of a file or folder, over HTTP. */
public class DetailsIT
{
    /**
     * The prefix of the indexed form fields for a class's properties. Row n is ROW + "[n]"
     * followed by propertyName, dataType, mandatory or propertyValues.
     */
    private static final String ROW = "classificationModel.classProperties";

    @Test
    public void detailsPageOffersThePanelsOfFilesAndFolders() throws Exception
    {
        // Each test builds its own logged-in clients, so no session state carries over from
        // another test.
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");

        String l_body = get(l_alice, "details", l_file);
        // A file's page has the versions and content-type sections but no quota section, while a
        // folder's page has versioning and quota.
        assertTrue(l_body, l_body.contains("id=\"section-VERSIONS\"") && l_body.contains("id=\"section-CONTENT_TYPE\""));
        assertFalse(l_body.contains("id=\"section-QUOTA\""));
        l_body = get(l_alice, "details", "/alice");
        assertTrue(l_body, l_body.contains("id=\"section-VERSIONING\"") && l_body.contains("id=\"section-QUOTA\""));

        // another user may not open it; without a session the login page comes
        assertTrue(get(as("bob"), "details", l_file).contains("XM_ERROR_CANNOT_READ_ENTRY"));
        // A client that never logged in gets the login form instead of the panel; the form is
        // recognised by its password field.
        assertTrue(new WebClient().get("details.action", "entryName", l_file).body.contains("name=\"password\""));
    }

    @Test
    public void summaryShowsTheEntry() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        String l_body = get(l_alice, "detailsSummary", l_file);
        // A fresh upload starts with versioning off, no tickets and no sharing; the
        // folder-defaults test checks the versioning default again after its reset.
        assertEquals(l_file, text(l_body, "entryName"));
        assertEquals("false", text(l_body, "versioning"));
        assertEquals("0", text(l_body, "ticketCount"));
        assertEquals("VIEWDOC_NOT_SHARED", text(l_body, "sharingStatus"));
        // The summary links to the file-properties panel with the same entryName parameter the
        // helpers send.
        assertTrue(l_body.contains("detailsFileProperties.action?entryName=" + l_file));
    }

    @Test
    public void contentTypeIsChangedAndPropertiesListed() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        assertEquals("application/octet-stream", text(get(l_alice, "detailsContentType", l_file), "contentType"));
        // Choosing OTHER takes the type from the free-text field. The read that follows shows that
        // the surrounding spaces are trimmed before the type is stored.
        String l_body = post(l_alice, "detailsContentType!formHandler", l_file, "requestedAction", "applyContentType",
            "newContentType", "OTHER", "otherContentType", " text/x-note ");
        assertTrue(l_body, callback(l_body).contains("SUCCESSFUL_CHANGE_CONTENT_TYPE"));
        assertEquals("text/x-note", text(get(l_alice, "detailsContentType", l_file), "contentType"));

        // A file with no custom properties shows the empty-list marker.
        assertTrue(get(l_alice, "detailsFileProperties", l_file).contains("id=\"noProperties\""));
    }

    @Test
    public void quotaOfTheHomeFolderIsShownButProtected() throws Exception
    {
        WebClient l_alice = as("alice");
        // the home folders have the settings' quota (10 MB)
        assertEquals("10", text(get(l_alice, "detailsQuota", "/alice"), "storageQuota"));
        // A negative value fails validation and comes back in errorMessage. A positive value
        // passes validation, but the change is still refused, and that refusal comes back through
        // the callback instead.
        assertEquals("XM_ERROR_INVALID_QUOTA",
            text(post(l_alice, "detailsQuota!formHandler", "/alice", "newQuotaString", "-5"), "errorMessage"));
        assertTrue(callback(post(l_alice, "detailsQuota!formHandler", "/alice", "newQuotaString", "5")).contains("XM_ERROR_QUOTA"));
        // only the owner opens it (the administrator may read the folder, but does not own it)
        assertTrue(callback(get(as("admin"), "detailsQuota", "/alice")).contains("XM_ERROR_PERMISSIONS_CHANGED"));
    }

    @Test
    public void versionsAreListedDeletedCheckedOutAndSwitchedOff() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "one");
        // new files keep no versions until it is switched on
        assertTrue(callback(post(l_alice, "detailsVersions", l_file, "method:toggleVersioning", "x")).contains("SUCCESSFUL_ENABLE_VERSIONING"));
        // Overwriting the file with versioning on creates version 2. The list shows versions
        // newest first.
        uploadTo(l_alice, l_file, "two");
        assertEquals(list("2", "1"), all(get(l_alice, "detailsVersions", l_file), "class=\"version\">(\\d+)<"));

        // Selecting every version at once is refused, so a file keeps at least one version.
        String l_body = post(l_alice, "detailsVersions", l_file, "method:deleteVersion", "x", "selectedVersions", "1", "selectedVersions", "2");
        assertEquals("XM_ERROR_CANNOT_DELETE_ALL_VERSIONS", text(l_body, "errorMessage"));
        l_body = post(l_alice, "detailsVersions", l_file, "method:deleteVersion", "x", "selectedVersions", "1");
        assertEquals(list("2"), all(l_body, "class=\"version\">(\\d+)<"));

        // Checking out locks the file for its owner. Checking in then records version 3 on top of
        // the remaining version 2.
        l_body = post(l_alice, "detailsVersions", l_file, "method:checkoutFile", "x");
        assertEquals("true", text(l_body, "checkedOut"));
        assertEquals("alice@default", text(l_body, "lockOwner"));
        l_body = post(l_alice, "detailsVersions", l_file, "method:checkinFile", "x");
        assertEquals("false", text(l_body, "checkedOut"));
        assertEquals(list("3", "2"), all(l_body, "class=\"version\">(\\d+)<"));

        // Disabling has a confirmation page of its own, but the toggle posted next switches
        // versioning off directly, and revisionable reports the result.
        assertTrue(get(l_alice, "disableVersioningConfirm", l_file).contains("XM_LABEL_CONFIRM_DISABLE_VERSIONING_MESSAGE"));
        l_body = post(l_alice, "detailsVersions", l_file, "method:toggleVersioning", "x");
        assertTrue(callback(l_body).contains("SUCCESSFUL_DISABLE_VERSIONING"));
        assertEquals("false", text(l_body, "revisionable"));
    }

    @Test
    public void folderDefaultsApplyToNewFiles() throws Exception
    {
        WebClient l_bob = as("bob");
        try
        {
            // Sets the folder's defaults for versioning and logging; a file uploaded afterwards
            // takes on both.
            String l_body = post(l_bob, "detailsDefaultVersioning!updateDefaultVersioning", "/bob", "booleanValue", "true");
            assertTrue(callback(l_body).contains("DEFAULT_VERSIONING_SETTING_MODIFIED"));
            post(l_bob, "detailsDefaultLogging!updateDefaultLogging", "/bob", "booleanValue", "true");
            l_body = get(l_bob, "detailsSummary", upload(l_bob, "/bob", "a"));
            assertEquals("true", text(l_body, "versioning"));
            assertEquals("true", text(l_body, "logging"));
            assertTrue(get(l_bob, "detailsDefaultVersioning", "/bob").contains("<option value=\"true\" selected=\"selected\">"));
        }
        finally
        {
            // Both defaults are reset in finally, so a failed assertion does not leave them on for
            // later uploads. The check after the block shows that a new file then starts with
            // versioning off again.
            post(l_bob, "detailsDefaultVersioning!updateDefaultVersioning", "/bob", "booleanValue", "false");
            post(l_bob, "detailsDefaultLogging!updateDefaultLogging", "/bob", "booleanValue", "false");
        }
        assertEquals("false", text(get(l_bob, "detailsSummary", upload(l_bob, "/bob", "a")), "versioning"));
    }

    @Test
    public void fileLoggingIsSwitchedAndListsTheEvents() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        // Logging is switched through toggleLogging, with logAction naming the direction; the same
        // call with disableLogging turns it off at the end.
        String l_body = post(l_alice, "detailsLogging!toggleLogging", l_file, "logAction", "enableLogging");
        assertTrue(callback(l_body).contains("SUCCESSFUL_ENABLE_LOGGING"));
        assertEquals("true", text(l_body, "logging"));
        // An overwrite made while logging is on appears in the log as a LOG_WRITE event.
        uploadTo(l_alice, l_file, "b");
        l_body = get(l_alice, "detailsLogging", l_file);
        assertTrue(l_body, l_body.contains("class=\"action\">LOG_WRITE<"));
        assertEquals("false", text(post(l_alice, "detailsLogging!toggleLogging", l_file, "logAction", "disableLogging"), "logging"));
    }

    @Test
    public void commentsAreAddedListedAndDeleted() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        // The comment text is trimmed before it is stored, as the listed text shows.
        String l_body = post(l_alice, "detailsComments!doForm", l_file, "formData", "  Looks good  ");
        assertEquals(list("Looks good"), all(l_body, "class=\"text\">([^<]*)<"));
        // A comment of only spaces trims to nothing and is refused.
        assertEquals("ERROR_MUST_ENTER_COMMENT", text(post(l_alice, "detailsComments!doForm", l_file, "formData", "   "), "errorMessage"));

        // The comment's id is read from the hidden commentId field of the listing and posted back
        // to delete it.
        String l_id = all(l_body, "name=\"commentId\" value=\"([^\"]+)\"").get(0);
        l_body = post(l_alice, "detailsComments!deleteComment", l_file, "commentId", l_id);
        assertTrue(all(l_body, "class=\"text\">([^<]*)<").isEmpty());

        // Value 2, posted through doForm's sharedComments subaction, shows as pa. Value 1, posted
        // to the dedicated sharing action, shows as sa again on the next read.
        l_body = post(l_alice, "detailsComments!doForm", l_file, "subaction", "sharedComments", "sharedComments", "2");
        assertEquals("pa", text(l_body, "sharedComments"));
        // the panel's own sharing URL (config "sharedComments") switches it back
        post(l_alice, "detailsComments!sharedComments", l_file, "sharedComments", "1");
        assertEquals("sa", text(get(l_alice, "detailsComments", l_file), "sharedComments"));
    }

    @Test
    public void grantedAndRevokedRightsTakeEffectOnTheNextRequest() throws Exception
    {
        WebClient l_alice = as("alice");
        WebClient l_bob = as("bob");
        String l_file = upload(l_alice, "/alice", "a");
        // A second user cannot read the new file before any grant.
        assertFalse(canRead(l_bob, l_file));

        // Grants a plain read right to the second user in row 0. The user's access entry then
        // appears on the page, and that user's very next summary request succeeds.
        String l_body = setPermissions(l_alice, l_file, "applyPermissions", "bob@default", "read");
        assertTrue(callback(l_body).contains("PERMISSIONS_CHANGED"));
        assertTrue(l_body.contains("id=\"ace-bob@default\""));
        assertTrue(canRead(l_bob, l_file));
        // read without the permission right: bob may not hand out rights
        assertTrue(callback(setPermissions(l_bob, l_file, "applyPermissions", "bob@default", "read", "write"))
            .contains("XM_MESSAGE_ADV_PERMISSIONS_CHANGE_FAILURE_FILE"));

        // removeUser, with the row marked selected, drops the user's entry, and the read right
        // goes with it on the next request.
        l_body = setPermissions(l_alice, l_file, "removeUser", "bob@default", "selected");
        assertFalse(l_body.contains("id=\"ace-bob@default\""));
        assertFalse(canRead(l_bob, l_file));
    }

    @Test
    public void groupRightsInheritedFromTheFolderAndOverwritten() throws Exception
    {
        WebClient l_alice = as("alice");
        WebClient l_bob = as("bob");
        String l_file = upload(l_alice, "/alice", "a");
        try
        {
            // the staff group (bob is a member) may read what the folder holds
            setPermissions(l_alice, "/alice", "applyPermissions", "staff@default", "inheritRead", "recursive=false");
            // inheritRead on the folder, with recursive=false, lets the group read the folder's
            // children but not the folder itself.
            assertTrue(canRead(l_bob, l_file));
            assertFalse(canRead(l_bob, "/alice"));

            // a right of the file's own; overwriting from the folder removes it
            setPermissions(l_alice, "/alice", "applyPermissions", "staff@default", "recursive=false");
            // The group's folder right was just cleared, so after this grant the file's own right
            // is the user's only way in.
            setPermissions(l_alice, l_file, "applyPermissions", "bob@default", "read");
            assertTrue(canRead(l_bob, l_file));
            // After the overwrite from the folder, the file's own grant no longer gives access,
            // even though the folder now gives the group nothing.
            String l_body = setPermissions(l_alice, "/alice", "overwritePermissions", "staff@default", "recursive=false");
            assertTrue(callback(l_body).contains("PERMISSIONS_CHANGED"));
            assertFalse(canRead(l_bob, l_file));
        }
        finally
        {
            // The group entry is removed in finally, so the home folder does not keep it after
            // this test.
            setPermissions(l_alice, "/alice", "removeUser", "staff@default", "selected", "recursive=false");
        }
    }

    @Test
    public void permissionChangesAreConfirmedBeforeTheyApply() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        // The confirm page, opened with remove=true, echoes the change back for confirmation: the
        // user's display name, the removeUser action, and the selected row as a hidden value ready
        // to be posted on.
        String l_body = l_alice.postWithStk("detailsConfirmPerm.action?remove=true", "entryName", l_file,
            "permission.permissionState[0].principalID", "bob@default", "permission.permissionState[0].selected", "true").body;
        assertTrue(l_body, l_body.contains("Bob  (bob)"));
        assertTrue(l_body.contains("value=\"removeUser\""));
        assertTrue(l_body.contains("name=\"permission.permissionState[0].selected\" value=\"true\""));
    }

    @Test
    public void locksAreSetListedAndRemoved() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        // locksCount tells the server how many locks the page showed. With 0 locks and newlock set
        // to locked, an exclusive lock owned by the user is created.
        String l_body = post(l_alice, "detailsLock!formHandler", l_file, "requestedAction", "applyLockSettings", "locksCount", "0",
            "newlock", "locked");
        assertTrue(callback(l_body).contains("XM_MESSAGE_LOCK_SUCCESS"));
        l_body = get(l_alice, "detailsLock", l_file);
        // The panel lists each lock's type and its owner's display name.
        assertEquals(list("EXCLUSIVE_LOCK"), all(l_body, "class=\"lockType\">([^<]*)<"));
        assertEquals(list("Alice (alice)"), all(l_body, "class=\"lockOwner\">([^<]*)<"));

        // the page showed another number of locks: nothing is applied
        l_body = post(l_alice, "detailsLock!formHandler", l_file, "requestedAction", "applyLockSettings", "locksCount", "0",
            "lock0", "unlocked", "newlock", "none");
        // A count of 0 while one lock exists makes the whole request fail, including the unlock of
        // lock0.
        assertTrue(callback(l_body).contains("XM_LOCK_OPERATION_FAILED"));
        // With the matching count of 1, setting lock0 to unlocked removes the lock.
        post(l_alice, "detailsLock!formHandler", l_file, "requestedAction", "applyLockSettings", "locksCount", "1", "lock0",
            "unlocked", "newlock", "none");
        assertTrue(all(get(l_alice, "detailsLock", l_file), "class=\"lockType\">([^<]*)<").isEmpty());
    }

    @Test
    public void ticketLinkOpensTheFileWithoutLogin() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "shared text");
        // Creates a read-only ticket with a limited lifetime; the nanoTime suffix keeps its name
        // unique.
        String l_body = post(l_alice, "createEditTicketModuleDialog!createTicket", l_file, "ticketName", "t" + System.nanoTime(),
            "readOnly", "true", "limitedLifetime", "true", "duration", "2", "lifetimeUnit", "86400");
        assertTrue(callback(l_body).contains("XM_TICKET_CREATED_SUCCESS"));
        l_body = get(l_alice, "detailsTickets", l_file);
        // The tickets panel shows the permission label of the read-only ticket.
        assertEquals(list("LABEL_READ_ONLY"), all(l_body, "class=\"permission\">([^<]*)<"));
        // The summary's ticket count goes up to include the new ticket.
        assertEquals("1", text(get(l_alice, "detailsSummary", l_file), "ticketCount"));

        String l_url = all(l_body, "class=\"url\">([^<]*)<").get(0);
        // The ticket URL ends in a webview path that carries a ticket parameter. Group 1 is that
        // path, relative to the base address, and group 2 is the ticket value, which begins with
        // t_.
        Matcher l_m = Pattern.compile("/(webview/_xy-\\w+\\?ticket=(t_\\w+))$").matcher(l_url);
        assertTrue(l_url, l_m.find());
        String l_link = l_m.group(1);
        String l_webdav = "webdav" + l_file;
        // the visitor's link leads to the file, with the ticket on the WebDAV address
        WebClient l_visitor = new WebClient();
        WebClient.Response l_res = l_visitor.get(l_link);
        // Without a login, the link redirects with status 302 to the file's WebDAV address with
        // the ticket appended. That address serves the content, while the same address without the
        // ticket gets 403.
        assertEquals(l_res.body, 302, l_res.status);
        assertEquals(WebClient.BASE + "/" + l_webdav + "?ticket=" + l_m.group(2), l_res.location);
        // location is absolute, so the base address and the slash after it are cut off before the
        // request is sent.
        assertEquals("shared text", l_visitor.send("GET", l_res.location.substring(WebClient.BASE.length() + 1), null, null).body);
        assertEquals(403, new WebClient().get(l_webdav).status);

        String l_ticketID = all(l_body, "name=\"ticketsToBeProcessed\" value=\"([^\"]+)\"").get(0);
        // The email action answers with JSON holding a mailto link for the ticket.
        assertTrue(get(l_alice, "emailTicketAction", l_file, "ticketID", l_ticketID).contains("\"mailLink\":\"mailto:"));
        // Deletes the ticket by its id. Afterwards the link falls back to the login page, and the
        // WebDAV address refuses the ticket value with 403.
        l_body = post(l_alice, "detailsTickets", l_file, "subAction", "deleteTicket", "ticketsToBeProcessed", l_ticketID,
            "ticketNamesForDelete", "x");
        assertTrue(callback(l_body).contains("XM_ERROR_TICKET_DELETE_SUCCESS"));
        assertTrue(l_visitor.get(l_link).body.contains("name=\"password\""));
        assertEquals(403, l_visitor.get(l_webdav, "ticket", l_m.group(2)).status);
    }

    @Test
    public void aTicketWithAPasswordOpensOnlyWithIt() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "guarded text");
        // Opens the create dialog through the link the tickets panel renders, rather than building
        // the action URL.
        String l_dialog = l_alice.open(href(get(l_alice, "detailsTickets", l_file), "createTicket")).body;
        // Posts the dialog's own form with password protection switched on and the same password
        // in both fields.
        assertTrue(callback(WebClient.form(l_dialog, "<form").choose("enablePasswordBox", "true").set("ticketPassword", "sesame")
            .set("ticketConfirmPassword", "sesame").post(l_alice).body).contains("XM_TICKET_CREATED_SUCCESS"));
        String l_link = all(get(l_alice, "detailsTickets", l_file), "class=\"url\">([^<]*)<").get(0);

        // the visitor is asked for the password, again after a wrong one, and then reaches the file
        WebClient l_visitor = new WebClient();
        String l_prompt = l_visitor.open(l_link).body;
        l_prompt = WebClient.form(l_prompt, "<form").set("ticketPassword", "guess").post(l_visitor).body;
        assertTrue(l_prompt, l_prompt.contains("error.BadAuthentication"));
        // The post with the right password answers with a redirect, and follow() takes that
        // redirect to reach the file's content.
        assertEquals("guarded text", l_visitor.follow(WebClient.form(l_prompt, "<form").set("ticketPassword", "sesame").post(l_visitor)).body);
    }

    @Test
    public void folderTicketLinkShowsTheVisitorTheFolderReadOnly() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_folder = folder(l_alice);
        // Passing uploadTo a full name puts the file inside the new folder.
        uploadTo(l_alice, l_folder + "/inside.txt", "folder text");
        // the tickets panel's create dialog, as it comes (read only)
        String l_dialog = l_alice.open(href(get(l_alice, "detailsTickets", l_folder), "createTicket")).body;
        // Posting the dialog's form unchanged creates a ticket with the dialog's defaults.
        assertTrue(callback(WebClient.form(l_dialog, "<form").post(l_alice).body).contains("XM_TICKET_CREATED_SUCCESS"));
        String l_link = all(get(l_alice, "detailsTickets", l_folder), "class=\"url\">([^<]*)<").get(0);

        // the visitor's link leads to the folder's file manager, its listing and the file
        WebClient l_visitor = new WebClient();
        // The link leads through a redirect to the folder's file manager page. That page names the
        // folder as entryName and marks the session as a ticket user in its HTML-escaped JSON
        // configuration.
        String l_page = l_visitor.follow(l_visitor.open(l_link)).body;
        assertEquals(l_folder, text(l_page, "entryName"));
        assertTrue(l_page, l_page.contains("isTicketUser&quot;:true"));
        // The grid rows come from the page's gridData link, as JSON with NAME, PERM and URL fields
        // for each entry. The visitor sees the one file, and the file's URL serves its content.
        String l_rows = l_visitor.open(href(l_page, "gridData")).body;
        assertEquals(list("inside.txt"), all(l_rows, "\"NAME\":\"([^\"]*)\""));
        assertEquals(list("NNNNNN"), all(l_rows, "\"PERM\":\"(\\w+)\""));
        assertEquals("folder text", l_visitor.open(all(l_rows, "\"URL\":\"([^\"]*)\"").get(0)).body);
    }

    @Test
    public void ticketsAreEditedAndBadInputRefused() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        // A limited lifetime with a duration of 0 is refused, and so are passwords that differ
        // from their confirmation; both refusals come back through the callback.
        assertTrue(callback(post(l_alice, "createEditTicketModuleDialog!createTicket", l_file, "ticketName", "t",
            "limitedLifetime", "true", "duration", "0", "lifetimeUnit", "60")).contains("XM_ERROR_TICKET_INVALID_LIFETIME_VALUE"));
        assertTrue(callback(post(l_alice, "createEditTicketModuleDialog!createTicket", l_file, "ticketName", "t",
            "enablePasswordBox", "true", "ticketPassword", "a", "ticketConfirmPassword", "b"))
            .contains("TICKET_NEW_PASSWORD_DOESNT_MATCH_CONFIRM"));
        String l_name = "t" + System.nanoTime();
        post(l_alice, "createEditTicketModuleDialog!createTicket", l_file, "ticketName", l_name, "readOnly", "true");
        // Takes the only ticket's id from the panel's checkbox value. An unknown id sent to the
        // email action reports TICKET_NOT_FOUND.
        String l_ticketID = all(get(l_alice, "detailsTickets", l_file), "name=\"ticketsToBeProcessed\" value=\"([^\"]+)\"").get(0);
        assertTrue(get(l_alice, "emailTicketAction", l_file, "ticketID", "nobody").contains("TICKET_NOT_FOUND"));

        // The edit form is the create dialog opened in editTicketMode for that id, filled in with
        // the ticket's name.
        String l_form = get(l_alice, "createEditTicketModuleDialog", l_file, "createEditTicketMode", "editTicketMode",
            "ticketID", l_ticketID);
        assertTrue(l_form, l_form.contains("name=\"ticketName\" value=\"" + l_name + "\""));
        // Editing identifies the ticket by ticketPrincipalID. With readOnly turned off the ticket
        // shows as read-write-delete, and with a password set its password flag shows true.
        String l_body = post(l_alice, "createEditTicketModuleDialog!editTicket", l_file, "ticketPrincipalID", l_ticketID,
            "readOnly", "false", "enablePasswordBox", "true", "ticketPassword", "pw", "ticketConfirmPassword", "pw");
        assertTrue(callback(l_body).contains("XM_MESSAGE_EDIT_TICKET_PERMISSION_SUCCESS"));
        l_body = get(l_alice, "detailsTickets", l_file);
        assertEquals(list("LABEL_READ_WRITE_DELETE"), all(l_body, "class=\"permission\">([^<]*)<"));
        assertEquals(list("true"), all(l_body, "class=\"password\">([^<]*)<"));
    }

    @Test
    public void subscriptionsAreListedAndDeleted() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        // Requests two subscription types at once. The panel then lists one row per type, each
        // with its own numeric id, edit first and comment second.
        post(l_alice, "createSubscription!doForm", l_file, "postback", "true", "subscriptions", "1", "subscriptions", "2",
            "notificationType", "1", "expiration", "true");
        String l_body = get(l_alice, "detailsSubscriptions", l_file);
        List<String> l_ids = all(l_body, "class=\"subscription\" id=\"subscription-(\\d+)\"");
        assertEquals(2, l_ids.size());
        assertEquals(list("XM_SUBSCRIPTIONS_REPORT_EDIT", "XM_SUBSCRIPTIONS_REPORT_COMMENT"), all(l_body, "class=\"type\">([^<]*)<"));

        // Each row is chosen for deletion by a deleteSubscription field suffixed with its id; only
        // the row marked true is removed.
        l_body = post(l_alice, "detailsSubscriptions!doForm", l_file, "requestedAction", "deleteSubscriptions",
            "deleteSubscription" + l_ids.get(0), "true", "deleteSubscription" + l_ids.get(1), "false");
        assertTrue(callback(l_body).contains("SUBSCRIPTIONS_DELETED"));
        // Only the kept subscription's id remains in the list.
        assertEquals(list(l_ids.get(1)), all(get(l_alice, "detailsSubscriptions", l_file), "class=\"subscription\" id=\"subscription-(\\d+)\""));
    }

    @Test
    public void classifyWizardSetsTheClassAndRefusesValuesOfTheWrongType() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        // The wizard page includes a setProperties tab, and the class page offers Contract.
        assertTrue(get(l_alice, "classifyWizard", l_file).contains("id=\"tab-setProperties\""));
        assertTrue(get(l_alice, "setDocumentClass", l_file).contains("<option value=\"Contract\">"));
        // doNext answers with a redirect to the properties step, carrying the chosen class in the
        // query string.
        WebClient.Response l_next = l_alice.postWithStk("setDocumentClass!doNext.action", "entryName", l_file, "documentClass", "Contract");
        assertTrue(l_next.location, l_next.location.contains("/setProperties.action?") && l_next.location.contains("documentClass=Contract"));
        assertTrue(get(l_alice, "setProperties", l_file, "documentClass", "Contract").contains("id=\"property-ContractNumber\""));

        // finish() posts ContractNumber as the mandatory row 0 and Amount as the optional row 1. A
        // non-numeric amount is refused, an empty number is refused as missing, and valid values
        // close the wizard.
        assertTrue(callback(finish(l_alice, l_file, "C-1", "lots")).contains("XM_ERROR_DECIMAL_FORMAT"));
        assertTrue(callback(finish(l_alice, l_file, "", "1")).contains("XM_ERROR_MANDATORY_PROPERTY_MISSING"));
        assertTrue(callback(finish(l_alice, l_file, "C-1", "12.5")).contains("hideWizard"));

        String l_body = get(l_alice, "detailsSummary", l_file);
        assertEquals("Contract", text(l_body, "documentClass"));
        // The summary table lists the two values and a third property that is still UNASSIGNED,
        // each as a header and a cell.
        assertEquals(list("C-1", "12.5", "UNASSIGNED"), all(l_body, "<tr><th>\\w+</th><td>([^<]*)</td></tr>"));
        assertTrue(get(l_alice, "detailsFileProperties", l_file).contains("<td>ContractNumber</td><td>C-1</td>"));

        // the panel changes a value, and refuses one of the wrong type
        assertTrue(callback(applyProperties(l_alice, l_file, "x")).contains("XM_ERROR_DECIMAL_FORMAT"));
        // Row 1 is Amount, and the accepted value is shown back in its input field.
        l_body = applyProperties(l_alice, l_file, "7");
        assertTrue(l_body, l_body.contains("name=\"" + ROW + "[1].propertyValues\" value=\"7\""));
        // an optional property posted without a value is cleared
        post(l_alice, "detailsClassification!formHandler", l_file, "requestedAction", "applyClassProperties",
            ROW + "[0].propertyName", "Department", ROW + "[0].dataType", "9", ROW + "[0].mandatory", "false",
            ROW + "[0].propertyValues", "Sales");
        assertTrue(get(l_alice, "detailsFileProperties", l_file).contains("<td>Department</td><td>Sales</td>"));
        post(l_alice, "detailsClassification!formHandler", l_file, "requestedAction", "applyClassProperties",
            ROW + "[0].propertyName", "Department", ROW + "[0].dataType", "9", ROW + "[0].mandatory", "false");
        assertFalse(get(l_alice, "detailsFileProperties", l_file).contains("<td>Department</td>"));
    }

    @Test
    public void allowedClassesRestrictAndDefaultTheClassesOfAFolder() throws Exception
    {
        WebClient l_admin = as("admin");
        // Classes are added one per request, and the listing shows the most recently added class
        // first.
        post(l_admin, "detailsAllowableClassification!formHandler", "/admin", "requestedAction", "addAllowableClasses",
            "documentclass", "Invoice");
        String l_body = post(l_admin, "detailsAllowableClassification!formHandler", "/admin", "requestedAction",
            "addAllowableClasses", "documentclass", "Memo");
        assertEquals(list("Memo", "Invoice"), all(l_body, "class=\"allowableClass\" id=\"class-(\\w+)\""));
        // The add dialog no longer offers a class that is already allowed.
        assertFalse(get(l_admin, "detailsAddAllowableClasses", "/admin").contains("value=\"Memo\""));
        // Sets the default by posting the full allowed list by index, together with the name of
        // the chosen default.
        post(l_admin, "detailsAllowableClassification!formHandler", "/admin", "requestedAction", "setDefaultAllowableClass",
            "allowableClass.allowableClasses[0].name", "Memo", "allowableClass.allowableClasses[1].name", "Invoice",
            "allowableClass.defaultDocumentClassName", "Memo");

        // a new file takes the default; only the allowed classes are offered
        String l_file = upload(l_admin, "/admin", "a");
        // The new file takes the folder's default class without going through the wizard.
        assertEquals("Memo", text(get(l_admin, "detailsSummary", l_file), "documentClass"));
        // The class choice for the new file lists only the two allowed classes, in a different
        // order from the panel's listing.
        assertEquals(list("Invoice", "Memo"), all(get(l_admin, "setDocumentClass", l_file), "<option value=\"(\\w+)\""));
        // Contract is not among the folder's allowed classes, so finishing the wizard with it
        // fails with the unexpected-error message.
        assertTrue(callback(finish(l_admin, l_file, "C-1", "1")).contains("ERROR_UNEXPECTED_ERROR"));

        // a class in use stays
        l_body = post(l_admin, "detailsAllowableClassification!formHandler", "/admin", "requestedAction",
            "removeAllowableClasses", "allowableClass.allowableClasses[0].name", "Memo",
            "allowableClass.allowableClasses[0].selected", "true");
        // Removing a class that is still assigned to a file is refused; the error names the class
        // and the file's full name.
        assertEquals("DIR_DOCUMENT_CLASS_IN_USE_FORMATTED [Memo, " + l_file + "]", text(l_body, "errorMessage"));
    }

    @Test
    public void retentionScheduleIsSetAndBadDatesRefused() throws Exception
    {
        WebClient l_admin = as("admin");
        String l_file = upload(l_admin, "/admin", "a");
        // Gives the schedule by its label with an empty expiration. The file then shows that
        // schedule and an expiration other than UNASSIGNED.
        String l_body = retention(l_admin, l_file, "Keep 90 days", "");
        assertTrue(callback(l_body).contains("XM_MESSAGE_RETENTION_INFO_CHANGED"));
        l_body = get(l_admin, "detailsSummary", l_file);
        assertEquals("Keep 90 days", text(l_body, "retentionSchedule"));
        assertFalse("UNASSIGNED".equals(text(l_body, "expiration")));

        // An expiration that cannot be parsed is refused with a date-format error, even when no
        // schedule is chosen (NONE).
        assertTrue(callback(retention(l_admin, upload(l_admin, "/admin", "b"), "NONE", "not a date")).contains("XM_ERROR_DATE_FORMAT"));
    }

    @Test
    public void recordsShowTheirDispositionAndProperties() throws Exception
    {
        WebClient l_admin = as("admin");
        // A category path under /records reports itself as a record category and shows its
        // disposition rule and the cell FIN-INV.
        String l_body = get(l_admin, "detailsRM", "/records/Finance/Invoices");
        assertEquals("true", text(l_body, "isRecordCategory"));
        assertEquals("Destroy after 7 years", text(l_body, "dispositionRule"));
        assertTrue(l_body, l_body.contains("<td>FIN-INV</td>"));

        // the record folder under it follows the category's rule
        l_body = get(l_admin, "detailsRM", "/records/Finance/Invoices/2024");
        assertEquals("true", text(l_body, "isRecordFolder"));
        assertEquals("Destroy after 7 years", text(l_body, "dispositionSchedule"));
        // The record folder's state list shows it as pre-cutoff.
        assertTrue(l_body, l_body.contains("<li>DISPOSITION_STATE_PRE_CUTOFF"));
    }

    @Test
    public void workflowPanelsOfAnEntry() throws Exception
    {
        WebClient l_alice = as("alice");
        String l_file = upload(l_alice, "/alice", "a");
        String l_body = get(l_alice, "detailsRunningWorkflows", l_file);
        // With no workflow yet, both panels still render and report through the callback.
        assertTrue(l_body.contains("id=\"workflows\"") && callback(l_body).contains("XM_MESSAGE_WF_FOUND_WORKFLOW"));
        assertTrue(callback(get(l_alice, "detailsWorkflowHistory", l_file)).contains("XM_MESSAGE_WF_FOUND_WORKFLOW"));

        // a workflow started on the file runs there; stopped, it goes to the history
        String l_label = "Panel" + System.nanoTime();
        // Imports a template under a unique label and starts it on the file through the older web
        // interface, whose response page shows the new workflow's id.
        String l_template = importTemplate(l_alice, l_label);
        String l_workflow = all(l_alice.postWithStk("webui" + l_file + "?action=docflow&subaction=choosetemplate", "dfTemplateId",
            l_template).body, "id=\"workflowId\">([^<]+)<").get(0);
        assertEquals(list(l_label), all(get(l_alice, "detailsRunningWorkflows", l_file), "class=\"name\">([^<]*)<"));
        assertTrue(all(get(l_alice, "detailsWorkflowHistory", l_file), "class=\"name\">([^<]*)<").isEmpty());
        // Stopping posts the workflow id to the stop action's confirm step, with postback set.
        l_alice.postWithStk("wfStopWorkflow!confirm.action", "postback", "true", "selectedEntry", l_workflow);
        assertTrue(all(get(l_alice, "detailsRunningWorkflows", l_file), "class=\"name\">([^<]*)<").isEmpty());
        l_body = get(l_alice, "detailsWorkflowHistory", l_file);
        assertEquals(list(l_label), all(l_body, "class=\"name\">([^<]*)<"));
        assertEquals(list("XM_OBJECT_WF_STATUS_STOPPED"), all(l_body, "class=\"state\">([^<]*)<"));

        // the template is assigned to a folder, then taken off it
        String l_folder = folder(l_alice);
        // A new folder has no template assigned, which shows as empty text.
        assertEquals("", text(get(l_alice, "detailsAssignTemplate", l_folder), "associatedTemplate"));
        // Assigning posts the template id; the panel then names the template by its label and has
        // it preselected.
        l_body = post(l_alice, "detailsAssignTemplate!formHandler", l_folder, "requestedAction", "assignTemplate", "assignTemplate", l_template);
        assertTrue(callback(l_body).contains("XM_LABEL_WF_ASSIGN_TEMPLATE_ASSIGN"));
        l_body = get(l_alice, "detailsAssignTemplate", l_folder);
        assertEquals(l_label, text(l_body, "associatedTemplate"));
        assertTrue(l_body, l_body.contains("<option value=\"" + l_template + "\" selected=\"selected\">"));
        // The EMPTY_TEMPLATE_ID value removes the assignment, and an unknown id is refused with an
        // assignment error.
        l_body = post(l_alice, "detailsAssignTemplate!formHandler", l_folder, "requestedAction", "assignTemplate",
            "assignTemplate", "EMPTY_TEMPLATE_ID");
        assertTrue(callback(l_body).contains("XM_LABEL_WF_ASSIGN_TEMPLATE_REMOVE"));
        assertEquals("", text(get(l_alice, "detailsAssignTemplate", l_folder), "associatedTemplate"));

        l_body = post(l_alice, "detailsAssignTemplate!formHandler", l_folder, "requestedAction", "assignTemplate",
            "assignTemplate", "no-such-template");
        assertTrue(callback(l_body).contains("XM_LABEL_WF_ASSIGN_TEMPLATE_ERROR_ASSIGN"));
        // templates are managed on folders only
        assertTrue(callback(get(l_alice, "detailsAssignTemplate", l_file)).contains("XM_ERROR_PERMISSIONS_CHANGED"));
    }

    //--------------------------------------------------------------------- helpers

    private static WebClient as(String p_user) throws IOException
    {
        // Logs in with the user name passed for both arguments and returns a new client each time.
        WebClient l_client = new WebClient();
        l_client.login(p_user, p_user);
        return l_client;
    }

    /** Uploads a new file into the folder; returns its full name. */
    private static String upload(WebClient p_client, String p_folder, String p_content) throws IOException
    {
        // The nanoTime suffix gives each upload a new name in the folder, so tests do not
        // overwrite each other's files.
        return uploadTo(p_client, p_folder + "/f" + System.nanoTime() + ".txt", p_content);
    }

    /** Uploads (or overwrites) the file of that full name. */
    private static String uploadTo(WebClient p_client, String p_file, String p_content) throws IOException
    {
        // Splits the full name at its last slash: the folder part goes in entryName, and the rest
        // is the file name sent with the content. For /alice/a.txt that gives /alice and a.txt.
        int l_slash = p_file.lastIndexOf('/');
        // The upload URL carries the client's stk token in its query string.
        WebClient.Response l_res = p_client.upload("simpleUpload.action?entryName=" + p_file.substring(0, l_slash) + "&stk="
            + p_client.getStk(), p_file.substring(l_slash + 1), p_content.getBytes(StandardCharsets.UTF_8));
        // The response must contain UPLOAD_COMPLETE; otherwise the test fails with the body as its
        // message.
        assertTrue(l_res.body, l_res.body.contains("UPLOAD_COMPLETE"));
        return p_file;
    }

    /** A new folder in alice's home folder (through the folder wizard); returns its full name. */
    private static String folder(WebClient p_alice) throws IOException
    {
        String l_name = "d" + System.nanoTime();
        // Runs the folder wizard in one post, marking its create tab as visited and calling
        // finish, which answers with hideWizard on success.
        assertTrue(p_alice.postWithStk("createFolder.action", "entryName", "/alice", "folderName", l_name, "visitedTabs", "create",
            "method:finish", "").body.contains("hideWizard"));
        return "/alice/" + l_name;
    }

    /** Imports a workflow template (bob approves) through the older web interface; returns its ID. */
    private static String importTemplate(WebClient p_client, String p_label) throws IOException
    {
        // The step definition is XML-escaped into the extension element, so it travels as text
        // inside the outer workflow_template document. Apostrophes are escaped as well because its
        // attributes use single quotes. Its single approval step names one test user as a
        // mandatory participant.
        String l_extension = "<docflow_template notify='false' submitteradmin='false' notifywho='TEMPLATE_OWNER'><steps id='0' lastId='2'>"
            + "<step id='1' customstep='com.bridelin.webview.workflow.extensions.approval.ApprovalStep' params_enabled='false'>"
            + "<com_bridelin_approval parallel='false' instructions='x'><participant user='bob@default' usertype='USER' mandatory='true'"
            + " review='false' duedays='2'/></com_bridelin_approval></step></steps></docflow_template>";
        String l_xml = "<workflow_template label='" + p_label + "' description='d'><extension>"
            + l_extension.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;") + "</extension></workflow_template>";
        // Reads the imported template's id from the templateId element of the response.
        return all(p_client.postWithStk("webui?action=docflow&subaction=importtemplate", "templateXml", l_xml).body,
            "id=\"templateId\">([^<]+)<").get(0);
    }

    private static String get(WebClient p_client, String p_action, String p_entry, String... p_params) throws IOException
    {
        return p_client.getWithStk(p_action + ".action", withEntry(p_entry, p_params)).body;
    }

    private static String post(WebClient p_client, String p_action, String p_entry, String... p_params) throws IOException
    {
        return p_client.postWithStk(p_action + ".action", withEntry(p_entry, p_params)).body;
    }

    /**
     * Parameters are flat name-value pairs, and the entry's name goes in front as entryName. For
     * example, ("a", "1") becomes entryName, the entry, a, 1.
     */
    private static String[] withEntry(String p_entry, String[] p_params)
    {
        String[] l_all = new String[p_params.length + 2];
        l_all[0] = "entryName";
        l_all[1] = p_entry;
        System.arraycopy(p_params, 0, l_all, 2, p_params.length);
        return l_all;
    }

    /** Sets one principal's rights: the names of the rights given (read, write, inheritRead, selected ...). */
    private static String setPermissions(WebClient p_client, String p_entry, String p_action, String p_principal,
        String... p_rights) throws IOException
    {
        // Builds the form for row 0 of the permission table. Each named right becomes a field set
        // to true, while an item of the form recursive=x becomes the recursive field with the
        // value x.
        List<String> l_params = new ArrayList<String>();
        l_params.add("requestedAction");
        l_params.add(p_action);
        l_params.add("permission.permissionState[0].principalID");
        l_params.add(p_principal);
        for (String l_right : p_rights)
        {
            if (l_right.startsWith("recursive="))
            {
                l_params.add("recursive");
                // 10 is the length of "recursive=", so only the value after the equals sign is
                // kept.
                l_params.add(l_right.substring(10));
            }
            else
            {
                l_params.add("permission.permissionState[0]." + l_right);
                l_params.add("true");
            }
        }
        return post(p_client, "detailsPermissions!formHandler", p_entry, l_params.toArray(new String[0]));
    }

    private static boolean canRead(WebClient p_client, String p_entry) throws IOException
    {
        String l_body = get(p_client, "detailsSummary", p_entry);
        // Readable means the summary section was rendered and no read error was reported.
        return l_body.contains("id=\"summary\"") && !l_body.contains("XM_ERROR_CANNOT_READ_ENTRY");
    }

    /** The last step of the classify wizard for the class Contract. */
    private static String finish(WebClient p_client, String p_file, String p_number, String p_amount) throws IOException
    {
        // Row 0 is ContractNumber, mandatory, holding the given number; row 1 is Amount, optional,
        // holding the given amount.
        return post(p_client, "setProperties!finish", p_file, "documentClass", "Contract", ROW + "[0].propertyName",
            "ContractNumber", ROW + "[0].dataType", "1", ROW + "[0].mandatory", "true", ROW + "[0].propertyValues", p_number,
            ROW + "[1].propertyName", "Amount", ROW + "[1].dataType", "11", ROW + "[1].mandatory", "false",
            ROW + "[1].propertyValues", p_amount);
    }

    private static String applyProperties(WebClient p_client, String p_file, String p_amount) throws IOException
    {
        // Posts the same two rows as the wizard's last step, but to the classification panel, with
        // the number fixed at C-1 and only the amount varying.
        return post(p_client, "detailsClassification!formHandler", p_file, "requestedAction", "applyClassProperties",
            ROW + "[0].propertyName", "ContractNumber", ROW + "[0].dataType", "1", ROW + "[0].mandatory", "true",
            ROW + "[0].propertyValues", "C-1", ROW + "[1].propertyName", "Amount", ROW + "[1].dataType", "11",
            ROW + "[1].mandatory", "false", ROW + "[1].propertyValues", p_amount);
    }

    private static String retention(WebClient p_client, String p_file, String p_schedule, String p_expiration) throws IOException
    {
        // Applies a schedule by its label, with hour 0 and permanent set to NO, so only the
        // schedule and the expiration text vary between calls.
        return post(p_client, "detailsRetention!formHandler", p_file, "requestedAction", "applyRetention",
            "retentionModel.retention", p_schedule, "retentionModel.expiration", p_expiration,
            "retentionModel.expirationHour", "0", "retentionModel.permanentString", "NO");
    }

    /** The link of the element with that id. */
    private static String href(String p_body, String p_id)
    {
        // The id is quoted so that any special characters in it match literally; the href
        // attribute must follow the id attribute directly.
        Matcher l_m = Pattern.compile("id=\"" + Pattern.quote(p_id) + "\" href=\"([^\"]*)\"").matcher(p_body);
        assertTrue(p_id + " in " + p_body, l_m.find());
        return l_m.group(1);
    }

    /** The text of the element with that id. */
    private static String text(String p_body, String p_id)
    {
        // Captures the text up to the next tag, so an element whose content begins with a tag
        // yields an empty string. A missing id fails the test with the whole page as the message.
        Matcher l_m = Pattern.compile("id=\"" + Pattern.quote(p_id) + "\">([^<]*)<").matcher(p_body);
        assertTrue(p_id + " in " + p_body, l_m.find());
        return l_m.group(1);
    }

    private static String callback(String p_body)
    {
        // The message an action hands back to the page is read from the element with the id
        // callback.
        String l_callback = text(p_body, "callback");
        assertNotNull(l_callback);
        return l_callback;
    }

    /** The first group of every match. */
    private static List<String> all(String p_body, String p_regex)
    {
        List<String> l_ret = new ArrayList<String>();
        // Collects group 1 of each match in page order. No match gives an empty list, which
        // several tests check for.
        Matcher l_m = Pattern.compile(p_regex).matcher(p_body);
        while (l_m.find())
        {
            l_ret.add(l_m.group(1));
        }
        return l_ret;
    }

    private static List<String> list(String... p_items)
    {
        // Builds a list to compare against the results of all() with assertEquals.
        List<String> l_ret = new ArrayList<String>();
        for (String l_item : p_items)
        {
            l_ret.add(l_item);
        }
        return l_ret;
    }
}
