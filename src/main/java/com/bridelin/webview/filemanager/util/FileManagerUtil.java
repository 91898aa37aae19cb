/*
 * Helpers for the file manager web view. They read a user's toolbar button preference, turn
 * entries into sharing and lock-status display text, and build JavaScript call snippets with
 * escaped path arguments. They also parse and format calendar dates in the field order a
 * DateFormat implies, and classify entries as wiki, drop box, trash, overwritten-files directory
 * or app directory. The toolbar lookup lazily finds or creates one property definition and caches
 * it in a static field shared by all callers. All the date parsers go through
 * parseCalendarInputStringToCalendar and differ only in how they shift the parsed moment.
 */
package com.bridelin.webview.filemanager.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.trash.util.WebviewTrashUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class FileManagerUtil
{
    /**
     * Registers this class's version string with the shared cache when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/util/FileManagerUtil.java#1 $");
    }

    public static final String NONE_SELECTED          = "NONE_SELECTED";
    public static final String ENTRY_TYPE             = "ENTRYTYPE";
    public static final String HTTP_SAFE_ENTRY_NAME   = "HTTPSAFEENTRYNAME";
    public static final String ENTRY_PERMISSIONS      = "PERM";
    public static final String ENTRY_LOCK_AND_VERSION_INFORMATION = "LOCKANDVERSIONINFO";
    public static final String SHARED_COMMENTS        = "SHAREDCOMMENTS";
    public static final String FORCE_SAVE_AS_PARAM    = "bridelin-download=true";

    public static final String URL                    = "URL";
    public static final String THUMBNAIL_URL          = "THUMBNAIL_URL";

    /**
     * Local name of the user property that stores personal toolbar button ids; it lives under the
     * custom namespace used in getToolbarButtonPropDef.
     */
    public static final String USER_TOOLBAR_BUTTONS_PROP_NAME  = "UserMenuButtons";

    /**
     * Define the default buttons that show if a user does not have
     * personal buttons configured.
     */
    public static final String[] DEFAULT_TOOLBAR_BUTTONS = {
        "COPY",
        "MOVE",
        "DELETE",
        "RENAME",
        "MANAGE",
        "SHARE",
        "EMAIL",
        "TAG"
    };

    /**
     * The list of all available toolbar buttons in the personal menu, in the
     * order you want them to appear.
     */
    public static final String[] ALL_TOOLBAR_BUTTONS_ORDERED = {
        "COPY",
        "MOVE",
        "DELETE",
        "RENAME",
        "MANAGE",
        "SHARE",
        "EMAIL",
        "TAG",
        "DOWNLOAD_ZIP",
        "CREATE_BOOKMARK_TOOLBAR",
        "SUBSCRIBE",
        "RSS_SELECTED"
    };

    /**
     * Cached definition of the toolbar-button property. It stays null until a lookup or creation
     * succeeds, and it is reset to null when creation is rolled back, so a later call tries again.
     */
    private static PropertyDefinition m_userToolbarButtonsPropDef = null;

    /**
     * A convenience method for retrieving the names of the toolbar
     * buttons set on the personal menu. Defaults to
     * DEFAULT_TOOLBAR_BUTTONS if the user has no toolbar buttons set.
     * @return The user set buttons or the default buttons.
     */
    public static String[] getFileManagerToolbarButtonNames(UserBase p_user, Context p_context)
    {
        // Stays null for ticket and unauthenticated users, when the user has no value, or when
        // loading throws; each of these cases yields the default buttons.
        ShortStringArrayProperty l_prop = null;

        try
        {

            // ticket and unauthenticated users are skipped
            if (!WebviewUtil.isTicketUser(p_user) && !WebviewUtil.isUnauthenticatedUser(p_user))
                l_prop = (ShortStringArrayProperty) p_user.getProperty(getToolbarButtonPropDef(p_context), false, p_context);
        }
        catch (BridelinException l_e)
        {
            // A lookup or creation failure is only logged, so the menu falls back to the defaults
            // instead of failing the caller.
            WebuiLog.logError("FileManagerUtil:163", "Error loading toolbar buttons", l_e);
        }

        if (l_prop == null)
            return DEFAULT_TOOLBAR_BUTTONS;

        return l_prop.getStringValues();
    }

    /**
     * A convenience method for retrieving the names of the toolbar buttons
     * set on the personal menu, without the TAG button. Defaults to
     * DEFAULT_TOOLBAR_BUTTONS if the user has no toolbar buttons set.
     * @return the user's record manager context menu buttons
     */
    public static String[] getRecordManagerToolbarButtonNames(UserBase p_user, Context p_context)
    {
        // Starts from the file manager list, so users without a preference get the defaults minus
        // TAG.
        String[] l_buttonIds = getFileManagerToolbarButtonNames(p_user, p_context);

        ArrayList<String> l_buttonIdList = new ArrayList<String>();
        // Keeps the original order and drops null ids and every TAG entry; e.g. COPY, TAG, null,
        // SHARE yields COPY, SHARE.
        for (String l_buttonId : l_buttonIds)
        {
            if (l_buttonId != null)
            {
                if (!l_buttonId.equals("TAG"))
                    l_buttonIdList.add(l_buttonId);
            }
        }
        return l_buttonIdList.toArray(new String[0]);
    }

    /**
     * A convenience method to obtain the prop def for a user's toolbar
     * buttons. If it does not exist yet, it is created with an admin context.
     * @return a shortStringArray prop def.
     * @throws BridelinException if anything goes wrong
     */
    public static PropertyDefinition getToolbarButtonPropDef(Context p_context) throws BridelinException
    {
        // Searches only while nothing is cached, so after one success the same definition is
        // reused for all users and contexts.
        if (m_userToolbarButtonsPropDef == null)
            m_userToolbarButtonsPropDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", USER_TOOLBAR_BUTTONS_PROP_NAME, p_context);

        if (m_userToolbarButtonsPropDef == null)
        {
            // Creation runs in its own admin context, separate from the caller's, and is committed
            // or rolled back here.
            Context l_createContext = AdminUtil.getContextForAdmin("FileManagerUtil:149");
            try
            {
                String l_description = "user preference for toolbar buttons";
                m_userToolbarButtonsPropDef = PropertyDefinitionManager.createPropertyDefinition(
                    "http://www.bridelin.com/namespaces/custom/",
                    USER_TOOLBAR_BUTTONS_PROP_NAME,
                    10,
                    true,
                    false,
                    false,
                    false,
                    false,
                    false,
                    l_description, l_createContext);
                l_createContext.commitContext();
                // Clearing the local after the commit tells the finally block the work succeeded.
                // If creation or the commit throws, the variable is still set, so the cached value
                // is discarded and the admin context is rolled back while the exception
                // propagates.
                l_createContext = null;
            }
            finally
            {
                if (l_createContext != null)
                {
                    m_userToolbarButtonsPropDef = null;
                    l_createContext.rollbackContext();
                }
            }
        }

        return m_userToolbarButtonsPropDef;
    }

    public static String getSharedToDisplay(FileSystemEntry p_entry, Context p_context, MessageBundle p_msgBun) throws BridelinException
    {
        // Only entries the context can set permissions on, other than the root "/", get a sharing
        // label; all others get an empty string.
        if (p_context.isEntryPermissionable(p_entry) && !"/".equals(p_entry.getName()))
        {
            // Public access is checked first, so an entry open to a public principal shows the
            // public label even when specific users also hold rights.
            if (isPubliclyAvailable(p_entry))
            {
                return p_msgBun.getString("VIEWDOC_SHARED_TO_PUBLIC");
            }
            else if ( OverrideUtil.isShared(p_entry, p_context.getContextUser()) )
            {
                return p_msgBun.getString("VIEWDOC_SHARED");
            }
            else
            {
                return p_msgBun.getString("VIEWDOC_NOT_SHARED");
            }
        }
        else
        {
            return "";
        }
    }

    public static String getLockStatusDisplay(String p_lockString, FileSystemEntry p_entry, MessageBundle p_msgBun, UserBase p_user) throws BridelinException
    {
        // Single-letter lock codes: E and R give no text, and D gives the passed user's display
        // name. L names the lock owner when there is exactly one lock and otherwise uses the
        // multiple-locks message. Any other code gives empty text.
        if ((p_lockString.equals("E")) || (p_lockString.equals("R")))
        {
            return "";
        }
        else if ( p_lockString.equals("D") )
        {
            return p_user.getDisplayName();
        }
        else if ( p_lockString.equals("L") )
        {
            LockEntry l_locks[] = p_entry.getLocks();
            // Any lock count other than one, including zero, falls through to the multiple-locks
            // message.
            if ( l_locks.length == 1)
            {
                return WebviewUtil.getPrincipalDisplayName(l_locks[0].getLockOwnerPrincipalID(), p_user, p_msgBun);
            }
            return p_msgBun.getString("XM_COLUMN_MESSAGE_MULTIPLE_LOCKS");
        }
        else
        {
            return "";
        }
    }

    public static String getViewDirJSFnCall(String p_dirPath)
    {
        // A null path gives an empty string, so no call is emitted and escapeJavaScriptString is
        // never reached with null from here.
        if (p_dirPath == null)
            return "";

        return "xy.FileMgr.get().viewDirectory(\"" + escapeJavaScriptString(p_dirPath) + "\");";
    }

    public static String getOpenSearchJSFnCall(String p_dirPath)
    {
        if (p_dirPath == null)
            return "";

        // Uses the same escaping as getViewDirJSFnCall; the second argument is left undefined and
        // the third is passed as true.
        return "xy.app.getSearchManager().openSearch(\"" + escapeJavaScriptString(p_dirPath) + "\", undefined, true);";
    }

    private static String escapeJavaScriptString(String p_value)
    {
        // Sized for a few escapes beyond the input length; the builder grows if more are needed.
        StringBuilder l_out = new StringBuilder(p_value.length() + 16);
        for (int l_index = 0; l_index < p_value.length(); l_index++)
        {
            char l_c = p_value.charAt(l_index);
            if (l_c < 0x20 || l_c == 0x7f || l_c == '"' || l_c == '\'' || l_c == '\\' || l_c == '<'
                || l_c == '>' || l_c == '&' || l_c == '\u2028' || l_c == '\u2029')
                l_out.append(String.format("\\u%04x", (int) l_c));
            else
                l_out.append(l_c);
        }
        return l_out.toString();
    }

    public static Timestamp parseCalendarInputString(String p_input, DateFormat p_dateFormat) throws WUIInvalidCalendarDateException
    {
        // Returns null when a date part is missing. Any IllegalArgumentException, including the
        // NumberFormatException the parser throws for bad fields, is wrapped in the calendar
        // exception along with the input and the INVALID_DATE_FORMAT key.
        try
        {
            Calendar l_calendar = parseCalendarInputStringToCalendar(p_input, p_dateFormat);

            if (l_calendar == null)
                return null;

            return new Timestamp(l_calendar.getTime().getTime());
        }
        catch (IllegalArgumentException l_iae)
        {
            throw new WUIInvalidCalendarDateException("WebuiUtil:352 - Unable to convert " + p_input + " into a valid date.", "INVALID_DATE_FORMAT", p_input, l_iae);
        }

    }

    public static Timestamp parseCalendarInputStringRangeBegin(String p_input, DateFormat p_dateFormat)
    {
        // Unlike parseCalendarInputString, this method lets parse errors reach the caller as
        // unwrapped NumberFormatException; the same holds for the two methods below.
        Calendar l_calendar = parseCalendarInputStringToCalendar(p_input, p_dateFormat);

        if (l_calendar == null)
            return null;

        // Steps back one second from the parsed moment; e.g. 1/5/2024 with no time and order MDY
        // becomes 1/4/2024 23:59:59, so a strict after-test still admits midnight of the fifth.
        l_calendar.add(Calendar.SECOND, -1);

        return new Timestamp(l_calendar.getTime().getTime());
    }

    public static Timestamp parseCalendarInputStringRangeEnd(String p_input, DateFormat p_dateFormat)
    {
        Calendar l_calendar = parseCalendarInputStringToCalendar(p_input, p_dateFormat);

        if (l_calendar == null)
            return null;

        // Adds a full day to the parsed moment, so 1/5/2024 with no time becomes 1/6/2024
        // 00:00:00. A supplied time is shifted as well, e.g. 10:00:00 on the fifth becomes
        // 10:00:00 on the sixth.
        l_calendar.add(Calendar.HOUR_OF_DAY, 24);

        return new Timestamp(l_calendar.getTime().getTime());
    }


    public static Timestamp parseCalendarInputStringNext(String p_input, DateFormat p_dateFormat)
    {
        Calendar l_calendar = parseCalendarInputStringToCalendar(p_input, p_dateFormat);

        if (l_calendar == null)
            return null;

        // Replaces any parsed time with 23:59:59 on the same day; e.g. 1/5/2024 08:00:00 becomes
        // 1/5/2024 23:59:59.
        l_calendar.set(Calendar.HOUR_OF_DAY, 23);
        l_calendar.set(Calendar.MINUTE, 59);
        l_calendar.set(Calendar.SECOND, 59);

        return new Timestamp(l_calendar.getTime().getTime());
    }

    public static Calendar parseCalendarInputStringToCalendar(String p_input, DateFormat p_dateFormat)
    {
        // Used as a string of Y, M and D letters in display order, and consumed one letter per
        // date token below.
        String l_dateOrder = ServletUtil.getDateOrder(p_dateFormat);
        String l_token = null;
        // Year, month and day start at -1 to mark them unset; the time fields default to midnight
        // when no usable time is given.
        int l_yearField = -1, l_monthField = -1, l_dayField = -1, l_hourField = 0, l_minuteField = 0, l_secondField = 0;

        // Only input with exactly one space is read as date plus time. With no space or with
        // several, the time is ignored and the text before the first space is still parsed as the
        // date.
        String[] l_halves = p_input.split(" ");
        if (l_halves.length == 2)
        {
            StringTokenizer l_tokenizer = new StringTokenizer(l_halves[1], ":");
            // The time needs exactly three colon-separated parts, e.g. 13:45:10; a value like
            // 13:45 leaves all time fields at zero, and non-numeric parts throw
            // NumberFormatException.
            if (l_tokenizer.countTokens() == 3)
            {
                l_hourField = Integer.parseInt(l_tokenizer.nextToken());
                l_minuteField = Integer.parseInt(l_tokenizer.nextToken());
                l_secondField = Integer.parseInt(l_tokenizer.nextToken());
            }
        }
        // Each token is matched to the next letter of the date order, which is then shortened by
        // one, so with order "MDY" the input "1/5/2024" gives month 0, day 5, year 2024. A fourth
        // token finds the order used up and is refused, and a field given twice keeps its last
        // value.
        StringTokenizer l_tokenizer = new StringTokenizer(l_halves[0], "/-");
        while (l_tokenizer.hasMoreTokens())
        {
            l_token = l_tokenizer.nextToken();
            if (l_dateOrder.startsWith("Y"))
            {
                // The year token must be exactly four characters, so 24 is refused while 2024 is
                // accepted.
                if (l_token.length() == 4)
                    l_yearField = Integer.parseInt(l_token);
                else
                    throw new NumberFormatException("Invalid Year Field");
            }
            else if (l_dateOrder.startsWith("M"))
            {
                // Months are entered as 1 to 12 and stored zero-based for Calendar, so 12 becomes
                // 11 and 13 is refused.
                l_monthField = Integer.parseInt(l_token) - 1;
                if (l_monthField >= 0 && l_monthField <= 11)
                    ;
                else
                    throw new NumberFormatException("Invalid Month Field");
            }
            else if (l_dateOrder.startsWith("D"))
            {
                // The day token is accepted in the range 1 to 31 whatever the month.
                l_dayField = Integer.parseInt(l_token);
                if (l_dayField >= 1 && l_dayField <= 31)
                    ;
                else
                    throw new NumberFormatException("Invalid Day Field");
            }
            else
                throw new NumberFormatException("Invalid Date Field");
            l_dateOrder = l_dateOrder.substring(1);
        }
        // All three parts must have been seen; with only two tokens, e.g. 1/5, the result is null
        // rather than an error.
        if (l_yearField != -1 && l_monthField != -1 && l_dayField != -1)
        {
            // Uses the format's time zone, so the same input text gives different instants under
            // different zones.
            Calendar l_calendar = Calendar.getInstance(p_dateFormat.getTimeZone());
            l_calendar.set(Calendar.YEAR, l_yearField);
            l_calendar.set(Calendar.MONTH, l_monthField);
            l_calendar.set(Calendar.DAY_OF_MONTH, l_dayField);
            l_calendar.set(Calendar.HOUR_OF_DAY, l_hourField);
            l_calendar.set(Calendar.MINUTE, l_minuteField);
            l_calendar.set(Calendar.SECOND, l_secondField);
            return l_calendar;
        }
        else
            return null;

    }

    public static String getCalendarString(Timestamp p_timestamp, DateFormat p_dateFormat)
    {
        if (p_timestamp == null)
            return "";

        // Uses the same time zone source as the parser, so formatting a parsed value gives back
        // the same day.
        Calendar l_calendar = Calendar.getInstance(p_dateFormat.getTimeZone());
        String l_dateOrder = ServletUtil.getDateOrder(p_dateFormat);

        l_calendar.setTime(p_timestamp);

        StringBuffer l_return = new StringBuffer();
        // Writes the three fields in date order, joined by slashes with no zero padding, and
        // shifts the month back to 1-based; e.g. order DMY and 5 January 2024 give 5/1/2024.
        for (int l_index = 0; l_index < 3; l_index++)
        {
            if (l_dateOrder.charAt(l_index) == 'Y')
                l_return.append(l_calendar.get(Calendar.YEAR));
            else if (l_dateOrder.charAt(l_index) == 'M')
                l_return.append(l_calendar.get(Calendar.MONTH) + 1);
            else if (l_dateOrder.charAt(l_index) == 'D')
                l_return.append(l_calendar.get(Calendar.DAY_OF_MONTH));
            if (l_index < 2)
                l_return.append("/");
        }

        return l_return.toString();
    }

    public static boolean isWiki(FileSystemEntry p_entry) throws BridelinException
    {
        // Wiki entries are recognized only by an exact content-type match.
        return("xythosxapp/wiki".equals(p_entry.getFileContentType()));
    }

    public static boolean isDropBox(FileSystemEntry p_entry) throws BridelinException
    {
        return DropBox.isDropBox(p_entry);
    }

    public static boolean isTrash(FileSystemEntry p_entry) throws BridelinException
    {
        // A null entry gives false.
        return  p_entry != null &&  "trash".equals(p_entry.getFileContentType());
    }

    public static boolean isOverwrittenDirectory(FileSystemDirectory p_dir, Context p_context)  throws BridelinException
    {
        // The result is true only when this directory sits directly under its parent, under the
        // name the trash helpers give for overwritten files, and that parent is itself trash.
        String l_parentPath = FileSystemUtil.getParentFullName(p_dir.getName());

        FileSystemEntry l_parent = FileSystem.findEntry(p_dir.getVirtualServer(), l_parentPath, false, p_context);
        // A null result or a parent that is not a directory gives false.
        if (!(l_parent instanceof FileSystemDirectory))
            return false;

        String l_possiblePath = l_parentPath + "/" + WebviewTrashUtil.getOverwrittenFilesDirectoryName((FileSystemDirectory)l_parent, p_context);

        if (l_possiblePath.equals(p_dir.getName()))
            return isTrash(l_parent);
        return false;
    }

    public static boolean isXapp(FileSystemEntry p_entry) throws BridelinException
    {
        String l_contentType = p_entry.getFileContentType();

        // Requires a directory whose content type starts with the fixed app prefix; a file with
        // such a content type does not count.
        return(p_entry instanceof FileSystemDirectory && l_contentType != null && l_contentType.length() > 0 && l_contentType.startsWith("xythosxapp/"));
    }

    private static boolean isPubliclyAvailable(FileSystemEntry p_entry) throws BridelinException
    {
        // Checks the entries for the two public principals named here. Either one holding any of
        // read, write, delete or permission rights makes the result true, while an entry with none
        // of these rights counts as absent.
        AccessControlEntry l_acePub = p_entry.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC");
        if ( l_acePub != null &&
             (l_acePub.isDeleteable() || l_acePub.isPermissionable() || l_acePub.isReadable() || l_acePub.isWriteable()))
        {
            return true;
        }

        AccessControlEntry l_aceAuth = p_entry.getAccessControlEntry("AUTHENTICATED@PUBLIC");
        if ( l_aceAuth != null &&
             (l_aceAuth.isDeleteable() || l_aceAuth.isPermissionable() || l_aceAuth.isReadable() || l_aceAuth.isWriteable()))
        {
            return true;
        }

        return false;
    }

}
