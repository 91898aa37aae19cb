package com.bridelin.webview.main;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Ticket;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.recordManagement.RMUpload;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;

/**
 * This class functions as a repository for our user's relation to abilities. It will
 * cache abilities the first time they're evaluated.
 */
public class UiAbilities {
    
    /**
     * The action supplies the virtual server, the security context, the user and the current entry
     * for every check below. An instance therefore answers only for that one action's user and
     * request.
     */
    public UiAbilities(BridelinAction p_action) {
        m_action = p_action;
    }
    
    /**
     * Indicate whether records management is enabled for the current
     * virtual server.
     */
    public boolean isRmEnabled() {
        // A null field means "not yet evaluated". After the first call the answer is fixed for the
        // life of this object, and nothing here ever resets it.
        if(m_isRMEnabled == null) {
            m_isRMEnabled = RecordsManager5015.isRecordsManagementEnabled(m_action.getVServer());
        }
        // Auto-unboxing is safe here because the field was assigned just above if it was null.
        return m_isRMEnabled;
    }
    
    /**
     * Cached after the first lookup, like the other no-argument checks. A role change made while
     * this object is alive is not seen.
     */
    public boolean isManageRolesEnabled() throws BridelinException {
        if (m_manageRolesEnabled == null) {
            m_manageRolesEnabled = hasAbility(RolesManager.ABILITY_TO_MANAGE_ROLES_NAME);
        }
        return m_manageRolesEnabled;
    }
    
    public boolean isDispositionEnabled() throws BridelinException {
        if (m_dispositionEnabled == null) {
            // Either disposition ability is enough. If the create ability is held, the modify
            // lookup is skipped.
            m_dispositionEnabled = hasAbility("XY_ABILITY_TO_CREATE_DISPOSITION_RULES") || hasAbility("XY_ABILITY_TO_MODIFY_DISPOSITION_RULES");
        }
        return m_dispositionEnabled;
    }
    
    public boolean isSubscriptionsEnabled() {
        if (m_subscriptionsEnabled == null) {
            // Users working through a ticket never get subscriptions, whatever the system
            // parameter says.
            m_subscriptionsEnabled = Parameters.isSubscriptionsEnabled() && !isPrivateGroupUser();
        }
        return m_subscriptionsEnabled.booleanValue();
    }

    public boolean isClassificationEnabled() throws BridelinException {
        if(m_classificationEnabled == null) {
            //Check the system parameter and the vserver parameter
            boolean l_classificationEnabled = false;
            // Both the system-wide and the virtual server switches must be on before any ability
            // is looked up. If either is off, the result is false without touching the roles
            // manager.
            if( Parameters.isClassificationEnabled() && ClassificationManager.isClassificationEnabled(m_action.getVServer()) ) {
                //Check to see if the user has any of the classification abilities
                if( hasAbility( ClassificationManager.ABILITY_TO_CREATE_DOCUMENT_CLASSES_NAME )
                    || hasAbility( ClassificationManager.ABILITY_TO_CREATE_RETENTION_SCHEDULES_NAME )
                    || hasAbility( ClassificationManager.ABILITY_TO_MODIFY_DOCUMENT_CLASSES_NAME )
                    || hasAbility( ClassificationManager.ABILITY_TO_MODIFY_RETENTION_SCHEDULES_NAME )
                    || hasAbility( ClassificationManager.ABILITY_TO_VIEW_EXPIRED_ENTRIES_REPORTS_NAME ) ) {
                    // Holding any one of the five listed abilities is enough to enable
                    // classification for this user.
                    l_classificationEnabled = true;
                }
            }
            // Storing the local result means a false answer is cached too, so the lookups are not
            // repeated.
            m_classificationEnabled = l_classificationEnabled;
        }
        return m_classificationEnabled.booleanValue();
    }
    
    public boolean isExpiredEntriesReportEnabled() throws BridelinException {
        if (m_expiredReportsEnabled == null) {
            m_expiredReportsEnabled = hasAbility(ClassificationManager.ABILITY_TO_RUN_EXPIRED_ENTRIES_REPORT_NAME);
        }
        return m_expiredReportsEnabled.booleanValue();
    }
    
    public boolean isReportsEnabled() throws BridelinException {
        if (m_canRunReports == null) {
            // Either reports ability enables the reports feature.
            m_canRunReports = hasAbility("XY_ABILITY_TO_RUN_REPORTS") || hasAbility("XY_ABILITY_TO_RUN_REPORTS_ALL");
        }
        return m_canRunReports.booleanValue();
    }
    
    public boolean isExportEnabled() throws BridelinException {
        if (m_canExport == null) {
            // The two abilities are looked up directly here rather than through hasAbility.
            Ability l_exportAbility = RolesManager.findAbility("XY_ABILITY_TO_EXPORT", m_action.getVServer(), m_action.getContext());
            Ability l_exportAllAbility = RolesManager.findAbility("XY_ABILITY_TO_EXPORT_ALL", m_action.getVServer(), m_action.getContext());
            // Either export ability is enough.
            m_canExport = (m_action.getContext().hasAbility(l_exportAbility, m_action.getContext()) || m_action.getContext().hasAbility(l_exportAllAbility, m_action.getContext()));
        }
        return m_canExport.booleanValue();
    }
    
