/* Stand-in for the document server platform: the rights one principal has on one entry (read,
   write, delete, change permissions).

   Internal contract with the store (FileSystemEntry): each stored entry keeps a
   List<AccessControlEntry> of RECORDS (made with the public one-argument constructor, one per
   principal). What callers get from FileSystemEntry.getAccessControlEntry(principalID) and
   getPrincipalAccessControlEntries() are VIEWS made with bind(handle, context, list, principalID):
   a view reads the record of its principal live (all rights false when there is none) and its
   setters check that the context may change the entry's permissions, create the record when
   needed, change it and register the undo on the context. Setters called on a record itself just
   change it. Children need no copies: a principal without a record on an entry inherits the
   child-inherit rights of the nearest parent directory that has one (see FileSystemSecurityManager6). */
package com.bridelin.storageServer.permissions.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.List;

public class AccessControlEntry
{
    private final String m_principalID;
    /** Rights of a record: read, write, delete, permission, then the four child-inherit rights. */
    private final boolean[] m_rights = new boolean[8];

    // set on views only
    private final FileSystemEntry m_entry;
    private final Context m_context;
    private final List<AccessControlEntry> m_acl;

    /** Internal: a stored record with no rights, for the store's list of an entry. */
    public AccessControlEntry(String p_principalID)
    {
        this(null, null, null, p_principalID);
    }

    /** Internal: a view (see bind). */
    AccessControlEntry(FileSystemEntry p_entry, Context p_context, List<AccessControlEntry> p_acl, String p_principalID)
    {
        if (p_principalID == null)
            throw new IllegalArgumentException("An access control entry needs a principal ID");
        m_principalID = p_principalID;
        m_entry = p_entry;
        m_context = p_context;
        m_acl = p_acl;
    }

    /**
     * Internal (used by FileSystemEntry): the view of the principal's record in an entry's list.
     *
     * @param p_entry the handle the view is asked through (a directory gives a DirectoryAccessControlEntry)
     * @param p_context the handle's context: permission checks and undo use it
     * @param p_acl the entry's stored list of records (the view adds a record to it when needed)
     */
    public static AccessControlEntry bind(FileSystemEntry p_entry, Context p_context, List<AccessControlEntry> p_acl,
                                          String p_principalID)
    {
        if (p_entry instanceof FileSystemDirectory)
            return new DirectoryAccessControlEntry(p_entry, p_context, p_acl, p_principalID);
        return new AccessControlEntry(p_entry, p_context, p_acl, p_principalID);
    }

    public String getPrincipalID() throws BridelinException
    {
        return m_principalID;
    }

    public boolean isReadable()
    {
        return read(0);
    }

    public boolean isWriteable()
    {
        return read(1);
    }

    public boolean isDeleteable()
    {
        return read(2);
    }

    public boolean isPermissionable()
    {
        return read(3);
    }

    /** Sets the read right; null leaves it as it is. */
    public void setReadable(Boolean p_value) throws BridelinException
    {
        write(new Boolean[] { p_value, null, null, null, null, null, null, null });
    }

    public void setWriteable(Boolean p_value) throws BridelinException
    {
        write(new Boolean[] { null, p_value, null, null, null, null, null, null });
    }

    public void setDeleteable(Boolean p_value) throws BridelinException
    {
        write(new Boolean[] { null, null, p_value, null, null, null, null, null });
    }

    public void setPermissionable(Boolean p_value) throws BridelinException
    {
        write(new Boolean[] { null, null, null, p_value, null, null, null, null });
    }

    /** Sets the four rights at once; a null leaves that right as it is. */
    public void setAccessControlEntry(Boolean p_readable, Boolean p_writeable, Boolean p_deleteable,
                                      Boolean p_permissionable) throws BridelinException
    {
        write(new Boolean[] { p_readable, p_writeable, p_deleteable, p_permissionable, null, null, null, null });
    }

    /**
     * Internal: one right of the entry (RIGHT_ constants of FileSystemSecurityManager6: 0 read,
     * 1 write, 2 delete, 3 permission), or the right handed down to new children.
     */
    public boolean getRight(int p_right, boolean p_childInherit)
    {
        return read(p_right + (p_childInherit ? 4 : 0));
    }

    /** Internal: a detached record with the same principal and rights (for copying entries). */
    public AccessControlEntry copyRecord()
    {
        AccessControlEntry l_copy = new AccessControlEntry(m_principalID);
        for (int i = 0; i < 8; i++)
            l_copy.m_rights[i] = read(i);
        return l_copy;
    }

    //--------------------------------------------------------------- internals

    /** @return the entry the view belongs to (null for a record) */
    FileSystemEntry getEntry()
    {
        return m_entry;
    }

    boolean read(int p_index)
    {
        if (m_acl == null)
        {
            synchronized (m_rights)
            {
                return m_rights[p_index];
            }
        }
        AccessControlEntry l_rec = findRecord();
        return l_rec != null && l_rec.read(p_index);
    }

    private AccessControlEntry findRecord()
    {
        synchronized (m_acl)
        {
            for (AccessControlEntry l_rec : m_acl)
            {
                if (l_rec.m_principalID.equals(m_principalID))
                    return l_rec;
            }
        }
        return null;
    }

    /** Applies the non-null values (indexes as in m_rights). */
    void write(Boolean[] p_values) throws BridelinException
    {
        if (m_acl == null)
        {
            synchronized (m_rights)
            {
                for (int i = 0; i < 8; i++)
                {
                    if (p_values[i] != null)
                        m_rights[i] = p_values[i].booleanValue();
                }
            }
            return;
        }
        if (m_context != null && m_entry != null && !m_context.isEntryPermissionable(m_entry))
            throw new EntryPermissionException(m_entry.getVirtualServer(), m_entry.getName(), m_context);
        final AccessControlEntry l_rec;
        final boolean l_created;
        final boolean[] l_old = new boolean[8];
        synchronized (m_acl)
        {
            AccessControlEntry l_found = findRecord();
            l_created = (l_found == null);
            if (l_created)
            {
                l_found = new AccessControlEntry(m_principalID);
                m_acl.add(l_found);
            }
            l_rec = l_found;
            synchronized (l_rec.m_rights)
            {
                System.arraycopy(l_rec.m_rights, 0, l_old, 0, 8);
                for (int i = 0; i < 8; i++)
                {
                    if (p_values[i] != null)
                        l_rec.m_rights[i] = p_values[i].booleanValue();
                }
            }
        }
        ContextImpl.registerUndo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (m_acl)
                {
                    if (l_created)
                        m_acl.remove(l_rec);
                    else
                        synchronized (l_rec.m_rights)
                        {
                            System.arraycopy(l_old, 0, l_rec.m_rights, 0, 8);
                        }
                }
            }
        });
    }

    /** Views are equal when they are for the same principal on the same entry. */
    public boolean equals(Object p_other)
    {
        if (!(p_other instanceof AccessControlEntry))
            return false;
        AccessControlEntry l_other = (AccessControlEntry)p_other;
        if (m_acl == null || l_other.m_acl == null)
            return this == l_other;
        return m_principalID.equals(l_other.m_principalID)
               && (m_acl == l_other.m_acl || (m_entry != null && m_entry.equals(l_other.m_entry)));
    }

    public int hashCode()
    {
        return m_principalID.hashCode();
    }

    public String toString()
    {
        StringBuilder l_s = new StringBuilder(m_principalID).append(':');
        String l_flags = "rwdpRWDP";
        for (int i = 0; i < 8; i++)
            l_s.append(read(i) ? l_flags.charAt(i) : '-');
        return l_s.toString();
    }
}
