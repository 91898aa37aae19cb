package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Class WorkflowDesignerUIHandler can be extended by a custom step implementation
 * to customize the HTML produced to show its configuration options. A
 * JSP and an instance of this class are returned to the extensibility manager by the method
 * {@link CustomStepBase#getDesignerUIHandler(boolean)}. The input and output
 * parameters of this JSP should be the same managed by the instance of this class returned
 * by the method {@link CustomStepBase#getWorkflowDesigner()}.
 * <p>
 * The helper methods' signature should be used to create parameter
 * names for your JSP so the extensibility manager can extract those
 * parameters when saveworkflow.jsp is called.
 *
 */
public abstract class WorkflowDesignerUIHandler
{
	/**
	 * Both sentinels are the empty string, so a caller comparing a returned value cannot tell them
	 * apart; either one means no page to redirect to.
	 */
	public static final String STAY_ON_OR_RETURN_TO_MAIN_PAGE = "";
	public static final String NO_JSP_REDIRECTION = "";
	/**
	 * Every absolute parameter name starts with this prefix followed by the step ID, so parameters
	 * from different steps can share one query string.
	 */
	private static final String JSP_PARM_PREFIX = "SA_";

	static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/WorkflowDesignerUIHandler.java#1 $");}

	/**
	 * This method gives the WorkflowDesignerUIHandler class a chance
	 * to extract and update its data from the HTTP parameters that sent
	 * to the saveworkflow.jsp by the JSP which was defined by the current object.
	 * @param p_parameters	HTTP parameters.
	 * @param p_originalData 	Return data.
	 * @param p_stepData 	The object you must update to reflect the HTTP parameter values.
	 * After updating the value you must also mark the step status to
	 * {@link WfStepConfigurationParms#STEP_CONFIGURED}.
	 * @return STAY_ON_OR_RETURN_TO_MAIN_PAGE, NO_JSP_REDIRECTION or
	 * the JSP that must be redirected.
	 * @throws WorkflowException
	 */
	public abstract String updateDataByHTTPParameters(WebuiParameters p_parameters,
			RequestData p_originalData,
			CustomStepBase p_stepData) throws  WorkflowException;

	/**
	 * Returns the JSP that must be included to show the configurable UI
	 * created by this object.
	 * NOTE: The input and output parameters of this JSP should be the same
	 * managed by the instance of this class returned by the method
	 * {@link CustomStepBase#getDesignerUIHandler(boolean)}.
	 * @return The JSP to include.
	 */
	public abstract String getJSPToInclude();

	/**
	 * Creates an absolute parameter name which is a combination of the given stepID
	 * and l_localName and can be easily retrieved to create an representative jsp
	 * parameter name. This is useful if the JSP is shown more than once.
	 * Do not use the method
	 * {@link com.bridelin.webview.workflow.extensibility.exe.WebuiFunctions#createWorkflowDesignerRequestString}
	 * to create requests in the same query string sent to the designer JSPs, instead you must
	 * put your jsp parameters in a subset of the parameter collection sent to the designer JSP,
	 * which is a group of parameters you create using the getParameterCollectionHelpFileName
	 * method.
	 * @param p_localName local name of the parameter
	 * @param p_stepID  the ID of the custom step
	 * @return  the JSP parameter name produced by adding
	 * a prefix describing the step using this value and extended jsp parameter itself.
	 */
	public final String getAbsoluteJspParameterName(String  p_localName, int p_stepID)
	{
		// DO NOT CHANGE
		return JSP_PARM_PREFIX + p_stepID + p_localName;
	}

	/**
	 * Determines if a parameter with the given absolute name
	 * (the name when is used in the query string) belongs to the current step.
	 * @param p_realName  absolute parameter name.
	 * @param p_stepID  the ID of the step.
	 * @return true if the parameter belongs to this object.
	 */
	public boolean belongsJspParameterToMe(String p_realName, int p_stepID)
	{
		// A digit right after the prefix continues the step ID, so step 1 does not claim names
		// built for step 12: "SA_12x" starts with "SA_1" but belongs to step 12.
		String l_prefix = JSP_PARM_PREFIX + p_stepID;
		return p_realName.startsWith(l_prefix)
				&& (p_realName.length() == l_prefix.length()
						|| !Character.isDigit(p_realName.charAt(l_prefix.length())));
	}

	/**
	 * Extract from the real parameter name a simplified parameter name suitable
	 * to be used in the implementation of this class only.
	 * @param p_realName  the raw jsp parameter name extracted from the query string.
	 * @param p_stepID  the ID of the step.
	 * @return  a valid name filtered to be used inside of this class.
	 * @throws WorkflowException
	 */
	public String createLocalJspParameterName(String p_realName, int p_stepID) throws WorkflowException {
		// A name that lacks this step's prefix is rejected here, so the substring below never cuts
		// a name that does not carry the prefix.
		if (!belongsJspParameterToMe(p_realName, p_stepID))
			throw new WorkflowException("The parameter name " + p_realName + " does not belong to this custom step");
		// This must build the same prefix as getAbsoluteJspParameterName, or the local name will
		// not round-trip.
		String l_prefix = JSP_PARM_PREFIX + p_stepID;
		// Strips the prefix only; for example "SA_7color" with step 7 gives "color".
		return p_realName.substring(l_prefix.length());
	}

	/**
	 * Obtain the HTML file name that contains the javascript nested function
	 * which will handle the creation of the query strings to be sent to the extensible
	 * designer JSP.
	 * If no file is given, no function with that name will be called.
	 * @return Path to the HTML file which contains the JS function that collects all parameters
	 * to be sent to the JSP file.
	 */
	public String getParameterCollectionHelpFileName() {
		// By default no helper file is given, so no collection function is called.
		return NO_JSP_REDIRECTION;
	}

	/**
	 * Obtain the new page to load after returning from the subflow.
	 * Note that if the workflow designer does not call the method {@link #callSubflowController
	 * (SubflowController, String)},
	 * the workflow designer does not need to override this method.
	 * For example: url="/workflowxdks/xdks/WorkflowSubflows/myCustomStepSpecificSubFlowPage.jsp"
	 * @param p_subflow the subflow object used to redirect and to send the parameters during
	 * the workflow designing process.
	 * @param p_id the id obtained by calling subflow.redirectToJSP.
	 * @param p_stepData the data used in the designer
	 * jsp files to represent the custom step.
	 * @param p_dataForJsp data for JSPs
	 * @return the page that must be loaded (or null to return to the caller page).
	 * The subflow controller is in charge of doing the redirection or the calling of
	 * the method that must be called to reacllibrate the WorkflowDesigner.
	 * @throws WorkflowException
	 */
	public String returnFromSubflow(SubflowController p_subflow, String p_id, CustomStepBase p_stepData, RequestData p_dataForJsp) throws WorkflowException {
		// This default exists only to fail loudly: a handler that starts a subflow must override
		// this method, or the return from the subflow raises this error.
		throw new WorkflowException("If you use callSubflowController method in the class " + getClass().getName() + " be sure to override also the method returnFromSubflow");
	}

	/**
	 * Encodes the subflow call into the string the designer hands back as its redirection; the
	 * matching return arrives through returnFromSubflow.
	 */
	protected String callSubflowController(SubflowController p_controller, String p_id) throws WorkflowException {
		return SubflowControllerWrapper.encodeSubflowCall(p_controller, p_id);
	}

}