    public boolean isRecordManagementMenuEnabled() throws BridelinException {
        if (m_canViewRMMenu == null) {
            // The order matters because of short-circuiting. Ticket users are rejected before the
            // records management switch or any admin ability is consulted.
            m_canViewRMMenu = ! isPrivateGroupUser() && isRmEnabled() && canViewRMAdminOptions();
        }
        return m_canViewRMMenu;
    }
     
    public boolean isPrivateGroupUser() {
        if(m_privateGroupUser == null) {
            // A user counts as a private group user exactly when the action's user base is using a
            // ticket.
            m_privateGroupUser = Ticket.isUsingTicket(m_action.getUserBase());
        }
        return m_privateGroupUser;
    }
    
    public boolean isContactListsEnabled() {
        if (m_isContactListsEnabled == null) {
             m_isContactListsEnabled = Parameters.isContactListsEnabled();
        }
        return m_isContactListsEnabled.booleanValue();
    }
    
    public boolean isWFTasksEnabled() {
        if(m_canViewTasks == null) {
            // The decision is delegated to the workflow UI security manager using the action's
            // context.
            m_canViewTasks = WorkflowUISecurityManager.canViewMyTasksPage(m_action.getContext());
        }
        return m_canViewTasks;
    }
    
    public boolean isFinalDispositionEnabled() throws BridelinException {
        if (m_finalDispositionEnabled == null) {
            m_finalDispositionEnabled = hasAbility("XY_ABILITY_TO_TRIGGER_FINAL_DISPOSITION");
        }
        return m_finalDispositionEnabled.booleanValue();
    }
    
    public boolean isRetentionEnabled() throws BridelinException {
        if(m_canManageRetention == null) {
            // This needs view access plus at least one of create or modify. For example, a user
            // with create and modify but no view gets false.
            m_canManageRetention = (hasAbility( ClassificationManager.ABILITY_TO_CREATE_RETENTION_SCHEDULES_NAME )
                                 || hasAbility( ClassificationManager.ABILITY_TO_MODIFY_RETENTION_SCHEDULES_NAME ) ) 
                                  && hasAbility( ClassificationManager.ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME );
        }
        return ( m_canManageRetention.booleanValue() );
    }
    
    public boolean isDocClassesEnabled() throws BridelinException {
        if(m_isDocClassesEnabled == null) {
            // This depends on isClassificationEnabled, so both switches and at least one
            // classification ability must hold before create or modify document classes is
            // checked.
            m_isDocClassesEnabled = isClassificationEnabled()
                && ( hasAbility( ClassificationManager.ABILITY_TO_CREATE_DOCUMENT_CLASSES_NAME )
                || hasAbility( ClassificationManager.ABILITY_TO_MODIFY_DOCUMENT_CLASSES_NAME ) );
        }
        return m_isDocClassesEnabled.booleanValue();
    }
       
    public boolean isCreateRecordEnabled() throws BridelinException {
        if (m_isCreateRecordEnabled == null) {
            // This is the same ability canMakeEntryRecord and the record creation checks use, but
            // cached separately.
            m_isCreateRecordEnabled = hasAbility("XY_ABILITY_TO_CREATE_RECORDS");
        }
        return m_isCreateRecordEnabled;
    }
    
    /**
     * Not cached, because the answer depends on the entry. Only files outside the records
     * management space, on a server with records management on, can be made into records.
     */
    public boolean canMakeEntryRecord(FileSystemEntry p_entry) throws BridelinException {
        return ( WebviewRMUtil.isRecordsManagementEnabled( p_entry.getVirtualServer() ) 
                        && ! WebviewRMUtil.isRecordManagementSpace(p_entry)
                        && ( p_entry instanceof FileSystemFile )
                        && hasAbility( "XY_ABILITY_TO_CREATE_RECORDS" ) );
    }

    public boolean isWikiEnabled() throws BridelinException {
        if (m_isWikiEnabled == null) {
            m_isWikiEnabled = hasAbility("XY_ABILITY_TO_CREATE_WIKI");
        }
        return m_isWikiEnabled;
    }

    public boolean canCreateDropBox() throws BridelinException {
        if (m_canCreateDropBox == null) {
            // DropBox makes the decision itself from the context and virtual server.
            m_canCreateDropBox = DropBox.canCreateDropBox(m_action.getContext(), m_action.getVServer());
        }
        return m_canCreateDropBox.booleanValue();
    }

