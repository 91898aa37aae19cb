/*
 * A workflow step that sets one property, held as namespace, name and value strings, and
 * round-trips them through a single com_bridelin_setproperty XML element. readFromXml and the
 * setters turn missing values into defaults, and saveToXml writes the same three attributes back
 * out. The step names FileStepAction as the class that runs it and gives "property" as the task
 * action argument. It also supplies a designer UI handler and a lazily cached list of every
 * property definition.
 */
package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomSimpleBasicStep;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.Arrays;
import java.util.List;

public class SetPropertyStep extends CustomSimpleBasicStep
{

    public SetPropertyStep()
    {
    }

    public String getActionClassName()
    {
        // The step runs through FileStepAction, which is named here by class name.
        return com.bridelin.webview.workflow.extensions.basicfile.FileStepAction.class.getName();
    }

    public boolean allowsParameterCollection()
    {
        return true;
    }

    public String getTaskTypeName()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_SET_PROPERTY", getContext());
    }

    public String getTaskActionArgument()
    {
        return "property";
    }
    public String getCollapsedStepText() {
        // The label includes the current property name. When no name is set yet, the slot holds an
        // empty string.
        return DocflowDispatcher.trans("XM_LABEL_WF_SET_PROPERTY_NAME",
                new Object[] {
                    getPropertyName()
                },getContext());
    }

    public String getDefaultRuntimeParameterInstructions()
    {
        return "XM_LABEL_WF_DEFAULT_SETPROP_RT_PAR_INSTRS";
    }

    public String getStepUserLabel()
    {
        return "XM_LABEL_WF_SET_PROPERTY";
    }

    public boolean isDesignTimeDataComplete()
    {
        return true;
    }

    public boolean isRuntimeDataComplete()
    {
        // The setters turn null into "", so the only incomplete case is an empty name. Design-time
        // data always counts as complete.
        return !"".equals(getPropertyName());
    }

    public void readFromXml(XmlParsingTree p_tree)
        throws WorkflowException
    {
        // Any other element name is rejected before attributes are read, so a wrong fragment never
        // partly fills the step.
        if(!"com_bridelin_setproperty".equals(p_tree.getElementName()))
        {
            throw new WorkflowException("com_bridelin_setproperty tag expected when parsing custom step XML");
        } else
        {
            // Each attribute is unescaped and then passed through its setter. A null or empty
            // namespace falls back to the default, and a null name or value becomes "".
            setPropertyNamespace(WorkflowUtils.unescapeXml(p_tree.getAttribute("namespace")));
            setPropertyName(WorkflowUtils.unescapeXml(p_tree.getAttribute("name")));
            setPropertyValue(WorkflowUtils.unescapeXml(p_tree.getAttribute("value")));
            return;
        }
    }

    public String saveToXml(boolean p_forPersist)
    {
        // Builds one self-closing element with single-quoted, escaped attributes in the layout
        // readFromXml expects, so a saved step parses back to the same three values.
        return (new StringBuilder()).append("<").append("com_bridelin_setproperty").append(" namespace='").append(WorkflowUtils.escapeXml(m_propertyNamespace)).append("' ").append(" name='").append(WorkflowUtils.escapeXml(m_propertyName)).append("' ").append(" value='").append(WorkflowUtils.escapeXml(m_propertyValue)).append("'/>").toString();
    }

    public void setPropertyNamespace(String p_namespace)
    {
        // Because of this fallback, getPropertyNamespace never returns null or "".
        if(p_namespace == null || p_namespace.equals(""))
            m_propertyNamespace = "http://www.docstore.example/namespace/workflow";
        else
            m_propertyNamespace = p_namespace;
    }

    public String getPropertyNamespace()
    {
        return m_propertyNamespace;
    }

    public void setPropertyName(String p_name)
    {
        // Storing "" instead of null keeps escapeXml in saveToXml and the completeness check away
        // from null.
        if(p_name == null)
            m_propertyName = "";
        else
            m_propertyName = p_name;
    }

    public String getPropertyName()
    {
        return m_propertyName;
    }

    public List<PropertyDefinition> getAllProperties(Context p_context)
        throws BridelinException
    {
        // The first call searches with "*" patterns and caches the result. Later calls return the
        // same list and ignore p_context, so definitions added afterwards are not seen.
        // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from it.
        if(m_allProperties == null)
        {
            PropertyDefinition l_properties[] = PropertyDefinitionManager.searchForPropertyDefinitions("*", "*", true, true, p_context);
            m_allProperties = Arrays.asList(l_properties);
        }
        return m_allProperties;
    }

    public void setPropertyValue(String p_value)
    {
        if(p_value == null)
            m_propertyValue = "";
        else
            m_propertyValue = p_value;
    }

    public String getPropertyValue()
    {
        return m_propertyValue;
    }

    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        SetPropertyDesignerUIHandler l_inst = new SetPropertyDesignerUIHandler();
        // Passes the handler whether the step parameter is set, so it can adjust the designer
        // view.
        l_inst.setStepParameter(isStepParameterSet());
        return l_inst;
    }

    public PrincipalIdConverter getPrincipalIdConvertor()
        throws WorkflowException
    {
        return new NoopPrincipalIdConvertor();
    }

    static
    {
        // Registers this class's id string with ClassVersionCache when the class loads.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/SetPropertyStep.java#1 $");
    }

    private static final String WORKFLOW_NAMESPACE = "http://www.docstore.example/namespace/workflow";
    private static final String TAG_SETPROPERTY = "com_bridelin_setproperty";
    /**
     * Null until getAllProperties first runs.
     */
    private List<PropertyDefinition> m_allProperties;
    private String m_propertyNamespace = "http://www.docstore.example/namespace/workflow";
    private String m_propertyName = "";
    private String m_propertyValue = "";
}
