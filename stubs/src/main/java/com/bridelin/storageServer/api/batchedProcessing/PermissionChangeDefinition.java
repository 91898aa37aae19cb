/* Stand-in for the document server platform: permission changes over directory trees. */
package com.bridelin.storageServer.api.batchedProcessing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The access control changes one LargeOperationsExecutor.modifyPermissions call applies: rights
 * to set or entries to remove, by principal, and whether entries below a directory are
 * overwritten (their own entries for those principals removed, so they inherit the new rights).
 */
public class PermissionChangeDefinition
{
    /** How the change treats the entries below a directory. */
    public static enum CHANGE_TYPE
    {
        /** entries below lose their own access control entries for the principals changed */
        OVERWRITE_OP,
        /** entries below keep their own access control entries */
        NON_OVERWRITE_OP
    }

    /** Internal: one principal's change. */
    public static final class Change
    {
        private final String m_principalID;
        private final boolean m_delete;
        private final Boolean[] m_rights;

        Change(String p_principalID, boolean p_delete, Boolean[] p_rights)
        {
            m_principalID = p_principalID;
            m_delete = p_delete;
            m_rights = p_rights;
        }

        public String getPrincipalID()
        {
            return m_principalID;
        }

        /** @return true when the principal's access control entry is removed */
        public boolean isDelete()
        {
            return m_delete;
        }

        /** @return read, write, delete, permission, then the four child-inherit rights (null: unchanged) */
        public Boolean[] getRights()
        {
            return m_rights.clone();
        }
    }

    private final CHANGE_TYPE m_type;
    private final List<Change> m_changes = new ArrayList<Change>();

    PermissionChangeDefinition(CHANGE_TYPE p_type)
    {
        m_type = (p_type == null) ? CHANGE_TYPE.NON_OVERWRITE_OP : p_type;
    }

    /**
     * Sets a principal's rights (null leaves a right as it is); the four child-inherit rights apply
     * to directories only.
     */
    public void modifyAccessControlEntry(String p_principalID, Boolean p_readable, Boolean p_writeable,
                                         Boolean p_deleteable, Boolean p_permissionable, Boolean p_childReadable,
                                         Boolean p_childWriteable, Boolean p_childDeleteable,
                                         Boolean p_childPermissionable)
    {
        m_changes.add(new Change(p_principalID, false, new Boolean[] { p_readable, p_writeable, p_deleteable,
                                                                      p_permissionable, p_childReadable, p_childWriteable,
                                                                      p_childDeleteable, p_childPermissionable }));
    }

    /** Removes a principal's access control entry. */
    public void deleteAccessControlEntry(String p_principalID)
    {
        m_changes.add(new Change(p_principalID, true, new Boolean[8]));
    }

    /** Internal: the kind of change. */
    public CHANGE_TYPE getChangeType()
    {
        return m_type;
    }

    /** Internal: the changes in the order they were added. */
    public List<Change> getChanges()
    {
        return Collections.unmodifiableList(m_changes);
    }
}
