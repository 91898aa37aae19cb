/* Stand-in for the document server platform: helpers of the older web interface's records
   management pages. */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.util.api.ServletUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.jsp.JspWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Records-management helpers: reading DASL tests, form fields, record classes and titles. */
public class RecordUtil
{
    /** Internal: the custom namespace of the title property. */
    public static final String CUSTOM_NAMESPACE = "http://www.bridelin.com/namespaces/custom/";
    /** Internal: the property keeping an entry's title as typed. */
    public static final String TITLE_PROPERTY = "XY_TITLE";

    private static final String DAV = "DAV:";
    private static final Set<String> OPERATORS = new HashSet<String>(Arrays.asList(
        "eq", "lt", "gt", "lte", "gte", "like", "is-defined", "is-collection", "contains", "some-eq"));

    private RecordUtil()
    {
    }

    /**
     * Reads one boolean test of a DASL where clause: a comparison such as
     * &lt;D:eq&gt;&lt;D:prop&gt;&lt;C:Name/&gt;&lt;/D:prop&gt;&lt;D:literal&gt;x&lt;/D:literal&gt;&lt;/D:eq&gt;,
     * "is-defined" (no literal), "contains" (the element's text is the literal) or such a test
     * wrapped in D:not (which sets m_bNot).
     *
     * @return the test, or null when the element is no boolean test (and, or, a not around
     *         anything else, unknown elements)
     */
    public static DASLBooleanOp parseDaslBooleanOp(Element p_element)
    {
        if (p_element == null)
        {
            return null;
        }
        String l_local = localName(p_element);
        if (DAV.equals(p_element.getNamespaceURI()) && "not".equals(l_local))
        {
            List<Element> l_children = childElements(p_element);
            DASLBooleanOp l_inner = (l_children.size() == 1) ? parseDaslBooleanOp(l_children.get(0)) : null;
            if (l_inner != null)
            {
                l_inner.m_bNot = !l_inner.m_bNot;
            }
            return l_inner;
        }
        if (!OPERATORS.contains(l_local))
        {
            return null;
        }
        DASLBooleanOp l_op = new DASLBooleanOp();
        l_op.m_strOp = l_local;
        for (Element l_child : childElements(p_element))
        {
            String l_childName = localName(l_child);
            if ("prop".equals(l_childName))
            {
                List<Element> l_props = childElements(l_child);
                if (!l_props.isEmpty())
                {
                    l_op.m_strNamespace = l_props.get(0).getNamespaceURI();
                    l_op.m_strProp = Xml.unescapeStringForXmlElementName(localName(l_props.get(0)));
                }
            }
            else if ("literal".equals(l_childName))
            {
                l_op.m_strLiteral = l_child.getTextContent();
            }
        }
        if (l_op.m_strLiteral == null && "contains".equals(l_local))
        {
            l_op.m_strLiteral = p_element.getTextContent();
        }
        return l_op;
    }

    /** Writes a hidden form field, name and value HTML-escaped. */
    public static void printHiddenField(String p_name, String p_value, JspWriter p_out) throws IOException
    {
        p_out.print("<input type=\"hidden\" name=\"" + ServletUtil.makeHtmlSafe(p_name) + "\" value=\""
            + ServletUtil.makeHtmlSafe(p_value) + "\"/>");
    }

    /** @return the records-management document classes (series, category, folder, the records) */
    public static DocumentClass[] getRMDocumentClasses(VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        return RecordsManager5015.getRMDocumentClasses(p_virtualServer, p_context);
    }

    /**
     * Keeps the entry's title, the name as the user typed it before invalid characters were taken
     * out, in the custom property XY_TITLE. It is written when it differs from the entry's name,
     * when the entry has a title already (which then follows the rename) or when p_bAlways is set.
     */
    public static void setTitleProperty(String p_title, boolean p_bAlways, FileSystemEntry p_entry, Context p_context)
        throws BridelinException
    {
        if (p_title == null || p_entry == null)
        {
            return;
        }
        String l_name = p_entry.getName();
        String l_baseName = (l_name == null) ? "" : l_name.substring(l_name.lastIndexOf('/') + 1);
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(CUSTOM_NAMESPACE, TITLE_PROPERTY, p_context);
        Property l_prop;
        try
        {
            l_prop = (l_def == null) ? null : p_entry.getProperty(l_def, false, p_context);
        }
        catch (EntryMissingException l_e)
        {
            // deleted meanwhile (a move done as copy and delete): nothing left to title
            return;
        }
        if (!p_bAlways && l_prop == null && p_title.equals(l_baseName))
        {
            return;
        }
        if (l_def == null)
        {
            l_def = PropertyDefinitionManager.createPropertyDefinition(CUSTOM_NAMESPACE, TITLE_PROPERTY,
                PropertyDefinition.STRING, true, true, true, false, false, false, "Title of an entry as typed", p_context);
        }
        if (l_prop == null)
        {
            p_entry.addStringProperty(l_def, p_title, false, p_context);
        }
        else if (!p_title.equals(l_prop.getValue()))
        {
            l_prop.setPropertyValue(p_title, false, p_context);
        }
    }

    // ------------------------------------------------------------------------------------------

    private static String localName(Node p_node)
    {
        String l_local = p_node.getLocalName();
        if (l_local == null)
        {
            String l_name = p_node.getNodeName();
            l_local = l_name.substring(l_name.indexOf(':') + 1);
        }
        return l_local;
    }

    private static List<Element> childElements(Element p_element)
    {
        List<Element> l_ret = new ArrayList<Element>();
        NodeList l_nodes = p_element.getChildNodes();
        for (int l_i = 0; l_i < l_nodes.getLength(); l_i++)
        {
            if (l_nodes.item(l_i) instanceof Element)
            {
                l_ret.add((Element) l_nodes.item(l_i));
            }
        }
        return l_ret;
    }
}
