/* Stand-in for the document server platform: a failure in the security layer (principals, sessions, contexts). */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class WFSSecurityException extends BridelinException
{
    public WFSSecurityException(String p_message)
    {
        super(p_message);
    }

    public WFSSecurityException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
