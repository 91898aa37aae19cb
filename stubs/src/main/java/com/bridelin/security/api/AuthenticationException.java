/* Stand-in for the document server platform: a login that failed (empty user name or wrong password). */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class AuthenticationException extends WFSSecurityException
{
    public AuthenticationException(String p_message)
    {
        super(p_message);
    }

    public AuthenticationException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
