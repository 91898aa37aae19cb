/* Stand-in for the document server platform: orders role abilities for display. */
package com.bridelin.webui;

import com.bridelin.common.api.MessageBundle;
import com.bridelin.storageServer.security.api.roles.Ability;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

/**
 * Orders abilities by their name as shown to the user (the text of the name in the bundle, which
 * is the name itself when it has no text): mode 0 ascending, mode 1 descending.
 */
public class AbilityComparator implements Comparator<Ability>, Serializable
{
    private static final long serialVersionUID = 1L;

    /** mode: ascending by display name */
    public static final int ASCENDING = 0;
    /** mode: descending by display name */
    public static final int DESCENDING = 1;

    private final int m_mode;
    private final transient MessageBundle m_bundle;

    public AbilityComparator(int p_mode, MessageBundle p_bundle)
    {
        m_mode = p_mode;
        m_bundle = p_bundle;
    }

    private String displayName(Ability p_ability)
    {
        String l_name = (p_ability == null) ? null : p_ability.getName();
        if (l_name == null)
        {
            return null;
        }
        return (m_bundle == null) ? l_name : m_bundle.getString(l_name);
    }

    public int compare(Ability p_first, Ability p_second)
    {
        String l_first = displayName(p_first);
        String l_second = displayName(p_second);
        if (l_first == null || l_second == null)
        {
            return (l_first == null ? 1 : 0) - (l_second == null ? 1 : 0);
        }
        Collator l_collator = (m_bundle == null) ? Collator.getInstance() : Collator.getInstance(m_bundle.getLocale());
        l_collator.setStrength(Collator.SECONDARY);
        int l_ret = l_collator.compare(l_first, l_second);
        if (l_ret == 0)
        {
            l_ret = l_first.compareTo(l_second);
        }
        return (m_mode == DESCENDING) ? -l_ret : l_ret;
    }
}
