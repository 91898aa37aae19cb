package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.XSSLog;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskAction;
import com.bridelin.webview.workflow.extensibility.exe.IfDecisionAction;
import com.bridelin.webview.workflow.extensibility.exe.NoopAction;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.ServiceNodeAction;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.BooleanValue;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.def.TaskNode;

import java.util.Calendar;
import java.util.TimeZone;

/**
 *	This class is a helper class for building workflows <br>
 * based on templates that have been simplified to steps
 */

public class WorkflowBuilder
{
	public static final String DEFAULT_TRANSITION_NAME = "DF_TRANS";
	public static final String IF_THEN_TRANSITION_NAME = "THEN_TRANS";
	public static final String IF_ELSE_TRANSITION_NAME = "ELSE_TRANS";
	public static final String ERROR_TRANSITION_NAME = "ERROR_TRANS";

	public static final int NT_FORK_NODE = 2;
	public static final int NT_JOIN_NODE = 4;
	public static final int NT_TASK_NODE = 8;

	private static final String WF_NAME = "DOCFLOW_";
	private static final String VARIABLE_STEP_RESULT = "stepResult";
	private static final String ERROR_NODE_NAME_PREFIX = "ERROR_NODE__";

	public WorkflowBuilder() throws WorkflowException
	{
		this(WF_NAME + DefinitionFactory.getUniqueID());
	}

	public WorkflowBuilder(String p_definitionName) throws WorkflowException
	{
		m_definition = DefinitionFactory.createDefinition(p_definitionName);
	}

	/**
	 * Must be the first builder call of the step currently being processed, made once. It
	 * registers the step's boolean result variable and records the step's creator for due-time
	 * zone handling. It returns the node the step's first node must connect from.
	 */
	public String startAddingCustomStepLogic(CustomStepBase p_step) throws WorkflowException
	{
		if (p_step.getStepID() != m_customInProgess.getStepID() || m_customStarted)
			throwInvalidUse(p_step, "Call startAddingCustomStepLogic at the beginning");

		if (m_lastCustom != null)
			throwInvalidUse(p_step, "Call startAddingCustomStepLogic at the beginning ONLY");

		m_customStarted = true;
		m_definition.addVariableDefinition(getResultVariableNameForCurrentStep(), BooleanValue.class.getName(), null);
		m_stepConstructedByUser = p_step.getConstructedByUser();
		return m_lastNode.getName();
	}

	/**
	 * Closes the step. p_lastNodeName becomes the node the next step connects from. The definition
	 * must validate at this point.
	 */
	public void finishAddingCustomStepLogic(String p_lastNodeName) throws WorkflowException
	{
		if (!m_customStarted)
			throwInvalidUse(m_customInProgess, "Call startAddingCustomStepLogic first");

		if (!m_definition.hasNode(p_lastNodeName))
			throwInvalidUse(m_customInProgess, "The node " + p_lastNodeName + " does not exist in finishAddingCustomStepLogic");

		m_lastCustom = m_definition.getNode(p_lastNodeName);
		m_customStarted = false;

		// The definition only validates if the step's last node reaches the end node. A missing
		// link is added for validation and removed again, so the next step can attach to this
		// node.
		boolean transitionToEndNodeExisted = true;

		// a temporary transition to the end node is needed for the definition to validate
		if (m_lastCustom.getLeavingTransitionToNode(m_definition.getEndNode()) == null)
		{
			m_lastCustom.makeTransitionToNode(m_definition.getEndNode());
			transitionToEndNodeExisted = false;
		}

		// An empty string from validate() means the definition is valid. Otherwise the error is
		// logged and the step is rejected.
		String l_validate = m_definition.validate();
		if (!"".equals(l_validate))
		{
			XSSLog.log(
					53,
					"WorkflowBuilder:117",
					"The following definition was generated using extensibility framework but could not be validated.\n" + 
					" Error: " + l_validate);

			throwInvalidUse( m_customInProgess, 
					"There was a validation error. Check the conditions that must apply for the workflows. Error message: " + l_validate );
		}

		// remove the temporary transition to the end node if it was added above
		if (!transitionToEndNodeExisted)
			m_lastCustom.removeTransition(m_lastCustom.getLeavingTransitionToNode(m_definition.getEndNode()));
	}

