/* Stand-in for the document server platform: the server's parameters, read from the settings file
   (classpath resource bridelin-server.properties) held in memory. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * The storage server's parameters. Every value comes from the settings file through
 * {@link #getSetting(String, String)}; a key missing from the file takes the default written
 * next to its getter. A system property "bridelin.&lt;key&gt;" overrides the file's value.
 */
public class Parameters
{
    /** Name of the global parameter holding the location of the full-text search index. */
    public static final String INDEX_LOCATION = "index.location";

    /** Internal: the settings file, a classpath resource. */
    public static final String SETTINGS_RESOURCE = "bridelin-server.properties";

    private static final Object LOCK = new Object();
    private static Properties s_settings;

    private Parameters()
    {
    }

    //--------------------------------------------------------------- settings file

    /**
     * Internal: the value of a key of the settings file (a system property "bridelin.&lt;key&gt;"
     * wins), or the default when neither is set.
     */
    public static String getSetting(String p_key, String p_default)
    {
        String l_override = System.getProperty("bridelin." + p_key);
        if (l_override != null)
        {
            return l_override.trim();
        }
        String l_value = settings().getProperty(p_key);
        return (l_value == null) ? p_default : l_value.trim();
    }

    private static int getIntSetting(String p_key, int p_default)
    {
        String l_value = getSetting(p_key, null);
        if (l_value == null || l_value.length() == 0)
        {
            return p_default;
        }
        try
        {
            return Integer.parseInt(l_value);
        }
        catch (NumberFormatException l_e)
        {
            System.err.println("Parameters: setting " + p_key + " is not a number: " + l_value);
            return p_default;
        }
    }

    private static boolean getBooleanSetting(String p_key, boolean p_default)
    {
        String l_value = getSetting(p_key, null);
        if (l_value == null || l_value.length() == 0)
        {
            return p_default;
        }
        return "true".equalsIgnoreCase(l_value) || "yes".equalsIgnoreCase(l_value) || "1".equals(l_value);
    }

    private static Properties settings()
    {
        synchronized (LOCK)
        {
            if (s_settings == null)
            {
                Properties l_props = new Properties();
                InputStream l_in = Parameters.class.getClassLoader().getResourceAsStream(SETTINGS_RESOURCE);
                if (l_in == null)
                {
                    System.err.println("Parameters: no " + SETTINGS_RESOURCE + " on the classpath, using defaults");
                }
                else
                {
                    try
                    {
                        l_props.load(l_in);
                    }
                    catch (IOException l_e)
                    {
                        System.err.println("Parameters: cannot read " + SETTINGS_RESOURCE + ": " + l_e);
                    }
                    finally
                    {
                        try
                        {
                            l_in.close();
                        }
                        catch (IOException l_e)
                        {
                            // nothing left to do
                        }
                    }
                }
                s_settings = l_props;
            }
            return s_settings;
        }
    }

    //--------------------------------------------------------------- readiness and features

    /** @return true once the settings are loaded (always true for the in-memory server) */
    public static boolean isReady()
    {
        return settings() != null;
    }

    /** Setting "webui.enabled" (default true). */
    public static boolean isWebUIEnabled()
    {
        return getBooleanSetting("webui.enabled", true);
    }

    /** Setting "webdav.enabled" (default true). */
    public static boolean isWebdavEnabled()
    {
        return getBooleanSetting("webdav.enabled", true);
    }

    /** Setting "classification.enabled" (default true). */
    public static boolean isClassificationEnabled()
    {
        return getBooleanSetting("classification.enabled", true);
    }

    /** Setting "recordsManagement.enabled" (default true). */
    public static boolean isRecordsManagementEnabled()
    {
        return getBooleanSetting("recordsManagement.enabled", true);
    }

    /** Setting "workflow.enabled" (default true). */
    public static boolean isWorkflowEnabled()
    {
        return getBooleanSetting("workflow.enabled", true);
    }

    /** Setting "subscriptions.enabled" (default true). */
    public static boolean isSubscriptionsEnabled()
    {
        return getBooleanSetting("subscriptions.enabled", true);
    }

    /** Setting "contactLists.enabled" (default true). */
    public static boolean isContactListsEnabled()
    {
        return getBooleanSetting("contactLists.enabled", true);
    }

    /** Setting "tickets.enabled" (default true). */
    public static boolean getTicketsEnabledFlag()
    {
        return getBooleanSetting("tickets.enabled", true);
    }

