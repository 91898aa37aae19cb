/*
 * Wraps a WorkflowInstance from WorkflowManager and adds behaviour driven by the template's
 * extension XML, parsed into an ExtensibleTemplate. Static factories either start a new flow or
 * wrap instances that were found or searched. Starting with parameter collection first builds an
 * outer wrapper template and then runs the same creation path, detached. Most instance methods
 * forward to the wrapped m_instance. Tasks are filtered to visible ones and sorted, and abort
 * checks permissions before aborting and emailing an HTML-escaped notification. Every instance
 * method uses m_instance and m_context, and the parsed extension is cached lazily in
 * m_extensibleTemplate.
 */
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webui.workflow.PrincipalActor;
import com.bridelin.webview.workflow.extensibility.def.ExecUserErrorRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.ParameterCollectionStep;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.InstanceOutOfSyncException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowManager;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;
import com.bridelin.workflow.docflowjet.WorkflowInstanceImpl;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ExtensibleFlowInstance implements WorkflowInstance {
	static {
		// Runs once, when the class is loaded, and registers this class's identifier string with
		// ClassVersionCache.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/ExtensibleFlowInstance.java#1 $");
	}
	
	/**
	 * Set on the process definition only after a valid workflow owner has been resolved in
	 * createInstanceWithTemplateAttachment.
	 */
	private static final String DEFINITION_LABEL = "XL";
	
	/**
	 * Starts attached to the template, so the owner is the template owner, or the context user
	 * when the template's submitter-admins flag is set.
	 */
	public static ExtensibleFlowInstance createInstance(WorkflowTemplate p_template, String p_fileEntryID, Context p_context) throws WorkflowException {
		return createInstanceWithTemplateAttachment(p_template, p_fileEntryID, false, p_context);
	}
	
	/**
	 * Falls back to createInstance when the template has no parametrized steps. Otherwise it
	 * builds an unsaved outer template with one ParameterCollectionStep and starts that outer
	 * template detached.
	 */
	public static ExtensibleFlowInstance createInstanceWithParameterCollection(WorkflowTemplate p_template, String p_parameterFiller, String p_fileEntryID, Context p_context) throws WorkflowException {
		ExtensibleTemplate l_templateExt = new ExtensibleTemplate(p_template.getTemplateExtension(), true, p_context);
		// Zero parametrized steps means there is nothing to collect, so the original template is
		// started unchanged.
		if (l_templateExt.getParametrizedSteps().length == 0) {
			return createInstance(p_template, p_fileEntryID, p_context);
		}
		ExtensibleTemplate l_outer = new ExtensibleTemplate(p_context);
		Step l_step = new Step(ParameterCollectionStep.class.getName(), p_context);
		ParameterCollectionStep l_stepData = (ParameterCollectionStep) l_step.getStepData();
		l_outer.getRoot().appendStep(l_step);
		WorkflowTemplate l_data = ExtensibilityTemplateManager.createNewTemplate(p_context);
		// Copies label, description and owner so the wrapper shows the original's name and
		// ownership.
		l_data.setLabel(p_template.getLabel());
		l_data.setDescription(p_template.getDescription());
		l_data.setOwner(p_template.getOwner());
		l_data.disableSaving();
		// The step data is set before the outer template is serialized on the next line, so the
		// saved outer XML is produced after the step holds the filler, the original template and
		// the inner XML.
		l_stepData.setData(p_parameterFiller, p_template, l_templateExt.saveToXml(true));
		l_data.setTemplateExtension(l_outer.saveToXml(true));
		try {
			// A null owner, or one that resolves to no principal, is replaced by the context user
			// so the wrapper always has a resolvable owner; lookup failures are rethrown as
			// WorkflowException.
			if (p_template.getOwner() == null || WorkflowWebuiCommon.findPrincipalSafe(p_template.getOwner()).getPrincipal() == null)
				l_data.setOwner(p_context.getContextUser().getPrincipalID());
		} catch (BridelinException e) {
			throw new WorkflowException(e);
		}
		// Passes true for detached, so the context user becomes both the workflow owner and the
		// start user.
		return createInstanceWithTemplateAttachment(l_data, p_fileEntryID, true, p_context);
	}
	
	public static ExtensibleFlowInstance getInstanceByID(String p_id, Context p_context) throws WorkflowException {
		// Returns null when the manager finds no instance; otherwise wraps the result without
		// loading its template.
		WorkflowInstance l_inst = WorkflowManager.getWorkflowInstanceByID(p_id, p_context);
		if (l_inst == null)
			return null;
		return new ExtensibleFlowInstance(l_inst, p_context);
	}
	
	public static ExtensibleFlowInstance[] getMyWorkflows(String p_userID, String p_fileEntryID,
					long p_dateIntervalBegin, long p_dateIntervalEnd, boolean p_running, int p_maxNumber, Context p_context) throws WorkflowException {
		// The manager does the filtering; the result array is wrapped element by element, keeping
		// positions and nulls.
		WorkflowInstance[] l_inst = WorkflowManager.getWorkflowsForUser(p_userID, p_fileEntryID, p_dateIntervalBegin, p_dateIntervalEnd, p_running, p_maxNumber, p_context);
		return getInstancesFromWFInstances(l_inst, p_context);
	}
	
	public static ExtensibleFlowInstance[] getAdminWorkflows(String p_flowOwner, String p_templateOwner, String p_fileEntryID, long p_dateIntervalBegin,
					long p_dateIntervalEnd, boolean p_running, String p_workflowName, int p_maxCount, Context p_context) throws WorkflowException {
		WorkflowInstance[] l_ids = WorkflowManager.searchWorkflows(p_flowOwner, p_templateOwner, p_fileEntryID, p_dateIntervalBegin, p_dateIntervalEnd, p_running,
						p_workflowName, p_maxCount, p_context);
		return getInstancesFromWFInstances(l_ids, p_context);
	}
	
	public static SearchResultExt searchWorkflows(String p_initiator, String p_templateOwnerID, ActorValue p_participant, String p_workflowName, String p_fileEntryId,
					Boolean p_isLate, WorkflowInstance.FlowStatus p_status, long p_startDateStartInterval, long p_startDateEndInterval, long p_endDateStartInterval,
					long p_endDateEndInterval, WorkflowManager.SpecialSearchingFilter p_additionalFilter, boolean p_getCountOnly, int p_maxItems, Context p_context) throws WorkflowException
	{
		// Forwards every filter unchanged and wraps the raw result in SearchResultExt together
		// with the context.
		return new SearchResultExt(WorkflowManager.searchWorkflows(p_initiator, p_templateOwnerID, p_participant, p_workflowName, p_fileEntryId, p_isLate, p_status,
						p_startDateStartInterval, p_startDateEndInterval, p_endDateStartInterval, p_endDateEndInterval, p_additionalFilter, p_getCountOnly,
						p_maxItems, p_context), p_context);
	}
	
	public String getTemplateOwnerID() throws WorkflowException {
		// Prefers the owner stored by ExtensibilityTemplateManager for this template ID, and falls
		// back to the owner on the instance's own template when that lookup returns null.
		WorkflowTemplate l_data = ExtensibilityTemplateManager.getTemplateByID(getTemplate().getID(), getContext());
		if (l_data != null)
			return l_data.getOwner();
		else
			return getTemplate().getOwner();
	}
	
	public ExtensibleTaskInstance getTaskForNode(String p_nodeName) throws WorkflowException {
		// Searches the visible, sortable tasks in start order and returns the first one whose node
		// name matches, or null if none matches.
		ExtensibleTaskInstance[] l_tasks = getTasks(true);
		for (ExtensibleTaskInstance l_task : l_tasks)
			if (l_task.getNodeName().equals(p_nodeName))
				return l_task;
		return null;
	}
	
	/**
	 * Returns the visible tasks of this workflow, ordered by start time and start tag.
	 */
	@Override
	public ExtensibleTaskInstance[] getTasks(boolean p_allTasks) throws WorkflowException {
		WorkflowTaskInstance[] l_tasks = m_instance.getTasks(p_allTasks);
		// The TreeMap sorts by SortableExtensibleFlowData. Two tasks that compare equal (same
		// start time and start tag) share one key, so the later put replaces the earlier.
		Map<SortableExtensibleFlowData, ExtensibleTaskInstance> l_newTasksList = new TreeMap<SortableExtensibleFlowData, ExtensibleTaskInstance>();
		for (int i = 0; i < l_tasks.length; i++) {
			ExtensibleTaskInstance l_docflowTaskInstance = new ExtensibleTaskInstance(l_tasks[i]);
			if (l_docflowTaskInstance.isVisible()) {
				SortableExtensibleFlowData l_data = getSortableExtensibleFlowData(l_docflowTaskInstance);
				// A null key means the task was out of sync, so it is left out of the result.
				if (l_data != null) l_newTasksList.put(l_data, l_docflowTaskInstance);
			}
		}
		return l_newTasksList.values().toArray(new ExtensibleTaskInstance[l_newTasksList.size()]);
	}
	
	public ExtensibleTemplate getExtensibleTemplate() throws WorkflowException {
		// Parsed only once per wrapper, so changes made to the template's extension after the
		// first call are not seen by this object.
		if (m_extensibleTemplate == null) {
			String l_xml = getTemplate().getTemplateExtension();
			m_extensibleTemplate = new ExtensibleTemplate(l_xml, true, this.getContext()); 
		}
		return m_extensibleTemplate;
	}

	/**
	 * Indicates if context user is allowed to abort workflow. Workflow can be aborted
	 * if the user is template administrator, workflow administrator or workflow owner.
	 * 
	 * @return
	 * @throws WorkflowException
	 */
	public boolean canAdminInstance() throws WorkflowException {
		// Check who can abort.
		String l_templateId = getTemplateIDFast();
		// The context user's principal ID is compared against the workflow owner and passed to
		// both security-manager checks.
		Context l_context = getContext();
		String l_principalId = l_context.getContextUser().getPrincipalID();
		// Template admin rights count only if the security manager grants them and the template
		// can also be found by ExtensibilityTemplateManager.
		boolean l_isTemplateAdmin =
			   l_context.getContextWorkflowSecurityManager().canAdminTemplate(l_templateId, l_principalId, l_context)
			&& ExtensibilityTemplateManager.getTemplateByID(l_templateId, l_context) != null;
		boolean l_isWorkflowAdmin = l_context.getContextWorkflowSecurityManager().canAdminWorkflows(l_principalId, l_context);
		boolean l_isWorkflowOwner = false;
		// Ownership is tested only when both IDs are non-null; otherwise the flag stays false.
		if (l_principalId != null && getWorkflowOwnerID() != null)
			l_isWorkflowOwner = l_principalId.equals(getWorkflowOwnerID());
		if (l_isTemplateAdmin || l_isWorkflowAdmin || l_isWorkflowOwner)
			return true;
		else
			return false;
	}
	
	public String getOwnerDisplayName() throws WorkflowException {
		// The initiator's display name is resolved relative to the context user.
		return new PrincipalActor(getInitiatorID()).getDisplayName(getContext().getContextUser());
	}
	
	public void abort(String p_reason) throws WorkflowException {
		// Both checks must pass. The notification is sent only after the wrapped abort returns,
		// and either failure produces the same exception.
		if (m_instance.canBeAborted() && canAdminInstance()) {
			m_instance.abort(p_reason);
			sendAbortNotification(p_reason);
		} else 
			throw new WorkflowException(
				"Can't abort workflow which can not be aborted" +
				" or context user doesn't have enough permission for this operation");
	}
	
	public boolean canBeAborted() throws WorkflowException {
		return m_instance.canBeAborted();
	}
	
	public void delete() throws WorkflowException {
		m_instance.delete();
	}
	
	public String getAbortReason() throws WorkflowException {
		return m_instance.getAbortReason();
	}
	
	public Timestamp getEndTimestamp() throws WorkflowException {
		return m_instance.getEndTimestamp();
	}
	
	public String getExecutionUser(int p_stepID) throws WorkflowException {
		return m_instance.getExecutionUser(p_stepID);
	}
	
	public FileSystemEntry getWorkflowTarget() throws WorkflowException {
		return m_instance.getWorkflowTarget();
	}
	
	public String getInitiatorID() throws WorkflowException {
		return m_instance.getInitiatorID();
	}
	
	public String getName() throws WorkflowException {
		return m_instance.getName();
	}
	
	public Timestamp getStartTimestamp() throws WorkflowException {
		return m_instance.getStartTimestamp();
	}
	
	public WorkflowInstance.FlowStatus getState() throws WorkflowException {
		return m_instance.getState();
	}
	
	public String getWorkflowInstanceID() throws WorkflowException {
		return m_instance.getWorkflowInstanceID();
	}
	
	public boolean isLate() throws WorkflowException {
		return m_instance.isLate();
	}
	
	public boolean isRunning() throws WorkflowException {
		return m_instance.isRunning();	
	}
	
	public void setExecutionUser(String p_principalID, int p_stepID) throws WorkflowException {
		m_instance.setExecutionUser(p_principalID, p_stepID);
	}
	
	public ProcessDefinition getProcessDefinition() throws WorkflowException {
		return m_instance.getProcessDefinition();
	}
	
	/**
	 * Returns the user who receives progress notifications: the template owner or
	 * the workflow initiator, depending on the template setting.
	 */
	public UserBase getProgressNotificationAddressee() throws WorkflowException {
		// The empty string is always overwritten by one of the two branches below.
		String l_ownerId = "";
		if (getExtensibleTemplate().getNotificationsTo() == ExtensibleTemplate.OwnerType.TEMPLATE_OWNER)
			l_ownerId = getTemplateOwnerID();
		else
			l_ownerId = getInitiatorID();
		try {
			// A lookup failure is rethrown as WorkflowException, so callers handle a single
			// exception type.
			return WorkflowWebuiCommon.findUserCached(l_ownerId);
		} catch (BridelinException l_xe) {
			throw new WorkflowException(l_xe);
		}
	}
	
	public VariableContextInstance getGlobalVariableContext() throws WorkflowException {
		return m_instance.getGlobalVariableContext();
	}
	
	public void setWorkflowTarget(FileSystemEntry p_entry) throws WorkflowException {
		m_instance.setWorkflowTarget(p_entry);
	}
	
	public static ExtensibleFlowInstance[] getInstancesFromWFInstances(WorkflowInstance[] p_instances, Context p_context) throws WorkflowException {
		// The result has the same length as the input, with null entries kept at the same index;
		// the input array itself must not be null.
		ExtensibleFlowInstance[] l_newInst = new ExtensibleFlowInstance[p_instances.length];
		for (int i = 0; i < l_newInst.length; i++)
			if (p_instances[i] != null)
				l_newInst[i] = new ExtensibleFlowInstance(p_instances[i], p_context);
			else
				l_newInst[i] = null;
		return l_newInst;
	}
	
	/**
	 * Package-private and without a null check; m_instance must be non-null because nearly every
	 * method dereferences it.
	 */
	ExtensibleFlowInstance(WorkflowInstance p_instance, Context p_context) {
		m_instance = p_instance;
		m_context = p_context;
	}
	
	/**
	 * Null-tolerant variant used after WorkflowManager.createInstance, mapping a null result to
	 * null.
	 */
	static ExtensibleFlowInstance getInstance(WorkflowInstance l_inst, Context p_context) {
		if (l_inst == null)
			return null;
		return new ExtensibleFlowInstance(l_inst, p_context);
	}

	@Override
	public WorkflowTemplate getTemplate() throws WorkflowException {
		return m_instance.getTemplate();
	}

	@Override
	public String getWorkflowOwnerID() throws WorkflowException {
		return m_instance.getWorkflowOwnerID();
	}

	@Override
	public void linkToWorkflow(WorkflowInstance p_instance)	throws WorkflowException {
		m_instance.linkToWorkflow(p_instance);
	}

	@Override
	public WorkflowInstance getLinkedToWorkflow() throws WorkflowException {
		return m_instance.getLinkedToWorkflow();
	}
	
	@Override
	public void setNotPersistent() throws WorkflowException {
		m_instance.setNotPersistent();
	}
	
	/**
	 * Name of the boolean variable that each created process definition receives, holding the
	 * template's submitter-admins flag.
	 */
	private static final String VARIABLE_TEMPLATE_SUBMITTER_ADMINS = "submitterAdmin";
	
	private String getTemplateIDFast() throws WorkflowException {
		// Requires the wrapped instance to be a WorkflowInstanceImpl; any other implementation
		// causes a ClassCastException here.
		return ((WorkflowInstanceImpl) m_instance).getTemplateIDFast();
	}
	
	private static SortableExtensibleFlowData getSortableExtensibleFlowData(ExtensibleTaskInstance p_taskInstance) throws WorkflowException {
		try {
			// InstanceOutOfSyncException is turned into a null key, which getTasks then skips;
			// other WorkflowExceptions still propagate.
			return new SortableExtensibleFlowData(p_taskInstance);
		} catch (InstanceOutOfSyncException l_oose) {
			return null;
		}
	}
	
	private static class SortableExtensibleFlowData implements Comparable<SortableExtensibleFlowData> {
		
		/**
		 * Orders by start time, with null start times placed after dated ones, and breaks ties by
		 * start tag. For example, tasks (10:00, tag 5), (10:00, tag 2) and (null, tag 1) sort as
		 * tag 2, tag 5, then the null one.
		 */
		public int compareTo(SortableExtensibleFlowData p_other) {
			if (p_other.m_startTime == null)
				return -1;
			if (this.m_startTime == null)
				return 1;
			if (this.m_startTime.before(p_other.m_startTime))
				return -1;
			if (this.m_startTime.after(p_other.m_startTime))
				return 1;
			if (this.m_uniqueStartTag < p_other.m_uniqueStartTag)
				return -1;
			if (this.m_uniqueStartTag > p_other.m_uniqueStartTag)
				return 1;
			return 0;
		}
		
		/**
		 * Reads the start time and tag once, so the key stays fixed while it sits in the TreeMap.
		 */
		private SortableExtensibleFlowData(ExtensibleTaskInstance p_taskInstance) throws WorkflowException {
			if (p_taskInstance == null)
				throw new WorkflowException("Task instance may not be null");
			
			m_startTime = p_taskInstance.getStartTime();
			m_uniqueStartTag = p_taskInstance.getUniqueStartTag();
		}
		
		/**
		 * Null means no start time is known, which sorts the task last.
		 */
		private Date m_startTime = null;
		private long m_uniqueStartTag = -1L;
	}
	
	private Context getContext() {
		return m_context;
	}

	/**
	 * Works out two users. The first is the workflow owner: the context user when the workflow is
	 * detached or submitters are admins, otherwise the template owner. The second is the user the
	 * flow starts with: the template owner, or the context user when detached. A start user that
	 * cannot be resolved is replaced by the context user only for templates shipped by Bridelin. Any
	 * other template throws in that case.
	 */
	private static ExtensibleFlowInstance createInstanceWithTemplateAttachment(WorkflowTemplate p_template, String p_fileEntryId,
					boolean p_detachedFromTemplate, Context p_context) throws WorkflowException {
		// The extension is parsed from this template, which for parameter collection is the outer
		// wrapper and not the original.
		ExtensibleTemplate l_templateExt = new ExtensibleTemplate(p_template.getTemplateExtension(), true, p_context);
		// The process logic is generated from the extension and named after the template label.
		ProcessDefinition p_def = l_templateExt.createWorkflowLogic(p_template.getLabel());                 // we create the logic in template extensibility object
		// Adds the submitter-admins flag as a boolean process variable on each definition created
		// here.
		p_def.addVariableDefinition(VARIABLE_TEMPLATE_SUBMITTER_ADMINS, VariableValue.BOOLEAN_VALUE_TYPE, ValueFactory.createBooleanValue(l_templateExt.getSubmitterAdmins()));
		String l_workflowOwner = null;
		// WF instance owner extensibility
		if (p_detachedFromTemplate)
			l_workflowOwner = p_context.getContextUser().getPrincipalID();
		else
			if (l_templateExt.getSubmitterAdmins()) {
				l_workflowOwner = p_context.getContextUser().getPrincipalID();
			} else {
				l_workflowOwner = p_template.getOwner();
			}
		// A principal lookup that yields null counts as unresolved, in which case the exception at
		// the end is thrown.
		if (l_workflowOwner != null && WorkflowWebuiCommon.findPrincipalSafe(l_workflowOwner).getPrincipal() != null) {
			p_def.setLabel(DEFINITION_LABEL);
			// Trace, when attached with submitter admins on and the template owned by X: the
			// workflow owner is the context user and the start user is X. When detached, both are
			// the context user.
			String l_userToStartWith = p_template.getOwner();         // may be changed
			if (p_detachedFromTemplate)
				l_userToStartWith = p_context.getContextUser().getPrincipalID();
			if (WorkflowWebuiCommon.findPrincipalSafe(l_userToStartWith).getPrincipal() == null) {
				// Only templates flagged as shipped by Bridelin fall back to the context user
				// here.
				if (!p_template.getShippedByBridelin()) {
					throw new WorkflowException("You cannot start workflow based on this template because it has not assigned any valid template owner.");
				}
				l_userToStartWith = p_context.getContextUser().getPrincipalID();
			}
			String l_workflowName = DocflowDispatcher.trans(p_template.getLabel(), p_context);
			// A definition that declares isParamFlow gets its translated name embedded in the
			// parameter-collection label.
			if (p_def.getVariableDefinition("isParamFlow") != null) {
				l_workflowName = DocflowDispatcher.trans("XM_LABEL_WF_NAME_PARAMS_COLLECTION", new Object[] { DocflowDispatcher.trans(l_workflowName, p_context) }, p_context);
			}
			// ExecUserErrorRuntimeData's class name, the owner and the detached flag are passed
			// through to the manager along with the definition.
			return getInstance(WorkflowManager.createInstance(l_workflowName, p_template, p_def, p_fileEntryId,
							l_userToStartWith, p_detachedFromTemplate, l_workflowOwner, ExecUserErrorRuntimeData.class.getName(), p_context), p_context);
		} else {
			throw new WorkflowException("Cannot start a workflow on a template without a valid owner");
		}
	}
	
	/**
	 * Sends email only when an addressee exists, notifications are enabled, the addressee is not
	 * the user who aborted, and the addressee has a non-empty email address. BridelinException is
	 * logged and not rethrown, so a failed notification never undoes the abort.
	 */
	private void sendAbortNotification(String p_reason) throws WorkflowException {
		try {
			// Who receives the email depends on the template's notificationsTo setting, through
			// getProgressNotificationAddressee.
			UserBase l_ownerUser = getProgressNotificationAddressee();
			if (l_ownerUser == null || !getExtensibleTemplate().getNotificationsFlag())
				return;
			UserBase l_execUser = getContext().getContextUser();
			String l_emailAddress = l_ownerUser.getEmailAddress();
			// No email is sent when users abort their own flows or when the addressee has no email
			// address.
			if (!l_ownerUser.getPrincipalID().equals(l_execUser.getPrincipalID()) && l_emailAddress != null && l_emailAddress.length() > 0) {
				if (XSSLog.m_bWorkflowTrace)
					XSSLog.log(51, "ExtensibleFlowInstance: 540", "Emailing owner notification of aborting workflow [" + l_execUser.getDisplayName()
									+ "/" + l_execUser.getPrincipalID() + "] to [" + l_emailAddress + "]");
				MessageBundle l_bundle = WorkflowWebuiCommon.getMessageBundleForProgressNotifications(l_ownerUser, l_execUser);
				// The workflow name and, below, the reason are looked up in the bundle, so each of
				// them is translated when it matches a message key.
				String l_transLabel = l_bundle.getString(getName());
				String l_workflowId = getWorkflowInstanceID();
				String l_workflowTargetName = null;
				// A missing target is shown as a translated placeholder rather than a name.
				if (getWorkflowTarget() == null)
					l_workflowTargetName = DocflowDispatcher.trans("XM_LABEL_WF_FILE_NOT_FOUND", getContext());
				else
					l_workflowTargetName = getWorkflowTarget().getName();
				Object[] l_params = new Object[] {
					l_ownerUser.getDisplayName(),
					l_transLabel,
					l_workflowId,
					l_workflowTargetName,
					l_bundle.getString(p_reason)
				};
				// Only the HTML body gets the escaped copy; the subject and plain-text body use
				// the raw values.
				Object[] l_paramsHtmlSafe = encodeHtmlParams(l_params);
				EmailUtils.sendEmail(l_emailAddress,
					l_bundle.getFormattedString("XM_EMAIL_WF_ABORT_NOTIFICATION_SUBJECT", new Object[] {l_transLabel, l_workflowId}),
					l_bundle.getFormattedString("XM_EMAIL_WF_ABORT_NOTIFICATION_HTML", l_paramsHtmlSafe),
					l_bundle.getFormattedString("XM_EMAIL_WF_ABORT_NOTIFICATION_TEXT", l_params));
			}
		} catch (BridelinException l_xe) {
			// The failure is logged and swallowed, so abort still completes normally.
			XSSLog.logException(53, "ExtensibleFlowInstance:559", l_xe);
		}
	}

	private static Object[] encodeHtmlParams(Object[] p_params) {
		// The result has the same length as the input; null entries stay null, and every other
		// entry is converted with toString and then escaped.
		Object[] l_result = new Object[p_params.length];
		for (int i = 0; i < p_params.length; i++)
			l_result[i] = p_params[i] == null ? null : encodeHtml(p_params[i].toString());
		return l_result;
	}
	
	/**
	 * Escapes the five HTML-significant characters. For example, a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;. The input must not be null, and encodeHtmlParams skips null
	 * entries before calling this.
	 */
	private static String encodeHtml(String p_text) {
		// The input length is only the starting capacity; escaped characters make the output
		// longer.
		StringBuilder l_sb = new StringBuilder(p_text.length());
		for (int i = 0; i < p_text.length(); i++) {
			char l_c = p_text.charAt(i);
			switch (l_c) {
				case '&': l_sb.append("&amp;"); break;
				case '<': l_sb.append("&lt;"); break;
				case '>': l_sb.append("&gt;"); break;
				case '"': l_sb.append("&quot;"); break;
				case '\'': l_sb.append("&#39;"); break;
				default: l_sb.append(l_c);
			}
		}
		return l_sb.toString();
	}

	/**
	 * The wrapped engine instance; set once by the constructor and used by all delegating methods.
	 */
	private WorkflowInstance m_instance = null;
	/**
	 * Context supplying the current user and security manager for permission checks, lookups and
	 * translation.
	 */
	private Context m_context;
	/**
	 * Lazily parsed extension of the instance's template; null until getExtensibleTemplate is
	 * first called.
	 */
	private ExtensibleTemplate m_extensibleTemplate = null;
	
}
