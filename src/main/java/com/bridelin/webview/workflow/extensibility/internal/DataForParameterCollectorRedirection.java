package com.bridelin.webview.workflow.extensibility.internal;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;

/**
 * Carries what a parameter collector redirect needs: the target entry's name, the template
 * definition and its metadata. Any of the three may be null.
 */
public class DataForParameterCollectorRedirection {

	private String m_entryName = null;
	private ExtensibleTemplate m_definition = null;
	private TemplateMetadata m_template = null;
	
	/*
	 * Constructor should be called with 'workflowTarget' not null if the template is founded on
	 * an existing file or folder. The workflowTarget is null for ad-hoc workflow.
	 */
	public DataForParameterCollectorRedirection(FileSystemEntry p_workflowTarget,
											    ExtensibleTemplate p_def, TemplateMetadata p_template) {
		// Ad-hoc workflows pass no target, so the entry name stays null and callers must allow for
		// that.
		if (p_workflowTarget != null) {
			m_entryName = p_workflowTarget.getName();
		}
		
		m_definition = p_def;
		m_template = p_template;
	}
	
	public String getEntryName() {
		return m_entryName;
	}
	
	public ExtensibleTemplate getDefinition() {
		return m_definition;
	}
	
	public TemplateMetadata getTemplate() {
		return m_template;
	}
	
	static {
		ClassVersionCache
		.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/internal/DataForParameterCollectorRedirection.java#1 $");
	}
}
