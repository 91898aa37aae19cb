package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base class for all extensible step implementations. Recommended for the advanced users only.
 * The users working with the general use cases should visit the documentation for the 
 * simpleBasic tasks first.
 *  
 * Although the extensible steps are easy to write, even the simple cases require 
 * some indepth awareness of the workflow terms and elements. Read the 'Customizing 
 * workflow steps' section of the 'Activity definition' documentation prior to 
 * attempting to write any step implementations.
 *
 * @see SimpleBasicAction, SimpleBasicStep
 */
public abstract class CustomStepBase
{
    /**
     * Implements the step constructor. Check the recommendations of the
     * 'Activity definition' documentation.
    */
    protected CustomStepBase()
    {
    }

    /**
     * This hook is called from setContext right after the context is stored, so an override may
     * use getContext(). In createStepFromXml it runs before readFromXml, so it never sees the
     * step's XML data. The default does nothing.
     */
    protected void initialize() throws WorkflowException
    {
    }
    
    /**
     * Returns the context that was active during step creation/deserialization.
     * Can be useful when implementing custom behaviours such as
     * isDesignTimeDataComplete or getOtherFormElements
     * @return the context
     */
    protected Context getContext()
    {
        return m_context;
    }

    /**
     * The package-private setters let only classes in this package attach an id and a Step.
     */
    void setStepId(int p_stepId)
    {
        m_stepId = p_stepId;
    }

    void setStep(Step p_step)
    {
        m_step = p_step;
    }

    /**
     * The context is stored before initialize() runs, so initialize can rely on getContext().
     */
    private void setContext(Context p_context) throws WorkflowException
    {
        m_context = p_context;
        initialize();
    }
    
    /**
     * This keeps the full string passed to createEmptyStep, including any ':' suffix.
     */
    private void setClassAndId(String p_classAndId)
    {
        m_classAndId = p_classAndId;
    }
    
    /**
     * Reads the step data from the parsed workflow XML.
     */
    public abstract void readFromXml(XmlParsingTree p_xmlTree) throws WorkflowException;

    /**
     * Returns the persistent data as complete workflow XML element.
     * The expected format is as follows:
     * <pre>
     * &lt;simpleBasicTask&gt;
     *      &lt;data name="global_file_id"&gt;5&lt;/data&gt;
     *      &lt;data name="action_json"&gt;[ { "priority":"High", "expires":"08-29-12"} ]&lt;/data&gt;
     * &lt;/simpleBasicTask&gt;
     * </pre>
     * 
     * Use the aliases defined in the DesignTimeDataAliases interface to report
     * the values specific to the default implementations. Otherwise, define your
     * own data element names.
     * 
     * The tag names in the constructed XML must match the 'id' attributes that
     * are specified in the step registration xml file. See the 
     * 'Activity Definition' documentation for more details.
     * 
     * @param p_forSessionAttributes the value is true when this method is called by 
     * the getAttributesForSession. By default this value must be ignored (attributes are 
     * methods that construct the complete XML node data). Override this behavior in case 
     * when an element must be reported in different way for the session attributes 
     * (WorkflowChecker, interactive tasklist) and persist attributes (saving the 
     * workflow template). The example of such situation is storing of sensitive 
     * information that must be transient.
     * 
     * @return the XML string
     */
    public abstract String saveToXml(boolean p_forSessionAttributes);

    /**
     * Returns true when the step is expected to read the parameters in the start tab. The advanced step 
     * types and custom simple basic steps (even when constructed using the easy form) must always 
     * return true.
     */
    public boolean allowsParameterCollection()
    {
        // Returning false means the step is not expected to read parameters on the start tab.
        return false;
    }

    /**
     * This method is expected to return true when the step is able to execute
     * (executing the step is called 'running'). At the minimum this means
     * that all needed information is submitted to the UI tasks or received
     * via a callback from an external system.
     * 
     * The WorkflowRetriever and WorkflowChecker tools issue an error
     * message if any step in a workflow that is undergoing check returns false
     * for this methods at the run time. It is recommended that the plug-in issues same
     * error messages providing the same information ('Flow <flow name> - task <nodename> has missing runtime information').
     * 
     * This method must always report the complete state using the property values of this object 
     * data structure. To achieve the best performance, avoid doing any workflow data access in 
     * this method.
     * 
     * @return True when all information for running a step is available.
     * Note that this method returns true for all predicates task types (notably this includes
     * the if-then-else tasks).
     */
    public abstract boolean isRuntimeDataComplete();

    /**
     * This method is expected to return true when all the information
     * needed to save the workflow as template is provided. The workflow designer 
     * framework will not attempt to instantiate any UI elements of a step
     * while it is still available within a template library.
     * 
     * The WorkflowRetriever and WorkflowChecker tools issue an error
     * message if any step in a workflow that is undergoing check returns false
     * for this methods at the design time. It is recommended that the plug-in issues same
     * error messages providing the same information ('Flow <flow name> - task <nodename> has missing design time information').
     * 
     * This method must always report the complete state using the property values of this object 
     * data structure. To achieve the best performance, avoid doing any workflow data access in 
     * this method.
     * 
     * @return true when all required information is available. Return
     * true also when the step implementation is always designed to be 
     * ready to run.
     */
    public abstract boolean isDesignTimeDataComplete();

