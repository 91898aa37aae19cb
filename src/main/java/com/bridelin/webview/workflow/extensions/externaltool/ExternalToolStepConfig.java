package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Parsed configuration of one custom external tool step: attributes of external_tool_step plus its
 * subactivities, each mapped to the bundle name to use for it.
 */
public class ExternalToolStepConfig {
	
	public enum ContinueOn {CURRENT_FILE, TRANSFORMED_FILE};
	
	public ExternalToolStepConfig(String p_extensibilityId){
		m_extensibilityId = p_extensibilityId;
		m_externalTools = new HashMap<String, ExternalToolCallConf>();
		m_toolBundles = new HashMap<String, String>();
	}
	
	/**
	 * 
	 * @return Returns the value of activity_name attribute
	 */
	public String getActivityName(){
		return m_stepName;
	}
	
	/**
	 * Parses all data from the configuration file.
	 * 
	 * @param p_tree The tree positioned on the external_tool_step element in the XML
	 * document. 
	 * @throws WorkflowException
	 */
	public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException {
		// The tree must already be positioned on external_tool_step; the tree is returned to that
		// element after the subactivities are read.
		if ( ! p_tree.getElementName().equals("external_tool_step") ){
			throw new WorkflowException("<external_tool_step> expected in step " +
					m_extensibilityId);
		}
		//Parse main attributes
		m_isCondition = parseBooleanAttribute(p_tree, "is_conditional", false);
		m_showFileOptions = parseBooleanAttribute(p_tree, "show_file_options", true);
		m_allowCollectParams = parseBooleanAttribute(p_tree, "allow_collect_params", true);
		m_mainBundle = p_tree.getAttribute("message_bundle"); //May be null
		m_stepName = p_tree.getAttribute("activity_name");
		m_defaultDestDir = p_tree.getAttribute("default_destination_dir"); //May be null
		m_textBeforeSelect = p_tree.getAttribute("text_before_selectbox"); //May be null
		// Accepted case-insensitively, e.g. "transformed_file" becomes TRANSFORMED_FILE; an empty
		// or absent value means CURRENT_FILE.
		if (p_tree.getAttribute("default_continue_on") != null && p_tree.getAttribute("default_continue_on").length() != 0){
			try {
				m_continueOn = ContinueOn.valueOf(p_tree.getAttribute("default_continue_on").toUpperCase());	
			}catch (IllegalArgumentException e){
				throw new WorkflowException("Illegal value of the option default_continue_on in step " + m_extensibilityId);
			}
		} else {
			m_continueOn = ContinueOn.CURRENT_FILE;
		}
		//Parse subactivities
		if ( p_tree.moveToFirstChild("subactivities") ){
			parseSubactivities(p_tree);
			p_tree.moveToParent();
			//subactivities are mandatory
			if (m_externalTools.size() == 0){
				throw new WorkflowException("The configuration of the custom activity " + m_extensibilityId +
					" does not contain any subactivities which is not allowed");
			}
			//Test loading of the main bundle
			if (getMainBundleName() != null && getMainBundleName().length() > 0){
				ExternalToolAction.loadMessageBundle(getMainBundleName(), null, getExtensibilityId());
			}
			// Each subactivity's bundle is checked too, which may be the main bundle again when no
			// subactivities bundle is given.
			ExternalToolCallConf[] l_confs = getExternalTools();
			for (ExternalToolCallConf l_conf : l_confs){
				String l_bundleName = getMessageBundleNameForSubactivityId(l_conf.getId());
				//Test loading of the bundles configured for each substep
				if (l_bundleName != null && l_bundleName.length() > 0){
					ExternalToolAction.loadMessageBundle(l_bundleName, null, getExtensibilityId());
				}
			}
		} else {
			throw new WorkflowException("The configuration for the step " + m_extensibilityId +
				" must contain <subactivities>");
		}
	}
	
	
	/**
	 * 
	 * @return The name of the message bundle for the step. This bundle is used for <br/>
	 * 1) the text of the step itself unless other, more specific, bundle is specified <br/>
	 * 2) the text 'before selectbox'
	 */
	public String getMainBundleName(){
		return m_mainBundle;
	}
	
	/**
	 * 
	 * @param p_id
	 * @return The message bundle name configured for the specified subactivity, which falls back
	 * to the main bundle name, or null if none is configured.
	 */
	public String getMessageBundleNameForSubactivityId(String p_id){
		return m_toolBundles.get(p_id); 
	}
	
	/**
	 * 
	 * @return The default value of the option 'Continue on' for the step data
	 */
	public ContinueOn getDefaultContinueOn(){
		return m_continueOn;
	}
	
	/**
	 * 
	 * @return All tools configured for this step, ordered by their IDs, or an empty array if no 
	 * tools are configured for the current step.
	 */
	public ExternalToolCallConf[] getExternalTools(){
		ExternalToolCallConf[] l_result = new ExternalToolCallConf[m_externalTools.size()];
		int i=0;
		for (String l_key : m_externalTools.keySet()){
			l_result[i] = m_externalTools.get(l_key);
			i++;
		}
		//since HashMap doesn't guarantee any order we sort the array here
		Arrays.sort(l_result, new ToolsComparator());
		return l_result;
	}
	