    /********************************************************************************************************************************
    * Check ...
    * <ol>
    *   <li>if classification is enabled in the system and for the entry's virtual server
    *   <li>if the current user has the ability to view document classes
    *   <li>if the entry is writeable and the current user has the ability to classify files or directories,
    *       depending on the type of the entry
    * </ol>
    *
    * @param  p_entry The entry to check
    * @return true if the user can classify the passed in entry
    *******************************************************************************************************************************/
    public boolean isClassifiable( FileSystemEntry p_entry ) throws BridelinException {

        // Starts as false, so every failed gate below leaves the method returning false.
        boolean l_canClassifyEntry = false;
        
        //check to see if classification is enabled and functioning in the system, then if the user has the
        //proper group ability
        //also check the vserver parameter
        if(Parameters.isClassificationEnabled()
            && ClassificationManager.isClassificationEnabled(p_entry.getVirtualServer()) ){
            // Viewing document classes is a precondition for classifying anything.
            boolean l_canViewDocClasses = hasAbility( ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME );
            if( l_canViewDocClasses ) {
                //Make sure the entry is writeable here.
                if(m_action.getContext().isEntryWriteable( p_entry ) ) {
                    //first check to make sure that the ability is within the context
                    if(p_entry instanceof FileSystemFile) {
                        // Files need the classify-files ability.
                        l_canClassifyEntry = hasAbility( ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME );
                    }
                    // This test runs after the file test and assigns the same variable, so for a
                    // directory its result is what is returned.
                    if(p_entry instanceof FileSystemDirectory) {
                        l_canClassifyEntry = hasAbility( ClassificationManager.ABILITY_TO_CLASSIFY_DIRECTORIES_NAME );
                    }
                }
            }
        }
        return ( l_canClassifyEntry );
    }
    
    public boolean canUserClassifyAnything() throws BridelinException {
        if( m_canUserClassifyAnything == null ) {
            //See if the user has any of the abilities to classify entries
            m_canUserClassifyAnything = hasAbility( ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME )
                || hasAbility( ClassificationManager.ABILITY_TO_CLASSIFY_DIRECTORIES_NAME )
                || hasAbility( ClassificationManager.ABILITY_TO_SET_ALLOWED_DOCUMENT_CLASSES_NAME );
        }
        return( m_canUserClassifyAnything.booleanValue() );
    }

    public boolean canUserAdminWorkflows() throws BridelinException {
        if ( m_canAdminWorkflows == null ) {
            WorkflowSecurityManager l_wfSecurityManager = m_action.getContext().getContextWorkflowSecurityManager();
            m_canAdminWorkflows = l_wfSecurityManager.canAdminWorkflows( m_action.getContext().getContextUser().getPrincipalID(), m_action.getContext() );
        }
        return( m_canAdminWorkflows.booleanValue() );
    }

    public boolean canUserUseWorkflows() throws BridelinException {
        if ( m_canUseWorkflows == null ) {
            WorkflowSecurityManager l_wfSecurityManager = m_action.getContext().getContextWorkflowSecurityManager();
            m_canUseWorkflows = l_wfSecurityManager.canUseWorkflows( m_action.getContext().getContextUser().getPrincipalID(), m_action.getContext() );
        }
        return( m_canUseWorkflows.booleanValue() );
    }

    /********************************************************************************************************************************
    * Check to see if we can set a retention on a specific entry. Checks to see if classification is
    * enabled, and if the user has ability to view and set retention policies.
    * @param p_entry The entry to check
    * @return true if the user can set retention policies on the passed in entry.
    *******************************************************************************************************************************/
    public boolean isRetentionable( FileSystemEntry p_entry ) throws BridelinException {
        // Starts as false, so every failed gate below leaves the method returning false.
        boolean l_canSetRetentionOnEntry = false;
        
        //check to see if classification is enabled and functioning in the system, then if the
        //entry is a file and the user has the ability to set retention schedules
        //also check the vserver parameter
        if(Parameters.isClassificationEnabled()
            && ClassificationManager.isClassificationEnabled(p_entry.getVirtualServer()) ){
            // Retention can only be set on files; directories fall through to false.
            if( (p_entry instanceof FileSystemFile) ) {
                boolean l_canViewRetentionSched = hasAbility( ClassificationManager.ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME );
                if( l_canViewRetentionSched ) {
                    //Make sure the user can change permissions on the entry here.
                    if(m_action.getContext().isEntryPermissionable( p_entry ) ) {
                        l_canSetRetentionOnEntry = hasAbility( ClassificationManager.ABILITY_TO_SET_RETENTION_SCHEDULES_NAME );
                    }
                }
            }
        }
        return ( l_canSetRetentionOnEntry );
    }

    /**
     * Not cached, because the answer depends on the entry. Viewing needs only read access, unlike
     * isRetentionable, which needs permission-changing rights.
     */
    public boolean isRetentionViewable( FileSystemEntry p_entry ) throws BridelinException {
        //check to see if classification is enabled and functioning in the system, then if the
        //entry is a readable file and the user has the ability to view retention schedules
        //also check the vserver parameter
        if (Parameters.isClassificationEnabled()
            && ClassificationManager.isClassificationEnabled(p_entry.getVirtualServer())
            && (p_entry instanceof FileSystemFile)
            && hasAbility(ClassificationManager.ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME)
            && m_action.getContext().isEntryReadable(p_entry)) {
            return true;
        }
        return false;
    }

