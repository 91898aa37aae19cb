package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensions.components.errormessage.ErrorMessageSubflow;
import com.bridelin.webview.workflow.extensions.components.multiselect.MultiSelectSubflow;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSelector;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;

import java.util.List;

/**
 * This class provides specific behavior of the classification step designer dialog.
 * Classification step itself is implemented in the succeeding steps - task, set one property
 * This step get parameters from the dialog, initialize dialog and manage subflow dialog.
 * This step does not provide getJavascriptData method. It is assumed that the dialogue has no validation.
 */
public class ClassificationDesignerUIHandler extends WorkflowDesignerUIHandler {
    /**
     * File name only; getJSPToInclude returns it without a path.
     */
    public static final String JSP_CLASSIFICATION_TEMP_DESIGNER = /* location of the JSP file relative to the web app dir */"com_bridelin_classification.jsp";

    // PROPERTY names that corresponds to input fields of the main JSP page
    /**
     * The main page where the step is setting up
     */
    public static final String PARAM_CLASSIFICATION_MAIN_PAGE = "classificationMainPage";

    /**
     * The button action on the main page
     */
    public static final String PARAM_STEP_ACTION = "classificationAction";
    /**
     * The edit button
     */
    public static final String VALUE_STEP_ACTION_EDIT_BUTTON = "actEditButton";
    /**
     * The FindUser button
     */
    public static final String VALUE_STEP_ACTION_FIND_USER_BUTTON = "actFindUserButton";
    /**
     * the remove class button
     */
    public static final String VALUE_STEP_ACTION_REMOVE_BUTTON = "actRemoveClassButton";
    /**
     * The clear class button
     */
    public static final String VALUE_STEP_ACTION_CLEAR_BUTTON = "actClearButton";
    /**
     * Interface of the task owner on the main page ( FindUser/user radio button )
     */
    public static final String PARAM_CLASSIFICATION_TASK_OWNER_RADIOBT = "classificationOwnerRB";
    /**
     * The classificationOwnerRB parameter has this value if the workflow initiator is selected on the main page
     * for the classification task step
     */
    public static final String VALUE_CLASSIFICATION_TASK_OWNER_INITIATOR = "wfInitiator";
    /**
     * The classificationOwnerRB parameter has this value if the user parameter is selected on the main page
     */
    public static final String VALUE_CLASSIFICATION_TASK_OWNER_USER = "selectedUser";
    /**
     * The classification task user on the main page
     */
    public static final String PARAM_CLASSIFICATION_TASK_OWNER_TEXT = "classificationOwnerText";
    /**
     * The classification task deadline text on the main page
     */
    public static final String PARAM_CLASSIFICATION_DUE_IN_TEXT = "classificationDueInText";
    /**
     * The classification task instructions on the main page
     */
    public static final String PARAM_CLASSIFICATION_INSTRUCTION = "classificationInstr";
    /**
     * The begin string of the classification task allowed doc classes check boxes on the main page
     */
    public static final String PARAM_CLASSIFICATION_ALLOW_CHCKB = "classificationAllowCB";
    /**
     * The count of the classification task allowed doc classes on the main page
     */
    public static final String PARAM_CLASSIFICATION_ALLOW_CHCKB_COUNT = "classificationAllowRBCount";
    /**
     * Radio button that corresponds to the defaultant doc class on the main classification step page
     */
    public static final String PARAM_CLASSIFICATION_ALLOW_RADIOBT = "classificationAllowRB";

    // Name of subflows
    /**
     * The subflow controller which edits the doc classes
     */
    public static final String VALUE_CLASSIFICATION_EDIT_CONTROLLER = "classificationEditController";
    /**
     * The FindUser subflow
     */
    public static final String VALUE_CLASSIFICATION_FIND_USER_CONTROLLER = "classificationFindUserController";
    /**
     * The MultiSelect subflow
     */
    public static final String VALUE_CLASSIFICATION_MULTI_SELECT_CONTROLLER = "classificationMultiSelectController";
    /**
     * The ErrorMessage subflow
     */
    public static final String VALUE_CLASSIFICATION_ERROR_MESSAGE_CONTROLLER = "classificatonErrorMessageController";

