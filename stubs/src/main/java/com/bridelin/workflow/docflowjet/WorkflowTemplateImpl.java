/* Stand-in for the document server platform: in-memory workflow engine (workflow template). */
package com.bridelin.workflow.docflowjet;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;
import com.bridelin.workflow.graph.exe.WorkflowEngine;

/**
 * A workflow template: ID, label, description, owner (principal ID), shipped flag, last
 * modification (time and principal ID) and the extension XML. An object read from the template
 * store saves each change to the store at once; an object read from a workflow instance saves
 * each change to that instance's own copy; a new object (no ID yet) is saved with
 * {@link TemplateManager#saveTemplate(WorkflowTemplate, Context)}. {@link #disableSaving()} stops
 * all saving.
 * <p>
 * Stored form: <code>&lt;workflow_template id='..' label='..' description='..' owner='..'
 * lastmodified='ms' modifiedby='..' shipped='true|false'&gt;&lt;extension&gt;escaped
 * XML&lt;/extension&gt;&lt;/workflow_template&gt;</code> (attribute values escaped with
 * WorkflowUtils.escapeXml; missing attributes are null values).
 */
public class WorkflowTemplateImpl implements WorkflowTemplate
{
    public WorkflowTemplateImpl(String p_id, String p_label, String p_description, String p_owner, boolean p_shipped, Context p_context)
    {
        m_id = p_id;
        m_label = p_label;
        m_description = p_description;
        m_owner = p_owner;
        m_shipped = p_shipped;
        m_context = p_context;
    }

    public String getID()
    {
        return m_id;
    }

    public String getLabel()
    {
        return m_label;
    }

    public void setLabel(String p_label) throws WorkflowException
    {
        m_label = p_label;
        changed();
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String p_description) throws WorkflowException
    {
        m_description = p_description;
        changed();
    }

    public String getOwner()
    {
        return m_owner;
    }

    public void setOwner(String p_owner) throws WorkflowException
    {
        m_owner = p_owner;
        changed();
    }

    public boolean getShippedByBridelin()
    {
        return m_shipped;
    }

    public String getTemplateExtension()
    {
        return m_extension;
    }

    public void setTemplateExtension(String p_xml) throws WorkflowException
    {
        m_extension = p_xml;
        changed();
    }

    public void disableSaving()
    {
        m_savingDisabled = true;
    }

    /** Internal: when the stored template was last changed (ms), 0 when never stored. */
    public long getLastModified()
    {
        return m_lastModified;
    }

    /** Internal: the principal ID of the user who last changed the stored template. */
    public String getModifiedBy()
    {
        return m_modifiedBy;
    }

    /** Internal: whether changes of this object are saved. */
    public boolean isSavingEnabled()
    {
        return !m_savingDisabled;
    }

    /** Internal: the context the object was obtained with. */
    public Context getContext()
    {
        return m_context;
    }

    /** Internal: set by the template store when it stores the template. */
    public void setStoreData(String p_id, long p_lastModified, String p_modifiedBy)
    {
        m_id = p_id;
        m_lastModified = p_lastModified;
        m_modifiedBy = p_modifiedBy;
    }

    /** Internal: sets the owner without saving (the store gives new templates their owner). */
    public void setStoreOwner(String p_owner)
    {
        m_owner = p_owner;
    }

    /** Internal: sets the shipped flag (templates delivered with the server). */
    public void setShippedByBridelin(boolean p_shipped)
    {
        m_shipped = p_shipped;
    }

    /** Internal: makes this object the copy kept by a workflow instance (changes go to it). */
    public void bindToInstance(String p_instanceID)
    {
        m_instanceID = p_instanceID;
    }

    /** Internal: a detached copy of the data (saving disabled, no context). */
    public WorkflowTemplateImpl copyData()
    {
        WorkflowTemplateImpl l_copy = new WorkflowTemplateImpl(m_id, m_label, m_description, m_owner, m_shipped, null);
        l_copy.m_extension = m_extension;
        l_copy.m_lastModified = m_lastModified;
        l_copy.m_modifiedBy = m_modifiedBy;
        l_copy.m_savingDisabled = true;
        return l_copy;
    }

    /** Internal: a copy with saving enabled, bound to the context. */
    public WorkflowTemplateImpl copyFor(Context p_context)
    {
        WorkflowTemplateImpl l_copy = copyData();
        l_copy.m_context = p_context;
        l_copy.m_savingDisabled = false;
        return l_copy;
    }

