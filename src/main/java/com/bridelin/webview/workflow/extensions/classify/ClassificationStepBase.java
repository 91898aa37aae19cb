package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.classify.upgrade.ClassificationStepBaseConvertor;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSpec;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.TaskNode;
import com.bridelin.workflow.api.graph.def.Transition;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Base class for classification and set property step
 * Child of <code>CustomStepBase</code>.
 *
 */
public abstract class ClassificationStepBase
    extends CustomStepBase
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationStepBase.java#1 $");
    }

    public final static String VARIABLE_CLASSIFICATION_DATA = "classificationData";
    public final static String VARIABLE_DOCUMENT_CLASS_NAMES = "documentClassNames";
    public final static String VARIABLE_INSTRUCTION = "instruction";
    public final static int MAX_DISAPLYED_VALUE_LENGTH = 100;

    /**
     * Constructs an empty step with all values set to default ones.
     */
    public ClassificationStepBase()
    {
        // The order matters here: resetData calls the abstract isSetProperty and isTask from
        // inside this constructor, so subclasses must answer them without relying on their own
        // field initialisers.
        resetData();
        // The default due-in is 5, in whatever unit the subclass applies.
        setDueIn(5);
    }

    public String[] getSearchableTaskTypes()
    {
        UserBase l_user = getContext().getContextUser();
        return new String[]{DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY_TASK_SET_DATA", l_user),
                DocflowDispatcher.trans("XM_LABEL_WF_SET_ONE_PROPERTY_TASK_SET_DATA", l_user)};
    }

    /**
     * Overrides <code>CustomStepBase.addWorkflowLogic</code>.
     * @param p_builder <code>WorkflowBuilder</code> object
	 * @throws WorkflowException
     */
    public void addWorkflowLogic(WorkflowBuilder p_builder)
        throws WorkflowException
    {
        // The step logic is wrapped between startAddingCustomStepLogic and
        // finishAddingCustomStepLogic. The returned name is the node that the first added node
        // attaches after.
        String l_lastNodeName = p_builder.startAddingCustomStepLogic(this);

        Node l_inputNode = null;
        Node l_executionNode = null;

        // Set variable "classificationData".
        String l_classificationDataXml;
        // Classification data is stored only for set-property or non-task steps. A classification
        // task stores document class names instead, in a node variable.
        if (!isTask() || isSetProperty())
            l_classificationDataXml = getClassificationData().saveToXml();
        else // If it is (classification) task we do not save clasification data to xml, but document class names
            // so keep this variable's value empty.
            l_classificationDataXml = "";

        p_builder.addStepVariable(getStepID(), VARIABLE_CLASSIFICATION_DATA,
            VariableValue.LONG_STRING_VALUE_TYPE, ValueFactory.createLongStringValue(l_classificationDataXml));

        if (isTask())
        {
            // Add (input) node.
            ActorValue l_taskOwner = null;
            // When the owner is the initiator, the context user's id is used with type "USER",
            // whatever the principal's real type is.
            if(!isTaskOwnerInitiator())
                l_taskOwner = WorkflowWebuiCommon.findPrincipalSafe(getTaskOwner()).getActorValue();
            else
                l_taskOwner = ValueFactory.createActorValue(getContext().getContextUser().getPrincipalID(), "USER"); // do not consider principal`s type, translate to user

            // The input node is added only for tasks. It carries the due-in and due time, and the
            // execution node is chained after it because l_lastNodeName moves to it.
            l_inputNode = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, l_lastNodeName, "DF_TRANS",
                    getInputNodeRuntimeDataClassName(),	ClassificationTaskAction.class.getName(),
                    l_taskOwner, m_dueIn, m_dueTimeSpec.getHours(), m_dueTimeSpec.getMinutes(), false);

            // Set task action argument to Classify or SetProperty.
            ((TaskNode)l_inputNode).setTaskActionArgument(isSetProperty() ? "SetProperty" : "Classify");

            // Move view to execution node.
            l_lastNodeName = l_inputNode.getName();

            // Set variable "instruction".
            p_builder.addNodeVariable(l_lastNodeName, VARIABLE_INSTRUCTION,
                VariableValue.LONG_STRING_VALUE_TYPE, ValueFactory.createLongStringValue(getTaskInstruction()));

            // Set variable "documentClassNames" if it is not set property task.
            if (!isSetProperty())
            {
                // Only classification tasks get this variable. The default class is marked in the
                // XML so it can be read back first.
                p_builder.addNodeVariable(l_lastNodeName, VARIABLE_DOCUMENT_CLASS_NAMES,
                    VariableValue.LONG_STRING_VALUE_TYPE, ValueFactory.createLongStringValue(
                        saveDocumentClassNameListToXml(m_documentClassNameList, m_documentClassNameDefault)));
            }
        }

        // Add (execution) node.
        l_executionNode = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, l_lastNodeName, "DF_TRANS",
                isSetProperty() ? SetPropertyRuntimeData.class.getName() : ClassifyRuntimeData.class.getName(),
                ClassificationAction.class.getName(), null, -1, true);

        // Set task action argument to Classify or SetProperty.
        ((TaskNode)l_executionNode).setTaskActionArgument(isSetProperty() ? "SetProperty" : "Classify");

        // Redirect the error handler's transition back from the execution node to the input node
        if(isTask())
        {
            // The redirect is applied only when the execution node has exactly one leaving
            // transition, taken to lead to an error handler. On error the flow then goes back to
            // the input node, so the participant can retry, instead of re-running the execution.
            Transition[] l_executionTransitions = l_executionNode.getLeavingTransitions();
            if(l_executionTransitions.length == 1)
            {
                Node l_errorHandlerNode = l_executionTransitions[0].getTo();
                Transition l_redirectingTransition = l_errorHandlerNode.getLeavingTransitionToNode(l_executionNode);
                if (l_redirectingTransition != null)
                {
                    String l_redirectingTransitionName = l_redirectingTransition.getName();
                    // The name of the old transition is kept so that anything selecting the
                    // transition by name still matches.
                    l_errorHandlerNode.removeTransition(l_redirectingTransition);
                    l_errorHandlerNode.makeTransitionToNode(l_inputNode, l_redirectingTransitionName);
                }
            }
        }

        // The execution node is reported as the end of this step, so later steps attach after it.
        p_builder.finishAddingCustomStepLogic(l_executionNode.getName());
    }

    /**
     * Returns name of form (class name) of input node.
     * @return Form (class name) of input node.
     * @throws WorkflowException
     */
    public abstract String getInputNodeRuntimeDataClassName()
        throws WorkflowException;

    /**
     * Overrides <code>CustomStepBase.saveToXml</code>.
     * @param p_forPersist Says whether we are persisting or extracting data from this step.
     * @return String representation of step in XML format.
     */
    public String saveToXml(boolean p_forPersist)
    {
        StringBuffer l_sb = new StringBuffer();

        l_sb.append("<").append(TAG_CLASSIFICATION);
        if (isTask())
        {
            // The due time is written only when it is not implicit. readFromXml turns a missing
            // due_time into an implicit DueTimeSpec, so the value round-trips.
            l_sb.append(" ").append(ATTR_CLASSIFICATION_LENGTH).append("='").append(getDueIn()).append("' ");
            if(m_dueTimeSpec != null && !m_dueTimeSpec.isImplicitValue()) // save due time info only when it is not an implicit one
            {
                l_sb.append(" due_time='");
                l_sb.append(WorkflowUtils.escapeXml(m_dueTimeSpec.saveToString()));
                l_sb.append("' ");
            }

            l_sb.append(ATTR_CLASSIFICATION_TASK_OWNER_IS_INITIATOR).append("='").append(isTaskOwnerInitiator()).append("' ");
            // A null owner or an empty instruction is left out. On read the empty attribute then
            // maps back to a null owner.
            if (getTaskOwner() != null)
                l_sb.append(ATTR_CLASSIFICATION_OWNER).append("='").append(WorkflowUtils.escapeXml(getTaskOwner())).append("' ");
            if (getTaskInstruction() != null && !("".equals(getTaskInstruction())))
                l_sb.append(ATTR_CLASSIFICATION_INSTRUCTION).append("='").append(WorkflowUtils.escapeXml(getTaskInstruction())).append("' ");
            if (getDocumentClassNameDefault() != null)
                l_sb.append(ATTR_CLASSIFICATION_DEFAULT_CLASS).append("='").append(WorkflowUtils.escapeXml(getDocumentClassNameDefault())).append("'");
        }
        l_sb.append(">");

        // The branch condition must match the one in readFromXml, or the child element will be
        // parsed as the wrong format.
        if (isSetProperty() || !isTask())
        {
            if (getClassificationData() != null)
                l_sb.append(m_classificationData.saveToXml());
        }
        else
        {
            l_sb.append(saveDocumentClassNameListToXml(m_documentClassNameList, m_documentClassNameDefault));
        }
        l_sb.append("</").append(TAG_CLASSIFICATION).append(">");

        return l_sb.toString();
    }

    /**
     * Overrides <code>CustomStepBase.readFromXml</code>.
     * @param p_tree xml parsing tree
	 * @throws WorkflowException
     */
    public void readFromXml(XmlParsingTree p_tree)
        throws WorkflowException
    {
        if (!TAG_CLASSIFICATION.equals(p_tree.getElementName()))
            throw new WorkflowException("<" + TAG_CLASSIFICATION + "> expected");

        // Task attributes are read only for task steps. A non-task step ignores them even if they
        // are present.
        if (isTask())
        {
            String l_taskOwner = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_CLASSIFICATION_OWNER));
            if(!"".equals(l_taskOwner)) setTaskOwner(l_taskOwner);
            
            setTaskInstruction(WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_CLASSIFICATION_INSTRUCTION)));
            taskOwnerIsInitiator(Boolean.valueOf(p_tree.getAttribute(ATTR_CLASSIFICATION_TASK_OWNER_IS_INITIATOR)));
            // If the length attribute is missing or not numeric, new Integer throws
            // NumberFormatException.
            setDueIn(new Integer(p_tree.getAttribute(ATTR_CLASSIFICATION_LENGTH)));
            
            DueTimeSpec l_dueTimeSpec = null;
            // The comparison checks for an empty result from hasAttributes, which this code treats
            // as meaning the attribute exists.
            if("".equals(p_tree.hasAttributes(new String[]{"due_time"}))) // if this attribute exists
            {
                l_dueTimeSpec = DueTimeSpec.readFromString(WorkflowUtils.unescapeXml(p_tree.getAttribute("due_time")));
            }
            else
            {
                l_dueTimeSpec = new DueTimeSpec(true);
            }
            m_dueTimeSpec = l_dueTimeSpec;
        }

        // Read doc class list or classification data element, if exists.
        if (p_tree.moveToFirstChild())
        {
            if (isSetProperty() || !isTask())
            {
                ClassificationData l_classData = new ClassificationData();
                l_classData.parseFromXml(p_tree);
                m_classificationData = l_classData;
            }
            else
            {
                m_documentClassNameList = parseDocumentClassNameListFromXml(p_tree);
                // The parser puts the default class first, so the default is the first entry, or
                // null if the list is empty.
                m_documentClassNameDefault = m_documentClassNameList.size() > 0 ? m_documentClassNameList.get(0) : null;
            }
            p_tree.moveToParent();
        }
    }

    /**
     * Returns false as <code>ClassificationStepBase</code> is not a predicate.
     * @return false
     */
    public boolean isPredicate()
    {
        return false;
    }

    /**
     * Returns true to allow parameter collection for the calling user.
     * @return true
     */
    public boolean allowsParameterCollection()
    {
        return true;
    }

    /**
     * Overrides <code>CustomStepBase.getWorkflowDesignerUIHandler</code>.
     * @return <code>DesignerUIHandler</code> object
     */
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        // The handler is created lazily and cached, so it keeps the isTask and isSetProperty
        // values from its first call.
        if (m_uiHandler == null)
            m_uiHandler = new ClassificationDesignerUIHandler(isTask(), isSetProperty());
        return m_uiHandler;
    }

    /**
     * Says whether the step contains a task for a participant.
     * @return true if the step contains a task, false otherwise.
     */
    public abstract boolean isTask();

    /**
     * Says whether document set property is to be done.
     * @return true if set property will be done, false if only classification.
     */
    public abstract boolean isSetProperty();

    /**
     * Sets data to `null`
     */
    public void resetData()
    {
        setClassificationData(null);
        setDocumentClassNameDefault(null);
        // A list exists only for classification tasks. Other steps keep it null, so the list
        // methods below would throw NullPointerException for them.
        if(!isSetProperty() && isTask())
            m_documentClassNameList = new LinkedList<String>();
        else
            m_documentClassNameList = null;
    }

    /**
     * Adds document class name to the list.
     */
    public void addDocumentClassName(String p_docClassName)
    {
        // The first name added becomes the default. Duplicates are skipped only after the first
        // name, which is trivially unique.
        if (m_documentClassNameList.size() == 0) // If list is empty set default.
            setDocumentClassNameDefault(p_docClassName);
        else
        {
            // Not allow duplicates.
            if (m_documentClassNameList.contains(p_docClassName))
                return;
        }

        m_documentClassNameList.add(p_docClassName);
    }

    /**
     * Returns document class names list.
     * @return Document class names list.
     */
    public List<String> getDocumentClassNameList()
    {
        return m_documentClassNameList;
    }

    /**
     * Removes class name from the list.
     * @param p_docClassNameToRemove Document class name to remove.
     */
    public void removeDocumentClassName(String p_docClassNameToRemove)
    {
        if (m_documentClassNameList.remove(p_docClassNameToRemove))
        {
            // If it was default then replace with first member of the list.
            if (p_docClassNameToRemove.equals(m_documentClassNameDefault))
            {
                if (m_documentClassNameList.size() > 0)
                    setDocumentClassNameDefault(m_documentClassNameList.get(0));
                else
                    setDocumentClassNameDefault(null);
            }
        }
    }

    public void clearClassificationdata()
    {
    	m_classificationData = null;
    }

    /**
     * Sets default (active) document class name.
     * @param p_name Document class name.
     */
    public void setDocumentClassNameDefault(String p_name)
    {
        m_documentClassNameDefault = p_name;
    }

    /**
     * Returns default (active) document class name.
     * @return Document class name.
     */
    public String getDocumentClassNameDefault()
    {
        return m_documentClassNameDefault;
    }

    /**
     * Returns classification data used in this step.
     * @return Classification data.
     */
    public ClassificationData getClassificationData()
    {
        return m_classificationData;
    }

    /**
     * Sets classification data for this step.
     * @param p_classificationData Classification data to be set.
     */
    public void setClassificationData(ClassificationData p_classificationData)
    {
    	m_classificationData = p_classificationData;
    }

    /**
     * Returns owner (principal id) of classification task.
     * @return Owner of task with such id.
     */
    public String getTaskOwner()
    {
        return m_taskOwner;
    }

    /**
     * Sets owner of classification task.
     * @param p_taskOwner Owner of task with such id.
     */
    public void setTaskOwner(String p_taskOwner)
    {
        // An empty string is stored as null, so getTaskOwner never returns an empty string.
        if ("".equals(p_taskOwner)) m_taskOwner = null;
        else m_taskOwner = p_taskOwner;
    }

    /**
     * Sets task owner as initiator.
     * @param p_taskOwnerIsInitiator task owner
     */
    public void taskOwnerIsInitiator(boolean p_taskOwnerIsInitiator)
    {
        m_taskOwnerIsInitiator = p_taskOwnerIsInitiator;
    }

    /**
     * Gets if task owner is initiator.
     * @return state of task owner
     */
    public boolean isTaskOwnerInitiator()
    {
        return m_taskOwnerIsInitiator;
    }

    /**
     * Sets timeout for task.
     * @param p_dueIn Measure of time, get subtype after inheritance
     */
    public void setDueIn(int p_dueIn)
    {
        m_dueIn = p_dueIn;
    }

    /**
     * Gets timeout for task.
     * @return Measure of time, get subtype after inheritance
     */
    public int getDueIn()
    {
        return m_dueIn;
    }

    /**
     * Gets the due time of the task
     * @return Due time of the task
     */
    public DueTimeSpec getDueTime()
    {
        return m_dueTimeSpec;
    }

    /**
     * Set the due time of the task
     * @param p_dueTimeSpec Due time of the task
     */
    public void setDueTime(DueTimeSpec p_dueTimeSpec)
    {
        this.m_dueTimeSpec = p_dueTimeSpec;
    }

    /**
     * Says whether classification data are complete.
     * @return True if classification data iare complete, false otherwise.
     */
    public abstract boolean isClassificationDataComplete();

    /**
     * If value is not defined the default instruction is taken on the first call,
     * so that it is translated in the current language.
     * @return Task instruction which will be displayed to user.
     */
    public String getTaskInstruction()
    {
        // The default is resolved lazily so that it is translated in the caller's language. Once
        // resolved, it is kept.
        if (m_instruction == null)
            m_instruction = getDefaultTaskInstruction();
        return m_instruction;
    }

    /**
     * Sets task instruction.
     * @param p_instruction Task instruction which will be displayed to user.
     */
    public void setTaskInstruction(String p_instruction)
    {
        m_instruction = p_instruction;
    }

    /**
     * Gets default task instruction.
     * @return Default task instruction string.
     */
    public abstract String getDefaultTaskInstruction();

    public String getTaskOwnerDisplayName()
    {
        String l_princId = getTaskOwner();
        if (l_princId != null)
        {
            SafePrincipal l_principal = null;
            // The task owner display name reads the context user's language through getContext.
            l_principal = WorkflowWebuiCommon.findPrincipalSafe(l_princId);

            return l_principal.getDisplayName(getContext());
        }

        return "";
    }

    /**
     * Parses list of document classes from the XML element.
     * @param p_tree XML tree object registered on this step`s XML text.
     * @return List of document class names, if no class names were found returns empty list.
     * @throws WorkflowException
     */
    public static List<String> parseDocumentClassNameListFromXml(XmlParsingTree p_tree)
        throws WorkflowException
    {
        if (!TAG_CLASSIFICATION_ROOT_DOCCLASS_NAME.equals(p_tree.getElementName()))
            throw new WorkflowException("<" + TAG_CLASSIFICATION_ROOT_DOCCLASS_NAME + "> expected.");

        List<String> l_documentClassNames = new LinkedList<String>();

        if (p_tree.moveToFirstChild())
        {
            do
            {
                if (!TAG_CLASSIFICATION_DOCCLASS_NAME.equals(p_tree.getElementName()))
                    throw new WorkflowException("<" + TAG_CLASSIFICATION_DOCCLASS_NAME + "> expected.");

                // An empty result from hasAttributes means the default attribute is present, so
                // the element is put at the front.
                if (p_tree.hasAttributes(new String[]{ATTR_CLASSIFICATION_DOCCLASS_NAME_DEFAULT}).length() == 0)
                {
                    l_documentClassNames.add(0, WorkflowUtils.unescapeXml(p_tree.getElementText())); // default puts at first position
                }
                else
                    l_documentClassNames.add(WorkflowUtils.unescapeXml(p_tree.getElementText()));
            }
            while (p_tree.moveToNextSibling());

            p_tree.moveToParent();
        }

        return l_documentClassNames;
    }

    /**
     * Returns string representation in XML format of doc class names.
     * All document class names must be placed to form XML format tags.
     * @param p_documentClassNames Document class names which are to be saved.
     * @param p_defaultDocumentClassName Default document class name.
     * @return XML document as string with saved doc class names.
     */
    public static String saveDocumentClassNameListToXml(List<String> p_documentClassNames, String p_defaultDocumentClassName)
    {
        StringBuffer l_sb = new StringBuffer();

        l_sb.append("<").append(TAG_CLASSIFICATION_ROOT_DOCCLASS_NAME).append(">");

        for (String l_name : p_documentClassNames)
        {
            l_sb.append("<").append(TAG_CLASSIFICATION_DOCCLASS_NAME);
            // Matching is by equals, so every list entry equal to the default gets the default
            // flag.
            if (l_name.equals(p_defaultDocumentClassName))
            {
                l_sb.append(" ").append(ATTR_CLASSIFICATION_DOCCLASS_NAME_DEFAULT).append("='yes'");
            }
            l_sb.append(">").append(WorkflowUtils.escapeXml(l_name)).append("</").append(TAG_CLASSIFICATION_DOCCLASS_NAME).append(">");
        }

        l_sb.append("</").append(TAG_CLASSIFICATION_ROOT_DOCCLASS_NAME).append(">");

        return l_sb.toString();
    }

    /**
     * Returns the converter of principal ids used by this step.
     * @return Principal id converter.
     */
    public PrincipalIdConverter getPrincipalIdConvertor()
        throws WorkflowException
    {
        return new ClassificationStepBaseConvertor();
    }

    protected void initialize()
    {
    }

    private String m_taskOwner = null;
    private String m_instruction = null; // Must be null, see getTaskInstruction() method.
    private boolean m_taskOwnerIsInitiator = true;
    private int m_dueIn;
    private DueTimeSpec m_dueTimeSpec = new DueTimeSpec(true);
	private List<String> m_documentClassNameList; // All document class names which is added into the step.
	private String m_documentClassNameDefault; // Active (default) document class name.
	private ClassificationData m_classificationData; // Contains classification data for the task.

    private ClassificationDesignerUIHandler m_uiHandler = null;

    private static final String TAG_CLASSIFICATION = "com_bridelin_classify";
    private static final String ATTR_CLASSIFICATION_OWNER = "owner";
    private static final String ATTR_CLASSIFICATION_TASK_OWNER_IS_INITIATOR = "isInitiator";
    private static final String ATTR_CLASSIFICATION_LENGTH = "length";
    private static final String ATTR_CLASSIFICATION_INSTRUCTION = "instr";
    private static final String ATTR_CLASSIFICATION_DEFAULT_CLASS = "default";

    private static final String TAG_CLASSIFICATION_ROOT_DOCCLASS_NAME = "rootDocClassName";
    private static final String TAG_CLASSIFICATION_DOCCLASS_NAME = "docClassName";
    private static final String ATTR_CLASSIFICATION_DOCCLASS_NAME_DEFAULT = "default";
}
