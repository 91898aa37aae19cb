/* Stand-in for the document server platform: orders document classes. */
package com.bridelin.common.comparators.api;

import com.bridelin.storageServer.api.classification.DocumentClass;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

/**
 * Orders document classes by name, case-insensitively: "ASCENDING" from A to Z, "DESCENDING"
 * from Z to A. Classes without a name come last in either order.
 */
public class DocumentClassComparator implements Comparator<DocumentClass>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean m_descending;

    /** @param p_order "ASCENDING" or "DESCENDING" (anything else sorts ascending) */
    public DocumentClassComparator(String p_order)
    {
        m_descending = "DESCENDING".equalsIgnoreCase(p_order);
    }

    public int compare(DocumentClass p_first, DocumentClass p_second)
    {
        String l_first = (p_first == null) ? null : p_first.getName();
        String l_second = (p_second == null) ? null : p_second.getName();
        if (l_first == null || l_second == null)
        {
            return (l_first == null ? 1 : 0) - (l_second == null ? 1 : 0);
        }
        Collator l_collator = Collator.getInstance();
        l_collator.setStrength(Collator.SECONDARY);
        int l_ret = l_collator.compare(l_first, l_second);
        if (l_ret == 0)
        {
            l_ret = l_first.compareTo(l_second);
        }
        return m_descending ? -l_ret : l_ret;
    }
}
