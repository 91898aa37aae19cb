/*
 * A workflow step that holds a tag-name string and stores it as an addtag XML element with a name
 * attribute. getTags splits the string on runs of spaces into separate tags. Execution is handed
 * to FileStepAction with action argument "tag". The designer uses an AddTagDesignerUIHandler that
 * is told whether the step parameter is set, and principal-ID conversion does nothing.
 */
package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomSimpleBasicStep;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
 * A workflow step for adding a tag to a file.
 **/
public class AddTagStep extends CustomSimpleBasicStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/AddTagStep.java#1 $");
    }

    /** Parameter name used to pass tag name to the step. */
    public static final String PARAM_TAG_NAME = "tagName";

    /**
     * readFromXml checks for this element name and saveToXml writes it, so both must use the same
     * name for saved steps to load.
     */
    private static final String TAG_ADDTAG = "addtag";

    /** {@inheritDoc} */
    @Override
    public boolean allowsParameterCollection()
    {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String getActionClassName()
    {
        return FileStepAction.class.getName();
    }

    /** {@inheritDoc} */
    @Override
    public String getTaskTypeName()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_ADD_TAG", getContext());
    }

    /** {@inheritDoc} */
    @Override
    public String getTaskActionArgument()
    {
        return "tag";
    }

    /** {@inheritDoc} */
    @Override
    public String getCollapsedStepText()
    {
        return DocflowDispatcher.trans("XM_OBJECT_WF_ADD_TAG_COLLAPSED_TEXT", new Object[]{getTagName()}, getContext());
    }

    /** {@inheritDoc} */
    @Override
    public String getDefaultRuntimeParameterInstructions()
    {
        return "XM_LABEL_WF_DEFAULT_ADDTAG_RT_PAR_INSTRS";
    }

    /** {@inheritDoc} */
    @Override
    public String getStepUserLabel()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_ADD_TAG", getContext());
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDesignTimeDataComplete()
    {
        // Design-time data is reported complete even with an empty tag name; only the runtime
        // check looks at the name.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRuntimeDataComplete()
    {
        // setTagName turns null into "", so the name is never null here. A name made only of
        // spaces counts as complete even though getTags returns no tags for it.
        return !"".equals(getTagName());
    }

    /** {@inheritDoc} */
    @Override
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        // The element name is unescaped before the comparison, and any other element throws.
        if (!TAG_ADDTAG.equals(WorkflowUtils.unescapeXml(p_tree.getElementName())))
            throw new WorkflowException("addtag tag expected when parsing custom step XML");

        // setTagName stores "" if the value it receives is null.
        setTagName(WorkflowUtils.unescapeXml(p_tree.getAttribute("name")));
    }

    /** {@inheritDoc} */
    @Override
    public String saveToXml(boolean p_forPersist)
    {
        // The name is escaped so that quotes or ampersands cannot break the single-quoted
        // attribute; for example, "a b" gives <addtag name='a b'/>. p_forPersist is not used.
        return "<addtag name='" + WorkflowUtils.escapeXml(m_tagName) + "'/>";
    }

    /**
     * Defaults to "" and is only assigned through setTagName or the default, so it is never null.
     */
    private String m_tagName = "";

    /**
     * Returns name of the tag.
     *
     * @return tag name
     */
    public String getTagName()
    {
        return m_tagName;
    }

    /**
     * Returns array of tags from the tag name string.
     *
     * @return an array of tags
     */
    public String[] getTags()
    {
        // collapse all spaces and split on them
        String[] l_ret = getTagName().trim().split(" +");
        // Example: "  red  blue " trims to "red  blue" and splits into ["red","blue"]. An empty or
        // all-space name splits into [""], which the check below turns into an empty array.
        if (l_ret != null && l_ret.length > 0)
        {
            if (l_ret[0].length() == 0)
                return new String[0];
        }
        return l_ret;
    }

    /**
     * Sets the tag name for the step.
     *
     * @param p_value tag name to be used
     */
    public void setTagName(String p_value)
    {
        // Null is stored as "" so the string operations in getTags and isRuntimeDataComplete can
        // rely on a non-null value.
        if (p_value == null)
            m_tagName = "";
        else
            m_tagName = p_value;
    }

    /** {@inheritDoc} */
    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        AddTagDesignerUIHandler l_inst = new AddTagDesignerUIHandler();
        // Hands over whether the step parameter is set, which decides if the form lines show an
        // asterisk.
        l_inst.setStepParameter(this.isStepParameterSet());
        return l_inst;
    }

    /** {@inheritDoc} */
    @Override
    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException
    {
        // The step holds no principal IDs, so there is nothing to convert.
        return new NoopPrincipalIdConvertor();
    }
}