	/**
	 * 
	 * @param p_id The id attribute of the tool to find
	 * @return The tool with the given id or null if there is none
	 */
	public ExternalToolCallConf findToolById(String p_id){
		return m_externalTools.get(p_id);
	}
	
	/**
	 * @return the default destination folder for data user created. The path is in the
	 * Bridelin path notation or null if the default destination folder shall be the originating folder
	 */
	public String getDefaultDestinationDir(){
		return m_defaultDestDir;
	}
	
	/**
	 * 
	 * @return The Id attribute value of the configuration.
	 */
	public String getExtensibilityId(){
		return m_extensibilityId;
	}
	
	/**
	 * 
	 * @return True if the step is a predicate step and false if this is a regular
	 * step. 
	 */
	public boolean isPredicateStep(){
		return m_isCondition;
	}
	
	/**
	 * 
	 * @return Text to display in the step before the selectbox with the list of
	 * available tools, or null of no such text should be used
	 */
	public String getTextBeforeSelect(){
		return m_textBeforeSelect;
	}
	
	/**
	 * 
	 * @return True if the step is configured to allow the user to enter parameters
	 * which are then passed to the executable
	 */
	public boolean allowsParameterCollection(){
		return m_allowCollectParams;
	}
	
	/**
	 * 
	 * @return True if the step data screen contains the options to set the 
	 * default destination folder and whether to continue the workflow on current or
	 * transformed file. 
	 */
	public boolean showFileOptions(){
		return m_showFileOptions;
	}
	
	/**
	 * Reads external_tool children into the maps, then recurses into the plugin config file named
	 * by the plugin attribute, if it exists. A plugin that names itself, directly or in a cycle,
	 * would recurse without end.
	 */
	private void parseSubactivities(XmlParsingTree p_tree) throws WorkflowException {
		if ( ! p_tree.getElementName().equals("subactivities")){
			throw new WorkflowException("<subactivities> expected, config of the step "+
					m_extensibilityId);
		}
		String l_curBundle = p_tree.getAttribute("message_bundle");
		// A subactivities element without its own bundle falls back to the step's main bundle,
		// which may itself be null.
		if (l_curBundle == null || l_curBundle.length() == 0){
			l_curBundle = m_mainBundle;
		}
		String l_plugin = p_tree.getAttribute("plugin");//may be null
		//parse sub-activities if defined in this config file.
		//In some cases there won't be any subactivities directly there, only in an associated plugin
		if (p_tree.moveToFirstChild("external_tool")){
			do {
				ExternalToolCallConf l_conf = new ExternalToolCallConf();
				l_conf.parseFromXml(p_tree);
				// IDs are map keys and are serialized into step data, so they must be present and
				// unique across this file and any plugin.
				if (l_conf.getId() == null || l_conf.getId().length() == 0){
					throw new WorkflowException("A subactivity under step " + m_extensibilityId + " is missing ID attribute");
				}
				if (m_externalTools.get(l_conf.getId()) != null){
					throw new WorkflowException("Duplicate subactivity ID " + l_conf.getId() + " in the step " + m_extensibilityId);
				}
				m_externalTools.put(l_conf.getId(), l_conf);
				m_toolBundles.put(l_conf.getId(), l_curBundle);
			} while ( p_tree.moveToNextSibling("external_tool") );
			// Only moves back up when a child was entered, leaving the tree on subactivities for
			// the caller.
			p_tree.moveToParent();
		}
		//if there is a plugin attached to this activity parse subactivities from that plugin as well
		if (l_plugin != null && l_plugin.length() > 0 && 
				DocflowExtensibilityManager.configFileExists(l_plugin)){
			XmlParsingTree l_tree = DocflowExtensibilityManager.readConfigFile(l_plugin);		
			parseSubactivities(l_tree); 
		}
	}
	
	/**
	 * Only the exact string "true" yields true; any other non-empty value, including "TRUE",
	 * yields false. Empty or absent uses the default.
	 */
	private boolean parseBooleanAttribute(XmlParsingTree p_tree, String p_name, boolean p_default) throws WorkflowException{
		if (p_tree.getAttribute(p_name) != null && p_tree.getAttribute(p_name).length() != 0){
			return p_tree.getAttribute(p_name).equals("true");
		} else {
			return p_default;
		}	
	}
	
	private String m_extensibilityId;
	private String m_mainBundle;
	private Map<String, ExternalToolCallConf> m_externalTools;
	private Map<String, String> m_toolBundles;
	private String m_stepName;
	private boolean m_isCondition;
	private String m_defaultDestDir;
	private ContinueOn m_continueOn;
	private boolean m_showFileOptions;
	private boolean m_allowCollectParams;
	private String m_textBeforeSelect;
	
	/**
	 * Compares IDs ignoring case; IDs differing only in case are both kept but have no defined
	 * relative order.
	 */
	private static class ToolsComparator implements Comparator<ExternalToolCallConf>{

		public int compare(ExternalToolCallConf arg0, ExternalToolCallConf arg1) {
			return arg0.getId().compareToIgnoreCase(arg1.getId());
		}
	}
	
	
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolStepConfig.java#1 $");
	}
	
}
