/*
 * Builds the access-log view of a file's details page and lets the user turn access logging on or
 * off for that file. getLogEntries reads the file's lifecycle log entries, drops MOVE_TO entries,
 * and turns each remaining entry into localized display strings held in LogData rows. Entries that
 * carry a version switch the shared m_versioned flag on, so isVersioned gives a meaningful answer
 * only after getLogEntries has run. toggleLogging flips the file's logging flag when no other
 * principal holds an exclusive lock, then hands the client a JavaScript callback. Read and change
 * checks go through getCanReadLogging and getCanChangeLogging, and a failed check forces an app
 * reload.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyInfos;
import com.bridelin.webui.accessLogging.ACLChangeExtraData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Details-module action for the logging page; besides the inherited state it keeps the JSP path
 * and a flag that records whether any shown log entry had a version.
 */
public class LoggingDetailsAction extends DetailsModuleBase
{

    public LoggingDetailsAction()
    {
    }

    /**
     * The help file is set only on the first, non-postback request; a failed read check returns
     * "error" after checkReadPermissions has already forced an app reload.
     */
    public String execute()
    {
        if (isPostback() == false) {
            setHelpFile("file_logging.htm");
        }

        // Only read permissions are required to view the log
        if (!checkReadPermissions()) {
            return "error";
        }

        return "success";
    }

