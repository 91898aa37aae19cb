/* Stand-in for the document server platform: a role name that is taken already. */
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.security.api.WFSSecurityException;

public class DuplicateRoleException extends WFSSecurityException
{
    public DuplicateRoleException(String p_message)
    {
        super(p_message);
    }
}
