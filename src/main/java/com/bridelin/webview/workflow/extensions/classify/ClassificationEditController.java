/*
 * Drives a two-page web subflow in which the user picks a document class (and, in the
 * set-one-property step, one property) and then enters property values. initialPrintPage renders
 * the first page, and processPage dispatches on the posted action parameter to move between pages,
 * open a pick-list or error subflow, or return "...finish"; returnFromSubflow copies pick-list
 * choices back and reprints the second page. State lives in fields across requests:
 * m_classificationData is the working data being edited, and m_classificationDataToDisplay is what
 * the JSP reads. printEditProperty swaps the second into the first, so later request parsing
 * indexes the same property list the page showed. saveToXml and parseFromXml persist the step
 * flags and both the original and the current data.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensions.components.UIMessage;
import com.bridelin.webview.workflow.extensions.components.errormessage.ErrorMessageSubflow;
import com.bridelin.webview.workflow.extensions.components.picklist.PickListSubflow;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to select the document class and to edit the propertyValues.
 */
public class ClassificationEditController extends SubflowController implements ClassificationEditProperty
{
    /**
     * Action posted by the first page's confirm button; a task step finishes on it, other steps go
     * on to the property page.
     */
    public static final String VALUE_CLASSIFICATION_ACTION_OK_FIRST_STEP = "classificationOkFirstStep";
    /**
     * Action posted when the document class selection changes; it redisplays the first page for
     * the newly chosen class.
     */
    public static final String VALUE_CLASSIFICATION_ACTION_CHOOSE_DOC_CLASS = "classificationChooseDocClass";
    /**
     * Request parameter names of the document class select and the property select on the first
     * page.
     */
    public static final String PARAM_CLASSIFICATION_CLASS_SELECT = "classificationSelectDocClass";
    public static final String PARAM_CLASSIFICATION_PROP_SELECT = "classificationSelectPropClass";

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////
    public ClassificationEditController()
    {
    }

    /**
     * @param p_class ClassificationData which should edit in step
     * @param p_isTask Classification step is task activity or workflow activity
     * @param p_isSetProperty if is true then task/activity is in step Set One Property
     */
    public ClassificationEditController(ClassificationData p_class, boolean p_isTask, boolean p_isSetProperty)
    {
        // The argument is kept untouched as the old data and only its clone below is edited, so
        // both can be written by saveToXml; a null argument leaves both null and the first page
        // then preselects a default class.
        m_oldClassificationData = p_class;
        m_classificationData = p_class != null ? p_class.clone() : null;
        m_isTask = p_isTask;
        m_isSetProperty = p_isSetProperty;
        // Builds the fragment used by getPageTitle, e.g. a set-one-property task gives
        // "SET_ONE_PROPERTY_TASK" and a plain classify step gives "CLASSIFY"; parseFromXml
        // recomputes it the same way because it is not saved.
        m_typeOfStep = (m_isSetProperty ? "SET_ONE_PROPERTY" : "CLASSIFY") + (m_isTask ? "_TASK" : "");
    }

    //////////////////////////////////////////////////////////////////////
    // Print page
    //////////////////////////////////////////////////////////////////////

    /**
     * This method is called when the parent controller show this controller.
     * @param p_data RequestData
     * @return String name of jsp which should write to output
     * @throws WorkflowException
     */
    @Override
    public String initialPrintPage(RequestData p_data) throws WorkflowException
    {
        try
        {
            // A permission failure while listing classes opens the error-message subflow instead
            // of propagating to the parent.
            return printDocumentClassListAndPropertyClassList(p_data);
        }
        catch (WorkflowClassificationPermissionException l_wcpe)
        {
            return callErrorMessageSubflow();
        }
        catch (WorkflowException l_wfe)
        {
            // Rethrown as is so the broader BridelinException handler below does not wrap it a
            // second time.
            throw l_wfe;
        }
        catch (BridelinException l_xe)
        {
            // Any other platform exception is wrapped so callers only ever see WorkflowException.
            throw new WorkflowException(l_xe);
        }
    }

