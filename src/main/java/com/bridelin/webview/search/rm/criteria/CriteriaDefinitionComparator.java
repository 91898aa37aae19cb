/*
 * Orders criteria definitions by their localized selector display names, compared after
 * lowercasing. The descending order flips the sign of the result.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;

import java.util.Comparator;

/**
  * Compare two criteria definition names (using their selector display values)
  */
public class CriteriaDefinitionComparator
    implements Comparator<CriteriaDefinition>
{
    public static final int ORDER_ASCENDING = 0;
    /**
     * Any sort order other than this value sorts ascending.
     */
    public static final int ORDER_DESCENDING = 1;
    private BridelinAction m_action;
    private int m_sortOrder;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/CriteriaDefinitionComparator.java#1 $");
    }

    //sortOrder to specify whether this is an ascending or descending sort
    public CriteriaDefinitionComparator(int p_sortOrder, BridelinAction p_action)
    {
        m_sortOrder = p_sortOrder;
        m_action = p_action;
    }

    public int compare(CriteriaDefinition p_left, CriteriaDefinition p_right)
    {
        int l_return = 0;
        try
        {
            // getSelectorDisplay caches the name on each definition, so the action used in the
            // first lookup fixes the name used afterwards.
            String l_leftDispName = p_left.getSelectorDisplay(m_action).toLowerCase();
            String l_rightDispName = p_right.getSelectorDisplay(m_action).toLowerCase();
            l_return = l_leftDispName.compareTo(l_rightDispName);
        }
        catch(Exception l_ex)
        {
            WebuiLog.logError("CriteriaDefinitionComparator:57", "Error comparing columns",  l_ex);
        }

        // "alpha" against "beta" compares negative, so the result is negative when ascending and
        // positive when descending.
        if (m_sortOrder == ORDER_DESCENDING)
            return (-1 * l_return);
        else
            return l_return;
    }
}