    /********************************************************************************************************************************
    * Check to see if we can assign specific document classes to a folder. Checks to see if classification is
    * enabled, and if the user has ability to set allowed document classes.
    * @param p_entry The entry to check
    * @return true if the user can set document classes on the passed in entry.
    *******************************************************************************************************************************/
    public boolean isDocClassAssignable( FileSystemEntry p_entry ) throws BridelinException {
        // Starts as false, so every failed gate below leaves the method returning false.
        boolean l_canAssignDocClasses = false;
        
        //check to see if classification is enabled and functioning in the system, then if the
        //entry is a directory and the user has the ability to set allowed document classes
        //also check the vserver parameter
        if( Parameters.isClassificationEnabled()
            && ClassificationManager.isClassificationEnabled(p_entry.getVirtualServer()) ){
            boolean l_canViewDocClasses = hasAbility( ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME );
            if( l_canViewDocClasses ) {
                //Make sure the user can change permissions on the entry here.
                if(m_action.getContext().isEntryPermissionable( p_entry ) ) {
                    // Allowed document classes apply only to directories.
                    if( (p_entry instanceof FileSystemDirectory) ) {
                        l_canAssignDocClasses = hasAbility( ClassificationManager.ABILITY_TO_SET_ALLOWED_DOCUMENT_CLASSES_NAME );
                    }
                }
            }
        }
        return ( l_canAssignDocClasses );
    }

