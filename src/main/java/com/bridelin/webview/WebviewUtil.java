package com.bridelin.webview;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.batchedProcessing.LargeOperationResult;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.filemanager.util.FileManagerUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static helpers shared by the web view: logging, message keys for errors, the user's file
 * manager and e-mail preferences, permission shortcuts, URL and string helpers.
 */
public class WebviewUtil
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/WebviewUtil.java#1 $");
    }

    /** Name of the cookie that carries the session ID (the platform's session cookie). */
    public static final String SESSION_COOKIE_NAME = "BridelinSessionID";

    /** Name of the cookie the web editor (TinyMCE) reads its language from. */
    public static final String WEBEDITOR_LANGUAGE_COOKIE = "BridelinWebeditorLanguage";

    /** Smallest and largest page size the file manager accepts (see UserInfoAction). */
    public static final int MIN_FILE_MANAGER_PAGE_SIZE = 5;
    public static final int MAX_FILE_MANAGER_PAGE_SIZE = 300;

    /** E-mail methods: the server sends the mail, or the user's own (native) mail client does. */
    public static final int EMAIL_METHOD_SERVER = 0;
    public static final int EMAIL_METHOD_NATIVE_CLIENT = 1;

    private static final String PREFERENCES_NAMESPACE = "http://www.bridelin.com/namespaces/custom/";
    private static final String FILE_MANAGER_PAGE_SIZE_PROP_NAME = "FileManagerPageSize";
    private static final String EMAIL_METHOD_PROP_NAME = "EmailMethod";

    /** Request parameters createUrlParameterString never copies (credentials, tokens, login flow). */
    private static final String[] NOT_COPIED_PARAMETERS = {
        "username", "password", "xy_username", "xy_password", "xy_location", "xy_sessionid",
        "stk", "nextaction", "x", "ticketpassword"
    };

    /** Property definitions of the user preferences kept here, by property name. */
    private static final Map<String, PropertyDefinition> s_prefDefs = new HashMap<String, PropertyDefinition>();

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private WebviewUtil()
    {
    }

    //------------------------------------------------------------------ logging

    /**
     * Logs a message that has no location of its own (trace level).
     * @param p_message the message
     */
    public static void log(String p_message)
    {
        WebuiLog.logTrace("Webview", p_message);
    }

    /**
     * Logs a message at a code location (trace level, so only with tracing on).
     * @param p_location the location, "Class:line"
     * @param p_message the message
     */
    public static void log(String p_location, String p_message)
    {
        WebuiLog.logTrace(p_location, p_message);
    }

    /**
     * Logs an exception at a code location (error level, always written).
     * @param p_location the location, "Class:line"
     * @param p_exception the exception; null logs only the location
     */
    public static void log(String p_location, Throwable p_exception)
    {
        // String.valueOf turns a null exception message into the text "null". A null exception
        // logs "Error" at trace level through the method below.
        log(p_location, (p_exception == null) ? "Error" : String.valueOf(p_exception.getMessage()), p_exception);
    }

    /**
     * Logs a message with the exception that caused it (error level, always written).
     * @param p_location the location, "Class:line"
     * @param p_message the message
     * @param p_exception the exception; null logs the message at trace level
     */
    public static void log(String p_location, String p_message, Throwable p_exception)
    {
        if (p_exception == null)
        {
            WebuiLog.logTrace(p_location, p_message);
        }
        else
        {
            WebuiLog.logError(p_location, p_message, p_exception);
        }
    }

    /**
     * Writes a debugging message when debug mode (tracing) is on.
     */
    public static void debug(String p_message)
    {
        if (isDebugMode())
        {
            WebuiLog.logTrace("Webview:debug", p_message);
        }
    }

    /**
     * @return true when the server traces (system property Bridelin.Trace=true)
     */
    public static boolean isDebugMode()
    {
        return WebuiLog.m_bTraceOn;
    }

    /**
     * @return the stack trace of the exception as text ("" for null)
     */
    public static String getExceptionStackTrace(Throwable p_exception)
    {
        if (p_exception == null)
        {
            return "";
        }
        StringWriter l_out = new StringWriter();
        PrintWriter l_writer = new PrintWriter(l_out);
        p_exception.printStackTrace(l_writer);
        // Flushing before reading makes sure the whole trace has reached the StringWriter.
        l_writer.flush();
        return l_out.toString();
    }

    //------------------------------------------------------------------ message keys

    /**
     * Translates the name of a platform object (document class, property, status) through the
     * bundle: a name the bundle holds a text for is replaced by that text, any other name is
     * shown as it is.
     */
    public static String translateObjectName(String p_name, MessageBundle p_bundle)
    {
        if (p_name == null || p_bundle == null)
        {
            return p_name;
        }
        if (p_bundle.containsKey(p_name))
        {
            String l_text = p_bundle.getString(p_name);
            // An empty text counts as missing, so the name is shown rather than a blank.
            if (l_text != null && l_text.length() > 0)
            {
                return l_text;
            }
        }
        return p_name;
    }

    /**
     * Picks the message key describing an exception the page did not expect: the known causes
     * (wrapped at any depth in a BridelinException) get their own key, anything else the generic
     * unexpected-error key.
     */
    public static String getUnexpectedErrorMsgKey(Exception p_exception)
    {
        // The first matching cause wins, so the order of these checks decides the key. An
        // exception that wraps both a transaction limit and a missing entry gets
        // TRANSACTION_LIMIT_EXCEEDED. A null exception gets the generic key.
        if (isCause(p_exception, TransactionLimitExceededException.class))
        {
            return "TRANSACTION_LIMIT_EXCEEDED";
        }
        if (isCause(p_exception, EntryMissingException.class))
        {
            return "XM_ERROR_ENTRY_MISSING";
        }
        if (isCause(p_exception, VetoEventException.class))
        {
            return "EVENT_VETOED";
        }
        if (isCause(p_exception, EntryPermissionDeniedException.class) || isCause(p_exception, EntryPermissionException.class))
        {
            return "error.EntryPermissionDenied";
        }
        if (isCause(p_exception, QuotaExceededException.class))
        {
            return "XM_ERROR_QUOTA_EXCEEDED";
        }
        return "ERROR_UNEXPECTED_ERROR";
    }

    /**
     * The key that explains how far a batched (large) operation got: success, stopped by a lock,
     * or stopped by an error.
     */
    public static String getBatchedProcessingErrorMsgKey(LargeOperationResult p_result)
    {
        // A null result counts as success.
        if (p_result == null || p_result.isSuccess())
        {
            return "XM_MESSAGE_BATCHED_SUCCESS";
        }
        if (p_result.hasLockingFailed())
        {
            return "XM_ERROR_BATCHED_LOCKING_FAILED";
        }
        return "XM_ERROR_BATCHED_PROCESSING_STOPPED";
    }

    //------------------------------------------------------------------ users and permissions

    /**
     * @return true for a user that stands for a ticket (a visitor following a sharing link)
     */
    public static boolean isTicketUser(UserBase p_user)
    {
        return Ticket.isUsingTicket(p_user);
    }

    /**
     * @return true when there is no user or the user is the unauthenticated (public) principal
     */
    public static boolean isUnauthenticatedUser(UserBase p_user)
    {
        // Calling equals on the constant makes a null principal ID count as authenticated instead
        // of throwing.
        return p_user == null || PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(p_user.getPrincipalID());
    }

    /**
     * @return true when the context may do everything: the administrator security manager, or a
     *         user in the superuser group named by the server parameters
     */
    public static boolean isSuperuser(Context p_context)
    {
        if (p_context == null)
        {
            return false;
        }
        // The administrator security manager needs no user, so it is checked before the user and
        // the group lookup.
        if (p_context.isAdminSecurityManager())
        {
            return true;
        }
        UserBase l_user = p_context.getContextUser();
        String l_superGroup = Parameters.getSuperUserGroupPrincipalID();
        // With no superuser group configured, no user is a superuser through group membership.
        if (l_user == null || l_superGroup == null || l_superGroup.length() == 0)
        {
            return false;
        }
        try
        {
            String[] l_groups = PrincipalManager.getGroupMembership(l_user);
            if (l_groups != null)
            {
                for (String l_group : l_groups)
                {
                    if (l_superGroup.equals(l_group))
                    {
                        return true;
                    }
                }
            }
        }
        catch (BridelinException l_e)
        {
            // A failed group lookup is logged and counts as not a superuser.
            log("WebviewUtil:isSuperuser", "Cannot read the group membership", l_e);
        }
        return false;
    }

    /**
     * @return true when the context may remove every lock on the entry (an entry without locks
     *         is unlockable)
     */
    public static boolean isEntryUnlockable(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        if (p_entry == null || p_context == null)
        {
            return false;
        }
        LockEntry[] l_locks = p_entry.getLocks();
        // An entry whose lock list is null or empty is unlockable. One lock the context may not
        // remove makes the whole entry not unlockable.
        if (l_locks != null)
        {
            for (LockEntry l_lock : l_locks)
            {
                if (!isEntryLockUnlockable(p_entry, p_context, l_lock))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return true when the context may remove this lock: its own lock, or as owner of the entry
     *         or superuser
     */
    public static boolean isEntryLockUnlockable(FileSystemEntry p_entry, Context p_context, LockEntry p_lock) throws BridelinException
    {
        if (p_entry == null || p_context == null || p_lock == null)
        {
            return false;
        }
        UserBase l_user = p_context.getContextUser();
        // The lock owner is checked first, so removing one's own lock needs no group lookup.
        if (l_user != null && l_user.getPrincipalID().equals(p_lock.getLockOwnerPrincipalID()))
        {
            return true;
        }
        return isSuperuser(p_context) || p_context.isEntryOwner(p_entry);
    }

    /**
     * @return true when the context may put a lock on the entry: it can write it and nobody else
     *         holds a lock on it
     */
    public static boolean isEntryLockable(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        if (p_entry == null || p_context == null)
        {
            return false;
        }
        return p_context.isEntryWriteable(p_entry) && p_context.isEntryUnlocked(p_entry);
    }

    /**
     * @return true when the current user may change who can view the entry (grant read access):
     *         with permission rights on the entry, or as its owner
     */
    public static boolean isEntryViewersPermissionable(FileSystemEntry p_entry) throws BridelinException
    {
        // The context comes from the current action, not from a parameter, unlike the other
        // permission checks.
        Context l_context = BridelinAction.getContext();
        if (p_entry == null || l_context == null)
        {
            return false;
        }
        return l_context.isEntryPermissionable(p_entry) || l_context.isEntryOwner(p_entry);
    }

    /**
     * @return true when the context will be able to change who views the new children of the
     *         directory
     */
    public static boolean isEntryViewersChildInheritPermissionable(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        if (p_directory == null || p_context == null)
        {
            return false;
        }
        return p_context.isEntryChildInheritPermissionable(p_directory) || p_context.isEntryOwner(p_directory);
    }

    /**
     * @return true when the entry is the trash directory inside the context user's home directory
     */
    public static boolean isUsersTrashcan(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        if (!(p_entry instanceof FileSystemDirectory) || p_context == null || !FileManagerUtil.isTrash(p_entry))
        {
            return false;
        }
        UserBase l_user = p_context.getContextUser();
        String l_home = (l_user == null) ? null : l_user.getHomeDirectoryName();
        // The "/" keeps a home "/users/a" from matching a trash directory under "/users/ab".
        return l_home != null && p_entry.getName().startsWith(l_home + "/");
    }

    /**
     * @return the display name of the principal, or the "unknown user" text when it no longer
     *         exists
     */
    public static String getPrincipalDisplayName(String p_principalID, UserBase p_viewer, MessageBundle p_bundle)
    {
        if (p_principalID == null)
        {
            return "";
        }
        try
        {
            Principal l_principal = PrincipalManager.findPrincipal(p_principalID);
            if (l_principal != null)
            {
                return (p_viewer == null) ? l_principal.getDisplayName() : l_principal.getTranslatedDisplayName(p_viewer.getLanguageCode());
            }
        }
        catch (Exception l_e)
        {
            log("WebviewUtil:getPrincipalDisplayName", "Cannot find principal " + p_principalID, l_e);
        }
        // A principal that is missing or cannot be looked up shows as the "unknown user" text, or
        // as the bare ID when there is no bundle.
        return (p_bundle == null) ? p_principalID : p_bundle.getFormattedString("XM_LAST_MODIFIED_BY_UNKNOWN_USER", new String[] { p_principalID });
    }

    //------------------------------------------------------------------ server settings

    /**
     * @return true when tickets (sharing links for visitors) are enabled on the server
     */
    public static boolean ticketsEnabled()
    {
        return Parameters.getTicketsEnabledFlag();
    }

    /**
     * @return the most principals a search for users and groups returns
     */
    public static int getMaxPrincipalSearchResults()
    {
        return Parameters.getMaxPrincipalSearchResults();
    }

    /**
     * @return how many characters must be typed before principal names are completed
     */
    public static int getPrincipalAutocompleteLen()
    {
        return Parameters.getPrincipalAutocompleteLen();
    }

    /**
     * @return the delay (milliseconds) before the item under the pointer of an auto-complete list
     *         is selected (setting "webview.autoCompleteSelectItemDelay", default 300)
     */
    public static int getAutoCompleteSelectItemDelay()
    {
        try
        {
            // Trimmed before parsing, and any value that is not a number gives the 300 default.
            return Integer.parseInt(Parameters.getSetting("webview.autoCompleteSelectItemDelay", "300").trim());
        }
        catch (NumberFormatException l_e)
        {
            return 300;
        }
    }

    /**
     * @return the hours of a day for a time selector, "0" to "23" mapped to "00:00" to "23:00",
     *         in order
     */
    public static Map<String, String> getHours()
    {
        // LinkedHashMap keeps the insertion order, so the selector lists the hours 0 to 23 in
        // order. Keys are unpadded ("7"), values padded ("07:00").
        Map<String, String> l_hours = new LinkedHashMap<String, String>();
        for (int i = 0; i < 24; i++)
        {
            l_hours.put(Integer.toString(i), ((i < 10) ? "0" : "") + i + ":00");
        }
        return l_hours;
    }

    //------------------------------------------------------------------ user preferences

    /**
     * @return the file manager page size the context user chose, else the server's grid page size
     */
    public static int getFileManagerPageSize(Context p_context) throws BridelinException
    {
        String l_stored = getUserPreference(FILE_MANAGER_PAGE_SIZE_PROP_NAME, p_context);
        if (l_stored != null)
        {
            try
            {
                // No range check here: the stored value is returned as it is, and
                // getSafeFileManagerPageSize keeps it within bounds.
                return Integer.parseInt(l_stored);
            }
            catch (NumberFormatException l_e)
            {
                log("WebviewUtil:getFileManagerPageSize", "Stored page size is not a number: " + l_stored);
            }
        }
        return Parameters.getGridLazyLoadingPageSize();
    }

    /**
     * Stores the context user's file manager page size.
     * @return false when the size is outside the allowed range or could not be stored
     */
    public static boolean setFileManagerPageSize(int p_pageSize, Context p_context)
    {
        // The size must lie in 5..300 and also not exceed the most entries the grid loads at once.
        // With a max load of 200, 250 is refused although it is below 300.
        if (p_pageSize < MIN_FILE_MANAGER_PAGE_SIZE || p_pageSize > MAX_FILE_MANAGER_PAGE_SIZE
            || p_pageSize > Parameters.getGridLazyLoadingMaxLoad())
        {
            return false;
        }
        try
        {
            return setUserPreference(FILE_MANAGER_PAGE_SIZE_PROP_NAME, Integer.toString(p_pageSize), p_context);
        }
        catch (BridelinException l_e)
        {
            log("WebviewUtil:setFileManagerPageSize", "Cannot store the page size", l_e);
            return false;
        }
    }

    /**
     * @return the page size the file manager grid can use: the user's choice, kept between the
     *         smallest page size and the most entries the grid may load at once
     */
    public static int getSafeFileManagerPageSize(Context p_context)
    {
        int l_size;
        try
        {
            l_size = getFileManagerPageSize(p_context);
        }
        catch (BridelinException l_e)
        {
            log("WebviewUtil:getSafeFileManagerPageSize", "Cannot read the page size", l_e);
            l_size = Parameters.getGridLazyLoadingPageSize();
        }
        // l_max is at least MIN_FILE_MANAGER_PAGE_SIZE, so the clamp below can never yield less
        // than 5, even when the grid's max load is smaller.
        int l_max = Math.max(MIN_FILE_MANAGER_PAGE_SIZE, Parameters.getGridLazyLoadingMaxLoad());
        // The result always lies between 5 and min(300, max(5, maxLoad)). A stored 1000 with
        // maxLoad 200 gives 200, a stored 2 gives 5, and with maxLoad 3 every size gives 5.
        return Math.max(MIN_FILE_MANAGER_PAGE_SIZE, Math.min(l_size, Math.min(l_max, MAX_FILE_MANAGER_PAGE_SIZE)));
    }

    /**
     * @return how many pages of the safe page size the grid loads at once (at least one)
     */
    public static int getSafeFileManagerPageCount(Context p_context)
    {
        int l_size = getSafeFileManagerPageSize(p_context);
        // Integer division, never by zero because the safe size is at least 5. A maxLoad of 200
        // with size 30 gives 6 pages, and a maxLoad of 3 with size 5 gives 0, raised to 1.
        return Math.max(1, Parameters.getGridLazyLoadingMaxLoad() / l_size);
    }

    /**
     * @return the context user's e-mail method: EMAIL_METHOD_SERVER (0) or
     *         EMAIL_METHOD_NATIVE_CLIENT (1); users who may not choose always get the server
     */
    public static int getEmailMethod(Context p_context) throws BridelinException
    {
        // When users may not choose, any stored preference is ignored and the server sends the
        // mail.
        if (!Parameters.canUsersChooseEmailMethod())
        {
            return EMAIL_METHOD_SERVER;
        }
        String l_stored = getUserPreference(EMAIL_METHOD_PROP_NAME, p_context);
        try
        {
            // Any stored value other than 1, including an empty one, means the server method. The
            // value is trimmed before parsing.
            if (l_stored != null && Integer.parseInt(l_stored.trim()) == EMAIL_METHOD_NATIVE_CLIENT)
            {
                return EMAIL_METHOD_NATIVE_CLIENT;
            }
        }
        catch (NumberFormatException l_e)
        {
            log("WebviewUtil:getEmailMethod", "Stored e-mail method is not a number: " + l_stored);
        }
        return EMAIL_METHOD_SERVER;
    }

    /**
     * Stores the context user's e-mail method (0 server, 1 native mail client).
     */
    public static void setEmailMethod(int p_method, Context p_context) throws BridelinException
    {
        // Every value other than EMAIL_METHOD_NATIVE_CLIENT is stored as the server method, so
        // only 0 or 1 is ever written.
        int l_method = (p_method == EMAIL_METHOD_NATIVE_CLIENT) ? EMAIL_METHOD_NATIVE_CLIENT : EMAIL_METHOD_SERVER;
        // For unauthenticated or ticket users nothing is stored, and no error is reported either.
        setUserPreference(EMAIL_METHOD_PROP_NAME, Integer.toString(l_method), p_context);
    }

    /**
     * @return true when notifications are written with the user's own mail client instead of
     *         being sent by the server
     */
    public static boolean isNativeEmailClientEnabled(Context p_context) throws BridelinException
    {
        return getEmailMethod(p_context) == EMAIL_METHOD_NATIVE_CLIENT;
    }

    //------------------------------------------------------------------ language

    /**
     * The language of the web view for this user and request: a real user's chosen language,
     * otherwise the first language of the request that the server offers, otherwise the server's
     * default language.
     */
    public static String getLanguageCode(UserBase p_user, HttpServletRequest p_req)
    {
        // Unauthenticated and ticket users have no language of their own here, so the request
        // decides for them.
        if (p_user != null && !isUnauthenticatedUser(p_user) && !isTicketUser(p_user))
        {
            try
            {
                String l_code = p_user.getLanguageCode();
                if (l_code != null && l_code.length() > 0)
                {
                    return l_code;
                }
            }
            catch (Exception l_e)
            {
                log("WebviewUtil:getLanguageCode", "Cannot read the user's language", l_e);
            }
        }
        if (p_req != null)
        {
            MessageBundle l_bundle = MessageUtil.getDefaultMessageBundle(p_req);
            Locale l_locale = (l_bundle == null) ? null : l_bundle.getLocale();
            // A locale without a language falls through to the server's default language.
            if (l_locale != null && l_locale.getLanguage().length() > 0)
            {
                // Language and country are joined with "_": a German-Swiss bundle locale gives
                // "de_CH", a locale without a country gives "de".
                return (l_locale.getCountry().length() > 0) ? l_locale.getLanguage() + "_" + l_locale.getCountry() : l_locale.getLanguage();
            }
        }
        return Parameters.getDefaultLanguage();
    }

    /**
     * @return the language code the web editor (TinyMCE) uses for the action's user: the
     *         language part in lower case ("en", "de"), with "zh" keeping its country ("zh-cn")
     */
    public static String getLanguageCodeForTinyMCE(BridelinAction p_action)
    {
        String l_code = (p_action == null) ? null : p_action.getLanguageCode();
        if (l_code == null || l_code.length() == 0)
        {
            l_code = Parameters.getDefaultLanguage();
        }
        if (l_code == null || l_code.length() == 0)
        {
            return "en";
        }
        // Hyphen and underscore both split the code: "de-AT" and "de_AT" give "de", and "zh_CN"
        // gives "zh-cn" below.
        String[] l_parts = l_code.replace('-', '_').split("_");
        // Locale.ENGLISH keeps lower-casing independent of the server's default locale, whose case
        // rules may differ.
        String l_language = l_parts[0].toLowerCase(Locale.ENGLISH);
        if ("zh".equals(l_language) && l_parts.length > 1)
        {
            return l_language + "-" + l_parts[1].toLowerCase(Locale.ENGLISH);
        }
        return l_language;
    }

    /**
     * Puts the web editor's language (see getLanguageCodeForTinyMCE) into a cookie on the
     * action's response, for the editor pages the action leads to.
     */
    public static void setLanguageCookieForWebeditor(BridelinAction p_action)
    {
        HttpServletResponse l_res = BridelinAction.getHttpServletResponse();
        if (l_res == null)
        {
            return;
        }
        Cookie l_cookie = new Cookie(WEBEDITOR_LANGUAGE_COOKIE, getLanguageCodeForTinyMCE(p_action));
        String l_path = Parameters.getServletOutPrefix();
        // Without a servlet prefix the cookie is sent on every path, otherwise only on paths below
        // the prefix.
        l_cookie.setPath((l_path == null || l_path.length() == 0) ? "/" : l_path);
        l_res.addCookie(l_cookie);
    }

    //------------------------------------------------------------------ HTTP

    /**
     * Asks Internet Explorer to render with its newest engine instead of a compatibility mode.
     */
    public static void enableIECompatibilityMode(HttpServletResponse p_res)
    {
        if (p_res != null)
        {
            p_res.setHeader("X-UA-Compatible", "IE=edge");
        }
    }

    /**
     * @return the name of the cookie that carries the session ID
     */
    public static String getCookieName(HttpServletRequest p_req)
    {
        return SESSION_COOKIE_NAME;
    }

    /**
     * @return the security token that belongs to the session (see WebuiUtil)
     */
    public static String getSecurityToken(String p_sessionID)
    {
        return WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(p_sessionID);
    }

    /**
     * Appends the parameters of the current request to a URL: for each value
     * p_separator + name + "=" + value, both URL-encoded. Credentials, the security token and the
     * login flow's own parameters (nextAction, x) are left out.
     */
    public static void createUrlParameterString(StringBuilder p_url, String p_separator)
    {
        HttpServletRequest l_req = BridelinAction.getHttpServletRequest();
        if (l_req == null || p_url == null)
        {
            return;
        }
        Enumeration<?> l_names = l_req.getParameterNames();
        while (l_names.hasMoreElements())
        {
            String l_name = (String) l_names.nextElement();
            if (isNotCopied(l_name))
            {
                continue;
            }
            String[] l_values = l_req.getParameterValues(l_name);
            if (l_values == null)
            {
                continue;
            }
            for (String l_value : l_values)
            {
                // The separator goes before every pair, the first included. Parameters a=1 and b=2
                // with "&" append "&a=1&b=2", and a parameter with two values appears twice.
                p_url.append(p_separator).append(ServletUtil.string2HttpSafe(l_name)).append("=").append(ServletUtil.string2HttpSafe(l_value));
            }
        }
    }

    /**
     * Removes a servlet prefix from the start of a request URI, "/webdav/a/b" with prefix
     * "/webdav" giving "/a/b".
     * @throws ParseException when the URI does not start with the prefix
     */
    public static String stripPrefixFromURI(String p_uri, String p_prefix) throws ParseException
    {
        if (p_uri == null)
        {
            throw new ParseException("No URI", 0);
        }
        // A null or empty prefix leaves the URI unchanged.
        if (p_prefix == null || p_prefix.length() == 0)
        {
            return p_uri;
        }
        if (!p_uri.startsWith(p_prefix))
        {
            throw new ParseException("URI " + p_uri + " does not start with " + p_prefix, 0);
        }
        String l_rest = p_uri.substring(p_prefix.length());
        // The prefix must end at a path boundary. "/webdavx/a" with prefix "/webdav" throws here
        // with the offset at the prefix's end, and "/webdav" alone gives "/" below.
        if (l_rest.length() > 0 && l_rest.charAt(0) != '/')
        {
            throw new ParseException("URI " + p_uri + " does not start with the path " + p_prefix, p_prefix.length());
        }
        return (l_rest.length() == 0) ? "/" : l_rest;
    }

    /**
     * @return true when static files are linked under a versioned path ("/static/7.2.96.0/...",
     *         see StaticRewriteFilter); setting "webui.versionedStaticPath", as WebuiUtil reads it
     */
    public static boolean isVersionedPathSupported(ServletContext p_context)
    {
        return "true".equalsIgnoreCase(Parameters.getSetting("webui.versionedStaticPath", "false").trim());
    }

    /**
     * @return true only when the servlet container says it is WebSphere
     */
    public static boolean serverRunningOnWebsphere(ServletContext p_context)
    {
        String l_info = (p_context == null) ? null : p_context.getServerInfo();
        // Lower-cased with Locale.ENGLISH, so the word matches in any case anywhere in the server
        // info.
        return l_info != null && l_info.toLowerCase(Locale.ENGLISH).indexOf("websphere") >= 0;
    }

    /**
     * @return the path of the static files below the prefix: prefix + "/static", with the
     *         server version when versioned paths are used ("/static/7.2.96.0")
     */
    public static String getStaticPath(String p_prefix, boolean p_versioned)
    {
        // A null prefix gives "/static".
        StringBuilder l_path = new StringBuilder((p_prefix == null) ? "" : p_prefix);
        l_path.append("/static");
        if (p_versioned)
        {
            l_path.append('/').append(com.bridelin.HotfixVersion.getV1()).append('.').append(com.bridelin.HotfixVersion.getV2())
                .append('.').append(com.bridelin.HotfixVersion.getV3()).append('.').append(com.bridelin.HotfixVersion.getV4());
        }
        return l_path.toString();
    }

    /**
     * @return the image shown for an entry without a thumbnail of its own: the blank placeholder
     *         (no thumbnails ship)
     */
    public static String getImageURL(String p_staticPath, FileSystemEntry p_entry, FileSystemEntry.ThumbnailSize p_size, Context p_context)
    {
        return ((p_staticPath == null) ? "" : p_staticPath) + "/images/1pxspace.gif";
    }

    /**
     * @return the prefix of the WebDAV servlet in the URLs written into pages ("/webdav")
     */
    public static String getWebdavServletOutPrefix()
    {
        return Parameters.getWebdavServletOutPrefix();
    }

    /**
     * @return a string never returned before in this JVM, to keep URLs from being cached
     */
    public static String getUniquifier()
    {
        return WebuiUtil.getUniquifier();
    }

    //------------------------------------------------------------------ strings and dates

    /**
     * @return the text with every character that has a meaning in a regular expression escaped
     *         by a backslash, so the result matches the text literally
     */
    public static String escapeRegExp(String p_text)
    {
        if (p_text == null)
        {
            return "";
        }
        StringBuilder l_ret = new StringBuilder(p_text.length() + 8);
        for (int i = 0; i < p_text.length(); i++)
        {
            char l_c = p_text.charAt(i);
            // The backslash is in the set too, so "a\b" becomes "a\\b", and "a.b" becomes "a\.b".
            if ("\\^$.|?*+()[]{}".indexOf(l_c) >= 0)
            {
                l_ret.append('\\');
            }
            l_ret.append(l_c);
        }
        return l_ret.toString();
    }

    /**
     * @return the date as the calendar widget writes it ("1/5/2024" in the order of the format),
     *         "" for null (see FileManagerUtil.getCalendarString)
     */
    public static String getCalendarString(Timestamp p_timestamp, DateFormat p_dateFormat)
    {
        return FileManagerUtil.getCalendarString(p_timestamp, p_dateFormat);
    }

    //------------------------------------------------------------------ private helpers

    private static boolean isCause(Exception p_exception, Class<?> p_class)
    {
        if (p_exception == null)
        {
            return false;
        }
        if (p_exception instanceof BridelinException)
        {
            // A BridelinException answers for its whole wrapped chain itself, so the getCause walk
            // below is used only for other exceptions.
            return ((BridelinException) p_exception).isWrappedInstanceOf(p_class);
        }
        Throwable l_cur = p_exception;
        for (int i = 0; l_cur != null && i < 50; i++)
        {
            if (p_class.isInstance(l_cur))
            {
                return true;
            }
            // Stops when a throwable is its own cause, and the bound of 50 ends the walk even on a
            // longer cause cycle. The walk starts with the exception itself, so an exception of
            // the given class counts as its own cause.
            l_cur = (l_cur.getCause() == l_cur) ? null : l_cur.getCause();
        }
        return false;
    }

    private static boolean isNotCopied(String p_name)
    {
        // Names are compared in lower case, so "NextAction" and "nextaction" are both left out.
        // Entries in NOT_COPIED_PARAMETERS must therefore be written in lower case.
        String l_name = p_name.toLowerCase(Locale.ENGLISH);
        for (String l_skip : NOT_COPIED_PARAMETERS)
        {
            if (l_skip.equals(l_name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The definition of a user preference (a one-value short string array property in the custom
     * namespace), created on first use with an administrator context.
     */
    private static PropertyDefinition getPreferenceDefinition(String p_name, Context p_context) throws BridelinException
    {
        // Lookup and creation happen under one lock on the cache, so two threads asking for the
        // same preference never both create its definition.
        synchronized (s_prefDefs)
        {
            PropertyDefinition l_def = s_prefDefs.get(p_name);
            if (l_def == null)
            {
                l_def = PropertyDefinitionManager.findPropertyDefinition(PREFERENCES_NAMESPACE, p_name, p_context);
            }
            if (l_def == null)
            {
                // Created with an administrator context of its own, so the definition does not
                // depend on what the caller's context may do, and its commit or rollback leaves
                // the caller's context untouched.
                Context l_createContext = AdminUtil.getContextForAdmin("WebviewUtil:" + p_name);
                try
                {
                    l_def = PropertyDefinitionManager.createPropertyDefinition(PREFERENCES_NAMESPACE, p_name,
                        PropertyDefinition.SHORT_STRING_ARRAY, true, false, false, false, false, false,
                        "user preference " + p_name, l_createContext);
                    l_createContext.commitContext();
                    // Clearing the context after the commit tells the finally block the creation
                    // succeeded. While it is still set, a failure in create or commit is rolled
                    // back and the exception goes on to the caller, so nothing is cached.
                    l_createContext = null;
                }
                finally
                {
                    if (l_createContext != null)
                    {
                        l_def = null;
                        l_createContext.rollbackContext();
                    }
                }
            }
            // A definition, once found or created, stays cached for the life of the class, and
            // later calls read neither the namespace nor the database again.
            s_prefDefs.put(p_name, l_def);
            return l_def;
        }
    }

    /** @return the stored preference of the context user, null when there is none */
    private static String getUserPreference(String p_name, Context p_context) throws BridelinException
    {
        UserBase l_user = (p_context == null) ? null : p_context.getContextUser();
        // Unauthenticated and ticket users keep no preferences, so callers fall back to the server
        // defaults.
        if (l_user == null || isUnauthenticatedUser(l_user) || isTicketUser(l_user))
        {
            return null;
        }
        // The property is cast to ShortStringArrayProperty because the definition is created as
        // SHORT_STRING_ARRAY.
        ShortStringArrayProperty l_prop = (ShortStringArrayProperty) l_user.getProperty(getPreferenceDefinition(p_name, p_context), false, p_context);
        if (l_prop == null)
        {
            return null;
        }
        String[] l_values = l_prop.getStringValues();
        // Only the first value counts, and a property without values reads as no preference.
        return (l_values == null || l_values.length == 0) ? null : l_values[0];
    }

    /** Stores a preference of the context user; false for users who keep no preferences. */
    private static boolean setUserPreference(String p_name, String p_value, Context p_context) throws BridelinException
    {
        UserBase l_user = (p_context == null) ? null : p_context.getContextUser();
        if (l_user == null || isUnauthenticatedUser(l_user) || isTicketUser(l_user))
        {
            return false;
        }
        PropertyDefinition l_def = getPreferenceDefinition(p_name, p_context);
        ShortStringArrayProperty l_prop = (ShortStringArrayProperty) l_user.getProperty(l_def, false, p_context);
        if (l_prop == null)
        {
            // The first store adds the property, and later stores replace all of its values with
            // this single one.
            l_user.addShortStringArrayProperty(l_def, new String[] { p_value }, false, p_context);
        }
        else
        {
            l_prop.setStringValues(new String[] { p_value }, false, p_context);
        }
        return true;
    }
}
