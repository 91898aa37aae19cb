/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record was cut off. */
public class CutoffState extends State
{
    private final Timestamp m_dateOccurred;

    /** Internal: made by DispositionManager. */
    public CutoffState(Timestamp p_dateOccurred)
    {
        super("CUTOFF");
        m_dateOccurred = p_dateOccurred;
    }

    public Timestamp getCutoffDateOccurred(Context p_context)
    {
        return m_dateOccurred;
    }
}
