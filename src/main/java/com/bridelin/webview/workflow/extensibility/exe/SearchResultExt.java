/*
 * Holds the extensible flows and tasks found by a search, along with totals of all matches. One
 * constructor wraps a SearchResult. The other builds a flow-only result from an array, where the
 * count is the array length and there is no task array.
 */
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.SearchResult;

/**
 * Extended search result
 *
 */
public class SearchResultExt {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/SearchResultExt.java#1 $");
	}
	
	/**
	 * The arrays are wrapped from the found items, while the counts are the SearchResult's totals,
	 * kept apart from the arrays.
	 */
	public SearchResultExt(SearchResult p_result, Context p_context) throws WorkflowException {
		m_flows = ExtensibleFlowInstance.getInstancesFromWFInstances(p_result.getFoundWorkflows(), p_context);
		m_tasks = ExtensibleTaskInstance.getInstancesFromWFInstances(p_result.getFoundTasks());
		
		m_flowNumber = p_result.getNumberOfAllMatchingWorkflows();
		m_taskNumber = p_result.getNumberOfAllMatchingTasks();
	}
	
	/**
	 * In this flow-only form the task count is 0 and getFoundTasks returns null, not an empty
	 * array.
	 */
	public SearchResultExt(ExtensibleFlowInstance[] p_flows, Context p_context) 
		{
		m_flowNumber = p_flows.length;
		m_taskNumber = 0;
		
		m_flows = p_flows;
		m_tasks = null;
	}
	
	public int getNumberOfAllMatchingWorkflows(){
		return m_flowNumber;
	}
	
	public int getNumberOfAllMatchingTasks(){
		return m_taskNumber;
	}
	
	public ExtensibleFlowInstance[] getFoundWorkflows(){
		return m_flows;
	}
	
	public ExtensibleTaskInstance[] getFoundTasks(){
		return m_tasks;
	}
	
	private ExtensibleFlowInstance[] m_flows;
	private ExtensibleTaskInstance[] m_tasks;
	private int m_flowNumber;
	private int m_taskNumber;
	
}
