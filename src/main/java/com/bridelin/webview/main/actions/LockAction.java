/*
 * Locks or unlocks the entries named in m_selectedEntryNames within the current vserver. doLock
 * creates an exclusive lock owned by the current user on each entry: infinite depth when recursive
 * (the default), depth zero otherwise. doUnlock removes the UNIQUE lock. Both walk the names in
 * order and stop at the first exception, leaving entries handled before it as they are. On success
 * each sets a STATUS_SUCCESS result naming the single entry or counting several and returns
 * SUCCESS; failures map exceptions to STATUS_FAIL messages and return ERROR.
 */
package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.RecursiveLockException;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.CollaborationUtil;

/**
 * Action for creating/removing 'UNIQUE' type locks on one or more files/folders.
 */
public class LockAction extends AjaxActionBase
{

    static //add class to version cache
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/LockAction.java#1 $");
    }



    public void setSelectedEntryName(String[] p_selectedEntryNames)
    {
        m_selectedEntryNames=p_selectedEntryNames;
    }

    public void setRecursive(boolean p_recursive)
    {
        m_recursive=p_recursive;
    }

    public String doLock()
    {
        try
        {
            for (String l_entryName : m_selectedEntryNames)
            {
                FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
                CollaborationUtil.createLock(l_entry, getUserBase(), LockEntry.EXCLUSIVE,
                                             /*recursiveLock = */m_recursive ? LockEntry.DEPTH_INFINITY : LockEntry.DEPTH_ZERO);
            }

            // One name reports its HTML-escaped base name. Otherwise the count is shown, including
            // 0 when no names were set, since the array defaults to empty.
            if (m_selectedEntryNames.length == 1)
            {
                setActionResult(new ActionResult( "STATUS_SUCCESS", getText("XM_MESSAGE_CREATE_LOCK_SUCCESS", new String[] { makeHtmlSafe(FileSystemUtil.getBaseName(m_selectedEntryNames[0])) }) ) );
            }
            else
            {
                setActionResult(new ActionResult( "STATUS_SUCCESS", getText("XM_MESSAGE_CREATE_LOCK_SUCCESS_MULTIPLE", new String[] { Integer.toString(m_selectedEntryNames.length) }) ) );
            }

            return SUCCESS;
        }
        catch (RecursiveLockException l_ex)
        {
            // A RecursiveLockException is logged at info level only and reported with the generic
            // lock-creation message.
            WebuiLog.logInfo("LockAction:51", "ResursiveLockException while creating lock", l_ex);
            setActionResult(new ActionResult( "STATUS_FAIL", getText("LOCK_CREATE_ERROR") ) );
        }
        catch (EntryPermissionDeniedException l_ex)
        {
            WebviewUtil.log("LockAction:55",  l_ex);
            // The denied entry's name is taken from the exception and HTML-escaped before going
            // into the message.
            setActionResult(new ActionResult( "STATUS_FAIL", getText("XM_MESSAGE_LOCK_ERROR_PERMISSION_DENIED", new String[] { makeHtmlSafe(l_ex.getEntryName()) }) ) );
        }
        catch (StorageServerException l_ex)
        {
            // The exception is checked for wrapped causes so transaction-limit and missing-entry
            // failures get their own messages; any other cause gets the generic storage message.
            if (l_ex.isWrappedInstanceOf(TransactionLimitExceededException.class))
            {
                WebviewUtil.log("LockAction:73",  l_ex);
                setActionResult(new ActionResult( "STATUS_FAIL", getText("TRANSACTION_LIMIT_EXCEEDED") ) );
            }
            else if (l_ex.isWrappedInstanceOf(EntryMissingException.class))
            {
                WebviewUtil.log("LockAction:79",  l_ex);
                setActionResult(new ActionResult( "STATUS_FAIL", getText("XM_ERROR_ENTRY_MISSING") ) );
            }
            else
            {
                WebviewUtil.log("LockAction:59", l_ex);
                setActionResult(new ActionResult( "STATUS_FAIL", getText("XM_MESSAGE_LOCK_ERROR_STORAGE_SERVER") ) );
            }
        }
        catch (Exception l_ex)
        {
            WebviewUtil.log("LockAction:63", l_ex);
            // Any remaining exception is mapped to the message key WebviewUtil picks for it.
            setActionResult(new ActionResult( "STATUS_FAIL", getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)) ) );
        }

        return ERROR;
    }

    public String doUnlock()
    {
        try
        {
            for (String l_entryName : m_selectedEntryNames)
            {
                FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());

                // Removal always targets the UNIQUE lock type and ignores m_recursive.
                CollaborationUtil.removeLock(l_entry , "UNIQUE");
            }

            if (m_selectedEntryNames.length == 1)
            {
                setActionResult(new ActionResult( "STATUS_SUCCESS", getText("XM_MESSAGE_UNLOCK_SUCCESS", new String[] { (FileSystemUtil.getBaseName(makeHtmlSafe(m_selectedEntryNames[0]))) }) ) );
            }
            else
            {
                setActionResult(new ActionResult( "STATUS_SUCCESS", getText("XM_MESSAGE_UNLOCK_SUCCESS_MULTIPLE", new String[] { Integer.toString(m_selectedEntryNames.length) }) ) );
            }
            return SUCCESS;
        }
        catch (EntryPermissionDeniedException l_ex)
        {
            WebviewUtil.log("LockAction:84" ,  l_ex);
            setActionResult(new ActionResult( "STATUS_FAIL", getText("XM_MESSAGE_UNLOCK_ERROR_PERMISSION_DENIED", new String[] { makeHtmlSafe(l_ex.getEntryName()) }) ) );
        }
        catch (StorageServerException l_ex)
        {
            WebviewUtil.log("LockAction:88", l_ex);
            setActionResult(new ActionResult( "STATUS_FAIL", getText("XM_MESSAGE_UNLOCK_ERROR_STORAGE_SERVER") ) );
        }
        catch (Exception l_ex)
        {
            WebviewUtil.log("LockAction:92", l_ex);
            setActionResult(new ActionResult( "STATUS_FAIL", getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)) ) );
        }

        return ERROR;
    }


// Private vars:

    private String[] m_selectedEntryNames = new String[] { };
    /**
     * Defaults to true, so locks are recursive unless the request sets recursive to false.
     */
    private boolean m_recursive=true;

}
