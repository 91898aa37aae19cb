package com.bridelin.webview.workflow.extensions.updatepermission;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.workflow.api.WorkflowException;

/** 
 * This class is responsible for displaying the user interface for collecting design-time data 
 * for an extensible step (adding parameters to a workflow). 
 */
public class UpdatePermissionUIHandler extends WorkflowDesignerUIHandler {

	/** The jsp param key for the special action requested on the page (add, remove, move up or move down). */
	public static final String PARAM_STEP_ACTION = "updatePermissionStepAction";

	/** The jsp param key for last page the user was on. */
	public static final String PARAM_MAINPAGE = "mainpage";

	/** The jsp param key for the instructions page. */
	public static final String PARAM_INSTRUCTIONS = "instructions";
	
	/** The jsp param key for the permission being assigned. */
	public static final String PARAM_ACTION= "action@";

	/** The jsp param key for the principal id to apply the permission to. */	
	public static final String PARAM_PRINCIPAL_ID = "principal_id@";

	/** The jsp param key for the type of entry to apply the permission to. */
	public static final String PARAM_APPLY_TO = "applyTo@";

	/** The jsp param key for whether the read bit should be turned on. */
	public static final String PARAM_READ = "read@";

	/** The jsp param key for whether the write bit should be turned on. */
	public static final String PARAM_WRITE = "write@";
	
	/** The jsp param key for whether the delete bit should be turned on. */
	public static final String PARAM_DELETE = "delete@";

	/** The jsp param key for whether the permissionable bit should be turned on. */
	public static final String PARAM_ADMIN = "admin@";
	
	/** The jsp param key for whether the read inherit bit should be turned on. */
	public static final String PARAM_READ_INHERIT = "read_inherit@";
	
	/** The jsp param key for whether the write inherit bit should be turned on. */
	public static final String PARAM_WRITE_INHERIT = "write_inherit@";
	
	/** The jsp param key for whether the delete_inherit bit should be turned on. */
	public static final String PARAM_DELETE_INHERIT = "delete_inherit@";
	
	/** The jsp param key for whether the permissionable_inherit bit should be turned on. */
	public static final String PARAM_ADMIN_INHERIT = "admin_inherit@";
	
	/** The value for the boolean checkbox jsp values that indicates a checkbox was set. */
	public static final String PARAM_VAL_TRUE = "true";

	/** The value for the boolean checkbox jsp values that indicates a checkbox wasn't set. */	
	public static final String PARAM_VAL_FALSE = "false";
	
	/** A key value which is set in the page url, that indicates that is a row to be removed. */
	public static final String PARAM_VALUE_REMOVE = "remove@";
	
	/** A key value which is set in the page url, that indicates that a row is going to be moved down. */
	public static final String PARAM_VALUE_MOVE_DOWN = "moveDown";
	
	/** A key value which is set in the page url, that indicates that a row is going to be moved up. */
	public static final String PARAM_VALUE_MOVE_UP = "moveUp";	
	
	/** A key value which is set in the page url, that indicates that the add action button was pressed. */
	public static final String PARAM_VALUE_ADD_ACTION = "addAction";	
	
	
	
	/**
	 * Gets the name of the JSP to include for the UI for this step.
	 * @return The name of the parameter collection file for the Manage Permissions step 
	 * (com_bridelin_update_permission.jsp)
	 */
	public String getJSPToInclude() {
		return "com_bridelin_update_permission.jsp";
	}
	
	/**
	 * Gets the help file name for this step. When you click the help icon from within this step's parameter collection dialog, 
	 * this help file is loaded in the help system. 
	 * @return A String with the name of this help file (wt_manage_permissions.htm)
	 */
	public String getParameterCollectionHelpFileName() {
		return "wt_manage_permissions.htm";
	}

	/**
	 * The id passed when the add action subflow is started.
	 */
	private static String ADD_ACTION_SUBFLOW_ID = "add_action_subflow_id";
	