    /********************************************************************************************************************************
    * Check to see if the user can view document classes. Checks to see if classification is enabled,
    * and if the user has ability to view document classes.
    * @return true if the user can view document classes.
    *******************************************************************************************************************************/
    public boolean canViewDocClasses() throws BridelinException {
        if (m_canViewDocClasses == null) {
            // Set to false first so a disabled classification feature is cached as false and the
            // switches are not read again.
            m_canViewDocClasses = false;
            if(Parameters.isClassificationEnabled()
                && ClassificationManager.isClassificationEnabled(getAction().getVServer()) ){
                m_canViewDocClasses = hasAbility( ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME );
            }        
        }
        return( m_canViewDocClasses.booleanValue() );
    }
    /********************************************************************************************************************************
    * Check to see if the user can classify files - based on their permissions. Checks to see if classification is enabled,
    * and if the user has ability to classify files. Does not consider the entry as a whole.
    * @return true if the user can classify files.
    *******************************************************************************************************************************/
    public boolean canClassifyFiles() throws BridelinException {
        if(m_canClassifyFiles == null) {
            // Set to false first so a disabled classification feature is cached as false and the
            // switches are not read again.
            m_canClassifyFiles = false;
            if( Parameters.isClassificationEnabled()
                && ClassificationManager.isClassificationEnabled(getAction().getVServer()) ){
                // Classifying files also requires viewing document classes.
                m_canClassifyFiles = hasAbility( ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME )
                    && hasAbility( ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME );
            } 
        }
        return ( m_canClassifyFiles.booleanValue() );
    }
    /********************************************************************************************************************************
    * Check to see if the user can classify directories - based on their permissions. Checks to see if classification is enabled,
    * and if the user has ability to classify directories. Does not consider the entry as a whole.
    * @return true if the user can classify directories.
    *******************************************************************************************************************************/
    public boolean canClassifyFolders() throws BridelinException {
        if( m_canClassifyFolders == null ) {
            // Set to false first so a disabled classification feature is cached as false and the
            // switches are not read again.
            m_canClassifyFolders = false;
            if( Parameters.isClassificationEnabled()
                && ClassificationManager.isClassificationEnabled(getAction().getVServer()) ) {
                m_canClassifyFolders = hasAbility( ClassificationManager.ABILITY_TO_CLASSIFY_DIRECTORIES_NAME )
                    && hasAbility( ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME );
            }
        }
        return ( m_canClassifyFolders.booleanValue() );
    }
    /********************************************************************************************************************************
    * Check to see if the user can view retention policies - based on their permissions. Checks to see if classification is enabled,
    * and if the user has ability to view retention schedules.
    * @return true if the user can view the retention schedules in the system.
    *******************************************************************************************************************************/
    public boolean canViewRetentionSchedules() throws BridelinException  {
        if (m_canViewRetentionSchedules == null) {
            // Set to false first so a disabled classification feature is cached as false and the
            // switches are not read again.
            m_canViewRetentionSchedules = false;
            if( Parameters.isClassificationEnabled()
                && ClassificationManager.isClassificationEnabled(getAction().getVServer()) ){
                m_canViewRetentionSchedules = hasAbility( ClassificationManager.ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME );
            }        
        }
        return ( m_canViewRetentionSchedules.booleanValue() );
    }
    /********************************************************************************************************************************
    * Check to see if the user can set retention policies - based on their permissions. Checks to see if classification is enabled,
    * and if the user has ability to set and view retention schedules.
    * @return true if the user can set retention schedules on any entry in the system.
    *******************************************************************************************************************************/
    public boolean canSetRetentionSchedules() throws BridelinException  {
        if (m_canSetRetentionSchedules == null ) {
            // Set to false first so a disabled classification feature is cached as false and the
            // switches are not read again.
            m_canSetRetentionSchedules = false;
            if( Parameters.isClassificationEnabled()
                && ClassificationManager.isClassificationEnabled(getAction().getVServer()) ){
                // Setting retention schedules also requires viewing them.
                m_canSetRetentionSchedules = hasAbility( ClassificationManager.ABILITY_TO_SET_RETENTION_SCHEDULES_NAME )
                    && hasAbility( ClassificationManager.ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME );
            }        
        }
        return ( m_canSetRetentionSchedules.booleanValue() );
    }
    /********************************************************************************************************************************
    * Check to see if the user is able to set allowed document classes for a folder - based on their permissions. Checks to see if 
    * classification is enabled, and if the user has ability to set allowed document classes and view document classes.
    * @return true if the user can set allowed document classes.
    *******************************************************************************************************************************/
    public boolean canSetAllowedDocClasses() throws BridelinException {
        if( m_canSetAllowedDocClasses == null ) {
            // Set to false first so a disabled classification feature is cached as false and the
            // switches are not read again.
            m_canSetAllowedDocClasses = false;
            if( Parameters.isClassificationEnabled()
                && ClassificationManager.isClassificationEnabled(getAction().getVServer()) ){
                m_canSetAllowedDocClasses = hasAbility( ClassificationManager.ABILITY_TO_SET_ALLOWED_DOCUMENT_CLASSES_NAME )
                    && hasAbility( ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME );
            }        
        }
        return ( m_canSetAllowedDocClasses.booleanValue() );
    }
    /********************************************************************************************************************************
    * Determine if the user is able to Create a Series in the current folder. Use canCreateSeriesInParentEntry to determine
    * if a series can be created in a different parent folder.
    * @return true if the user can create a Series in the current folder in view.
    *******************************************************************************************************************************/
    public boolean canCreateSeriesInCurrentEntry() throws BridelinException {
        if( m_canCreateSeriesInCurrentEntry == null ) {
            // Cached against the action's current entry. Calling this after the action's entry
            // changes still returns the first answer.
            m_canCreateSeriesInCurrentEntry = canCreateSeriesInParentEntry( m_action.getEntry() );
        }
        return( m_canCreateSeriesInCurrentEntry.booleanValue() );
    }    
    /********************************************************************************************************************************
    * Determine if the user can Create a Series in the folder passed in.
    * @param p_entry The entry that the series is being created within.
    * @return true if the user can create a Series in the entry passed in, false if not.
    *******************************************************************************************************************************/
    public boolean canCreateSeriesInParentEntry( FileSystemEntry p_entry ) throws BridelinException {
        //Make sure that the folder being passed in is the records management top level folder.
        if( WebviewRMUtil.isRecordsManagementEnabled( p_entry.getVirtualServer() )
            && ( RecordsManager5015.getRMRootDirectory( p_entry.getVirtualServer() ).equals( p_entry.getName() ) ) ) {
            //Check for modify permissions on the current directory
            if(m_action.getContext().isEntryWriteable( p_entry ) ) {
                return( hasAbility( "XY_ABILITY_TO_CREATE_SERIES" ) );
            } 
        }
        return ( false );
    }
    
    /********************************************************************************************************************************
    * Determine if the user is able to create a Record Category in the current folder - based on the folder selected.
    * Returns True if the current folder is a series directory and the user can write to the folder and has the ability 
    * to to create record categories. False otherwise.
    * @return true if the user is able to create a record category within the current folder.
    *******************************************************************************************************************************/
    public boolean canCreateRecordCategoryInCurrentEntry() throws BridelinException {
        if ( m_canCreateRecordCategoryInCurrentEntry == null ) {
            // Cached against the action's current entry at the first call.
            m_canCreateRecordCategoryInCurrentEntry = canCreateRecordCategoryInParentEntry(m_action.getEntry());
        }
        return m_canCreateRecordCategoryInCurrentEntry;
    }
    /********************************************************************************************************************************
    * Determine if the user is able to create a Record Category in the current folder - based on the entry (folder) passed in.
    * Returns True if the folder passed in is a series directory and the user can write to the folder and has the ability 
    * to to create record categories. False otherwise.
    * @param p_entry The series folder to create the record category in.
    * @return true if the user is able to create a record category within the passed in entry.
    *******************************************************************************************************************************/
    public boolean canCreateRecordCategoryInParentEntry(FileSystemEntry p_entry) throws BridelinException {
        
        // Record categories can only be created inside a series.
        if(WebviewRMUtil.isRecordsManagementEnabled(p_entry.getVirtualServer())
                && ( WebviewRMUtil.isSeries( p_entry) ) ) {
            if(m_action.getContext().isEntryWriteable( p_entry ) ) {
                return( hasAbility( "XY_ABILITY_TO_CREATE_RECORD_CATEGORIES" ) );
            }
        }
        return ( false );
    }
    /********************************************************************************************************************************
    * Determine if the user can create a Record Folder in the current entry (hopefully a record category, but its not determined here).
    * Returns True if the folder passed in is a record category directory and the user can write to the folder and has the 
    * ability to create a record folder. False otherwise.
    * @return true if the user is able to create a record folder within the current folder.
    *******************************************************************************************************************************/
    public boolean canCreateRecordFolderInCurrentEntry() throws BridelinException {
        if(m_canCreateRecordFolderInCurrentEntry == null) {
            // Cached against the action's current entry at the first call.
            m_canCreateRecordFolderInCurrentEntry = canCreateRecordFolderInParentEntry( m_action.getEntry() );
        }
        return( m_canCreateRecordFolderInCurrentEntry );
    }

