package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;

/**
 * 
 * Email sent out with Email Task must be processed only once and, therefore, 
 * it must be assigned to single task owner. This task owner might be specific user 
 * or group of users or it can be determined as owner of workflow that started 
 * this email task.
 *
 */
//$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/TaskOwner.java#1 $
public class TaskOwner
{
	static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/TaskOwner.java#1 $");}

	/**
	 * 
	 * Type of task owner.
	 * <ul>
	 * <li><code>USER_OR_GROUP</code> - task owner ia a single user or single group</li>
	 * <li><code>WORKFLOW_INITIATOR</code> - Owner of workflow that executes this SendEmailTask step is assigned as task owner</li>
	 * </ul>	 
	 *
	 */
	public static enum TaskOwnerType {
		USER_OR_GROUP,
		WORKFLOW_INITIATOR
	}

	/**
	 * Factory method to create task owner with specified principal ID
	 * @param p_principalID
	 * @return
	 */
	public static TaskOwner createUserTaskOwner (String p_principalID) {
		return new TaskOwner(p_principalID, TaskOwnerType.USER_OR_GROUP);		
	}

	/**
	 * Factory method to create task owner based on workflow initiator
	 * @return
	 */
	public static TaskOwner createWfInitiatorTaskOwner () {
		return new TaskOwner(null, TaskOwnerType.WORKFLOW_INITIATOR);		
	}
	
	/**
	 * The principal ID of this task owner (user or group). Can be <code>null</code> 
	 * for task owner type <code>TaskOwnerType.WORKFLOW_INITIATOR</code>
	 * @return
	 */
	public String getTheOnlyPrincipalID() {
		return m_principalID;
	}
	
	/**
	 * Type of this task owner
	 * @return
	 */
	public TaskOwnerType getTaskOwnerType() {
		return m_type;
	}

	/**
	 * The constructor is private, so the two factory methods are the only way to build a TaskOwner
	 * and each fixes the type it passes.
	 */
	private TaskOwner (String p_principalID, TaskOwnerType p_type) {
		m_type = p_type;
		// The principal ID is kept only for USER_OR_GROUP; any other type stores null even if an
		// ID is passed, so getTheOnlyPrincipalID() is null exactly when the owner is the workflow
		// initiator.
		if (p_type == TaskOwnerType.USER_OR_GROUP) {
			m_principalID = p_principalID;
		} else {
			m_principalID = null;
		}
	}
	
	private String m_principalID;
	private TaskOwnerType m_type;
}
