/* Stand-in for the document server platform: an ability given twice to a role. */
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.security.api.WFSSecurityException;

public class DuplicateAbilityException extends WFSSecurityException
{
    public DuplicateAbilityException(String p_message)
    {
        super(p_message);
    }
}