	public Node addNode(int p_nodeTypeID, String p_previousNodeName, String p_transitionName, String p_runtimeDataClassName, String p_taskActionClassName,
						 ActorValue p_defaultAssignedTo, int p_dueDays, boolean p_createErrorNode)
	throws WorkflowException
	{
		// Without an explicit time of day, the due time uses the current server hour and minute.
		Calendar l_cal = Calendar.getInstance();
		int l_hour = l_cal.get(Calendar.HOUR_OF_DAY);
		int l_minute = l_cal.get(Calendar.MINUTE);
		return addNode(p_nodeTypeID, p_previousNodeName, p_transitionName, p_runtimeDataClassName, p_taskActionClassName,
						 p_defaultAssignedTo, p_dueDays, l_hour, l_minute, p_createErrorNode);
	}

	public Node addNode(int p_nodeTypeID, String p_previousNodeName, String p_transitionName, String p_runtimeDataClassName, String p_taskActionClassName,
						 ActorValue p_defaultAssignedTo, int p_dueDays, int p_hourInDay, int p_minuteInHour, boolean p_createErrorNode)
	throws WorkflowException
	{
		int l_dueDays = p_dueDays;
		int l_hourInDay = p_hourInDay;
		int l_minuteInHour = p_minuteInHour;

		// -1 means the node has no due time. Only real due values are shifted by time zone.
		if(p_dueDays != -1)
		{
			DueDaysAndTime l_fixedDueDaysAndTime = getFixedDueTimeParameters( new DueDaysAndTime(p_dueDays, p_hourInDay, p_minuteInHour) );
			
			l_dueDays = l_fixedDueDaysAndTime.getDueDays();
			l_hourInDay = l_fixedDueDaysAndTime.getHours();
			l_minuteInHour = l_fixedDueDaysAndTime.getMinutes();
		}
		
		Object newNode = null;

		if (!m_customStarted)
			throwInvalidUse(m_customInProgess, "Call startAddingCustomStepLogic first");

		if (p_nodeTypeID != NT_FORK_NODE && p_nodeTypeID != NT_JOIN_NODE && p_nodeTypeID != NT_TASK_NODE && p_nodeTypeID != NT_TASK_ERROR_NODE)
			throwInvalidUse(m_customInProgess, "Invalid node type in addNode");

		if (p_previousNodeName == null)
			p_previousNodeName = "";

		// if p_previousNodeName is node name so it has to exist in this definition
		// only exception is that the zero length string is allowed in case this is the first
		// node of this step workflow
		if (m_definition.getNode(p_previousNodeName) == null && !"".equals(p_previousNodeName))
			throwInvalidUse(m_customInProgess, "Invalid previous node name in addNode");

		if (p_transitionName == null || "".equals(p_transitionName))
			p_transitionName = DEFAULT_TRANSITION_NAME;

		// The first node of a step must hang off the previous step's last node by
		// DEFAULT_TRANSITION_NAME, because that step's action is expected to return that
		// transition name.
		if (!p_transitionName.equals(WorkflowBuilder.DEFAULT_TRANSITION_NAME) && p_previousNodeName.equals(m_lastNode.getName()))
			throwInvalidUse(m_customInProgess, "You are trying to connect the first node of your step using some other transition name than the default (WorkflowBuilder.DEFAULT_TRANSITION_NAME).\n"
				+ " For the first node you always need to use this transition because the previous step must have guaranteed what transition his last node will have\n"
				+ "so that he can return correct transition name from the task action.");

		if (p_nodeTypeID == NT_FORK_NODE || p_nodeTypeID == NT_JOIN_NODE)
		{
			if (p_runtimeDataClassName != null && p_runtimeDataClassName.length() > 0)
				throwInvalidUse(m_customInProgess, "Runtime class acceptable only for TaskNode.");

			if (p_taskActionClassName != null && p_taskActionClassName.length() > 0)
				throwInvalidUse(m_customInProgess, "Task action class acceptable only for TaskNode.");

			if (p_defaultAssignedTo != null)
				throwInvalidUse(m_customInProgess, "Only TaskNode can be assigned to an actor. In this case actor must be null.");

		}
		else
		{
			if (p_taskActionClassName == null || p_taskActionClassName.length() == 0)
				throwInvalidUse(m_customInProgess, "Task action class missing for TaskNode.");
		}

		if (p_runtimeDataClassName == null)
			p_runtimeDataClassName = "";

		if (!p_runtimeDataClassName.equals(""))
		{
			Class l_runtimeClass = null;
			try
			{
				l_runtimeClass = Class.forName(p_runtimeDataClassName);
			}
			catch (ClassNotFoundException e)
			{
				throwInvalidUse(m_customInProgess, "Cannot find runtime class " + p_runtimeDataClassName);
			}

			if (!ExtensibleTaskRuntimeData.class.isAssignableFrom(l_runtimeClass))
				throwInvalidUse(m_customInProgess, "Runtime class " + p_runtimeDataClassName + " not descendant of ExtensibleTaskRuntimeData");
		}

		if (p_taskActionClassName != null && p_taskActionClassName.length() > 0)
		{
			Class l_taskClass = null;
			try
			{
				l_taskClass = Class.forName(p_taskActionClassName);
			}
			catch (ClassNotFoundException e)
			{
				throwInvalidUse(m_customInProgess, "Cannot find task action class " + p_taskActionClassName);
			}

			if (!ExtensibleTaskAction.class.isAssignableFrom(l_taskClass))
				throwInvalidUse(m_customInProgess, "Task action class " + p_taskActionClassName + " not descendant of ExtensibleTaskAction");
		}

		if (p_nodeTypeID == NT_FORK_NODE)
		{
			newNode = m_definition.addForkNode(m_definition.generateNodeName());
		}
		else if (p_nodeTypeID == NT_JOIN_NODE)
		{
			newNode = m_definition.addJoinNode(m_definition.generateNodeName());
		}
		else if (p_nodeTypeID == NT_TASK_ERROR_NODE)
		{
			// The error node's name is derived from its task node's name. Each task node therefore
			// gets at most one error node, and getNodeNameFromErrorNode can recover the task node.
			newNode = m_definition.addTaskNode(getErrorNodeName(p_previousNodeName));
		}
		else if (p_nodeTypeID == NT_TASK_NODE)
		{
			newNode = m_definition.addTaskNode(m_definition.generateNodeName());
			if (p_createErrorNode)
			{
				// The recursive call creates the error node, reached from the task node through
				// ERROR_TRANSITION_NAME. It passes false so that error nodes never get error nodes
				// of their own. It passes the unshifted due inputs, which that call shifts by
				// itself.
				Node l_errorNode = addNode(
						NT_TASK_ERROR_NODE,
						((Node) newNode).getName(),
						WorkflowBuilder.ERROR_TRANSITION_NAME,
						ErrorTaskRuntimeData.class.getName(),
						ExtensibleTaskAction.class.getName(),
						null,
						p_dueDays, p_hourInDay, p_minuteInHour,
						false);

				// the previous call connects the task node to the error node with the error
				// transition; the error node leads back to the task node
				l_errorNode.makeTransitionToNode((Node) newNode, WorkflowBuilder.DEFAULT_TRANSITION_NAME);
			}
		}

		// if p_previousNodeName is empty, this is the first node in the workflow
		if (!p_previousNodeName.equals(""))
		{
			m_definition.getNode(p_previousNodeName).makeTransitionToNode(((Node) newNode), p_transitionName);
		}

		if (p_nodeTypeID == NT_TASK_NODE || p_nodeTypeID == NT_TASK_ERROR_NODE)
		{
			WorkflowLogicDefinition.addVariablesToTaskNode(
					m_definition,
					((Node) newNode).getName(),
					p_runtimeDataClassName,
					l_dueDays,
					l_hourInDay,
					l_minuteInHour,
					p_defaultAssignedTo,
					p_taskActionClassName,
					m_customInProgess.getStepID());

			// Error nodes also carry a long string variable named taskErrorNotification.
			if (p_nodeTypeID == NT_TASK_ERROR_NODE)
				m_definition.addVariableDefinition(
						WorkflowLogicDefinition.getRealVariableName(((Node) newNode).getName(), "taskErrorNotification"),
						VariableValue.LONG_STRING_VALUE_TYPE,
						null);
		}

		return (Node) newNode;
	}

