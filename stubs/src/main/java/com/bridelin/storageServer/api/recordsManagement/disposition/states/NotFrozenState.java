/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.security.api.Context;

import java.sql.Timestamp;

/** The record was frozen and is unfrozen again; the unfreezes so far, oldest first. */
public class NotFrozenState extends State
{
    private final Timestamp[] m_dates;
    private final String[] m_comments;

    /** Internal: made by DispositionManager. */
    public NotFrozenState(Timestamp[] p_dates, String[] p_comments)
    {
        super("NOT_FROZEN");
        m_dates = (p_dates == null) ? new Timestamp[0] : p_dates.clone();
        m_comments = (p_comments == null) ? new String[0] : p_comments.clone();
    }

    public Timestamp[] getUnfreezeDates(Context p_context)
    {
        return m_dates.clone();
    }

    public String[] getUnfreezeComments(Context p_context)
    {
        return m_comments.clone();
    }
}
