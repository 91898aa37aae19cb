package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
 * Base class for basic copy and move file action.
 *
 *
 **/
public abstract class FileCopyMoveStepBase extends FileActionStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/FileCopyMoveStepBase.java#1 $");
    }

    /**
     * Defaults to false when the XML or the HTTP request does not provide it.
     */
    protected boolean m_overwriteFlag = false;

    private static final String OVERWRITE_FLAG_ATTR = "overwrite_flag";

    /**
     * Returns the overwrite flag to be used in step execution.
     *
     * @return overwrite flag
     */
    public boolean getOverwriteFlag()
    {
        return m_overwriteFlag;
    }

    /**
     * Sets the overwrite flag for this step.
     *
     * @param p_overwriteFlag the overwrite flag
     */
    public void setOverwriteFlag(boolean p_overwriteFlag)
    {
        m_overwriteFlag = p_overwriteFlag;
    }

    /** {@inheritDoc} */
    @Override
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        if (!TAG_FILEACTION.equals(WorkflowUtils.unescapeXml(p_tree.getElementName())))
            throw new WorkflowException(TAG_FILEACTION + " tag expected when parsing custom step XML");
        setSelectedEntry(WorkflowUtils.unescapeXml(p_tree.getElementText()));

        // A non-empty result means the attribute is missing, so data saved without the flag reads
        // as no overwrite.
        String l_ret = p_tree.hasAttributes(new String[] { OVERWRITE_FLAG_ATTR });
        if (!l_ret.equals(""))
            m_overwriteFlag = false;
        else
            m_overwriteFlag = Boolean.parseBoolean(p_tree.getAttribute(OVERWRITE_FLAG_ATTR));
    }

    /**
     * Save state to XML in both design and runtime step data formats.
     *
     * @param p_actionType type of this step
     * @return serialization of this object
     */
    // This is basically the same as FileActionStep.saveToXml, but it adds overwrite flag to the XML
    protected String doSaveToXml(ActionType p_actionType)
    {
        // Must stay in step with readFromXml: the flag is an attribute and the entry is the
        // element text.
        String l_result = "<" + TAG_FILEACTION + " type='" + WorkflowUtils.escapeXml(p_actionType.toString()) + "' "
                + OVERWRITE_FLAG_ATTR + "='" + Boolean.toString(m_overwriteFlag) + "' " + ">"
                + WorkflowUtils.escapeXml(getSelectedEntry()) + "</" + TAG_FILEACTION + ">";

        return l_result;
    }
}
