/* Stand-in for the document server platform: the older web interface's reports. */
package com.bridelin.webui.reports;

import com.bridelin.webui.WebuiUtil;

/** Reports are run and listed by the older web interface ("action=report"). */
public class WUIReport
{
    /** The older interface's action of these pages. */
    public static final String ACTION = "report";

    private WUIReport()
    {
    }

    /** @return the list of reports */
    public static String getReportListPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "list", p_securityToken);
    }
}