    /********************************************************************************************************************************
    * Determine if the user can create a Record Folder in the entry passed in (hopefully a record category, but its not determined here).
    * Returns True if the folder passed in is a record category directory and the user can write to the folder and has the 
    * ability to create a record folder. False otherwise.
    * @param p_entry The record category folder to create the record folder in.
    * @return true if the user can create a record folder within the passed in folder.
    *******************************************************************************************************************************/
    public boolean canCreateRecordFolderInParentEntry(FileSystemEntry p_entry) throws BridelinException {
        
        // Record folders can only be created inside a record category.
        if(WebviewRMUtil.isRecordsManagementEnabled(p_entry.getVirtualServer())
            && WebviewRMUtil.isRecordCategory(p_entry)) {
            if(m_action.getContext().isEntryWriteable( p_entry ) ) {
                return(hasAbility( "XY_ABILITY_TO_CREATE_RECORD_FOLDERS" ) );
            }
        }
        return ( false );
    }
    
    
    /********************************************************************************************************************************
    * Determine if the user can create a Record in the current entry (hopefully a record folder, but its not determined here).
    * Returns True if the folder passed in is a record folder directory and the user can write to the folder and has the 
    * ability to create records. False otherwise.
    * @return true if the user is able to create a record within the current entry.
    *******************************************************************************************************************************/
    public boolean canCreateRecordInCurrentEntry() throws BridelinException {
        if (m_canCreateRecordInCurrentEntry == null) {
            // Cached against the action's current entry at the first call.
            m_canCreateRecordInCurrentEntry = canCreateRecordInParentEntry( m_action.getEntry() );
        }
        return m_canCreateRecordInCurrentEntry.booleanValue();
    }

    /********************************************************************************************************************************
    * Determine if the user can create a Record in the entry passed in (hopefully a record folder, but its not determined here).
    * Returns True if the folder passed in is a record folder directory and the user can write to the folder and has the 
    * ability to create a record. Also takes into account the parent folder(s) and whether or not 
    * records can be created there. False otherwise.
    * @param p_entry The record folder to create the record within.
    * @return true if the user can create a Record within the entry passed in.
    *******************************************************************************************************************************/
    public boolean canCreateRecordInParentEntry(FileSystemEntry p_entry) throws BridelinException {
        // Because && binds tighter than ||, the middle test reads as either (a record folder in
        // which RMUpload allows record creation) or (a record category). The directory cast runs
        // only after isRecordFolder is true. Records management must be on, and write access and
        // the create-records ability are required in every case.
        return WebviewRMUtil.isRecordsManagementEnabled(p_entry.getVirtualServer())
                && ( WebviewRMUtil.isRecordFolder(p_entry)
                        && RMUpload.isCreateRecordEnabledInFolder( (FileSystemDirectory)p_entry, m_action.getContext() )
                    || ( WebviewRMUtil.isRecordCategory( p_entry) ) )
                        && m_action.getContext().isEntryWriteable( p_entry ) && hasAbility( "XY_ABILITY_TO_CREATE_RECORDS" );
    }
        
    /********************************************************************************************************************************
    * Determine if the user can create a Record/Record Folder transfer-in in the current entry (hopefully a record category, but its not determined here).
    * Returns True if the user can create (i.e. transfer-in) records in this entry or if the user can create (i.e. transfer-in) record
    * folders in this entry.
    * False otherwise.
    * @return true if the user is able to transfer in a record or record folder within the current entry.
    *******************************************************************************************************************************/
    public boolean canRMTransferInCurrentEntry() throws BridelinException {
        if (m_canRMTransferIn == null) {
            // Cached against the action's current entry at the first call.
            m_canRMTransferIn = canRMTransferInParentEntry( m_action.getEntry() );
        }
        return m_canRMTransferIn.booleanValue();
    }

