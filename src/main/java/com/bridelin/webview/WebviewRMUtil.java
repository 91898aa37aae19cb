/*
 * Answers records-management questions about storage-server entries for the web view, and turns an
 * entry's disposition states into localized display lines. Most predicates first test the entry's
 * Java type (directory or file) and only then call RecordsManager5015, so a null or wrong-typed
 * entry yields false without that call. The predicates without a Context parameter read it from
 * BridelinAction.getContext() at call time, while the others use the Context they are given.
 * Disposition display fetches states from DispositionManager, maps each known state class to a
 * formatted message-bundle string, and falls back to a single not-available message.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.AccededState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.CutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.DestroyedState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.NotFrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PreCutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.TransferredState;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.webui.mail.WUIMail;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A home of utility methods that deal with records
 */
public class WebviewRMUtil {

    static {
        // Runs once when the class is initialized and registers the class's identifier string with
        // ClassVersionCache.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/WebviewRMUtil.java#1 $");
    }

    /**
     * Used to figure out whether this entry lives in the records management space
     * @param p_entry the entry that we want to check
     * @return a value telling if this entry lives in the records management space
     */
    public static boolean isRecordManagementSpace(FileSystemEntry p_entry) {

        // A null entry counts as outside records management instead of failing on getName below.
        if (p_entry == null) {
            return false;
        }

        // Only the top-level directory of the entry's full name is compared, so an entry anywhere
        // below the RM root counts as RM space, however deep it sits.
        String l_topLevelPath = FileSystemUtil.getTopLevelDirectory(p_entry.getName());
        // equals is called on the computed top-level path, so that value must not be null; a null
        // RM root simply gives false.
        return l_topLevelPath.equals(RecordsManager5015.getRMRootDirectory(p_entry.getVirtualServer()));
    }

    /** Used to determine if records management is enabled
     * @param p_vs Web context virtual server
     * @return records management is enabled
     */
    public static boolean isRecordsManagementEnabled(VirtualServer p_vs) {
        // check for records management parameter, then check 5015 module
        return Parameters.isRecordsManagementEnabled() && RecordsManager5015.isRecordsManagementEnabled(p_vs);

    }

    /**
     * @return boolean flag denoting whether this entry is a series folder
     */
    public static boolean isSeries(FileSystemEntry p_entry) throws BridelinException {
        // The instanceof test guards the cast: files and null entries return false before
        // RecordsManager5015 is consulted. Unlike the category, folder and record checks, this
        // call passes no Context.
        return p_entry instanceof FileSystemDirectory && RecordsManager5015.isSeries((FileSystemDirectory) p_entry);
    }

    /**
     * @return boolean flag denoting whether this entry is a record category
     */
    public static boolean isRecordCategory(FileSystemEntry p_entry) throws BridelinException {
        // The context comes from BridelinAction.getContext() rather than a parameter, so the
        // caller cannot pick which security context the check runs under.
        return p_entry instanceof FileSystemDirectory && RecordsManager5015.isRecordCategory((FileSystemDirectory) p_entry, BridelinAction.getContext());
    }

    /**
     * @return boolean flag denoting whether this entry is a record folder
     */
    public static boolean isRecordFolder(FileSystemEntry p_entry) throws BridelinException {
        // Same pattern as the category check: only directories reach RecordsManager5015, and the
        // action's current context is used.
        return p_entry instanceof FileSystemDirectory && RecordsManager5015.isRecordFolder((FileSystemDirectory) p_entry, BridelinAction.getContext());
    }

    /**
     * @param p_entry This entry
     * @return whether the entry is a record
     */
    public static boolean isRecord(FileSystemEntry p_entry) throws BridelinException {
        // Only plain files can be records here; directories and null entries return false without
        // a lookup.
        return p_entry instanceof FileSystemFile && RecordsManager5015.isRecord((FileSystemFile) p_entry, BridelinAction.getContext());
    }

    /**
     * @param p_entry This entry
     * @return whether the entry is a physical record
     */
    public static boolean isPhysicalRecord(FileSystemEntry p_entry) throws BridelinException {
        // Files only, using the action's current context, just like isRecord.
        return p_entry instanceof FileSystemFile && RecordsManager5015.isPhysicalRecord((FileSystemFile) p_entry, BridelinAction.getContext());
    }

    /**
     * @param p_entry This entry
     * @return whether the entry is a capture of an email message
     */
    public static boolean isEmailRecord(FileSystemEntry p_entry) throws BridelinException {
        // Files only; a directory or null entry is never reported as an email record.
        return p_entry instanceof FileSystemFile && RecordsManager5015.isEmailRecord((FileSystemFile) p_entry, BridelinAction.getContext());
    }

