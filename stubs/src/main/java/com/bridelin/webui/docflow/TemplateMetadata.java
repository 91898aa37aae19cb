/* Stand-in for the document server platform: workflow template metadata. */
package com.bridelin.webui.docflow;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.docflowjet.WorkflowTemplateImpl;

import java.sql.Timestamp;

/**
 * A copy of the metadata of a workflow template (ID, label, description, owner, last
 * modification, shipped flag) without its extension XML; changing it changes only the copy (the
 * stored template is changed through WorkflowTemplate). Its XML form is the stored template element without the
 * extension: <code>&lt;workflow_template id='..' label='..' .../&gt;</code>.
 */
public class TemplateMetadata
{
    /** Reads the XML form (see saveToXml). */
    public TemplateMetadata(String p_xml) throws WorkflowException
    {
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_xml);
        if (!WorkflowTemplateImpl.TAG_TEMPLATE.equals(l_tree.getElementName()))
            throw new WorkflowException("<" + WorkflowTemplateImpl.TAG_TEMPLATE + "> expected in template metadata");
        m_id = WorkflowTemplateImpl.attribute(l_tree, WorkflowTemplateImpl.ATTR_ID);
        m_label = WorkflowTemplateImpl.attribute(l_tree, WorkflowTemplateImpl.ATTR_LABEL);
        m_description = WorkflowTemplateImpl.attribute(l_tree, WorkflowTemplateImpl.ATTR_DESCRIPTION);
        m_owner = WorkflowTemplateImpl.attribute(l_tree, WorkflowTemplateImpl.ATTR_OWNER);
        m_modifiedBy = WorkflowTemplateImpl.attribute(l_tree, WorkflowTemplateImpl.ATTR_MODIFIED_BY);
        m_shipped = "true".equals(l_tree.getAttribute(WorkflowTemplateImpl.ATTR_SHIPPED));
        try
        {
            String l_time = l_tree.getAttribute(WorkflowTemplateImpl.ATTR_LAST_MODIFIED);
            m_lastModified = l_time.length() == 0 ? 0 : Long.parseLong(l_time);
        }
        catch (NumberFormatException l_ex)
        {
            m_lastModified = 0;
        }
    }

    /** The metadata of the template. */
    public TemplateMetadata(WorkflowTemplate p_template)
    {
        m_id = p_template.getID();
        m_label = p_template.getLabel();
        m_description = p_template.getDescription();
        m_owner = p_template.getOwner();
        m_shipped = p_template.getShippedByBridelin();
        if (p_template instanceof WorkflowTemplateImpl)
        {
            m_lastModified = ((WorkflowTemplateImpl)p_template).getLastModified();
            m_modifiedBy = ((WorkflowTemplateImpl)p_template).getModifiedBy();
        }
    }

    public String getId()
    {
        return m_id;
    }

    public String getLabel()
    {
        return m_label;
    }

    public String getDescription()
    {
        return m_description;
    }

    /** Principal ID of the owner. */
    public String getOwner()
    {
        return m_owner;
    }

    /** When the stored template was last changed, null when it never was stored. */
    public Timestamp getLastModified()
    {
        return m_lastModified == 0 ? null : new Timestamp(m_lastModified);
    }

    /** Principal ID of the user who last changed the stored template. */
    public String getModifiedBy()
    {
        return m_modifiedBy;
    }

    public boolean getShippedByBridelin()
    {
        return m_shipped;
    }

    /** Changes the label, description, owner and shipped flag of this copy. */
    public void changeValues(String p_label, String p_description, String p_owner, boolean p_shipped)
    {
        m_label = p_label;
        m_description = p_description;
        m_owner = p_owner;
        m_shipped = p_shipped;
    }

    /** Changes the last modification (time, null for none, and principal ID) of this copy. */
    public void setModified(Timestamp p_lastModified, String p_modifiedBy)
    {
        m_lastModified = p_lastModified == null ? 0 : p_lastModified.getTime();
        m_modifiedBy = p_modifiedBy;
    }

    /** Marks this copy as one that must not be written back to the stored template. */
    public void disableSaving()
    {
        m_savingDisabled = true;
    }

    /** Internal: whether this copy may be written back to the stored template. */
    public boolean isSavingEnabled()
    {
        return !m_savingDisabled;
    }

    /** The XML form. */
    public String saveToXml()
    {
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("<").append(WorkflowTemplateImpl.TAG_TEMPLATE);
        WorkflowTemplateImpl.appendMetadataAttributes(l_sb, m_id, m_label, m_description, m_owner, m_lastModified, m_modifiedBy, m_shipped);
        l_sb.append("/>");
        return l_sb.toString();
    }

    private String m_id;
    private String m_label;
    private String m_description;
    private String m_owner;
    private long m_lastModified = 0;
    private String m_modifiedBy = null;
    private boolean m_shipped = false;
    private boolean m_savingDisabled = false;
}
