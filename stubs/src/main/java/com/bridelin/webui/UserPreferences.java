/* Stand-in for the document server platform: user interface preferences kept on the user. */
package com.bridelin.webui;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringProperty;

/**
 * Preferences of the web user interface, stored as short string properties of the user in the
 * namespace {@link #NAMESPACE}: the upload mode ("uploadBasic" or "uploadAdvanced") is the
 * property {@link #UPLOAD_MODE}. Failures are logged, never thrown: a preference is not worth a
 * failed page.
 */
public class UserPreferences
{
    /** Namespace of the preference properties. */
    public static final String NAMESPACE = "http://www.bridelin.com/namespaces/webui/";
    /** Name of the upload mode property. */
    public static final String UPLOAD_MODE = "uploadMode";

    private UserPreferences()
    {
    }

    /** @return the user's upload mode, or null when the user never chose one */
    public static String getUploadMode(UserBase p_user, Context p_context)
    {
        return getPreference(p_user, UPLOAD_MODE, p_context);
    }

    /** Stores the user's upload mode (as part of the context's transaction). */
    public static void setUploadMode(UserBase p_user, String p_mode, Context p_context)
    {
        setPreference(p_user, UPLOAD_MODE, p_mode, p_context);
    }

    /** Internal: a preference of the user, or null. */
    public static String getPreference(UserBase p_user, String p_name, Context p_context)
    {
        if (p_user == null)
        {
            return null;
        }
        try
        {
            PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(NAMESPACE, p_name, p_context);
            if (l_def == null)
            {
                return null;
            }
            Property l_prop = p_user.getProperty(l_def, false, p_context);
            return (l_prop instanceof ShortStringProperty) ? ((ShortStringProperty) l_prop).getValue() : null;
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("UserPreferences:get", "Cannot read the preference " + p_name, l_e);
            return null;
        }
    }

    /** Internal: sets (or with null removes) a preference of the user. */
    public static void setPreference(UserBase p_user, String p_name, String p_value, Context p_context)
    {
        if (p_user == null)
        {
            return;
        }
        try
        {
            PropertyDefinition l_def = getOrCreateDefinition(p_name, p_context);
            Property l_prop = p_user.getProperty(l_def, false, p_context);
            if (l_prop != null)
            {
                if (p_value != null && l_prop instanceof ShortStringProperty
                    && p_value.equals(((ShortStringProperty) l_prop).getValue()))
                {
                    return;
                }
                p_user.deleteProperty(l_prop, false, p_context);
            }
            if (p_value != null)
            {
                p_user.addShortStringProperty(l_def, p_value, false, p_context);
            }
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("UserPreferences:set", "Cannot store the preference " + p_name, l_e);
        }
    }

    /** The definition of a preference, created (by an administrator context) on first use. */
    private static synchronized PropertyDefinition getOrCreateDefinition(String p_name, Context p_context) throws Exception
    {
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(NAMESPACE, p_name, p_context);
        if (l_def != null)
        {
            return l_def;
        }
        Context l_admin = AdminUtil.getContextForAdmin("UserPreferences:" + p_name);
        try
        {
            l_def = PropertyDefinitionManager.createPropertyDefinition(NAMESPACE, p_name, PropertyDefinition.SHORT_STRING, false, true, true,
                false, false, false, "Web user interface preference", l_admin);
            l_admin.commitContext();
            l_admin = null;
        }
        finally
        {
            if (l_admin != null)
            {
                l_admin.rollbackContext();
            }
        }
        return l_def;
    }
}