    /**
     * When the value reported by isDesignTimeDataComplete is false, provides
     * the error text to explain this to the user.
     * 
     * The WorkflowRetriever and WorkflowChecker tools issue an error
     * message if any step in a workflow that is undergoing check returns false
     * for this methods at the design time. It is recommended that the plug-in issues same
     * error messages providing the same information ('Flow <flow name> - task <nodename> has missing design time remarks: <...>').
     * 
     * @return the remarks
     */
    public String getDesignTimeDataError()
    {
        // Returning null means no design time error text is supplied.
        return null;
    }

    /**
     * Just like getDesignTimeDataError this provides the text to report an error
     * that is related to missing data that is provided at the workflow start time.
     * 
     * The WorkflowRetriever and WorkflowChecker tools issue an error
     * message if any step in a workflow that is undergoing check returns false
     * for this methods at the at the start. It is recommended that the plug-in issues same
     * error messages providing the same information ('Required workflow start variable <name> is not set').
     * 
     * 
     * @return the reported message
     */
    public String getStartTimeDataError()
    {
        // Returning null means no start time error text is supplied.
        return null;
    }

    /**
     * This method must return true for the predicate tasks. Usually you will not need to override this
     * behavior.
     * 
     */
    public abstract boolean isPredicate();

    /**
     * For non-predicates, return the step name that can be used as the
     * user-visible label for the step even in preference settings. 
     * 
     * Note that for many types of use cases the 
     * name is not representative for system users - DocLink and email steps are some examples.
     * As the workflow template is shown to the user using the getCollapsedStepText
     * and getWorkflowDesignerUIHandler we recommend to return the translated
     * text, that is not customizable, instead. It will cause less confusion to the
     * workflow authors.
     * 
     * Note that during preference settings this label is the only text that can
     * be presented to the user. In a good step implementation, the label should
     * be always informative and as specific as possible.
     * 
     * This method can be also used to provide translated string even in other
     * places (we do the same in the builtin DocLink step, for example).
     * 
     * The preference settings widget will present a blank line when this method
     * is not overriden. 
     * 
     * @return the step name string. Make sure you implement translation and return the
     * correct string based on the context local.
     */
    public abstract String getStepUserLabel();

    /**
     * This method is called to get the text label of the node in the collapsed mode of
     * the workflow designer --- in other words, the text that will be drawn inside the
     * diamond.
     * 
     * If you're implementing a predicate, return only the predicate's label inside the
     * diamond label. When displaying on Web and in the rich client are displayed
     * as three lines, the content lines are filled by nodename and complete step label.
     * 
     * @see    MessageBundleContext
     * @see    DocflowDispatcher
     */
    public abstract String getCollapsedStepText();

    /**
     * The default implementation returns the message bundle key of the
     * default runtime parameter instructions.
     *  
     * @return the message for the message bundle
     */
    public String getDefaultRuntimeParameterInstructions()
    {
        // This returns a message bundle key, not translated text.
        return "XM_LABEL_WF_DEFAULT_RT_PAR_INSTRS";
    }

    /**
     * Adds the workflow logic of this step using the given builder.
     */
    public abstract void addWorkflowLogic(WorkflowBuilder p_builder) throws WorkflowException;

    /**
     * The base class provides this method implementation. Use this method to instantiate the
     * step object based on the step ID and the flow XML content.  
     *
     * @param p_stepClass - the step class name, optionally followed by ':' and an ID
     * @param p_xml - the XML data for the step as produced by the saveToXml method
     *          
     * @return initialized object
     * @throws WorkflowException when the step class cannot be instantiated,
     * or problems occur when reading the XML content
     */
    public static final CustomStepBase createStepFromXml(String p_stepClass, String p_xml, boolean p_fromPersist,
        Context p_context)
        throws WorkflowException
    {
        // The step is fully created and initialized before the XML is parsed. readFromXml must
        // overwrite anything initialize set up from defaults.
        CustomStepBase l_step = createEmptyStep(p_stepClass, p_context);

        // A WorkflowException from parsing leaves the half-built step unreturned.
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_xml);

        l_step.readFromXml(l_tree);