    /**
     * Returns one LogData per log entry, keeping the order from getFileLifecycleAccessLogs; it
     * casts getEntry() to FileSystemFile without checking, so it needs a file entry, and it can
     * call setVersioned(true) along the way.
     */
    public List<LogData> getLogEntries() throws StorageServerException, BridelinException
    {
        FileSystemFile l_file = (FileSystemFile) getEntry();

        com.bridelin.storageServer.api.LogEntry [] l_rawLogEntries = l_file.getFileLifecycleAccessLogs();
        DateFormat l_dateFormat = getDateFormat();

        com.bridelin.storageServer.api.LogEntry [] l_filteredLogEntries = null;
        List<com.bridelin.storageServer.api.LogEntry> l_filteredLogEntriesVector = new ArrayList<com.bridelin.storageServer.api.LogEntry>();
        List<LogData> l_formattedLogDataVector = new ArrayList<LogData>();

        // A null or empty log gives back an empty list rather than null.
        if(l_rawLogEntries == null || l_rawLogEntries.length == 0) {
            return l_formattedLogDataVector;
        }

        // A move writes both a MOVE_FROM and a MOVE_TO entry, so each MOVE_TO is dropped here and
        // the move is shown once.
        for(int i=0; i<l_rawLogEntries.length; i++) {
            String l_actionMessage = "LOG_" + l_rawLogEntries[i].getAction();
            // Filter out overlapping events Move_From and Move_To leaving Move_From as the representative event
            if(!l_actionMessage.equals("LOG_MOVE_TO")) {
                l_filteredLogEntriesVector.add(l_rawLogEntries[i]);
            }
        }

        l_filteredLogEntries = new com.bridelin.storageServer.api.LogEntry[l_filteredLogEntriesVector.size()];
        l_filteredLogEntries = l_filteredLogEntriesVector.toArray(l_filteredLogEntries);
        // The second empty check covers logs that held only MOVE_TO entries; for example, three
        // raw MOVE_TO entries leave zero filtered entries and an empty list.
        if(l_filteredLogEntries == null || l_filteredLogEntries.length == 0) {
            return l_formattedLogDataVector;
        }

        // Seven columns per row: 0 user, 1 action text, 2 version, 3 date, 4 IP address, 5 extra
        // info, 6 entry name; only columns 0 to 4 are passed to LogData.
        String l_rgString [][] = new String[l_filteredLogEntries.length][7];
        for(int i=0; i<l_filteredLogEntries.length; i++) {
            // The message-bundle key is "LOG_" followed by the entry's action, and the same key
            // decides the special cases below.
            String l_actionMessage = "LOG_" + l_filteredLogEntries[i].getAction();
            String l_extra = l_filteredLogEntries[i].getExtraInfo();

            l_rgString[i][0] = getPrincipalDisplayNameAndID(l_filteredLogEntries[i].getAccessingUserPrincipalID(),
                                                            l_filteredLogEntries[i].getAccessingUserID(),
                                                            l_filteredLogEntries[i].getAccessingUserLocation(),
                                                            l_filteredLogEntries[i].getAccessingDisplayName());

            String l_actionString = getMessageBundle().getString(l_actionMessage);

            // Special Handling for Move_From and Copy_To events
            if(l_actionMessage.equals("LOG_MOVE_FROM")) {
                l_actionString = l_actionString + " " + l_extra + " " + getMessageBundle().getString("LOG_TO_CLAUSE") + " " + l_filteredLogEntries[i].getEntryName();
            } else if(l_actionMessage.equals("LOG_COPY_TO")) {
                l_actionString = l_actionString + " " + l_extra + " " + getMessageBundle().getString("LOG_FROM_CLAUSE") + " " + l_filteredLogEntries[i].getEntryName();
            } else if(l_actionMessage.equals("LOG_ACL_CHANGE")) {
                // For an ACL change the extra info is parsed into the principal and its old and
                // new permission flags, and these become a readable sentence.
                ACLChangeExtraData l_aclExtraData = ACLChangeExtraData.parseACLChangeEventExtra(l_extra);

                String l_principalDisplayString = "";
                Principal l_principal = l_aclExtraData.getPrincipal();
                // A principal that resolves to a UserBase is shown as "DisplayName (ID)"; any
                // other resolved principal is shown by its ID alone.
                if(l_principal != null) {
                    if(l_principal instanceof UserBase) {
                        l_principalDisplayString = ((UserBase) l_principal).getDisplayName() + " (" + l_principal.getID() + ")";
                    } else {
                        l_principalDisplayString = l_principal.getID();
                    }
                } else if(l_aclExtraData.getPrincipalID().equals("ALL_PRINCIPALS@PUBLIC")) {
                    l_principalDisplayString = getMessageBundle().getString("XM_LOG_ALL_PRINCIPALS");
                } else if(l_aclExtraData.getPrincipalID().equals("AUTHENTICATED@PUBLIC")) {
                    l_principalDisplayString = getMessageBundle().getString("XM_LOG_AUTHENTICATED");
                } else {
                    l_principalDisplayString = l_aclExtraData.getPrincipalID();
                }

                // The trailing space here, together with the leading space added before the
                // clause, leaves two spaces before the TO or FROM clause.
                l_actionString = l_actionString + " " + l_principalDisplayString + " ";

                // A null old read flag means only the new permissions are listed after a TO
                // clause; otherwise the old permissions are listed after a FROM clause, then the
                // new ones after a TO clause.
                if(l_aclExtraData.getOldACERead() == null) {
                    // Flags are appended in the fixed order read, write, delete, permissions, and
                    // l_hasToPerm puts LOG_ACL_DELIM before every flag after the first; for
                    // example, write plus delete gives WRITE, DELIM, DELETE, and no flags at all
                    // gives LOG_ACL_NO_PERMS.
                    boolean l_hasToPerm = false;
                    l_actionString = l_actionString + " " + getMessageBundle().getString("LOG_TO_CLAUSE") + " ";

                    if(l_aclExtraData.getNewACERead() == true) {
                        l_hasToPerm = true;
                        l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_READ");
                    }

                    if(l_aclExtraData.getNewACEWrite() == true) {
                        if(l_hasToPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_WRITE");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_WRITE");
                        }
                        l_hasToPerm = true;
                    }

                    if(l_aclExtraData.getNewACEDelete() == true) {
                        if(l_hasToPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_DELETE");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELETE");
                        }
                        l_hasToPerm = true;
                    }

                    if(l_aclExtraData.getNewACEPermissions() == true) {
                        if(l_hasToPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_PERMISSIONS");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_PERMISSIONS");
                        }
                        l_hasToPerm = true;
                    }

                    if(l_hasToPerm == false) {
                        l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_NO_PERMS");
                    }
                } else {
                    // l_hasFromPerm plays the same delimiter role for the old flags that
                    // l_hasToPerm plays for the new ones.
                    boolean l_hasFromPerm = false;
                    l_actionString = l_actionString + " " + getMessageBundle().getString("LOG_FROM_CLAUSE") + " ";

                    if(l_aclExtraData.getOldACERead() == true) {
                        l_hasFromPerm = true;
                        l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_READ");
                    }

                    if(l_aclExtraData.getOldACEWrite() == true) {
                        if(l_hasFromPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_WRITE");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_WRITE");
                        }
                        l_hasFromPerm = true;
                    }

