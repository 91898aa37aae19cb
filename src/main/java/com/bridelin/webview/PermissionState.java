package com.bridelin.webview;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;

/**
 * The permissions one principal has, or is to be given, on an entry while the permission and
 * sharing pages edit them: the four rights on the entry (read, write, delete, permission), the
 * four rights new children of a directory inherit, and whether the principal is the entry's owner.
 * A state may also stand for e-mail recipients who get access through a ticket (it then carries
 * their addresses and, once the ticket exists, the ticket's principal ID).
 *
 * <p>A state made from a PermissionType (VIEWER, EDITOR ...) gets that type's rights; reset()
 * puts them back after single rights were changed.
 */
public class PermissionState
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/PermissionState.java#1 $");
    }

    /** The pseudo-principal that stands for whoever owns the entry. */
    public static final String OWNER_PRINCIPAL_ID = "OWNER@PUBLIC";

    /**
     * Kinds of access handed out by the sharing pages, each a fixed set of rights on the entry
     * that new children inherit as well.
     */
    public enum PermissionType
    {
        /** No rights at all. */
        NONE(false, false, false, false),
        /** May read (view and download). */
        VIEWER(true, false, false, false),
        /** May read, change and delete. */
        EDITOR(true, true, true, false),
        /** May do everything, including changing the permissions. */
        MANAGER(true, true, true, true);

        private final boolean m_read;
        private final boolean m_write;
        private final boolean m_delete;
        private final boolean m_permiss;

        private PermissionType(boolean p_read, boolean p_write, boolean p_delete, boolean p_permiss)
        {
            m_read = p_read;
            m_write = p_write;
            m_delete = p_delete;
            m_permiss = p_permiss;
        }

        public boolean isRead()
        {
            return m_read;
        }

        public boolean isWrite()
        {
            return m_write;
        }

        public boolean isDelete()
        {
            return m_delete;
        }

        public boolean isPermiss()
        {
            return m_permiss;
        }
    }

    /**
     * A state without principal and without rights (filled by the form or by setters).
     */
    public PermissionState()
    {
    }

    /**
     * A state with the rights of the type, for a principal set later (setPrincipalID).
     */
    public PermissionState(PermissionType p_type)
    {
        m_type = p_type;
        // Sets both the entry's rights and the inherited ones from the type. The principal is not
        // touched, so the two-argument constructor may set it afterwards.
        reset();
    }

    /**
     * A state with the rights of the type for the principal.
     */
    public PermissionState(String p_principalID, PermissionType p_type)
    {
        this(p_type);
        m_principalID = p_principalID;
    }

    /**
     * The state an access control entry holds now.
     *
     * @param p_ace the entry's access control entry for one principal
     * @param p_inheriting true when the entry takes its permissions from its parent: such rows
     *        cannot be removed from the list, only set to no rights
     * @param p_createFolderMode true while a new folder is being set up: the children of the new
     *        folder are to get the same rights as the folder
     */
    public PermissionState(AccessControlEntry p_ace, boolean p_inheriting, boolean p_createFolderMode) throws BridelinException
    {
        m_principalID = p_ace.getPrincipalID();
        m_read = p_ace.isReadable();
        m_write = p_ace.isWriteable();
        m_delete = p_ace.isDeleteable();
        m_permiss = p_ace.isPermissionable();
        // While a folder is being created, even a directory entry takes its inherited rights from
        // its own rights rather than from the stored inherit flags.
        if (p_ace instanceof DirectoryAccessControlEntry && !p_createFolderMode)
        {
            DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry) p_ace;
            m_inheritRead = l_dace.isChildInheritReadable();
            m_inheritWrite = l_dace.isChildInheritWriteable();
            m_inheritDelete = l_dace.isChildInheritDeleteable();
            m_inheritPermiss = l_dace.isChildInheritPermissionable();
        }
        else
        {
            m_inheritRead = m_read;
            m_inheritWrite = m_write;
            m_inheritDelete = m_delete;
            m_inheritPermiss = m_permiss;
        }
        // The owner's row is never removable, whether or not the entry inherits its permissions.
        m_removable = !isOwner() && !p_inheriting;
    }

    //======================================================================
    // Principal and recipients
    //======================================================================

    /**
     * @return the principal the state is for; null for a ticket not created yet (e-mail
     *         recipients)
     */
    public String getPrincipalID()
    {
        return m_principalID;
    }

    public void setPrincipalID(String p_principalID)
    {
        m_principalID = p_principalID;
    }

    /**
     * @return the principal with the state's ID, null when there is no ID or no such principal
     */
    public Principal getPrincipal()
    {
        // An empty ID is treated like a missing one, and no lookup is made.
        if (m_principalID == null || m_principalID.length() == 0)
        {
            return null;
        }
        try
        {
            return PrincipalManager.findPrincipal(m_principalID);
        }
        catch (Exception l_e)
        {
            // A failed lookup is logged and returns null, just as for an unknown principal, so
            // callers cannot tell the two cases apart.
            WebviewUtil.log("PermissionState:getPrincipal", "Cannot find principal " + m_principalID, l_e);
            return null;
        }
    }

    /**
     * @return the e-mail addresses of the recipients the state stands for, null when it stands
     *         for a principal only
     */
    public String[] getEmailAddress()
    {
        return m_emailAddress;
    }

    public void setEmailAddress(String[] p_emailAddress)
    {
        m_emailAddress = p_emailAddress;
    }

    /**
     * @return true for the state of the entry's owner (the OWNER@PUBLIC pseudo-principal)
     */
    public boolean isOwner()
    {
        // The constant comes first, so a null principal ID gives false instead of throwing.
        return OWNER_PRINCIPAL_ID.equals(m_principalID);
    }

    //======================================================================
    // Rights
    //======================================================================

    public boolean isRead()
    {
        return m_read;
    }

    public void setRead(boolean p_read)
    {
        m_read = p_read;
    }

    public boolean isWrite()
    {
        return m_write;
    }

    public void setWrite(boolean p_write)
    {
        m_write = p_write;
    }

    public boolean isDelete()
    {
        return m_delete;
    }

    public void setDelete(boolean p_delete)
    {
        m_delete = p_delete;
    }

    public boolean isPermiss()
    {
        return m_permiss;
    }

    public void setPermiss(boolean p_permiss)
    {
        m_permiss = p_permiss;
    }

    /**
     * @return whether new children of the directory are to inherit the read right; false without
     *         a directory. The security manager is the one of the user making the change.
     */
    public boolean isInheritRead(FileSystemDirectory p_directory, FileSystemSecurityManager6 p_secMgr)
    {
        // Without a directory there are no children, so the answer is false whatever the flag
        // holds.
        return p_directory != null && m_inheritRead;
    }

    public void setInheritRead(boolean p_inheritRead)
    {
        m_inheritRead = p_inheritRead;
    }

    public boolean isInheritWrite()
    {
        return m_inheritWrite;
    }

    public void setInheritWrite(boolean p_inheritWrite)
    {
        m_inheritWrite = p_inheritWrite;
    }

    public boolean isInheritDelete()
    {
        return m_inheritDelete;
    }

    public void setInheritDelete(boolean p_inheritDelete)
    {
        m_inheritDelete = p_inheritDelete;
    }

    public boolean isInheritPermiss()
    {
        return m_inheritPermiss;
    }

    public void setInheritPermiss(boolean p_inheritPermiss)
    {
        m_inheritPermiss = p_inheritPermiss;
    }

    //======================================================================
    // Type, selection
    //======================================================================

    /**
     * @return the kind of access the state was made for, null when it holds single rights
     */
    public PermissionType getType()
    {
        return m_type;
    }

    /**
     * Chooses a kind of access; its rights are taken with reset().
     */
    public void setType(PermissionType p_type)
    {
        m_type = p_type;
    }

    /**
     * @return true when the state has a kind of access (see getType)
     */
    public boolean isTypeSet()
    {
        return m_type != null;
    }

    /**
     * Sets the rights, and the rights new children inherit, to those of the state's type; a
     * state without type gets no rights.
     */
    public void reset()
    {
        // A state without a type is treated as NONE, so every right becomes false.
        PermissionType l_type = (m_type == null) ? PermissionType.NONE : m_type;
        m_read = l_type.isRead();
        m_write = l_type.isWrite();
        m_delete = l_type.isDelete();
        m_permiss = l_type.isPermiss();
        // New children inherit exactly the rights the entry itself gets.
        m_inheritRead = m_read;
        m_inheritWrite = m_write;
        m_inheritDelete = m_delete;
        m_inheritPermiss = m_permiss;
    }

    /**
     * @return true when the user ticked the state (for removal)
     */
    public boolean isSelected()
    {
        return m_selected;
    }

    public void setSelected(boolean p_selected)
    {
        m_selected = p_selected;
    }

    /**
     * @return true when the state's row leaves the list once its access control entry is removed
     *         (false for the owner and for permissions inherited from the parent)
     */
    public boolean isRemovable()
    {
        return m_removable;
    }

    //======================================================================
    // Applying the state
    //======================================================================

    /**
     * @return the right to store: the requested one, or, when adding to what exists, the
     *         requested or the current one
     */
    public boolean calculatePermission(boolean p_requested, boolean p_current, boolean p_additive)
    {
        // With p_additive, a right already held is kept even when it is not requested. For
        // example, requested false and current true give true.
        return p_additive ? (p_requested || p_current) : p_requested;
    }

    /**
     * Sets the principal's permissions on the entry to exactly this state (the owner keeps read
     * and permission rights whatever the state says), as an administrator would.
     *
     * @param p_entry the entry
     * @param p_recurse true to give the same rights on everything already in a directory
     * @param p_isOwner true when the state is the owner's
     * @param p_context the context the change is made in
     * @return true when a right changed (always true with p_recurse on a directory)
     */
    public boolean setPermissionsForAdmin(FileSystemEntry p_entry, boolean p_recurse, boolean p_isOwner, Context p_context) throws BridelinException
    {
        // Returns false without changing anything when there is no entry or principal, or when the
        // entry has no access control entry for the principal.
        if (p_entry == null || m_principalID == null || m_principalID.length() == 0)
        {
            return false;
        }
        AccessControlEntry l_ace = p_entry.getAccessControlEntry(m_principalID);
        if (l_ace == null)
        {
            return false;
        }
        // The owner keeps read and permission whatever the state holds. For example, an owner
        // state with all four rights false is stored as read true, write false, delete false,
        // permission true.
        boolean l_read = m_read || p_isOwner;
        boolean l_permiss = m_permiss || p_isOwner;
        boolean l_changed = l_ace.isReadable() != l_read || l_ace.isWriteable() != m_write
            || l_ace.isDeleteable() != m_delete || l_ace.isPermissionable() != l_permiss;
        if (l_ace instanceof DirectoryAccessControlEntry)
        {
            DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry) l_ace;
            boolean l_inheritRead = m_inheritRead || p_isOwner;
            boolean l_inheritPermiss = m_inheritPermiss || p_isOwner;
            // A recursive call always writes, even when this directory's own entry already
            // matches, so that existing contents get the rights too.
            l_changed = l_changed || p_recurse || l_dace.isChildInheritReadable() != l_inheritRead
                || l_dace.isChildInheritWriteable() != m_inheritWrite || l_dace.isChildInheritDeleteable() != m_inheritDelete
                || l_dace.isChildInheritPermissionable() != l_inheritPermiss;
            if (l_changed)
            {
                // Boolean.valueOf never yields null, so every right is set exactly as computed,
                // and rights can be taken away here, unlike when sharing.
                l_dace.setAccessControlEntry(p_recurse, Boolean.valueOf(l_read), Boolean.valueOf(m_write), Boolean.valueOf(m_delete),
                    Boolean.valueOf(l_permiss), Boolean.valueOf(l_inheritRead), Boolean.valueOf(m_inheritWrite),
                    Boolean.valueOf(m_inheritDelete), Boolean.valueOf(l_inheritPermiss));
            }
        }
        else if (l_changed)
        {
            l_ace.setAccessControlEntry(Boolean.valueOf(l_read), Boolean.valueOf(m_write), Boolean.valueOf(m_delete), Boolean.valueOf(l_permiss));
        }
        return l_changed;
    }

    /**
     * Shares the entries with the state's principal: adds the state's rights to those the
     * principal already has (sharing never takes rights away). The sharing user must be allowed
     * to do it, judged with the user's own security manager (the context itself may run with the
     * administrator one): with the permission right on an entry any right can be handed out;
     * without it, and when the server does not demand that right for sharing, only the rights
     * the user holds, never the permission right.
     *
     * @param p_entries the entries (a directory's contents follow the directory)
     * @param p_userSecMgr the security manager of the user who shares
     * @throws EntryPermissionDeniedException when the user may not share an entry this way
     */
    public void setPermissionsForSharing(FileSystemEntry[] p_entries, FileSystemSecurityManager6 p_userSecMgr) throws BridelinException
    {
        if (p_entries == null || m_principalID == null || m_principalID.length() == 0)
        {
            return;
        }
        // With no current context, the sharing check below is not made.
        Context l_context = BridelinAction.getContext();
        for (FileSystemEntry l_entry : p_entries)
        {
            if (l_entry == null)
            {
                continue;
            }
            // The check runs for each entry before that entry is changed. When it throws, the
            // entries earlier in the array keep the rights already added.
            if (l_context != null && !maySharePermissions(l_entry, l_context, p_userSecMgr))
            {
                throw new EntryPermissionDeniedException(l_entry.getVirtualServer(), l_entry.getName(), l_context);
            }
            // Entries with no access control entry for the principal are skipped without a change.
            // They were still checked for the sharing right above.
            AccessControlEntry l_ace = l_entry.getAccessControlEntry(m_principalID);
            if (l_ace == null)
            {
                continue;
            }
            if (l_ace instanceof DirectoryAccessControlEntry)
            {
                ((DirectoryAccessControlEntry) l_ace).setAccessControlEntry(false, grant(m_read), grant(m_write), grant(m_delete),
                    grant(m_permiss), grant(m_inheritRead), grant(m_inheritWrite), grant(m_inheritDelete), grant(m_inheritPermiss));
            }
            else
            {
                l_ace.setAccessControlEntry(grant(m_read), grant(m_write), grant(m_delete), grant(m_permiss));
            }
        }
    }

    //======================================================================
    // Private helpers
    //======================================================================

    /** TRUE to add a right, null to leave it as it is. */
    private static Boolean grant(boolean p_right)
    {
        // A null argument leaves the stored right as it is, so sharing can only add rights. For
        // example, a VIEWER share to a principal that already has write keeps that write right.
        return p_right ? Boolean.TRUE : null;
    }

    /**
     * Checks with the user's security manager whether the user may hand out this state's rights
     * on the entry; the context's own manager is put back afterwards.
     */
    private boolean maySharePermissions(FileSystemEntry p_entry, Context p_context, FileSystemSecurityManager6 p_userSecMgr) throws BridelinException
    {
        // The context's manager is saved before the swap so the finally block can put it back,
        // even when a check throws.
        FileSystemSecurityManager6 l_current = p_context.getContextFileSystemSecurityManager6();
        if (p_userSecMgr != null)
        {
            // Without a user manager, the check uses whatever manager the context already has, and
            // nothing is restored afterwards.
            p_context.setFileSystemSecurityManager6(p_userSecMgr);
        }
        try
        {
            if (p_context.isEntryPermissionable(p_entry))
            {
                return true;
            }
            // Below this point the user lacks the permission right, so the permission right itself
            // can never be handed on. The server parameter can also forbid any sharing without it.
            if (Parameters.getSharingRequireAdminPermission() || m_permiss || m_inheritPermiss)
            {
                return false;
            }
            // The && terms bind before ||, so each line reads "neither the right nor its inherited
            // form is asked for, or the user holds that right". For example, a VIEWER state passes
            // when the user may read the entry, and an EDITOR state fails when the user may not
            // write it.
            return (!m_read && !m_inheritRead || p_context.isEntryReadable(p_entry))
                && (!m_write && !m_inheritWrite || p_context.isEntryWriteable(p_entry))
                && (!m_delete && !m_inheritDelete || p_context.isEntryDeleteable(p_entry));
        }
        finally
        {
            if (p_userSecMgr != null)
            {
                p_context.setFileSystemSecurityManager6(l_current);
            }
        }
    }

    //======================================================================
    // Fields
    //======================================================================

    private String m_principalID = null;
    private String[] m_emailAddress = null;
    private PermissionType m_type = null;
    private boolean m_read = false;
    private boolean m_write = false;
    private boolean m_delete = false;
    private boolean m_permiss = false;
    private boolean m_inheritRead = false;
    private boolean m_inheritWrite = false;
    private boolean m_inheritDelete = false;
    private boolean m_inheritPermiss = false;
    private boolean m_selected = false;
    /**
     * Only the constructor taking an access control entry sets this to false. States built any
     * other way stay removable.
     */
    private boolean m_removable = true;
}
