/* Stand-in for the document server platform: a private group of principals owned by one user. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class ContactList extends GrantedAccessBase
{
    /** Internal: made by the principal manager only. */
    ContactList(String p_name, String p_principalID, String p_ownerID)
    {
        super(p_name, p_principalID, p_name, p_ownerID);
    }

    void checkMemberAllowed(Principal p_member) throws BridelinException
    {
        super.checkMemberAllowed(p_member);
        if (p_member instanceof ContactList && !getOwnerID().equals(((ContactList)p_member).getOwnerID()))
            throw new WFSSecurityException("ContactList: another user's contact list cannot be a member");
    }
}
