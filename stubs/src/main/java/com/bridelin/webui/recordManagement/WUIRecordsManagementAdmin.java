/* Stand-in for the document server platform: the older web interface's records administration. */
package com.bridelin.webui.recordManagement;

import com.bridelin.webui.WebuiUtil;

/** The records-management templates and properties are administered by the older web interface. */
public class WUIRecordsManagementAdmin
{
    /** The older interface's action of these pages. */
    public static final String ACTION = "rmadmin";

    private WUIRecordsManagementAdmin()
    {
    }

    /** @return the list of record templates (the records-management document classes) */
    public static String getRMTemplatesList(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "templates", p_securityToken);
    }

    /** @return the list of records-management properties */
    public static String getRMPropsList(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "properties", p_securityToken);
    }
}
