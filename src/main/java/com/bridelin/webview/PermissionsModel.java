/*
 * Backs a permissions screen for one file-system entry. It keeps a list of PermissionState rows,
 * which it seeds either from the entry's access control list or from a list of requested principal
 * IDs. It validates those rows and writes them back, either entry by entry or through the batch
 * executor. ACL reads and sharing writes run between enterAdminState and leaveAdminState, which
 * swap the context's security manager for the admin one and must be called in pairs; m_secMgr
 * holds the caller's manager in between. The ACL is read once and cached, so getACE and
 * getCurrentState work on that snapshot. Results come back as "success"/"error" strings, with the
 * message stored through setErrorMessageInternal.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.ContactList;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.GrantedAccessBase;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.batchedProcessing.LargeOperationResult;
import com.bridelin.storageServer.api.batchedProcessing.LargeOperationsExecutor;
import com.bridelin.storageServer.api.batchedProcessing.PermissionChangeDefinition;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.EntryNotFoundException;
import com.bridelin.webui.WUIPermissions;
import com.bridelin.webui.WebuiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class PermissionsModel extends ModelBase
{
	static{ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/PermissionsModel.java#1 $");}


	public static final String OVERRIDE_PERMS = "override";
	private String m_entryName;
	/**
	 * Non-null only between enterAdminState and leaveAdminState, and it also serves as the pairing
	 * flag for those two calls.
	 */
	private FileSystemSecurityManager6 m_secMgr;
	/**
	 * May be null: setPermissionsForSharingBatchwise clears it after a batch run. Some methods
	 * guard against null, while setPermissionsBatchwise, setPermissionsForAdmin, removePermission
	 * and removePermissionBatchwise assume a list is present.
	 */
	private List<PermissionState> m_permissionState;
	/**
	 * Filled lazily by getACL and never reset here, so ACL changes made after the first read are
	 * not seen by getACE or getCurrentState.
	 */
	private List<AccessControlEntry> m_acl;
	/**
	 * Assigned only by seedFromPrincipalIDs and stays null until that method runs.
	 */
	private List<Principal> m_usersAlreadyOnACL;

	public PermissionsModel()
	{
		super();
	}

	public PermissionsModel(String p_entry, List<PermissionState> p_permissions)
	{
		super();
		setEntryName(p_entry);
		setPermissionState(p_permissions);
	}

	public String getEntryName() { return m_entryName; }

	public void setEntryName(String p_entryName) { m_entryName = p_entryName; }

	public FileSystemEntry getEntry()
	throws BridelinException
	{
		// May return null; seedFromEntry and setPermissionsForSharing check for that.
		return FileSystem.findEntry(getVServer(), getEntryName(), false, getContext());
	}

	public void seedFromEntry()
	throws BridelinException
	{
		// The system-principal switches are read once up front so that every ACE in the loop is
		// filtered against the same setting.
		boolean l_allowPublic = allowPublic();
		boolean l_allowAuth = allowAuth();
		try
		{
			// The admin security manager is installed before the entry is looked up and its ACL
			// read; the finally block puts the caller's manager back.
			enterAdminState();

			// Construct a state object for each ACE
			FileSystemEntry l_entry = getEntry();
			// A missing entry gives an empty ACL, so the state becomes an empty list rather than
			// staying unchanged.
			AccessControlEntry[] l_acl = l_entry != null ? WUIPermissions.getSortedACEs(l_entry, getContext()) : new AccessControlEntry[0];
			List<PermissionState> l_state = new ArrayList<PermissionState>(l_acl.length);
			for (AccessControlEntry l_ace : l_acl)
			{
				String l_idString = l_ace.getPrincipalID();
				// Ordinary principals are always kept, while the public and authenticated
				// pseudo-principals are kept only when allowed. For example, with mode 2 an
				// ALL_PRINCIPALS@PUBLIC ACE is dropped and an AUTHENTICATED@PUBLIC one is kept.
				if ((!isPublicPrincipal(l_idString) && !isAuthPrincipal(l_idString)) ||
				(isPublicPrincipal(l_idString) && l_allowPublic) ||
				(isAuthPrincipal(l_idString) && l_allowAuth))
				{
					// Each row is built from the ACE together with this model's inheriting flag
					// and create-folder mode.
					l_state.add(new PermissionState(l_ace, isInheritingPermissions(), getCreateFolderMode()));
				}
			}
			setPermissionState(l_state);
		}
		catch (Exception l_ex)
		{
			// Load failures are logged and swallowed; setPermissionState is never reached then, so
			// the earlier state list stays in place.
			WebviewUtil.log("PermissionsModel:106", "Failed to load permissions state", l_ex);
		}
		finally
		{
			leaveAdminState();
		}
	}

	/**
	 * Rebuilds the state list in the order of the requested IDs. Where the current list already
	 * has a row for an ID, that row is reused, so edits made on screen survive a re-seed.
	 */
	public void seedFromPrincipalIDs(List<String> p_principalIDs, boolean p_includeUsersOnACL)
	throws BridelinException
	{
        boolean l_allowPublic = allowPublic();
        boolean l_allowAuth = allowAuth();

		// Principals already on the ACL are always recorded in m_usersAlreadyOnACL;
		// p_includeUsersOnACL decides whether they also get a state.


		m_usersAlreadyOnACL = new ArrayList<Principal>();
		List<PermissionState> l_newStates = new ArrayList<PermissionState>(p_principalIDs.size());

		List<String> l_emails = new ArrayList<String>();

		for (String l_id : p_principalIDs)
		{
			// Looked up before any branching, so every path below can keep an existing row instead
			// of creating a new one.
			PermissionState l_state = getStateForPrincipal(l_id);

			AccessControlEntry l_ace = getACE(l_id);
			if (l_ace != null)
			{
			    // When p_includeUsersOnACL is false and no earlier row exists, l_state stays null
			    // and the principal is left out of the new list. An earlier row is kept either
			    // way.
			    if (p_includeUsersOnACL && l_state == null){
                    l_state = new PermissionState(l_ace, false, getCreateFolderMode());
                }
                 // Recorded for every ID found on the ACL, whether or not a row is produced for
                 // it.
                 m_usersAlreadyOnACL.add(PrincipalManager.findPrincipal(l_id));
			}
			else
			{
				Principal l_principal = PrincipalManager.findPrincipal(l_id);
				if (l_principal == null)
				{
					// Public or authenticated IDs that are allowed become VIEWER rows. Disallowed
					// ones are dropped, even if a row for them already existed. Any other
					// unresolvable ID is treated as an email address.
					if ((isPublicPrincipal(l_id) && l_allowPublic) || (isAuthPrincipal(l_id) && l_allowAuth))
					{
						if (l_state == null)
						{
							l_state = new PermissionState(PermissionState.PermissionType.VIEWER);
							l_state.setPrincipalID(l_id);
						}
					}
					else if (isPublicPrincipal(l_id) || isAuthPrincipal(l_id))
					{
						// Security settings override the request; remove this state
						l_state = null;
					}
					else
					{
					  // not a valid user, so assume an email address
					  l_emails.add( l_id );
	 			    }
				}
				else if (l_state == null)
				{
					// A resolved principal with no earlier row defaults to VIEWER.
					l_state = new PermissionState(PermissionState.PermissionType.VIEWER);
					l_state.setPrincipalID(l_id);
				}
			}

			if (l_state != null) l_newStates.add(l_state);
		}
		if( ! l_emails.isEmpty() )
		{
	 	  // Reusing the earlier email row keeps whatever permission type the user chose for it.
	 	  PermissionState l_emailState = getEmailState();
		  if( l_emailState == null )
		  {
			  l_emailState = new PermissionState( PermissionState.PermissionType.VIEWER );
		  }
		  // The address list is replaced, not appended to, so addresses from an earlier seed that
		  // are not requested again are dropped.
		  l_emailState.setEmailAddress( l_emails.toArray( new String[l_emails.size()] ) );
		  l_newStates.add( l_emailState );
		}

		setPermissionState(l_newStates);
	}

	public boolean isValid()
	{
		// A null list counts as valid; on the first bad row the error message is already set when
		// false is returned.
		return isValidUserList(getPermissionState());
	}

	public boolean getHasNullPrincipal()
	{
		List<PermissionState> l_stateList = getPermissionState();
		if (l_stateList != null)
		{
			for (PermissionState l_state : l_stateList)
			{
				// An empty or null principal ID marks a row for a ticket still to be created, as
				// getDisplayName and getTypeDisplay show.
				if (l_state.getPrincipalID() == null || "".equals(l_state.getPrincipalID()))
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean getHasNonNullPrincipal()
	{
		if (getPermissionState() != null)
		{
			for (PermissionState l_state : getPermissionState())
			{
				if (l_state.getPrincipalID() != null && !"".equals(l_state.getPrincipalID())  ){
					return true;
				}
			}
		}
		return false;
	}

	public boolean getAnyRemovable()
	{
		return true;
	}

	/**
	 * Built fresh from the cached ACL rather than from the edited rows. With no ACE it returns a
	 * default state carrying only the ID, and it returns null when loading the ACL fails.
	 */
	public PermissionState getCurrentState(String p_principalID)
	{
		try
		{
			AccessControlEntry l_ace = getACE(p_principalID);
			if (l_ace != null)
			{
				return new PermissionState(l_ace, false, getCreateFolderMode());
			}
			else
			{
				PermissionState l_failOver = new PermissionState();
				l_failOver.setPrincipalID(p_principalID);
				return l_failOver;
			}
		}
		catch (BridelinException l_exBridelin)
		{
			WebviewUtil.log("PermissionsModel:163", "Failure determining current state (" + getEntryName() + ", " + p_principalID + ")", l_exBridelin);
			return null;
		}
	}

	public AccessControlEntry getACE(String p_principalID)
	throws BridelinException
	{
		// Linear scan of the cached ACL using exact string equality; the first match wins.
		List<AccessControlEntry> l_acl = getACL();
		for (AccessControlEntry l_ace : l_acl)
		{
			if (l_ace.getPrincipalID().equals(p_principalID))
			{
				return l_ace;
			}
		}
		return null;
	}

	public String getDisplayName(String p_principalID)
	{
		try
		{
			// The OWNER@PUBLIC pseudo-ID is resolved to the entry's real owner before the lookups
			// below, then wrapped with OWNER_FORMAT at the end.
			boolean l_isOwnerEntry = "OWNER@PUBLIC".equals(p_principalID);

			String l_idToFind = l_isOwnerEntry ? getEntry().getEntryOwnerPrincipalID() : p_principalID;

			String l_displayName = "";

			// The empty-ID row gets the create-ticket label, filled in with the entry's base name.
			if(p_principalID==null || "".equals(p_principalID))
			{
				l_displayName = getText("XM_LABEL_CREATE_TICKET", new String[]{FileSystemUtil.getBaseName(getEntryName())});
			}
			else if ("ALL_PRINCIPALS@PUBLIC".equals(l_idToFind))
			{
				l_displayName  = getText("PUBLIC");
			}
			else if ("AUTHENTICATED@PUBLIC".equals(l_idToFind))
			{
				l_displayName  = getText("AUTHENTICATED");
			}
			else if ("NO_USER@PUBLIC".equals(l_idToFind))
			{
				l_displayName  = getText("USER_NO_USER");
			}
			else
			{
				Principal l_thisPrincipal = findPrincipal(l_idToFind);
				// Tested before Group, so a principal that is a GrantedAccessBase takes this
				// branch even if it would also match a later test.
				if (l_thisPrincipal instanceof GrantedAccessBase)
				{
					// URI ID of the owner of what the GrantedAccessBase represents (check against current user)
					String l_listOwnerID = ((GrantedAccessBase)l_thisPrincipal).getOwnerID();
					if (l_listOwnerID != null)
					{
						// Human-readable URI ID of the owner
						String l_listOwnerName = findPrincipal(l_listOwnerID).getID();

						// If the current user owns the list, only its name is shown; otherwise
						// OWNER_FORMAT-style text names the other owner by ID, such as owner "bob"
						// with list "Team" rendered through XM_SOMEONE_ELSES_PRIVATE_GROUP.
						if (getUserBase().getPrincipalID().equals(l_listOwnerID))
						{
							l_displayName = l_thisPrincipal.getDisplayName();
						}
						else
						{
							String[] l_args = {l_listOwnerName, l_thisPrincipal.getDisplayName()};
							l_displayName = getText("XM_SOMEONE_ELSES_PRIVATE_GROUP", l_args);
						}
					}
					else
					{
						// No owner ID, so only the display name is shown
						l_displayName = l_thisPrincipal.getDisplayName();
					}
				}
				else if(l_thisPrincipal instanceof Group)
				{
					l_displayName = l_thisPrincipal.getDisplayName();
				}
				else if (l_thisPrincipal == null)
				{
					// An unresolvable ID is shown raw; for the owner row that is the resolved
					// owner ID, not the pseudo-ID.
					if (l_isOwnerEntry)
					{
						l_displayName = l_idToFind;
					}
					else
					{
						l_displayName = p_principalID;
					}
				}
				else
				{
					l_displayName = l_thisPrincipal.getDisplayName();

					// A user named "Ann Lee" with ID "alee" shows as "Ann Lee  (alee)"; an empty
					// name shows "alee" alone.
					if(l_displayName.equals(""))
						l_displayName = l_thisPrincipal.getID();
					else
						l_displayName = l_displayName + "  (" + l_thisPrincipal.getID() + ")";
				}
			}

			if (l_isOwnerEntry)
			{
				l_displayName = getText("OWNER_FORMAT", new String[]{l_displayName});
			}

			return l_displayName;
		}
		catch (Exception l_ex)
		{
			// Any failure, including a null entry for the owner row, is logged and yields null
			// instead of an exception.
			WebviewUtil.log("PermissionsModel:207", "Failed to load display name for principal " + p_principalID, l_ex);
			return null;
		}
	}

	public String getTypeDisplay(PermissionState p_state)
	{
		String l_principalID = p_state.getPrincipalID();
		Principal l_principal = p_state.getPrincipal();

		// The order of the tests below matters: the owner and users come first, then contact
		// lists, then tickets, where an unsaved ticket gets a trailing "*", and then the public,
		// authenticated and group principals.
		boolean l_newTicket = l_principalID == null || "".equals(l_principalID);

		if ("OWNER@PUBLIC".equals(l_principalID) || (l_principal instanceof UserBase))
		{
			return getText("XM_LABEL_PRINCIPAL_TYPE_USER");
		}
		else if (l_principal instanceof ContactList)
		{
			return getText("XM_LABEL_PRINCIPAL_TYPE_CONTACT_LIST");
		}
		else if (l_newTicket || l_principal instanceof Ticket)
		{
			return getText("XM_LABEL_PRINCIPAL_TYPE_TICKET") + (l_newTicket?"*":"");
		}
		else if ("ALL_PRINCIPALS@PUBLIC".equals(l_principalID) ||
			 "AUTHENTICATED@PUBLIC".equals(l_principalID) ||
		         (l_principal instanceof Group))
		{
			return getText("XM_LABEL_PRINCIPAL_TYPE_GROUP");
		}
		else
		{
			return getText("XM_MESSAGE_WF_UNKNOWN_DISPLAY_NAME");
		}
	}

	/**
	* sets permissions for one or more entries found in m_permissionState
	* using the large batch processing engine.
	*
	*/
	public LargeOperationResult setPermissionsBatchwise(boolean p_overwrite)
	throws BridelinException
	{
		//grab the entry and context
		FileSystemEntry l_entry = getEntry();
		Context l_context = getContext();
		//List state
		List<PermissionState> l_stateList = getPermissionState();
		//set a change type for the transaction
		PermissionChangeDefinition.CHANGE_TYPE l_operationType = p_overwrite ?
				PermissionChangeDefinition.CHANGE_TYPE.OVERWRITE_OP : PermissionChangeDefinition.CHANGE_TYPE.NON_OVERWRITE_OP;
		//create the executor
		LargeOperationsExecutor l_executor = FileSystem.createLargeOperationsExecutor();

		// The change type fixed here decides for the whole batch whether existing ACEs are
		// overwritten or merged.
		PermissionChangeDefinition l_changeContainer = l_executor.createEmptyPermissionChangeDefinition(l_operationType);

		//Loop thru the state, fetch the DirAcE for each and add a change to the change container
		for( PermissionState l_state : l_stateList)
		{
			DirectoryAccessControlEntry l_ace = (DirectoryAccessControlEntry)l_entry.getAccessControlEntry( l_state.getPrincipalID() );
			// The additive flag passed here is always false, and owner rows force read,
			// permission, inherit-read and inherit-permission on.
			addChangeForOnePrincipal(l_changeContainer, l_state, l_ace, l_state.isOwner(), false, l_context);
		}
		//now apply the permission change to the entry
		LargeOperationResult l_result = null;
		// With no rows the executor is not called and null is returned;
		// setPermissionsForSharingBatchwise treats null as success.
		if(l_stateList.size()>0)
		{
			l_result = l_executor.modifyPermissions( l_changeContainer, getEntryName(), getVServer(), l_context );
		}
		return l_result;
	}
	public boolean setPermissionsForAdmin(boolean p_recurse, boolean p_overwrite)
	throws BridelinException
	{
		boolean l_changed = false;
		FileSystemEntry l_entry = getEntry();
		Context l_context = getContext();
		List<PermissionState> l_stateList = getPermissionState();

		PermissionState l_currentUserState = null;

		for (PermissionState l_state : l_stateList)
		{
			// The caller's own row is held back until every other row has been written, so a
			// change to the caller's own rights takes effect last.
			if (l_state.getPrincipalID().equals(getContext().getContextUser().getPrincipalID()))
			{
				if (l_currentUserState != null)
				{
					// Rows earlier in the list may already have been written when this is thrown.
					throw new StorageServerException("PermissionsModel:380 - Found two permission settings " +
									"for current user.", getContext());
				}
				l_currentUserState = l_state;
			}
			else
			{
				// Per-row recursion is asked for only when recursing without overwrite, because an
				// overwrite is pushed down by recursivePermissionsOverwrite below. The call sits
				// left of || so it is never short-circuited.
				l_changed = l_state.setPermissionsForAdmin(l_entry, p_recurse && !p_overwrite, l_state.isOwner(), l_context) || l_changed;
			}
		}

		if (l_currentUserState != null)
		{
			l_changed = l_currentUserState.setPermissionsForAdmin(l_entry, p_recurse && !p_overwrite, l_currentUserState.isOwner(), l_context) || l_changed;
		}

		if (l_entry instanceof FileSystemDirectory && p_overwrite)
		{
			// The array lists entries that could not be updated; only the first one is reported.
			// An empty array counts as a change even if nothing differed.
			FileSystemEntry[] l_problems = ((FileSystemDirectory) l_entry).recursivePermissionsOverwrite();
			if (l_problems.length > 0)
			{
				// throw an Bridelin exception with an instance of the first entry in the array as the payload
				throw new EntryPermissionException(l_problems[0].getVirtualServer(),l_problems[0].getName(), l_context);
			}
			else
			{
				l_changed = true;
			}
		}
		return l_changed;
	}

	/**
	* utilizes setPermissionsBatchwise and handles logging and error messages.
        * Note - this method assumes that new permissions are added to the current permissions
        *        i.e. - non-overwriting permissions is used.
	*/
	public String setPermissionsForSharingBatchwise()
	throws BridelinException
	{

		// Rejected with an unchecked exception before any work, so this never returns "error" for
		// a plain file.
		if (!(getEntry() instanceof FileSystemDirectory))
		{
			throw new UnsupportedOperationException("Attempt to process non-directory entry in " +
			                                        "setPermissionsForSharingBatchwise().");
		}

		LargeOperationResult l_result = null;
		try
		{
			//set the permissions using the batch processing engine
			l_result = setPermissionsBatchwise( false );

			//clear the state
			setPermissionState( null );
		}
		catch( Exception e )
		{
			// On failure the state list is not cleared, so the screen keeps the user's edits.
			setErrorMessageInternal( getText( WebviewUtil.getUnexpectedErrorMsgKey( e ) ) );
			WebuiLog.logError( "PermissionsDetailsAction:456", "BridelinException while trying to change the permissions", e );
			return "error";
		}
		//if success, return success.
		if( l_result == null || l_result.isSuccess() ){
			return "success";
		}

		//pick up the conditions that caused the failure
		String l_errorMessageText = getPermissionChangeErrorMessageText( l_result );

		setErrorMessageInternal( l_errorMessageText );

	return "error";
	}

	/**
	 * Builds the message from three parts: the exception text (skipped when locking failed), the
	 * batched-processing text, and the failed path. For example, a denied change on "/a/b" gives
	 * "<denied text> <batch text> <failed-on /a/b text>".
	 */
	public String getPermissionChangeErrorMessageText( LargeOperationResult p_result )
	{
	String l_errorMessageText = "";
	String l_failedEntryDescription = "";

	BridelinException l_exceptionThrown = p_result.getExceptionThrown();
	if( l_exceptionThrown != null && !p_result.hasLockingFailed() ) // locking condition is handled below
	{
		if( l_exceptionThrown instanceof EntryNotFoundException )
		{
			if( WebuiLog.m_bTraceOn ){
				WebuiLog.logError( "PermissionsModel:471", "Entry not found", l_exceptionThrown );
			}
			// Entry names and paths are HTML-escaped because the text goes into the page.
			l_errorMessageText = getText("error.EntryNotFound", new String[]{ ServletUtil.makeHtmlSafe( ( (EntryNotFoundException)l_exceptionThrown ).getEntryName() )} );
		}
		else if( l_exceptionThrown instanceof EntryPermissionDeniedException )
		{
			if( WebuiLog.m_bTraceOn ){
				WebuiLog.logTrace( "PermissionsModel:475", "Privilege denied: " + l_exceptionThrown.toString() );
			}
			l_errorMessageText = getText("error.EntryPermissionDenied");
		}
		else
		{
		    if (l_exceptionThrown != null) {
			WebuiLog.logError( "PermissionsModel:482", "Failure while trying to change the permissions", l_exceptionThrown );
		    }
			l_errorMessageText = getText(WebviewUtil.getUnexpectedErrorMsgKey(l_exceptionThrown));
		}
	}

	// When no path is reported this part is empty, leaving a trailing space.
	l_failedEntryDescription = ( p_result.getPathOfFailedEntry() == null ? "" : getText("XM_ERROR_BATCHED_FAILED_ON_ENTRY", new String[]{ ServletUtil.makeHtmlSafe( p_result.getPathOfFailedEntry() ) })  );
	l_errorMessageText = l_errorMessageText + " " + getText( WebviewUtil.getBatchedProcessingErrorMsgKey( p_result ) ) + " " + l_failedEntryDescription;

	return( l_errorMessageText );
	}

	public String setPermissionsForSharing(boolean p_recursive)
	{
		String l_result = null;
		try
		{
			if (getEntry() == null)
			{
				// Thrown with an empty entry name, so the resulting message shows a blank name.
				throw new EntryNotFoundException("PermissionsModel:102", "", getContext());
			}
			else if (isValid())
			{
				setEntryPermissionsForSharing(getEntry(), p_recursive);
				l_result = "success";
			}
			else
			{
				// No message is set here because isValidUserList has already set it.
				l_result = "error";
			}
		}
		catch(EntryNotFoundException l_exNotFound)
		{
			if( WebuiLog.m_bTraceOn ){
				WebuiLog.logError( "PermissionsModel:115", "Entry not found", l_exNotFound );
			}
			setErrorMessageInternal(getText("error.EntryNotFound",new String[]{ServletUtil.makeHtmlSafe(l_exNotFound.getEntryName())}));
			l_result = "error";
		}
		catch(EntryPermissionDeniedException l_exPerm)
		{
			if( WebuiLog.m_bTraceOn ){
				WebuiLog.logTrace( "PermissionsModel:119", "Privilege denied: " + l_exPerm.toString() );
			}
			setErrorMessageInternal(getText("error.EntryPermissionDenied"));
			l_result = "error";
		}
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("PermissionsModel:123", "Unexpected error applying permissions", l_xe  );
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
			return "error";
		}
		return l_result ;

	}

	public LargeOperationResult removePermissionBatchwise()
	throws BridelinException
	{
		List<PermissionState> l_stateList = getPermissionState();
		//create the executor
		LargeOperationsExecutor l_executor = FileSystem.createLargeOperationsExecutor();

		// A non-overwrite definition, so only the ACEs of selected principals are deleted and
		// other ACEs stay as they are.
		PermissionChangeDefinition l_changeContainer = l_executor.createEmptyPermissionChangeDefinition( PermissionChangeDefinition.CHANGE_TYPE.NON_OVERWRITE_OP );

		List<PermissionState> l_permissionsForRemove = new ArrayList<PermissionState>();

		boolean l_foundSelectedForRemove = false;
		for( PermissionState l_permState : l_stateList )
		{
			if( l_permState.isSelected() )
			{
				l_foundSelectedForRemove = true;
				l_changeContainer.deleteAccessControlEntry( l_permState.getPrincipalID() );
				l_permissionsForRemove.add( l_permState );
			}
		}

		for( ListIterator<PermissionState> l_iter = l_permissionsForRemove.listIterator(); l_iter.hasNext(); )
		{
			PermissionState l_cur = l_iter.next();

			if( l_cur.isRemovable() )
			{
				l_iter.remove();
			}
			else
			{
				// The ACE has been removed, so a state that stays in the list
				// is reset to no permissions
				l_iter.set( new PermissionState( l_cur.getPrincipalID(), com.bridelin.webview.PermissionState.PermissionType.NONE ) );
			}
		}
		LargeOperationResult l_result = null;
		// Without a selected row no batch runs and null is returned.
		if(l_foundSelectedForRemove)
		{
			l_result = l_executor.modifyPermissions( l_changeContainer, getEntryName(), getVServer(), getContext() );
		}
		return l_result;
	}

	public boolean removePermission(boolean p_recursive)
	throws BridelinException
	{
		boolean l_changed = false;
		FileSystemEntry l_entry = getEntry();
		List<PermissionState> l_state = getPermissionState();

		// A ListIterator is used so rows can be removed or replaced during the scan without a
		// ConcurrentModificationException.
		for (ListIterator<PermissionState> l_iter = l_state.listIterator(); l_iter.hasNext(); )
		{
			PermissionState l_cur = l_iter.next();

			if (l_cur.isSelected())
			{
				// Recursive deletion applies only to directories; for a file the flag is ignored
				// and only the entry's own ACE goes.
				if (p_recursive && l_entry instanceof FileSystemDirectory)
				{
					((FileSystemDirectory)l_entry).deleteAccessControlEntryRecursive(l_cur.getPrincipalID());
				}
				else
				{
					l_entry.deleteAccessControlEntry(l_cur.getPrincipalID());
				}

				if (l_cur.isRemovable())
				{
					l_iter.remove();
				}
				else
				{
					// The ACE has been removed, so a state that stays in the list
					// is reset to no permissions
					l_iter.set(new PermissionState(l_cur.getPrincipalID(), com.bridelin.webview.PermissionState.PermissionType.NONE));
				}
				// True if at least one selected row was processed, whether it was removed or
				// reset.
				l_changed = true;
			}
		}
		return l_changed;
	}

	// Properties

	public List<PermissionState> getPermissionState()
	{
		return m_permissionState;
	}

	public void setPermissionState(List<PermissionState> p_permissionState)
	{
		m_permissionState = p_permissionState;
	}

	public List<Principal> getUsersAlreadyOnACL()
	{
		return m_usersAlreadyOnACL;
	}

	public boolean isInheritingPermissions()
	{
		return m_inheritingPermissions;
	}

	public void setInheritingPermissions(boolean p_inherit)
	{
		m_inheritingPermissions = p_inherit;
	}

	public void setCreateFolderMode( boolean p_createFolderMode )
	{
		m_createFolderMode = p_createFolderMode;
	}

	public boolean getCreateFolderMode()
	{
		return m_createFolderMode;
	}

	public boolean getHasTicketUser()
	throws BridelinException
	{
		if (getPermissionState() != null)
		{
			BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();

			for (PermissionState l_state : getPermissionState())
			{
				// && binds tighter than ||, so a row counts if its resolved principal is a Ticket
				// or if its ID is found as a ticket by the core principal manager.
				if ((l_state.getPrincipal() != null) && (l_state.getPrincipal() instanceof Ticket) ||
				(l_state.getPrincipalID() != null) && (l_xyCoreInstance.findTicket(l_state.getPrincipalID()) != null))
				{
					return true;
				}
			}
		}

		return false;
	}

	public boolean isAdditive()
	{
		return m_additive;
	}

	public void setAdditive(boolean p_additive)
	{
		m_additive = p_additive;
	}

	// Protected convenience methods

	protected List<AccessControlEntry> getACL()
	throws BridelinException
	{
		// Read once under the admin manager and cached; Arrays.asList gives a fixed-size list
		// backed by the returned array.
		if (m_acl == null)
		{
			try
			{
				enterAdminState();
				m_acl = Arrays.asList(getEntry().getPrincipalAccessControlEntries());
			}
			finally
			{
				leaveAdminState();
			}
		}
		return m_acl;
	}

	protected boolean isValidUserList(List<PermissionState> p_stateList)
	{
		if (p_stateList == null)
		{
			return true;
		}
		// Mode 3 allows both pseudo-principals, 1 allows only public and 2 allows only
		// authenticated; any other value allows neither, matching allowPublic and allowAuth.
		int l_sysPrincMode = Parameters.getAllowSharingToSystemPrincipals();

		for (PermissionState l_state : p_stateList)
		{
			String l_idString = l_state.getPrincipalID();
			if ("ALL_PRINCIPALS@PUBLIC".equals(l_idString))
			{
				if (l_sysPrincMode != 3 &&
					l_sysPrincMode != 1)
				{
					setErrorMessageInternal(getText("USER_NOT_FOUND",new String[]{getText("PUBLIC_DISPLAY_NAME")}));
					return false;
				}
			}
			else if ("AUTHENTICATED@PUBLIC".equals(l_idString))
			{
				if (l_sysPrincMode != 3 &&
					l_sysPrincMode != 2)
				{
					setErrorMessageInternal(getText("USER_NOT_FOUND",new String[]{getText("AUTHENTICATED_DISPLAY_NAME")}));
					return false;
				}
			}
			else if (!("OWNER@PUBLIC".equals(l_idString)) && (l_idString != null) && (!"".equals(l_idString)))
			{
				Principal l_principal = l_state.getPrincipal();

				if (l_principal == null)
				{
					setErrorMessageInternal(getText("USER_NOT_FOUND",new String[]{ServletUtil.makeHtmlSafe(l_idString)}));
					return false;
				}
			}
		}
		return true;
	}

	protected void setEntryPermissionsForSharing(FileSystemEntry p_fse, boolean p_recursive)
	throws BridelinException
	{
		// Entries are listed before switching to the admin manager, so the listing runs under the
		// caller's own security manager.
		FileSystemEntry[] l_entries = getAllEntries(p_fse, p_recursive);

		try
		{
			enterAdminState();

			List<PermissionState> l_stateList = getPermissionState();
			for (PermissionState l_state : l_stateList)
			{
				// Inside the admin state getSecMgr returns the caller's saved manager, not the
				// admin one now on the context.
				l_state.setPermissionsForSharing(l_entries, getSecMgr());
			}
		}
		finally
		{
			leaveAdminState();
		}
	}

	protected PermissionState getStateForPrincipal(String p_principalID)
	{
		List<PermissionState> l_states = getPermissionState();
		if (l_states == null)
		{
			return null;
		}

		for (PermissionState l_state : l_states)
		{
			// First match wins; p_principalID must be non-null, although row IDs may be null.
			if (p_principalID.equals(l_state.getPrincipalID()))
			{
				return l_state;
			}
		}
		return null;
	}

	protected PermissionState getEmailState()
	{
		List<PermissionState> l_states = getPermissionState();
		if( l_states == null )
		{
			return null;
		}

		for( PermissionState l_state : l_states )
		{
			// Returns the first row that carries email addresses; seedFromPrincipalIDs keeps at
			// most one such row.
			if( l_state.getEmailAddress() != null )
			{
				return l_state;
			}
		}
		return null;
	}

	// Private convenience methods

	private FileSystemEntry[] getAllEntries(FileSystemEntry p_parent, boolean p_recursive)
	throws BridelinException
	{
		// The parent comes first, then its descendants from getDirectoryContents(true, true). A
		// directory with 3 such children gives an array of 4; a file gives an array of 1.
		FileSystemEntry[] l_entries = {p_parent};
		if (p_parent instanceof FileSystemDirectory && p_recursive)
		{
			FileSystemEntry[] l_children = ((FileSystemDirectory)p_parent).getDirectoryContents(true, true);
			l_entries = new FileSystemEntry[l_children.length + 1];
			l_entries[0] = p_parent;
		 	System.arraycopy(l_children, 0, l_entries, 1, l_children.length);
		}

		return l_entries;
	}

	private void enterAdminState()
	throws BridelinException
	{
		Context l_context = getContext();
		// Nesting is refused, because a second save would overwrite the caller's manager held in
		// m_secMgr.
		if (m_secMgr != null)
		{
			throw new StorageServerException("PermissionsModel:209 - Unpaired call to enterAdminState. This is probably a programming error.", l_context);
		}

		m_secMgr = l_context.getContextFileSystemSecurityManager6();
		l_context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
	}

	private void leaveAdminState()
	throws BridelinException
	{
		Context l_context = getContext();
		if (m_secMgr == null)
		{
			throw new StorageServerException("PermissionsModel:218 - Unpaired call to " +
							 "leaveAdminState. This is probably a programming error.",
							 l_context);
		}
		// Restoring and then clearing m_secMgr lets a later enterAdminState succeed.
		l_context.setFileSystemSecurityManager6(m_secMgr);
		m_secMgr = null;
	}

	private FileSystemSecurityManager6 getSecMgr()
	{
		if (m_secMgr != null)
		{
			return m_secMgr;
		}
		else
		{
			// Outside the admin state this falls back to the manager currently on the context.
			return getContext().getContextFileSystemSecurityManager6();
		}
	}

	private boolean allowPublic()
	{
		int l_sysPrincMode = Parameters.getAllowSharingToSystemPrincipals();
		// Mode 3 or 1 allows the public pseudo-principal.
		return l_sysPrincMode == 3 ||
		       l_sysPrincMode == 1;
	}

	private boolean allowAuth()
	{
		int l_sysPrincMode = Parameters.getAllowSharingToSystemPrincipals();
		// Mode 3 or 2 allows the authenticated pseudo-principal.
		return l_sysPrincMode == 3 ||
		       l_sysPrincMode == 2;
	}

	private boolean isPublicPrincipal(String p_principalID)
	{
		return "ALL_PRINCIPALS@PUBLIC".equals(p_principalID);
	}

	private boolean isAuthPrincipal(String p_principalID)
	{
		return "AUTHENTICATED@PUBLIC".equals(p_principalID);
	}

	/**
	* adds a single change to the change container.
	*/
	private void addChangeForOnePrincipal(PermissionChangeDefinition p_changeContainer, PermissionState p_state, DirectoryAccessControlEntry p_ace, boolean p_isOwner, boolean p_additive, Context p_context)
	throws BridelinException
	{
		// Each of the eight flags comes from calculatePermission, which combines the row's
		// requested value, the ACE's current value and the additive flag. The entry is cast to a
		// directory, which holds on the sharing path because setPermissionsForSharingBatchwise
		// rejects non-directories.
		FileSystemSecurityManager6 l_secMgr = p_context.getContextFileSystemSecurityManager6();
		p_changeContainer.modifyAccessControlEntry( p_state.getPrincipalID(),
			p_state.calculatePermission( p_state.isRead() || p_isOwner, p_ace.isReadable(), p_additive ),
			p_state.calculatePermission( p_state.isWrite(), p_ace.isWriteable(), p_additive ),
			p_state.calculatePermission( p_state.isDelete(), p_ace.isDeleteable(), p_additive ),
			p_state.calculatePermission( p_state.isPermiss() || p_isOwner, p_ace.isPermissionable(), p_additive ),
			p_state.calculatePermission( (p_state.isInheritRead( (FileSystemDirectory)getEntry(), l_secMgr ) || p_isOwner), p_ace.isChildInheritReadable(), p_additive ),
			p_state.calculatePermission( p_state.isInheritWrite(), p_ace.isChildInheritWriteable(), p_additive ),
			p_state.calculatePermission( p_state.isInheritDelete(),  p_ace.isChildInheritDeleteable(), p_additive ),
			p_state.calculatePermission(  (p_state.isInheritPermiss() || p_isOwner) , p_ace.isChildInheritPermissionable(), p_additive ) );
	}

	// Instance variables
	private boolean m_inheritingPermissions =  false;
	/**
	 * Passed into the PermissionState rows built from ACEs in seedFromEntry, seedFromPrincipalIDs
	 * and getCurrentState.
	 */
	private boolean m_createFolderMode = false;
	private boolean m_additive = false;
}