    /**
     * This method is called when some form on ClassificationEditController
     * is submitted.
     * @param p_name String full name of jsp
     * @param p_data RequestData
     * @return String name of jsp which should write to output or "...finish" which shows
     * that the step was finished.
     * @throws WorkflowException
     */
    @Override
    public String processPage(String p_name, RequestData p_data) throws WorkflowException
    {
        try
        {
            // A missing action parameter defaults to "", which matches no branch and ends the step
            // through the final return.
            String l_action = ServletUtil.getStringParameter(p_data.getReq(), PARAM_CLASSIFICATION_ACTION, "");
            if (VALUE_CLASSIFICATION_ACTION_CHOOSE_DOC_CLASS.equals(l_action))
            {
                String l_newDocumentClassName = ServletUtil.getStringParameter(p_data.getReq(),
                        PARAM_CLASSIFICATION_CLASS_SELECT, "");
                // The working data is replaced only when the class actually changed, so
                // reselecting the same class keeps the values already entered.
                if (m_classificationData == null
                        || !m_classificationData.getDocumentClassName().equals(l_newDocumentClassName))
                    m_classificationData = new ClassificationData(l_newDocumentClassName);
                return printDocumentClassListAndPropertyClassList(p_data);
            }

            if (VALUE_CLASSIFICATION_ACTION_OK_FIRST_STEP.equals(l_action))
            {
                // A task step completes on the first page: the data is rebuilt from just the
                // chosen class and property (null when the property parameter is absent), with no
                // values.
                if (isTask())
                {
                    // set the document class name and property name to the m_classificationData
                    m_classificationData = new ClassificationData(ServletUtil.getStringParameter(p_data.getReq(),
                            PARAM_CLASSIFICATION_CLASS_SELECT, ""),
                            ServletUtil.getStringParameter(p_data.getReq(), PARAM_CLASSIFICATION_PROP_SELECT, null));
                    // "...finish" tells the parent controller that this step is done and it may
                    // read the results.
                    return "...finish";
                }

                // set the selected document class and property class to the m_classificationData
                setClassificationDataBefore2ndPage(p_data);
                // The property page reloads the class with its value choices and copies the
                // entered values across before rendering.
                return printEditProperty(p_data);
            }
            if (VALUE_CLASSIFICATION_ACTION_CANCEL.equals(l_action))
            {
                // The parent reads this flag through isCancelled; the working data is left as it
                // was.
                m_cancelled = true;
                return "...finish";
            }
            if (VALUE_CLASSIFICATION_ACTION_BUTTON_RIGHT.equals(l_action))
            {
                // Finishing reports not-cancelled through isCancelled, whatever the flag held
                // before.
                m_cancelled = false;
                // classification data values are set from request parameters
                m_propertyNamesWithInvalidEnteredValues = setClassificationDataAfter2ndPage(p_data);
                // Unparsable entries are reported before the mandatory check, and the page is
                // reprinted with the entered values so the user can correct them.
                if (!m_propertyNamesWithInvalidEnteredValues.isEmpty())
                {
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_ENTRY");
                    return printEditProperty(p_data);
                }
                // Mandatory properties are checked only once every entered value has parsed.
                Set<PropertyData> l_missingMandatoryPropertyData = m_classificationData.checkMandatoryProperties();
                if (!l_missingMandatoryPropertyData.isEmpty())
                {
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_MISSING_MANDATORY");
                    return printEditProperty(p_data);
                }
                return "...finish";
            }
            // Going back still reads the entered values so they survive the return to the first
            // page; invalid entries only raise a message and do not block the move.
            if (VALUE_CLASSIFICATION_ACTION_BUTTON_LEFT.equals(l_action))
            {
                // classification data values are set from request parameters
                m_propertyNamesWithInvalidEnteredValues = setClassificationDataAfter2ndPage(p_data);
                if (!m_propertyNamesWithInvalidEnteredValues.isEmpty())
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_SOME_ENTRY");
                return printDocumentClassListAndPropertyClassList(p_data);
            }
            // Entered values are stored before opening the pick list so edits to other properties
            // are not lost during the round trip.
            if (VALUE_CLASSIFICATION_ACTION_PICK_LIST.equals(l_action))
            {
                // classification data values are set from request parameters
                m_propertyNamesWithInvalidEnteredValues = setClassificationDataAfter2ndPage(p_data);
                if (!m_propertyNamesWithInvalidEnteredValues.isEmpty())
                {
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_ENTRY");
                    return printEditProperty(p_data);
                }
                return callPickListSubflow(p_data);
            }
            // Any unrecognised action ends the step.
            return "...finish";
        }
        catch (WorkflowClassificationPermissionException l_wcpe)
        {
            return callErrorMessageSubflow();
        }
        catch (WorkflowException l_wfe)
        {
            throw l_wfe;
        }
        catch (BridelinException l_xe)
        {
            throw new WorkflowException(l_xe);
        }
    }

