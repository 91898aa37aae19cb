/*
 * Gives JSP pages web-view helpers as instance methods, taking the context, virtual server, action
 * and message bundle from ModelBase. The RM-root and record checks, and the uniqueness check, log
 * any BridelinException and return false, so a page sees the same false for a negative answer and
 * for an error.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.util.api.ServletUtil;

/**
 * Model for WebviewUtil jsp calls.
 */
public class WebviewUtilModel extends ModelBase {

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/WebviewUtilModel.java#1 $");
    }

    public boolean isSuperUser() {

        return WebviewUtil.isSuperuser(getContext());
    }

    public boolean isRmRootReadable() {

        try {
            // Any BridelinException raised while finding the RM root or checking access ends as a
            // logged false.
            return WebviewRMUtil.isRecordManagementRootReadable(getVServer(), getContext());
        } catch (BridelinException l_ex) {
            WebviewUtil.log("BridelinAction:391", "Error determining if RM root is readable", l_ex);
            return false;
        }
    }

    public boolean isRecord(FileSystemEntry p_entry) {

        // initialize variable
        boolean l_isRecord = false;

        try {
            // A null entry gives false without an exception, because WebviewRMUtil.isRecord tests
            // instanceof first.
            l_isRecord = WebviewRMUtil.isRecord(p_entry);
        } catch (BridelinException l_ex) {
            WebviewUtil.log("WebviewUtilModel:40 - Failed to execute method", l_ex);
            l_isRecord = false;
        }

        return l_isRecord;
    }

    public String getPrintableNumberBytes(long p_size) {
        // Formatting is delegated to ServletUtil with the current action's message bundle.
        return ServletUtil.getPrintableNumberBytes(p_size, getAction().getMessageBundle());
    }

    public String[] getPropertyValueDisplayStrings(Property p_prop) throws BridelinException {
        // Unlike the other helpers, this one lets BridelinException reach the caller, including
        // InternalException for a null property outside RM space.
        return WebviewPropertyUtil.getPropertyValueDisplayStrings(p_prop, getAction(), getAction().getMessageBundle());
    }

    public String getFileBaseName(String p_entryName) {
        return FileSystemUtil.getBaseName(p_entryName);

    }

    public String getFileParentFullName(String p_entryName) {
        return FileSystemUtil.getParentFullName(p_entryName);
    }

    public boolean isTicketNameUnique(String p_ticketName) {
        try {
            // False is returned both for a name that is taken and for a failed check.
            return TicketModel.isTicketNameUnique(p_ticketName);
        } catch (BridelinException l_ex) {
            WebviewUtil.log("WebviewUtilModel:68 - Failed to execute method", l_ex);
            return false;
        }
    }

    public String getExceptionStackTrace(Throwable p_ex) {
        return WebviewUtil.getExceptionStackTrace(p_ex);
    }
}
