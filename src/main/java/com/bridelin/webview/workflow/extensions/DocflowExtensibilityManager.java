package com.bridelin.webview.workflow.extensions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ParameterCollectionStep;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This singleton class is responsible for reading the configuration file, defining
 * the custom steps, and providing a way to get access to all those custom steps.
 * A custom class definition must be on CLASSPATH.
 *
 * The DocflowExtensibilityManager reads custom step definitions from wf_custom_steps.xml
 * (at the root of the classpath, or else the bundled
 * com/bridelin/webview/workflow/extensions/wf_custom_steps.xml) and additionally
 * from workflow_steps.xml if present.
 * THIS CLASS MUST BE ONLY USED AS A SINGLETON ! DO NOT INSTANTIATE DIRECTLY.
 */

public class DocflowExtensibilityManager
{
    /**
     * This resource is looked up at the root of the classpath and takes precedence over the
     * bundled default.
     */
    private static final String CUSTOM_EXTENSIBILITY_CONFIG_FILE="wf_custom_steps.xml";
    private static final String EXTENSIBILITY_CONFIG_FILE = 
        "com/bridelin/webview/workflow/extensions/wf_custom_steps.xml";
    
    //optional customer config file, parsed in addition when it exists
    private static final String CUSTOMER_CONFIG_FILE = "workflow_steps.xml";
    
    //these are the steps referenced in the config file
    private Set<String> m_steps = null;

    //these are the attributes, for each step, where each attribute is an allowed paramter
    private Map<String, Map<String, String>> m_attributes;

    /**
     * This field is only accessed inside the synchronized getInstance, so the lazy creation is
     * guarded.
     */
    private static DocflowExtensibilityManager m_instance = null;

    /**
     * This method is used to get an instance of a DocflowExtensibilityManager.
     * @return the instance
     * @throws WorkflowException if there was a problem reading in the custom steps from the config file.
     */
    public static synchronized DocflowExtensibilityManager getInstance()
    throws WorkflowException{
        if (m_instance == null){
            // If the constructor throws, m_instance stays null and the next call retries parsing.
            m_instance = new DocflowExtensibilityManager();
        }
        return m_instance;
    }

    /**
     * Private constructor
     * @throws WorkflowException if a configuration file cannot be read or parsed.
     */

    private DocflowExtensibilityManager()
        throws WorkflowException {
        // LinkedHashSet keeps steps in config-file order, and include files are added at the point
        // where they are included.
        m_steps = new LinkedHashSet<String>();
        m_attributes = new HashMap<String, Map<String,String>>();
        // Exactly one of the root or bundled files is parsed. workflow_steps.xml is parsed in
        // addition, and its step names must not repeat any earlier ones.
        if (configFileExists(CUSTOM_EXTENSIBILITY_CONFIG_FILE))
            parseConfigFile(CUSTOM_EXTENSIBILITY_CONFIG_FILE);
        else
            parseConfigFile(EXTENSIBILITY_CONFIG_FILE);
            
        //parse the customer config file if it exists
        if (configFileExists(CUSTOMER_CONFIG_FILE))
            parseConfigFile(CUSTOMER_CONFIG_FILE);
    }

    /**
     * Set of steps defined for a DocflowExtensibilityManager
     * @return steps
     * @throws WorkflowException
     */

    public Set<CustomStepBase> getDocflowCustomSteps(Context p_context)
    throws WorkflowException
    {
        // A new set of new empty step instances is built on every call, so callers may modify it
        // freely.
        Set<CustomStepBase> l_customSteps = new LinkedHashSet<CustomStepBase>();

        for (String l_className : m_steps)
        {
            CustomStepBase l_customStep = CustomStepBase.createEmptyStep (l_className, p_context);

            //we hide the deprecated steps from users
            if (!l_customStep.isDeprecated())
                l_customSteps.add(l_customStep);
        }

        return l_customSteps;
    }

    /**
     * Get the task types for search.
     * @param p_context security context
     * @return the searchable task types of all custom steps
     * @throws WorkflowException
     */
    public String [] getSearchableTaskTypes (Context p_context)
    throws WorkflowException
    {
        Set<CustomStepBase> l_steps = getDocflowCustomSteps(p_context);
        // ParameterCollectionStep is always added, even though it is not listed in any config
        // file.
        l_steps.add (CustomStepBase.createEmptyStep(ParameterCollectionStep.class.getName(), p_context));
        
        //we are creating a set as each step can hav it's own task type
        //if 2 or more steps has the same task type, we need only one
        Set<String> l_types = new HashSet<String>();
        for (CustomStepBase l_step : l_steps)
        {
            // Duplicate types across steps collapse in the set. The returned order is unspecified.
            l_types.addAll(Arrays.asList(l_step.getSearchableTaskTypes()));
        }
        //String types must be returned
        return l_types.toArray(new String[]{});
    }

