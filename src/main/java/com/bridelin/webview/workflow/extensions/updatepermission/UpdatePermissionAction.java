/*
 * Applies a workflow step's permission rows to the access control entries (ACEs) of the workflow's
 * target entry and, when that entry is a directory, to every entry found beneath it. execute walks
 * the rows in order and works out which principals each row touches: the row's own principal, the
 * target's ACEs, or the parent directory's ACEs. It checks that the executing user may change
 * permissions and passes each principal to setPermissionsForRow. That method reads the ACEs and
 * skips protected ones on REMOVE; calculatePermissions reduces current, parent and row flags to
 * only the changes, and setPermissionsForAce writes them. Handled failures roll back the execution
 * context and return a translated message naming the 1-based row; success returns an empty string.
 */
package com.bridelin.webview.workflow.extensions.updatepermission;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.exe.SimpleBasicAction;
import com.bridelin.workflow.api.WorkflowException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Workflow action whose result string is the outcome: empty on success, otherwise a message, with
 * the execution context already rolled back.
 */
public class UpdatePermissionAction extends SimpleBasicAction
{
    /**
     * Tri-state holder for the four entry permissions and the four child-inherit permissions. A
     * null field means "unknown or unchanged", and calculatePermissions returns one of these in
     * which only the flags that must change are non-null.
     */
    private static class Permissions
    {
        public Permissions()
        {
            // all permissions are already set to null.
        }

        /**
         * Used for file ACEs, which have no child-inherit flags; the four inherit fields stay
         * null, so setPermissionsForAce never sees an inherit change for a file.
         */
        public Permissions(boolean p_read, boolean p_write, boolean p_delete, boolean p_admin)
        {
            m_read = p_read;
            m_write = p_write;
            m_delete = p_delete;
            m_admin = p_admin;
        }

        /**
         * Used for directory ACEs, filling all eight flags from the ACE's own and child-inherit
         * values.
         */
        public Permissions(boolean p_read, boolean p_write, boolean p_delete, boolean p_admin,
                           boolean p_readInherit, boolean p_writeInherit, boolean p_deleteInherit,
                           boolean p_adminInherit)
        {
            m_read = p_read;
            m_write = p_write;
            m_delete = p_delete;
            m_admin = p_admin;
            m_readInherit = p_readInherit;
            m_writeInherit = p_writeInherit;
            m_deleteInherit = p_deleteInherit;
            m_adminInherit = p_adminInherit;
        }

        public Boolean getRead()
        {
            return m_read;
        }

        public Boolean getWrite()
        {
            return m_write;
        }

        public Boolean getDelete()
        {
            return m_delete;
        }

        public Boolean getAdmin()
        {
            return m_admin;
        }

        public Boolean getReadInherit()
        {
            return m_readInherit;
        }

        public Boolean getWriteInherit()
        {
            return m_writeInherit;
        }

        public Boolean getDeleteInherit()
        {
            return m_deleteInherit;
        }

        public Boolean getAdminInherit()
        {
            return m_adminInherit;
        }

        /**
         * Setters take a Boolean so that calculatePermissions can clear a flag to null once it
         * matches the current value.
         */
        public void setRead(Boolean p_read)
        {
            m_read = p_read;
        }

        public void setWrite(Boolean p_write)
        {
            m_write = p_write;
        }

        public void setDelete(Boolean p_delete)
        {
            m_delete = p_delete;
        }

        public void setAdmin(Boolean p_admin)
        {
            m_admin = p_admin;
        }

        public void setReadInherit(Boolean p_readInherit)
        {
            m_readInherit = p_readInherit;
        }

        public void setWriteInherit(Boolean p_writeInherit)
        {
            m_writeInherit = p_writeInherit;
        }

        public void setDeleteInherit(Boolean p_deleteInherit)
        {
            m_deleteInherit = p_deleteInherit;
        }

        public void setAdminInherit(Boolean p_adminInherit)
        {
            m_adminInherit = p_adminInherit;
        }

        /**
         * All flags start as null, which setPermissionsForAce treats as "leave this permission
         * alone".
         */
        private Boolean m_read = null;
        private Boolean m_write = null;
        private Boolean m_delete = null;
        private Boolean m_admin = null;
        /**
         * For a file ACE these inherit fields are never set and remain null.
         */
        private Boolean m_readInherit = null;
        private Boolean m_writeInherit = null;
        private Boolean m_deleteInherit = null;
        private Boolean m_adminInherit = null;

    }

