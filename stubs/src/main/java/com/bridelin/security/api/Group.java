/* Stand-in for the document server platform: a group of principals (server groups, and the
   base of contact lists and tickets), held in memory. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;

import java.util.ArrayList;
import java.util.List;

public class Group implements Principal
{
    private final String m_id;
    private final String m_principalID;
    private String m_displayName;
    private final List<String> m_memberIDs = new ArrayList<String>();

    /** Internal: made by the principal manager only. */
    Group(String p_id, String p_principalID, String p_displayName)
    {
        m_id = p_id;
        m_principalID = p_principalID;
        m_displayName = (p_displayName == null || p_displayName.length() == 0) ? p_id : p_displayName;
    }

    public String getID() throws BridelinException
    {
        return m_id;
    }

    /** The name, without the checked exception of getID(). */
    String rawID()
    {
        return m_id;
    }

    public String getPrincipalID()
    {
        return m_principalID;
    }

    public String getDisplayName() throws BridelinException
    {
        return getTranslatedDisplayName(null);
    }

    /** Names are not translated: the display name in every language. */
    public String getTranslatedDisplayName(String p_languageCode)
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            return m_displayName;
        }
    }

    /** @return the direct members that still exist */
    public Principal[] getMembers() throws BridelinException
    {
        return BridelinCorePrincipalManager.getInstance().resolve(getMemberPrincipalIDs());
    }

    /** @return the principal IDs of the direct members */
    public String[] getMemberPrincipalIDs() throws BridelinException
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            return m_memberIDs.toArray(new String[m_memberIDs.size()]);
        }
    }

    /** Adds a member (nothing happens when it is one already). */
    public void addMember(Principal p_member) throws BridelinException
    {
        if (p_member == null)
            throw new WFSSecurityException("Group: null member");
        checkMemberAllowed(p_member);
        final String l_id = p_member.getPrincipalID();
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            if (m_memberIDs.contains(l_id))
                return;
            m_memberIDs.add(l_id);
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_memberIDs.remove(l_id);
                    }
                }
            });
        }
    }

    /** Removes the member with the given principal ID (nothing happens when it is none). */
    public void removeMember(String p_principalID) throws BridelinException
    {
        final String l_id = p_principalID;
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final int l_pos = m_memberIDs.indexOf(l_id);
            if (l_pos < 0)
                return;
            m_memberIDs.remove(l_pos);
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_memberIDs.add(Math.min(l_pos, m_memberIDs.size()), l_id);
                    }
                }
            });
        }
    }

    /** Internal: adds a member at start, without undo. */
    void initMember(String p_principalID)
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            if (!m_memberIDs.contains(p_principalID))
                m_memberIDs.add(p_principalID);
        }
    }

    /** Internal: the member IDs (caller holds the lock). */
    List<String> memberIDs()
    {
        return m_memberIDs;
    }

    /** Refuses members that cannot belong to this kind of group. */
    void checkMemberAllowed(Principal p_member) throws BridelinException
    {
        if (p_member.getPrincipalID().equals(m_principalID))
            throw new WFSSecurityException("Group: a group cannot contain itself");
        if (p_member instanceof Ticket)
            throw new WFSSecurityException("Group: a ticket cannot be a member");
        if (p_member instanceof UserBase && !((UserBase)p_member).isRealUser())
            throw new WFSSecurityException("Group: only real users can be members");
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof Group) && ((Group)p_other).m_principalID.equals(m_principalID);
    }

    public int hashCode()
    {
        return m_principalID.hashCode();
    }

    public String toString()
    {
        return m_principalID;
    }
}
