/* Stand-in for the document server platform: in-memory store, a lock on an entry. */
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

/** A lock held on an entry (see FileSystemEntry.lock). Immutable. */
public class LockEntry
{
    /** Lock types (scopes). */
    public static final int EXCLUSIVE = 1;
    public static final int SHARED = 2;

    /** Lock depths: the entry only, or the entry and everything below it. */
    public static final int DEPTH_ZERO = 0;
    public static final int DEPTH_INFINITY = 2;

    private final String m_id;
    private final int m_type;
    private final int m_depth;
    private final String m_ownerPrincipalID;
    private final long m_expiration;

    LockEntry(String p_id, int p_type, int p_depth, String p_ownerPrincipalID, long p_expiration)
    {
        m_id = p_id;
        m_type = p_type;
        m_depth = p_depth;
        m_ownerPrincipalID = p_ownerPrincipalID;
        m_expiration = p_expiration;
    }

    /** @return the lock token */
    public String getID()
    {
        return m_id;
    }

    /** @return EXCLUSIVE (1) or SHARED (2) */
    public int getType()
    {
        return m_type;
    }

    /** @return DEPTH_ZERO (0) or DEPTH_INFINITY (2) */
    public int getDepth()
    {
        return m_depth;
    }

    public String getLockOwnerPrincipalID()
    {
        return m_ownerPrincipalID;
    }

    /** @return when the lock ends */
    public Timestamp getExpirationDate()
    {
        return new Timestamp(m_expiration);
    }

    /** Internal: true once the lock's time has run out. */
    public boolean isExpired()
    {
        return System.currentTimeMillis() >= m_expiration;
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof LockEntry) && ((LockEntry)p_other).m_id.equals(m_id);
    }

    public int hashCode()
    {
        return m_id.hashCode();
    }

    public String toString()
    {
        return "Lock[" + m_id + " " + (m_type == EXCLUSIVE ? "exclusive" : "shared") + " depth " + m_depth + " by "
               + m_ownerPrincipalID + "]";
    }
}
