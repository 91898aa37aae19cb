/* Stand-in for the document server platform: a principal given twice to a role. */
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.security.api.WFSSecurityException;

public class DuplicateRolePrincipalException extends WFSSecurityException
{
    public DuplicateRolePrincipalException(String p_message)
    {
        super(p_message);
    }
}