	public TaskNode addNoopNode() throws WorkflowException
	{
		// A no-op task with no due time and no error node. The empty previous name leaves it
		// unconnected.
		return (TaskNode)addNode(NT_TASK_NODE, "", "", "", NoopAction.class.getName(), null, -1, false);
	}

	public void addNodeVariable(String p_nodeName, String p_baseName, String p_variableType, VariableValue p_defaultValue) throws WorkflowException
	{
		if (!m_customStarted)
			throwInvalidUse(m_customInProgess, "Call startAddingCustomStepLogic first");

		if (!m_definition.hasNode(p_nodeName))
			throwInvalidUse(m_customInProgess, "Node " + p_nodeName + " not defined, cannot add variable to it.");

		m_definition.addVariableDefinition(getRealVariableName(p_nodeName, p_baseName), p_variableType, p_defaultValue);
	}

	/**
	 * Unlike addNodeVariable, this call is not limited to the start/finish window.
	 */
	public void addStepVariable(int p_stepID, String p_baseName, String p_variableType, VariableValue p_defaultValue) throws WorkflowException
	{
		m_definition.addVariableDefinition(getStepSpecificVariableName(p_stepID, p_baseName), p_variableType, p_defaultValue);
	}


	/**
	 * Use this call with extreme amounts of care. This kind of transition is allowed only
	 * in custom step logic (basically it only applies to custom steps). The two nodes
	 * between which the transition is being created must both already exist. It is public
	 * for the specific purpose of adding nodes in if step for which described functionality
	 * is not present. DON'T USE ANYWHERE ELSE.
	 */
	public void connectNodesWithTransition(String p_fromNodeName, String p_toNodeName, String p_transitionName) throws WorkflowException
	{
		if (!m_customStarted)
			throwInvalidUse(m_customInProgess, "Call startAddingCustomStepLogic first");

		if (!m_definition.hasNode(p_fromNodeName))
			throwInvalidUse(m_customInProgess, "Node " + p_fromNodeName + " not defined, cannot make transition.");

		if (!m_definition.hasNode(p_toNodeName))
			throwInvalidUse(m_customInProgess, "Node " + p_toNodeName + " not defined, cannot make transition.");

		// A null or empty transition name falls back to DEFAULT_TRANSITION_NAME, as in addNode.
		if (p_transitionName == null || "".equals(p_transitionName))
			p_transitionName = WorkflowBuilder.DEFAULT_TRANSITION_NAME;

		m_definition.getNode(p_fromNodeName).makeTransitionToNode(m_definition.getNode(p_toNodeName), p_transitionName);
	}

