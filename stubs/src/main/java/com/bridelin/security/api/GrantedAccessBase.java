/* Stand-in for the document server platform: a group that belongs to one user (contact lists and
   tickets), through which that user grants access. */
package com.bridelin.security.api;

public abstract class GrantedAccessBase extends Group
{
    private final String m_ownerID;

    GrantedAccessBase(String p_id, String p_principalID, String p_displayName, String p_ownerID)
    {
        super(p_id, p_principalID, p_displayName);
        m_ownerID = p_ownerID;
    }

    /** @return the principal ID of the user who owns this group */
    public String getOwnerID()
    {
        return m_ownerID;
    }
}
