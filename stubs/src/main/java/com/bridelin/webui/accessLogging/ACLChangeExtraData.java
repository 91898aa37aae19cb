/* Stand-in for the document server platform: the extra data of an access log entry that records
   a permission change. */
package com.bridelin.webui.accessLogging;

import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.webui.WebuiLog;

/**
 * The "extra info" text of an ACL_CHANGE access log entry, written by the store when a
 * principal's access control entry on an entry is added, changed or removed:
 * <pre>
 *   &lt;principal ID&gt;|&lt;old&gt;|&lt;new&gt;
 * </pre>
 * &lt;old&gt; and &lt;new&gt; are four characters for read, write, delete and permission ("R",
 * "W", "D", "P" when granted, "-" when not), e.g. "RW--"; &lt;old&gt; is "none" when the
 * principal had no entry before, &lt;new&gt; is "----" when the entry was removed. The principal
 * ID may itself contain "|": the text is split at its last two "|".
 * {@link #formatACLChangeEventExtra} writes this text.
 */
public class ACLChangeExtraData
{
    /** &lt;old&gt; value of a principal that had no access control entry before. */
    public static final String NO_OLD_ENTRY = "none";

    private final String m_principalID;
    private final Boolean[] m_old;
    private final Boolean[] m_new;

    private ACLChangeExtraData(String p_principalID, Boolean[] p_old, Boolean[] p_new)
    {
        m_principalID = p_principalID;
        m_old = p_old;
        m_new = p_new;
    }

    /**
     * Internal (for the access log writer): the extra info text of a change.
     *
     * @param p_old the old read/write/delete/permission flags, null when there was no entry
     * @param p_new the new flags, null when the entry was removed
     */
    public static String formatACLChangeEventExtra(String p_principalID, boolean[] p_old, boolean[] p_new)
    {
        return p_principalID + "|" + (p_old == null ? NO_OLD_ENTRY : flags(p_old)) + "|" + flags(p_new);
    }

    private static String flags(boolean[] p_flags)
    {
        String l_letters = "RWDP";
        StringBuilder l_ret = new StringBuilder(4);
        for (int l_i = 0; l_i < 4; l_i++)
        {
            l_ret.append(p_flags != null && l_i < p_flags.length && p_flags[l_i] ? l_letters.charAt(l_i) : '-');
        }
        return l_ret.toString();
    }

    /**
     * Reads an extra info text (see the class comment). A text that does not have the form is
     * taken as a bare principal ID with no old entry and no new permissions.
     */
    public static ACLChangeExtraData parseACLChangeEventExtra(String p_extra)
    {
        String l_extra = (p_extra == null) ? "" : p_extra;
        int l_last = l_extra.lastIndexOf('|');
        int l_middle = (l_last > 0) ? l_extra.lastIndexOf('|', l_last - 1) : -1;
        if (l_middle < 0)
        {
            return new ACLChangeExtraData(l_extra, null, parseFlags("----"));
        }
        String l_old = l_extra.substring(l_middle + 1, l_last).trim();
        String l_new = l_extra.substring(l_last + 1).trim();
        Boolean[] l_newFlags = parseFlags(l_new);
        Boolean[] l_oldFlags = NO_OLD_ENTRY.equals(l_old) ? null : parseFlags(l_old);
        if (l_newFlags == null || (l_oldFlags == null && !NO_OLD_ENTRY.equals(l_old)))
        {
            return new ACLChangeExtraData(l_extra, null, parseFlags("----"));
        }
        return new ACLChangeExtraData(l_extra.substring(0, l_middle), l_oldFlags, l_newFlags);
    }

    private static Boolean[] parseFlags(String p_flags)
    {
        if (p_flags.length() != 4)
        {
            return null;
        }
        String l_letters = "RWDP";
        Boolean[] l_ret = new Boolean[4];
        for (int l_i = 0; l_i < 4; l_i++)
        {
            char l_c = Character.toUpperCase(p_flags.charAt(l_i));
            if (l_c == l_letters.charAt(l_i))
                l_ret[l_i] = Boolean.TRUE;
            else if (l_c == '-')
                l_ret[l_i] = Boolean.FALSE;
            else
                return null;
        }
        return l_ret;
    }

    /** @return the ID of the principal whose permissions changed */
    public String getPrincipalID()
    {
        return m_principalID;
    }

    /** @return the principal whose permissions changed, or null when it does not exist (any more) */
    public Principal getPrincipal()
    {
        try
        {
            return PrincipalManager.findPrincipal(m_principalID);
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("ACLChangeExtraData:principal", "Cannot look up the principal " + m_principalID, l_e);
            return null;
        }
    }

    /** @return the old read flag, or null when the principal had no entry before */
    public Boolean getOldACERead()
    {
        return (m_old == null) ? null : m_old[0];
    }

    /** @return the old write flag, or null when the principal had no entry before */
    public Boolean getOldACEWrite()
    {
        return (m_old == null) ? null : m_old[1];
    }

    /** @return the old delete flag, or null when the principal had no entry before */
    public Boolean getOldACEDelete()
    {
        return (m_old == null) ? null : m_old[2];
    }

    /** @return the old permission flag, or null when the principal had no entry before */
    public Boolean getOldACEPermissions()
    {
        return (m_old == null) ? null : m_old[3];
    }

    public Boolean getNewACERead()
    {
        return m_new[0];
    }

    public Boolean getNewACEWrite()
    {
        return m_new[1];
    }

    public Boolean getNewACEDelete()
    {
        return m_new[2];
    }

    public Boolean getNewACEPermissions()
    {
        return m_new[3];
    }
}
