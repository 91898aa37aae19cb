/*
 * Tests PermissionsModel and PermissionState against the file store. Each test binds a request
 * with ActionRequest.start, creates a file in that user's home folder and builds a model from
 * PermissionState rows. It applies the model with setPermissionsForAdmin or
 * setPermissionsForSharing, then reads rights back through a user's Context or the entry's
 * AccessControlEntry. leaveRequest unbinds the thread's action context after every test.
 */
package com.bridelin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.opensymphony.xwork2.ActionContext;

import java.io.ByteArrayInputStream;

import java.util.ArrayList;
import java.util.Arrays;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The permission rules of the permissions panel (PermissionsModel with PermissionState) on the
 * stand-in's store: what an administrator's change sets, the current user's own row, removal of
 * inherited rows, and what a user without the permission right may share.
 */
public class PermissionRulesTest
{
    private static final String BOB = "bob@default";
    private static final String STAFF = "staff@default";
    /** a group bob is not in */
    private static final String ADMINS = "administrators@default";

    @After
    public void leaveRequest()
    {
        // Each test binds its own requests, so clearing here keeps the last user from leaking into
        // the next test.
        ActionContext.setContext(null);
    }

    @Test
    public void adminChangeSetsExactlyTheStateAndKeepsTheOwnersRights() throws Exception
    {
        Context l_alice = request("alice");
        String l_file = createFile(l_alice);

        // An EDITOR row for bob, which the checks below show gives write and delete but not the
        // permission right.
        PermissionsModel l_model = model(l_file, state(BOB, PermissionState.PermissionType.EDITOR));
        // The first apply changes the entry, so it returns true; applying the same state again
        // returns false.
        assertTrue(l_model.setPermissionsForAdmin(false, false));
        // Bob's context is created directly rather than bound as a request, so alice stays the
        // request user while bob's rights are checked.
        Context l_bob = ContextFactory.create(user("bob"), new Properties());
        FileSystemEntry l_bobsView = entry(l_file, l_bob);
        assertTrue(l_bob.isEntryWriteable(l_bobsView) && l_bob.isEntryDeleteable(l_bobsView));
        assertFalse(l_bob.isEntryPermissionable(l_bobsView));
        // the same state again changes nothing
        assertFalse(model(l_file, state(BOB, PermissionState.PermissionType.EDITOR)).setPermissionsForAdmin(false, false));
        // A VIEWER row is a change, so the call returns true and bob loses write.
        assertTrue(model(l_file, state(BOB, PermissionState.PermissionType.VIEWER)).setPermissionsForAdmin(false, false));
        assertFalse(l_bob.isEntryWriteable(l_bobsView));

        // the owner's row keeps read and permission whatever it is set to
        PermissionState l_owner = state(PermissionState.OWNER_PRINCIPAL_ID, PermissionState.PermissionType.NONE);
        // The owner's row is applied with type NONE, yet read and permission are kept; write is
        // not kept and stays off.
        l_owner.setPermissionsForAdmin(entry(l_file, l_alice), false, true, l_alice);
        AccessControlEntry l_ace = entry(l_file, l_alice).getAccessControlEntry(PermissionState.OWNER_PRINCIPAL_ID);
        assertTrue(l_ace.isReadable() && l_ace.isPermissionable());
        assertFalse(l_ace.isWriteable());
    }

    @Test
    public void twoRowsForTheCurrentUserAreRefused() throws Exception
    {
        String l_file = createFile(request("alice"));
        try
        {
            // Both rows name alice, the request user, so the apply must throw
            // StorageServerException; reaching the fail call means it did not.
            model(l_file, state("alice@default", PermissionState.PermissionType.VIEWER),
                state("alice@default", PermissionState.PermissionType.EDITOR)).setPermissionsForAdmin(false, false);
            fail("two rows for the current user");
        }
        catch (StorageServerException l_e)
        {
            // expected
        }
    }

    @Test
    public void removedRowsLeaveTheListUnlessTheyAreInherited() throws Exception
    {
        Context l_alice = request("alice");
        String l_file = createFile(l_alice);
        // Gives the file its own rows for bob and staff, both VIEWER.
        model(l_file, state(BOB, PermissionState.PermissionType.VIEWER), state(STAFF, PermissionState.PermissionType.VIEWER))
            .setPermissionsForAdmin(false, false);

        // Seeded without inheriting, the model lists the rows the entry itself holds: two.
        PermissionsModel l_model = seeded(l_file, false);
        assertEquals(2, l_model.getPermissionState().size());
        // The selected first row is removed from both the model and the entry, so one row remains.
        l_model.getPermissionState().get(0).setSelected(true);
        assertTrue(l_model.removePermission(false));
        assertEquals(1, l_model.getPermissionState().size());

        // a row that comes from the parent stays, without rights
        l_model = seeded(l_file, true);
        assertEquals(1, l_model.getPermissionState().size());
        l_model.getPermissionState().get(0).setSelected(true);
        // Removing a row while inheriting keeps the row listed with read off, and the entry ends
        // with no principal entries of its own.
        assertTrue(l_model.removePermission(false));
        assertEquals(1, l_model.getPermissionState().size());
        assertFalse(l_model.getPermissionState().get(0).isRead());
        assertEquals(0, entry(l_file, l_alice).getPrincipalAccessControlEntries().length);
    }