    /**
    * Helper method to determine if this is an email record that is a multipart file
    */
    public static boolean isMultipartEmailRecord(FileSystemEntry p_entry) throws BridelinException {
        // The cast to FileSystemFile is reached only after isEmailRecord has returned true, and
        // that requires the entry to be a FileSystemFile, so the cast cannot fail.
        return (WebviewRMUtil.isEmailRecord(p_entry)
                && WUIMail.isMultipart(((FileSystemFile) p_entry).getFileMimeType()));
    }

    /**
     * Reports whether the virtual server's RM root directory can be found and the given context
     * may read it; both the lookup and the readability check use the caller's context.
     */
    public static boolean isRecordManagementRootReadable(VirtualServer p_vServer, Context p_context) throws BridelinException {

        // The false argument is passed through to FileSystem.findEntry unchanged; a null result is
        // handled below.
        FileSystemEntry l_entry = FileSystem.findEntry(p_vServer, RecordsManager5015.getRMRootDirectory(p_vServer), false, p_context);
        if (l_entry != null) {
            return p_context.isEntryReadable(l_entry);
        } else {
            // An RM root that cannot be found is reported as not readable rather than as an error.
            return false;
        }
    }

    /**
     * Returns true if this file is a record, but <b>not</b> a physical record
     * and <b>not</b> an email record.
     */
    public static boolean isElectronicRecord(FileSystemEntry p_entry) throws BridelinException {
        // The context is fetched once and reused for all three RecordsManager5015 calls.
        Context l_context = BridelinAction.getContext();
        // Evaluation stops at the first false term, so the physical and email checks run only for
        // files already known to be records.
        return
              // regular file and a record
              (p_entry instanceof FileSystemFile
                      && RecordsManager5015.isRecord((FileSystemFile) p_entry, l_context)
                      // but not a physical record
                      && !RecordsManager5015.isPhysicalRecord((FileSystemFile) p_entry, l_context)
                      // and not an email record
                      && !RecordsManager5015.isEmailRecord((FileSystemFile) p_entry, l_context));
    }

