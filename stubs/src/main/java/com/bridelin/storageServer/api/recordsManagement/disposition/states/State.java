/* Stand-in for the document server platform: in-memory records management (disposition states). */
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

/**
 * One disposition state of a record or record folder, as {@code DispositionManager.getStates}
 * computes it from the entry's data and its disposition schedule.
 */
public abstract class State
{
    private final String m_stateName;

    protected State(String p_stateName)
    {
        m_stateName = p_stateName;
    }

    /** Internal: the state's name ("CUTOFF", "PENDING_DESTROY" ...). */
    public String getStateName()
    {
        return m_stateName;
    }

    @Override
    public String toString()
    {
        return m_stateName;
    }
}
