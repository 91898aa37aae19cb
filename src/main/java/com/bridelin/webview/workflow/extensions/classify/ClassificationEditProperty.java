/*
 * Shared contract between the classification controller and its JSP pages: the request attribute
 * that carries the controller, the parameter names and action values the pages post back, the
 * subflow ids and the help page names. The methods are the read-only view the property page
 * queries for its title, buttons, data to show, message and invalid entries.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.webview.workflow.extensions.components.UIMessage;

import java.util.Set;

public interface ClassificationEditProperty
{
    /**
     * Same file name as the controller's second-page JSP.
     */
    public static final String JSP_PAGE_NAME = "com_bridelin_classification_edit_property.jsp"; 

    public static final String ATTR_CLASSIFICATION_CONTROLLER = "classificationController";

    /**
     * The pick-list id is a prefix; the controller appends the property name to it.
     */
    public static final String VALUE_CLASSIFICATION_PICK_LIST_CONTROLLER = "classificationPickList";
    public static final String VALUE_CLASSIFICATION_ERROR_MESSAGE_CONTROLLER = "classificationErrorMsg";

    public static final String PARAM_CLASSIFICATION_ACTION = "classificationAction";
    public static final String PARAM_CLASSIFICATION_PICK_LIST_ID = "classificationPickListId";

    /**
     * The edit parameter is a prefix; the property's list index is appended to it.
     */
    public static final String PARAM_EDIT_PROPERTY = "editProperty";
    public static final String PARAM_EDIT_PROPERTY_DISABLED = "disabledProperty";

    public static final String VALUE_CLASSIFICATION_ACTION_CANCEL = "editPropertyCancel";
    public static final String VALUE_CLASSIFICATION_ACTION_BUTTON_LEFT = "editPropertyButtonLeft";
    public static final String VALUE_CLASSIFICATION_ACTION_BUTTON_RIGHT = "editPropertyButtonRight";
    public static final String VALUE_CLASSIFICATION_ACTION_PICK_LIST = "editPropertyPickList";

    /**
     * Help pages chosen by getHelpPageHtm for the set-one-property step and for all other steps.
     */
    public static final String HELP_SET_ONE_PROPERTY = "wt_set_one.htm";
    public static final String HELP_CLASSIFY = "wt_classify_ff.htm";

    public String getPageTitle();

    public String getInstruction();

    public boolean isTask();

    public boolean isSetProperty();

    public String getNameOfLeftButton();

    public String getNameOfRightButton();

    public ClassificationData getClassificationDataToDisplay();

    public UIMessage getMessage();

    // if yes, there is some error with task, like is already finished

    public boolean isTaskError();

    public FileInfo getFileInfo();

    public String getDueDate();

    public String getHelpPageHtm();

    public Set<String> getPropertyNamesWithInvalidEnteredValue();
}
