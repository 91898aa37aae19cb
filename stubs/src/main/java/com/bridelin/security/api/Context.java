/* Stand-in for the document server platform: who a piece of work runs as, what that user may do
   with entries, and the transaction (undo log) its changes belong to. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;

import java.util.Properties;

public interface Context
{
    /** @return the user the work runs as (the unauthenticated user when nobody logged in) */
    UserBase getContextUser();

    /** @return the properties the context was made with (never null) */
    Properties getProperties();

    /** @return the configuration of the web application the request came through, or null */
    ContextConfigData getContextConfigData();

    FileSystemSecurityManager6 getContextFileSystemSecurityManager6();

    /** Replaces the rules permission checks use (FileSystemAdminSecurityManager allows everything). */
    void setFileSystemSecurityManager6(FileSystemSecurityManager6 p_manager);

    /** @return true when the context may do everything (admin security manager, or an administrator) */
    boolean isAdminSecurityManager();

    WorkflowSecurityManager getContextWorkflowSecurityManager();

    /** @return true when the context user has the ability (through a role) */
    boolean hasAbility(Ability p_ability, Context p_context) throws BridelinException;

    /** @return true when the principal has the ability (through a role) */
    boolean hasAbility(Principal p_principal, Ability p_ability, Context p_context) throws BridelinException;

    boolean isEntryReadable(FileSystemEntry p_entry) throws BridelinException;

    /** @return true when the given principal (not the context user) may read the entry */
    boolean isEntryReadable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException;

    boolean isEntryWriteable(FileSystemEntry p_entry) throws BridelinException;

    /** @return true when the given principal (not the context user) may write the entry */
    boolean isEntryWriteable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException;

    boolean isEntryDeleteable(FileSystemEntry p_entry) throws BridelinException;

    /** @return true when the context user may change the entry's access control entries */
    boolean isEntryPermissionable(FileSystemEntry p_entry) throws BridelinException;

    /** @return true when new children of the directory will be writeable for the context user */
    boolean isEntryChildInheritWriteable(FileSystemDirectory p_directory) throws BridelinException;

    /** @return true when new children of the directory will be permissionable for the context user */
    boolean isEntryChildInheritPermissionable(FileSystemDirectory p_directory) throws BridelinException;

    /** @return true when the context user owns the entry */
    boolean isEntryOwner(FileSystemEntry p_entry) throws BridelinException;

    /** @return true when the given principal owns the entry */
    boolean isEntryOwner(FileSystemEntry p_entry, Principal p_principal) throws BridelinException;

    /** @return true when no other principal holds a lock on the entry */
    boolean isEntryUnlocked(FileSystemEntry p_entry) throws BridelinException;

    /** @return true when an upload to the directory stays within the bandwidth limits */
    boolean verifyBandwidth(VirtualServer p_virtualServer, String p_directoryName, Context p_context) throws BridelinException;

    /** Keeps every change registered so far (empties the undo log). */
    void commitContext() throws BridelinException;

    /** Undoes every change registered since the last commit, newest first. */
    void rollbackContext() throws BridelinException;

    /** Internal: registers how to undo a change just made to the in-memory data. */
    void addRollbackAction(Runnable p_undo);
}
