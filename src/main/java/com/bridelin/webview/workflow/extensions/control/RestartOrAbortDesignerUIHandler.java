/*
 * Designer form handler for the restart-or-abort step. Each submit copies the instructions and
 * restarter type into the step; for the PRINCIPAL type it also copies the typed principal id. A
 * findUser action then opens a user search subflow. On return, the first selected principal
 * becomes the step's restarter unless the search was cancelled.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;

public class RestartOrAbortDesignerUIHandler extends WorkflowDesignerUIHandler {

	@Override
	public String getJSPToInclude() {
		return "com_bridelin_restart_or_abort.jsp";
	}

	@Override
	public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp,
			RequestData p_dataForJsp, CustomStepBase p_stepData)
			throws WorkflowException {
		RestartOrAbortStep l_step = (RestartOrAbortStep) p_stepData;
		String l_action = p_dataFromJsp
				.getParameterValue("restartOrAbortStepAction");
		String l_instuctions = p_dataFromJsp.getParameterValue("instr");
		// The parameter must hold the exact name of a RestarterType constant; a missing or unknown
		// name makes valueOf throw, so for example "principal" in lower case fails.
		RestartOrAbortStep.RestarterType l_restarterType = RestartOrAbortStep.RestarterType
				.valueOf(p_dataFromJsp.getParameterValue("restarterTypeName"));
		// A principal is always set below, so choosing another type or leaving the id blank
		// replaces any earlier restarter with this SafePrincipal, on which no lookup was made.
		SafePrincipal l_restarterPrinc = new SafePrincipal();
		if (RestartOrAbortStep.RestarterType.PRINCIPAL
				.equals(l_restarterType)) {
			String l_restarterPrincId = p_dataFromJsp
					.getParameterValue("principalIdName");
			if (l_restarterPrincId != null && !l_restarterPrincId.equals("")) {
				l_restarterPrinc.findPrincipalSafe(l_restarterPrincId);
			}
		}

		// The step is updated before the action check, so values typed into the form are kept
		// across the trip to the user search.
		l_step.setInstructions(l_instuctions);
		l_step.setRestarterType(l_restarterType);
		l_step.setRestarterPrincipal(l_restarterPrinc);

		if ("findUser".equals(l_action)) {
			return callSubflowController(new FindUserController("", true,
					FindUserController.PrincipalRestriction.ALL), FIND_USER_SUBFLOW_ID);
		}
		return "";
	}

	@Override
	public String returnFromSubflow(SubflowController p_subflow, String p_id,
			CustomStepBase p_stepData, RequestData p_dataForJsp)
			throws WorkflowException {
		FindUserController l_findUserController = (FindUserController) p_subflow;
		if (!l_findUserController.cancelled()) {
			RestartOrAbortStep l_step = (RestartOrAbortStep) p_stepData;
			l_findUserController.getFirstSelectedPrincipalId();
			SafePrincipal l_principal = WorkflowWebuiCommon
					.findPrincipalSafe(l_findUserController
							.getFirstSelectedPrincipalId());
			l_step.setRestarterPrincipal(l_principal);
		}
		return "";
	}

	/**
	 * returnFromSubflow casts every returning subflow to FindUserController without checking p_id;
	 * this holds because this id marks the only subflow this handler starts.
	 */
	private static String FIND_USER_SUBFLOW_ID = "restart_or_abort_step_find_user_subflow_id";

	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/RestartOrAbortDesignerUIHandler.java#1 $");
	}

}
