/* Stand-in for the document server platform: orders principals (users, groups ...). */
package com.bridelin.common.comparators.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders principals by one of their names, using the collation of a language:
 * "DISPLAYNAME" (the display name in that language), "ID" (the short name) or "PRINCIPALID".
 * "ASCENDING" sorts from A to Z, "DESCENDING" from Z to A. Ties are broken by principal ID so the
 * order is stable; principals without the name come last.
 */
public class PrincipalComparator implements Comparator<Principal>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_languageCode;
    private final String m_field;
    private final boolean m_descending;

    public PrincipalComparator(String p_languageCode, String p_field, String p_order)
    {
        m_languageCode = p_languageCode;
        m_field = (p_field == null) ? "DISPLAYNAME" : p_field.toUpperCase();
        m_descending = "DESCENDING".equalsIgnoreCase(p_order);
    }

    private String getKey(Principal p_principal)
    {
        if (p_principal == null)
        {
            return null;
        }
        if ("ID".equals(m_field))
        {
            try
            {
                return p_principal.getID();
            }
            catch (BridelinException l_e)
            {
                return null;
            }
        }
        if ("PRINCIPALID".equals(m_field))
        {
            return p_principal.getPrincipalID();
        }
        String l_name = p_principal.getTranslatedDisplayName(m_languageCode);
        return (l_name == null) ? p_principal.getTranslatedDisplayName(null) : l_name;
    }

    public int compare(Principal p_first, Principal p_second)
    {
        String l_first = getKey(p_first);
        String l_second = getKey(p_second);
        if (l_first == null || l_second == null)
        {
            return (l_first == null ? 1 : 0) - (l_second == null ? 1 : 0);
        }
        Collator l_collator = Collator.getInstance(
            (m_languageCode == null || m_languageCode.length() == 0) ? Locale.getDefault() : new Locale(m_languageCode));
        l_collator.setStrength(Collator.SECONDARY);
        int l_ret = l_collator.compare(l_first, l_second);
        if (l_ret == 0)
        {
            String l_firstID = String.valueOf(p_first.getPrincipalID());
            l_ret = l_firstID.compareTo(String.valueOf(p_second.getPrincipalID()));
        }
        return m_descending ? -l_ret : l_ret;
    }
}
