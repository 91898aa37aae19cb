/* Stand-in for the document server platform: permission changes over directory trees. */
package com.bridelin.storageServer.api.batchedProcessing;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

import java.util.ArrayList;
import java.util.List;

/** Runs operations over whole directory trees (see FileSystem.createLargeOperationsExecutor). */
public class LargeOperationsExecutor
{
    /** Internal: made by FileSystem.createLargeOperationsExecutor. */
    public LargeOperationsExecutor()
    {
    }

    /** @return a definition without changes yet */
    public PermissionChangeDefinition createEmptyPermissionChangeDefinition(PermissionChangeDefinition.CHANGE_TYPE p_type)
    {
        return new PermissionChangeDefinition(p_type);
    }

    /**
     * Applies the changes to the entry; with OVERWRITE_OP the entries below a directory also lose
     * their own access control entries for the principals changed, so they inherit the new rights.
     * Nothing is changed unless the context may change the permissions of every entry concerned
     * and none of them is locked by another principal. The changes are undone by rollbackContext.
     */
    public LargeOperationResult modifyPermissions(PermissionChangeDefinition p_definition, String p_entryName,
                                                  VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        FileSystemEntry l_entry = FileSystem.findEntry(p_virtualServer, p_entryName, false, p_context);
        if (l_entry == null)
        {
            String l_name = FileSystemUtil.normalize(p_entryName);
            return new LargeOperationResult(new EntryMissingException("No such entry", p_virtualServer, l_name, p_context),
                                            l_name, false);
        }
        List<FileSystemEntry> l_targets = new ArrayList<FileSystemEntry>();
        l_targets.add(l_entry);
        boolean l_overwrite = p_definition.getChangeType() == PermissionChangeDefinition.CHANGE_TYPE.OVERWRITE_OP;
        if (l_overwrite && l_entry instanceof FileSystemDirectory)
        {
            collect((FileSystemDirectory)l_entry, l_targets);
        }
        String l_me = p_context.getContextUser().getPrincipalID();
        for (FileSystemEntry l_target : l_targets)
        {
            for (LockEntry l_lock : l_target.getLocks())
            {
                if (!l_lock.getLockOwnerPrincipalID().equals(l_me))
                {
                    return new LargeOperationResult(new EntryLockedException(l_target.getVirtualServer(), l_target.getName(),
                                                                             p_context), l_target.getName(), true);
                }
            }
            if (!p_context.isEntryPermissionable(l_target))
            {
                return new LargeOperationResult(new EntryPermissionException(l_target.getVirtualServer(), l_target.getName(),
                                                                             p_context), l_target.getName(), false);
            }
        }
        FileSystemEntry l_current = l_entry;
        try
        {
            for (PermissionChangeDefinition.Change l_change : p_definition.getChanges())
            {
                l_current = l_entry;
                apply(l_entry, l_change);
                for (int i = 1; i < l_targets.size(); i++)
                {
                    l_current = l_targets.get(i);
                    l_current.deleteAccessControlEntry(l_change.getPrincipalID());
                }
            }
        }
        catch (BridelinException l_e)
        {
            return new LargeOperationResult(l_e, l_current.getName(), l_e instanceof EntryLockedException);
        }
        return new LargeOperationResult(null, null, false);
    }

    private static void apply(FileSystemEntry p_entry, PermissionChangeDefinition.Change p_change) throws BridelinException
    {
        if (p_change.isDelete())
        {
            p_entry.deleteAccessControlEntry(p_change.getPrincipalID());
            return;
        }
        Boolean[] l_r = p_change.getRights();
        AccessControlEntry l_ace = p_entry.getAccessControlEntry(p_change.getPrincipalID());
        if (l_ace instanceof DirectoryAccessControlEntry)
        {
            ((DirectoryAccessControlEntry)l_ace).setAccessControlEntry(false, l_r[0], l_r[1], l_r[2], l_r[3], l_r[4], l_r[5],
                                                                       l_r[6], l_r[7]);
        }
        else
        {
            l_ace.setAccessControlEntry(l_r[0], l_r[1], l_r[2], l_r[3]);
        }
    }

    private static void collect(FileSystemDirectory p_directory, List<FileSystemEntry> p_entries) throws BridelinException
    {
        for (FileSystemEntry l_child : p_directory.getDirectoryContents(false, false))
        {
            p_entries.add(l_child);
            if (l_child instanceof FileSystemDirectory)
            {
                collect((FileSystemDirectory)l_child, p_entries);
            }
        }
    }
}
