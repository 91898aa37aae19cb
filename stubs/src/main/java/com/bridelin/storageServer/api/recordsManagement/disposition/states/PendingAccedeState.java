/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record is cut off and due to be acceded. */
public class PendingAccedeState extends State
{
    private final Timestamp m_dateExpected;
    private final String m_location;

    /** Internal: made by DispositionManager. */
    public PendingAccedeState(Timestamp p_dateExpected, String p_location)
    {
        super("PENDING_ACCEDE");
        m_dateExpected = p_dateExpected;
        m_location = (p_location == null) ? "" : p_location;
    }

    public Timestamp getAccedeDateExpected(Context p_context)
    {
        return m_dateExpected;
    }

    public String getAccedeLocation(Context p_context)
    {
        return m_location;
    }
}