    /** Setting "fileEventLogging.enabled" (default true): whether file access logging may be turned on. */
    public static boolean isFileEventLoggingEnabled()
    {
        return getBooleanSetting("fileEventLogging.enabled", true);
    }

    //--------------------------------------------------------------- URLs

    /** @return the path prefix of the web application as written into pages ("" for context path /) */
    public static String getServletOutPrefix()
    {
        return getSetting("servlet.outPrefix", "");
    }

    /** @return the path prefix of the web application as seen in requests ("" for context path /) */
    public static String getServletInPrefix()
    {
        return getSetting("servlet.inPrefix", "");
    }

    /** @return the path prefix of the WebDAV servlet as written into pages */
    public static String getWebdavServletOutPrefix()
    {
        return getSetting("webdav.outPrefix", "/webdav");
    }

    /** @return the path prefix of the WebDAV servlet as seen in requests */
    public static String getWebdavServletInPrefix()
    {
        return getSetting("webdav.inPrefix", "/webdav");
    }

    /** Setting "webview.servletName" (default "webview"): the path segment of the web client's links. */
    public static String getWebViewServletName()
    {
        return getSetting("webview.servletName", "webview");
    }

    /** Setting "wiki.publishUrl" (default empty: the wiki publisher works out the URL itself). */
    public static String getWikiPublishUrl()
    {
        return getSetting("wiki.publishUrl", "");
    }

    //--------------------------------------------------------------- locale

    /** Setting "default.language" (default "en"). */
    public static String getDefaultLanguage()
    {
        return getSetting("default.language", "en");
    }

    /** Setting "default.country" (default "US"). */
    public static String getDefaultCountry()
    {
        return getSetting("default.country", "US");
    }

    /** Setting "default.timezone" (default "GMT"): a java.util.TimeZone ID. */
    public static String getDefaultTimezone()
    {
        return getSetting("default.timezone", "GMT");
    }

    /** Setting "default.charset" (default "UTF-8"). */
    public static String getDefaultCharset()
    {
        return getSetting("default.charset", "UTF-8");
    }

    //--------------------------------------------------------------- sessions, locks, trash

    /** Setting "session.timeoutSeconds" (default 1800). */
    public static int getSessionTimeoutSeconds()
    {
        return getIntSetting("session.timeoutSeconds", 1800);
    }

    /** Setting "session.persistentCookies" (default false). */
    public static boolean isMakeSessionCookiesPersistent()
    {
        return getBooleanSetting("session.persistentCookies", false);
    }

    /** Setting "lock.maxSeconds" (default 3600): the longest a lock may last. */
    public static int getMaxLockSeconds()
    {
        return getIntSetting("lock.maxSeconds", 3600);
    }

    /** Setting "trash.pruningDays" (default 30): days an entry stays in a trash can; -1 for no trash can. */
    public static int getTrashPruningNumDays()
    {
        return getIntSetting("trash.pruningDays", 30);
    }

    /** Setting "subscriptions.defaultExpirationSeconds" (default 30 days). */
    public static int getSubscriptionsDefaultExpirationSeconds()
    {
        return getIntSetting("subscriptions.defaultExpirationSeconds", 30 * 24 * 3600);
    }

    /** Setting "transaction.processingMode" (default 0; 1 means large operations run in batches). */
    public static int getTransactionProcessingMode()
    {
        return getIntSetting("transaction.processingMode", 0);
    }

    /** Setting "bandwidth.limitsEnabled" (default 0: off; 2: limits checked on upload). */
    public static int getBandwidthLimitsEnabled()
    {
        return getIntSetting("bandwidth.limitsEnabled", 0);
    }

    //--------------------------------------------------------------- sharing and principals

    /** Setting "sharing.requireAdminPermission" (default false): sharing needs the permission right. */
    public static boolean getSharingRequireAdminPermission()
    {
        return getBooleanSetting("sharing.requireAdminPermission", false);
    }

    /**
     * Setting "sharing.systemPrincipals" (default 3): which system principals entries may be shared
     * with: 0 none, 1 everyone (ALL_PRINCIPALS@PUBLIC), 2 authenticated users, 3 both.
     */
    public static int getAllowSharingToSystemPrincipals()
    {
        return getIntSetting("sharing.systemPrincipals", 3);
    }

    /** Setting "owner.determinationMethod" (default 0: owner rights go to the entry's owner). */
    public static int getOwnerDeterminationMethod()
    {
        return getIntSetting("owner.determinationMethod", 0);
    }