                    if(l_aclExtraData.getOldACEDelete() == true) {
                        if(l_hasFromPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_DELETE");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELETE");
                        }
                        l_hasFromPerm = true;
                    }

                    if(l_aclExtraData.getOldACEPermissions() == true) {
                        if(l_hasFromPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_PERMISSIONS");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_PERMISSIONS");
                        }
                        l_hasFromPerm = true;
                    }

                    if(l_hasFromPerm == false) {
                        l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_NO_PERMS");
                    }


                    // The new-permission list is built again here, exactly as in the branch above,
                    // so that it follows the FROM list.
                    boolean l_hasToPerm = false;
                    l_actionString = l_actionString + " " + getMessageBundle().getString("LOG_TO_CLAUSE") + " ";

                    if(l_aclExtraData.getNewACERead() == true) {
                        l_hasToPerm = true;
                        l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_READ");
                    }

                    if(l_aclExtraData.getNewACEWrite() == true) {
                        if(l_hasToPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_WRITE");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_WRITE");
                        }
                        l_hasToPerm = true;
                    }

                    if(l_aclExtraData.getNewACEDelete() == true) {
                        if(l_hasToPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_DELETE");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELETE");
                        }
                        l_hasToPerm = true;
                    }

                    if(l_aclExtraData.getNewACEPermissions() == true) {
                        if(l_hasToPerm) {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_DELIM") + getMessageBundle().getString("LOG_ACL_PERMISSIONS");
                        } else {
                            l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_PERMISSIONS");
                        }
                        l_hasToPerm = true;
                    }

                    if(l_hasToPerm == false) {
                        l_actionString = l_actionString + getMessageBundle().getString("LOG_ACL_NO_PERMS");
                    }
                }
            }

            l_rgString[i][1] = l_actionString;
            // All dates use the single DateFormat fetched before the loop.
            l_rgString[i][3] = l_dateFormat.format(l_filteredLogEntries[i].getAccessTimestamp());
            l_rgString[i][4] = l_filteredLogEntries[i].getAccessIPAddress();

            // A null extra-info value is stored as an empty string in column 5.
            if(l_extra == null) {
                l_rgString[i][5] = "";
            } else {
                l_rgString[i][5] = l_extra;
            }

            // Versions for a LogEntry are stored as integers, but if the LogEntry is not
            // about a version, Bridelin returns the entry version as -1

            int l_iVersion = l_filteredLogEntries[i].getEntryVersion();
            // A version is shown only when the entry has one (not -1) and the file is
            // revisionable; for example, version 3 on a revisionable file gives "3" and sets
            // m_versioned, which then stays true for the request.
            if(l_iVersion != -1 && l_file.isRevisionable() == true) {
                setVersioned(true);
                l_rgString[i][2] = Integer.toString(l_iVersion);
            } else {
                l_rgString[i][2] = "";
            }

            l_rgString[i][6] = l_filteredLogEntries[i].getEntryName();

            // The LogData constructor takes the version before the date, which differs from the
            // column numbering.
            l_formattedLogDataVector.add(new LogData(l_rgString[i][0],
                                                        l_rgString[i][1],
                                                        l_rgString[i][2],
                                                        l_rgString[i][3],
                                                        l_rgString[i][4]));
        }

        return l_formattedLogDataVector;
    }

    /**
     * A null timestamp is shown as the localized "UNASSIGNED" text instead of a formatted date.
     */
    public String getDateString(java.sql.Timestamp p_timestamp) throws BridelinException
    {
        if (p_timestamp != null) {
            return getDateFormat().format(p_timestamp);
        }
        return getText("UNASSIGNED");
    }

    /**
     * Always returns "success" unless the change-permission check fails; the outcome reaches the
     * client through the callback or through the error message.
     */
    public String toggleLogging() throws BridelinException
    {
        FileSystemFile l_file = null;

        // Only allow logging on Files not Folders.
        if (getEntry() instanceof FileSystemFile) {
            l_file = (FileSystemFile) getEntry();
        } else {
            return "success";
        }

        if (!checkChangePermissions()) {
            return "error";
        }

        LockEntry[] l_locks = l_file.getLocks();
        boolean lockedBySomeoneElse = false;

        String p_id = getUserBase().getPrincipalID();

        // Only an exclusive lock held by a different principal blocks the toggle; the user's own
        // locks and non-exclusive locks do not.
        for (int i = 0; i < l_locks.length; i++) {
            if ((l_locks[i].getType() == LockEntry.EXCLUSIVE) && (!(l_locks[i].getLockOwnerPrincipalID().equals(p_id)))) {
                lockedBySomeoneElse = true;
                break;
            }
        }

        String l_logAction = getParam("logAction");
        String l_message = "";

        // The logAction request parameter must say the opposite of the current state before
        // anything changes; for example, "enableLogging" on a file that already logs changes
        // nothing, and the callback still runs with an empty message.
        if (!lockedBySomeoneElse) {
            if (l_file.isLogging() && l_logAction.equals("disableLogging")) {
                l_file.setFileLogging(false);
                l_message = getText("SUCCESSFUL_DISABLE_LOGGING", new String[] {getHtmlSafeEntryName()});
            } else if (!l_file.isLogging() && l_logAction.equals("enableLogging")) {
                l_file.setFileLogging(true);
                l_message = getText("SUCCESSFUL_ENABLE_LOGGING", new String[] {getHtmlSafeEntryName()});
            }

            // JSONObject.quote turns the message into a quoted, escaped JavaScript string literal;
            // the callback reloads the current content module and then shows the message.
            String l_jsCallback =  "function() {" +
                                    "  xy.app.getCurrentContentModule().reload();" +
                                    "  xy.app.displayMessage(" + JSONObject.quote(l_message) + "); " +
                                    "}";

            setCallback(l_jsCallback);

        } else {
            // When another principal holds an exclusive lock, no callback is set; the lock error
            // is reported instead and the request is marked as not a postback.
            setErrorMessageInternal(getText("XM_ERROR_LOCKED_BY_ANOTHER_USER"));
            setPostback(false);
        }

        return "success";
    }

    /**
     * Determine if a file has access logging enabled for it.
     *
     * @return true if logging enabled on the file, false if not enabled or the entry is not a file.
     * @throws BridelinException
     */
    public boolean isLogging() throws BridelinException
    {
        // Folders and other non-file entries report false instead of failing the cast.
        if (getEntry() instanceof FileSystemFile) {
            return ((FileSystemFile) getEntry()).isLogging();

        } else {
            return false;
        }
    }

    /**
     * Determine if logging can be activated or de-activated on a file.
     *
     * @return true if the DEFAULT_ACCESS_LOGGING_WRITEABLE property of the parent folder (or its default value) is true.
     * @throws BridelinException
     */
    public boolean isLoggingAllowed() throws BridelinException
    {
        // Looks up the definition of the DEFAULT_ACCESS_LOGGING_WRITEABLE property and then reads
        // that property on the entry's parent folder, not on the entry itself.
        PropertyDefinition l_propDef = com.bridelin.storageServer.properties.api.PropertyDefinitionManager.findPropertyDefinition(
                                        PropertyInfos.DEFAULT_ACCESS_LOGGING_WRITEABLE.getPropertyNamespaceName(),
                                        PropertyInfos.DEFAULT_ACCESS_LOGGING_WRITEABLE.getPropertyName(), getContext());

        FileSystemEntry l_entry = getEntry();

        // The parent's full name is derived from the entry's full name and then resolved through
        // FileSystem on the current virtual server.
        String l_parentFolderName = FileSystemUtil.getParentFullName(l_entry.getName());
        FileSystemEntry l_parentFolder = FileSystem.findEntry(getVServer(), l_parentFolderName, false, getContext());

        Property l_defaultAccessLoggingWriteableProperty = l_parentFolder.getProperty(l_propDef, true, getContext());
        // When the folder has no such property, the definition's default value decides; in either
        // case only the exact string "true" counts, so any other value gives false.
        boolean l_defaultAccessLoggingWriteableTrue = (l_defaultAccessLoggingWriteableProperty == null ?
                                        "true".equals(PropertyInfos.DEFAULT_ACCESS_LOGGING_WRITEABLE.getDefaultValue()) :
                                        "true".equals(l_defaultAccessLoggingWriteableProperty.getValue()));
        return l_defaultAccessLoggingWriteableTrue;
    }

    /**
     * False for a null entry or one the context does not mark as permissionable; a
     * BridelinException also yields false instead of propagating.
     */
    public boolean getCanReadLogging()
    {
        try {
            FileSystemEntry l_entry = getEntry();
            return (l_entry != null && getContext().isEntryPermissionable(l_entry));
        } catch (BridelinException l_exBridelin) {
            return false;
        }
    }

    public boolean getCanChangeLogging()
    {
        try {
            FileSystemEntry l_entry = getEntry();
            // Changing needs the read condition as well as a writeable entry; exceptions again
            // give false.
            return (getCanReadLogging() && l_entry != null && getContext().isEntryWriteable(l_entry));
        } catch (BridelinException l_exBridelin) {
            return false;
        }
    }

    @Override
    public String getTitle()
    {
        return getText("XM_PAGE_TITLE_DETAILS_LOGGING", new String [] {getHtmlSafeEntryName()});
    }

    /**
     * Used by execute; on failure forceAppReload runs before false is returned, so callers only
     * need to return their error result.
     */
    protected boolean checkReadPermissions()
    {
        // Checks if the logging of the entry can be read; otherwise forces an app reload.
        if (getCanReadLogging() == false) {
            forceAppReload();
            return false;
        }
        return true;
    }

    /**
     * Same as the read check, but tests getCanChangeLogging; toggleLogging calls it only after
     * confirming the entry is a file.
     */
    protected boolean checkChangePermissions()
    {
        // Checks if the logging of the entry can be changed; otherwise forces an app reload.
        if (getCanChangeLogging() == false) {
            forceAppReload();
            return false;
        }
        return true;
    }

    /**
     * Postback requests get no JSP path.
     */
    @Override
    public String getJspPath()
    {
        // Only set jspPath for non-postback requests.
        if (isPostback() == false) {
            return m_jspPath;
        }
        return null;
    }

    /**
     * Only meaningful after getLogEntries has run in the same request, because that method is the
     * one that sets the flag.
     */
    public boolean isVersioned()
    {
        return m_versioned;
    }

    public void setVersioned(boolean p_versioned)
    {
        m_versioned = p_versioned;
    }

    /**
     * Holds one log row as ready-made display strings; its fields are set only in the constructor
     * and have getters only.
     */
    public static class LogData
    {
        public LogData(String p_user, String p_action, String p_version, String p_date, String p_ip)
        {
            m_user = p_user;
            m_action = p_action;
            m_date = p_date;
            m_version = p_version;
            m_ip = p_ip;
        }

        public String getUser()
        {
            return m_user;
        }

        public String getAction()
        {
            return m_action;
        }

        public String getDate()
        {
            return m_date;
        }

        public String getVersion()
        {
            return m_version;
        }

        public String getIp()
        {
            return m_ip;
        }

        private String m_user = null;
        private String m_action = null;
        private String m_date = null;
        private String m_version = null;
        private String m_ip = null;
    }

    public static final String ACTION_PATH = "detailsLogging";

    private String m_jspPath = "/WEB-INF/webview/xmodule/logging.jsp";
    private boolean m_versioned = false;

    static {
        // Runs once when the class loads and registers this class's identifier string with
        // ClassVersionCache.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/LoggingDetailsAction.java#1 $");
    }
}
