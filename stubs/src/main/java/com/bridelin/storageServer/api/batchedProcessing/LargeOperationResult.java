/* Stand-in for the document server platform: permission changes over directory trees. */
package com.bridelin.storageServer.api.batchedProcessing;

import com.bridelin.common.api.BridelinException;

/** How a LargeOperationsExecutor operation ended. */
public class LargeOperationResult
{
    private final BridelinException m_exception;
    private final String m_failedPath;
    private final boolean m_lockingFailed;

    LargeOperationResult(BridelinException p_exception, String p_failedPath, boolean p_lockingFailed)
    {
        m_exception = p_exception;
        m_failedPath = p_failedPath;
        m_lockingFailed = p_lockingFailed;
    }

    /** @return true when every change was made */
    public boolean isSuccess()
    {
        return m_exception == null;
    }

    /** @return the failure, or null */
    public BridelinException getExceptionThrown()
    {
        return m_exception;
    }

    /** @return the full name of the entry the operation failed on, or null */
    public String getPathOfFailedEntry()
    {
        return m_failedPath;
    }

    /** @return true when the operation failed because another principal locked an entry */
    public boolean hasLockingFailed()
    {
        return m_lockingFailed;
    }
}
