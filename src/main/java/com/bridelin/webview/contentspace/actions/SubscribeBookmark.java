/*
 * Handles one form that can both subscribe the current user to notifications on an entry and
 * bookmark that entry. processForm reads the sub-action given to setSubAction and routes to save
 * or cancel. save first checks for a logged-in user and an existing entry. It then runs the
 * subscription step if subscribe is "1" and the bookmark step if bookmark is "1", in that order.
 * The remaining getters feed the form: the subscription and notification type maps, the calendar
 * date format as JSON, the default bookmark name, and the entry to return to afterwards.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.BookmarkException;
import com.bridelin.security.api.BookmarkFolder;
import com.bridelin.security.api.BookmarkItem;
import com.bridelin.security.api.BookmarkManager;
import com.bridelin.security.api.RootBookmarkFolder;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.main.actions.BookmarkUtil;
import com.bridelin.webview.main.actions.EditBookmarkAction;
import com.bridelin.webview.util.SubscriptionUtil;

import java.sql.Timestamp;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/* $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/SubscribeBookmark.java#1 $ */


/**
 * @desc "SubscribeBookmark lets a user configure a subscription and simultaneously bookmark an item"
 */
public class SubscribeBookmark extends BridelinAction {

    ///
    /// Member Variables
    ///
    private String m_bookmarkName = null;
    /**
     * m_bookmark and m_subscribe act as flags: only the exact string "1" turns their step on in
     * save, and null or any other value skips it.
     */
    private String m_bookmark = null;
    private String m_subscribe = null;
    private String m_subAction = null;
    /**
     * True means the subscription has no expiry; it is passed to SubscriptionUtil.subscribe
     * together with the parsed date.
     */
    private boolean m_neverExpire = false;
    /**
     * Raw date text that save parses; it starts empty rather than null.
     */
    private String m_expirationString = "";
    private int m_notificationType;
    /**
     * Chosen event type ids; the initial empty array is rejected by save whenever subscribing is
     * requested.
     */
    private int[] m_subscriptions = new int[0];
    /**
     * When set, picks the bookmark folder by id instead of by m_locationPath, although the path is
     * still checked first.
     */
    private Integer m_locationID = null;
    private String m_locationPath = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/SubscribeBookmark.java#1 $");
    }

    ///
    /// Static Methods
    ///
    public static String getSubscribeLink(String p_entryName, VirtualServer p_vs, HttpServletRequest p_req) {
        // Get the relative URL
        String l_relURL = BridelinAction.getActionPath(p_entryName, "subscribeBookmark", null);

        // Turn that into an absolute URL
        return WebuiUtil.getAbsoluteURL(MessageUtil.getDefaultMessageBundle(p_req), l_relURL, p_vs);
    }

    ///
    /// Public Methods
    ///
    public boolean isSubscriptionEnabled() {
        return Parameters.isSubscriptionsEnabled();
    }

    public EditBookmarkAction.Subaction getSubaction() {
        return EditBookmarkAction.Subaction.CREATE_BOOKMARK;
    }

    public String execute() {
        setMsgStatus(getText("XM_MESSAGE_BOOKMARK_INSTRUCT"));
        // Shows the bookmark instructions and renders the form, or sends a user with no user base
        // to login.
        return (getUserBase() == null) ? "login" : "print";
    }

    public String getFullPath() throws BridelinException {
        // Full name of the entry; save uses it to look the entry up again before bookmarking.
        return getEntry().getName();
    }

    public String getDisplayName() {
        return getBookmarkName();
    }

    public String save() {

        // Without a user there is no principal to subscribe or bookmark for, so login comes before
        // any entry lookup.
        if (getUserBase() == null) {
            return "login";
        }

        try {
            FileSystemEntry l_fse = getEntry();

            if (l_fse == null) {
                setErrorMessageInternal(getText("error.EntryNotFound", new String[] { getHtmlSafeEntryName() }));
                return "error";
            }
            ////////// BEGIN SUBSCRIPTION CODE ////////////////////////////////////////////////////////////////

            if ("1".equals(getSubscribe())) {
                Timestamp l_expirationDate;

                try {
                    // The date is parsed before the event check, so a bad date is reported even
                    // when no event type was chosen.
                    l_expirationDate = convertStringToTimestamp(m_expirationString);
                }
                catch (WUIInvalidCalendarDateException e) {
                    setErrorMessageInternal(getText("XM_SUBSCRIPTION_EXPIRE_DATE_INVALID"));
                    return "error";
                }

                try {
                    int[] l_subscriptions = getSubscriptions();
                    // At least one event type is required; null and empty arrays both fail here,
                    // before SubscriptionUtil is called.
                    if (l_subscriptions == null || l_subscriptions.length == 0) {
                        setErrorMessageInternal(getText("XM_SUBSCRIPTION_NO_NOTIFICATION_EVENT"));
                        return "error";
                    }
                    // SubscriptionUtil reports an empty or past expiry through its own exceptions,
                    // which the catches below map to separate messages.
                    SubscriptionUtil.subscribe(m_neverExpire, l_expirationDate, getSubscriptions(),
                                               getUserBase().getPrincipalID(), getEntry(), getNotificationType());
                }
                catch (SubscriptionUtil.EmptyDateException e) {
                    setErrorMessageInternal(getText("XM_SUBSCRIPTION_EXPIRE_DATE_EMPTY"));
                    return "error";
                }
                catch (SubscriptionUtil.PastDateException e) {
                    setErrorMessageInternal(getText("XM_SUBSCRIPTION_EXPIRE_DATE_PAST"));
                    return "error";
                }
            }// ends if subscribe
            ////////// END SUBSCRIPTION CODE ////////////////////////////////////////////////////////////////

            if ("1".equals(getBookmark())) {

                // A subscription already made above is not undone if any of the bookmark steps
                // below fail.
                RootBookmarkFolder l_theRoot = BookmarkManager.getRootBookmarkFolder(getUserBase(), getContext());
                // The path lookup validates that the chosen location exists; the bookmark
                // itself goes into that folder.
                BookmarkFolder l_bookmarkFolder = BookmarkUtil.getBookmarkFolderByPath(getLocationPath(), l_theRoot);

                // A path that resolves to no folder fails even when a location ID was also given.
                if (l_bookmarkFolder == null) {
                    setErrorMessageInternal(getText("XM_ERROR_INVALID_BOOKMARK_LOCATION"));
                    return "error";
                }

                // A location ID (chosen in the browser tree) names the folder; without one the
                // bookmark goes into the folder found by the validated location path.
                BookmarkItem l_target = (getLocationID() == null) ? l_bookmarkFolder :
                                        BookmarkUtil.getBookmarkItemByID(getLocationID(), l_theRoot);
                // instanceof is false for null, so an unknown ID and an ID that names a non-folder
                // item give the same location error.
                if (!(l_target instanceof BookmarkFolder)) {
                    setErrorMessageInternal(getText("XM_ERROR_INVALID_BOOKMARK_LOCATION"));
                    return "error";
                }
                // The entry is found again by its full name rather than by reusing l_fse.
                FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getFullPath(), false, getContext());

                try {
                    ((BookmarkFolder)l_target).createBookmark(getDisplayName(), l_entry);
                    l_theRoot.save(getContext());
                }
                catch (BookmarkException l_be) {
                    // Only a missing display name gets its own message, and every other bookmark
                    // exception is rethrown. The name comes from getBookmarkName.
                    if (BookmarkException.BookmarkExceptionCause.NULL_DISPLAY_NAME.equals(l_be.getBookmarkExceptionCause())) {
                        setErrorMessageInternal(getText("XM_ERROR_BOOKMARK_NAME"));
                        return "error";
                    }
                    throw l_be;
                }
            }// ends if bookmark

            return "success";
        }
        catch (StorageServerException l_sse) {
            // Storage errors are logged with their message only and shown as a generic
            // add-bookmark error.
            WebuiLog.logError("SubscribeBookmark:77", l_sse.getMessage());
            setErrorMessageInternal(getText("BOOKMARK_ADD_ERROR"));
            return "error";
        }
        catch (BridelinException l_xe) {
            WebuiLog.logError("SubscribeBookmark:81", "Error adding bookmark", l_xe);
            // Any other BridelinException is logged with the exception and shown under a message
            // key chosen from that exception.
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
            return "error";
        }
    }

    public JSONObject getConfig() {
        JSONObject l_config = new JSONObject();
        try {
            // A failure is logged and the object is returned without the entry, so the page still
            // receives a config.
            putJsonEntry(l_config, "calendarWidgetDateFormat", getCalendarWidgetDateFormat());
        }
        catch (Exception l_e) {
            WebviewUtil.log("CreateSubscriptionModule:getConfig():174", "failed to load JSON config data", l_e);
        }
        return l_config;
    }

    /**
     * Picks where to go afterwards: the entry if it is a readable folder, the parent if the entry
     * is a file whose parent exists and is readable, otherwise the user's home directory. For
     * example, a file inside an unreadable folder sends the user home.
     */
    public String getRedirectEntryName() throws BridelinException {
        // No entry
        if (getEntry() == null) {
            return getUserBase().getHomeDirectoryName();
        }
        // Folder
        if (getEntry() instanceof FileSystemDirectory && getContext().isEntryReadable(getEntry())) {
            return getEntryName();
        }
        // File
        if (getEntry() instanceof FileSystemFile) {
            String l_parentName = FileSystemUtil.getParentFullName(getEntryName());
            // The cast treats a file's parent as a directory; if none is found, the null check
            // below falls through to the home directory.
            FileSystemDirectory l_parent = (FileSystemDirectory)FileSystem.findEntry(getVServer(), l_parentName, false,
                                                                                     getContext());
            if (l_parent != null && getContext().isEntryReadable(l_parent)) {
                return l_parentName;
            }
        }
        // Default
        return getUserBase().getHomeDirectoryName();
    }

    public String cancel() {
        return "cancel";
    }

    public String processForm() {
        // Any sub-action other than save or cancel, including null, is logged and reported as an
        // unexpected error.
        if ("save".equals(m_subAction)) {
            return save();
        }
        else if ("cancel".equals(m_subAction)) {
            return cancel();
        }

        WebuiLog.logError("SubscribeBookmark:144", "Unidentified Bookmark SubAction");
        setErrorMessageInternal(getText("ERROR_UNEXPECTED_ERROR"));

        return "error";
    }

    ///
    /// Getter & Setter Methods
    ///
    public void setSubAction(String p_subAction) {
        m_subAction = p_subAction;
    }

    public String getBookmarkName() {
        // Only null falls back to the last part of the entry name; an empty string set by the form
        // is returned as it is.
        if (m_bookmarkName == null) {
            return getEntryNameEnd();
        }
        else {
            return m_bookmarkName;
        }
    }

    public void setBookmarkName(String p_name) {
        m_bookmarkName = p_name;
    }

    public String getBookmark() {
        return m_bookmark;
    }

    public void setBookmark(String p_book) {
        m_bookmark = p_book;
    }

    public String getSubscribe() {
        return m_subscribe;
    }

    public void setSubscribe(String p_sub) {
        m_subscribe = p_sub;
    }

    public void setLocationID(Integer p_locationID) {
        m_locationID = p_locationID;
    }

    public Integer getLocationID() {
        return m_locationID;
    }

    public void setLocationPath(String p_locationPath) {
        m_locationPath = p_locationPath;
    }

    public String getLocationPath() {
        return m_locationPath;
    }

    public String getExpirationText() {
        return m_expirationString;
    }

    /**
     * Despite its name, this reports the never-expire flag, not the date text.
     */
    public boolean getExpiration() {
        return m_neverExpire;
    }

    public void setExpirationText(String p_expirationString) {
        m_expirationString = p_expirationString;
    }

    public void setExpiration(boolean p_expiration) {
        m_neverExpire = p_expiration;
    }

    /**
     * @desc "get a Map of the subscription types for the entry, with the key as the Integer id and the value the String displayname"
     * @return "A Map of subscription types, or null if they could not be loaded"
     */
    public Map<Integer, String> getSubscriptionTypes() {

        Map<Integer, String> l_map = null;

        try {
            // On failure the error is logged and null is returned, so callers must handle a
            // missing map.
            l_map = SubscriptionUtil.getSubscriptionTypes(getEntry());
        }
        catch (BridelinException l_xe) {
            WebviewUtil.log("SubscribeBookmark:getSubscriptionTypes():230", "failed to load JSON config data", l_xe);
        }
        return l_map;
    }

    public Map<Integer, String> getNotificationTypes() {
        return SubscriptionUtil.getNotificationTypes();
    }

    public void setNotificationType(int p_notificationType) {
        m_notificationType = p_notificationType;
    }

    public int getNotificationType() {
        return m_notificationType;
    }

    public int[] getSubscriptions() {
        return m_subscriptions;
    }

    public void setSubscriptions(int[] p_subscriptionTypes) {
        // A null array can be stored here; save rejects it the same way as an empty one.
        m_subscriptions = p_subscriptionTypes;
    }

}
