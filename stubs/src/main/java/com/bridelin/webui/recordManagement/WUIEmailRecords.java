/* Stand-in for the document server platform: the older web interface's e-mail records (filing
   messages of a mail account as records). */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.webui.WebuiUtil;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Each user's mail account for filing e-mail records, kept as user properties of the custom
 * namespace: RecordsEmailServer (server and user name), RecordsEmailPassword (stored encoded,
 * never shown), RecordsEmailFolder and RecordsEmailDelete ("true" when filed messages are deleted
 * from the account). The listing of the account's messages is a page of the older web interface.
 */
public class WUIEmailRecords
{
    /** The older interface's action of the e-mail records pages. */
    public static final String ACTION = "rmemail";

    private static final String NAMESPACE = "http://www.bridelin.com/namespaces/custom/";
    private static final String PROP_SERVER = "RecordsEmailServer";
    private static final String PROP_PASSWORD = "RecordsEmailPassword";
    private static final String PROP_FOLDER = "RecordsEmailFolder";
    private static final String PROP_DELETE = "RecordsEmailDelete";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private WUIEmailRecords()
    {
    }

    /** @return the page listing the messages of the user's account */
    public static String getPrintEmailListingPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "printListing", p_securityToken);
    }

    /** @return the mail server of the user's account ("" when not set) */
    public static String getUserRMEmailServer(UserBase p_user, Context p_context) throws BridelinException
    {
        return get(p_user, PROP_SERVER, 0, p_context);
    }

    /** @return the user name of the user's account ("" when not set) */
    public static String getUserRMEmailUsername(UserBase p_user, Context p_context) throws BridelinException
    {
        return get(p_user, PROP_SERVER, 1, p_context);
    }

    /** @return the folder of the account whose messages are listed ("" when not set) */
    public static String getUserRMEmailFolder(UserBase p_user, Context p_context) throws BridelinException
    {
        return get(p_user, PROP_FOLDER, 0, p_context);
    }

    /** @return true when filed messages are deleted from the account */
    public static boolean shouldAlwaysDeleteMessages(UserBase p_user, Context p_context) throws BridelinException
    {
        return "true".equals(get(p_user, PROP_DELETE, 0, p_context));
    }

    /** Internal: the password of the user's account ("" when not set). */
    public static String getUserRMEmailPassword(UserBase p_user, Context p_context) throws BridelinException
    {
        String l_encoded = get(p_user, PROP_PASSWORD, 0, p_context);
        return new String(Base64.getDecoder().decode(l_encoded), UTF8);
    }

    public static void setUserRMEmailServer(String p_server, UserBase p_user, Context p_context) throws BridelinException
    {
        set(p_user, PROP_SERVER, 0, p_server, p_context);
    }

    public static void setUserRMEmailUsername(String p_username, UserBase p_user, Context p_context) throws BridelinException
    {
        set(p_user, PROP_SERVER, 1, p_username, p_context);
    }

    public static void setUserRMEmailFolder(String p_folder, UserBase p_user, Context p_context) throws BridelinException
    {
        set(p_user, PROP_FOLDER, 0, p_folder, p_context);
    }

    public static void setAlwaysDeleteMessages(boolean p_delete, UserBase p_user, Context p_context) throws BridelinException
    {
        set(p_user, PROP_DELETE, 0, p_delete ? "true" : "false", p_context);
    }

    public static void setUserRMEmailPassword(String p_password, UserBase p_user, Context p_context) throws BridelinException
    {
        String l_encoded = Base64.getEncoder().encodeToString((p_password == null ? "" : p_password).getBytes(UTF8));
        set(p_user, PROP_PASSWORD, 0, l_encoded, p_context);
    }

    // ------------------------------------------------------------------------------------------

    private static String get(UserBase p_user, String p_name, int p_index, Context p_context) throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(NAMESPACE, p_name, p_context);
        Property l_prop = (l_def == null) ? null : p_user.getProperty(l_def, false, p_context);
        if (!(l_prop instanceof ShortStringArrayProperty))
        {
            return "";
        }
        String[] l_values = ((ShortStringArrayProperty) l_prop).getStringValues();
        return (l_values == null || l_values.length <= p_index || l_values[p_index] == null) ? "" : l_values[p_index];
    }

    /** Sets one slot of the user's (multi-valued) setting, making the definition when needed. */
    private static void set(UserBase p_user, String p_name, int p_index, String p_value, Context p_context)
        throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(NAMESPACE, p_name, p_context);
        if (l_def == null)
        {
            l_def = PropertyDefinitionManager.createPropertyDefinition(NAMESPACE, p_name, PropertyDefinition.SHORT_STRING_ARRAY,
                false, false, false, false, false, false, "Records e-mail account setting", p_context);
        }
        Property l_prop = p_user.getProperty(l_def, false, p_context);
        String[] l_old = (l_prop instanceof ShortStringArrayProperty) ? ((ShortStringArrayProperty) l_prop).getStringValues()
                                                                       : null;
        String[] l_values = new String[Math.max(p_index + 1, (l_old == null) ? 0 : l_old.length)];
        for (int l_i = 0; l_i < l_values.length; l_i++)
        {
            l_values[l_i] = (l_old != null && l_i < l_old.length && l_old[l_i] != null) ? l_old[l_i] : "";
        }
        l_values[p_index] = (p_value == null) ? "" : p_value;
        if (l_prop instanceof ShortStringArrayProperty)
        {
            ((ShortStringArrayProperty) l_prop).setStringValues(l_values, false, p_context);
        }
        else
        {
            if (l_prop != null)
            {
                p_user.deleteProperty(l_prop, false, p_context);
            }
            p_user.addShortStringArrayProperty(l_def, l_values, false, p_context);
        }
    }
}