    /** Setting "principals.maxSearchResults" (default 100). */
    public static int getMaxPrincipalSearchResults()
    {
        return getIntSetting("principals.maxSearchResults", 100);
    }

    /** Setting "principals.multipleLocationSearch" (default "XY_USERS_LOCATION_ONLY"). */
    public static String getMultipleUserLocationSearch()
    {
        return getSetting("principals.multipleLocationSearch", "XY_USERS_LOCATION_ONLY");
    }

    /** Setting "principals.autocompleteFields" (default 5: display name and user ID; 1 display name, 2 e-mail, 3 both, 4 user ID, 6 user ID and e-mail). */
    public static int getPrincipalAutocompleteFields()
    {
        return getIntSetting("principals.autocompleteFields", 5);
    }

    /** Setting "principals.autocompleteLength" (default 2 characters). */
    public static int getPrincipalAutocompleteLen()
    {
        return getIntSetting("principals.autocompleteLength", 2);
    }

    /** Setting "principals.superUserGroup" (default "administrators@&lt;server.name&gt;"). */
    public static String getSuperUserGroupPrincipalID()
    {
        return getSetting("principals.superUserGroup", "administrators@" + getSetting("server.name", "default"));
    }

    //--------------------------------------------------------------- mail

    /** Setting "mail.sender" (default "noreply@&lt;server.host&gt;"). */
    public static String getNotificationSenderEmail()
    {
        return getSetting("mail.sender", "noreply@" + getSetting("server.host", "localhost"));
    }

    /** Setting "mail.smtpServer" (default "localhost"; mail is written to the mail drop folder). */
    public static String getSMTPServer()
    {
        return getSetting("mail.smtpServer", "localhost");
    }

    /** Setting "mail.usersChooseMethod" (default true). */
    public static boolean canUsersChooseEmailMethod()
    {
        return getBooleanSetting("mail.usersChooseMethod", true);
    }

    //--------------------------------------------------------------- web client

    /** Setting "contentType.editable" (default true). */
    public static boolean getAllowEditContentType()
    {
        return getBooleanSetting("contentType.editable", true);
    }

    /** Setting "grid.pageSize" (default 50). */
    public static int getGridLazyLoadingPageSize()
    {
        return getIntSetting("grid.pageSize", 50);
    }

    /** Setting "grid.maxLoad" (default 500). */
    public static int getGridLazyLoadingMaxLoad()
    {
        return getIntSetting("grid.maxLoad", 500);
    }

    /** Setting "dasl.maxQuerySize" (default 1000 rows). */
    public static int getMaxDaslQuerySize()
    {
        return getIntSetting("dasl.maxQuerySize", 1000);
    }

    //--------------------------------------------------------------- global parameters, passwords

    /**
     * A global parameter: setting "global.&lt;name&gt;" (empty when not set).
     *
     * @throws BridelinException when the name is empty
     */
    public static GlobalParameter getGlobalParameter(String p_name) throws BridelinException
    {
        if (p_name == null || p_name.length() == 0)
        {
            throw new StorageServerException("Parameters: empty global parameter name", null);
        }
        return new GlobalParameter(p_name, getSetting("global." + p_name, ""));
    }

    /** @return the routine that passwords are stored with (SHA-256 of the bytes) */
    public static EncryptionRoutine getEncryptionRoutine()
    {
        return EncryptionRoutine.INSTANCE;
    }

    /** A named global parameter and its value. */
    public static class GlobalParameter
    {
        private final String m_name;
        private final String m_value;

        GlobalParameter(String p_name, String p_value)
        {
            m_name = p_name;
            m_value = p_value;
        }

        public String getName()
        {
            return m_name;
        }

        public String getValue()
        {
            return m_value;
        }
    }

    /** The one-way encryption that user passwords are stored with. */
    public static class EncryptionRoutine
    {
        static final EncryptionRoutine INSTANCE = new EncryptionRoutine();

        private EncryptionRoutine()
        {
        }

        /** @return the SHA-256 digest of the bytes */
        public byte[] encrypt(byte[] p_clear)
        {
            try
            {
                return MessageDigest.getInstance("SHA-256").digest(p_clear == null ? new byte[0] : p_clear);
            }
            catch (NoSuchAlgorithmException l_e)
            {
                throw new IllegalStateException("SHA-256 is missing from this JVM", l_e);
            }
        }
    }
}
