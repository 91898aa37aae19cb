/* Stand-in for the document server platform: an e-mail address that does not have a valid form. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class InvalidEmailAddressException extends WFSSecurityException
{
    public InvalidEmailAddressException(String p_message)
    {
        super(p_message);
    }

    public InvalidEmailAddressException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
