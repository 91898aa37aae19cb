/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record will be destroyed once cut off; the expected date. */
public class FutureDestroyState extends State
{
    private final Timestamp m_dateExpected;

    /** Internal: made by DispositionManager. */
    public FutureDestroyState(Timestamp p_dateExpected)
    {
        super("FUTURE_DESTROY");
        m_dateExpected = p_dateExpected;
    }

    public Timestamp getDestroyDateExpected(Context p_context)
    {
        return m_dateExpected;
    }
}
