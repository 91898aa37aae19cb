/*
 * Integration tests that drive the web application over HTTP through WebClient sessions, covering
 * groups, roles, contacts and a user's own preference screens. Each test logs in fresh clients and
 * posts form fields as flat name/value pairs, then checks the replies by scraping the HTML:
 * errorOf reads the errorMessage div, callbackOf the callback div, and names the name cells of a
 * table. Names built from System.nanoTime keep each run's groups and roles apart from data left by
 * earlier runs. Tests that change lasting state (roles, carol's contacts, her password) undo it in
 * finally blocks. The carol tests all need her password to be carol1 when they start.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Setup over HTTP: groups, roles, contacts and the user's own settings. Only this class logs in
 * as carol (the password test changes her password and puts it back).
 */
public class SetupIT
{
    // ------------------------------------------------------------------ groups

    @Test
    public void groupWizardCreatesAGroupWithItsMembers() throws Exception
    {
        // The add-group page must already point its form at the name step, or the wizard posts
        // below would not match the screen.
        WebClient l_admin = login("admin", "admin");
        assertTrue(l_admin.getWithStk("addGroup.action").body.contains("action=\"groupNameModule!doNext.action\""));
        // Groups made here are not deleted afterwards, so the nanoTime suffix keeps this name free
        // on every run.
        String l_name = "team" + System.nanoTime();

        // the name step hands on to the members step, which keeps the name
        String l_body = l_admin.postWithStk("groupNameModule!doNext.action", "isWizardMode", "true", "groupName", l_name).body;
        assertTrue(l_body, l_body.contains("name=\"groupName\" value=\"" + l_name + "\""));
        assertTrue(l_body.contains("action=\"groupMembersModule!save.action\""));

        // The members step is sent the name again, plus one comma-separated string of principal
        // IDs; an empty errorMessage div means success.
        l_body = l_admin.postWithStk("groupMembersModule!save.action", "isWizardMode", "true", "groupName", l_name,
            "principalIDsToAdd", "alice@default,bob@default").body;
        assertEquals("", errorOf(l_body));
        assertTrue(callbackOf(l_body).contains("reloadCurrentSection"));

        // The members view is keyed by the group's principal ID, not its name, so the ID is looked
        // up in the groups list first.
        String l_id = groupID(l_admin, l_name);
        l_body = l_admin.getWithStk("groupMembersModule.action", "groupPrincipalID", l_id).body;
        // names keeps page order, so this also pins the display order Alice, Bob.
        assertEquals("[Alice, Bob]", names(l_body).toString());
    }

    @Test
    public void membersAddedToAGroupMayUseWhatItIsGranted() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        // Alice's session is opened before she joins the group and is reused at the end, not
        // replaced by a new login.
        WebClient l_alice = login("alice", "alice");
        String l_id = groupID(l_admin, createGroup(l_admin, "readers" + System.nanoTime(), "bob@default"));
        String l_file = "g" + System.nanoTime() + ".txt";
        // Here the stk value is put into the upload URL's query by hand, and the reply must report
        // UPLOAD_COMPLETE.
        assertTrue(l_admin.upload("simpleUpload.action?entryName=/admin&stk=" + l_admin.getStk(), l_file, "x".getBytes("UTF-8"))
            .body.contains("UPLOAD_COMPLETE"));
        // From here the entry is addressed by its full path, under the same admin folder that the
        // upload used.
        l_file = "/admin/" + l_file;
        // Baseline check: without it, the later true result for alice would not show the effect of
        // her joining.
        assertFalse(canRead(l_alice, l_file));

