/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record is cut off and due to be destroyed. */
public class PendingDestroyState extends State
{
    private final Timestamp m_dateExpected;

    /** Internal: made by DispositionManager. */
    public PendingDestroyState(Timestamp p_dateExpected)
    {
        super("PENDING_DESTROY");
        m_dateExpected = p_dateExpected;
    }

    public Timestamp getDestroyDateExpected(Context p_context)
    {
        return m_dateExpected;
    }
}
