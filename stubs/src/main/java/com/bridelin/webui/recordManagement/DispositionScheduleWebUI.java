/* Stand-in for the document server platform: the older web interface's disposition pages. */
package com.bridelin.webui.recordManagement;

import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;

/** The disposition schedule of a record or record folder is shown by the older web interface. */
public class DispositionScheduleWebUI
{
    /** The older interface's action of these pages. */
    public static final String ACTION = "dispschedule";

    private DispositionScheduleWebUI()
    {
    }

    /** @return the page showing the disposition schedule of the record or record folder */
    public static String getViewScheduleURL(String p_entryName, String p_prefix, String p_securityToken)
    {
        String l_extra = (p_prefix == null || p_prefix.length() == 0) ? null : "prefix=" + ServletUtil.string2HttpSafe(p_prefix);
        return WebuiUtil.getWebuiPath(p_entryName, ACTION, "view", l_extra, p_securityToken);
    }
}
