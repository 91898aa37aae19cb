/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record will be transferred once cut off; the expected date. */
public class FutureTransferState extends State
{
    private final Timestamp m_dateExpected;
    private final String m_location;

    /** Internal: made by DispositionManager. */
    public FutureTransferState(Timestamp p_dateExpected, String p_location)
    {
        super("FUTURE_TRANSFER");
        m_dateExpected = p_dateExpected;
        m_location = (p_location == null) ? "" : p_location;
    }

    public Timestamp getTransferDateExpected(Context p_context)
    {
        return m_dateExpected;
    }

    public String getTransferLocation(Context p_context)
    {
        return m_location;
    }
}