    @Test
    public void withoutThePermissionRightOnlyHeldRightsAreShared() throws Exception
    {
        Context l_alice = request("alice");
        String l_file = createFile(l_alice);
        PermissionState l_bobsRights = state(BOB, PermissionState.PermissionType.VIEWER);
        // Bob gets read and write, and ADMINS gets a row with no rights.
        l_bobsRights.setWrite(true);
        model(l_file, l_bobsRights, state(ADMINS, PermissionState.PermissionType.NONE)).setPermissionsForAdmin(false, false);
        // Delete is set directly on the ADMINS entry, so it is a right that bob neither holds nor
        // can grant, which lets the test check that sharing leaves it in place.
        entry(l_file, l_alice).getAccessControlEntry(ADMINS).setDeleteable(Boolean.TRUE);

        // From here on the request is bob's, and the sharing calls act as him.
        Context l_bob = request("bob");
        // Bob holds read, so sharing VIEWER with ADMINS succeeds; the method reports its outcome
        // as "success" or "error".
        assertEquals("success", model(l_file, state(ADMINS, PermissionState.PermissionType.VIEWER)).setPermissionsForSharing(false));
        AccessControlEntry l_admins = entry(l_file, l_bob).getAccessControlEntry(ADMINS);
        // sharing adds, it never takes a right away
        assertTrue(l_admins.isReadable() && l_admins.isDeleteable());
        // bob may not delete, nor hand out the permission right
        assertEquals("error", model(l_file, state(ADMINS, PermissionState.PermissionType.EDITOR)).setPermissionsForSharing(false));
        assertEquals("error", model(l_file, state(ADMINS, PermissionState.PermissionType.MANAGER)).setPermissionsForSharing(false));
        // an unknown principal is no valid row
        assertEquals("error", model(l_file, state("nobody@default", PermissionState.PermissionType.VIEWER)).setPermissionsForSharing(false));
    }

    //--------------------------------------------------------------------- helpers

    private static Context request(String p_user) throws Exception
    {
        return ActionRequest.start(p_user);
    }

    private static UserBase user(String p_name) throws Exception
    {
        // The suffix turns "bob" into the principal name "bob@default"; the cast assumes the
        // principal is a user.
        return (UserBase) PrincipalManager.findPrincipal(p_name + "@default");
    }

    private static String createFile(Context p_context) throws Exception
    {
        String l_name = "rules" + System.nanoTime() + ".txt";
        // The home folder path is "/" followed by the context user's ID.
        String l_home = "/" + p_context.getContextUser().getID();
        FileSystem.createFile(new CreateFileData(VirtualServer.getDefaultVirtualServer(), l_home, l_name, "text/plain",
            p_context.getContextUser().getPrincipalID(), new ByteArrayInputStream(new byte[] { 'x' })), p_context);
        return l_home + "/" + l_name;
    }

    private static FileSystemEntry entry(String p_name, Context p_context) throws Exception
    {
        return FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), p_name, false, p_context);
    }

    private static PermissionState state(String p_principalID, PermissionState.PermissionType p_type)
    {
        return new PermissionState(p_principalID, p_type);
    }

    private static PermissionsModel model(String p_entry, PermissionState... p_states)
    {
        // The rows are wrapped in a new ArrayList, so the model's list can grow and shrink.
        return new PermissionsModel(p_entry, new ArrayList<PermissionState>(Arrays.asList(p_states)));
    }

    /**
     * Loads an existing entry's rows into an empty model. The inheriting flag is set before
     * seedFromEntry, and the test shows it changes which rows the seeded model holds.
     */
    private static PermissionsModel seeded(String p_entry, boolean p_inheriting) throws Exception
    {
        PermissionsModel l_model = new PermissionsModel();
        l_model.setEntryName(p_entry);
        l_model.setInheritingPermissions(p_inheriting);
        l_model.seedFromEntry();
        return l_model;
    }
}
