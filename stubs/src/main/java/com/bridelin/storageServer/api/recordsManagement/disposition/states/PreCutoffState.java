/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record is not cut off yet; the expected cutoff date. */
public class PreCutoffState extends State
{
    private final Timestamp m_dateExpected;

    /** Internal: made by DispositionManager. */
    public PreCutoffState(Timestamp p_dateExpected)
    {
        super("PRE_CUTOFF");
        m_dateExpected = p_dateExpected;
    }

    public Timestamp getCutoffDateExpected(Context p_context)
    {
        return m_dateExpected;
    }
}