    /** Internal: the stored form of the template (see the class comment). */
    public String toXml()
    {
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("<").append(TAG_TEMPLATE);
        appendMetadataAttributes(l_sb, m_id, m_label, m_description, m_owner, m_lastModified, m_modifiedBy, m_shipped);
        l_sb.append(">");
        if (m_extension != null)
            l_sb.append("<").append(TAG_EXTENSION).append(">").append(WorkflowUtils.escapeXml(m_extension)).append("</").append(TAG_EXTENSION).append(">");
        l_sb.append("</").append(TAG_TEMPLATE).append(">");
        return l_sb.toString();
    }

    /** Internal: reads the stored form of a template. */
    public static WorkflowTemplateImpl fromXml(String p_xml, Context p_context) throws WorkflowException
    {
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_xml);
        if (!TAG_TEMPLATE.equals(l_tree.getElementName()))
            throw new WorkflowException("<" + TAG_TEMPLATE + "> expected in the stored template");
        WorkflowTemplateImpl l_template = new WorkflowTemplateImpl(attribute(l_tree, ATTR_ID), attribute(l_tree, ATTR_LABEL),
            attribute(l_tree, ATTR_DESCRIPTION), attribute(l_tree, ATTR_OWNER), "true".equals(l_tree.getAttribute(ATTR_SHIPPED)), p_context);
        l_template.m_modifiedBy = attribute(l_tree, ATTR_MODIFIED_BY);
        try
        {
            String l_time = l_tree.getAttribute(ATTR_LAST_MODIFIED);
            l_template.m_lastModified = l_time.length() == 0 ? 0 : Long.parseLong(l_time);
        }
        catch (NumberFormatException l_ex)
        {
            l_template.m_lastModified = 0;
        }
        if (l_tree.moveToFirstChild(TAG_EXTENSION))
        {
            l_template.m_extension = l_tree.getElementText();
            l_tree.moveToParent();
        }
        return l_template;
    }

    /** Internal: writes the metadata attributes (with a leading space each) for the stored form. */
    public static void appendMetadataAttributes(StringBuilder p_sb, String p_id, String p_label, String p_description, String p_owner,
        long p_lastModified, String p_modifiedBy, boolean p_shipped)
    {
        appendAttribute(p_sb, ATTR_ID, p_id);
        appendAttribute(p_sb, ATTR_LABEL, p_label);
        appendAttribute(p_sb, ATTR_DESCRIPTION, p_description);
        appendAttribute(p_sb, ATTR_OWNER, p_owner);
        appendAttribute(p_sb, ATTR_LAST_MODIFIED, String.valueOf(p_lastModified));
        appendAttribute(p_sb, ATTR_MODIFIED_BY, p_modifiedBy);
        appendAttribute(p_sb, ATTR_SHIPPED, p_shipped ? "true" : "false");
    }

    /** Internal: an attribute of the stored form, null when it is missing. */
    public static String attribute(XmlParsingTree p_tree, String p_name) throws WorkflowException
    {
        if (p_tree.hasAttributes(new String[] { p_name }).length() > 0)
            return null;
        return WorkflowUtils.unescapeXml(p_tree.getAttribute(p_name));
    }

    private static void appendAttribute(StringBuilder p_sb, String p_name, String p_value)
    {
        if (p_value == null)
            return;
        p_sb.append(" ").append(p_name).append("='").append(WorkflowUtils.escapeXml(p_value)).append("'");
    }

    private void changed() throws WorkflowException
    {
        if (m_savingDisabled)
            return;
        if (m_instanceID != null)
        {
            synchronized (WorkflowEngine.LOCK)
            {
                WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.get(m_instanceID);
                WorkflowEngine.registerUndo(m_context, m_instanceID);
                l_rec.m_template = copyData();
            }
        }
        else if (m_id != null && TemplateManager.isStored(m_id, m_context))
        {
            TemplateManager.saveTemplate(this, m_context);
        }
    }

    public static final String TAG_TEMPLATE = "workflow_template";
    private static final String TAG_EXTENSION = "extension";
    public static final String ATTR_ID = "id";
    public static final String ATTR_LABEL = "label";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_OWNER = "owner";
    public static final String ATTR_LAST_MODIFIED = "lastmodified";
    public static final String ATTR_MODIFIED_BY = "modifiedby";
    public static final String ATTR_SHIPPED = "shipped";

    private String m_id;
    private String m_label;
    private String m_description;
    private String m_owner;
    private boolean m_shipped;
    private String m_extension = null;
    private long m_lastModified = 0;
    private String m_modifiedBy = null;
    private boolean m_savingDisabled = false;
    private String m_instanceID = null;
    private Context m_context;
}