        // the group is granted read through the permissions panel: its member reads, others do not
        String l_body = l_admin.postWithStk("detailsPermissions!formHandler.action", "entryName", l_file, "requestedAction",
            "applyPermissions", "permission.permissionState[0].principalID", l_id, "permission.permissionState[0].read", "true").body;
        assertTrue(l_body, l_body.contains("PERMISSIONS_CHANGED"));
        // Bob has been a member since the group was made, so a fresh login shows that the grant
        // reaches him.
        assertTrue(canRead(login("bob", "bob"), l_file));
        assertFalse(canRead(l_alice, l_file));
        // a member added later may read it on her next request
        l_admin.postWithStk("groupMembersModule!save.action", "groupPrincipalID", l_id, "principalIDsToAdd", "alice@default");
        assertTrue(canRead(l_alice, l_file));
    }

    @Test
    public void duplicateGroupNameIsRefused() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        // The group is made first so that its name is already taken when the wizard is tried
        // again.
        String l_name = createGroup(l_admin, "dup" + System.nanoTime(), "alice@default");

        // the name step finds the group among the user's contacts
        String l_body = l_admin.postWithStk("groupNameModule!doNext.action", "isWizardMode", "true", "groupName", l_name).body;
        assertEquals("XM_ERROR_GROUP_NAME_EXISTS", errorOf(l_body));
        // in another case the search misses it and the platform refuses the new list
        l_body = l_admin.postWithStk("groupMembersModule!save.action", "isWizardMode", "true", "groupName", l_name.toUpperCase(),
            "principalIDsToAdd", "bob@default").body;
        assertEquals("XM_ERROR_GROUP_NAME_EXISTS", errorOf(l_body));
        String l_list = l_admin.getWithStk("groupsList.action").body;
        // Counting both spellings must give exactly 1, so neither refused attempt may have left a
        // second group behind.
        assertEquals(1, countOccurrences(l_list, ">" + l_name + "<") + countOccurrences(l_list, ">" + l_name.toUpperCase() + "<"));
    }

    @Test
    public void editGroupRemovesAndAddsMembers() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        String l_id = groupID(l_admin, createGroup(l_admin, "edit" + System.nanoTime(), "alice@default,bob@default"));
        String l_body = l_admin.getWithStk("editGroup.action", "groupPrincipalID", l_id).body;
        // The edit page posts to the members module, with stk in the query and the group's ID in a
        // hidden field.
        assertTrue(l_body, l_body.contains("action=\"/groupMembersModule.action?stk="));
        assertTrue(l_body.contains("name=\"groupPrincipalID\" value=\"" + l_id + "\""));

        // refreshing merges the working list without saving it
        l_body = l_admin.postWithStk("groupMembersModule.action", "groupPrincipalID", l_id, "principalIDs", "alice@default",
            "principalIDsToAdd", "admin@default", "action:groupMembersModule!refreshMembers", "x").body;
        assertEquals("[Alice, Administrator]", names(l_body).toString());

        // No principalIDs here: the stored members, alice and bob, lose bob and gain admin, which
        // gives the same list as the refresh.
        l_body = l_admin.postWithStk("groupMembersModule!save.action", "groupPrincipalID", l_id,
            "principalIDsToRemove", "bob@default", "principalIDsToAdd", "admin@default").body;
        assertTrue(callbackOf(l_body), callbackOf(l_body).contains("XM_INFO_GROUP_MODIFIED"));
        // Reloading the view shows that the change is stored, not just echoed in the reply.
        l_body = l_admin.getWithStk("groupMembersModule.action", "groupPrincipalID", l_id).body;
        assertEquals("[Alice, Administrator]", names(l_body).toString());
    }

    @Test
    public void savingTheWorkingListLeavesOutTheMembersTickedForRemoval() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        String l_id = groupID(l_admin, createGroup(l_admin, "tick" + System.nanoTime(), "alice@default,bob@default"));
        // after a refresh the form hands the working list back with the save
        String l_body = l_admin.postWithStk("groupMembersModule!save.action", "groupPrincipalID", l_id,
            "principalIDs", "alice@default", "principalIDs", "bob@default", "principalIDsToRemove", "bob@default").body;
        assertTrue(callbackOf(l_body), callbackOf(l_body).contains("XM_INFO_GROUP_MODIFIED"));
        // Bob is saved away even though the posted working list still names him.
        assertEquals("[Alice]", names(l_admin.getWithStk("groupMembersModule.action", "groupPrincipalID", l_id).body).toString());
    }

    @Test
    public void deleteGroupConfirmsAndRemovesIt() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        String l_name = createGroup(l_admin, "gone" + System.nanoTime(), "bob@default");
        String l_id = groupID(l_admin, l_name);

        // The GET only shows the confirmation and carries the ID in a hidden field; nothing is
        // deleted until confirm is posted with postback.
        String l_body = l_admin.getWithStk("deleteGroup.action", "groupNamesToBeProcessed", l_id).body;
        assertTrue(l_body, l_body.contains("XM_CONFIRM_GROUP_DELETE"));
        assertTrue(l_body.contains("name=\"groupNamesToBeProcessed\" value=\"" + l_id + "\""));
        l_body = l_admin.postWithStk("deleteGroup!confirm.action", "postback", "true", "groupNamesToBeProcessed", l_id).body;
        assertEquals("", errorOf(l_body));
        // Wrapping the name in > and < matches only a cell holding exactly that text.
        assertFalse(l_admin.getWithStk("groupsList.action").body.contains(">" + l_name + "<"));

        // Confirm with no groupNamesToBeProcessed at all is refused with its own error.
        assertEquals("MUST_SPECIFY_GROUP_NAME", errorOf(l_admin.postWithStk("deleteGroup!confirm.action", "postback", "true").body));
    }

    // ------------------------------------------------------------------ roles

    @Test
    public void roleWizardGivesItsMembersTheRoleAbilities() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        WebClient l_alice = login("alice", "alice");
        String l_role = "Managers" + System.nanoTime();
        // without the role alice may not make roles
        assertEquals("UNKNOWN_ROLES_ERROR", errorOf(createRole(l_alice, l_role + "x")));

        // Each wizard step re-posts name and description, and each reply's form action names the
        // next step.
        String l_body = l_admin.postWithStk("roleNameModule!doNext.action", "isWizardMode", "true", "name", l_role, "description", "d").body;
        assertTrue(l_body, l_body.contains("action=\"roleAbilitiesModule!doNext.action\""));
        assertTrue(l_body.contains("value=\"XY_ABILITY_TO_MANAGE_ROLES\""));
        l_body = l_admin.postWithStk("roleAbilitiesModule!doNext.action", "isWizardMode", "true", "name", l_role, "description", "d",
            "assignedAbilities", "XY_ABILITY_TO_MANAGE_ROLES").body;
        assertTrue(l_body, l_body.contains("action=\"roleMembersModule!save.action\""));
        // The chosen ability comes back as a hidden field, so the last step receives it along with
        // the members.
        assertTrue(l_body.contains("name=\"assignedAbilities\" value=\"XY_ABILITY_TO_MANAGE_ROLES\""));
        l_body = l_admin.postWithStk("roleMembersModule!save.action", "isWizardMode", "true", "name", l_role, "description", "d",
            "assignedAbilities", "XY_ABILITY_TO_MANAGE_ROLES", "principalIDsToAdd", "alice@default").body;
        assertEquals("", errorOf(l_body));
        assertTrue(l_admin.getWithStk("rolesList.action").body.contains("<td class=\"name\">" + l_role + "</td>"));

        // The finally removes both the role and the one alice makes, even if her attempt fails, so
        // no roles are left behind.
        try
        {
            assertEquals("", errorOf(createRole(l_alice, l_role + "x")));
        }
        finally
        {
            deleteRoles(l_admin, l_role, l_role + "x");
        }
        // After the role is deleted the same request fails again, so the ability came only from
        // the role.
        assertEquals("UNKNOWN_ROLES_ERROR", errorOf(createRole(l_alice, l_role + "y")));
    }

    @Test
    public void editRoleRenamesItAndRefusesDuplicates() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        String l_role = "Readers" + System.nanoTime();
        String l_other = "Other" + System.nanoTime();
        // createRole with no abilities posts only the wizard flag and the name.
        assertEquals("", errorOf(createRole(l_admin, l_role)));
        assertEquals("", errorOf(createRole(l_admin, l_other)));
        try
        {
            String l_body = l_admin.getWithStk("editRole.action", "originalRoleName", l_role).body;
            assertTrue(l_body, l_body.contains("action=\"/roleAbilitiesModule.action?stk="));
            assertTrue(l_body.contains("name=\"originalRoleName\" value=\"" + l_role + "\""));

            // a taken name is refused by the wizard, and by a rename
            assertEquals("ROLE_NAME_EXISTS", errorOf(l_admin.postWithStk("roleNameModule!doNext.action", "isWizardMode", "true", "name", l_other).body));
            // The non-wizard rename (save with originalRoleName) must refuse a taken name just as
            // the wizard step does.
            assertEquals("ROLE_NAME_EXISTS", errorOf(l_admin.postWithStk("roleNameModule!save.action", "originalRoleName", l_role, "name", l_other).body));

            l_body = l_admin.postWithStk("roleNameModule!save.action", "originalRoleName", l_role, "name", l_role + "b", "description", "new").body;
            assertTrue(callbackOf(l_body), callbackOf(l_body).contains("ROLE_MODIFIED"));
            // Later requests and the cleanup in finally must use the new name, so the local
            // variable follows the rename.
            l_role += "b";
            // Posting to the module without a method shows the stored values of the role named by
            // originalRoleName.
            l_body = l_admin.postWithStk("roleNameModule.action", "originalRoleName", l_role).body;
            assertTrue(l_body, l_body.contains("name=\"description\" value=\"new\""));

            // members: a server group can join; the same member twice is refused
            l_body = l_admin.postWithStk("roleMembersModule!save.action", "originalRoleName", l_role, "name", l_role,
                "principalIDsToAdd", "staff@default, bob@default").body;
            assertEquals("[Staff, Bob]", names(l_body).toString());
            l_body = l_admin.postWithStk("roleMembersModule!save.action", "originalRoleName", l_role, "name", l_role,
                "principalIDs", "bob@default", "principalIDs", "bob@default").body;
            assertEquals("USER_EXISTS_ON_ROLE", errorOf(l_body));
            assertEquals("[Staff, Bob]", names(l_admin.postWithStk("roleMembersModule.action", "originalRoleName", l_role).body).toString());
        }
        finally
        {
            // By now l_role holds the renamed name, so the cleanup deletes the role that exists.
            deleteRoles(l_admin, l_role, l_other);
        }
    }

    @Test
    public void roleAbilitiesNeedTheirDependenciesAndKeepTheManagementAbilities() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        String l_role = "Abl" + System.nanoTime();
        // Only the abilities step is posted, asking for manage-abilities without manage-roles.
        String l_body = l_admin.postWithStk("roleAbilitiesModule!doNext.action", "isWizardMode", "true", "name", l_role,
            "assignedAbilities", "XY_ABILITY_TO_MANAGE_ABILITIES").body;
        // The error begins with the depends-on key and names the ability that is missing.
        assertTrue(errorOf(l_body), errorOf(l_body).startsWith("XM_ERROR_ABILITY_DEPENDS_ON"));
        assertTrue(errorOf(l_body).contains("XY_ABILITY_TO_MANAGE_ROLES"));

        // The varargs ability becomes one assignedAbilities pair in the final wizard post.
        assertEquals("", errorOf(createRole(l_admin, l_role, "XY_ABILITY_TO_MANAGE_ROLES")));
        try
        {
            l_body = l_admin.postWithStk("roleAbilitiesModule.action", "originalRoleName", l_role).body;
            assertTrue(l_body, l_body.contains("value=\"XY_ABILITY_TO_MANAGE_ROLES\" checked=\"checked\""));
            // taking a management ability away is refused
            l_body = l_admin.postWithStk("roleAbilitiesModule!save.action", "originalRoleName", l_role, "name", l_role,
                "assignedAbilities", "XY_ABILITY_TO_CREATE_WIKI").body;
            assertEquals("REMOVE_MANAGE_ROLE_WEBUI_ERROR", errorOf(l_body));
            // the same ability twice is refused
            l_body = l_admin.postWithStk("roleAbilitiesModule!save.action", "originalRoleName", l_role, "name", l_role,
                "assignedAbilities", "XY_ABILITY_TO_MANAGE_ROLES", "assignedAbilities", "XY_ABILITY_TO_CREATE_WIKI",
                "assignedAbilities", "XY_ABILITY_TO_CREATE_WIKI").body;
            assertEquals("ABILITY_ON_ROLE_EXISTS", errorOf(l_body));
            // The valid set leaves exactly the two posted abilities ticked in the reply.
            l_body = l_admin.postWithStk("roleAbilitiesModule!save.action", "originalRoleName", l_role, "name", l_role,
                "assignedAbilities", "XY_ABILITY_TO_MANAGE_ROLES", "assignedAbilities", "XY_ABILITY_TO_CREATE_WIKI").body;
            assertEquals("", errorOf(l_body));
            assertEquals(2, countOccurrences(l_body, "checked=\"checked\""));
        }
        finally
        {
            deleteRoles(l_admin, l_role);
        }
    }

    @Test
    public void deleteRoleConfirmsAndRemovesIt() throws Exception
    {
        WebClient l_admin = login("admin", "admin");
        String l_role = "Temp" + System.nanoTime();
        assertEquals("", errorOf(createRole(l_admin, l_role)));
        String l_body = l_admin.getWithStk("deleteRole.action", "roleNamesToBeProcessed", l_role).body;
        assertTrue(l_body, l_body.contains("XM_CONFIRM_ROLE_DELETE"));
        assertTrue(l_body.contains("name=\"roleNamesToBeProcessed\" value=\"" + l_role + "\""));

        // deleteRoles itself asserts that the delete reports no error.
        deleteRoles(l_admin, l_role);
        assertFalse(l_admin.getWithStk("rolesList.action").body.contains(l_role));
        assertEquals("MUST_SPECIFY_ROLE_NAME", errorOf(l_admin.postWithStk("deleteRole!confirm.action", "postback", "true").body));
    }

    // ------------------------------------------------------------------ contacts

    @Test
    public void contactsAreAddedListedAndDeleted() throws Exception
    {
        WebClient l_carol = login("carol", "carol1");
        // toList is one comma-separated string, with a space after the comma.
        String l_body = l_carol.postWithStk("addContactDo.action", "toList", "alice@default, bob@default").body;
        assertEquals("", errorOf(l_body));
        try
        {
            // Bob comes before Alice, the reverse of the order they were posted in; the test pins
            // that order.
            assertEquals("[Bob, Alice]", names(l_carol.getWithStk("listContacts.action").body).toString());
            // a contact added again is skipped and named in a message; oneself is refused
            l_body = l_carol.postWithStk("addContactDo.action", "toList", "bob@default").body;
            // callbackOf turns &quot; back into quotes, so the JavaScript call text can be matched
            // as written.
            assertTrue(callbackOf(l_body), callbackOf(l_body).contains("xy.app.displayMessage(\"XM_MESSAGE_ADD_CONTACTS_SKIPPED"));
            // The skipped contact is named without its @default suffix, in brackets at the end of
            // the call.
            assertTrue(callbackOf(l_body), callbackOf(l_body).endsWith("XM_MESSAGE_ADD_CONTACTS_SKIPPED [bob]\"); }"));
            assertEquals("XM_ERROR_DUPLICATE_USER", errorOf(l_carol.postWithStk("addContactDo.action", "toList", "carol@default").body));

            l_body = l_carol.getWithStk("deleteContact.action", "contactNamesToBeProcessed", "bob@default").body;
            assertTrue(l_body, l_body.contains("XM_CONFIRM_CONTACT_DELETE"));
            l_body = l_carol.postWithStk("deleteContact!confirm.action", "postback", "true", "contactNamesToBeProcessed", "bob@default").body;
            assertEquals("", errorOf(l_body));
            assertEquals("[Alice]", names(l_carol.getWithStk("listContacts.action").body).toString());
            assertEquals("MUST_SPECIFY_CONTACT_NAME", errorOf(l_carol.postWithStk("deleteContact!confirm.action", "postback", "true").body));
        }
        finally
        {
            // Both contacts are sent whichever remain, and the reply is not checked, since one may
            // already be gone.
            l_carol.postWithStk("deleteContact!confirm.action", "postback", "true",
                "contactNamesToBeProcessed", "alice@default", "contactNamesToBeProcessed", "bob@default");
        }
    }

    // ------------------------------------------------------------------ own settings

    @Test
    public void passwordChangeLetsOnlyTheNewPasswordIn() throws Exception
    {
        WebClient l_carol = login("carol", "carol1");
        assertTrue(l_carol.getWithStk("passwordPrefs.action").body.contains("name=\"newPassword2\""));
        // The three refusals are a wrong old password, new passwords that differ, and a
        // 2-character one under the minimum of 6; each leaves carol1 in place, which the change
        // below needs.
        assertEquals("OLD_PASSWORD_INVALID", errorOf(changePassword(l_carol, "wrong1", "carol22", "carol22")));
        assertEquals("NEW_PASSWORDS_DONT_MATCH", errorOf(changePassword(l_carol, "carol1", "carol22", "carol23")));
        assertEquals("PASSWORD_LESS_THAN_6", errorOf(changePassword(l_carol, "carol1", "c2", "c2")));

        // From here the password is carol22 until the finally block puts carol1 back.
        String l_body = changePassword(l_carol, "carol1", "carol22", "carol22");
        try
        {
            assertTrue(callbackOf(l_body), callbackOf(l_body).contains("XM_PASSWORD_CHANGED"));
            // A successful change answers with no form at all.
            assertFalse(l_body.contains("<form"));
            // A fresh client with the old password gets no location from login.
            assertNull(new WebClient().login("carol", "carol1").location);
            l_carol = login("carol", "carol22");
        }
        finally
        {
            // If the new login failed, l_carol still holds the first session, which the restore
            // then uses.
            l_body = changePassword(l_carol, "carol22", "carol1", "carol1");
        }
        // Checked after the finally so that a failed restore is also reported.
        assertTrue(callbackOf(l_body), callbackOf(l_body).contains("XM_PASSWORD_CHANGED"));
    }

    @Test
    public void userInfoIsSavedAndBadValuesAreRefused() throws Exception
    {
        WebClient l_carol = login("carol", "carol1");
        String l_body = l_carol.getWithStk("userInfoPrefs.action").body;
        assertTrue(l_body, l_body.contains("<span id=\"username\">carol</span>"));
        String l_name = "Carol " + System.nanoTime();

        // Every field is posted together; the date format code 7 and the page size 25 must come
        // back selected or filled in.
        l_body = l_carol.postWithStk("userInfoPrefs!apply.action", "postback", "true", "displayName", l_name,
            "email", "carol@example.com", "baseLanguage", "en", "baseTimezone", "Europe/Paris", "dateFormatCode", "7",
            "fileManagerPageSize", "25").body;
        assertTrue(callbackOf(l_body), callbackOf(l_body).contains("XM_USER_INFO_UPDATED"));
        l_body = l_carol.getWithStk("userInfoPrefs.action").body;
        assertTrue(l_body, l_body.contains("name=\"displayName\" value=\"" + l_name + "\""));
        assertTrue(l_body.contains("value=\"Europe/Paris\" selected=\"selected\""));
        assertTrue(l_body.contains("value=\"7\" selected=\"selected\""));
        assertTrue(l_body.contains("name=\"fileManagerPageSize\" value=\"25\""));
        // a stored setting can be changed again
        l_carol.postWithStk("userInfoPrefs!apply.action", "postback", "true", "fileManagerPageSize", "30");
        assertTrue(l_carol.getWithStk("userInfoPrefs.action").body.contains("name=\"fileManagerPageSize\" value=\"30\""));

        // a refused value undoes the whole request
        String[][] l_bad = { { "email", "not an address", "INVALID_EMAIL_ADDRESS" },
                             { "fileManagerPageSize", "301", "XM_ERROR_VALUE_OVER_FILE_MANAGER_PAGE_SIZE_MAX [300]" },
                             { "fileManagerPageSize", "4", "XM_ERROR_VALUE_UNDER_FILE_MANAGER_PAGE_SIZE_MIN [5]" },
                             { "fileManagerPageSize", "x", "XM_ERROR_FILE_MANAGER_SIZE_VALUE_NOT_NUMBER [5]" } };
        for (String[] l_case : l_bad)
        {
            // A valid displayName goes with each bad value, so the check below can tell whether
            // any part of a refused request was stored.
            l_body = l_carol.postWithStk("userInfoPrefs!apply.action", "postback", "true", "displayName", "Other", l_case[0], l_case[1]).body;
            assertEquals(l_case[2], errorOf(l_body));
        }
        // The name set earlier is still shown, so "Other" was not stored by any refused request.
        assertTrue(l_carol.getWithStk("userInfoPrefs.action").body.contains("name=\"displayName\" value=\"" + l_name + "\""));
    }

    @Test
    public void toolbarButtonChoiceIsKept() throws Exception
    {
        WebClient l_carol = login("carol", "carol1");
        // The buttons are posted as keys of the selectedButtons map, each with value true.
        String l_body = l_carol.postWithStk("toolbarButtonPrefs!apply.action", "postback", "true",
            "selectedButtons['RSS_SELECTED']", "true", "selectedButtons['COPY']", "true").body;
        assertTrue(callbackOf(l_body), callbackOf(l_body).contains("XM_MESSAGE_FM_TOOLBAR_PREFS_SAVED"));
        l_body = l_carol.getWithStk("toolbarButtonPrefs.action").body;
        assertEquals(2, countOccurrences(l_body, "checked=\"checked\""));
        assertTrue(l_body.contains("name=\"selectedButtons['RSS_SELECTED']\" value=\"true\" checked=\"checked\""));
        assertTrue(l_body.contains("name=\"selectedButtons['COPY']\" value=\"true\" checked=\"checked\""));

        // none chosen stays none (not the default set)
        l_carol.postWithStk("toolbarButtonPrefs!apply.action", "postback", "true");
        l_body = l_carol.getWithStk("toolbarButtonPrefs.action").body;
        // The form still lists the buttons, only none of them is ticked.
        assertTrue(l_body.contains("selectedButtons['COPY']"));
        assertEquals(0, countOccurrences(l_body, "checked=\"checked\""));
    }

    @Test
    public void recordsEmailSettingsAreSavedForUsersWhoMayCreateRecords() throws Exception
    {
        // a user who may not create records gets no records section
        assertFalse(login("carol", "carol1").getWithStk("rmEmailSettings.action").body.contains("recordEmailServer"));

        WebClient l_admin = login("admin", "admin");
        String l_server = null;
        String l_body = null;
        for (int i = 0; i < 2; i++)     // saved twice: stored settings are replaced
        {
            // A new server name on each pass shows that the second save replaced the first rather
            // than being ignored.
            l_server = "imap" + System.nanoTime() + ".example.com";
            l_body = l_admin.postWithStk("rmEmailSettings!apply.action", "emailAddress", "admin@example.com", "emailMethod", "0",
                "recordEmailServer", l_server, "recordEmailUsername", "recs", "recordEmailPassword", "pw",
                "recordEmailFolder", "INBOX/Records", "recordEmailDelete", "true").body;
            assertTrue(callbackOf(l_body), callbackOf(l_body).contains("XM_EMAIL_SETTINGS_UPDATED"));
            assertFalse(l_body.contains("<form"));
        }
        l_body = l_admin.getWithStk("rmEmailSettings.action").body;
        assertTrue(l_body, l_body.contains("name=\"recordEmailServer\" value=\"" + l_server + "\""));
        assertTrue(l_body.contains("name=\"recordEmailFolder\" value=\"INBOX/Records\""));
        assertTrue(l_body.contains("name=\"recordEmailDelete\" value=\"true\" checked=\"checked\""));

        // An invalid address is refused; the next check shows that the earlier address is kept.
        l_body = l_admin.postWithStk("rmEmailSettings!apply.action", "emailAddress", "no address", "emailMethod", "0").body;
        assertEquals("INVALID_EMAIL_ADDRESS", errorOf(l_body));
        assertTrue(l_admin.getWithStk("rmEmailSettings.action").body.contains("name=\"emailAddress\" value=\"admin@example.com\""));
    }

    // ------------------------------------------------------------------ helpers

    private static WebClient login(String p_user, String p_password) throws Exception
    {
        WebClient l_client = new WebClient();
        l_client.login(p_user, p_password);
        // An empty stk after login is taken as a failed login, and the message names the user.
        assertFalse(p_user + " logs in", l_client.getStk().isEmpty());
        return l_client;
    }

    private static boolean canRead(WebClient p_client, String p_entry) throws Exception
    {
        String l_body = p_client.getWithStk("detailsSummary.action", "entryName", p_entry).body;
        // Both must hold: the summary block is shown and no cannot-read error appears.
        return l_body.contains("id=\"summary\"") && !l_body.contains("XM_ERROR_CANNOT_READ_ENTRY");
    }

    /** Makes a group through the wizard's members step; returns its name. */
    private static String createGroup(WebClient p_client, String p_name, String p_members) throws Exception
    {
        String l_body = p_client.postWithStk("groupMembersModule!save.action", "isWizardMode", "true", "groupName", p_name,
            "principalIDsToAdd", p_members).body;
        // Fails the calling test at once if the group cannot be made.
        assertEquals("", errorOf(l_body));
        return p_name;
    }

    /** The principal ID of the user's group of that name, from the groups list. */
    private static String groupID(WebClient p_client, String p_name) throws Exception
    {
        // Matches the value attribute of the input closing the cell just before the name cell of
        // the same row; \s* allows whitespace between the cells, and Pattern.quote makes regex
        // characters in the name match literally. Only the first matching row is used.
        Matcher l_m = Pattern.compile("value=\"([^\"]*)\"/></td>\\s*<td class=\"name\">" + Pattern.quote(p_name) + "</td>")
            .matcher(p_client.getWithStk("groupsList.action").body);
        assertTrue("group " + p_name + " listed", l_m.find());
        return l_m.group(1);
    }

    /** Makes a role through the wizard's last step; returns the answer. */
    private static String createRole(WebClient p_client, String p_name, String... p_abilities) throws Exception
    {
        // Flat name/value array: 4 fixed entries plus 2 per ability. With one ability it holds 6,
        // with "assignedAbilities" at index 4 and the ability at 5.
        String[] l_params = new String[4 + 2 * p_abilities.length];
        l_params[0] = "isWizardMode";
        l_params[1] = "true";
        l_params[2] = "name";
        l_params[3] = p_name;
        for (int i = 0; i < p_abilities.length; i++)
        {
            l_params[4 + 2 * i] = "assignedAbilities";
            l_params[5 + 2 * i] = p_abilities[i];
        }
        // The raw body is returned, so callers can check for success or for an expected error.
        return p_client.postWithStk("roleMembersModule!save.action", l_params).body;
    }

    private static void deleteRoles(WebClient p_client, String... p_names) throws Exception
    {
        // Same layout: 2 fixed entries plus 2 per name, so two names give 6 entries.
        String[] l_params = new String[2 + 2 * p_names.length];
        l_params[0] = "postback";
        l_params[1] = "true";
        for (int i = 0; i < p_names.length; i++)
        {
            l_params[2 + 2 * i] = "roleNamesToBeProcessed";
            l_params[3 + 2 * i] = p_names[i];
        }
        assertEquals("", errorOf(p_client.postWithStk("deleteRole!confirm.action", l_params).body));
    }

    private static String changePassword(WebClient p_client, String p_old, String p_new, String p_new2) throws Exception
    {
        return p_client.postWithStk("passwordPrefs!apply.action", "postback", "true", "oldPassword", p_old,
            "newPassword", p_new, "newPassword2", p_new2).body;
    }

    private static String errorOf(String p_body)
    {
        // Returns the text of the first errorMessage div, which is empty on success; find fails
        // the test if the div is missing.
        return find(p_body, "<div id=\"errorMessage\">(.*?)</div>");
    }

    private static String callbackOf(String p_body)
    {
        // Quotes come back HTML-escaped in the callback div, so they are turned back before
        // matching.
        return find(p_body, "<div id=\"callback\">(.*?)</div>").replace("&quot;", "\"");
    }

    /** The names in the rows of a list or member table, in order. */
    private static java.util.List<String> names(String p_body)
    {
        java.util.List<String> l_names = new java.util.ArrayList<String>();
        // [^<]* skips any name cell that holds markup, so only plain-text cells are collected.
        Matcher l_m = Pattern.compile("<td class=\"name\">([^<]*)</td>").matcher(p_body);
        while (l_m.find())
            l_names.add(l_m.group(1));
        return l_names;
    }

    private static String find(String p_body, String p_regex)
    {
        // DOTALL lets the captured text span lines; the lazy .*? stops at the first closing div.
        Matcher l_m = Pattern.compile(p_regex, Pattern.DOTALL).matcher(p_body);
        // The whole body is the failure message, so a missing div shows what came back instead.
        assertTrue(p_body, l_m.find());
        return l_m.group(1);
    }

    private static int countOccurrences(String p_text, String p_part)
    {
        int l_count = 0;
        // The search restarts one character past each hit, so overlapping matches count: "aa" in
        // "aaa" gives 2. An empty part would count length + 1.
        for (int l_at = p_text.indexOf(p_part); l_at >= 0; l_at = p_text.indexOf(p_part, l_at + 1))
            l_count++;
        return l_count;
    }
}
