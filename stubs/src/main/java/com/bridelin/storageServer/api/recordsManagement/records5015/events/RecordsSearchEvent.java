/* Stand-in for the document server platform: in-memory records management (audit events). */
package com.bridelin.storageServer.api.recordsManagement.records5015.events;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;

/**
 * Internal: the common part of the search events of records management. Raising one notes the
 * search (who, when, what kind, which scope) in the virtual server's audit trail
 * (RecordsManager5015.getAuditEvents).
 */
public abstract class RecordsSearchEvent
{
    private final String m_searchFrom;
    private final String m_dasl;
    private final VirtualServer m_virtualServer;

    protected RecordsSearchEvent(String p_searchFrom, String p_dasl, VirtualServer p_virtualServer)
    {
        m_searchFrom = p_searchFrom;
        m_dasl = p_dasl;
        m_virtualServer = p_virtualServer;
    }

    /** @return the kind of search, as the audit trail names it */
    protected abstract String getEventName();

    /** Notes the search in the audit trail. */
    public void raiseEvent(Context p_context) throws BridelinException
    {
        RecordsManager5015.recordAuditEvent(getEventName(), m_searchFrom, m_virtualServer, p_context);
    }

    /** @return the directory searched */
    public String getSearchFrom()
    {
        return m_searchFrom;
    }

    /** @return the DASL request of the search */
    public String getDasl()
    {
        return m_dasl;
    }
}