    /**
     * @return a String[] with each displayable disposition state on this entry
     */
    public static String[] getDispositionStatesForDisplay(FileSystemEntry p_entry, MessageBundle p_msgBun, Context p_context) throws BridelinException {

        // A null result leaves l_ret null and leads to the not-available message below.
        State[] l_states = DispositionManager.getStates(p_entry, p_context);

        List<String> l_ret = null;

        if (l_states != null) {
            l_ret = new ArrayList<String>(l_states.length);
            // Scratch variable that each branch sets before formatting; the frozen and unfrozen
            // branches set it only when they have dates, and otherwise format nothing from it.
            Timestamp l_timestamp = null;

            // States are rendered in the order DispositionManager returns them; a state whose
            // class matches none of the branches adds no line.
            for (int i = 0; i < l_states.length; i++) {

                // The acceded, future or pending accede, and transfer messages take two arguments,
                // location first and then date; for example, location L and formatted date D are
                // passed as {L, D}.
                if (l_states[i] instanceof AccededState) {
                    AccededState l_as = (AccededState) l_states[i];
                    l_timestamp = l_as.getAccedeDateOccurred(p_context);
                    // Dates are formatted with the date format of the context's user, not with the
                    // message bundle's locale.
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    String l_loc = l_as.getAccedeLocation(p_context);
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_ACCEDED", new String[] { l_loc, l_date }));
                } else if (l_states[i] instanceof CutoffState) {
                    CutoffState l_cs = (CutoffState) l_states[i];
                    l_timestamp = l_cs.getCutoffDateOccurred(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    // The cutoff, destroyed and pre-cutoff messages take the formatted date as
                    // their only argument.
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_CUTOFF", l_date));
                } else if (l_states[i] instanceof DestroyedState) {
                    DestroyedState l_ds = (DestroyedState) l_states[i];
                    l_timestamp = l_ds.getDestroyedDateOccurred(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_DESTROYED", l_date));
                } else if (l_states[i] instanceof FrozenState) {
                    FrozenState l_fs = (FrozenState) l_states[i];
                    // getFreezeDates must return an array, possibly empty, because its length is
                    // read without a null check.
                    Timestamp[] l_freezeDates = l_fs.getFreezeDates(p_context);
                    // An empty string stands in when there are no freeze dates, so the message
                    // still gets exactly two arguments.
                    String l_date = "";
                    if (l_freezeDates.length > 0) {
                        // Only the last freeze date is shown; with three freeze dates, index 2 is
                        // used.
                        l_timestamp = l_freezeDates[l_freezeDates.length - 1];
                        l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    }
                    String[] l_comments = l_fs.getFreezeComments(p_context);
                    String l_comment = "";
                    // The last comment is picked separately from the last date, so the two line up
                    // only if both arrays are ordered the same way.
                    if (l_comments.length > 0) {
                        l_comment = l_comments[l_comments.length - 1];
                    }
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_FROZEN", new String[] { l_date, l_comment }));
                } else if (l_states[i] instanceof FutureAccedeState) {
                    FutureAccedeState l_fas = (FutureAccedeState) l_states[i];
                    l_timestamp = l_fas.getAccedeDateExpected(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    String l_loc = l_fas.getAccedeLocation(p_context);
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_FUTURE_ACCEDE", new String[] { l_loc, l_date }));
                } else if (l_states[i] instanceof FutureDestroyState) {
                    FutureDestroyState l_fds = (FutureDestroyState) l_states[i];
                    l_timestamp = l_fds.getDestroyDateExpected(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_FUTURE_DESTROY", l_date));
                } else if (l_states[i] instanceof FutureTransferState) {
                    FutureTransferState l_fts = (FutureTransferState) l_states[i];
                    l_timestamp = l_fts.getTransferDateExpected(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    String l_loc = l_fts.getTransferLocation(p_context);
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_FUTURE_TRANSFER", new String[] { l_loc, l_date }));
                } else if (l_states[i] instanceof NotFrozenState) {
                    NotFrozenState l_nfs = (NotFrozenState) l_states[i];
                    // Unfreeze data is handled like the frozen case: last date and last comment,
                    // with empty strings when either array is empty.
                    Timestamp[] l_unfreezeDates = l_nfs.getUnfreezeDates(p_context);
                    String l_date = "";
                    if (l_unfreezeDates.length > 0) {
                        l_timestamp = l_unfreezeDates[l_unfreezeDates.length - 1];
                        l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    }
                    String[] l_comments = l_nfs.getUnfreezeComments(p_context);
                    String l_comment = "";
                    if (l_comments.length > 0) {
                        l_comment = l_comments[l_comments.length - 1];
                    }
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_UNFROZEN", new String[] { l_date, l_comment }));
                } else if (l_states[i] instanceof PendingAccedeState) {
                    PendingAccedeState l_pas = (PendingAccedeState) l_states[i];
                    l_timestamp = l_pas.getAccedeDateExpected(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    String l_loc = l_pas.getAccedeLocation(p_context);
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_PENDING_ACCEDE", new String[] { l_loc, l_date }));
                } else if (l_states[i] instanceof PendingDestroyState) {
                    PendingDestroyState l_pds = (PendingDestroyState) l_states[i];
                    l_timestamp = l_pds.getDestroyDateExpected(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_PENDING_DESTROY", l_date));
                } else if (l_states[i] instanceof PendingTransferState) {
                    PendingTransferState l_pts = (PendingTransferState) l_states[i];
                    l_timestamp = l_pts.getTransferDateExpected(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    String l_loc = l_pts.getTransferLocation(p_context);
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_PENDING_TRANSFER", new String[] { l_loc, l_date }));
                } else if (l_states[i] instanceof PreCutoffState) {
                    PreCutoffState l_pcs = (PreCutoffState) l_states[i];
                    l_timestamp = l_pcs.getCutoffDateExpected(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_PRE_CUTOFF", l_date));
                } else if (l_states[i] instanceof TransferredState) {
                    TransferredState l_ts = (TransferredState) l_states[i];
                    l_timestamp = l_ts.getTransferDateOccurred(p_context);
                    String l_date = WebviewUtil.getCalendarString(l_timestamp, p_context.getContextUser().getDateFormat());
                    String l_loc = l_ts.getTransferLocation(p_context);
                    l_ret.add(p_msgBun.getFormattedString("DISPOSITION_STATE_TRANSFERRED", new String[] { l_loc, l_date }));
                }

            }

        }

        // Reached only when getStates returned null.
        if (l_ret == null) {
            l_ret = new ArrayList<String>();
        }

        // Also covers a non-empty state array whose states matched no branch, so the result always
        // holds at least one string.
        if (l_ret.isEmpty()) {
            l_ret.add(p_msgBun.getString("DISPOSITION_STATE_NOT_AVAILABLE"));
        }

        // The result is never empty: it holds either one line per matched state or the single
        // not-available line.
        return l_ret.toArray(new String[l_ret.size()]);

    }

    /**
     * Returns the first property, in array order, whose definition names XY_SUPERSEDING_RECORD.
     */
    public static DocumentClassProperty getSupersedingProperty(DocumentClass p_docClass, Context p_context) throws BridelinException {
        // Check all of the document class properties
        DocumentClassProperty[] l_propDocClass = p_docClass.getDocumentClassProperties();
        for (int l_iCurProp = 0; l_iCurProp < l_propDocClass.length; ++l_iCurProp) {
            // Each property's definition is resolved with the caller's context until a match is
            // found; with the literal on the left, a null property name just fails the comparison.
            if ("XY_SUPERSEDING_RECORD".equals(l_propDocClass[l_iCurProp].getDefinition(p_context).getPropertyName())) {
                return l_propDocClass[l_iCurProp];
            }
        }
        // Null means the document class has no such property, and callers must check for it.
        return null;
    }
}
