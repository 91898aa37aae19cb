/* Stand-in for the document server platform: a context that registered more changes than one transaction may hold. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class TransactionLimitExceededException extends WFSSecurityException
{
    public TransactionLimitExceededException(String p_message)
    {
        super(p_message);
    }

    public TransactionLimitExceededException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