    /**
     * Processes every PermissionRow of the step in order against the workflow target. For each row
     * it may build a map of parent-directory permissions (INHERIT) and choose the principal list
     * from the apply-to mode. It pre-checks permission rights per principal, then delegates to
     * setPermissionsForRow. The first failure rolls back and returns at once, so later rows are
     * never attempted.
     */
    @Override
    public String execute(String p_argument) throws WorkflowException
    {
        // The step data is cast to UpdatePermissionStep; this action only runs for steps that
        // carry permission rows.
        ExtensibleTaskInstance l_task = getDocflowTaskInstance();
        UpdatePermissionStep l_step = (UpdatePermissionStep)l_task.getStepData();
        UpdatePermissionData l_permData = l_step.getPermissionData();
        
        // Stays null on success; any non-null value at the end triggers a rollback before being
        // returned.
        String l_msg = null;

        // When the workflow instance has no template, nothing is changed and the untranslated
        // message key is returned after the rollback at the end.
        if(l_task.getWorkflowInstance().getTemplate() != null)
        {
            //store current principal ID to check against it for specific permission actions
            String l_execContextPrincId = getExecutionContext().getContextUser().getPrincipalID();
            // The entry whose permissions are being updated; when it is null no row runs and the
            // method returns an empty string.
            FileSystemEntry l_fse = getDocflowTaskInstance().getFlowInstance().getWorkflowTarget();
            String l_entryName;
            
            // A readable name for error messages, falling back to a translated "unknown entry"
            // text when there is no target.
            if(l_fse != null)
                l_entryName = l_fse.getName();
            else
                l_entryName = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_UNKNOWN_ENTRY", getExecutionContext());
            
            if(l_fse != null)
            {
                // Rows are applied in list order; a row's changes are only attempted after all
                // earlier rows succeeded.
                for(int i = 0; i < l_permData.getSize(); i++)
                {
                    // Row numbers in user messages are 1-based, so the first row (i = 0) is
                    // reported as row 1.
                    int l_permRowNumber = i + 1;
                    PermissionRow l_permRow = l_permData.getRow(i);
                    
                    // Set only for APPLY_ALL_FROM_CURRENT, telling setPermissionsForRow to read
                    // the ACE list of each entry itself rather than one principal's ACE.
                    boolean l_getACEsFromCurrentEntry = false;
                    // Filled only for INHERIT rows; maps a principal ID to that principal's
                    // permissions on the parent directory.
                    Map<String, Permissions> l_parPerms = null;
                    
                    FileSystemEntry l_parentDirEntry = null;
    
                    // Calculate the parent permissions for INHERIT rows
                    if (l_permRow.getAction() == UpdatePermissionData.ActionType.INHERIT)
                    {
                        try
                        {
                            // INHERIT needs the parent's child-inherit flags, which
                            // calculatePermissions later copies onto the target's ACEs.
                            FileSystemEntry l_parentDir = getParentDirectory(l_fse);
                            String l_parDirName;
                            
                            if(l_parentDir != null)
                                l_parDirName = l_parentDir.getName();
                            else
                                l_parDirName = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_UNKNOWN_ENTRY", getExecutionContext());
                            try
                            {
                                // Created even when there is no parent, so setPermissionsForRow
                                // always gets a map for INHERIT rows; an empty map yields no
                                // changes.
                                l_parPerms = new HashMap<String, Permissions>();
        
                                // With no parent directory the ACE list is empty; the map stays
                                // empty, every lookup returns null and calculatePermissions
                                // changes nothing.
                                AccessControlEntry[] l_parentAces = l_parentDir != null
                                        ? getPrincipalAccessControlEntries(l_parentDir, l_permRow.getApplyTo())
                                        : new AccessControlEntry[0];
        
                                for (AccessControlEntry l_ace : l_parentAces)
                                {
                                    // The parent is a directory, so its ACEs are read as directory
                                    // ACEs to obtain their child-inherit flags.
                                    DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry)l_ace;
                                    Permissions l_perms = new Permissions(
                                                              l_dace.isReadable(), 
                                                              l_dace.isWriteable(), 
                                                              l_dace.isDeleteable(), 
                                                              l_dace.isPermissionable(),
                                                              l_dace.isChildInheritReadable(),
                                                              l_dace.isChildInheritWriteable(),
                                                              l_dace.isChildInheritDeleteable(),
                                                              l_dace.isChildInheritPermissionable());
                                    
                                    // If two ACEs share a principal ID, the later one overwrites
                                    // the earlier in the map.
                                    l_parPerms.put(l_ace.getPrincipalID(), l_perms);
                                }
                            }
                            catch(EntryPermissionDeniedException l_specificException)
                            {
                                // A denied read of the parent's ACEs gets its own message naming
                                // the parent directory rather than the target.
                                rollbackExecContext();
                                
                                String l_message = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_GET_ACES_USERS_ERR", 
                                                        new Object[]{Integer.valueOf(l_permRowNumber), l_parDirName}, 
                                                        getExecutionContext());
                                return l_message;
                            }
                        }
                        catch(BridelinException l_xe)
                        {
                            // Any other storage failure while resolving the parent is reported
                            // against the target entry's name.
                            XSSLog.logException(53, "UpdatePermissionAction:122@"+Thread.currentThread().getName(), l_xe);
                            rollbackExecContext();
                            
                            // Wrapped causes are checked in a fixed order: transaction limit
                            // first, then missing entry, then a general message.
                            if(l_xe.isWrappedInstanceOf(TransactionLimitExceededException.class))
                            {
                                return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_TRANS_LIMIT_ERR", 
                                                               new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                               getExecutionContext());
                            }
                            if(l_xe.isWrappedInstanceOf(EntryMissingException.class))
                            {
                                return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_ENTRY_MISSING_ERR", 
                                                               new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                               getExecutionContext());
                            }
                            
                            return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_GENERAL_ERR", 
                                                           new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                           getExecutionContext());
                            
                        }
                    }
                    
                    // Principals the row will be applied to; each one leads to one
                    // setPermissionsForRow call.
                    String[] l_principals = null;
                    AccessControlEntry[] l_aces = new AccessControlEntry[0];
                    
                    // APPLY_ALL_FROM_PARENT takes its principals from the parent directory's ACEs;
                    // getPrincipalAccessControlEntries drops the ALL_PRINCIPALS@PUBLIC and
                    // AUTHENTICATED@PUBLIC ACEs in this mode.
                    if (l_permRow.getApplyTo() == UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_PARENT)
                    {
                        try
                        {
                            l_parentDirEntry = getParentDirectory(l_fse);
                            String l_parentDirName;
                            
                            if(l_parentDirEntry != null)
                                l_parentDirName = l_parentDirEntry.getName();
                            else
                                l_parentDirName = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_UNKNOWN_ENTRY", getExecutionContext());

                            try
                            {
                                // Without a parent l_aces stays empty, so l_principals has length
                                // zero and the row does nothing.
                                if (l_parentDirEntry != null)
                                    l_aces = getPrincipalAccessControlEntries(l_parentDirEntry, l_permRow.getApplyTo());
        
                                l_principals = new String[l_aces.length];
        
                                // Only the principal IDs are kept; setPermissionsForRow looks up
                                // each principal's ACE on the target (and each descendant) by ID.
                                for (int j = 0; j < l_aces.length; j++)
                                    l_principals[j] = l_aces[j].getPrincipalID();
                            }
                            catch(EntryPermissionDeniedException l_specificException)
                            {
                                // Same handling as for INHERIT: a denied read names the parent
                                // directory in the message.
                                rollbackExecContext();
                                
                                String l_message = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_GET_ACES_USERS_ERR", 
                                                        new Object[]{Integer.valueOf(l_permRowNumber), l_parentDirName}, 
                                                        getExecutionContext());
                                return l_message;
                            }
                        }
                        catch(BridelinException l_xe)
                        {                        
                            // Other failures while listing parent principals are mapped to the
                            // same three messages as the INHERIT branch.
                            XSSLog.logException(53, "UpdatePermissionAction:122@"+Thread.currentThread().getName(), l_xe);
                            rollbackExecContext();
                            
                            if(l_xe.isWrappedInstanceOf(TransactionLimitExceededException.class))
                            {
                                return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_TRANS_LIMIT_ERR", 
                                                               new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                               getExecutionContext());
                            }
                            if(l_xe.isWrappedInstanceOf(EntryMissingException.class))
                            {
                                return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_ENTRY_MISSING_ERR", 
                                                               new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                               getExecutionContext());
                            }
                            
                            return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_GENERAL_ERR", 
                                                           new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                           getExecutionContext());
                        }
                    }
                    else
                    {
                        // For APPLY_ALL_FROM_CURRENT the single principal only drives the loop
                        // once; the ACEs actually changed come from each entry's own list.
                        if (l_permRow.getApplyTo() == UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_CURRENT)
                            l_getACEsFromCurrentEntry = true;
                        
                        // Every other mode applies to just the row's principal ID, which may be
                        // empty; shouldRowActionBeExecuted rejects an empty ID unless the mode is
                        // APPLY_ALL_FROM_CURRENT.
                        l_principals = new String[1];
                        l_principals[0] = l_permRow.getPrincipalId();
                    }
                    
                    // A principal that fails shouldRowActionBeExecuted is skipped silently and the
                    // loop moves on.
                    for (int j = 0; j < l_principals.length; j++)
                    {
                        // Rejects null or empty principals, rows whose principal is not a user or
                        // group for USER_OR_GROUP, and REMOVE of the executing user in the modes
                        // that guard it.
                        if (shouldRowActionBeExecuted(l_permRow, l_principals[j], l_execContextPrincId))
                        {
                            try
                            {
                                //check if permission will be denied to this row
                                boolean l_shouldThrowDenyException = true;
                                
                                // A user who may change permissions on the target passes;
                                // otherwise only a read-only grant that WorkflowWebuiCommon allows
                                // via a security manager swap is let through.
                                if (getExecutionContext().isEntryPermissionable(l_fse))
                                {
                                    l_shouldThrowDenyException = false;
                                }
                                else
                                {
                                    if (shouldOnlyReadPermissionBeGranted(l_permRow))
                                    {
                                        // Both conditions are the same ones setPermissionsForRow
                                        // uses to decide whether to switch to the admin security
                                        // manager.
                                        if (WorkflowWebuiCommon.canAddReadAccess(getExecutionContext(), l_fse) && 
                                            WorkflowWebuiCommon.needSwapSecurityManager(l_fse, getExecutionContext()))
                                        {
                                            l_shouldThrowDenyException = false;
                                        }
                                    }
                                }
                                
                                // The check is made against the target entry only; descendants
                                // reached by recursion are not pre-checked here.
                                if(l_shouldThrowDenyException)
                                {
                                    rollbackExecContext();
                                    return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_GENERAL_PERM_DENIED_ERR",
                                                                   new Object[]{Integer.valueOf(l_permRowNumber), l_entryName},
                                                                   getExecutionContext());
                                }
                            }
                            catch(BridelinException l_xe)
                            {
                                // Failures from the permission check itself are logged and mapped
                                // to the transaction-limit, missing-entry or general message.
                                rollbackExecContext();
                                XSSLog.logException(53, "UpdatePermissionAction:149@"+Thread.currentThread().getName(), l_xe);
                                
                                if(l_xe.isWrappedInstanceOf(TransactionLimitExceededException.class))
                                {
                                    return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_TRANS_LIMIT_ERR", 
                                                                   new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                                   getExecutionContext());
                                }
                                if(l_xe.isWrappedInstanceOf(EntryMissingException.class))
                                {
                                    return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_ENTRY_MISSING_ERR", 
                                                                   new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                                   getExecutionContext());
                                }
                                
                                return DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_GENERAL_ERR", 
                                                               new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                               getExecutionContext());
                            }
                            
                            try
                            {
                                // Applies the row to the target and, for a directory, to its whole
                                // subtree; any failure arrives as an UpdatePermissionException.
                                setPermissionsForRow(l_permRow, l_fse, l_principals[j], l_getACEsFromCurrentEntry, l_parPerms, l_execContextPrincId);
                            }
                            catch(UpdatePermissionException l_e)
                            {
                                // Translated label for the row's action, used only in the
                                // permission-denied message.
                                String l_actionType = "";
    
                                if(l_permRow.getAction() == UpdatePermissionData.ActionType.ADD)
                                    l_actionType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_ADD", getExecutionContext());
                                else if(l_permRow.getAction() == UpdatePermissionData.ActionType.REMOVE)
                                    l_actionType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_REMOVE", getExecutionContext());
                                else if(l_permRow.getAction() == UpdatePermissionData.ActionType.INHERIT)
                                    l_actionType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_INHERIT", getExecutionContext());
                                else
                                    throw new WorkflowException("Unknown action type "+l_permRow.getAction());
    
                                String l_permType = "";
                                // Null when the failure happened outside the write of a single
                                // flag, such as reading ACEs or directory contents.
                                UpdatePermissionException.PermissionActionType l_permActType = l_e.getAcePermissionActionType();
    
                                if(l_permActType != null)
                                {
                                    // Each flag that setPermissionsForAce can fail on maps to its
                                    // own translated label.
                                    switch(l_permActType)
                                    {
                                        case SET_READABLE:
                                            l_permType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_READ", getExecutionContext());
                                            break;
                                        case SET_WRITEABLE:
                                            l_permType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_WRITE", getExecutionContext());
                                            break;
                                        case SET_DELETEABLE:
                                            l_permType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_DELETE", getExecutionContext());
                                            break;
                                        case SET_PERMISSIONABLE:
                                            l_permType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_ADMIN", getExecutionContext());
                                            break;
                                        case SET_CHILD_INHERIT_READABLE:
                                            l_permType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_READ_INHERIT", getExecutionContext());
                                            break;
                                        case SET_CHILD_INHERIT_WRITEABLE:
                                            l_permType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_WRITE_INHERIT", getExecutionContext());
                                            break;
                                        case SET_CHILD_INHERIT_DELETEABLE:
                                            l_permType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_DELETE_INHERIT", getExecutionContext());
                                            break;
                                        case SET_CHILD_INHERIT_PERMISSIONABLE:
                                            l_permType = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_ADMIN_INHERIT", getExecutionContext());
                                            break;
                                        default:
                                            throw new WorkflowException("Unknown permission type "+l_permActType);
                                    }
    
                                    // Only a denied flag write gets the detailed message with
                                    // action, permission and entry; other types use shorter
                                    // messages.
                                    if(l_e.getExceptionType() == UpdatePermissionException.ExceptionType.PERMISSION_DENIED)
                                    {
                                        l_msg = DocflowDispatcher.trans("XM_MESSAGE_WFMANAGE_PERMISSION_DENIED",
                                                                        new Object[]{Integer.valueOf(l_permRowNumber), l_actionType, l_permType, l_entryName}, 
                                                                        getExecutionContext());
                                        
                                    }
                                    else if(l_e.getExceptionType() == UpdatePermissionException.ExceptionType.TRANSACTION_LIMIT_EXCEEDED)
                                    {
                                        l_msg = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_TRANS_LIMIT_ERR",
                                                                        new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                                        getExecutionContext());
                                    }
                                    else if(l_e.getExceptionType() == UpdatePermissionException.ExceptionType.ENTRY_MISSING)
                                    {
                                        l_msg = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_ENTRY_MISSING_ERR",
                                                                        new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                                        getExecutionContext());
                                    }
                                    else
                                    {
                                        l_msg = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_GENERAL_ERR",
                                                                        new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                                        getExecutionContext());
                                    }
                                }
                                else
                                {
                                    // Without a flag type only the transaction-limit case is
                                    // distinguished; everything else becomes the general message.
                                    if(l_e.getExceptionType() == UpdatePermissionException.ExceptionType.TRANSACTION_LIMIT_EXCEEDED)
                                    {
                                        l_msg = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_TRANS_LIMIT_ERR",
                                                                        new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                                        getExecutionContext());
                                    }
                                    else
                                    {
                                        l_msg = DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_GENERAL_ERR",
                                                                        new Object[]{Integer.valueOf(l_permRowNumber), l_entryName}, 
                                                                        getExecutionContext());
                                    }
                                        
                                }
    
                                // Rollback happens here and the method returns directly, so the
                                // rollback at the end of execute is not reached on this path.
                                rollbackExecContext();
                                return l_msg;
                            }
                        }
                    }
                }
                
            }
        }
        else
            l_msg = "XM_MESSAGE_WF_MAN_PERM_TEMPLATE";
        
        // An unset message means success and maps to an empty string; any set message, such as the
        // template key, is returned after a rollback.
        if (l_msg == null) 
            l_msg = "";
        else
            rollbackExecContext();

        return l_msg;
    }

    /**
     * Decides whether a row runs for one principal. Operator grouping is (ok AND self-removal
     * guard) OR AUTHENTICATED OR PUBLIC, all behind the null and empty checks. Example: a REMOVE
     * row, USER_OR_GROUP, principal "u1" while the executing user is "u1": the guard is false OR
     * false OR NOT true, so false, and the row is skipped for "u1". The same row with ADD passes
     * because its action is not REMOVE.
     */
    private boolean shouldRowActionBeExecuted(PermissionRow p_permRow, String p_principalId, String p_executionContextPrincId)
    {
        //check that row principal is user/group (only performs this check for applyTo.USER_OR_GROUP)
        boolean l_isRowPrincOK = true;
        
        // Only USER_OR_GROUP rows require the row's principal object to be a user or group; a null
        // principal fails that check.
        if (p_permRow.getApplyTo().equals(UpdatePermissionData.ApplyTo.USER_OR_GROUP))
            l_isRowPrincOK = (p_permRow.getPrincipal() != null && p_permRow.getPrincipal().isUserOrGroup());
        
        return (p_principalId != null) && (!p_principalId.equals("") 
                || p_permRow.getApplyTo().equals(UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_CURRENT)) && 

               (p_executionContextPrincId != null) &&
               
               //row principal must be either USER or GROUP for applyTo.USER_OR_GROUP
               (l_isRowPrincOK &&
                
                //do not perform REMOVE operation on the current user when applying
                //to all ACEs (current or parent) or to a user/group
                (!p_principalId.equals(p_executionContextPrincId) || 
                !p_permRow.getAction().equals(UpdatePermissionData.ActionType.REMOVE) || 
                !(p_permRow.getApplyTo().equals(UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_CURRENT) || 
                p_permRow.getApplyTo().equals(UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_PARENT) || 
                p_permRow.getApplyTo().equals(UpdatePermissionData.ApplyTo.USER_OR_GROUP))) ||
                p_permRow.getApplyTo().equals(UpdatePermissionData.ApplyTo.AUTHENTICATED) ||
                p_permRow.getApplyTo().equals(UpdatePermissionData.ApplyTo.PUBLIC));
    }
    
    /**
     * Applies one row for one principal to p_fse and recursively to every entry beneath it when
     * p_fse is a directory. It reads the entry owner and the ACEs to change, filters out protected
     * ACEs on REMOVE, computes the changes per ACE and writes them. Errors are wrapped in
     * UpdatePermissionException, whose type execute turns into a message.
     */
    private void setPermissionsForRow(
            PermissionRow    p_permRow, 
            FileSystemEntry  p_fse, 
            String           p_principalId, 
            boolean          p_getACEsFromCurrentEntry /* will this row need to get ACE list from current entry (current transaction) */,
            Map<String, Permissions> p_parPerms,
            String           p_execContextPrincId
        ) throws UpdatePermissionException
    {
        // The same context is used for reading, for the temporary security manager swap and for
        // every later write.
        Context l_context = getExecutionContext();
        AccessControlEntry[] l_aces = null;
        
        //owner of the entry -- REMOVE is not applied to the owner's ACE
        String l_fseOwnerId = null;
        
        //saved security manager
        FileSystemSecurityManager6 l_originalSecurityManager = l_context.getContextFileSystemSecurityManager6();
        // Records whether the swap happened, so the finally block restores the manager only in
        // that case.
        boolean l_needChangeSecurityManager = false;
        
        try
        {
            // The owner is read before any swap, under the caller's own security manager; each
            // recursive call reads the owner of its own entry.
            l_fseOwnerId = p_fse.getEntryOwnerPrincipalID();
            
            //when only READ is granted, swap to the admin security manager if needed
            if (shouldOnlyReadPermissionBeGranted(p_permRow) && 
                WorkflowWebuiCommon.canAddReadAccess(l_context, p_fse) && 
                WorkflowWebuiCommon.needSwapSecurityManager(p_fse, l_context))
            {
                // The swap lasts only while ACEs are read; the finally block below restores the
                // saved manager, even when reading fails, so all later writes run under the
                // original manager.
                l_needChangeSecurityManager = true;
                l_context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
            }
            
            // APPLY_ALL_FROM_CURRENT changes every principal ACE of this entry, with the public
            // and authenticated ACEs removed; other modes change just the given principal's ACE.
            if (p_getACEsFromCurrentEntry)
                l_aces = getPrincipalAccessControlEntries(p_fse, p_permRow.getApplyTo());
            else
            {
                // A one-element array so that both cases share the loop below.
                l_aces = new AccessControlEntry[1]; 
                l_aces[0] = p_fse.getAccessControlEntry(p_principalId);
            }
        }
        catch(EntryPermissionDeniedException l_permDeniedException)
        {                    
            // Both a denied read and any other failure are reported as GET_ACE_FOR_ENTRY without a
            // flag type, so execute shows the transaction-limit or general message.
            XSSLog.logException(53, "UpdatePermissionAction:323@"+Thread.currentThread().getName(), l_permDeniedException);
            throw new UpdatePermissionException(null, UpdatePermissionException.ExceptionType.GET_ACE_FOR_ENTRY, p_fse);
        }
        catch(BridelinException l_storageServerException)
        {
            XSSLog.logException(53, "UpdatePermissionAction:250@"+Thread.currentThread().getName(), l_storageServerException);
            throw new UpdatePermissionException(null, UpdatePermissionException.ExceptionType.GET_ACE_FOR_ENTRY, p_fse, l_storageServerException);
        }
        finally
        {
            //restore the original security manager
            if (l_needChangeSecurityManager)
                l_context.setFileSystemSecurityManager6(l_originalSecurityManager);
        }
            
        // Each ACE is handled independently; the first failure aborts the rest of this entry and
        // its subtree.
        for (AccessControlEntry l_ace : l_aces)
        {
            String l_acePrincId = null;
            
            try
            {
                // The principal ID drives both the REMOVE protection check and the
                // parent-permission lookup.
                l_acePrincId = l_ace.getPrincipalID();
            }
            catch(BridelinException l_ex)
            {
                XSSLog.logException(53, "UpdatePermissionAction:414@"+Thread.currentThread().getName(), l_ex);
                throw new UpdatePermissionException(null, UpdatePermissionException.ExceptionType.GET_ACE_FOR_ENTRY, p_fse, l_ex);
            }
            
            //do not perform REMOVE operation on entry owner, current user, OWNER@PUBLIC
            if (l_fseOwnerId != null && 
                !(p_permRow.getAction() == UpdatePermissionData.ActionType.REMOVE &&
                (l_fseOwnerId.equals(l_acePrincId) || p_execContextPrincId.equals(l_acePrincId) || "OWNER@PUBLIC".equals(l_acePrincId)))  
                ||
                //if entry owner is null, do not check owner removal restriction
                l_fseOwnerId == null)
            {
                // Only ACEs that pass the filter above reach this point; their current flags are
                // captured so that unselected flags can keep their values and unchanged ones can
                // be dropped.
                Permissions l_curPerms = null;
                Permissions l_parPerms = null;
    
                // Directory ACEs carry child-inherit flags; file ACEs get only the four entry
                // flags and null inherit values.
                if (l_ace instanceof DirectoryAccessControlEntry)
                {
                    DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry)l_ace;
                    l_curPerms = new Permissions(
                                         l_dace.isReadable(), 
                                         l_dace.isWriteable(), 
                                         l_dace.isDeleteable(), 
                                         l_dace.isPermissionable(),
                                         l_dace.isChildInheritReadable(),
                                         l_dace.isChildInheritWriteable(),
                                         l_dace.isChildInheritDeleteable(),
                                         l_dace.isChildInheritPermissionable());
                }
                else
                {
                    l_curPerms = new Permissions(l_ace.isReadable(), l_ace.isWriteable(), l_ace.isDeleteable(), l_ace.isPermissionable());
                }
    
                // Non-INHERIT actions never look at parent permissions, so l_parPerms stays null
                // for them.
                if (p_permRow.getAction() == UpdatePermissionData.ActionType.INHERIT)
                {
                    try
                    {
                        // A principal absent from the parent map yields null, which makes
                        // calculatePermissions return no changes for this ACE.
                        l_parPerms = p_parPerms.get(l_ace.getPrincipalID());
                    }
                    catch (BridelinException l_ex)
                    {
                        XSSLog.logException(53, "UpdatePermissionAction:415@"+Thread.currentThread().getName(), l_ex);
                        throw new UpdatePermissionException(null, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
                    }
                }
                
                // The result holds non-null values only for flags whose target value differs from
                // the current one.
                Permissions l_calculatedPerms = calculatePermissions(l_curPerms, l_parPerms, p_permRow);
                setPermissionsForAce(l_calculatedPerms, l_ace, p_fse, p_permRow);
            }
        }
    
        //for directory - set permissions on the contents
        if (p_fse instanceof FileSystemDirectory)
        {
            // Directory contents are read after this entry's own ACEs were processed, so parents
            // are updated before their children.
            FileSystemEntry[] l_dirEntries  = null;
            
            try
            {
                l_dirEntries = ((FileSystemDirectory)p_fse).getDirectoryContents(false, true);
            }
            catch(BridelinException l_ex)
            {
                XSSLog.logException(53, "UpdatePermissionAction:440@"+Thread.currentThread().getName(), l_ex);
                // A failure to list contents aborts the rest of the subtree and is reported as
                // GET_DIRECTORY_CONTENTS.
                throw new UpdatePermissionException(null, UpdatePermissionException.ExceptionType.GET_DIRECTORY_CONTENTS, p_fse, l_ex);
            }
            
            // Each child gets the same row, principal, mode and parent map; for INHERIT, every
            // descendant uses the permissions of the top entry's parent, not those of its own
            // parent.
            for (int i = 0; i < l_dirEntries.length; i++)
            {
                // Recursion depth follows the depth of the directory tree below the target.
                setPermissionsForRow(p_permRow, l_dirEntries[i], p_principalId, p_getACEsFromCurrentEntry, p_parPerms, p_execContextPrincId);
            }
        }
    }

    /**
     * Writes the non-null flags of p_calculatedPerms to one ACE, in the order read, write, delete,
     * the four directory inherit flags, and admin last, so every other change is made while the
     * ACE still has its previous admin value. A denied write is rethrown as PERMISSION_DENIED
     * without logging; other storage errors are logged and rethrown as GENERAL, both tagged with
     * the flag's type.
     */
    private void setPermissionsForAce(Permissions p_calculatedPerms, AccessControlEntry p_ace, FileSystemEntry p_fse, PermissionRow p_permRow) 
        throws UpdatePermissionException
    {
        // Null means the read flag is unchanged and is not touched.
        if (p_calculatedPerms.getRead() != null)
        {
            //granting read goes through WorkflowWebuiCommon
            if (p_calculatedPerms.getRead())
            {
                try
                {
                    // Granting read goes through WorkflowWebuiCommon.addReadAccessForUser with the
                    // first flag set for entry read; any failure there is reported as
                    // PERMISSION_DENIED.
                    WorkflowWebuiCommon.addReadAccessForUser(p_fse, p_ace.getPrincipalID(), getExecutionContext(), true, false);
                }
                catch(BridelinException l_ex)
                {
                    XSSLog.logException(53, "UpdatePermissionAction:507@"+Thread.currentThread().getName(), l_ex);
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_READABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse, l_ex);
                }
            }
            else
            {
                try
                {
                    // Revoking read is a direct write on the ACE.
                    p_ace.setReadable(p_calculatedPerms.getRead());
                }
                catch(EntryPermissionDeniedException l_permDeniedException)
                {
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_READABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse);
                }
                catch (BridelinException l_ex)
                {
                    XSSLog.logException(53, "UpdatePermissionAction:268@"+Thread.currentThread().getName(), l_ex);
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_READABLE, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
                }
            }
        }
        
        // Write, delete and admin changes are plain ACE writes in both directions.
        if (p_calculatedPerms.getWrite() != null)
        {
            try
            {
                p_ace.setWriteable(p_calculatedPerms.getWrite());
            }
            catch(EntryPermissionDeniedException l_permDeniedException)
            {
                throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_WRITEABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse);
            }
            catch (BridelinException l_ex)
            {
                XSSLog.logException(53, "UpdatePermissionAction:289@"+Thread.currentThread().getName(), l_ex);
                throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_WRITEABLE, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
            }
        }

        if (p_calculatedPerms.getDelete() != null)
        {
            try
            {
                p_ace.setDeleteable(p_calculatedPerms.getDelete());
            }
            catch(EntryPermissionDeniedException l_permDeniedException)
            {
                throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_DELETEABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse);
            }
            catch (BridelinException l_ex)
            {
                XSSLog.logException(53, "UpdatePermissionAction:310@"+Thread.currentThread().getName(), l_ex);
                throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_DELETEABLE, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
            }
        }

        // Inherit flags exist only on directory ACEs, so a file ACE skips this whole block.
        if (p_ace instanceof DirectoryAccessControlEntry)
        {
            if (p_calculatedPerms.getReadInherit() != null)
            {
                //granting read goes through WorkflowWebuiCommon
                if (p_calculatedPerms.getReadInherit())
                {
                    try
                    {
                        // Granting inherited read uses the same helper with the second flag set
                        // instead of the first, and any failure becomes PERMISSION_DENIED.
                        WorkflowWebuiCommon.addReadAccessForUser(p_fse, p_ace.getPrincipalID(), getExecutionContext(), false, true);
                    }
                    catch(BridelinException l_ex)
                    {
                        XSSLog.logException(53, "UpdatePermissionAction:591@"+Thread.currentThread().getName(), l_ex);
                        throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_READABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse, l_ex);
                    }
                }
                else
                {
                    try
                    {
                        ((DirectoryAccessControlEntry)p_ace).setChildInheritReadable(p_calculatedPerms.getReadInherit());
                    }
                    catch(EntryPermissionDeniedException l_permDeniedException)
                    {
                        throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_READABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse);
                    }
                    catch (BridelinException l_ex)
                    {
                        XSSLog.logException(53, "UpdatePermissionAction:332@"+Thread.currentThread().getName(), l_ex);
                        throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_READABLE, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
                    }
                }                
            }
    
            // The remaining inherit flags are written directly on the directory ACE whether
            // granted or revoked.
            if (p_calculatedPerms.getWriteInherit() != null)
            {
                try
                {
                    ((DirectoryAccessControlEntry)p_ace).setChildInheritWriteable(p_calculatedPerms.getWriteInherit());
                }
                catch(EntryPermissionDeniedException l_permDeniedException)
                {
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_WRITEABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse);
                }
                catch (BridelinException l_ex)
                {
                    XSSLog.logException(53, "UpdatePermissionAction:353@"+Thread.currentThread().getName(), l_ex);
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_WRITEABLE, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
                }
            }

            if (p_calculatedPerms.getDeleteInherit() != null)
            {
                
                try
                {
                    ((DirectoryAccessControlEntry)p_ace).setChildInheritDeleteable(p_calculatedPerms.getDeleteInherit());
                }
                catch(EntryPermissionDeniedException l_permDeniedException)
                {
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_DELETEABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse);
                }
                catch (BridelinException l_ex)
                {
                    XSSLog.logException(53, "UpdatePermissionAction:374@"+Thread.currentThread().getName(), l_ex);
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_DELETEABLE, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
                }
            }
    
            if (p_calculatedPerms.getAdminInherit() != null)
            {
                
                try
                {
                    ((DirectoryAccessControlEntry)p_ace).setChildInheritPermissionable(p_calculatedPerms.getAdminInherit());
                }
                catch(EntryPermissionDeniedException l_permDeniedException)
                {
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_PERMISSIONABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse);
                }
                catch (BridelinException l_ex)
                {
                    XSSLog.logException(53, "UpdatePermissionAction:395@"+Thread.currentThread().getName(), l_ex);
                    throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_PERMISSIONABLE, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
                }
            }
        }

        // Admin is the last flag written for this ACE.
        if (p_calculatedPerms.getAdmin() != null)
        {
            
            try
            {
                p_ace.setPermissionable(p_calculatedPerms.getAdmin());
            }
            catch(EntryPermissionDeniedException l_permDeniedException)
            {
                throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_PERMISSIONABLE, UpdatePermissionException.ExceptionType.PERMISSION_DENIED, p_fse);
            }
            catch (BridelinException l_ex)
            {
                XSSLog.logException(53, "UpdatePermissionAction:418@"+Thread.currentThread().getName(), l_ex);
                throw new UpdatePermissionException(UpdatePermissionException.PermissionActionType.SET_CHILD_INHERIT_PERMISSIONABLE, UpdatePermissionException.ExceptionType.GENERAL, p_fse, l_ex);
            }
        }
    }

    /**
     * Resolves the parent directory of an entry from its full name, or null when the name has no
     * parent.
     */
    private FileSystemEntry getParentDirectory(FileSystemEntry p_fse) throws BridelinException
    {
        // The parent's name is derived from the entry's full name and looked up on the entry's own
        // virtual server.
        String l_parentDir = FileSystemUtil.getParentFullName(p_fse.getName());
        
        FileSystemEntry l_parFse = null;
        
        if (l_parentDir != null)
            l_parFse = FileSystem.findEntry(p_fse.getVirtualServer(), l_parentDir, false, getExecutionContext());

        return l_parFse;
    }

    /**
     * Merges current, parent and row flags into the changes to apply. For ADD or REMOVE, each flag
     * selected on the row is set to true or false and unselected flags keep their current value;
     * for INHERIT with parent data, selected flags take the parent's child-inherit value. Flags
     * equal to the current value are then cleared to null. Example: ADD with read and write
     * selected, current read=false, write=true, delete=false gives read=true, write=true,
     * delete=false; after pruning only read=true remains, so only read access is granted.
     */
    private Permissions calculatePermissions(Permissions p_curPerms, Permissions p_parPerms, PermissionRow p_permRow)
    {
        // Starts with all flags null, so an INHERIT row with no parent data returns no changes.
        Permissions l_calcPerms = new Permissions();

        if (p_permRow.getAction() == UpdatePermissionData.ActionType.ADD || p_permRow.getAction() == UpdatePermissionData.ActionType.REMOVE)
        {
            // true for ADD and false for REMOVE; every selected flag gets this value.
            boolean l_setVal = p_permRow.getAction() == UpdatePermissionData.ActionType.ADD;
            // Adding or removing an ACE. Any permission selected on the permission row means that the permission will be set to
            // the ACTION (Add, Remove).  Any permission NOT selected on the permission row will remain the same as the current
            // setting for that permission.
            if (p_permRow.getRead())
                l_calcPerms.setRead(l_setVal);
            else
                l_calcPerms.setRead(p_curPerms.getRead());
            
            if (p_permRow.getWrite())
                l_calcPerms.setWrite(l_setVal);
            else
                l_calcPerms.setWrite(p_curPerms.getWrite());
            
            if (p_permRow.getDelete())
                l_calcPerms.setDelete(l_setVal);
            else
                l_calcPerms.setDelete(p_curPerms.getDelete());
            
            if (p_permRow.getAdmin())
                l_calcPerms.setAdmin(l_setVal);
            else
                l_calcPerms.setAdmin(p_curPerms.getAdmin());
            
            if (p_permRow.getReadInherit())
                l_calcPerms.setReadInherit(l_setVal);
            else
                l_calcPerms.setReadInherit(p_curPerms.getReadInherit());

            if (p_permRow.getWriteInherit())
                l_calcPerms.setWriteInherit(l_setVal);
            else
                l_calcPerms.setWriteInherit(p_curPerms.getWriteInherit());
            
            if (p_permRow.getDeleteInherit())
                l_calcPerms.setDeleteInherit(l_setVal);
            else
                l_calcPerms.setDeleteInherit(p_curPerms.getDeleteInherit());
            
            if (p_permRow.getAdminInherit())
                l_calcPerms.setAdminInherit(l_setVal);
            else
                l_calcPerms.setAdminInherit(p_curPerms.getAdminInherit());
        }
        else if (p_permRow.getAction() == UpdatePermissionData.ActionType.INHERIT && p_parPerms != null)
        {
            // Inherit permissions from the parent.  If permissions are specified on the permissions row,
            // then those permissions are set to correspond with the inheritance setting on the parent entry.
            // If permissions are not specified on the permissions row, then the permission is set to
            // the current value for that permission on the entry.
            if (p_permRow.getRead())
                l_calcPerms.setRead(p_parPerms.getReadInherit());
            else
                l_calcPerms.setRead(p_curPerms.getRead());
            
            // Both the entry permission and its matching inherit flag are taken from the parent's
            // child-inherit flag; for example, a parent readInherit of true makes both the child's
            // read and readInherit true.
            if (p_permRow.getWrite())
                l_calcPerms.setWrite(p_parPerms.getWriteInherit());
            else
                l_calcPerms.setWrite(p_curPerms.getWrite());
            
            if (p_permRow.getDelete())
                l_calcPerms.setDelete(p_parPerms.getDeleteInherit());
            else
                l_calcPerms.setDelete(p_curPerms.getDelete());
            
            if (p_permRow.getAdmin())
                l_calcPerms.setAdmin(p_parPerms.getAdminInherit());
            else
                l_calcPerms.setAdmin(p_curPerms.getAdmin());

            if (p_permRow.getReadInherit())
                l_calcPerms.setReadInherit(p_parPerms.getReadInherit());
            else
                l_calcPerms.setReadInherit(p_curPerms.getReadInherit());

            if (p_permRow.getWriteInherit())
                l_calcPerms.setWriteInherit(p_parPerms.getWriteInherit());
            else
                l_calcPerms.setWriteInherit(p_curPerms.getWriteInherit());
            
            if (p_permRow.getDeleteInherit())
                l_calcPerms.setDeleteInherit(p_parPerms.getDeleteInherit());
            else
                l_calcPerms.setDeleteInherit(p_curPerms.getDeleteInherit());
            
            if (p_permRow.getAdminInherit())
                l_calcPerms.setAdminInherit(p_parPerms.getAdminInherit());
            else
                l_calcPerms.setAdminInherit(p_curPerms.getAdminInherit());

        }

        // Don't set if they're the same... 
        if (l_calcPerms.getRead() == p_curPerms.getRead())
            l_calcPerms.setRead(null);
        // Every value here was created by autoboxing a primitive, which yields the shared
        // Boolean.TRUE or Boolean.FALSE, so reference comparison matches equal values and null
        // matches only null.
        if (l_calcPerms.getWrite() == p_curPerms.getWrite())
            l_calcPerms.setWrite(null);
        if (l_calcPerms.getDelete() == p_curPerms.getDelete())
            l_calcPerms.setDelete(null);
        if (l_calcPerms.getAdmin() == p_curPerms.getAdmin())
            l_calcPerms.setAdmin(null);
        if (l_calcPerms.getReadInherit() == p_curPerms.getReadInherit())
            l_calcPerms.setReadInherit(null);
        if (l_calcPerms.getWriteInherit() == p_curPerms.getWriteInherit())
            l_calcPerms.setWriteInherit(null);
        if (l_calcPerms.getDeleteInherit() == p_curPerms.getDeleteInherit())
            l_calcPerms.setDeleteInherit(null);
        if (l_calcPerms.getAdminInherit() == p_curPerms.getAdminInherit())
            l_calcPerms.setAdminInherit(null);
        
        // Non-null fields of the result are exactly the flags setPermissionsForAce must write.
        return l_calcPerms;        
    }

    /**
     * Returns an entry's principal ACEs adjusted for the row's apply-to mode. For
     * APPLY_ALL_FROM_CURRENT and APPLY_ALL_FROM_PARENT the ALL_PRINCIPALS@PUBLIC and
     * AUTHENTICATED@PUBLIC ACEs are removed. For every other mode they are added when missing. A
     * null list from the entry is treated as empty.
     */
    private AccessControlEntry[] getPrincipalAccessControlEntries(FileSystemEntry p_fse, UpdatePermissionData.ApplyTo p_applyTo)
        throws BridelinException
    {
        AccessControlEntry[] l_aces = p_fse.getPrincipalAccessControlEntries();
        AccessControlEntry[] l_acesFixed = null;
        List<AccessControlEntry> l_aceList = null;
        boolean l_containsPublic = false;
        boolean l_containsAuthenticated = false;
        
        // The array is copied into an ArrayList because a list from Arrays.asList alone cannot
        // grow or shrink.
        if (l_aces != null)
            l_aceList = new ArrayList<AccessControlEntry>(Arrays.asList(l_aces));
        else
            l_aceList = new ArrayList<AccessControlEntry>();
        
        // Only records whether the two public principals are present; the list is changed after
        // the loop, not during iteration.
        for (AccessControlEntry l_ace : l_aceList)
        {
            if (l_ace.getPrincipalID().equals("ALL_PRINCIPALS@PUBLIC"))
                l_containsPublic = true;
            if (l_ace.getPrincipalID().equals("AUTHENTICATED@PUBLIC"))
                l_containsAuthenticated = true;
        }

        // The removal uses List.remove with the ACE object that getAccessControlEntry returns,
        // which removes the first element equal to it.
        if (UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_CURRENT.equals(p_applyTo) || UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_PARENT.equals(p_applyTo))
        {
            if (l_containsPublic)
                l_aceList.remove(p_fse.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC"));
            if (l_containsAuthenticated)
                l_aceList.remove(p_fse.getAccessControlEntry("AUTHENTICATED@PUBLIC"));
        }
        else
        {
            // Outside the apply-all modes, the two public ACEs are fetched from the entry and
            // appended when the list lacks them.
            if (!l_containsPublic)
                l_aceList.add(p_fse.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC"));
            if (!l_containsAuthenticated)
                l_aceList.add(p_fse.getAccessControlEntry("AUTHENTICATED@PUBLIC"));
        }

        // The adjusted list is returned as a new array.
        l_acesFixed = l_aceList.toArray(new AccessControlEntry[l_aceList.size()]);        

        return l_acesFixed;
    }
    
    /**
     * True when an ADD or INHERIT row selects read or inherited read and no other flag. Example:
     * ADD with read and readInherit is true; the same row with write added is false, and any
     * REMOVE row is false. This gates both the pre-check in execute and the security manager swap
     * in setPermissionsForRow.
     */
    private boolean shouldOnlyReadPermissionBeGranted(PermissionRow l_permRow)
    {
        return (l_permRow.getAction().equals(UpdatePermissionData.ActionType.ADD) || 
                l_permRow.getAction().equals(UpdatePermissionData.ActionType.INHERIT)) && 
               (l_permRow.getRead() || l_permRow.getReadInherit()) && 
               !(l_permRow.getWrite() || l_permRow.getDelete() || l_permRow.getAdmin() || 
               l_permRow.getWriteInherit() || l_permRow.getDeleteInherit() || l_permRow.getAdminInherit());
    }
    
    /**
     * Registers this class's identifier string with ClassVersionCache when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/updatepermission/UpdatePermissionAction.java#1 $"); 
    }
}