	public static String getErrorNodeName(String p_nodeName)
	{
		return ERROR_NODE_NAME_PREFIX + p_nodeName;
	}


	public static String getRealVariableName(String p_nodeName, String p_baseName)
	{
		return WorkflowLogicDefinition.getRealVariableName(p_nodeName, p_baseName);
	}

	public static String getRealStepResultVariableName(int p_stepID)
	{
		// Note: Keep this method consistent with WorkflowLogicDefinition
		String l_stepResultVariableName = "";
		l_stepResultVariableName = WorkflowLogicDefinition.createStepSpecificVariableName(p_stepID, VARIABLE_STEP_RESULT);

		return l_stepResultVariableName;
	}

	/**
	 * Inverse of getErrorNodeName, for example "ERROR_NODE__N5" gives "N5". Names without the
	 * prefix give "".
	 */
	public static String getNodeNameFromErrorNode(String p_errorNodeName)
	{
		if (p_errorNodeName.startsWith(ERROR_NODE_NAME_PREFIX))
			return p_errorNodeName.substring(ERROR_NODE_NAME_PREFIX.length());
		else
			return "";
	}

	public ProcessDefinition getProcessDefinition()
	{
		return m_definition;
	}

	/**
	 * Returns null when the class is not found, does not extend p_baseClass, or cannot be
	 * instantiated with its no-argument constructor. Errors are not reported in any other way.
	 */
	public static Object instantiate(String p_className, Class<?> p_baseClass)
	{
		Class<?> l_class = null;

		try
		{
			l_class = Class.forName(p_className); // cannot find class?
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}

		if (!p_baseClass.isAssignableFrom(l_class)) // has proper base?
			return null;

		try
		{
			return l_class.newInstance(); // can instantiate?
		}
		catch (InstantiationException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}

		return null;
	}

