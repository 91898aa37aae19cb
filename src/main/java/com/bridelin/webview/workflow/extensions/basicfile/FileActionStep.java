package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomSimpleBasicStep;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
 * Base class for basic file actions like copy/move/delete/lock.
 *
 *
 **/
public abstract class FileActionStep extends CustomSimpleBasicStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/FileActionStep.java#1 $");
    }

    /** Type of file action this step represents. */
    protected static enum ActionType
    {
        /** Move action type. */
        ACTION_MOVE,
        /** Copy action type. */
        ACTION_COPY,
        /** Delete action type. */
        ACTION_DELETE,
        /** Lock action type. */
        ACTION_LOCK
    }

    /**
     * Never null; both setSelectedEntry and XML reading keep it non-null.
     */
    private String m_selectedEntry = "";

    protected static final String TAG_FILEACTION = "com_bridelin_fileaction";

    /** Maximum length of directory name shown in UI. */
    private static final int MAX_DIR_LEN = 40;

    /**
     * Returns name of selected directory.
     *
     * @return name of selected directory
     */
    public String getSelectedEntry()
    {
        return m_selectedEntry;
    }

    /**
     * Sets the name of selected directory for this step.
     *
     * @param p_entry the name of selected directory
     */
    public void setSelectedEntry(String p_entry)
    {
        if (p_entry == null)
        {
            m_selectedEntry = "";
        }
        else
        {
            m_selectedEntry = p_entry;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean allowsParameterCollection()
    {
        return true;
    }

    /**
     * Save state to XML in both design and runtime step data formats.
     *
     * @param p_type type of this step
     * @return serialization of this object
     */
    protected String saveToXml(ActionType p_type)
    {
        // this element is reused for both types
        String l_result = "<" + TAG_FILEACTION + " type='" + WorkflowUtils.escapeXml(p_type.toString()) + "' " + ">"
                + WorkflowUtils.escapeXml(m_selectedEntry) + "</" + TAG_FILEACTION + ">";

        return l_result;
    }

    /**
     * Reads data from XML tree in both design and runtime step data formats.
     *
     * @param p_tree XML tree to read step state from
     * @throws WorkflowException if XML is malformed
     */
    protected void readFromXmlLocal(XmlParsingTree p_tree) throws WorkflowException
    {
        if (!TAG_FILEACTION.equals(WorkflowUtils.unescapeXml(p_tree.getElementName())))
            throw new WorkflowException(TAG_FILEACTION + " tag expected when parsing custom step XML");
        // Unlike the setter, this assigns the parsed text directly, so it relies on getElementText
        // not returning null.
        m_selectedEntry = WorkflowUtils.unescapeXml(p_tree.getElementText());
    }

    /**
     * Returns shortened name of selected directory to be used in step text.
     *
     * @return shortened name of selected directory
     */
    protected String getShortDirName()
    {
        String l_result = m_selectedEntry;
        // For example, a 50-character name becomes its first 39 characters plus "...", 42
        // characters in all.
        if (l_result.length() > MAX_DIR_LEN)
            l_result = m_selectedEntry.substring(0, MAX_DIR_LEN - 1) + "...";
        else if (l_result.length() == 0)
            l_result = DocflowDispatcher.trans("XM_LABEL_WF_CHOOSE_DIRECTORY", getContext());
        return l_result;
    }

}
