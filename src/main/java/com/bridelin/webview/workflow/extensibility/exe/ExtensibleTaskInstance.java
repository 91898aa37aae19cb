/*
 * Wraps a WorkflowTaskInstance and forwards nearly all of its interface to it. On top of that it
 * adds lookups that join the task with its extensible flow: the owning ExtensibleFlowInstance, the
 * task on the error node, the typed runtime data, and the step data from the extensible template.
 * Static helpers run WorkflowManager queries and wrap each task returned, or the whole search
 * result, in the extensible types. The wrapped instance is the only state. It may itself be an
 * ExtensibleTaskInstance, so getContext unwraps the layers down to the WorkflowTaskInstanceImpl
 * whose context is used to build flow instances.
 */
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.DocflowComments;
import com.bridelin.workflow.api.docflow.TaskRuntimeData;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.docflow.WorkflowManager;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.def.Transition;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;
import com.bridelin.workflow.docflowjet.WorkflowTaskInstanceImpl;

import java.sql.Timestamp;

/**
 * Adds retrieval of data stored in the flows
 *
 */
public class ExtensibleTaskInstance implements WorkflowTaskInstance {

	/**
	 * p_maxItems is passed straight to WorkflowManager, and each task it returns is wrapped in the
	 * same order.
	 */
	public static ExtensibleTaskInstance[] getRunningTasksForUser(String p_userPrincipalID, int p_maxItems, Context p_context)
			throws WorkflowException {
			return getInstancesFromWFInstances(WorkflowManager.getRunningTasksForUser(p_userPrincipalID, p_maxItems, p_context));
	}

	/**
	 * Every filter is handed unchanged to WorkflowManager.searchTasks; SearchResultExt then wraps
	 * the found workflows and tasks using the same context.
	 */
	public static SearchResultExt searchTasks(ActorValue p_participant, String p_initiator, String p_workflowID, String p_workflowName, String[] p_taskTypes,
			TaskStatus p_status, String p_fileEntryId, Boolean p_isLate, boolean p_visibleOnly, boolean p_interactiveOnly, String[] p_specificStatuses, long p_endDateStartInterval,
			long p_endDateEndInterval, long p_dueDateStartInterval, long p_dueDateEndInterval, WorkflowManager.SpecialSearchingFilter p_additionalFilter, boolean p_getCountOnly, int p_maxItems, Context p_context)
			throws WorkflowException {
		return new SearchResultExt(	WorkflowManager.searchTasks(p_participant, p_initiator, p_workflowID, p_workflowName, p_taskTypes,
			p_status, p_fileEntryId, p_isLate, p_visibleOnly, p_interactiveOnly, p_specificStatuses, p_endDateStartInterval, p_endDateEndInterval,
			p_dueDateStartInterval, p_dueDateEndInterval, p_additionalFilter, p_getCountOnly, p_maxItems, p_context), p_context);
	}
	
	/**
	 * Returns null, not a wrapper around null, when no task has this ID.
	 */
	public static ExtensibleTaskInstance getTaskInstanceByID(String p_id, Context p_context) throws WorkflowException {
		WorkflowTaskInstance l_inst = WorkflowManager.getWorkflowTaskInstanceByID(p_id, p_context);
		if (l_inst == null) return null;
		
		return new ExtensibleTaskInstance(l_inst);
	}
	
	/**
	 * Builds a flow instance on each call from the wrapped workflow and the unwrapped context.
	 */
	public ExtensibleFlowInstance getFlowInstance() throws WorkflowException {
		return ExtensibleFlowInstance.getInstance(getWorkflowInstance(), getContext());
	}
	