    // Classification Designer UI handler's methods

    /**
     * Constructor of the classification steps designers UI handler.
     * It corresponds to the classification task, the classification step and the set one property step
     * @param p_isTask true if the class instance corresponds to the classification task
     * @param p_isSetProperty true if the class instance corresponds to the set one property
     */
    public ClassificationDesignerUIHandler(boolean p_isTask, boolean p_isSetProperty) {
        // The two flags select one of four step variants: classify, classify task, set one
        // property and set one property task. Text keys, help files and the edit subflow are
        // chosen from them.
        m_isTask = p_isTask;
        m_isSetProperty = p_isSetProperty;
    }

    /**
     * Used to get JSP file to include on the main page where the step is setting up.
     * @return JSP file name without path, because it is located in the workflow temp directory
     */
    public String getJSPToInclude() {
        return JSP_CLASSIFICATION_TEMP_DESIGNER;
    }

    /**
     * Update the state of the wizard step and the controller based on the controller HTTP parameters entered by the user.
     * @param p_dataFromJsp HTTP parameters entered by user on the jsp page, if any
     * @param p_dataForJsp the parameters supplied to the jsp
     * @param p_stepData the step being configured by the wizard (may be new or pre-existing)
     * @return URL of JSP page to show ("Continue" if shows same page, "Finished" to write out XML and exit, null to just exit)
     */
    public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp, RequestData p_dataForJsp, CustomStepBase p_stepData) throws WorkflowException {
        ClassificationStepBase l_step = (ClassificationStepBase)p_stepData;

        // Actions are handled only when the main page marker is present; any other submission
        // falls through and the same page is shown again.
        if (p_dataFromJsp.getParameterValue(PARAM_CLASSIFICATION_MAIN_PAGE) != null) { // main page was submitted
            if (isTask()) {
                // For tasks the page fields are saved before any action runs, so the typed-in
                // owner, instructions and due time survive a trip into a subflow.
                getParametersOfPage(p_dataFromJsp, l_step);
            }

            String l_action = p_dataFromJsp.getParameterValue(PARAM_STEP_ACTION);
            if (VALUE_STEP_ACTION_EDIT_BUTTON.equals(l_action))   {
                // Checked before the permission lookup, so when classification is off that message
                // is shown instead of the permission error.
                if (!ClassificationUtil.checkClassificationOn(p_dataForJsp.getVirtualServer()))   {
                    return callErrorMessageSubflow(PermissionType.CLASSIFICATION_OFF);
                }
                if (!checkViewDocumentClassPermissionOn(p_dataForJsp.getVirtualServer(),p_dataForJsp.getContext())) {
                    return callErrorMessageSubflow(PermissionType.CLASSIFICATION_PERMISSION);
                }

                // Only the plain classify task picks a list of allowed classes; every other
                // variant edits one class and its properties.
                if (isTask() && !isSetProperty()) {
                    return callMultiSelectSubflow(p_dataForJsp.getContext(), p_dataForJsp.getVirtualServer(), l_step);
                }
                else    {
                    // The controller edits a clone, so cancelling leaves the step's data
                    // unchanged; the result is copied back in returnFromSubflow.
                    return callSubflowController(new ClassificationEditController(getClassificationDataCopy(l_step),isTask(),isSetProperty()), VALUE_CLASSIFICATION_EDIT_CONTROLLER);
                }
            } else if (VALUE_STEP_ACTION_FIND_USER_BUTTON.equals(l_action)) {
                return callSubflowController(new FindUserController("", true,FindUserController.PrincipalRestriction.ALL), VALUE_CLASSIFICATION_FIND_USER_CONTROLLER );
            } else if (VALUE_STEP_ACTION_REMOVE_BUTTON.equals(l_action)) {
                // The size is taken before any removal. Checkbox names are indexed 0..size-1 by
                // their original position, and removing a name while looping does not shift those
                // indexes.
                if (l_step.getDocumentClassNameList() != null) {
                    int l_length = l_step.getDocumentClassNameList().size();
                    for ( int i = 0; i < l_length; i++) {
                        // Unchecked boxes give a null value, which is passed to
                        // removeDocumentClassName as it is.
                        l_step.removeDocumentClassName(p_dataFromJsp.getParameterValue(PARAM_CLASSIFICATION_ALLOW_CHCKB + i));
                    }
                }
            } else if (VALUE_STEP_ACTION_CLEAR_BUTTON.equals(l_action)) {
                l_step.clearClassificationdata();
            }
        }

        // An empty string shows the same page again after the action.
        return "";
    }

    /**
     * Called by the user interface controller to notify this subflow that the indicated subflow is done.  The subflow is passed so the tab can update its data to reflect the results of the subflow.
     * @param p_subflow the subflow that returned
     * @param p_id the string associated with the subflow
     * @param p_stepData the step being configured by the wizard (may be new or pre-existing)
     * @param p_dataForJsp the values that will be set into the jsp
     * @return URL of JSP page to show(null to just exit)
     */
    public String returnFromSubflow(SubflowController p_subflow, String p_id, CustomStepBase p_stepData, RequestData p_dataForJsp) throws WorkflowException {
        ClassificationStepBase l_step = (ClassificationStepBase)p_stepData;

        if (VALUE_CLASSIFICATION_EDIT_CONTROLLER.equals(p_id) ) { // document class edit
            ClassificationEditController l_subflow = (ClassificationEditController)p_subflow;
            // Results are applied only when the subflow was not cancelled and produced data, so a
            // cancelled edit keeps the previous classification.
            if (!l_subflow.isCancelled() && (l_subflow.getClassificationData() != null)) {
                l_step.setClassificationData(l_subflow.getClassificationData());
            }
        } else if (VALUE_CLASSIFICATION_FIND_USER_CONTROLLER.equals(p_id)){ // task owner select
            FindUserController l_subflow = (FindUserController)p_subflow;
            if (!l_subflow.cancelled()) {
                // Only the first selected principal becomes the owner.
                l_step.setTaskOwner(l_subflow.getFirstSelectedPrincipalId());
            }
        } else if (VALUE_CLASSIFICATION_MULTI_SELECT_CONTROLLER.equals(p_id)) { // add a document class names to the list
            MultiSelectSubflow l_subflow = (MultiSelectSubflow)p_subflow;
            // Selected classes are added to the existing list; adding does not clear earlier
            // entries.
            for (String l_name : l_subflow.getSelectedIds())    {
                l_step.addDocumentClassName(l_name);
            }
        } else if (VALUE_CLASSIFICATION_ERROR_MESSAGE_CONTROLLER.equals(p_id)) { // notify a user about error condition
            // no actions, only return to the parent page
        }

        return "";
    }

    /**
     * the caption string of the missing classification dialog page,
     * returns null if the caption is not needed
     * @return the title string of the classification page
     */
    public String getCaptionBeforeEditButton()  {
        // Only the plain classify task shows a caption above its list of classes.
        if (isTask() && !isSetProperty())    {
            return "XM_LABEL_WF_CLASSIFY_TASK_CAPTION_OF_TABLE";
        }
        return null;
    }

    /**
     * The method returns instructions when any doc class is not selected
     * @return a string that is the instructions when any doc class is not selected
     */
    public String getInstructionWhenIsNotSelectDocumentClass(boolean p_isMandatory) throws WorkflowException {
        // One branch for each combination of the two flags; the final throw cannot be reached
        // while both are booleans.
        if (isTask() && isSetProperty()) {
            return p_isMandatory ? "XM_MESSAGE_WF_SET_ONE_PROPERTY_TASK_NO_CLASS_MAND" : "XM_MESSAGE_WF_SET_ONE_PROPERTY_TASK_NO_CLASS";
        } else if (isTask() && !isSetProperty()) {
            return "XM_MESSAGE_WF_CLASSIFY_TASK_NO_CLASS";
        } else if (!isTask() && !isSetProperty()) {
            return p_isMandatory ? "XM_MESSAGE_WF_CLASSIFY_NO_CLASS_MAND" : "XM_MESSAGE_WF_CLASSIFY_NO_CLASS";
        } else if (!isTask() && isSetProperty()) {
            return p_isMandatory ? "XM_MESSAGE_WF_SET_ONE_PROPERTY_NO_CLASS_MAND" : "XM_MESSAGE_WF_SET_ONE_PROPERTY_NO_CLASS";
        }

        throw new WorkflowException("Classify step internal error");
    }

    /**
     * get the file name of the help from the steps' guidelines
     */
    public String getParameterCollectionHelpFileName()  {
        // The help page depends only on whether this is a set one property step, not on whether it
        // is a task.
        return !isSetProperty() ? "wt_classify_ff.htm" : "wt_set_one.htm";
    }

    /**
     * Get "Edit" button name. It depends on the step type.
     */
    public String getEditButtonName() throws WorkflowException  {
        if (isTask() && isSetProperty()) {
            return "XM_BUTTON_WF_SET_ONE_PROPERTY_TASK_EDIT";
        } else if (isTask() && !isSetProperty()) {
            return "XM_BUTTON_WF_CLASSIFY_TASK_EDIT";
        } else if (!isTask() && !isSetProperty()) {
            return "XM_BUTTON_WF_CLASSIFY_EDIT";
        } else if (!isTask() && isSetProperty()) {
            return "XM_BUTTON_WF_SET_ONE_PROPERTY_EDIT";
        }

        throw new WorkflowException("Classify step internal error:229");
    }

    private enum PermissionType {
        /**
         * classification ability to view document classes
         */
        CLASSIFICATION_PERMISSION,
        /**
         * classification OFF warning
         */
        CLASSIFICATION_OFF;
    }

    /**
     * Check if current user has AbilityToViewDocumentClass permission.
     * @return true if current user hase the permission.
     * @exception WorkflowException on problems with object
     */
    private boolean checkViewDocumentClassPermissionOn(VirtualServer p_virtualServer, Context p_context) throws WorkflowException {
        try {
            Ability l_ability = RolesManager.findAbility(ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME, p_virtualServer, p_context);
            // An ability that cannot be found is treated as not granted, rather than as an error.
            if ( l_ability == null )  {
                return false;
            }

            return p_context.hasAbility(l_ability, p_context);
        } catch (BridelinException l_xe) {
            throw new WorkflowException(l_xe);
        }
    }


    /**
     * Get all data from the step of the classification which are filled up from the JSP main page
     * @param p_dataFromJsp environment data which fill up the classification object
     * @param p_step classification step object which is processed
     */
    private void getParametersOfPage(WebuiParameters p_dataFromJsp, ClassificationStepBase p_step)   {
        // Any value other than the user option, including a missing one, makes the initiator the
        // owner.
        if (VALUE_CLASSIFICATION_TASK_OWNER_USER.equals(p_dataFromJsp.getParameterValue(PARAM_CLASSIFICATION_TASK_OWNER_RADIOBT))) {
            p_step.taskOwnerIsInitiator(false);
        } else {
            p_step.taskOwnerIsInitiator(true);
        }

        p_step.setTaskInstruction(p_dataFromJsp.getParameterValue(PARAM_CLASSIFICATION_INSTRUCTION));

        if (!isSetProperty())   {
            String l_documentClassNameDefault = p_dataFromJsp.getParameterValue(PARAM_CLASSIFICATION_ALLOW_RADIOBT);
            // An empty or missing default leaves the previously stored default unchanged.
            if ((l_documentClassNameDefault != null) && !"".equals(l_documentClassNameDefault)) {
                p_step.setDocumentClassNameDefault(l_documentClassNameDefault);
            }
        }

        try {
            // A missing or non-numeric value throws NumberFormatException, which the catch below
            // turns into the default of 5.
            int l_dueIn = new Integer(p_dataFromJsp.getParameterValue(PARAM_CLASSIFICATION_DUE_IN_TEXT)).intValue();
            // 0 is kept as it is; only negative values are replaced with 5.
            if (l_dueIn >= 0) {
                p_step.setDueIn(l_dueIn);
            }
            else    {
                p_step.setDueIn(5);//use default value
            }
            // This is skipped when the number fails to parse, so in that case the stored due time
            // stays unchanged.
            DueTimeSelector l_dueTimeSelector = new DueTimeSelector();
            l_dueTimeSelector.parseJspData(p_dataFromJsp);
            p_step.setDueTime(l_dueTimeSelector.getDueTimeSpec());

        } catch (NumberFormatException l_nfe)   {
            p_step.setDueIn(5);//use default value
        }
    }

    /**
     * Call the MultiSelect subflow dialog for the classification step
     * @param p_context current context
     * @param p_virtualServer current virtual server
     * @param p_step the classification step object
     */
    private String callMultiSelectSubflow(Context p_context, VirtualServer p_virtualServer, ClassificationStepBase p_step)
            throws WorkflowException   {
        String[] l_documentClasses = null;
        String[] l_translatedDocumentClasses = null;
        // Stays null, so the subflow is shown without an info message.
        String l_infoMsg = null;
        try {
            // Names and translated names are converted separately; the subflow pairs them by
            // index, so the two lists must stay the same length and order.
            List<String> l_listOfDocumentClassNames = ClassificationUtil.getListOfDocumentClassNames(p_context, p_virtualServer);
            l_documentClasses = l_listOfDocumentClassNames.toArray(new String[l_listOfDocumentClassNames.size()]);
            List<String> l_listOfTranslatedDocumentClassNames =
                ClassificationUtil.getTranslatedListOfDocumentClassNames(p_context, l_listOfDocumentClassNames);
            l_translatedDocumentClasses = l_listOfTranslatedDocumentClassNames.toArray(new String[l_listOfTranslatedDocumentClassNames.size()]);
        }
        catch (WorkflowClassificationPermissionException l_cpe) {
            return callErrorMessageSubflow(PermissionType.CLASSIFICATION_PERMISSION);
        }
        catch (BridelinException l_xe)   {
            throw new WorkflowException(l_xe);
        }

        return callSubflowController( new MultiSelectSubflow(l_documentClasses, l_translatedDocumentClasses,
                "XM_LABEL_WF_CLASSIFY_TASK_MULTI_SELECT_PAGE_TITLE",
                "XM_MESSAGE_WF_CLASSIFY_TASK_MULTI_SELECT_INSTR",
                l_infoMsg, 450, "wt_classify_ff.htm"), VALUE_CLASSIFICATION_MULTI_SELECT_CONTROLLER);

    }

    /**
     * error occurs and the message subflow is called
     * @param p_errorType error type
     */
    private String callErrorMessageSubflow( PermissionType p_errorType) throws WorkflowException {
        String l_errorMessage;

        if (PermissionType.CLASSIFICATION_PERMISSION.equals(p_errorType))    {
            l_errorMessage = "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ABILITY_TO_VIEWCLASS";
        }
        else if (PermissionType.CLASSIFICATION_OFF.equals(p_errorType))    {
            l_errorMessage = "XM_MESSAGE_WF_CLASSIFICATION_ERROR_CLASSIFY_OFF";
        }
        else    {
            // Not reached with the two current enum values; any new value would show the
            // permission message.
            l_errorMessage = "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ABILITY_TO_VIEWCLASS";
        }

        return callSubflowController( new ErrorMessageSubflow("XM_LABEL_WF_CLASSIFICATION_ERROR_PAGE_TITLE",
                    l_errorMessage), VALUE_CLASSIFICATION_ERROR_MESSAGE_CONTROLLER);
    }

    /**
     * @ return clone of current classification data stored in the step
     */
    private ClassificationData getClassificationDataCopy(ClassificationStepBase p_step)   {
        ClassificationData l_classificationData = p_step.getClassificationData();

        if (l_classificationData != null)   {
            // Cloned so that the edit subflow works on a copy; a null in the step is passed on as
            // null.
            l_classificationData = l_classificationData.clone();
        }
        return l_classificationData;
    }

    /**
     * @return is the task type defined
     */
    private boolean isTask() {
        return m_isTask;
    }

    /**
     * @return is the set one property type defined
     */
    private boolean isSetProperty() {
        return m_isSetProperty;
    }

    private boolean m_isTask = false;
    private boolean m_isSetProperty = false;
    static{ ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationDesignerUIHandler.java#1 $"); }
}