    /**
     * This method is called when the relevant ErrorMessageController or PickListController
     * finish their functionality and the parent controller can continue (set values by choosing the values from the pick list).
     * @param p_subflow SubflowController a relevant ErrorMessageController or PickListController
     * @param p_id String identification of the controller
     * @param p_data RequestData
     * @return String name of jsp after the pick list, otherwise "...finish"
     * @throws WorkflowException
     */
    @Override
    public String returnFromSubflow(SubflowController p_subflow, String p_id, RequestData p_data) throws WorkflowException
    {
        // Pick-list ids are the prefix plus the property name (see callPickListSubflow), so the
        // text after the prefix names the property, e.g. "classificationPickList" + "Author" gives
        // "Author".
        if (p_id.startsWith(VALUE_CLASSIFICATION_PICK_LIST_CONTROLLER))
        {
            PickListSubflow l_pickList = (PickListSubflow) p_subflow;
            // Starts a fresh invalid set so markings from the previous submission do not carry
            // over.
            m_propertyNamesWithInvalidEnteredValues = new HashSet<String>();
            // A cancelled pick list leaves the property's values unchanged.
            if (!l_pickList.isCancelled())
            {
                PropertyData l_propertyData = m_classificationData.findPropertyData(p_id
                        .substring(VALUE_CLASSIFICATION_PICK_LIST_CONTROLLER.length()));
                String[] l_values = l_pickList.getAssignedValues();
                // clean the original values of property
                l_propertyData.resetValues();
                for (String l_value : l_values)
                {
                    // addValueFromString returns null for a value it cannot parse; the property is
                    // flagged but the remaining values are still added.
                    if (l_propertyData.addValueFromString(l_value, p_data.getDateFormat(), p_data.getLocale()) == null)
                    {
                        createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_ENTRY");
                        m_propertyNamesWithInvalidEnteredValues.add(l_propertyData.getPropertyName());
                    }
                }
            }
            try
            {
                // The property page is reprinted whether the pick list was confirmed or cancelled.
                return printEditProperty(p_data);
            }
            catch (WorkflowClassificationPermissionException l_wcpe)
            {
                return callErrorMessageSubflow();
            }
            catch (WorkflowException l_wfe)
            {
                throw l_wfe;
            }
            catch (BridelinException l_xe)
            {
                throw new WorkflowException(l_xe);
            }
        }
        // Both the error-message subflow and any unknown id end the step.
        if (VALUE_CLASSIFICATION_ERROR_MESSAGE_CONTROLLER.equals(p_id))
        {
            return "...finish";
        }
        return "...finish";
    }

    //////////////////////////////////////////////////////////////////////
    // save to Xml
    //////////////////////////////////////////////////////////////////////
    private static final String TAG_CLASSIFICATION_EDIT = "classificationEditController";
    /**
     * Attribute names for the two flags on the root element; the step type is not stored and is
     * rebuilt from them.
     */
    private static final String ATTR_CLASSIFICATION_EDIT_ISTASK = "isTask";
    private static final String ATTR_CLASSIFICATION_EDIT_ISSETPROPERTY = "isSetProp";
    /**
     * Optional wrapper elements holding the original and the current classification data.
     */
    private static final String TAG_CLASSIFICATION_OLD = "oldData";
    private static final String TAG_CLASSIFICATION_CURRENT = "currentData";

    @Override
    public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        // The root element must be the one saveToXml writes, otherwise parsing stops with an
        // exception.
        if (!p_tree.getElementName().equals(TAG_CLASSIFICATION_EDIT))
            throw new WorkflowException("<classificationEditController> expected");
        // Boolean.valueOf yields false for a missing attribute and for any text other than "true"
        // (case ignored).
        m_isTask = Boolean.valueOf(p_tree.getAttribute(ATTR_CLASSIFICATION_EDIT_ISTASK));
        m_isSetProperty = Boolean.valueOf(p_tree.getAttribute(ATTR_CLASSIFICATION_EDIT_ISSETPROPERTY));
        m_typeOfStep = (m_isSetProperty ? "SET_ONE_PROPERTY" : "CLASSIFY") + (m_isTask ? "_TASK" : "");