	/**
	 * Follows this node's ERROR_TRANS to its target, skipping one special task node when present.
	 * It then returns the first task of the flow (getTasks(true)) whose node name matches. Returns
	 * null when there is no ERROR_TRANS, no target, or no matching task.
	 */
	public ExtensibleTaskInstance getErrorTaskInstance() throws WorkflowException {
		ExtensibleFlowInstance l_flow = getFlowInstance();
		ProcessDefinition l_def = l_flow.getProcessDefinition();
		Node l_node = l_def.getNode(getNodeName());
		Transition l_trans = l_node.getLeavingTransition("ERROR_TRANS");
		Node l_errorNode = null;
		if (l_trans != null) { 
			l_errorNode = l_trans.getTo();
		}
		if (l_errorNode != null) {
			// Example: ERROR_TRANS leads to special node S, and the node following S is E; the
			// scan below then looks for a task on E, not on S.
			if (WorkflowLogicDefinition.isSpecialTaskNode(l_flow, l_errorNode.getName())) {
				l_errorNode = l_def.getNode(WorkflowLogicDefinition.getNodeNameFollowingSpecialTaskNode(l_flow, l_errorNode.getName()));
			}
			ExtensibleTaskInstance[] l_tasks = getFlowInstance().getTasks(true);
			for (ExtensibleTaskInstance l_doc : l_tasks) {
				if (l_doc.getNodeName().equals(l_errorNode.getName())) {
					return l_doc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Has three outcomes: null when the task has no runtime data, the data cast to the extensible
	 * type, or an exception naming the actual class and this task's ID.
	 */
	public ExtensibleTaskRuntimeData getExtRuntimeData() throws WorkflowException {
		TaskRuntimeData l_inst = m_instance.getTaskRuntimeData();
		if (l_inst == null) return null;
		if (l_inst instanceof ExtensibleTaskRuntimeData) {
			return (ExtensibleTaskRuntimeData)l_inst;
		}
		throw new WorkflowException("The task runtime data is of class " + l_inst.getClass().getName() +
				" for " + this.getID()); 
	}
	
	/**
	 * The step is found in the flow's extensible template by this task's step ID, and its data is
	 * returned.
	 */
	public CustomStepBase getStepData() throws WorkflowException {
		ExtensibleTemplate l_def = this.getFlowInstance().getExtensibleTemplate();
		@SuppressWarnings("rawtypes")
		Step l_step = (Step)l_def.findStep(getStepID());
		return l_step.getStepData();
	}
	
	// methods from here on delegate to the wrapped instance
	
	public String getCompletedBy() throws WorkflowException {
		return m_instance.getCompletedBy();
	}
	
	public Timestamp getDueDate() throws WorkflowException {
		return m_instance.getDueDate();
	}
	
	public Timestamp getEndTime() throws WorkflowException {
		return m_instance.getEndTime();
	}
	
	public String getErrorReason() throws WorkflowException {
		return m_instance.getErrorReason();		
	}
	
	public String getExecutionUser() throws WorkflowException {
		return m_instance.getExecutionUser();
	}
	
	public DocflowComments getComments() throws WorkflowException {
		return m_instance.getComments();
	}
	
	public TaskStatus getTaskStatus() throws WorkflowException {
		return m_instance.getTaskStatus();
	}
	
	public String getID() throws WorkflowException {
		return m_instance.getID();
	}

    /**
     * Returns the wrapped runtime data without the type check that getExtRuntimeData applies.
     */
    public final TaskRuntimeData getTaskRuntimeData() throws WorkflowException {
    	return m_instance.getTaskRuntimeData();
    }

    public String getSpecificTaskStatus() throws WorkflowException {
    	return m_instance.getSpecificTaskStatus();
    }
    
    public Timestamp getStartTime() throws WorkflowException {
    	return m_instance.getStartTime();
    }

    public int getStepID() throws WorkflowException {
    	return m_instance.getStepID();
    }
    public ActorValue getAssignedTo() throws WorkflowException {
    	return m_instance.getAssignedTo();
    }

    public WorkflowInstance getWorkflowInstance() throws WorkflowException {
    	return m_instance.getWorkflowInstance();
    }
    public boolean isInteractive() throws WorkflowException {
    	return m_instance.isInteractive();
    }
    
    public long getUniqueStartTag() throws WorkflowException {
    	return m_instance.getUniqueStartTag();
    }
    public boolean isLate() throws WorkflowException {
    	return m_instance.isLate();
    }

    public boolean isVisible() throws WorkflowException {
    	return m_instance.isVisible();
    }
	
    public void reassign(ActorValue p_newActor) throws WorkflowException {
    	m_instance.reassign(p_newActor);
    }
    
    public void setCompleted() throws WorkflowException {
    	m_instance.setCompleted();
    }
    
    public void setErrorStatus(String p_errorReason) throws WorkflowException {
    	m_instance.setErrorStatus(p_errorReason);
    }
	
	
	
	/**
	 * The given instance is stored as is and may itself be an ExtensibleTaskInstance; getContext
	 * handles that nesting.
	 */
	public ExtensibleTaskInstance(WorkflowTaskInstance p_instance) throws WorkflowException {
		m_instance = p_instance;
	}
	
	public String getNodeName() throws WorkflowException {
		return m_instance.getNodeName();
	}
	
	public VariableContextInstance getVariableContext() throws WorkflowException {
		return m_instance.getVariableContext();
	}
	
	public String getTaskTypeName() throws WorkflowException {
		return m_instance.getTaskTypeName();
	}
	
	
	/**
	 * Static conversion method between base API and extensible API
	 * @param p_tasks
	 * @return
	 */
	public static ExtensibleTaskInstance[] getInstancesFromWFInstances(WorkflowTaskInstance[] p_tasks) throws WorkflowException {
		// The output has the input's length and order; a null array throws, and a null element
		// becomes a wrapper around null.
		ExtensibleTaskInstance[] l_newInst =  new ExtensibleTaskInstance[p_tasks.length];
		for (int i = 0; i < l_newInst.length; i++) {
			l_newInst[i] = new ExtensibleTaskInstance(p_tasks[i]);
		}
		return l_newInst;
	}
	
	/**
	 * Unwraps nested wrappers one level per loop pass, for example Ext(Ext(Impl)) takes two
	 * passes. A layer that is neither type stops the loop with a ClassCastException.
	 */
	private Context getContext() throws WorkflowException {
		WorkflowTaskInstance l_instance = m_instance;
		while (!(l_instance instanceof WorkflowTaskInstanceImpl)) {
			l_instance = ((ExtensibleTaskInstance)l_instance).m_instance;
		}
		return ((WorkflowTaskInstanceImpl)l_instance).getContext(); 
	}

	/**
	 * Set only by the constructor; every forwarding method reads it.
	 */
	private WorkflowTaskInstance m_instance = null;

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/ExtensibleTaskInstance.java#1 $");
	}

}
