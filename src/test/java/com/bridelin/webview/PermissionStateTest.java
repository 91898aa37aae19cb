package com.bridelin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.opensymphony.xwork2.ActionContext;

import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The rules by which the sharing pages set permissions: sharing only adds rights, and a sharer
 * without the permission right may hand on only the rights he holds; setting them as an
 * administrator sets them exactly.
 */
public class PermissionStateTest
{
    private static final String ALICE = "alice@default";
    private static final String BOB = "bob@default";
    private static final String ADMIN = "admin@default";

    @After
    public void leaveRequest()
    {
        ActionContext.setContext(null);
    }

    @Test
    public void sharingAddsRightsWhileSettingAsAdministratorSetsThemExactly() throws Exception
    {
        Context l_alice = context(ALICE);
        FileSystemDirectory l_dir = folder(l_alice);
        inRequestOf(l_alice);

        new PermissionState(BOB, PermissionState.PermissionType.EDITOR).setPermissionsForAdmin(l_dir, false, false, l_alice);
        assertEquals("true true true false", rights(l_dir, BOB));

        // sharing as a viewer takes nothing away
        share(new PermissionState(BOB, PermissionState.PermissionType.VIEWER), l_dir, l_alice);
        assertEquals("true true true false", rights(l_dir, BOB));

        new PermissionState(BOB, PermissionState.PermissionType.VIEWER).setPermissionsForAdmin(l_dir, false, false, l_alice);
        assertEquals("true false false false", rights(l_dir, BOB));

        // the owner's row keeps reading and changing permissions whatever it says
        new PermissionState(BOB, PermissionState.PermissionType.NONE).setPermissionsForAdmin(l_dir, false, true, l_alice);
        assertEquals("true false false true", rights(l_dir, BOB));
    }

    @Test
    public void aSharerWithoutThePermissionRightHandsOnOnlyTheRightsHeHolds() throws Exception
    {
        Context l_alice = context(ALICE);
        FileSystemDirectory l_dir = folder(l_alice);
        inRequestOf(l_alice);
        share(new PermissionState(BOB, PermissionState.PermissionType.VIEWER), l_dir, l_alice);

        Context l_bob = context(BOB);
        FileSystemDirectory l_bobsView = (FileSystemDirectory) FileSystem.findEntry(l_dir.getVirtualServer(), l_dir.getName(), false, l_bob);
        inRequestOf(l_bob);
        share(new PermissionState(ADMIN, PermissionState.PermissionType.VIEWER), l_bobsView, l_bob);
        assertEquals("true false false false", rights(l_dir, ADMIN));

        PermissionState l_permiss = new PermissionState(ADMIN, PermissionState.PermissionType.NONE);
        l_permiss.setPermiss(true);
        for (PermissionState l_state : new PermissionState[] { new PermissionState(ADMIN, PermissionState.PermissionType.EDITOR), l_permiss })
        {
            try
            {
                share(l_state, l_bobsView, l_bob);
                fail("bob handed on a right he does not hold");
            }
            catch (EntryPermissionDeniedException l_e)
            {
                assertEquals("true false false false", rights(l_dir, ADMIN));
            }
        }
    }

    //------------------------------------------------------------------ helpers

    private static Context context(String p_principalID) throws Exception
    {
        return ContextFactory.create((UserBase) PrincipalManager.findPrincipal(p_principalID), new Properties());
    }

    private static FileSystemDirectory folder(Context p_owner) throws Exception
    {
        UserBase l_user = p_owner.getContextUser();
        return FileSystem.createDirectory(new CreateDirectoryData(VirtualServer.getDefaultVirtualServer(),
            "/" + l_user.getID(), "d" + System.nanoTime(), l_user.getPrincipalID()), p_owner);
    }

    /** The sharing pages judge the sharer by the context of the request. */
    private static void inRequestOf(Context p_context)
    {
        ActionContext l_request = new ActionContext(new HashMap<String, Object>());
        l_request.put(BridelinAction.CONTEXT_KEY, p_context);
        ActionContext.setContext(l_request);
    }

    /** Shares as the sharing pages do: the change runs as administrator, judged with the sharer's own rights. */
    private static void share(PermissionState p_state, FileSystemEntry p_entry, Context p_sharer) throws Exception
    {
        FileSystemSecurityManager6 l_own = p_sharer.getContextFileSystemSecurityManager6();
        p_sharer.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
        try
        {
            p_state.setPermissionsForSharing(new FileSystemEntry[] { p_entry }, l_own);
        }
        finally
        {
            p_sharer.setFileSystemSecurityManager6(l_own);
        }
    }

    private static String rights(FileSystemEntry p_entry, String p_principalID) throws Exception
    {
        AccessControlEntry l_ace = p_entry.getAccessControlEntry(p_principalID);
        return l_ace.isReadable() + " " + l_ace.isWriteable() + " " + l_ace.isDeleteable() + " " + l_ace.isPermissionable();
    }
}
