/* Stand-in for the document server platform: the older web interface's disposition pages. */
package com.bridelin.webui.recordManagement;

import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;

/** The disposition rules are administered on pages of the older web interface ("action=disprule"). */
public class DispositionRuleWebUI
{
    /** The older interface's action of these pages. */
    public static final String ACTION = "disprule";

    private DispositionRuleWebUI()
    {
    }

    /**
     * @param p_entryName the entry the list is opened from ("" for none)
     * @param p_prefix a page prefix ("" for none)
     * @return the list of disposition rules
     */
    public static String getListURL(String p_entryName, String p_prefix, String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(p_entryName, ACTION, "list", prefix(p_prefix), p_securityToken);
    }

    /** @return the page showing the disposition rule of the record category */
    public static String getViewRuleURL(String p_entryName, String p_prefix, String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(p_entryName, ACTION, "view", prefix(p_prefix), p_securityToken);
    }

    private static String prefix(String p_prefix)
    {
        return (p_prefix == null || p_prefix.length() == 0) ? null : "prefix=" + ServletUtil.string2HttpSafe(p_prefix);
    }
}
