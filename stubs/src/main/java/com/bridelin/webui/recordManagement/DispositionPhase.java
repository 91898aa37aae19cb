/* Stand-in for the document server platform: the older web interface's disposition pages. */
package com.bridelin.webui.recordManagement;

import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;

/** The disposition phases are administered on pages of the older web interface ("action=dispphase"). */
public class DispositionPhase
{
    /** The older interface's action of these pages. */
    public static final String ACTION = "dispphase";

    private DispositionPhase()
    {
    }

    /**
     * @param p_entryName the entry the list is opened from ("" for none)
     * @param p_prefix a page prefix ("" for none)
     * @return the list of disposition phases
     */
    public static String getListURL(String p_entryName, String p_prefix, String p_securityToken)
    {
        String l_extra = (p_prefix == null || p_prefix.length() == 0) ? null : "prefix=" + ServletUtil.string2HttpSafe(p_prefix);
        return WebuiUtil.getWebuiPath(p_entryName, ACTION, "list", l_extra, p_securityToken);
    }
}
