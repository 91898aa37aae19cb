package com.bridelin.webview.workflow.extensions.updatepermission;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.workflow.api.WorkflowException;

/**
 * This class represents an error in the Update Permission extension framework.
 */
public class UpdatePermissionException extends WorkflowException {

	/** Enum for the type of Update Permission that failed */
	public static enum PermissionActionType {
		/** Construct a PermissionActionType for a set readable exception. */
		SET_READABLE, 
		/** Construct a PermissionActionType for a set writeable exception. */
		SET_WRITEABLE, 
		/** Construct a PermissionActionType for a set deleteable exception. */
		SET_DELETEABLE, 
		/** Construct a PermissionActionType for a set permissionable exception. */
		SET_PERMISSIONABLE, 
		/** Construct a PermissionActionType for a child set readable exception. */
		SET_CHILD_INHERIT_READABLE, 
		/** Construct a PermissionActionType for child set writeable exception. */
		SET_CHILD_INHERIT_WRITEABLE,  
		/** Construct a PermissionActionType for a child set deletable exception. */
		SET_CHILD_INHERIT_DELETEABLE,
		/** Construct a PermissionActionType for a child set permissionable exception. */
		SET_CHILD_INHERIT_PERMISSIONABLE
	}
	
	/** Enum for the cause of the Update Permission exception */
	public static enum ExceptionType {
		/** Construct and ExceptionType representing a permission denied exception. */
		PERMISSION_DENIED,
		/**	Construct and ExceptionType representing a general exception. */
		GENERAL,
		/**	Construct and ExceptionType representing a exception thrown while getting the directory contents. */
		GET_DIRECTORY_CONTENTS,
		/**	Construct and ExceptionType representing a exception thrown while getting the ACE for an entry. */
		GET_ACE_FOR_ENTRY, 
		/** Construct and ExceptionType representing a cause that wraps a TransactionLimitExceededException. */
		TRANSACTION_LIMIT_EXCEEDED, 
		/** Construct and ExceptionType representing a cause that wraps an EntryMissingException. */
		ENTRY_MISSING 
	}
	
	/**
	 * Any of these may stay null, since the constructors store whatever they are given without
	 * checks.
	 */
	private PermissionActionType m_acePermissionType = null;
	private ExceptionType m_exceptionType = null;
	private FileSystemEntry m_fse = null;
	
	/** 
	 * Constructs an UpdatePermissionException with the given ExceptionType
	 *  @param p_acePermissionActionType The type of ace action that ran into a permissions issue
	 *  @param p_exceptionType The cause of this exception
	 *  @param p_fse FileSystemEntry the entry that users didn't have enough permissions for
	 **/
	public UpdatePermissionException(PermissionActionType p_acePermissionActionType, ExceptionType p_exceptionType, FileSystemEntry p_fse) {
		// The message is left empty; callers are expected to read the action type, exception type
		// and entry name through the getters instead.
		super("");
		m_acePermissionType = p_acePermissionActionType;
		m_exceptionType = p_exceptionType;
		m_fse = p_fse;
	}
	
	/**
	 * Constructs an UpdatePermissionException whose ExceptionType is taken from the wrapped cause,
	 * or is the given ExceptionType if the cause wraps neither a transaction limit nor a missing entry.
	 * @param p_acePermissionActionType The type of ace action that ran into a permissions issue
	 * @param p_exceptionType The cause type used when the cause does not determine it
	 * @param p_fse FileSystemEntry the entry that users didn't have enough permissions for
	 * @param p_xe A cause of this exception
	 * A null cause is identical to corresponding constructor above.
	 */
	public UpdatePermissionException(PermissionActionType p_acePermissionActionType, ExceptionType p_exceptionType, FileSystemEntry p_fse, BridelinException p_xe) {
		super("");
		m_acePermissionType = p_acePermissionActionType;
		m_fse = p_fse;
		// A cause that wraps a transaction-limit failure wins over the given ExceptionType, and is
		// checked before a missing entry, so a cause wrapping both reports
		// TRANSACTION_LIMIT_EXCEEDED.
		if(p_xe!= null && p_xe.isWrappedInstanceOf(TransactionLimitExceededException.class)) {
			m_exceptionType = ExceptionType.TRANSACTION_LIMIT_EXCEEDED;
		} else if (p_xe!= null && p_xe.isWrappedInstanceOf(EntryMissingException.class)) {
			m_exceptionType = ExceptionType.ENTRY_MISSING;			
		} else {
			// Reached for a null cause or one wrapping neither type, so the caller's ExceptionType
			// is kept as given.
			m_exceptionType = p_exceptionType;
		}		
	}
	
	/** Getter for the PermissionActionType */
	public PermissionActionType getAcePermissionActionType() {return m_acePermissionType;}
	/** Getter for the ExceptionType */
	public ExceptionType getExceptionType() {return m_exceptionType;} 
	/** Getter for the entry name that the exception occurred on */
	public String getEntryName() {
		// With no entry, a message key is returned in place of a name, so callers that translate
		// the result still get readable text.
		if(m_fse!= null)
			return m_fse.getName(); 
		else
			return "XM_MESSAGE_WF_MAN_PERM_UNKNOWN_ENTRY";
	}
	
	//Overriding to turn off automatic logging 
    protected boolean shouldBeAutomaticallyLogged() {return false;}

    static {
        // Registers this class with ClassVersionCache when the class is loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/updatepermission/UpdatePermissionException.java#1 $");
    }
}
