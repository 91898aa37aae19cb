package com.bridelin.webview.main;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.WebviewUtil;

/**
 * Lock, checkout and versioning helpers for file system entries.
 *
 * @see FileSystemEntry
 *
 */

public class CollaborationUtil
{

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/CollaborationUtil.java#1 $");
	}

	//Versioning types
	public static final String VERSIONED = "V";
	public static final String NOT_VERSIONED = "N";
	public static final String CHECKED_OUT = "O";

	//Lock status types
	public static final String LOCK_STATUS_BLANK_CAN_NOT_LOCK = "B";
	public static final String LOCK_STATUS_UNLOCKED_EXCLUSIVE_RECURSIVE_LOCK_CAN_BE_CREATED = "R";
	public static final String LOCK_STATUS_UNLOCKED_EXCLUSIVE_NON_RECURSIVE_LOCK_CAN_BE_CREATED = "E";
	public static final String LOCK_STATUS_LOCKED_CANNOT_BE_UNLOCKED = "L";
	public static final String LOCK_STATUS_LOCKED_CAN_BE_UNLOCKED = "D";

	/**
	 * Create a lock on a file system entry
	 *
	 * @param p_entry
	 * @param p_user
	 * @param p_scope lock scope
	 * @param p_depth lock depth
	 * @throws BridelinException
	 */
	public static void createLock(FileSystemEntry p_entry, UserBase p_user, int p_scope, int p_depth) throws BridelinException
	{
		// The lock owner is tagged "xyappmodule::" plus the user ID, and the lock lasts at most
		// Parameters.getMaxLockSeconds().
		p_entry.lock(p_scope, p_depth, Parameters.getMaxLockSeconds(), "xyappmodule::" + p_user.getID());
	}


	/**
	 * Remove a lock on a file system entry
	 * If there is no lock with this id, then fail silently
	 * If the lock ID is "UNIQUE" and there is only one lock on the file, delete it
	 *
	 * @param p_entry
	 * @param p_lockID
	 * @throws BridelinException
	 */
	public static void removeLock(FileSystemEntry p_entry, String p_lockID) throws BridelinException
	{
		// "UNIQUE" is replaced by the real ID only when exactly one lock exists. With zero or
		// several locks it is looked up literally, and a lock is removed only if one has that ID.
		if (p_lockID.equals("UNIQUE"))
		{
			LockEntry[] l_locks = p_entry.getLocks();
			if (l_locks.length == 1)
			{
				p_lockID = l_locks[0].getID();
			}
		}
		LockEntry l_lock = p_entry.getLock(p_lockID);
		if (l_lock != null)
		{
			p_entry.deleteLock(l_lock);
		}
	}


	/**
	 * Check out the latest version of this file
	 *
	 * @param p_file
	 * @param p_user
	 * @throws BridelinException
	 */
	public static void checkoutFile(FileSystemFile p_file, UserBase p_user) throws BridelinException
	{
		//check to see if you already hold a lock of type 1 on this file
		//else create a lock for the user on this file
		LockEntry[] l_locks = p_file.getLocks();
		LockEntry l_lock = null;
		String p_id = p_user.getPrincipalID();
		// An exclusive lock the user already owns is reused, so checking out twice does not add a
		// second lock. Otherwise an exclusive depth-zero lock is created before the check-out.
		for (int i=0; i<l_locks.length; i++)
		{
			if ((l_locks[i].getType() == LockEntry.EXCLUSIVE) && (l_locks[i].getLockOwnerPrincipalID().equals(p_id)))
			{
				l_lock = l_locks[i];
				break;
			}
		}

		if (l_lock == null)
		{
			createLock(p_file,p_user,LockEntry.EXCLUSIVE,LockEntry.DEPTH_ZERO);
		}
		p_file.doCheckOutInPlace();
	}


	/**
	 * undo check out of a file
	 *
	 * @param p_file
	 * @param p_user
	 * @throws BridelinException
	 */
	public static void unCheckout(FileSystemFile p_file, UserBase p_user) throws BridelinException
	{
		if (p_file.hasExistingLocks())
		{
			LockEntry[] l_lockEntries = p_file.getLocks();
			// Only the first lock is examined. It is removed if the user owns either the lock or
			// the file, compared case-insensitively. Otherwise EntryLockedException is thrown and
			// the check-out stays in place.
			String l_lockOwner = l_lockEntries[0].getLockOwnerPrincipalID();
			if (p_user.getPrincipalID().equalsIgnoreCase(l_lockOwner) || p_user.getPrincipalID().equalsIgnoreCase(p_file.getEntryOwnerPrincipalID()))
			{
				p_file.deleteLock(l_lockEntries[0]);
			}
			else
			{
				WebviewUtil.log("CollaborationUtil:104", "Cannot un checkout a file: " + p_file.getName() + " because it is not locked by user: " + p_user.getID());
				throw new EntryLockedException(p_file.getVirtualServer(), p_file.getName(), BridelinAction.getContext());
			}
		}
		// A file that is not checked out in place is only logged; unCheckOut is still called.
		if (!p_file.isCheckedOutInPlace())
		{
			WebviewUtil.log("CollaborationUtil:104", "Cannot un checkout a file: " + p_file.getName() + " because it is not checked out in place");
		}
		p_file.unCheckOut();
	}


	/**
	 * check the file in and remove the lock (if it exists) held by p_user
	 *
	 * @param p_file
	 * @param p_user
	 * @throws BridelinException
	 */
	public static void checkinFile(FileSystemFile p_file, UserBase p_user) throws BridelinException
	{
		if (p_file.hasExistingLocks())
		{
			LockEntry[] l_lockEntries = p_file.getLocks();
			String l_lockOwner = l_lockEntries[0].getLockOwnerPrincipalID();
			// A lock owned by someone else is left alone without error, and the check-in goes
			// ahead either way.
			if (p_user.getPrincipalID().equalsIgnoreCase(l_lockOwner)) // check if checkinee is lockee
			{
				p_file.deleteLock(l_lockEntries[0]);
			}
		}
		if (!p_file.isCheckedOutInPlace())
		{
		}
		p_file.doCheckInInPlace();
	}


	/**
	 * Returns the versioning status of the entry: CHECKED_OUT, VERSIONED or NOT_VERSIONED
	 *
	 * @param p_entry
	 * @return
	 * @throws BridelinException
	 */
	public static String getVersioningInfo(FileSystemEntry p_entry) throws BridelinException
	{
		StringBuffer l_return = new StringBuffer();
		// Directories and non-revisionable files both report NOT_VERSIONED, so the result is
		// always one of the three single-letter codes.
		if (p_entry instanceof FileSystemFile)
		{
			if (((FileSystemFile)p_entry).isRevisionable())
			{
				if (((FileSystemFile)p_entry).isCheckedOut())
				{
					l_return.append(CHECKED_OUT);
				}
				else
				{
					l_return.append(VERSIONED);
				}
			}
			else
			{
				l_return.append(NOT_VERSIONED);
			}
		}
		else
		{
			l_return.append(NOT_VERSIONED);
		}
		return l_return.toString();
	}


	/**
	 * Returns the lock status of the entry for the context user:
	 *
	 * R        Can Exclusive Recursive Lock (writeable directory, no lock)
	 * E        Can Exclusive Non-Recursive Lock (writeable file, no lock)
	 * L        Has Lock and User Can Not Unlock
	 * D        Has a single Lock owned by the User, who may write, and User Can Unlock
	 * B        Blank Cell and User May Not Lock (not readable, or not writeable and no lock)
	 *
	 * @param p_entry
	 * @param p_context
	 * @return
	 * @throws BridelinException
	 */
	public static String getLockString(FileSystemEntry p_entry, Context p_context) throws BridelinException
	{
		String l_return = null;

		// The right to change permissions counts as write access for locking.
		boolean l_bWrite = p_context.isEntryWriteable(p_entry) || p_context.isEntryPermissionable(p_entry);
		boolean l_bRead = p_context.isEntryReadable(p_entry);
		boolean l_bDir = p_entry instanceof FileSystemDirectory;
		boolean l_bHasLocks = p_entry.hasExistingLocks();
		boolean l_bHasSingleDeletableLock = false;

		if (l_bHasLocks)
		{
			LockEntry[] l_locks = p_entry.getLocks();
			// D needs exactly one lock, write access, and the context user as its owner. Owner IDs
			// are compared case-sensitively here.
			if ((l_locks.length == 1) && l_bWrite && l_locks[0].getLockOwnerPrincipalID().equals(p_context.getContextUser().getPrincipalID()))
			{
				l_bHasSingleDeletableLock = true;
			}
		}

		// Readability is checked first, so an unreadable entry shows B even when it is locked.
		if (!l_bRead)
		{
			l_return = LOCK_STATUS_BLANK_CAN_NOT_LOCK;
		}
		else
		{
			if (l_bHasLocks)
			{
				if (l_bWrite)
				{
					if (l_bHasSingleDeletableLock)
					{
						l_return = LOCK_STATUS_LOCKED_CAN_BE_UNLOCKED;
					}
					else
					{
						l_return = LOCK_STATUS_LOCKED_CANNOT_BE_UNLOCKED;
					}
				}
				else
				{
					l_return = LOCK_STATUS_LOCKED_CANNOT_BE_UNLOCKED;
				}

			}
			else
			{
				if (l_bWrite)
				{
					if (l_bDir)
					{
						l_return = LOCK_STATUS_UNLOCKED_EXCLUSIVE_RECURSIVE_LOCK_CAN_BE_CREATED;
					}
					else
					{
						l_return = LOCK_STATUS_UNLOCKED_EXCLUSIVE_NON_RECURSIVE_LOCK_CAN_BE_CREATED;
					}
				}
				else
				{
					// A readable, unlocked entry the user cannot write also yields B.
					l_return = LOCK_STATUS_BLANK_CAN_NOT_LOCK;
				}
			}
		}

		return l_return;
	}
}
