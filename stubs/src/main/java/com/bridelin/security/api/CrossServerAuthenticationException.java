/* Stand-in for the document server platform: a login refused because the user belongs to another virtual server. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class CrossServerAuthenticationException extends AuthenticationException
{
    public CrossServerAuthenticationException(String p_message)
    {
        super(p_message);
    }

    public CrossServerAuthenticationException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
