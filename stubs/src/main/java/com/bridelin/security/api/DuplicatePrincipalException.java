/* Stand-in for the document server platform: a principal (ticket, contact list, group) whose name is already taken. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class DuplicatePrincipalException extends WFSSecurityException
{
    public DuplicatePrincipalException(String p_message)
    {
        super(p_message);
    }

    public DuplicatePrincipalException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