	/**
	 * Builds the whole definition from the template's root group, starting at the start node.
	 */
	void generateWorkflow(ExtensibleTemplate p_template, String p_label) throws WorkflowException
	{
		ProcessDefinition l_def;
		l_def = m_definition;
		l_def.setLabel( p_label );

		m_lastNode = l_def.getStartNode();

		addWorkflowLogic( p_template.getRoot() );

		// Connects whatever node the template ended on to the end node, unless that transition
		// already exists.
		if (m_lastNode.getLeavingTransitionToNode(m_definition.getEndNode()) == null)
			m_lastNode.makeTransitionToNode(m_definition.getEndNode(), DEFAULT_TRANSITION_NAME);
	}

	void addWorkflowLogic(StepGroup p_group) throws WorkflowException
	{
		StepBase[] l_steps = p_group.getSteps();
		// Only the first getNumberOfSubsteps() entries of the array are processed.
		for (int i = 0; i < p_group.getNumberOfSubsteps(); ++i)
		{
			if (l_steps[i] instanceof Step)
			{
				Step l_step = (Step)l_steps[i];
				// Per-step state is reset before the step adds its logic. Afterwards the step must
				// have called both start and finish, leaving a last node that exists in the
				// definition.
				m_customStarted = false;
				m_lastCustom = null;

				CustomStepBase l_curr = l_step.getStepData();
				m_customInProgess = l_curr;

				l_step.getStepData().addWorkflowLogic(this);

				if (m_customInProgess != l_curr)
					throwInvalidUse(m_customInProgess, "The custom step workflow logic addition was not successful");

				if (m_customStarted || m_lastCustom == null)
					throwInvalidUse(m_customInProgess, "Call finishAddingCustomStepLogic before you return from addWorkflowLogic");

				if (!m_definition.hasNode(m_lastCustom.getName()))
					throwInvalidUse(m_customInProgess, "Call finishAddingCustomStepLogic before you return from addWorkflowLogic with correct last node");

				// The next step continues from the node the finished step declared as its last.
				m_lastNode = m_lastCustom;
				m_lastCustom = null;
			}
			else if (l_steps[i] instanceof IfStep)
			{
				addWorkflowLogicForIfStep( (IfStep) l_steps[i] );
			}
			else if (l_steps[i] instanceof StepGroup)
			{
				addWorkflowLogic( (StepGroup) l_steps[i] );
			}
		}
	}


	private static String getStepSpecificVariableName(int p_stepId, String p_baseName)
	{
		return WorkflowLogicDefinition.createStepSpecificVariableName(p_stepId, p_baseName);
	}