    /**
     * Called if JSP is used for the GUI, and the JSP returns.
     * Reads the permission checkboxes from the JSP via 
     * p_dataFromJsp.getParameterValue(String parameterKey) and puts them into
     * p_stepData, then performs the requested row action.
     * 
     * @param p_dataFromJsp Data read from the JSP
     * @param p_dataForJsp Data sent to the JSP
     * @param p_stepData The step whose permission data is updated
     * @return A URL to go to, or an empty string to stay on the same page
     * @exception WorkflowException
     * @see WorkflowException 
     */
    public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp, RequestData p_dataForJsp, 
    								CustomStepBase p_stepData) throws WorkflowException {
    	UpdatePermissionStep l_step = (UpdatePermissionStep)p_stepData;
    	
    	//read values from http parameters and update permission data on step
    	for (int i = 0; i < l_step.getPermissionData().getSize(); i++)
    	{
    		// Every existing row is overwritten from its indexed checkboxes, for example "read@2"
    		// for row 2. A checkbox missing from the request reads as false, because
    		// Boolean.valueOf gives false for null or any text other than "true".
    		l_step.getPermissionData().updateRow(i, 
    				Boolean.valueOf(p_dataFromJsp.getParameterValue(PARAM_READ + i)).booleanValue(), 
    				Boolean.valueOf(p_dataFromJsp.getParameterValue(PARAM_WRITE + i)).booleanValue(), 
    				Boolean.valueOf(p_dataFromJsp.getParameterValue(PARAM_DELETE + i)).booleanValue(), 
    				Boolean.valueOf(p_dataFromJsp.getParameterValue(PARAM_ADMIN + i)).booleanValue(),
    				Boolean.valueOf(p_dataFromJsp.getParameterValue(PARAM_READ_INHERIT + i)).booleanValue(), 
    				Boolean.valueOf(p_dataFromJsp.getParameterValue(PARAM_WRITE_INHERIT + i)).booleanValue(), 
    				Boolean.valueOf(p_dataFromJsp.getParameterValue(PARAM_DELETE_INHERIT + i)).booleanValue(), 
    				Boolean.valueOf(p_dataFromJsp.getParameterValue(PARAM_ADMIN_INHERIT+ i)).booleanValue());
    	}
    	
    	//respond to special actions
    	String l_action = p_dataFromJsp.getParameterValue(PARAM_STEP_ACTION);
    	// Called with the constant as receiver, so a null action does not fail here; the
    	// startsWith calls below do fail on null.
    	if(PARAM_VALUE_ADD_ACTION.equals(l_action)) {
    		// The checkbox values read above are kept on the step before the subflow opens, so
    		// they survive the return trip.
    		return callSubflowController(new AddActionController(), ADD_ACTION_SUBFLOW_ID);
    	}
    	else if(l_action.startsWith(PARAM_VALUE_REMOVE)) {
    		// The row index follows the prefix, for example "remove@3" gives 3; a suffix that is
    		// not a number gives -1.
    		l_step.getPermissionData().removeRow(separateSubindex(l_action, PARAM_VALUE_REMOVE));
    	}
    	else if(l_action.startsWith(PARAM_VALUE_MOVE_DOWN)) {
    		// For example "moveDown1" gives row 1 to moveDown.
    		l_step.getPermissionData().moveDown(separateSubindex(l_action, PARAM_VALUE_MOVE_DOWN));
       	}
    	else if(l_action.startsWith(PARAM_VALUE_MOVE_UP)) {
    		l_step.getPermissionData().moveUp(separateSubindex(l_action, PARAM_VALUE_MOVE_UP));
       	}
    	
    	// The empty string keeps the user on the same page.
    	return "";
    }
    
    /**
     * Called when the add action subflow returns. Unless the subflow was cancelled,
     * a new permission row is added to the step with the action type, target and
     * principal chosen in the subflow and all permission bits turned off.
     *
     * @param p_subflow SubflowController to get the data from
     * @param p_id The subflow id
     * @param p_stepData The step whose permission data is updated
     * @param p_dataForJsp Used for JSP integration or for returning values
     * @return URL to return to
     * @exception WorkflowException
     */
    public String returnFromSubflow(SubflowController p_subflow,
                                    String p_id,
                                    CustomStepBase p_stepData,
                                    RequestData p_dataForJsp)
		throws WorkflowException {
    	
    	// Assumes the only subflow started by this handler is the AddActionController.
    	AddActionController l_addActionController = (AddActionController)p_subflow;
    	if(!l_addActionController.cancelled()) {
    		UpdatePermissionStep l_step = (UpdatePermissionStep)p_stepData;
    		// The new row starts with every permission and inherit bit off; the user then sets
    		// them through the checkboxes on the main page.
    		l_step.getPermissionData().addPermissionRow(l_addActionController.getActionType(), l_addActionController.getApplyTo(), 
    											      l_addActionController.getPrincipal(), false, 
    												  false, false, false, 
    												  false, false, false, 
    												  false);    		
    	}
    	
   		// Returns to the same page, whether or not the subflow was cancelled.
   		return "";
    }
    
  //auxiliary function to split a jsp key into the prefix and sub-index, -1 if the sub-index is not a number.
    private int separateSubindex(String p_action, String p_actionStart){
    	// Drops the prefix, so "moveUp12" with prefix "moveUp" leaves "12".
    	p_action = p_action.substring(p_actionStart.length());
    	
    	int l_index = -1;
    	try {
    		// Integer.parseInt rejects an empty string or "abc" with a NumberFormatException,
    		// which is turned into -1 below.
    		l_index = Integer.parseInt(p_action);
    	} catch(NumberFormatException e) {
    		l_index = -1;
    	}
    	return l_index;
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/updatepermission/UpdatePermissionUIHandler.java#1 $");
    }
	
}
