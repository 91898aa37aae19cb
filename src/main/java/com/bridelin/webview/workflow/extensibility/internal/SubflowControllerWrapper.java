/*
 * Wraps a SubflowController together with what is needed to come back from it: where to return
 * (ReturnTo), an optional task id, a step id, the template and its metadata, and the wrapper of
 * the calling subflow, so wrappers form a chain back to the first caller. saveToXml and
 * parseFromXml turn the whole chain into one XML string and back, each nesting level escaped once
 * more than its parent. The static helpers handle a separate, smaller format: a data processing
 * method returns encodeSubflowCall's string, isEncodedSubflowCall recognises it, and the decode
 * methods rebuild the controller and call id. callSubflowFromSubflow joins the two by decoding a
 * call and chaining it to the current wrapper before redirecting.
 */
package com.bridelin.webview.workflow.extensibility.internal;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.SubflowDispatcher;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
 * Subflow controller wrapper maintains the distribution information (for task UI case)
 * and calling controller information for subflow controllers.
 */
public final class SubflowControllerWrapper {

	// encode subflow call information
	private static final String SUBFLOW_TAG = "subflow_call";
	private static final String CONTOLLER_TAG = "subflow_controller";
		
	// subflow id
	private String m_controllerId;
	
	// template
	private ExtensibleTemplate m_template;
	
	// step id
	private int m_stepId;
	
	// task id to return
	private String m_taskId;
	
	// contained controller
	private SubflowController m_controller;
	
	// calling controller for subflow calls
	private SubflowControllerWrapper m_callingController;
	
	// template metadata
	private TemplateMetadata m_metadata;
	
	/**
	 * Stored in XML by constant name (toString) and read back with valueOf, so renaming a constant
	 * makes previously saved XML fail to parse.
	 */
	public enum ReturnTo {
		COLLECTOR,
		EDITOR,
		TASK_DETAIL,
		SUBFLOW
	};
	
	// where to returnto
	private ReturnTo m_return;

	/**
	 * Leaves every field null or zero; parseFromXml uses it to build a calling controller before
	 * filling it, so parseFromXml must run before the instance is used.
	 */
	public SubflowControllerWrapper() {}

	/**
	 * Only the wrapped controller is checked; the other arguments may be null, and saveToXml
	 * writes an empty string in place of a null id, task id, template, metadata or caller.
	 */
	public SubflowControllerWrapper(SubflowController p_controller,
									String p_id, ReturnTo p_return, String p_taskId, 
									ExtensibleTemplate p_template, int p_stepId,
									TemplateMetadata p_metadata,
									SubflowControllerWrapper p_callingController)
		throws WorkflowException {
		
		m_controller = p_controller;
		m_return = p_return;
		m_callingController = p_callingController;
		m_controllerId = p_id;
		m_stepId = p_stepId;
		m_taskId = p_taskId;
		m_template = p_template;
		m_metadata = p_metadata;
		
		if (m_controller == null) {
			throw new WorkflowException("Wrapped controller cannot be null");
		}
	}
	
	public SubflowController getController() {
		return m_controller;
	}
	
	public ReturnTo getReturnTo() {
		return m_return;
	}
	
	public String getTaskIdToReturnTo() {
		return m_taskId;
	}
	
	public int getStepId() {
		return m_stepId;
	}
	
	public ExtensibleTemplate getTemplate() {
		return m_template;
	}
	
	public TemplateMetadata getTemplateData() {
		return m_metadata;
	}
	
	public SubflowControllerWrapper getControllerToReturnTo() {
		return m_callingController;
	}
	
	public String getCallId() {
		return m_controllerId;
	}
	
	/**
	 * Serializes the controller to XML string.
	 */
	public String saveToXml() throws WorkflowException {
	
		// A null id and an empty id are written the same way, so after parseFromXml both come back
		// as an empty string.
		String l_id = (m_controllerId == null || m_controllerId.length() == 0) ? ""
				     										  			    : m_controllerId;
		// Written as empty when null; parseFromXml turns an empty task_id back into null.
		String l_taskId = (m_taskId == null) ? "" : m_taskId;
	
		String l_templateXml = (m_template == null) ? "" : m_template.saveToXml(false);
		
		String l_metadataXml = (m_metadata == null) ? "" : m_metadata.saveToXml();
		
		// The caller's own XML is escaped before embedding and parseFromXml unescapes it once
		// before recursing, so a caller two levels up ends up escaped twice in the output.
		String l_callingXml = (m_callingController == null) ? "" : 
						WorkflowUtils.escapeXml(m_callingController.saveToXml());
		
		// parseFromXml requires all four children (template, template_metadata,
		// calling_controller, content) to be present even when empty. Unlike the other children,
		// content holds the controller's XML unescaped, as a real child element.
		String l_xml = "<" + CONTOLLER_TAG + " " +
				"id = '" + WorkflowUtils.escapeXml(l_id) + "' " +
				"returnto='" + m_return.toString() + "' " +
				"step_id = '" + m_stepId + "' " +
				"task_id = '" + l_taskId + "' " +
				"class = '" + m_controller.getClass().getName() + "' " +
				">" +
				"  <template>" + WorkflowUtils.escapeXml(l_templateXml) + "</template>\n" +
				"  <template_metadata>" + WorkflowUtils.escapeXml(l_metadataXml) + 
				           "</template_metadata>\n" +
				"  <calling_controller>" + l_callingXml + "</calling_controller>" +
				"  <content>" +
				m_controller.saveToXml() +
				"</content>" +
			"</" + CONTOLLER_TAG + ">";
		
		return l_xml;
	}
	
