package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.UIMessage;
import com.bridelin.webview.workflow.extensions.components.UIMessage.MessageType;
import com.bridelin.webview.workflow.extensions.components.picklist.PickListSubflow;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController.PrincipalRestriction;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is "controller" class for the Classification step.
 */
public class ClassificationTaskEditController extends SubflowController implements
    ClassificationEditProperty
{

    /**
     * Constructor for classification step from the template instance.
     * 
     * @param p_rtData classification task runtime data
     * 
     * @throws WorkflowException if an application level error occurs
     */
    public ClassificationTaskEditController(ClassificationTaskRuntimeData p_rtData)
        throws WorkflowException
    {
        m_taskId = p_rtData.getExtensibleTask().getID();
        m_isSetProperty = p_rtData.isSetProperty();

        m_classificationData = p_rtData.getClassificationData();

        m_instruction = p_rtData.getInstruction();
        // encode the instruction text, convert line breaks to HTML for proper
        // display
        m_instruction = ServletUtil.makeHtmlSafe(m_instruction).replace("\n", "<br/>");

        // Class name lists apply only to the full classification step; a set-property step never
        // uses them.
        if (!isSetProperty())
        {
            m_documentClassNames = p_rtData.getDocumentClassNames();
            m_defaultDocumentClassName = p_rtData.getDefaultDocumentClassName();
        }
    }

    /**
     * Constructor to create the controller whose data is loaded later from
     * XML.
     */
    public ClassificationTaskEditController()
    {
        // fill all dynamic data later in parseFromXml
    }

    /**
     * print the JSP for editing the classification the first time the user
     * opens the task
     * 
     * @param p_data the workflow request data for this request
     * 
     * @return - the name of the page to render
     * 
     * @throws WorkflowException if an application level error occurs
     */
    @Override
    public String initialPrintPage(RequestData p_data) throws WorkflowException
    {
        try
        {
            // This only sets the error flag and message. Processing goes on so the page can show
            // the error.
            checkClassificationEnabledAndPermissions(p_data);
        }
        catch (BridelinException l_xe)
        {
            throw new WorkflowException(l_xe);
        }

        prepareDataForJsp(p_data);

        if (isSetProperty())
        {
            try
            {
                // A set-property step must have exactly one property defined by the template; none
                // is a control-flow error.
                PropertyData l_propertyData = getTheOnlyPropertyData();
                if (l_propertyData == null)
                    throw new WorkflowException("Unexpected state. The setting property have to be defined in template designer."); //$NON-NLS-1$

                // Value choices are not loaded here; printEditProperty loads them from the file's
                // document class.
                m_classificationData.fillClassificationDataWithoutValueChoices(l_propertyData.getPropertyName(), p_data.getVirtualServer(), p_data.getContext()); 
                return printEditProperty(p_data);
            }
            catch (WorkflowClassificationPermissionException l_wcpe)
            {
                // the file has some properties that the user are not allowed to
                // view, error message display, initial print page
                setPermissionError();
                return "com_bridelin_classification_edit_property.jsp"; //$NON-NLS-1$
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
        else
            return printSelectDocumentClass(p_data);
    }

    /**
     * This method is invoked when the user submits the classification step.
     * 
     * @param p_name Name of the triggered action button
     * @param p_data the workflow request data for this request
     * 
     * @return the name of the page to render
     * 
     * @throws WorkflowException if an application error occurs
     */
    @Override
    public String processPage(String p_name, RequestData p_data) throws WorkflowException
    {
        try
        {
            checkClassificationEnabledAndPermissions(p_data);
            prepareDataForJsp(p_data);
            // A missing action defaults to "" and falls through to finish.
            String l_action = ServletUtil.getStringParameter(p_data.getReq(),
                "classificationAction", ""); //$NON-NLS-1$ //$NON-NLS-2$

            // The pick-list and cancel actions are checked before the step type because both kinds
            // of step use them.
            if ("editPropertyCancel".equals(l_action)) //$NON-NLS-1$
            {
                m_cancelled = true;
                m_reassign = false;
                return "...finish"; //$NON-NLS-1$
            }
            else if ("editPropertyPickList".equals(l_action)) //$NON-NLS-1$
            {
                // Entered values are saved before opening the pick list so the user's edits are
                // kept. Invalid entries keep the user on the edit page.
                m_propertyNamesWithInvalidEnteredValues = setClassificationDataAfterEditProperty(p_data);
                if (!m_propertyNamesWithInvalidEnteredValues.isEmpty())
                {
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_ENTRY"); //$NON-NLS-1$
                    return printEditProperty(p_data);
                }
                else
                    return callPickListSubflow(p_data);
            }
            else if (isSetProperty())
            {
                // Values are always taken from the form in a set-property step, even for reassign,
                // so they survive a trip through the subflow.
                m_propertyNamesWithInvalidEnteredValues = setClassificationDataAfterEditProperty(p_data);
                if ("editPropertyButtonRight".equals(l_action)) //$NON-NLS-1$
                {
                    if (!m_propertyNamesWithInvalidEnteredValues.isEmpty())
                    {
                        createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_ENTRY"); //$NON-NLS-1$
                        return printEditProperty(p_data);
                    }

                    // Mandatory fields are checked only after all values parse, so a parse error
                    // is reported first.
                    Set<PropertyData> l_missingMandatoryPropertyData = m_classificationData.checkMandatoryProperties();
                    if (!l_missingMandatoryPropertyData.isEmpty())
                    {
                        createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_MISSING_MANDATORY"); //$NON-NLS-1$
                        return printEditProperty(p_data);
                    }

                    return "...finish"; //$NON-NLS-1$
                }
                else if ("editPropertyButtonLeft".equals(l_action)) //$NON-NLS-1$
                    // Reassign
                    return callReassignSubflow();
                else
                    return "...finish"; //$NON-NLS-1$
            }
            else if ("editPropertyButtonRight".equals(l_action)) //$NON-NLS-1$
            {
                m_propertyNamesWithInvalidEnteredValues = setClassificationDataAfterEditProperty(p_data);
                if (!m_propertyNamesWithInvalidEnteredValues.isEmpty())
                {
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_ENTRY"); //$NON-NLS-1$
                    return printEditProperty(p_data);
                }
                Set<PropertyData> l_missingMandatoryPropertyData = m_classificationData.checkMandatoryProperties();
                if (!l_missingMandatoryPropertyData.isEmpty())
                {
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_MISSING_MANDATORY"); //$NON-NLS-1$
                    return printEditProperty(p_data);
                }
                return "...finish"; //$NON-NLS-1$
            }
            else if ("editPropertyButtonLeft".equals(l_action)) //$NON-NLS-1$
            {
                // back to select documet class
                m_propertyNamesWithInvalidEnteredValues = setClassificationDataAfterEditProperty(p_data);
                // Going back is allowed even with invalid entries; only a warning is shown.
                if (!m_propertyNamesWithInvalidEnteredValues.isEmpty())
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_SOME_ENTRY"); //$NON-NLS-1$
                return printSelectDocumentClass(p_data);
            }
            else if (VALUE_CLASSIFICATION_ACTION_BUTTON_REASSIGN.equals(l_action))
            {
                String l_documentClassName = ServletUtil.getStringParameter(p_data.getReq(),
                    PARAM_CLASSIFICATION_CHOSEN_CLASS, null);

                // The chosen class, if any, is kept so the selection survives the reassign subflow
                // when it is cancelled.
                if (l_documentClassName != null)
                {
                    // when the user chose the document class, to be sure that
                    // the ClassificationData is correct
                    if (m_classificationData == null
                        || !l_documentClassName.equals(m_classificationData.getDocumentClassName()))
                        m_classificationData = new ClassificationData(l_documentClassName);
                }

                return callReassignSubflow();
            }
            else if (VALUE_CLASSIFICATION_ACTION_BUTTON_NEXT.equals(l_action))
            {
                if (setClassificationDataAfterSelectClass(p_data))
                    return printEditProperty(p_data);
                else
                    // getting document class failed
                    return printSelectDocumentClass(p_data);
            }
            else
            {
                return "...finish"; //$NON-NLS-1$
            }
        }
        catch (WorkflowClassificationPermissionException l_wfcpe)
        {
            setPermissionError();
            prepareDataForJsp(p_data);
            if (isSetProperty())
                return "com_bridelin_classification_edit_property.jsp"; //$NON-NLS-1$
            else
                return JSP_CLASSIFICATION_SELECT_CLASS;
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
     * Method that handles the information returned from the sub-flow
     * controllers. This is where the application can process the information
     * from the user interface returned by the sub-flow and decide how to
     * proceed.
     * 
     * @param p_subflow - the subflow controller
     * @param p_id - unique string used to identify this sub-flow.
     * @param p_data - workflow request data for this request.
     * 
     * @return the name of the page to render
     * 
     * @throws WorkflowException if an application level error occurs
     */
    @Override
    public String returnFromSubflow(SubflowController p_subflow, String p_id, RequestData p_data)
        throws WorkflowException
    {
        try
        {
            if (p_id.equals(VALUE_CLASSIFICATION_REASSIGN))
            {
                // reassign
                FindUserController l_subflow = (FindUserController) p_subflow;
                // Reassignment counts only when the user did not cancel the find-user dialog; the
                // first selected principal becomes the new assignee.
                if (!l_subflow.cancelled())
                {
                    m_reassignPrincipalId = l_subflow.getFirstSelectedPrincipalId();
                    m_reassign = true;
                    return "...finish"; //$NON-NLS-1$
                }
                else
                {
                    checkClassificationEnabledAndPermissions(p_data);
                    prepareDataForJsp(p_data);
                    if (isSetProperty())
                        // cancel or close reassign subflow, return back to
                        // classify step
                        return printEditProperty(p_data);
                    else
                        // cancel or close reassign subflow, return back to
                        // classify step
                        return printSelectDocumentClass(p_data);
                }
            }
            else if (p_id.startsWith("classificationPickList")) //$NON-NLS-1$
            {
                PickListSubflow l_pickList = (PickListSubflow) p_subflow;
                if (!l_pickList.isCancelled())
                {
                    // The property name is the id minus the "classificationPickList" prefix, set
                    // in callPickListSubflow. A null result would fail on the next line.
                    PropertyData l_propertyData = m_classificationData.findPropertyData(p_id
                        .substring("classificationPickList".length())); //$NON-NLS-1$

                    String[] l_values = l_pickList.getAssignedValues();
                    // The pick list returns the complete value set, so the old values are dropped
                    // first. The invalid set is rebuilt from this property alone.
                    l_propertyData.resetValues();
                    m_propertyNamesWithInvalidEnteredValues = new HashSet<String>();
                    for (String l_value : l_values)
                    {
                        // A null result means the text could not be parsed for the property type;
                        // the value is skipped and the property is marked invalid.
                        if (l_propertyData.addValueFromString(l_value, p_data.getDateFormat(), p_data.getLocale()) == null)
                        {
                            createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_EDIT_WRONG_ENTRY"); //$NON-NLS-1$
                            m_propertyNamesWithInvalidEnteredValues.add(l_propertyData.getPropertyName());
                        }
                    }
                }
                // Enabled and permission checks run again after the subflow, because
                // classification may have been turned off or rights changed in the meantime.
                checkClassificationEnabledAndPermissions(p_data);
                prepareDataForJsp(p_data);
                return printEditProperty(p_data);
            }
            // Any other subflow id ends the step.
            return "...finish"; //$NON-NLS-1$
        }
        catch (WorkflowClassificationPermissionException l_wcpe)
        {
            setPermissionError();
            prepareDataForJsp(p_data);
            if (isSetProperty())
                return "com_bridelin_classification_edit_property.jsp"; //$NON-NLS-1$
            else
                return JSP_CLASSIFICATION_SELECT_CLASS;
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
     * Method that initializes the object with data from a parsing tree of XML
     * data.
     * 
     * @param p_tree - the parsing tree of XML data.
     * 
     * @throws WorkflowException if an application level error occurs
     */
    @Override
    public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        if (!p_tree.getElementName().equals(TAG_CLASSIFICATION_TASK_EDIT_CONTROLLER))
            throw new WorkflowException("<" + TAG_CLASSIFICATION_TASK_EDIT_CONTROLLER + "> expected"); //$NON-NLS-1$ //$NON-NLS-2$

        // A missing or unrecognised attribute gives false, meaning a full classification step.
        m_isSetProperty = Boolean.valueOf(p_tree.getAttribute(ATTR_CLASSIFICATION_IS_SETPROPERTY));
        m_taskId = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_CLASSIFICATION_TASK_ID));
        m_instruction = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_CLASSIFICATION_INSTR));

        // The classData element is optional; without it m_classificationData stays null until a
        // class is chosen.
        if (p_tree.moveToFirstChild(TAG_CLASSIFICATION_CLASSDATA))
        {
            if (p_tree.moveToFirstChild())
            {
                m_classificationData = new ClassificationData();
                m_classificationData.parseFromXml(p_tree);
                p_tree.moveToParent();
            }
            // Each moveToFirstChild that succeeds is matched by moveToParent so the tree cursor
            // ends where it began.
            p_tree.moveToParent();
        }

        if (!isSetProperty() && p_tree.moveToFirstChild(TAG_CLASSIFICATION_CLASSNAMES))
        {
            if (p_tree.moveToFirstChild())
            {
                List<String> l_listNames = ClassificationStepBase.parseDocumentClassNameListFromXml(p_tree);
                // The first listed name is taken as the default class; an empty list means no
                // default.
                m_defaultDocumentClassName = l_listNames.size() > 0 ? l_listNames.get(0) : null;
                m_documentClassNames = l_listNames.toArray(new String[l_listNames.size()]);

                p_tree.moveToParent();
            }
            p_tree.moveToParent();
        }

    }

    /**
     * Return the information about this class in xml format.
     * 
     * <pre>
     * &lt;com_bridelin_classify_task isSetProperty='true/false' taskId='Task ID' instr='prompt with xml escaped'&gt;
     * &lt;classNames&gt;if isSetProperty == false contains document classname list
     * &lt;/classNames&gt;
     * &lt;classData&gt;OPTIONAL. If classifying in progress exists and contains all internal data.
     * &lt;/classData&gt;
     * &lt;/com_bridelin_classify_task&gt;
     * </pre>
     * 
     * @return String in xml format
     * 
     * @throws WorkflowException if an application level error occurs
     */
    @Override
    public String saveToXml() throws WorkflowException
    {
        StringBuffer l_sb = new StringBuffer();

        // The instruction saved here is the already HTML-escaped text, so it is XML-escaped on top
        // of that.
        l_sb.append("<").append(TAG_CLASSIFICATION_TASK_EDIT_CONTROLLER).append(" ").append(
            ATTR_CLASSIFICATION_IS_SETPROPERTY).append("='").append(isSetProperty()).append("' ").append(
            ATTR_CLASSIFICATION_TASK_ID).append("='").append(WorkflowUtils.escapeXml(m_taskId)).append("' ").append(
            ATTR_CLASSIFICATION_INSTR).append("='").append(WorkflowUtils.escapeXml(m_instruction)).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$

        // Class names are written only for a full classification step with a known list, matching
        // what parseFromXml reads back.
        if (!isSetProperty() && m_documentClassNames != null)
        {
            l_sb.append("<").append(TAG_CLASSIFICATION_CLASSNAMES).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
            l_sb.append(ClassificationStepBase.saveDocumentClassNameListToXml(Arrays.asList(m_documentClassNames),
                m_defaultDocumentClassName));
            l_sb.append("</").append(TAG_CLASSIFICATION_CLASSNAMES).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (m_classificationData != null)
        {
            l_sb.append("<").append(TAG_CLASSIFICATION_CLASSDATA).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
            l_sb.append(m_classificationData.saveToXml());
            l_sb.append("</").append(TAG_CLASSIFICATION_CLASSDATA).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        l_sb.append("</").append(TAG_CLASSIFICATION_TASK_EDIT_CONTROLLER).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
        return l_sb.toString();
    }

    /**
     * Get the classification data object. This is the data that contains all
     * the information about the document class and the property values set by
     * the user.
     * 
     * @return the classification data
     */
    public ClassificationData getClassificationData()
    {
        return m_classificationData;
    }

    /**
     * Get list of document class names to present to the user (a selection
     * list).
     * 
     * @return string array of document class names
     */
    public String[] getDocumentClassNames()
    {
        return m_documentClassNames;
    }

    /**
     * Was the classification cancelled.
     * 
     * @return true if the performing task was cancelled.
     */
    public boolean isCancelled()
    {
        return m_cancelled;
    }

    /**
     * Did the user request to reassign the classification step. The new user
     * is specified with <code>getReassignPrincipalId()</code>.
     * 
     * @return true if this task was reassigned by the user
     */
    public boolean reassignRequest()
    {
        return m_reassign;
    }

    /**
     * Get the principal ID of the new user choosen by the user to be assigned
     * to the classification tast. This method should be used when reassignment
     * is set to true.
     * 
     * @return the principal ID of the new user.
     * 
     * @throws WorkflowException if no reassignment was requested
     */
    public String getReassignPrincipalId() throws WorkflowException
    {
        // The principal id is given only after a non-cancelled reassign subflow.
        if (!reassignRequest())
            throw new WorkflowException("This method can be called only when the m_reassign flag is set."); //$NON-NLS-1$
        return m_reassignPrincipalId;
    }

    // ======================================================================
    // Implementation of the ClassificationEditProperty interface

    /**
     * Is this step set one property or complete classification.
     * @return <code>true</code> if step sets one property, <code>false</code>
     *         otherwise
     */
    @Override
    public boolean isSetProperty()
    {
        return m_isSetProperty;
    }

    /**
     * Is this a classification task - always true for this kind of the
     * controller
     * @return true if it is task, <code>false</code> if it is performing
     *         state.
     */
    @Override
    public boolean isTask()
    {
        return true;
    }

    /**
     * The text presented to the user when he/she opens the classification step.
     * @return the text presented to the user
     */
    @Override
    public String getInstruction()
    {
        return m_instruction;
    }

    /**
     * Get title of the page depending on the type of the classification step.
     * @return the title of the page
     */
    @Override
    public String getPageTitle()
    {
        return isSetProperty() ? "XM_LABEL_WF_SET_ONE_PROPERTY_TASK_PAGE_TITLE" //$NON-NLS-1$
            : "XM_LABEL_WF_CLASSIFY_TASK_PAGE_TITLE"; //$NON-NLS-1$
    }

    /**
     * Get the due date of the task for display.
     * @return date the string representation of the due date of the task
     */
    @Override
    public String getDueDate()
    {
        return m_dueDate;
    }

    /**
     * Get file info about the file that is being classified. 
     * @return the file information object (contains file name, path, icon)
     */
    @Override
    public FileInfo getFileInfo()
    {
        return m_fileInfo;
    }

    /**
     * Get the classification data that are displayed to the user right now.
     * @return the classification data that are displayed to the user
     */
    @Override
    public ClassificationData getClassificationDataToDisplay()
    {
        return m_classificationDataToDisplay;
    }

    /**
     * Get the name of the left button depending on the type of the
     * classification step.
     * @return the name of the left button
     */
    @Override
    public String getNameOfLeftButton()
    {
        return isSetProperty() ? "XM_BUTTON_WF_CLASSIFICATION_REASSIGN" //$NON-NLS-1$
            : "XM_BUTTON_WF_CLASSIFICATION_BACK"; //$NON-NLS-1$
    }

    /**
     * Get the name of the right button depending on the type of the
     * classification step.
     * @return the name of the right button
     */
    @Override
    public String getNameOfRightButton()
    {
        return isSetProperty() ? "XM_BUTTON_WF_CLASSIFICATION_OK" //$NON-NLS-1$
            : "XM_BUTTON_WF_CLASSIFICATION_FINISH"; //$NON-NLS-1$
    }

    /**
     * Has the classification step an error? Classification error usually means
     * that classification is turned off now or the user has no permission to
     * view document class or property information.
     * @return true if classification has some error
     */
    @Override
    public boolean isTaskError()
    {
        return m_isTaskError;
    }

    /**
     * Get the message to be displayed to the user.
     * @return the message to be displayed to the user
     */
    @Override
    public UIMessage getMessage()
    {
        // A "no message" object is created lazily so the page never gets null.
        if (m_message == null)
            m_message = UIMessage.createNoMessage();
        return m_message;
    }

    /**
     * Get the help page relatives to the type of the classification step.
     * @return the help page
     */
    @Override
    public String getHelpPageHtm()
    {
        if (isSetProperty())
            return "wt_set_one.htm"; //$NON-NLS-1$
        else
            return "wt_classify_ff.htm"; //$NON-NLS-1$
    }

    /**
     * Get all property name which have invalid value entered by the user.
     * 
     * @return set of the property names
     */
    @Override
    public Set<String> getPropertyNamesWithInvalidEnteredValue()
    {
        if (m_propertyNamesWithInvalidEnteredValues == null)
            m_propertyNamesWithInvalidEnteredValues = new HashSet<String>();

        return m_propertyNamesWithInvalidEnteredValues;
    }

    // ==================================================================================
    // private methods and data

    private PropertyData getTheOnlyPropertyData()
    {
        // Returns the first property or null when there is none; a set-property step keeps its one
        // property at index 0.
        List<PropertyData> l_propData = m_classificationData.getProperties() != null
            ? m_classificationData.getProperties() : null;
        if (l_propData != null && l_propData.size() > 0)
        {
            // the set one property step uses the first property
            return m_classificationData.getProperties().get(0);
        }
        else
            return null;
    }

    private boolean checkClassificationEnabledAndPermissions(RequestData p_rd) throws BridelinException
    {
        // Classification being off takes priority over the permission check. The error flag is
        // never cleared, so once set it lasts for the rest of the task.
        if (!ClassificationUtil.checkClassificationOn(p_rd.getVirtualServer()))
            setClassificationOffError();
        else if (!ClassificationUtil.hasAbilityToViewDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()))
            // the user is not allowed to view document classes
            setPermissionError();

        return m_isTaskError;
    }

    private void prepareDataForJsp(RequestData p_rd) throws WorkflowException
    {
        // File info and due date are reloaded from the task on every request, so they are never
        // stale.
        ExtensibleTaskInstance l_task = ExtensibleTaskInstance.getTaskInstanceByID(m_taskId, p_rd.getContext());
        m_fileInfo = new FileInfo(l_task, p_rd);

        DateFormat l_dateFormatNoTime = p_rd.getDateFormat();
        Date l_date = l_task.getDueDate();

        if (l_date != null)
        {
            // The request's date format is used, so the due date follows the user's locale.
            m_dueDate = l_dateFormatNoTime.format(l_date);
        }

        // all document class which can be used
        if (!m_isTaskError && !isSetProperty() && (m_documentClassNames == null || m_documentClassNames.length == 0))
        {
            // No document classes were configured - offer all allowable
            // document classes.
            try
            {
                List<String> l_documentClassNames = ClassificationUtil.getListOfAllowabledDocumentClassNames(
                    m_fileInfo.getFileSytemEntry(), p_rd.getContext());
                m_documentClassNames = l_documentClassNames.toArray(new String[l_documentClassNames.size()]);
            }
            catch (WorkflowClassificationPermissionException l_wfcpe)
            {
                // the file has some properties that the user are not allowed to
                // view, error message display, initial print page
                setPermissionError();
                // The due date and file info are already set, so the error page can still show
                // them.
                return;
            }
            catch (BridelinException l_xe)
            {
                throw new WorkflowException(l_xe);
            }
        }
    }

    private boolean setClassificationDataAfterSelectClass(RequestData p_data) throws BridelinException
    {
        // A task in error returns true, so the caller goes on to printEditProperty, which shows
        // only the error.
        if (!isTaskError())
        {
            String l_documentClassName = ServletUtil.getStringParameter(p_data.getReq(),
                PARAM_CLASSIFICATION_CHOSEN_CLASS, null);
            // The class data is rebuilt only when a different class was chosen; choosing the same
            // class again keeps the values already entered.
            if (l_documentClassName != null
                && (m_classificationData == null || !m_classificationData.getDocumentClassName().equals(
                    l_documentClassName)))
            {
                m_classificationData = new ClassificationData(l_documentClassName);
                // A false result means the chosen class no longer exists. The new, empty
                // ClassificationData stays in place and the caller shows the selection page again.
                if (!m_classificationData.fillClassificationDataWithValueChoices(null, p_data.getVirtualServer(), p_data
                    .getContext()))
                {
                    setMessageDocumentClassNotExist();
                    return false;
                }
            }
            return true;
        }
        else
        {
            return true;
        }
    }

    private Set<String> setClassificationDataAfterEditProperty(RequestData p_data) throws WorkflowException
    {
        // When the task is in error, nothing from the request is applied and an empty set is
        // returned, so callers see no invalid entries.
        if (!isTaskError())
        {

            Set<String> l_propertyNamesWithInvalidEnteredValues = new HashSet<String>();
            List<PropertyData> l_properties = m_classificationData.getProperties();
            int l = l_properties.size();
            for (int i = 0; i < l; i++)
            {
                PropertyData l_propertyData = l_properties.get(i);

                // set new values entered by the user
                l_propertyData.resetValues();

                // Form fields are named "editProperty" plus the property index, so field order
                // must match the order of getProperties().
                String[] l_values = WorkflowWebuiCommon.getStringParameterValues(p_data.getReq(),
                    "editProperty" + i); //$NON-NLS-1$
                if (l_values != null)
                {
                    for (String l_value : l_values)
                    {
                        // Empty inputs are ignored, so a cleared field leaves the property with no
                        // values rather than an invalid one.
                        if (!"".equals(l_value)) //$NON-NLS-1$
                        {
                            // Every value is still tried after a failed one, so valid values are
                            // kept and the property name is recorded once, since a set is used.
                            if (l_propertyData.addValueFromString(l_value, p_data.getDateFormat(), p_data.getLocale()) == null)
                                l_propertyNamesWithInvalidEnteredValues.add(l_propertyData.getPropertyName());
                        }
                    }
                }
            }
            return l_propertyNamesWithInvalidEnteredValues;
        }
        else
            return new HashSet<String>();
    }

    private String printSelectDocumentClass(RequestData p_rd) throws WorkflowException
    {
        p_rd.getReq().setAttribute("classificationController", this); //$NON-NLS-1$

        if (!isTaskError())
        {
            if (m_classificationData == null)
                m_classificationDataToDisplay = new ClassificationData(m_defaultDocumentClassName != null
                    ? m_defaultDocumentClassName
                    : ""); //$NON-NLS-1$
            else
                // keep the previously chosen document class
                m_classificationDataToDisplay = new ClassificationData(m_classificationData.getDocumentClassName());
        }
        return JSP_CLASSIFICATION_SELECT_CLASS;
    }

    private String printEditProperty(RequestData p_rd) throws BridelinException
    {
        p_rd.getReq().setAttribute("classificationController", this); //$NON-NLS-1$

        if (!isTaskError())
        {
            // A class must be chosen, or template data loaded, before the edit page is shown.
            if (m_classificationData == null)
                // control flow problem, classification method must be called
                // before
                throw new WorkflowException("Unexpected state. ClassificationData have to be non null here."); //$NON-NLS-1$

            if (isSetProperty())
            {
                
                FileSystemEntry l_fse = m_fileInfo.getFileSytemEntry();
                DocumentClass l_documentClass = l_fse.getDocumentClass();
                
                // A file with no document class cannot take the property, so the step turns into
                // an error.
                if (l_documentClass == null) 
                {
                    createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_ERROR_ENTRY_NODOCCLASS"); //$NON-NLS-1$
                    m_isTaskError = true;
                }
                else 
                {
                    m_classificationDataToDisplay = new ClassificationData(l_documentClass.getName());
                    m_classificationDataToDisplay.fillClassificationDataWithValueChoices(null, p_rd.getVirtualServer(), p_rd.getContext());
                    m_classificationDataToDisplay.fillPropertyDataWithValuesOfTheEntryProperty(m_fileInfo.getFileSytemEntry(), p_rd.getContext(), true, l_documentClass);
                    
                    // compare properties in m_classificationData (defined in the template) with
                    // properties defined in m_classificationDataToDisplay (defined in the file)
                    PropertyData l_propertyData = getTheOnlyPropertyData();
                    if (l_propertyData == null)
                        // control flow problem
                        throw new WorkflowException("Unexpected state. The setting property have to be defined in set one property step."); //$NON-NLS-1$

                    PropertyData l_propertyDataToDisplay = m_classificationDataToDisplay.findPropertyData(l_propertyData
                        .getPropertyName());
                    if (l_propertyDataToDisplay == null)
                    {
                        // the property does not exist in this file
                        createErrorMessage("XM_MESSAGE_WF_CLASSIFICATION_ERROR_SET_PROPERTY_NOT_EXIST", //$NON-NLS-1$
                            new String[] 
                            { l_propertyData.getPropertyName()
                            });
                        m_isTaskError = true;
                    }
                    else
                    {
                        // reset values - because fillPropertyDataWithValues
                        // adds entry values to values
                        l_propertyDataToDisplay.resetValues();
                        // Editing is allowed only when every template value is allowed by the
                        // file's own property definition; otherwise the page shows an info message
                        // and the property stays read-only.
                        if (l_propertyDataToDisplay.isPropertyValuesAllowable(l_propertyData))
                        {
                            // display the edit property page
                            l_propertyDataToDisplay.setIsEditable();
                            
                            // take the mandatory flag from the file's property
                            l_propertyData.changeMandatoryFlag(l_propertyDataToDisplay.isMandatory());
                            l_propertyDataToDisplay.copyValues(l_propertyData);
                        }
                        else
                        {
                            // the property can not be edited
                            createInfoMessage("XM_MESSAGE_WF_CLASSIFICATION_INCORRECT_PROPERTY_VALUES"); //$NON-NLS-1$
                        }
                    }
                }
            }
            else
            {
                // Display data is rebuilt from the server's current class definition on every
                // render, so changes made to the class after the step began show up here.
                m_classificationDataToDisplay = new ClassificationData(m_classificationData.getDocumentClassName());
                if (!m_classificationDataToDisplay.fillClassificationDataWithValueChoices(null, p_rd.getVirtualServer(),
                    p_rd.getContext()))
                {
                    setMessageDocumentClassNotExist();
                }
                else
                {
                    // A false result means some previously entered values no longer fit the
                    // current class definition; the user is told, but the page is still shown.
                    if (!m_classificationDataToDisplay.copyPropertyDataValues(m_classificationData))
                    {
                        // some previously available values have been changed
                        createInfoMessage("XM_MESSAGE_WF_CLASSIFICATION_CLASS_WAS_CHANGED"); //$NON-NLS-1$
                    }
                    // From here on the display data is the working data, so later edits and the
                    // saved XML use the class definition that is current now and not the one the
                    // step started with.
                    m_classificationData = m_classificationDataToDisplay;
                }
            }
        }

        return "com_bridelin_classification_edit_property.jsp"; //$NON-NLS-1$
    }

    private void setPermissionError()
    {
        m_message = new UIMessage(MessageType.ERROR, "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ABILITY_TO_VIEWCLASS"); //$NON-NLS-1$
        m_isTaskError = true;
    }

    private void setClassificationOffError()
    {
        m_message = new UIMessage(MessageType.ERROR, "XM_MESSAGE_WF_CLASSIFICATION_ERROR_CLASSIFY_OFF"); //$NON-NLS-1$
        m_isTaskError = true;
    }

    private void setMessageDocumentClassNotExist()
    {
        // This uses the current m_classificationData, so it must be set to the missing class
        // before this is called.
        m_message = new UIMessage(MessageType.ERROR, "XM_MESSAGE_WF_CLASSIFICATION_EDIT_NO_DOC_CLASS", //$NON-NLS-1$
            new String[] 
            { m_classificationData.getDocumentClassName()
            });
    }

    private String callPickListSubflow(RequestData p_data) throws BridelinException
    {
        int l_propertyIndex = ServletUtil.getIntParameter(p_data.getReq(),
            "classificationPickListId", -1); //$NON-NLS-1$
        // In a set-one-property step any index of zero or more is accepted and then forced to 0,
        // because that step only ever edits the first property. Otherwise the index must be below
        // the property count; a missing parameter, which defaults to -1, fails.
        if (l_propertyIndex >= 0 && (isSetProperty() || l_propertyIndex < m_classificationData.getProperties().size()))
        {
            if (isSetProperty())
                l_propertyIndex = 0;

            PropertyData l_propertyData = m_classificationData.getProperties().get(l_propertyIndex);
            l_propertyData.findAndFillPropertyData(p_data.getVirtualServer(), p_data.getContext());
            String[] l_valueChoices = l_propertyData.getValueChoicesToDisplay(p_data.getContext(), p_data
                .getDateFormat(), p_data.getLocale());
            String[] l_values = l_propertyData.getValuesToDisplay(p_data.getContext(), p_data.getDateFormat(), p_data
                .getLocale());
            // Both arrays are sorted so the pick list shows choices and assigned values in a
            // stable order.
            Arrays.sort(l_valueChoices);
            Arrays.sort(l_values);
            return callSubflowController(new PickListSubflow(l_valueChoices, l_values, l_propertyData
                .isTimestampType(), getMessage(), getHelpPageHtm()),
                "classificationPickList" + l_propertyData.getPropertyName()); //$NON-NLS-1$
        }
        else
            //control flow problem
            throw new WorkflowException(
                "Unexpected state. The property index have to be bigger than 0 and lesser than count of the properties in document class."); //$NON-NLS-1$
    }

    private void createInfoMessage(String p_msg)
    {
        // An info message never replaces an existing message of any type.
        if (m_message == null || m_message.isNoMessage())
            m_message = new UIMessage(MessageType.INFO, p_msg);
    }

    private void createErrorMessage(String p_msg)
    {
        // An error message replaces anything except an earlier error, so the first error is the
        // one shown.
        if (m_message == null || !m_message.isErrorMessage())
            m_message = new UIMessage(MessageType.ERROR, p_msg);
    }

    private void createErrorMessage(String p_msg, String[] p_objects)
    {
        if (m_message == null || !m_message.isErrorMessage())
            m_message = new UIMessage(MessageType.ERROR, p_msg, p_objects);

    }

    private String callReassignSubflow() throws WorkflowException
    {
        return callSubflowController(new FindUserController("", true, PrincipalRestriction.ALL) //$NON-NLS-1$
            , VALUE_CLASSIFICATION_REASSIGN);
    }

    // is the cancel button pressed.
    private boolean m_cancelled = false;

    // should we reassign the task
    private boolean m_reassign = false;
    private String m_reassignPrincipalId;

    // is this step set one property or complete classification
    private boolean m_isSetProperty;

    private FileInfo m_fileInfo;
    private String m_dueDate;

    private ClassificationData m_classificationData;
    private ClassificationData m_classificationDataToDisplay;
    private String[] m_documentClassNames;
    private String m_defaultDocumentClassName;
    private String m_instruction;
    private String m_taskId;

    private Set<String> m_propertyNamesWithInvalidEnteredValues;

    private UIMessage m_message;
    // classification has any error
    private boolean m_isTaskError;

    private static final String JSP_CLASSIFICATION_SELECT_CLASS = "com_bridelin_classification_select_docclass.jsp"; //$NON-NLS-1$

    /**
     * Request parameter holding the chosen document class.
     */
    public static final String PARAM_CLASSIFICATION_CHOSEN_CLASS = "classificationChosenClass"; //$NON-NLS-1$

    /**
     * String representation of the <code>classificationReassign</code> value
     * of the <code>classificationAction</code> attribute.
     */
    public static final String VALUE_CLASSIFICATION_ACTION_BUTTON_REASSIGN = "classificationReassign"; //$NON-NLS-1$

    /**
     * String representation of the <code>classificationTaskReassignController</code>,
     * return-from subflow value.
     */
    public static final String VALUE_CLASSIFICATION_REASSIGN = "classificationTaskReassignController"; //$NON-NLS-1$

    /**
     * String representation of the <code>classificationNext</code> value of
     * the <code>classificationAction</code> attribute.
     */
    public static final String VALUE_CLASSIFICATION_ACTION_BUTTON_NEXT = "classificationNext"; //$NON-NLS-1$

    //XML tags and attributes
    private static final String TAG_CLASSIFICATION_TASK_EDIT_CONTROLLER = "com_bridelin_classify_task"; //$NON-NLS-1$
    private static final String ATTR_CLASSIFICATION_IS_SETPROPERTY = "isSetProperty"; //$NON-NLS-1$
    private static final String ATTR_CLASSIFICATION_TASK_ID = "taskId"; //$NON-NLS-1$
    private static final String ATTR_CLASSIFICATION_INSTR = "instr"; //$NON-NLS-1$
    private static final String TAG_CLASSIFICATION_CLASSNAMES = "classNames"; //$NON-NLS-1$
    private static final String TAG_CLASSIFICATION_CLASSDATA = "classData"; //$NON-NLS-1$

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationTaskEditController.java#1 $"); //$NON-NLS-1$
    }
}
