/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record was acceded (handed to an archive). */
public class AccededState extends State
{
    private final Timestamp m_dateOccurred;
    private final String m_location;

    /** Internal: made by DispositionManager. */
    public AccededState(Timestamp p_dateOccurred, String p_location)
    {
        super("ACCEDED");
        m_dateOccurred = p_dateOccurred;
        m_location = (p_location == null) ? "" : p_location;
    }

    public Timestamp getAccedeDateOccurred(Context p_context)
    {
        return m_dateOccurred;
    }

    public String getAccedeLocation(Context p_context)
    {
        return m_location;
    }
}