	/**
	 * Deserializes the controller from XML. Access all tag names and attributes
	 * using the XmlParsingTree API (var l_tree).
	 */
	public void parseFromXml(String p_xml, Context p_context) throws WorkflowException {
		 
		 // Null or empty input skips all parsing and throws at the end.
		 if (p_xml != null && p_xml.length() != 0) {
			 XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_xml);
			 
			 if (!l_tree.getElementName().equals(CONTOLLER_TAG)) {
				throw new WorkflowException("SubflowControllerWrapper XML parsing error");
			 }
			 
			 m_controllerId = WorkflowUtils.unescapeXml(l_tree.getAttribute("id"));
			 
			 m_taskId = l_tree.getAttribute("task_id");
			 // ReturnTo.valueOf throws IllegalArgumentException for a name that is not one of the
			 // four constants.
			 m_return = ReturnTo.valueOf(l_tree.getAttribute("returnto"));
			 if (m_taskId.length() == 0) {
				 m_taskId = null;
			 }
			 
			 // Integer.valueOf throws NumberFormatException for a missing or non-numeric value,
			 // which is mapped to -1, the same step id callSubflowFromSubflow uses.
			 try {
				 m_stepId = Integer.valueOf(l_tree.getAttribute("step_id"));
			 } catch (NumberFormatException e) {
				 m_stepId = -1;
			 }
			 
			 // Read while the tree is still on the root element, before navigation moves it to the
			 // children.
			 String l_class = l_tree.getAttribute("class");
			 
			 // parse template
			 if (!l_tree.moveToFirstChild("template")) {
				 throw new WorkflowException("SubflowControllerWrapper XML parsing error "
						                      + "- template missing");
			 }
			 
			 // Empty text means no template was saved, so the field is set to null rather than
			 // parsed.
			 String l_templateXml = l_tree.getElementText();
			 if (l_templateXml.length() > 0) {
				 m_template = new ExtensibleTemplate(WorkflowUtils.unescapeXml(l_templateXml), false, p_context);
			 } else {
				 m_template = null;
			 }
			 
			 // Each child is read from the root, so the tree must be moved back after each one
			 // before the next moveToFirstChild looks for a sibling.
			 l_tree.moveToParent();
			 
			 // parse template metadata
			 if (!l_tree.moveToFirstChild("template_metadata")) {
				 throw new WorkflowException("SubflowControllerWrapper XML parsing error - metadata missing");
			 }
			 
			 String l_metadata = l_tree.getElementText();
			 if (l_metadata.length() > 0) {
				 m_metadata = new TemplateMetadata(WorkflowUtils.unescapeXml(l_metadata));
			 } else {
				 m_metadata = null;
			 }
			 
			 l_tree.moveToParent();
			 
			 // parse calling controller
			 if (!l_tree.moveToFirstChild("calling_controller")) {
				 throw new WorkflowException("SubflowControllerWrapper XML parsing error");
			 }
			 
			 String l_calling = l_tree.getElementText();
			 if (l_calling.length() > 0) {
				 // Recursion rebuilds the whole chain of callers, one level per nested
				 // calling_controller element.
				 m_callingController = new SubflowControllerWrapper();
				 m_callingController.parseFromXml(WorkflowUtils.unescapeXml(l_calling), p_context);
			 } else {
				 m_callingController = null;
			 }
			 
			 l_tree.moveToParent();
			 // The second move enters the controller's own root element inside content, which is
			 // where the controller's parseFromXml expects the tree to be positioned.
			 if (!l_tree.moveToFirstChild("content") || !l_tree.moveToFirstChild()) {
				 throw new WorkflowException("SubflowControllerWrapper XML parsing error");
			 }
			 
			 // Uses the class name recorded by saveToXml; the class needs a parameterless
			 // constructor, and a null result is reported as an error.
			 m_controller = (SubflowController)
				   		 	WorkflowBuilder.instantiate(l_class, SubflowController.class);
			 	 	 	 	 	
			 if (m_controller == null) {
			
				 throw new WorkflowException("Could not instantiate the page flow controller " + l_class + 
						 					 ". The class must be derived from SubflowController class and " +
						 					 " it must have a parameterless constructor.");
			} 

			 m_controller.parseFromXml(l_tree);
			 
			 // Two steps up: from the controller's element to content, then to the root.
			 l_tree.moveToParent();
			 l_tree.moveToParent();
			 
		 } else {
			 throw new WorkflowException("SubflowControllerWrapper XML missing");
		 }
	}
	
	/**
	 * Encodes the subflow call so that it can be passed as a return value to Workflow.
	 * After the data processing method which generated this return value completes, 
	 * the incoming task UI backing instance will instantiate the page flow controller 
	 * and redirect the user to it.
	 * 
	 * @param p_controller is the subflow controller to call
	 * @param p_id is the call id returned from the data processing method
	 */
	public static String encodeSubflowCall(SubflowController p_controller, String p_id) throws WorkflowException {
		
		// Unlike saveToXml, the controller XML is escaped as element text here, so the decoder
		// reads the text, unescapes it and parses it as a separate document.
		String p_result = "<" + SUBFLOW_TAG + " class = '" + p_controller.getClass().getName() + "' " +
						   " id = '" + WorkflowUtils.escapeXml(p_id) + "'>" +
		                         WorkflowUtils.escapeXml(p_controller.saveToXml()) +
		                  "</" + SUBFLOW_TAG + ">";
		
		return p_result;
	}
	
	/**
	 * Identifies whether p_returnValue encodes subflow call or navigation call
	 * from lifecycle method
	 * 
	 * @param p_returnValue
	 * @return true if p_returnValue encodes subflow call from the lifecycle method
	 */
	public static boolean isEncodedSubflowCall(String p_returnValue) {
		if (p_returnValue == null) {
			return false;
		}
		
		// Matches only on the prefix; a saved wrapper begins with the subflow_controller tag,
		// which differs from subflow_call and so is not mistaken for an encoded call.
		return p_returnValue.startsWith("<" + SUBFLOW_TAG);
	}

	/**
	 * Deserializes the controller from the encoded info.
	 * 
	 * @param p_encodedCall is a string passed as a return value to Workflow, encoding
	 * 						the call to the page flow controller
	 * 
	 * @return deserialized controller
	 */
	public static SubflowController decodeControllerFromEncodedCall(String p_encodedCall) 
	throws WorkflowException {
		
		XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_encodedCall);
		
		if (!l_tree.getElementName().equals(SUBFLOW_TAG)) {
			throw new WorkflowException("Invalid return value from the data " +
					"processing method which was called prior to this call");
		}
		 
		String l_class = l_tree.getAttribute("class");
		 
		// Rejected before instantiation so an empty class name gives a clear error.
		if (l_class == null || l_class.length() == 0) {
			throw new WorkflowException("Invalid class in the encoded destination string");
		}
		
		SubflowController l_controller = (SubflowController)
				WorkflowBuilder.instantiate(l_class, SubflowController.class);
		
		if (l_controller == null) {
			throw new WorkflowException("Could not instantiate the page flow controller " + l_class + 
										 ". The class must be derived from SubflowController class and " +
										 " it must have a parameterless constructor.");
		}
			  
		// After this, the new tree is positioned on the controller's root element, ready for the
		// controller's own parseFromXml.
		String l_contXml = WorkflowUtils.unescapeXml(l_tree.getElementText());
			  
		l_tree = DefinitionFactory.getParsingTree(l_contXml);
	  
		l_controller.parseFromXml(l_tree);
		 
		return l_controller;
	}
	
	public static String decodeIdFromEncodedCall(String p_encodedCall) 
	throws WorkflowException {
		
		XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_encodedCall);
		
		if (!l_tree.getElementName().equals(SUBFLOW_TAG)) {
			throw new WorkflowException("Invalid return value from the data " +
					"processing method which was called prior to this call");
		}
		 
		// The id is unescaped to undo the escaping done in encodeSubflowCall.
		return WorkflowUtils.unescapeXml(l_tree.getAttribute("id"));
	}
	
	public static void callSubflowFromSubflow(String p_encodedCall, 
											  SubflowControllerWrapper p_callingController, 
											  RequestData p_rd) 
	throws WorkflowException {
		// The encoded string is parsed twice, once for the controller and once for the id.
		SubflowController l_controller = decodeControllerFromEncodedCall(p_encodedCall);
		String l_id = decodeIdFromEncodedCall(p_encodedCall);
		
		// The new wrapper returns to SUBFLOW with no task, template or metadata and step -1; the
		// current wrapper becomes its caller, so the chain grows by one level.
		SubflowControllerWrapper l_newControlller = new SubflowControllerWrapper(
										l_controller, l_id, ReturnTo.SUBFLOW,
										null, null, -1, null, p_callingController);
		
		SubflowDispatcher.redirectToSubflow(p_rd, l_newControlller);
	}
	

	static {
		// Registers this class's version string with ClassVersionCache when the class is loaded.
		ClassVersionCache.
			addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/internal/SubflowControllerWrapper.java#1 $");
	}
	
}