    /**
     * Get the list of task statuses to search.
     *
     * @param p_context security context
     * @return the searchable task status ids of all custom steps.
     */
    public String [] getSearchableSpecificTaskStatuses (Context p_context)
    throws WorkflowException{
        Set<CustomStepBase> l_steps = getDocflowCustomSteps(p_context);
        l_steps.add (CustomStepBase.createEmptyStep(ParameterCollectionStep.class.getName(), p_context));
        
        //we are creating a set as each step can hav it's own status ids
        //if 2 or more steps has the same status id, we need only one
        Set<String> l_types = new HashSet<String>();
        for (CustomStepBase l_step : l_steps)
        {
            l_types.addAll(Arrays.asList(l_step.getSearchableSpecificTaskStatuses()));
        }
        //String types must be returned
        return l_types.toArray(new String[]{});
    }

 /**
  * Attributes getter
  * @param p_stepId the class name (and optional ID) of the step
  * @return the attributes of the step from the config file
  */
    public Map<String, String> getAttributesForCustomStep (String p_stepId){
        // The key is the exact class attribute value, including any ":ID" suffix. It returns null
        // for an unknown step.
        return m_attributes.get(p_stepId);
    }

    /**
     * Helper method that reads a config file
     *
     * @param p_fileName configuration file name.
     * @return the parsing tree of a config file.
     * @throws com.bridelin.workflow.api.WorkflowException if an error occurs.
     */
    public static XmlParsingTree readConfigFile(String p_fileName)
        throws WorkflowException {

        StringBuffer l_strBuffer = new StringBuffer();
        
        InputStream l_inStream = 
            DocflowExtensibilityManager.class.getClassLoader().getResourceAsStream(p_fileName);
        
        if(l_inStream == null) {
            throw new WorkflowException("Cannot open configuration file" +
                                        ":" + p_fileName +
                                        " for workflow extensibility manager. " +
                                        "See the workflow custom step configuration file(s).");
        }

        try {
            // The reader uses the platform default charset, so non-ASCII config content depends on
            // the JVM encoding.
            BufferedReader l_in = 
                new BufferedReader(new InputStreamReader(l_inStream));
        
            try {
                String l_line;
                // Line breaks are dropped when lines are concatenated. Text that spans lines is
                // joined without a separator.
                while ((l_line = l_in.readLine()) != null) {
                    l_strBuffer.append(l_line);
                }

                return DefinitionFactory.getParsingTree(l_strBuffer.toString());
            } finally {
                l_in.close();
            }
        } catch (IOException l_ex) {
            throw new WorkflowException(l_ex);
        }
    }

    public static boolean configFileExists (String p_fileName)
    {
        // This checks the same class loader that readConfigFile uses, so a true result means the
        // stream can be opened.
        return DocflowExtensibilityManager.class.getClassLoader().getResource(p_fileName) != null;
    }

    /**
     * Read the configuration file, and extract the codes for the step extensions which
     * are loaded into m_steps, together with their attributes.
     * @param p_fileName
     * @throws WorkflowException
     */
    private void parseConfigFile(String p_fileName)
        throws WorkflowException {

        XmlParsingTree l_xmlTree = readConfigFile(p_fileName);

        try {
            l_xmlTree.moveToRoot();
            l_xmlTree.moveToFirstChild();

            // The root must have at least one child. Only direct children of the root are visited,
            // and nested elements are ignored.
            do {
                String l_element = l_xmlTree.getElementName();

                // The class attribute is unescaped for the m_steps key, but the stored attribute
                // values below are raw.
                if("step".equals(l_element)) {
                    String l_classAndId = WorkflowUtils.unescapeXml(l_xmlTree.getAttribute("class"));
                    
                    //we allow multiple occurances of <step> taks in config files. Therefore, we can
                    //create a custom step from the same java class, but with different configuration.
                    //we need to differentiate between two instances of the same class, we can append
                    //class:ID
                    if (!m_steps.contains(l_classAndId))
                        m_steps.add(l_classAndId);
                    else
                        throw new WorkflowException ("Step "+l_classAndId+" has multiple occurences in the config file "+p_fileName+". " +
                        		"Use <class name>:ID syntax to differentiate between multiple steps using the same class");

                    //now we need to put the attributes into the m_attributes map     
                    List<String> l_names = l_xmlTree.getAttributeNames();
                    
                    Map<String, String> l_attrs = new HashMap<String, String>();
                    
                    for (String l_name : l_names){
                        String l_value = l_xmlTree.getAttribute(l_name);
                        l_attrs.put(l_name, l_value);
                    }
                    m_attributes.put(l_classAndId, l_attrs);
                }
                //also a file can include other files
                if ("include".equals(l_element)){
                    String l_fileName = WorkflowUtils.unescapeXml(l_xmlTree.getAttribute("file"));
                    // Includes are parsed recursively and in place. A file that includes itself,
                    // directly or through a cycle, recurses without bound.
                    parseConfigFile(l_fileName);
                }
            } while (l_xmlTree.moveToNextSibling());

        } catch (WorkflowException l_ex) {
            // The original exception is replaced and only its message is kept, so the cause chain
            // is lost.
            throw new WorkflowException(
              "Error in parsing configuration file for workflow extensibility manager." + l_ex.getMessage());
        }
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/DocflowExtensibilityManager.java#1 $");
    }


}