    /********************************************************************************************************************************
    * Determine if the user can create a Record/Record Folder transfer-in in the entry passed in (hopefully a record category, but its not determined here).
    * Returns True if the user can create (i.e. transfer-in) records in the entry passed in or if the user can create (i.e. transfer-in) record
    * folders in the entry passed in.
    * False otherwise.
    * @param p_entry The record category or record folder to create the record within.
    * @return true if the user can transfer in a Record / Record Folder within the parent folder (folder, record category) passed in.
    *******************************************************************************************************************************/
    public boolean canRMTransferInParentEntry(FileSystemEntry p_entry) throws BridelinException {
        // Transfer-in is allowed where either a record or a record folder could be created. A
        // record category can satisfy both tests.
        return ( canCreateRecordInParentEntry(p_entry) ) 
                        || ( canCreateRecordFolderInParentEntry(p_entry) );
    }


    /********************************************************************************************************************************
    * Determine if the user can modify the RM object - type - based on the top level folder's permissions (the object passed in). 
    * @param p_entry the RM object/directory within existing RM space.
    * @return true if the user is able to modify the passed in RM object.
    *******************************************************************************************************************************/
    public boolean canModifyRMObject(FileSystemEntry p_entry) throws BridelinException {
        
        boolean l_canModifyRMObject = false;
        // Only entries inside the records management space are considered. Anything else stays
        // false.
        if(WebviewRMUtil.isRecordsManagementEnabled(p_entry.getVirtualServer())
                && ( WebviewRMUtil.isRecordManagementSpace(p_entry) ) ) {
            if(m_action.getContext().isEntryWriteable( p_entry ) ) {
                // The first matching type wins, in the order series, category, folder, record. An
                // entry of none of these types stays false even when writeable.
                if( WebviewRMUtil.isSeries(p_entry) ) {
                    l_canModifyRMObject = hasAbility( "XY_ABILITY_TO_MODIFY_SERIES" );
                } else if( WebviewRMUtil.isRecordCategory(p_entry) ){
                    l_canModifyRMObject = hasAbility( "XY_ABILITY_TO_MODIFY_RECORD_CATEGORIES" );
                } else if( WebviewRMUtil.isRecordFolder(p_entry) ) {
                    l_canModifyRMObject = hasAbility( "XY_ABILITY_TO_MODIFY_RECORD_FOLDERS" );
                } else if( WebviewRMUtil.isRecord(p_entry) ) {
                    l_canModifyRMObject = hasAbility( "XY_ABILITY_TO_MODIFY_RECORDS" );
                } 
            }
        }
        return ( l_canModifyRMObject );
    }    

    
    /********************************************************************************************************************************
    * Determine if the user can supersede the record - based on their permissions and the record's document class. Checks
    * if the supersede property exists and if the user has ability to modify records and if the user can write to the record.
    * @param p_entry to determine if it can be superseded.
    * @return true if the user is able to supersede the record.
    *******************************************************************************************************************************/
    public boolean canSupersedeRecord(FileSystemEntry p_entry) throws BridelinException {
        if ( WebviewRMUtil.isRecordsManagementEnabled(p_entry.getVirtualServer())
                && ( WebviewRMUtil.isRecord(p_entry) ) ) {
            if ( m_action.getContext().isEntryWriteable( p_entry ) ) {
                // Besides the modify-records ability, the record's document class must define a
                // superseding property. A null result means superseding is not possible.
                return( hasAbility( "XY_ABILITY_TO_MODIFY_RECORDS" ) 
                        && WebviewRMUtil.getSupersedingProperty( p_entry.getDocumentClass(), m_action.getContext() ) != null );
            } 
        }
        
        return false;
    }
    
    /********************************************************************************************************************************
    * Determine if the user can create a new version of a record. The rationale is a new electronic file is submitted and the current
    * electronic file is put aside. Basically the user is transferring a new record in. Checks if the user can transfer in a record
    * to the parent folder (i.e. upload ability), and if the record is an electronic record.
    * @param p_entry to determine if the user can create a record version.
    * @return true if the user is able to create a new version of the record.
    *******************************************************************************************************************************/
    public boolean canCreateRecordVersion(FileSystemEntry p_entry) throws BridelinException {
        VirtualServer p_vserv = p_entry.getVirtualServer();
        final String fileName = p_entry.getName();
        // The parent folder is found from the entry's full name. A new version is allowed only
        // where a record could be created in that parent.
        final String parentDirName = FileSystemUtil.getParentFullName(fileName);
        FileSystemEntry l_parentDir = FileSystem.findEntry(p_vserv, parentDirName, false, m_action.getContext());
        
        // isElectronicRecord is tested first, so the parent check runs only for electronic
        // records.
        return  (WebviewRMUtil.isElectronicRecord(p_entry) && canCreateRecordInParentEntry(l_parentDir));
    }