        // Each wrapper is optional, and a missing one leaves its field untouched. The cursor moves
        // into the wrapper and then onto its data element, and climbs back up twice so the next
        // lookup starts from the root again.
        if (p_tree.moveToFirstChild(TAG_CLASSIFICATION_OLD))
        {
            if (p_tree.moveToFirstChild())
            {
                m_oldClassificationData = new ClassificationData();
                m_oldClassificationData.parseFromXml(p_tree);
                p_tree.moveToParent();
            }
            p_tree.moveToParent();
        }
        if (p_tree.moveToFirstChild(TAG_CLASSIFICATION_CURRENT))
        {
            if (p_tree.moveToFirstChild())
            {
                m_classificationData = new ClassificationData();
                m_classificationData.parseFromXml(p_tree);
                p_tree.moveToParent();
            }
            p_tree.moveToParent();
        }
    }

    @Override
    public String saveToXml()
    {
        // The flags are written as single-quoted "true"/"false" attributes, which parseFromXml
        // reads back through Boolean.valueOf.
        StringBuffer l_sb = new StringBuffer("<").append(TAG_CLASSIFICATION_EDIT).append(" ").append(
                ATTR_CLASSIFICATION_EDIT_ISTASK).append("='").append(isTask()).append("' ").append(
                ATTR_CLASSIFICATION_EDIT_ISSETPROPERTY).append("='").append(isSetProperty()).append("'>\n");
        // Null data are left out entirely, matching the optional wrappers that parseFromXml
        // accepts.
        if (m_oldClassificationData != null)
            l_sb.append("<").append(TAG_CLASSIFICATION_OLD).append(">\n").append(m_oldClassificationData.saveToXml())
                    .append("</").append(TAG_CLASSIFICATION_OLD).append(">\n");
        if (m_classificationData != null)
            l_sb.append("<").append(TAG_CLASSIFICATION_CURRENT).append(">\n").append(m_classificationData.saveToXml())
                    .append("</").append(TAG_CLASSIFICATION_CURRENT).append(">\n");
        l_sb.append("</").append(TAG_CLASSIFICATION_EDIT).append(">\n");
        return l_sb.toString();
    }

    //////////////////////////////////////////////////////////////////////
    // public methods to get information from controller
    //////////////////////////////////////////////////////////////////////
    public boolean isCancelled()
    {
        return m_cancelled;
    }

    public ClassificationData getClassificationData()
    {
        return m_classificationData;
    }

    public List<PropertyData> getPropertiesData()
    {
        // Returns null rather than an empty list when no classification data exist yet.
        if (m_classificationData != null)
            return m_classificationData.getProperties();
        return null;
    }

    /**
     * Return property data of the first property of the classification data. Otherwise return null.
     * @return PropertyData
     */
    public PropertyData getTheOnlyPropertyData()
    {
        // Returns the first property, or null when there is no data or the property list is empty;
        // in the set-one-property step this is the chosen property.
        List<PropertyData> l_propData = getPropertiesData();
        if (l_propData != null && l_propData.size() > 0)
            return m_classificationData.getProperties().get(0);
        return null;
    }

    //////////////////////////////////////////////////////////////////////
    // implementation of ClassificationEditProperty
    //////////////////////////////////////////////////////////////////////
    @Override
    public boolean isTask()
    {
        return m_isTask;
    }

    @Override
    public boolean isSetProperty()
    {
        return m_isSetProperty;
    }

    @Override
    public String getPageTitle()
    {
        // e.g. a classify step yields "XM_LABEL_WF_CLASSIFY_EDIT_PAGE_TITLE".
        return "XM_LABEL_WF_" + m_typeOfStep + "_EDIT_PAGE_TITLE";
    }

    @Override
    public UIMessage getMessage()
    {
        // Lazily stores a no-message placeholder so the page never receives null from this getter.
        if (m_message == null)
            return m_message = UIMessage.createNoMessage();
        return m_message;
    }

    public List<String> getDocumentClassNameList()
    {
        return m_documentClassNameList;
    }

    @Override
    public ClassificationData getClassificationDataToDisplay()
    {
        return m_classificationDataToDisplay;
    }

    public String getPropertyNameToDisplay()
    {
        return m_propertyNametoDisplay;
    }

    @Override
    public String getInstruction()
    {
        return null;
    }

    @Override
    public String getNameOfLeftButton()
    {
        return "XM_BUTTON_WF_CLASSIFICATION_BACK";
    }

    @Override
    public String getNameOfRightButton()
    {
        return "XM_BUTTON_WF_CLASSIFICATION_FINISH";
    }

    public String getNameOfRightButtonOn1stPage()
    {
        // A task finishes on the first page (see processPage), so its button is labelled OK rather
        // than Next.
        return isTask() ? "XM_BUTTON_WF_CLASSIFICATION_OK" : "XM_BUTTON_WF_CLASSIFICATION_NEXT";
    }

    @Override
    public boolean isTaskError()
    {
        // Constant answers: this controller reports no task error, no file info and no due date.
        return false;
    }

    @Override
    public FileInfo getFileInfo()
    {
        return null;
    }

    @Override
    public String getDueDate()
    {
        return null;
    }

    @Override
    public String getHelpPageHtm()
    {
        // Chooses the help page by step kind; all classify variants share one page.
        if (isSetProperty())
            return HELP_SET_ONE_PROPERTY;
        return HELP_CLASSIFY;
    }

    @Override
    public Set<String> getPropertyNamesWithInvalidEnteredValue()
    {
        // Lazily creates an empty set so the page can query it before any submission.
        if (m_propertyNamesWithInvalidEnteredValues == null)
            m_propertyNamesWithInvalidEnteredValues = new HashSet<String>();
        return m_propertyNamesWithInvalidEnteredValues;
    }

    //////////////////////////////////////////////////////////////////////
    // private methods
    //////////////////////////////////////////////////////////////////////

    protected void createErrorMessage(String p_msg)
    {
        // Each create call overwrites the single stored message, so only the latest error or info
        // survives.
        m_message = new UIMessage(UIMessage.MessageType.ERROR, p_msg);
    }

    protected void createInfoMessage(String p_msg)
    {
        m_message = new UIMessage(UIMessage.MessageType.INFO, p_msg);
    }

    protected void createInfoMessage(String p_msg, String[] p_objects)
    {
        m_message = new UIMessage(UIMessage.MessageType.INFO, p_msg, p_objects);
    }

    /**
     * Prepares everything the first page needs and returns its JSP name.
     */
    private String printDocumentClassListAndPropertyClassList(RequestData p_data) throws BridelinException
    {
        Context l_context = p_data.getContext();
        VirtualServer l_virtualServer = p_data.getVirtualServer();

        // The JSP finds this controller through the request attribute.
        p_data.getReq().setAttribute(ATTR_CLASSIFICATION_CONTROLLER, this);

        printDocumentClassList(l_context, l_virtualServer);
        // Property preselection only applies to the set-one-property step.
        if (isSetProperty())
            printClassificationDataToDisplay(l_context, l_virtualServer);

        return JSP_CLASSIFICATION_EDIT_STEP1;
    }

    private void printDocumentClassList(Context p_context, VirtualServer p_virtualServer) throws BridelinException
    {
        // The class list is fetched anew on every render, so classes removed since the last
        // request are detected; in set-property mode it is appended to, so it must accept
        // additions.
        m_documentClassNameList = ClassificationUtil.getListOfDocumentClassNames(p_context, p_virtualServer);
        if (isSetProperty())
        {
            // in this case we append the empty string "" which represents
            // the document class name for any document class
            m_documentClassNameList.add("");
            if (m_classificationData == null)
            {
                // mark the first document class name as selected (select html input)
                m_classificationDataToDisplay = new ClassificationData(m_documentClassNameList.get(0));
            }
            else
            {
                // If the saved class still exists it stays selected, otherwise "any document
                // class" is selected and the user is told the old class is gone.
                if (m_documentClassNameList.contains(m_classificationData.getDocumentClassName()))
                {
                    // mark the name of the current document class as selected (select html input)
                    m_classificationDataToDisplay = new ClassificationData(m_classificationData
                            .getDocumentClassName());
                }
                else
                {
                    // the document class no longer exists, mark "any document class" as selected
                    m_classificationDataToDisplay = new ClassificationData("");
                    // The missing class name is passed as the message parameter.
                    createInfoMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_NO_DOC_CLASS",
                            new String[]
                            {
                                m_classificationData.getDocumentClassName()
                            });
                }
            }
        }
        else
        {
            // classify step: preselect the document class
            if (m_classificationData != null)
            {
                // keep the current document class selected if it still exists
                if (m_documentClassNameList.contains(m_classificationData.getDocumentClassName()))
                {
                    // Keeps the saved class selected in the classify step.
                    m_classificationDataToDisplay = new ClassificationData(m_classificationData
                            .getDocumentClassName());
                }
                else
                {
                    // In the classify step a vanished class leaves no preselection here, so the
                    // fallback below picks the first listed class.
                    createInfoMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_NO_DOC_CLASS",
                            new String[]
                            {
                                m_classificationData.getDocumentClassName()
                            });
                }
            }
            // Falls back to the first class; with an empty list the display data stay null.
            if (m_classificationDataToDisplay == null && m_documentClassNameList.size() > 0)
                m_classificationDataToDisplay = new ClassificationData(m_documentClassNameList.get(0));
        }
    }

    private void printClassificationDataToDisplay(Context p_context, VirtualServer p_virtualServer)
            throws BridelinException
    {
        // The property chosen earlier, or null when none has been chosen.
        PropertyData l_propertyData = getTheOnlyPropertyData();
        // Branch for a specific class: the chosen property is kept if the class has it, otherwise
        // display switches to "any document class".
        if (!m_classificationDataToDisplay.isAnyDocumentClass()) // a specific document class is selected
        {
            // load the properties of the selected document class
            m_classificationDataToDisplay.fillClassificationDataWithoutValueChoices(null, p_virtualServer, p_context);
            // With no property chosen yet, the first property of the class is preselected, or null
            // when the class has none.
            if (l_propertyData == null)
            {
                // no property chosen yet, display the first property of the document class
                m_propertyNametoDisplay = m_classificationDataToDisplay.getProperties().size() > 0 ? m_classificationDataToDisplay
                        .getProperties().get(0).getPropertyName()
                        : null;
                return;
            }
            if (m_classificationDataToDisplay.containsProperty(l_propertyData.getPropertyName()))
            {
                m_propertyNametoDisplay = l_propertyData.getPropertyName();
                return;
            }
            // document class does not contain property l_propertyData, fall back to any document class
            m_classificationDataToDisplay = new ClassificationData("");
            // e.g. class "Invoice" selected but chosen property "Amount" not in it: display
            // switches to any class and this message explains why.
            createInfoMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_DOC_CLASS_NO_CONTAIN_PROP_CLASS");
        }
        // Reaching this point is only expected for "any document class", either selected directly
        // or set by the fallback above.
        if (!m_classificationDataToDisplay.isAnyDocumentClass())
            throw new WorkflowException(
                    "Unexpected state. At this moment the classificationData have to be \"any document class\".");

        // select the property name for "any document class"
        m_classificationDataToDisplay.fillClassificationDataWithoutValueChoices(null, p_virtualServer, p_context);
        // The chosen property stays selected if "any document class" offers it; otherwise the
        // first property is preselected.
        if (l_propertyData != null
                && m_classificationDataToDisplay.containsProperty(l_propertyData.getPropertyName()))
        {
            m_propertyNametoDisplay = l_propertyData.getPropertyName();
            return;
        }
        m_propertyNametoDisplay = m_classificationDataToDisplay.getProperties().size() > 0 ? m_classificationDataToDisplay
                .getProperties().get(0).getPropertyName()
                : null;
        // The not-found message is raised only when a property had actually been chosen before.
        if (l_propertyData != null)
            createInfoMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_NO_PROP_CLASS",
                    new String[]
                    {
                        l_propertyData.getPropertyName()
                    });
    }

    private String printEditProperty(RequestData p_data) throws BridelinException
    {
        // The property page reads this controller from the same request attribute as the first
        // page.
        p_data.getReq().setAttribute(ATTR_CLASSIFICATION_CONTROLLER, this);

        // Precondition: in the set-one-property step a property must already have been chosen by
        // setClassificationDataBefore2ndPage.
        if (isSetProperty() && getTheOnlyPropertyData() == null)
            throw new WorkflowException(
                    "Unexpected state. In set one property step at this time have to be property chosen.");

        // fresh classification data for the selected document class
        m_classificationDataToDisplay = new ClassificationData(m_classificationData.getDocumentClassName());
        // fill it including the value choices
        m_classificationDataToDisplay.fillClassificationDataWithValueChoices(isSetProperty() ? getTheOnlyPropertyData()
                .getPropertyName() : null, p_data.getVirtualServer(), p_data.getContext());
        // copy the entered values from m_classificationData to m_classificationDataToDisplay;
        // if that fails, the document class was changed
        if (!m_classificationDataToDisplay.copyPropertyDataValues(m_classificationData))
            createInfoMessage("XM_MESSAGE_WF_CLASSIFICATION_CLASS_WAS_CHANGED");
        // The freshly loaded data, now holding the copied values, become the working data, so the
        // next submission is parsed against the same property order the page rendered.
        m_classificationData = m_classificationDataToDisplay;
        return JSP_CLASSIFICATION_EDIT_STEP2;
    }

    /**
     * Sets the entered values of all properties from the request. Returns the names of the properties
     * with invalid entered values.
     */
    private Set<String> setClassificationDataAfter2ndPage(RequestData p_data) throws WorkflowException
    {
        Set<String> l_propertyNamesWithInvalidEnteredValue = new HashSet<String>();
        List<PropertyData> l_properties = m_classificationData.getProperties();
        int l_count = l_properties.size();

        for (int i = 0; i < l_count; i++)
        {
            PropertyData l_propertyData = l_properties.get(i);
            // Values are cleared first so the request fully replaces them; a property whose
            // parameter is absent ends up with no values.
            l_propertyData.resetValues();
            // Parameter names are the prefix plus the list index, e.g. "editProperty0",
            // "editProperty1", so field order on the page must match the property list order.
            String[] l_values = WorkflowWebuiCommon.getStringParameterValues(p_data.getReq(), PARAM_EDIT_PROPERTY + i);
            if (l_values != null)
            {
                for (String l_value : l_values)
                {
                    // empty entries are skipped
                    if ("".equals(l_value))
                        continue;
                    // A null return marks an entry that cannot be parsed with the user's date
                    // format and locale; the set keeps each name only once.
                    if (l_propertyData.addValueFromString(l_value, p_data.getDateFormat(), p_data.getLocale()) == null)
                    // the value is invalid
                    {
                        l_propertyNamesWithInvalidEnteredValue.add(l_propertyData.getPropertyName());
                    }
                }
            }
        }
        // An empty set means every entered value parsed.
        return l_propertyNamesWithInvalidEnteredValue;
    }

    /**
     * Sets m_classificationData according to the document class and property class selected on the first page.
     * A new classification data is created when the document class was changed; otherwise, in the set one property
     * step, it is refilled when the selected property was changed.
     *
     * @param p_data RequestData
     * @throws BridelinException
     */
    private void setClassificationDataBefore2ndPage(RequestData p_data) throws BridelinException
    {
        // An absent select gives "", which stands for "any document class" here.
        String l_selectedDocumentClassName = ServletUtil.getStringParameter(p_data.getReq(),
                PARAM_CLASSIFICATION_CLASS_SELECT, "");
        if (m_classificationData == null
                || !l_selectedDocumentClassName.equals(m_classificationData.getDocumentClassName()))
        {
            // New data for a changed class, filled without value choices; the property argument is
            // null in the classify step and the selected property in the set-one-property step.
            m_classificationData = new ClassificationData(l_selectedDocumentClassName);
            m_classificationData.fillClassificationDataWithoutValueChoices(!isSetProperty() ? null
                    : ServletUtil.getStringParameter(p_data.getReq(), PARAM_CLASSIFICATION_PROP_SELECT, null),
                    p_data.getVirtualServer(), p_data.getContext());
        }
        else
        {
            // the document class is not changed
            if (isSetProperty())
            {
                // Here an absent property select defaults to "", unlike the null default used in
                // the branch above.
                String l_propertyClassName = ServletUtil.getStringParameter(p_data.getReq(),
                        PARAM_CLASSIFICATION_PROP_SELECT, "");
                PropertyData l_propertyData = getTheOnlyPropertyData();
                // Refill happens only when the property changed, so keeping the same selection
                // preserves its entered values.
                if (l_propertyData == null || !l_propertyClassName.equals(l_propertyData.getPropertyName()))
                {
                    // fill propertyData, but without valueChoices
                    m_classificationData.fillClassificationDataWithoutValueChoices(l_propertyClassName, p_data
                            .getVirtualServer(), p_data.getContext());
                }
            }
        }
    }

    private String callErrorMessageSubflow() throws WorkflowException
    {
        // Shows a fixed error page; its id is what returnFromSubflow checks to end the step.
        return callSubflowController(new ErrorMessageSubflow("XM_LABEL_WF_CLASSIFICATION_ERROR_PAGE_TITLE",
                "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ABILITY_TO_VIEWCLASS"),
                VALUE_CLASSIFICATION_ERROR_MESSAGE_CONTROLLER);
    }

    private String callPickListSubflow(RequestData p_data) throws BridelinException
    {
        // A missing parameter yields -1, which the range check below rejects.
        int l_propertyIndex = ServletUtil.getIntParameter(p_data.getReq(), PARAM_CLASSIFICATION_PICK_LIST_ID, -1);
        // the propertyIndex have to be in interval 0 <= l_propertyIndex < l_properties.size()
        if (l_propertyIndex < 0 || l_propertyIndex >= m_classificationData.getProperties().size())
            throw new WorkflowException(
                    "Unexpected state. The property index have to be bigger than 0 and lesser than count of the properties in document class.");
        PropertyData l_propertyData = m_classificationData.getProperties().get(l_propertyIndex);
        // Loads the property's definition so its value choices are available for the pick list.
        l_propertyData.findAndFillPropertyData(p_data.getVirtualServer(), p_data.getContext());
        String[] l_valueChoices = l_propertyData.getValueChoicesToDisplay(p_data.getContext(), p_data
                .getDateFormat(), p_data.getLocale());
        String[] l_values = l_propertyData.getValuesToDisplay(p_data.getContext(), p_data
                .getDateFormat(), p_data.getLocale());
        // Both arrays are sorted in place so the pick list shows choices and current values in
        // order.
        Arrays.sort(l_valueChoices);
        Arrays.sort(l_values);
        // The subflow id appends the property name to the prefix, which returnFromSubflow strips
        // to find the property; the current message and help page go along with it.
        return callSubflowController(new PickListSubflow(l_valueChoices, l_values, l_propertyData.isTimestampType(),
                getMessage(), getHelpPageHtm()), VALUE_CLASSIFICATION_PICK_LIST_CONTROLLER
                + l_propertyData.getPropertyName());
    }

    //////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////

    private boolean m_cancelled = false;
    /**
     * JSP names of the two pages; the second equals JSP_PAGE_NAME in ClassificationEditProperty.
     */
    private static final String JSP_CLASSIFICATION_EDIT_STEP1 = "com_bridelin_classification_edit_controller.jsp";
    private static final String JSP_CLASSIFICATION_EDIT_STEP2 = "com_bridelin_classification_edit_property.jsp";
    private boolean m_isTask;
    private boolean m_isSetProperty;
    private String m_typeOfStep;

    /**
     * Data as given to the constructor or read from XML; nothing here modifies it.
     */
    private ClassificationData m_oldClassificationData;
    /**
     * Working data the user edits; replaced by printEditProperty and by class changes.
     */
    private ClassificationData m_classificationData;

    /**
     * Display state read by the JSP: the class list, the data to render, and the property
     * preselected on the first page.
     */
    private List<String> m_documentClassNameList;
    private ClassificationData m_classificationDataToDisplay;
    private String m_propertyNametoDisplay;
    /**
     * Names of properties whose entered values failed to parse, used by the page to mark fields.
     */
    private Set<String> m_propertyNamesWithInvalidEnteredValues;
    private UIMessage m_message = null;

    static
    {
        // Registers this class with ClassVersionCache when the class is loaded.
        ClassVersionCache.addClass(
                "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationEditController.java#1 $");
    }
}
