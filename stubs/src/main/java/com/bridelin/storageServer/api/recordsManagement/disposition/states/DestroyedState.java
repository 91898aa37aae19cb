/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record was destroyed. */
public class DestroyedState extends State
{
    private final Timestamp m_dateOccurred;

    /** Internal: made by DispositionManager. */
    public DestroyedState(Timestamp p_dateOccurred)
    {
        super("DESTROYED");
        m_dateOccurred = p_dateOccurred;
    }

    public Timestamp getDestroyedDateOccurred(Context p_context)
    {
        return m_dateOccurred;
    }
}
