/*
 * Checks out, checks in or cancels the checkout of a batch of files named by entry path, and
 * records the outcome as an ActionResult whose status and localized message getJson serializes.
 * Callers set the names with setSelectedEntryName before calling one of the three do methods; each
 * looks up every name in the current virtual server, hands the file to CollaborationUtil, and
 * returns "success" or "error". Checkout and checkin pick a failure message by exception type;
 * uncheckout uses one generic message for every failure.
 */
package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.fileSystem.VersionException;
import com.bridelin.storageServer.api.EntryConditionsException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.CollaborationUtil;

/**
 * Action class for handling checking out files.
 */
public class CheckoutAction extends AjaxActionBase
{
    /**
     * Registers this class's id string with ClassVersionCache once, when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/CheckoutAction.java#1 $");
    }

    /**
     * Sets the files on which to act.
     *
     * @param selectedEntryName the entry names of the files on which to act
     */
    public void setSelectedEntryName(String[] selectedEntryName)
    {
        // The array is kept as given; the do methods read it later.
        m_selectedEntryNames = selectedEntryName;
    }

    /**
     * Checks out every selected file in array order and stores a success or failure result for
     * getJson.
     */
    public String doCheckout()
    {
        try
        {
            /* check out each specified file */
            for (String l_entryName : m_selectedEntryNames)
            {
                // The cast assumes every name resolves to a file; any other entry type throws
                // ClassCastException, which only the final Exception clause catches.
                FileSystemFile l_file = (FileSystemFile)FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
                // The first exception ends the loop, so files before it stay checked out and files
                // after it are never tried.
                CollaborationUtil.checkoutFile(l_file, getUserBase());
            }
            // With exactly one name, the message shows its base name, escaped for HTML; otherwise
            // it shows a count. An empty array skips the loop and reports the multiple message
            // with "0".
            if (m_selectedEntryNames.length == 1)
            {
                setActionResult(
                        new ActionResult(ActionResult.STATUS_SUCCESS, getText("XM_MESSAGE_CHECKOUT_SUCCESS", new String[]{makeHtmlSafe(FileSystemUtil.getBaseName(m_selectedEntryNames[0]))})));
                return "success";
            }
            // For three names the message argument is "3".
            setActionResult(
                    new ActionResult(ActionResult.STATUS_SUCCESS, getText("XM_MESSAGE_CHECKOUT_SUCCESS_MULTIPLE", new String[]{Integer.toString(m_selectedEntryNames.length)})));
            return "success";
        }
        catch (VersionException l_ex)
        {
            // Java runs the first catch clause that matches, so each specific exception is handled
            // before the final Exception clause sees it.
            WebviewUtil.log("CheckoutAction:51", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKOUT_ERROR_GENERIC")));
        }
        catch (EntryWriteException l_ex)
        {
            WebviewUtil.log("CheckoutAction:55", l_ex);
            // Of these failures, only a write failure names an entry, and that name comes from the
            // exception, not from the selection.
            setActionResult(
                    new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKOUT_ERROR_ENTRY_WRITE", new String[]{makeHtmlSafe(l_ex.getEntryName())})));
        }
        catch (EntryLockedException l_ex)
        {
            WebviewUtil.log("CheckoutAction:59", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKOUT_ERROR_LOCKED")));
        }
        catch (QuotaExceededException l_ex)
        {
            WebviewUtil.log("CheckoutAction:63", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKOUT_ERROR_QUOTA_EXCEEDED")));
        }
        catch (EntryConditionsException l_ex)
        {
            WebviewUtil.log("CheckoutAction:67", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKOUT_ERROR_GENERIC")));
        }
        catch (Exception l_ex)
        {
            WebviewUtil.log("CheckoutAction:71", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex))));
        }
        // Every catch clause falls through to here after storing a STATUS_FAIL result.
        return "error";
    }

    /**
     * Mirrors doCheckout, calling checkinFile and using the CHECKIN message keys.
     */
    public String doCheckin()
    {
        try
        {
            for (String l_entryName : m_selectedEntryNames)
            {
                FileSystemFile l_file = (FileSystemFile)FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
                // As in doCheckout, a failure stops the batch and files already checked in stay
                // that way.
                CollaborationUtil.checkinFile(l_file, getUserBase());
            }
            // Single versus multiple message, chosen the same way as in doCheckout.
            if (m_selectedEntryNames.length == 1)
            {
                setActionResult(
                        new ActionResult(ActionResult.STATUS_SUCCESS, getText("XM_MESSAGE_CHECKIN_SUCCESS", new String[]{makeHtmlSafe(FileSystemUtil.getBaseName(m_selectedEntryNames[0]))})));
                return "success";
            }
            setActionResult(
                    new ActionResult(ActionResult.STATUS_SUCCESS, getText("XM_MESSAGE_CHECKIN_SUCCESS_MULTIPLE", new String[]{Integer.toString(m_selectedEntryNames.length)})));
            return "success";
        }
        catch (VersionException l_ex)
        {
            WebviewUtil.log("CheckoutAction:92", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKIN_ERROR_GENERIC")));
        }
        catch (EntryWriteException l_ex)
        {
            WebviewUtil.log("CheckoutAction:96", l_ex);
            setActionResult(
                    new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKIN_ERROR_ENTRY_WRITE", new String[]{makeHtmlSafe(l_ex.getEntryName())})));
        }
        catch (EntryLockedException l_ex)
        {
            WebviewUtil.log("CheckoutAction:100", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKIN_ERROR_LOCKED")));
        }
        catch (QuotaExceededException l_ex)
        {
            WebviewUtil.log("CheckoutAction:104", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKIN_ERROR_QUOTA_EXCEEDED")));
        }
        catch (EntryConditionsException l_ex)
        {
            WebviewUtil.log("CheckoutAction:108", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_MESSAGE_CHECKIN_ERROR_GENERIC")));
        }
        catch (Exception l_ex)
        {
            WebviewUtil.log("CheckoutAction:113", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex))));
        }
        return "error";
    }

    /**
     * Cancels the checkout of each selected file; unlike the other two methods, it maps every
     * failure to the unexpected-error message for the exception.
     */
    public String doUncheckout()
    {
        try
        {
            for (String l_entryName : m_selectedEntryNames)
            {
                FileSystemFile l_file = (FileSystemFile)FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
                // A failure on any file leaves the earlier files with their checkouts already
                // cancelled.
                CollaborationUtil.unCheckout(l_file, getUserBase());
            }
            if (m_selectedEntryNames.length == 1)
            {
                setActionResult(new ActionResult(ActionResult.STATUS_SUCCESS, getText("XM_MESSAGE_UNCHECKOUT_SUCCESS", new String[]{makeHtmlSafe(FileSystemUtil.getBaseName(m_selectedEntryNames[0]))})));
            }
            else
            {
                setActionResult(new ActionResult(ActionResult.STATUS_SUCCESS, getText("XM_MESSAGE_UNCHECKOUT_SUCCESS_MULTIPLE", new String[]{Integer.toString(m_selectedEntryNames.length)})));
            }
            return "success";
        }
        catch (Exception l_ex)
        {
            // This clause returns "error" itself instead of falling through to a shared return.
            WebviewUtil.log("CheckoutAction:105", l_ex);
            setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex))));
            return "error";
        }
    }

    /**
     * Starts as an empty array, so the loops run zero times instead of failing with a null pointer
     * when the setter is never called.
     */
    private String[] m_selectedEntryNames = new String[0];


}
