package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
 * The step data of the external tool step: the selected tool, the destination
 * folder and whether the workflow continues on the current or transformed file.
 */
public class ExternalToolStepData{
	
	public enum DestinationFolder {ORIGINATING, CUSTOM};
	
	/**
	 * Requires at least one configured tool, since the first sorted tool is the initial selection.
	 */
	public ExternalToolStepData(ExternalToolStepConfig p_config){
		m_config = p_config;
		ExternalToolCallConf[] l_calls = p_config.getExternalTools();
		m_selected = l_calls[0]; 
		String l_defDir = p_config.getDefaultDestinationDir();
		// A non-empty default destination dir makes the folder type CUSTOM; otherwise the
		// originating folder is used.
		if (l_defDir != null && l_defDir.length() != 0){
			m_destFolderType = DestinationFolder.CUSTOM;
			m_destinationFolder = l_defDir;
		} else {
			m_destFolderType = DestinationFolder.ORIGINATING;
		}
		m_continueOn = p_config.getDefaultContinueOn();
	}
	
	/**
	 * 
	 * @return The selected external tool operation in this step
	 */
	public ExternalToolCallConf getSelectedTool(){
		return m_selected;
	}
	
	/**
	 * @return The list of available tools to select from
	 */
	public ExternalToolCallConf[] getToolsToSelect(){
		return m_config.getExternalTools();
	}
	
	/**
	 * Selects the tool with the given ID. If no tool with that ID exists in the
	 * tools configuration, the first configured tool is selected.
	 * 
	 * @param p_id The ID attribute of the selected tool
	 */
	public void setSelectedTool(String p_id){
		ExternalToolCallConf l_call = m_config.findToolById(p_id);
		if (l_call == null){
			ExternalToolCallConf[] l_calls = m_config.getExternalTools();
			m_selected = l_calls[0]; //fall back to the first tool
		} else {
			m_selected = l_call;	
		}
	}
	
	/**
	 * @return The destination folder type
	 */
	public DestinationFolder getDestinationFolderType(){
		return m_destFolderType;
	}
	
	/**
	 * 
	 * @return The Bridelin path to the user-selected folder where the files
	 * should be stored or null if the destination folder is the originating folder
	 * of the started document.
	 */
	public String getCustomDestinationFolder(){
		return m_destinationFolder;
	}
	
	/**
	 * 
	 * @param p_type The type of the destination folder
	 * @param p_destinationFolderName The path to the destination folder in Bridelin
	 * 				or null if the 'Originating Folder' is selected
	 */
	public void setDestinationFolder(DestinationFolder p_type, String p_destinationFolderName){
		// An empty or null path forces ORIGINATING whatever type was passed, so CUSTOM always has
		// a path.
		m_destFolderType = p_type;
		m_destinationFolder = p_destinationFolderName;
		if (p_destinationFolderName == null || p_destinationFolderName.length() == 0){
			m_destFolderType = DestinationFolder.ORIGINATING;
		}
	}
	
	/**
	 * 
	 * @return Whether the workflow should continue on the original or the transformed
	 * document.
	 */
	public ExternalToolStepConfig.ContinueOn getContinueWorkflowOn(){
		return m_continueOn;
	}
	
	public void setContinueWorkflowOn(ExternalToolStepConfig.ContinueOn p_continueOn){
		m_continueOn = p_continueOn;
	}

	/**
	 * Format read back by readFromXml; dest_folder is written only for CUSTOM, and continue_on
	 * uses the enum constant name.
	 */
	public String saveToXml() {
		return "<external_tool_data tool_id='" + WorkflowUtils.escapeXml(m_selected.getId()) + "' " +
			(m_destFolderType == DestinationFolder.CUSTOM? "dest_folder='"+WorkflowUtils.escapeXml(m_destinationFolder)+"' " : "") +
			"continue_on='" + m_continueOn.toString() + "' " +
			"is_predicate='" + (m_config.isPredicateStep()?"true":"false") + "' " +	
			"/>";
	}

	public void readFromXml(XmlParsingTree p_tree) throws WorkflowException {
		if ( ! p_tree.getElementName().equals("external_tool_data")){
			throw new WorkflowException("<external_tool_data> expected");
		}
		
		// Rejecting a tool ID unknown to the current config keeps old workflows from silently
		// switching tools.
		String l_toolId = WorkflowUtils.unescapeXml(p_tree.getAttribute("tool_id"));
		if (l_toolId == null || l_toolId.length() == 0){
			throw new WorkflowException("Missing tool_id attribute in the step data of " + m_config.getExtensibilityId());
		}
		//make sure such an operation exists in the current configuration
		if (m_config.findToolById(l_toolId) == null){
			throw new WorkflowException("Error parsing the data of the " + m_config.getExtensibilityId() + 
					" custom workflow step. The " +
					"selected subactivity with ID " + l_toolId + 
					" is missing in the system. The cause of this " +
					"may be that you removed that subactivity from the " +
					"custom step configuration after a user selected this " +
					"activity in his workflow. As long as such workflows " +
					"exist in the system you should not remove that subactivity " +
					"from the configuration.");
		}
		
		m_selected = m_config.findToolById(l_toolId);
		m_destinationFolder = WorkflowUtils.unescapeXml(p_tree.getAttribute("dest_folder"));
		if (m_destinationFolder == null || m_destinationFolder.length() == 0){
			m_destFolderType = DestinationFolder.ORIGINATING;
		} else {
			m_destFolderType = DestinationFolder.CUSTOM;
		}
		try {
			// Uses the exact enum name written by saveToXml, unlike the config parse which
			// upper-cases.
			m_continueOn = ExternalToolStepConfig.ContinueOn.valueOf(p_tree.getAttribute("continue_on")); 
		}catch (IllegalArgumentException e){
			throw new WorkflowException("Invalid continue_on attribute in the step data of " + m_config.getExtensibilityId());
		}
		// Throws NullPointerException if is_predicate is absent.
		boolean l_predicate = p_tree.getAttribute("is_predicate").equals("true");
		
		// Predicate and regular steps are wired differently, so stored data must agree with the
		// current config.
		if (l_predicate != m_config.isPredicateStep()){
			throw new WorkflowException("Error parsing the data of the " + m_config.getExtensibilityId() + 
					" custom workflow step. The " +
					"step was once configured as a predicate step " +
					"and later it was changed in the configuration to " +
					"a non-predicate step or vice-versa. This is only possible in case " +
					"the step is not stored in any template or workflow " +
					"and the server gets restarted between the configuration " +
					"change. In other cases you'll get this exception.");
		}
	}

	private ExternalToolStepConfig m_config;
	private ExternalToolCallConf m_selected;
	private DestinationFolder m_destFolderType;
	private String m_destinationFolder;
	private ExternalToolStepConfig.ContinueOn m_continueOn;
	
	
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolStepData.java#1 $");
	}
	
}
