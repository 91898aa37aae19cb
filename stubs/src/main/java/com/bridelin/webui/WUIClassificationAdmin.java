/* Stand-in for the document server platform: links to the classification administration pages
   of the older web user interface. */
package com.bridelin.webui;

/**
 * The administration pages for document classes, their properties, retention schedules, ACL
 * templates and expired entries are pages of the older web user interface
 * ("/webui?action=classadmin&amp;subaction=...").
 */
public class WUIClassificationAdmin
{
    /** The older interface's action of the classification administration. */
    public static final String ACTION = "classadmin";

    private WUIClassificationAdmin()
    {
    }

    public static String getManageDocumentClassPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "managedocumentclasses", p_securityToken);
    }

    public static String getManageDocumentClassPropertiesPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "manageproperties", p_securityToken);
    }

    public static String getManageRetentionSchedulesPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "manageretentionschedules", p_securityToken);
    }

    public static String getManageAclTemplatesPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "manageacltemplates", p_securityToken);
    }

    /** @return the page listing the expired entries below a folder */
    public static String getManageExpiredEntriesPath(String p_entryName, String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(p_entryName, ACTION, "manageexpiredentries", null, p_securityToken);
    }
}
