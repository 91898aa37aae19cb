/*
 * Serves the versioning details page for a single file. The action methods each load the entry
 * from the base class, check locks or rights, change the file and return "success" or
 * "moduleError". On a first load, getCallback and getVersioningButtons build the client script and
 * the button set from the file's revisionable and checked-out state and from the user's rights. On
 * a postback they return null, so only the queued message script is sent. setMessage and
 * setErrorMessageInternal store that script in m_displayString for getCallback to append, and the
 * two permission answers are computed once per action instance and then cached.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.File;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyInfos;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.main.CollaborationUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class VersionsAction extends DetailsModuleBase
{
	/**
	 * Embedded in each button's submit script as "action:detailsVersions!<method>", which routes
	 * the click back to the matching method of this class.
	 */
	public static final String ACTION_PATH = "detailsVersions";

	/**
	 * The help file is set only on the first load, but the lock/checkout status message is rebuilt
	 * on every call.
	 */
	public String execute()
	{
		if (!isPostback())
		{
			setHelpFile("file_versioning.htm");
		}
		setStatusMessage();
		
		return "success";
	}
	
	/**
	 * Flips revisionable only when no other principal holds an exclusive lock. A non-exclusive
	 * lock, or an exclusive lock held by the current user, does not block the change. Owners are
	 * compared with case-sensitive equals.
	 */
	public String toggleVersioning()
	{
		try
		{
			FileSystemFile l_file = (FileSystemFile) getEntry();
			LockEntry[] l_locks = l_file.getLocks();
			boolean lockedBySomeoneElse = false;
			String p_id = getUserBase().getPrincipalID();
			
			for (int i = 0; i < l_locks.length; i++)
			{
				if ( l_locks[i].getType() == LockEntry.EXCLUSIVE && 
						!l_locks[i].getLockOwnerPrincipalID().equals(p_id)
					)
				{
					lockedBySomeoneElse = true;
					break;
				}
			}
			if(!lockedBySomeoneElse)
			{
				l_file.setFileRevisionable(!l_file.isRevisionable());
				// The context is committed before isRevisionable is read again, so the success
				// message reports the state just stored.
				getContext().commitContext();
				if(l_file.isRevisionable())
				{
					// The file's base name is HTML-escaped before it is placed into the localized
					// message.
					setMessage(getText("SUCCESSFUL_ENABLE_VERSIONING",
									  new String[]{ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_file.getName()))}));
				}
				else
				{
					setMessage(getText("SUCCESSFUL_DISABLE_VERSIONING",
							new String[]{ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_file.getName()))}));
				}
			}
			else
			{
				setErrorMessageInternal(getText("XM_ERROR_LOCKED_BY_ANOTHER_USER"));
			}
			// Clearing the postback flag makes getJspPath, getCallback and getVersioningButtons
			// return the full page with buttons rebuilt for the new state.
			setPostback(false);
			return "success";
		}
		catch(BridelinException l_ex)
		{
			// The exception is logged only when tracing is on; the user always gets a message
			// whose key WebviewUtil picks from the exception.
			if(WebuiLog.m_bTraceOn)
			{
				WebuiLog.logError("VersionsAction:90", "Unexpected exception", l_ex);
			}
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
			return "moduleError";
		}
	}
	
	/**
	 * Refuses a file that is already checked out. It reuses the user's own exclusive lock if one
	 * exists; otherwise it creates an exclusive, depth-zero lock first, then checks out in place.
	 */
	public String checkoutFile()
	{
		try
		{
			FileSystemFile l_entry = (FileSystemFile) getEntry();

			if(l_entry.isCheckedOut())
			{
				setErrorMessageInternal(getText("ALREADY_CHECKED_OUT"));
				return "moduleError";
			}
			
			LockEntry[] l_locks = l_entry.getLocks();
			LockEntry l_lock = null;
			String p_id = getUserBase().getPrincipalID();
			for (int i = 0; i < l_locks.length; i++)
			{
				if ( l_locks[i].getType() == LockEntry.EXCLUSIVE && 
						 l_locks[i].getLockOwnerPrincipalID().equals(p_id)
					)
				{
					l_lock = l_locks[i];
					break;
				}
			}
			if (l_lock == null)	// the user holds no lock yet, so take one for the checkout
				CollaborationUtil.createLock(l_entry,getUserBase(), LockEntry.EXCLUSIVE, LockEntry.DEPTH_ZERO);
			l_entry.doCheckOutInPlace();
			setPostback(false);
			setStatusMessage();
			return "success";
			
		}
		catch(QuotaExceededException l_qee)
		{
			if ( WebuiLog.m_bTraceOn )
			{
				WebuiLog.logTrace("VersionsAction:162", "Quota limit reached");
			}
			setErrorMessageInternal(getText("XM_MESSAGE_CHECKOUT_ERROR_QUOTA_EXCEEDED"));
			return "moduleError";
		}
		catch(BridelinException l_ex)
		{
			if ( WebuiLog.m_bTraceOn )
			{
				WebuiLog.logError("VersionsAction:169", "Unexpected exception", l_ex);
			}
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
			return "moduleError";
		}
	}
	
	/**
	 * If the file has locks, only the owner of the first lock (compared case-insensitively) may
	 * check in. That lock is deleted before the checked-out test, so a file that is not checked
	 * out in place still loses the lock before the error is returned.
	 */
	public String checkinFile()
	{
		try
		{
			FileSystemFile l_entry = (FileSystemFile) getEntry();
			
			if(l_entry.hasExistingLocks())
			{
				LockEntry[] l_lockEntries = l_entry.getLocks();
				String l_lockOwner = l_lockEntries[0].getLockOwnerPrincipalID();
				if(!getUserBase().getPrincipalID().equalsIgnoreCase(l_lockOwner))
				{
					setErrorMessageInternal(getText("CHECKIN_LOCKED"));
					return "moduleError";
				}
				else
				{
					l_entry.deleteLock(l_lockEntries[0]);
				}
			}
			
			if(!l_entry.isCheckedOutInPlace())
			{
				setErrorMessageInternal(getText("NOT_CHECKED_OUT_INPLACE"));
				return "moduleError";
			}
			
			l_entry.doCheckInInPlace();
			getContext().commitContext();
			setPostback(false);
			setStatusMessage();
			return "success";
		}
		catch(BridelinException l_ex)
		{
			if ( WebuiLog.m_bTraceOn )
			{
				WebuiLog.logError("VersionsAction:171", "Unexpected exception", l_ex);
			}
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
			return "moduleError";
		}
	}
	
	/**
	 * Like checkinFile, but the entry's owner may also cancel someone else's checkout. This is the
	 * path behind the DESTROY_CHECKOUT button.
	 */
	public String unCheckout()
	{
		try
		{
			FileSystemFile l_entry = (FileSystemFile) getEntry();
			
			if(l_entry.hasExistingLocks())
			{
				LockEntry[] l_lockEntries = l_entry.getLocks();
				String l_lockOwner = l_lockEntries[0].getLockOwnerPrincipalID();
				if(!getUserBase().getPrincipalID().equalsIgnoreCase(l_lockOwner)
						&& !getUserBase().getPrincipalID().equalsIgnoreCase(l_entry.getEntryOwnerPrincipalID()))
				{
					setErrorMessageInternal(getText("UNCHECKOUT_LOCKED"));
					return "moduleError";
				}
				else
				{
					l_entry.deleteLock(l_lockEntries[0]);
				}
			}
			
			if(!l_entry.isCheckedOutInPlace())
			{
				setErrorMessageInternal(getText("NOT_CHECKED_OUT_INPLACE"));
				return "moduleError";
			}
			
			l_entry.unCheckOut();
			getContext().commitContext();
			setPostback(false);
			setStatusMessage();
			return "success";
		}
		catch(BridelinException l_ex)
		{
			if ( WebuiLog.m_bTraceOn )
			{
				WebuiLog.logError("VersionsAction:215", "Unexpected exception", l_ex);
			}
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
			return "moduleError";
		}
	}

	
	/**
	 * Selected IDs are parsed with non-numeric values dropped, and an empty result is an error.
	 * The guard compares counts only. On a file with versions 1, 2 and 3, selecting "1" and "3"
	 * deletes two versions, while selecting all three is refused.
	 */
	public String deleteVersion()
	{
		try
		{
			FileSystemFile l_entry = (FileSystemFile) getEntry();
			int[] l_versionsToDelete = stringArrayToInt(getSelectedVersions());
			if (l_versionsToDelete.length == 0)
			{
				setErrorMessageInternal(getText("DELETE_REVISION_ERROR"));
				return "moduleError";
			}
			else
			{
				int[] l_fileVersionIds = l_entry.getFileVersionIDs();
				if (l_fileVersionIds.length == l_versionsToDelete.length)
				{
					setErrorMessageInternal(getText("XM_ERROR_CANNOT_DELETE_ALL_VERSIONS"));
					return "moduleError";
				}
				for (int l_version : l_versionsToDelete)
				{
					// Each deletion first points the file at the version, then deletes that
					// target, so the two calls must stay in this order.
					l_entry.setFileVersionTarget(l_version);
					l_entry.deleteFileVersion();
				}
			}
			setPostback(false);
			setStatusMessage();
			return "success";
		}
		catch(BridelinException l_ex)
		{
			if ( WebuiLog.m_bTraceOn )
			{
				WebuiLog.logError("VersionsAction:252", "Unexpected exception", l_ex);
			}
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
			return "moduleError";
		}
	}
	
	@Override
	public String getCallback()
	{
		// On a first load, returns a client function that creates Bridelin.Versions with the button
		// JSON, copy URL, confirm URL and show flags, followed by any pending message script.
		if (!isPostback())
		{
			try
			{
				String l_versionsButtonsJSON = JsonUtil.getArrayJSON(getVersioningButtons()).toString();
				String l_copyModuleURL = getUrlFactory().getCopyModuleURL(Arrays.asList(getEntryName()));
				String l_disableVersioningConfirmUrl = ConfirmDisableVersioningAction.getActionURL();
				return "function()" +
							"{" +
								"this.versionsMgr = new Bridelin.Versions(this);" +
								"this.versionsMgr.init(" +
										l_versionsButtonsJSON + "," +
										JSONObject.quote(l_copyModuleURL) + "," +
										JSONObject.quote(l_disableVersioningConfirmUrl) + "," +
										getShowCopyButton() + "," +
										getShowDeleteButton() +
					            	");" +
					            (m_displayString != null ? m_displayString : "") +
							"}";
			}
			catch(EntryReadException l_exRead)
			{
				// A read-permission failure maps to GENERIC_PERMISSION. Because
				// setErrorMessageInternal sets m_displayString, control falls through and returns
				// only the error display script.
				setErrorMessageInternal(getText("GENERIC_PERMISSION"));
			}
			catch(Exception l_ex)
			{
				setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
			}
		 }
		// Reached on postbacks and after a failed first load. It returns just the queued message
		// script, or null when none is queued.
		if (m_displayString != null)
			{
				return "function()" +
						"{" +
							m_displayString +
						"}";
			}
		return null;
	}
	
	@Override
	public String getJspPath()
	{
		// A postback gets no page, only the callback script.
		if (!isPostback())
		{
			return(JSP_PATH);
		}
		return null;
	}
	
	@Override
	public String getTitle()
	{
		return getText("XM_PAGE_TITLE_VERSIONING_FOR", new String[]{ getHtmlSafeEntryName() });
	}
	
	/**
	 * Each key is sent under its own name with its localized text. On failure, the object is
	 * returned with whatever entries were added before the error.
	 */
	public JSONObject getMessageBundleStrings()
	{
		JSONObject l_json = new JSONObject();
		try
		{
			putJsonEntry(l_json, "error.CopySingleVersion", getText("error.CopySingleVersion"));
			putJsonEntry(l_json, "error.DeleteLastVersion", getText("error.DeleteLastVersion"));
			putJsonEntry(l_json, "XM_ERROR_DELETE_SELECT_VERSION", getText("XM_ERROR_DELETE_SELECT_VERSION"));
			putJsonEntry(l_json, "MAKE_COPY", getText("MAKE_COPY"));
			putJsonEntry(l_json, "DELETE", getText("DELETE"));
		}
		catch(Exception l_e)
		{
			WebviewUtil.log("VersionsAction:getMessageBundleStrings()", "failed to get JSON data", l_e);
		}
		return l_json;
	}
	
	/**
	 * Buttons depend on state. A non-revisionable file gets Enable Versioning, or nothing. A
	 * revisionable file that is not checked out gets Disable and/or Checkout. A checked-out file
	 * gets Checkin plus Uncheckout for a user who may modify the lock, else Destroy Checkout for
	 * the entry owner, else nothing. A postback gets null.
	 */
	public XModuleButton[] getVersioningButtons() throws BridelinException
	{
		if (!isPostback())
		{
			if(!isRevisionable())
			{
				if(canUserEnableDisableVersioning())
				{
					return(new XModuleButton[] {
							new XModuleButton(getText("ENABLE_VERSIONING"), false,
							XModuleButton.Section.RIGHT, 
							"this.submit({\"action:" + ACTION_PATH + "!toggleVersioning\":true});"
							)});
				}
				else
				{
					return(new XModuleButton[] {});
				}
			}
			else
			{
				if(!isCheckedOutInPlace())
				{
					// Sized for the two optional buttons. With toggle rights only, the array holds
					// just Disable Versioning.
					ArrayList<XModuleButton> l_ret = new ArrayList<XModuleButton>(2);
					// Disabling goes through the client-side confirmation rather than submitting
					// toggleVersioning directly.
					if(canUserEnableDisableVersioning())
						l_ret.add(new XModuleButton(getText("DISABLE_VERSIONING"), false,
							XModuleButton.Section.RIGHT,
							"this.versionsMgr.confirmDisableVersioning();"
						));
					if(canUserCheckInOut())
						l_ret.add(new XModuleButton(getText("CHECKOUT_FILE_INPLACE"), false,
								 XModuleButton.Section.RIGHT,
								 "this.submit({\"action:" + ACTION_PATH + "!checkoutFile\":true});"
								));
					return l_ret.toArray(new XModuleButton[l_ret.size()]);
				}
				else
				{
					if(canUserCheckInOut())
					{
						return new XModuleButton[] {
							new XModuleButton(getText("CHECKIN_FILE_INPLACE"), false,
								XModuleButton.Section.RIGHT,
								"this.submit({\"action:" + ACTION_PATH + "!checkinFile\":true});"
								),
								
							new XModuleButton(getText("UNCHECKOUT_FILE"), false,
								XModuleButton.Section.RIGHT,
								"this.submit({\"action:" + ACTION_PATH + "!unCheckout\":true});"
								)
							};
					}
					else
					{
						boolean l_entryOwnerIsCurrentUser = getUserBase().getPrincipalID()
								.equalsIgnoreCase(getEntry().getEntryOwnerPrincipalID());
						if(l_entryOwnerIsCurrentUser)
						{
							return new XModuleButton[] {
									new XModuleButton(getText("DESTROY_CHECKOUT"), false,
									  XModuleButton.Section.RIGHT,
									  "this.submit({\"action:" + ACTION_PATH + "!unCheckout\":true});"
									  )
									};
						}
						else
						{
							return new XModuleButton[] {
								};
						}
					}
				}
			}
		}
		return null;
	}
	
	public boolean getShowCopyButton() throws BridelinException
	{
		return isRevisionable();
	}
	
	/**
	 * Delete is offered only for a revisionable file that is not checked out in place and that the
	 * context allows deleting.
	 */
	public boolean getShowDeleteButton() throws BridelinException
	{
		return isRevisionable() && !isCheckedOutInPlace() && getContext().isEntryDeleteable(getEntry());
	}
	
	public boolean getCanUserModifyLock() throws BridelinException
	{
		// return true if there isn't a lock and the user can write the file or if the user is the lockowner and can write the file
		String l_lockOwner = getFirstLockOwner();
		// Only the first lock's owner is checked, case-insensitively, and write access is required
		// in both cases.
		return (l_lockOwner == null || getUserBase().getPrincipalID().equalsIgnoreCase(l_lockOwner))
			&& getContext().isEntryWriteable(getEntry());
	}
	
	/**
	 * True when the user may toggle versioning, or when the file is revisionable and the user
	 * either can check in/out or owns the entry.
	 */
	public boolean isVersionButtonsShown() throws BridelinException
	{
		boolean l_showButton = false;
		if(isRevisionable())
		{
			boolean l_entryOwnerIsCurrentUser = getUserBase().getPrincipalID()
					.equalsIgnoreCase(getEntry().getEntryOwnerPrincipalID());
			l_showButton = canUserCheckInOut() || l_entryOwnerIsCurrentUser;
		}
		return canUserEnableDisableVersioning() || l_showButton;
	}
	
	public boolean isRevisionable() throws BridelinException
	{
		return ((FileSystemFile) getEntry()).isRevisionable();
	}
	
	public boolean isEntryReadable() throws BridelinException
	{
		return getContext().isEntryReadable(getEntry());
	}
	
	public boolean isCheckedOutInPlace() throws BridelinException
	{
		return ((FileSystemFile) getEntry()).isCheckedOutInPlace();
	}
	
	/**
	 * Returns null when the entry has no locks, which getCanUserModifyLock treats as free to lock.
	 */
	public String getFirstLockOwner() throws BridelinException
	{
		FileSystemEntry l_entry = getEntry();
		if(l_entry.hasExistingLocks())
		{
			LockEntry[] l_lockEntries = l_entry.getLocks();
			return l_lockEntries[0].getLockOwnerPrincipalID();
		}
		return null;
	}
	
	/**
	 * Returns the file's version numbers in reverse order: [1, 2, 3] becomes [3, 2, 1].
	 */
	public int[] getVersions() throws StorageServerException,BridelinException
	{
		int[] l_versions = ((File) getEntry()).getFileVersions();
		int[] l_reversedVersions = new int[l_versions.length];
		for(int i = 0; i < l_versions.length; i ++)
		{
			l_reversedVersions[i] = l_versions[l_versions.length - 1 - i];
		}
		return l_reversedVersions;
	}
	
	/**
	 * Defaults to an empty array, so a request without selections reaches deleteVersion's
	 * empty-selection error.
	 */
	public String[] getSelectedVersions()
	{
		return m_versions;
	}
	
	public void setSelectedVersions(String[] p_versions)
	{
		m_versions = p_versions;
	}
	
	/**
	 * JSONObject.quote makes the text a JavaScript string literal. Each call replaces the queued
	 * script, so the last message or error set wins.
	 */
	@Override
	public void setMessage(String p_success)
	{
		m_displayString = "this.displaySuccess(" + JSONObject.quote(p_success) + ");";
	}
	
	@Override
	public void setErrorMessageInternal(String p_error)
	{
		super.setErrorMessageInternal(p_error);
		m_displayString = "this.displayError(" + JSONObject.quote(p_error) + ");";
	}
	
	/**
	 * A null timestamp yields the localized UNASSIGNED text instead of a date.
	 */
	public String getDateString(Timestamp p_timestamp) throws BridelinException
	{
		if (p_timestamp != null) return getDateFormat().format(p_timestamp);
		return getText("UNASSIGNED");
	}
	
	/**
	 * A checked-out state takes precedence over lock reporting. If the user cannot modify the
	 * lock, the creator of the checked-out version is named. One lock names its owner
	 * (case-sensitive compare), several locks give a generic message, and no checkout or lock
	 * leaves the message unchanged. Errors are only logged.
	 */
	protected void setStatusMessage()
	{
		try
		{
			FileSystemFile l_file = (FileSystemFile) getEntry();
			if (l_file.isCheckedOutInPlace())
			{
				if (getCanUserModifyLock())	setMessage(getText("CHECKEDOUT_BY_OWNER"));
				else
				{
					setMessage(getPrincipalDisplayNameAndID(l_file.getFileVersionCreatedBy(), null, null, null)
							+ getText("CHECKEDOUT_BY"));
				}
			}
			else if(l_file.hasExistingLocks())
			{
				LockEntry[] l_locks = l_file.getLocks();
				if (l_locks.length == 1)
				{
					if (getUserBase().getPrincipalID().equals(l_locks[0].getLockOwnerPrincipalID()))
					{
						setMessage(getText("XM_MESSAGE_LOCKED_BY_OWNER"));
					}
					else
					{
						String l_lockedBy = getPrincipalDisplayNameAndID(l_locks[0].getLockOwnerPrincipalID(),null,null,null);
						setMessage(getText("XM_MESSAGE_LOCKED_BY", new String[]{l_lockedBy}));
					}
				}
				else if (l_locks.length > 1)
				{
					setMessage(getText("XM_MESSAGE_LOCKED_BY_SEVERAL"));
				}
			}
		}
		catch (BridelinException l_exBridelin)
		{
			WebuiLog.logError("VersionsAction:469", "Failed to load versions info", l_exBridelin);
		}
	}

	/**
	 * Computed once per instance. The parent folder's default-versioning-writeable property, or
	 * that property's default when the folder has none, must equal the exact string "true". The
	 * user also needs write and permission rights on the entry.
	 */
	private boolean canUserEnableDisableVersioning() throws BridelinException
	{
		if(m_isVersioningLockedByParent == null)
		{
			PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(
					PropertyInfos.DEFAULT_VERSIONING_WRITEABLE.getPropertyNamespaceName(),
					PropertyInfos.DEFAULT_VERSIONING_WRITEABLE.getPropertyName(),
					getContext()
			);
			String l_entryName = getEntryName();
			String l_parentFolderName = FileSystemUtil.getParentFullName(l_entryName);
			FileSystemEntry l_parentFolder = FileSystem.findEntry(getVServer(), l_parentFolderName, false, getContext());
			Property l_defaultVersioningWriteableProperty =  l_parentFolder.getProperty(l_propDef, true, getContext());
			boolean l_canUserTurnVersioningOnOff = l_defaultVersioningWriteableProperty == null ?
					"true".equals(PropertyInfos.DEFAULT_VERSIONING_WRITEABLE.getDefaultValue()) :
					"true".equals(l_defaultVersioningWriteableProperty.getValue());
			m_isVersioningLockedByParent = l_canUserTurnVersioningOnOff && getContext().isEntryWriteable(getEntry())
					&& getContext().isEntryPermissionable(getEntry());
		}
		return m_isVersioningLockedByParent;
	}
	
	/**
	 * Caches getCanUserModifyLock, since the button code asks several times per request.
	 */
	private boolean canUserCheckInOut() throws BridelinException
	{
		if(m_canUserCheckInOut == null)
		{
			m_canUserCheckInOut = getCanUserModifyLock();
		}
		return m_canUserCheckInOut;
	}
	
	/**
	 * Parses each value and keeps only integers, then trims the array to the count kept. For
	 * example, ["3", "x", "5"] gives [3, 5]. A null element also throws NumberFormatException and
	 * is skipped.
	 */
	private static int[] stringArrayToInt(String[] p_array)
	{
		int[] l_result = new int[p_array.length];
		int l_valid = 0;
		for (String l_value : p_array)
		{
			try
			{
				int l_intValue = Integer.valueOf(l_value);
				l_result[l_valid++] = l_intValue;
			}
			catch (NumberFormatException l_ex)
			{
				// just skip non-integer values
			}
		}
		l_result = Arrays.copyOf(l_result, l_valid);
		return l_result;
	}
	
	private static final String JSP_PATH = "/WEB-INF/webview/xmodule/versions.jsp";
	
	private String[] m_versions = new String[0];
	private String m_displayString = null;
	/**
	 * Null until canUserEnableDisableVersioning first runs; it holds that method's answer.
	 */
	private Boolean m_isVersioningLockedByParent = null;
	/**
	 * Null until canUserCheckInOut first runs.
	 */
	private Boolean m_canUserCheckInOut = null;
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/VersionsAction.java#1 $");
	} // static
} // end of class VersionsAction
