/* Stand-in for the document server platform: in-memory records management (disposition). */
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/**
 * The disposition schedule of a record or record folder: the rule of the record category that
 * holds it (see {@link DispositionManager#getDispositionSchedule}).
 */
public class DispositionSchedule
{
    private final String m_entryName;
    private final String m_categoryName;
    private final DispositionRule m_rule;

    DispositionSchedule(String p_entryName, String p_categoryName, DispositionRule p_rule)
    {
        m_entryName = p_entryName;
        m_categoryName = p_categoryName;
        m_rule = p_rule;
    }

    /** @return the rule the schedule follows */
    public DispositionRule getDispositionRule(Context p_context) throws BridelinException
    {
        return m_rule;
    }

    /** Internal: the full name of the scheduled record or record folder. */
    public String getEntryName()
    {
        return m_entryName;
    }

    /** Internal: the full name of the record category whose rule applies. */
    public String getCategoryName()
    {
        return m_categoryName;
    }
}
