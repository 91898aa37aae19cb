/* Stand-in for the document server platform: the rights one principal has on a directory, and
   the rights that the directory's children inherit. */
package com.bridelin.storageServer.permissions.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.List;

public class DirectoryAccessControlEntry extends AccessControlEntry
{
    DirectoryAccessControlEntry(FileSystemEntry p_entry, Context p_context, List<AccessControlEntry> p_acl, String p_principalID)
    {
        super(p_entry, p_context, p_acl, p_principalID);
    }

    public boolean isChildInheritReadable()
    {
        return read(4);
    }

    public boolean isChildInheritWriteable()
    {
        return read(5);
    }

    public boolean isChildInheritDeleteable()
    {
        return read(6);
    }

    public boolean isChildInheritPermissionable()
    {
        return read(7);
    }

    /** Sets the read right new children inherit; null leaves it as it is. */
    public void setChildInheritReadable(Boolean p_value) throws BridelinException
    {
        write(new Boolean[] { null, null, null, null, p_value, null, null, null });
    }

    public void setChildInheritWriteable(Boolean p_value) throws BridelinException
    {
        write(new Boolean[] { null, null, null, null, null, p_value, null, null });
    }

    public void setChildInheritDeleteable(Boolean p_value) throws BridelinException
    {
        write(new Boolean[] { null, null, null, null, null, null, p_value, null });
    }

    public void setChildInheritPermissionable(Boolean p_value) throws BridelinException
    {
        write(new Boolean[] { null, null, null, null, null, null, null, p_value });
    }

    /**
     * Sets the directory's four rights and the four rights its new children inherit (a null
     * leaves that right as it is).
     *
     * @param p_recursive true to also give the principal the same rights on everything already in
     *        the directory (files get the four rights of the directory)
     */
    public void setAccessControlEntry(boolean p_recursive,
                                      Boolean p_readable, Boolean p_writeable, Boolean p_deleteable, Boolean p_permissionable,
                                      Boolean p_childReadable, Boolean p_childWriteable, Boolean p_childDeleteable,
                                      Boolean p_childPermissionable) throws BridelinException
    {
        write(new Boolean[] { p_readable, p_writeable, p_deleteable, p_permissionable,
                              p_childReadable, p_childWriteable, p_childDeleteable, p_childPermissionable });
        if (!p_recursive || !(getEntry() instanceof FileSystemDirectory))
            return;
        FileSystemEntry[] l_children = ((FileSystemDirectory)getEntry()).getDirectoryContents(false, false);
        if (l_children == null)
            return;
        for (FileSystemEntry l_child : l_children)
        {
            AccessControlEntry l_ace = l_child.getAccessControlEntry(getPrincipalID());
            if (l_ace instanceof DirectoryAccessControlEntry)
                ((DirectoryAccessControlEntry)l_ace).setAccessControlEntry(true, p_readable, p_writeable, p_deleteable,
                    p_permissionable, p_childReadable, p_childWriteable, p_childDeleteable, p_childPermissionable);
            else if (l_ace != null)
                l_ace.setAccessControlEntry(p_readable, p_writeable, p_deleteable, p_permissionable);
        }
    }
}