	/*
	 * workflow for IF STEP goes like this:
	 * - on the node where previous step ended we add one service node which evaluates
	 *   the conditions and returns us the value T (true) or F (false) depending on
	 *   the results of the evaluation of the conditions
	 * - then we go on with two transaction nodes marked THEN and ELSE where all of
	 *   the substeps (recursively) which are in then and else steps are,
	 *   respectively, added (in case the sub step is of type IF step we again add
	 *   service step which differentiates)
	 * - after the last node in the THEN part we connect a transition from that node
	 *   to the last node in the workflow logic for this If step (no matter how
	 *   far it is) and then we do the same for the ELSE part
	 */
	private void addWorkflowLogicForIfStep(IfStep p_step) throws WorkflowException
	{
		ThenElseStep l_stepThen = p_step.getThen();
		ThenElseStep l_stepElse = p_step.getElse();
		StepGroup l_stepCond = p_step.getConditions();

		// start with adding conditions nodes
		addWorkflowLogic( l_stepCond );

		// add the single decision node which evaluates the condition results
		Node l_decisionNode = m_definition.addTaskNode(m_definition.generateNodeName());
		// Condition steps have already run, so the decision node follows their last node. Its
		// argument names the step-result variable of the step in progress, which is the last
		// condition step.
		m_lastNode.makeTransitionToNode(l_decisionNode, DEFAULT_TRANSITION_NAME);
		((TaskNode) l_decisionNode).setTaskAction(IfDecisionAction.class.getName(), "");
		((TaskNode) l_decisionNode).setTaskActionArgument(WorkflowLogicDefinition.createStepSpecificVariableName(m_customInProgess.getStepID(), VARIABLE_STEP_RESULT));
		WorkflowLogicDefinition.addVariablesToServiceNode(m_definition, l_decisionNode.getName(), m_customInProgess.getStepID());

		// start if - part
		Node l_thenNode = m_definition.addTaskNode(m_definition.generateNodeName());
		l_decisionNode.makeTransitionToNode(l_thenNode, IF_THEN_TRANSITION_NAME);
		((TaskNode) l_thenNode).setTaskAction(ServiceNodeAction.class.getName(), "");
		WorkflowLogicDefinition.addVariablesToServiceNode(m_definition, l_thenNode.getName(), m_customInProgess.getStepID());

		// if part started - now we are recursively adding flow for THEN part
		m_lastNode = l_thenNode;
		addWorkflowLogic(l_stepThen);
		Node l_lastThenNode = m_lastNode;

		// start else - part just like if - part
		Node l_elseNode = m_definition.addTaskNode(m_definition.generateNodeName());
		// Both THEN and ELSE leave the same decision node, distinguished only by transition name.
		m_definition.getNode(l_decisionNode.getName()).makeTransitionToNode(l_elseNode, IF_ELSE_TRANSITION_NAME);
		((TaskNode) l_elseNode).setTaskAction(ServiceNodeAction.class.getName(), "");
		WorkflowLogicDefinition.addVariablesToServiceNode(m_definition, l_elseNode.getName(), m_customInProgess.getStepID());

		// if the last THEN node is not yet connected to the end node, connect it
		// temporarily while the ELSE part is added and remove that transition afterwards
		boolean transitionToEndNodeExisted = true;

		// else part started - now we are recursively adding flow for ELSE part
		m_lastNode = l_elseNode;

		// While the ELSE steps are added, each step's finish validates the whole definition, so
		// the dangling THEN branch is linked to the end node for that time only.
		if (l_lastThenNode.getLeavingTransitionToNode(m_definition.getEndNode()) == null)
		{
			l_lastThenNode.makeTransitionToNode(m_definition.getEndNode(), DEFAULT_TRANSITION_NAME);
			transitionToEndNodeExisted = false;
		}

		addWorkflowLogic(l_stepElse);

		if (!transitionToEndNodeExisted)
			l_lastThenNode.removeTransition(l_lastThenNode.getLeavingTransitionToNode(m_definition.getEndNode()));

		// add last service node where both parts of if step flow are merged into one
		Node l_lastElseNode = m_lastNode;
		// A merge service node joins both branches and becomes the node the next step continues
		// from.
		m_lastNode = m_definition.addTaskNode(m_definition.generateNodeName());
		((TaskNode) m_lastNode).setTaskAction(ServiceNodeAction.class.getName(), "");

		l_lastThenNode.makeTransitionToNode(m_lastNode, DEFAULT_TRANSITION_NAME);
		l_lastElseNode.makeTransitionToNode(m_lastNode, DEFAULT_TRANSITION_NAME);

		// register the service node variables for the merge node
		WorkflowLogicDefinition.addVariablesToServiceNode(m_definition, m_lastNode.getName(), m_customInProgess.getStepID());
	}


	private String getResultVariableNameForCurrentStep() throws WorkflowException
	{
		if (!m_customStarted)
			throwInvalidUse(m_customInProgess, "Call startAddingCustomStepLogic first");

		return getRealStepResultVariableName( m_customInProgess.getStepID() );
	}

	/**
	 * Every usage error names the class of the step involved, so failures point at the custom step
	 * that misused the builder.
	 */
	private void throwInvalidUse(CustomStepBase p_step, String p_message) throws WorkflowException
	{
		throw new WorkflowException("Invalid use of WorkflowBuilder inside of " + p_step.getClass().toString() + ": " + p_message);
	}
	