    /**
     * Indicate whether records management is enabled, the current entry is in the
     * records management space and the user can create records.
     */
    public boolean isRMEmailEnabled() throws BridelinException {
        if (m_rmEmailEnabled == null) {
            // This reads the records management and space flags from the action rather than from
            // isRmEnabled, so it does not share that cache.
            m_rmEmailEnabled = m_action.isRMEnabled() && m_action.isRMSpace() && hasAbility("XY_ABILITY_TO_CREATE_RECORDS");
        }
        return m_rmEmailEnabled.booleanValue();
    }

    public boolean canViewRMSpace() {
        // Not cached; each call asks the action whether the user can read the records management
        // root.
        return m_action.canUserRead(RecordsManager5015.getRMRootDirectory(m_action.getVServer()));
    }

    /**
     * Every call does a fresh lookup and nothing is cached here. An ability name unknown to the
     * virtual server gives false rather than an error.
     */
    public boolean hasAbility(String p_abilityName) throws BridelinException {
        Ability l_ability = RolesManager.findAbility(p_abilityName, m_action.getVServer(), m_action.getContext());
        if(l_ability != null) {
            return(m_action.getContext().hasAbility(l_ability, m_action.getContext()));
        }
        return false;
    }
    
    protected BridelinAction getAction() {
        return m_action;
    }
    
    private boolean canViewRMAdminOptions() throws BridelinException {
        if ( m_canViewRMAdminOptions == null ) {
            // Holding any one of these administrative abilities is enough to show the records
            // management admin options. This is used only by isRecordManagementMenuEnabled.
            m_canViewRMAdminOptions = hasAbility(RolesManager.ABILITY_TO_MANAGE_ROLES_NAME)
                                    || hasAbility("XY_ABILITY_TO_EDIT_RECORD_TEMPLATE_DOCUMENT_CLASS")
                                    || hasAbility("XY_ABILITY_TO_EDIT_EMAIL_RECORD_TEMPLATE_DOCUMENT_CLASS")
                                    || hasAbility("XY_ABILITY_TO_EDIT_RECORD_FOLDER_TEMPLATE_DOCUMENT_CLASS")
                                    || hasAbility("XY_ABILITY_TO_EDIT_RECORD_CATEGORY_TEMPLATE_DOCUMENT_CLASS")
                                    || hasAbility("XY_ABILITY_TO_EDIT_ACCEDE_TEMPLATE_DOCUMENT_CLASS")
                                    || hasAbility("XY_ABILITY_TO_EXPORT")
                                    || hasAbility("XY_ABILITY_TO_EXPORT_ALL")
                                    || hasAbility("XY_ABILITY_TO_MODIFY_DISPOSITION_RULES")
                                    || hasAbility("XY_ABILITY_TO_CREATE_DISPOSITION_RULES")
                                    || hasAbility("XY_ABILITY_TO_RUN_REPORTS")
                                    || hasAbility("XY_ABILITY_TO_RUN_REPORTS_ALL");
        }
        return m_canViewRMAdminOptions;
    }
    
    /**
     * Set once in the constructor; every check reads the virtual server, context and entry through
     * it.
     */
    private BridelinAction m_action = null;
    
    
    // all our abilities
    private Boolean m_isRMEnabled = null;
    /**
     * The fields below are the per-instance caches. Null means not yet computed, and TRUE or FALSE
     * is the fixed answer from then on.
     */
    private Boolean m_manageRolesEnabled = null;
    private Boolean m_dispositionEnabled = null;
    private Boolean m_canRunReports = null;
    private Boolean m_canExport = null;
    private Boolean m_canViewRMMenu = null;
    private Boolean m_privateGroupUser = null;
    private Boolean m_canViewRMAdminOptions = null;
    private Boolean m_isContactListsEnabled = null;
    private Boolean m_classificationEnabled = null;
    private Boolean m_expiredReportsEnabled = null;
    private Boolean m_canViewTasks = null;
    private Boolean m_canManageRetention = null;
    private Boolean m_isDocClassesEnabled = null;
    private Boolean m_isWikiEnabled = null;
    private Boolean m_subscriptionsEnabled = null;
    private Boolean m_finalDispositionEnabled = null;
    private Boolean m_isCreateRecordEnabled = null;
    private Boolean m_canCreateSeriesInCurrentEntry = null;
    private Boolean m_canCreateRecordCategoryInCurrentEntry = null;
    private Boolean m_canCreateRecordFolderInCurrentEntry = null;
    private Boolean m_canCreateRecordInCurrentEntry = null;
    private Boolean m_canRMTransferIn = null;
    private Boolean m_rmEmailEnabled = null;
    private Boolean m_canUserClassifyAnything = null;
    private Boolean m_canViewDocClasses = null;
    private Boolean m_canClassifyFiles = null;
    private Boolean m_canClassifyFolders = null;
    private Boolean m_canSetAllowedDocClasses = null; 
    private Boolean m_canViewRetentionSchedules = null;
    private Boolean m_canSetRetentionSchedules = null;
    private Boolean m_canAdminWorkflows = null;
    private Boolean m_canUseWorkflows = null;
    private Boolean m_canCreateDropBox = null;
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/UiAbilities.java#1 $");
    }
}