        return l_step;
    }

    /**
     * Use this method to instantiate the empty step object that can later be initialized
     * by methods such as readFromXml.   
     * 
     * @return uninitialized object
     */
    public static final CustomStepBase createEmptyStep(String p_stepClass, Context p_context) throws WorkflowException
    {
        // resolve the version attribute, if needed
        String l_stepClassName = p_stepClass;
        // An optional ":id" suffix is stripped to get the class name. For example,
        // "my.pkg.MyStep:2" loads my.pkg.MyStep, while the full string is kept as the
        // extensibility id.
        if(l_stepClassName.contains(":"))
        {
            String[] l_parts = l_stepClassName.split(":");
            // "a:b:c" splits into three parts and is rejected. "my.pkg.MyStep:" splits into one
            // part, because split drops trailing empty strings, and is rejected too.
            if(l_parts.length != 2)
            {
                throw new WorkflowException("The 'class' attribute of the custom step configuration for " + p_stepClass
                    + "is invalid");
            }
            l_stepClassName = l_parts[0];
        }
        
        // create the instance itself
        CustomStepBase l_stepData = (CustomStepBase) WorkflowBuilder.instantiate(l_stepClassName, CustomStepBase.class);
        // A null result from instantiate is reported as a failure to instantiate the class.
        if(l_stepData == null)
        {
            throw new WorkflowException("Could not instantiate the class " + l_stepClassName);
        }

        // The unsplit string is stored. getExtensibilityId returns it, and getConfigAttributes
        // looks it up with the suffix included.
        l_stepData.setClassAndId(p_stepClass);
        
        // setContext comes last, so initialize runs with the class-and-id already set and may call
        // getConfigAttributes.
        l_stepData.setContext(p_context);

        return l_stepData;
    }

    /**
     * Base class method, returns the numeric step ID, or -1 when no ID
     * has been assigned yet.
     * 
     * @return the step ID
     */
    public final int getStepID()
    {
        // This stays -1 until setStepId is called.
        return m_stepId;
    }

    /**
     * Base class method that implements the method provided by the Step class. See the
     * definition of that class method for further details. 
     */
    public Set<String> getParticipantsWhoNeedFileReadable()
    {
        // Each call returns a new empty set, so a caller may modify it freely.
        return new HashSet<String>();
    }

    /**
     * -1 marks a step that has no id assigned yet.
     */
    private int m_stepId = -1;

    private Context m_context = null;

    /**
     * This remains null until setStep is called. isStepParameterSet treats null as "not set".
     */
    private Step m_step = null;

    /**
     * A step not created through createEmptyStep keeps this empty id.
     */
    private String m_classAndId = "";

    /**
     * Base class method that implements the method provided by the Step class. See the
     * definition of that class method for further details.   
     */
    public abstract WorkflowDesignerUIHandler getWorkflowDesignerUIHandler();

    /**
     * Base class method that implements the method provided by the Step class. See the
     * definition of that class method for further details.   
     */
    public boolean isDeprecated()
    {
        return false;
    }

    /**
     * Base class method that implements the method provided by the Step class. See the
     * definition of that class method for further details.   
     */
    public boolean isStepParameterSet()
    {
        // With no Step attached, this reports false.
        return m_step != null ? m_step.isParametersSet() : false;
    }
    
    /**
     * Returns the configuration attributes parsed from the extensibility configuration 
     * text file, in the same values as in the stepId definition read from the
     * '&lt;param&gt;' values.
     */
    public final Map<String, String> getConfigAttributes() throws WorkflowException
    {
        // The lookup uses the full class-and-id string, not just the class name.
        Map<String, String> l_attrs = DocflowExtensibilityManager.getInstance().getAttributesForCustomStep(
            getExtensibilityId());
        
        // A null result means the id is not in the current server configuration. It is thrown as
        // an error rather than returned as an empty map.
        if(l_attrs == null)
            throw new WorkflowException("Attempt to read configuration for the custom step with ID "
                + getExtensibilityId() + " was not successful. This step was probably removed "
                + "from the server configuration while it is still present in some templates "
                + "and/or running workflows");

        return l_attrs;
    }

    /**
     * Returns the class and ID string the step was created with.
     */
    public final String getExtensibilityId()
    {
        return m_classAndId;
    }
    
    /**
     * This method must be implemented for the steps that are supposed to work on
     * the user/group principal IDs that it receives. The implementation 
     * PrincipalIdConverter tells how these IDs are re-mapped when extracting / publishing
     * templates.
     * 
     * @see PrincipalIdConverter
     * @return the object that transforms the IDs
     * @throws WorkflowException
     */
    public abstract PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException;

    /**
     * Base class method that implements the method provided by the Step class. See the
     * definition of that class method for further details.   
     */
    public final UserBase getConstructedByUser()
    {
        // This returns null when the step was created without a context.
        if (getContext() !=null)
            return getContext().getContextUser();
        else
            return null;
    }

    /**
     * Base class method that implements the method provided by the Step class. See the
     * definition of that class method for further details.   
     */
    public String[] getSearchableTaskTypes() throws WorkflowException
    {
        // The default reports no searchable task types. Each call returns a new empty array.
        return new String[] {};
    }

    /**
     * Base class method that implements the method provided by the Step class. See the
     * definition of that class method for further details.   
     */
    public String[] getSearchableSpecificTaskStatuses() throws WorkflowException
    {
        // The default reports no searchable specific statuses. Each call returns a new empty
        // array.
        return new String[] {};
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/CustomStepBase.java#1 $");
    }
}