	/**
	 * Shifts a due offset by the difference between the server's UTC offset and that of the step's
	 * creator, so the result is in server time. Example: server at UTC+2 and creator at UTC-5 give
	 * a 7 hour difference, so 1 day 9:30 becomes 1 day 16:30 and 1 day 20:00 rolls over to 2 days
	 * 3:00. Both offsets are taken at the current instant, so daylight saving is applied as it is
	 * now, not as it will be at the due time.
	 */
	private DueDaysAndTime getFixedDueTimeParameters(DueDaysAndTime p_dueDaysAndTime) throws WorkflowException
	{
		String l_timeZoneNameOfStepConstructor = "";
		TimeZone l_systemTimeZone = Calendar.getInstance().getTimeZone();
		l_timeZoneNameOfStepConstructor = getStepConstructorTimeZoneName();
		
		// When the zone names match, the input is returned unchanged and no arithmetic is done.
		if(l_systemTimeZone.getDisplayName().equals(l_timeZoneNameOfStepConstructor))
			return p_dueDaysAndTime;
		
		TimeZone l_stepConstructedByTimeZone = TimeZone.getTimeZone((l_timeZoneNameOfStepConstructor));
		
		long l_currentSystemTimeInMillis = System.currentTimeMillis();
		int l_serverTimeZoneOffsetToUTC = l_systemTimeZone.getOffset(l_currentSystemTimeInMillis);
		int l_stepConstructedByOffsetToUTC = l_stepConstructedByTimeZone.getOffset(l_currentSystemTimeInMillis);
		
		int l_timeZonesDifferenceInMillis = l_serverTimeZoneOffsetToUTC - l_stepConstructedByOffsetToUTC;
		
		// Days, hours and minutes are folded into one millisecond count so the shift can carry
		// across hour and day boundaries. They are then split back with / and %.
		long l_dueTimeParametersInMillis = p_dueDaysAndTime.getDueDays() * ONE_DAY_IN_MILLIS + p_dueDaysAndTime.getHours() * ONE_HOUR_IN_MILLIS + p_dueDaysAndTime.getMinutes() * ONE_MINUTE_IN_MILLIS;
		long l_fixedDueTimeParametrsInMillis = l_dueTimeParametersInMillis + l_timeZonesDifferenceInMillis;
		// A shift back past the start of day 0 is cut to day 0 at 0:00: -1 days means no due time.
		if (l_fixedDueTimeParametrsInMillis < 0)
			l_fixedDueTimeParametrsInMillis = 0;
		
		long l_fixedDays = l_fixedDueTimeParametrsInMillis / ONE_DAY_IN_MILLIS;
		l_fixedDueTimeParametrsInMillis = l_fixedDueTimeParametrsInMillis % ONE_DAY_IN_MILLIS;
		long l_fixedHours = l_fixedDueTimeParametrsInMillis / ONE_HOUR_IN_MILLIS;
		l_fixedDueTimeParametrsInMillis = l_fixedDueTimeParametrsInMillis % ONE_HOUR_IN_MILLIS;
		long l_fixedMinutes = l_fixedDueTimeParametrsInMillis / ONE_MINUTE_IN_MILLIS;
		
		return new DueDaysAndTime((int) l_fixedDays, (int) l_fixedHours, (int) l_fixedMinutes);
	}
	
	private static class DueDaysAndTime
	{
		public DueDaysAndTime(int p_dueDays, int p_hours, int p_minutes)
		{
			m_dueDays = p_dueDays;
			m_hours = p_hours;
			m_minutes = p_minutes;
		}
		public int getDueDays() { return m_dueDays; }
		public int getHours() { return m_hours; }
		public int getMinutes() { return m_minutes; }
		
		private int m_dueDays = 0;
		private int m_hours = 0;
		private int m_minutes = 0;
	}
	
	/**
	 * Uses the creator's zone when startAddingCustomStepLogic recorded a creator, and the server's
	 * default zone parameter otherwise.
	 */
	private String getStepConstructorTimeZoneName() throws WorkflowException
	{
		if(m_stepConstructedByUser != null)
		{
			try
			{
				return m_stepConstructedByUser.getTimezoneCode();
			}
			catch (BridelinException l_ex)
			{
				throw new WorkflowException("Can not read user's timezone.");
			}
		}
		else
			return Parameters.getDefaultTimezone();
	}

	// DATA MEMBERS
	private ProcessDefinition m_definition = null;
	private Node m_lastNode = null;
	private boolean m_customStarted = false;
	private Node m_lastCustom = null;
	private CustomStepBase m_customInProgess = null;
	private UserBase m_stepConstructedByUser = null;

	/**
	 * 0x0C is the value 12. It is private, and addNode creates this type only in its own recursive
	 * call when an error node is requested.
	 */
	private static final int NT_TASK_ERROR_NODE = 0x0000000C;
	/**
	 * 86,400,000 ms; the product is computed in int and fits, and the long type keeps the due-time
	 * sums below from overflowing.
	 */
	private static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
	private static final long ONE_HOUR_IN_MILLIS = 1000 * 60 * 60;
	private static final long ONE_MINUTE_IN_MILLIS = 1000 * 60;
	
	static
	{
		String svnId = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/WorkflowBuilder.java#1 $";
		ClassVersionCache.addClass(svnId);
	}

}
