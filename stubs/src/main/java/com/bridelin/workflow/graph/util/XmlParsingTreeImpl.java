/* Stand-in for the document server platform: in-memory workflow engine (XML cursor over a DOM). */
package com.bridelin.workflow.graph.util;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * {@link XmlParsingTree} over a DOM parsed from a string. A whole document escaped with
 * {@link WorkflowUtils#escapeXml(String)} (starting with "&amp;lt;") is unescaped before parsing.
 */
public class XmlParsingTreeImpl implements XmlParsingTree
{
    public XmlParsingTreeImpl(String p_xml) throws WorkflowException
    {
        if (p_xml == null || p_xml.trim().length() == 0)
            throw new WorkflowException("Cannot parse an empty XML document");
        String l_xml = p_xml.trim();
        if (l_xml.startsWith("&lt;"))
            l_xml = WorkflowUtils.unescapeXml(l_xml);
        try
        {
            DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
            l_factory.setNamespaceAware(false);
            l_factory.setValidating(false);
            // documents may declare a DTD, but nothing outside the document is ever read
            setFeature(l_factory, "http://xml.org/sax/features/external-general-entities", false);
            setFeature(l_factory, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeature(l_factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder l_builder = l_factory.newDocumentBuilder();
            l_builder.setErrorHandler(new ErrorHandler()
            {
                public void warning(SAXParseException p_ex)
                {
                }

                public void error(SAXParseException p_ex) throws SAXException
                {
                    throw p_ex;
                }

                public void fatalError(SAXParseException p_ex) throws SAXException
                {
                    throw p_ex;
                }
            });
            Document l_doc = l_builder.parse(new InputSource(new StringReader(l_xml)));
            m_root = l_doc.getDocumentElement();
            m_current = m_root;
        }
        catch (ParserConfigurationException l_ex)
        {
            throw new WorkflowException("Cannot create the XML parser: " + l_ex.getMessage(), l_ex);
        }
        catch (SAXException l_ex)
        {
            throw new WorkflowException("Invalid XML: " + l_ex.getMessage(), l_ex);
        }
        catch (IOException l_ex)
        {
            throw new WorkflowException("Cannot read the XML: " + l_ex.getMessage(), l_ex);
        }
    }

    public String getElementName()
    {
        return m_current.getTagName();
    }

    public String getAttribute(String p_name)
    {
        if (p_name == null)
            return "";
        return m_current.getAttribute(p_name);
    }

    public List<String> getAttributeNames()
    {
        List<String> l_names = new ArrayList<String>();
        NamedNodeMap l_attrs = m_current.getAttributes();
        for (int i = 0; i < l_attrs.getLength(); i++)
            l_names.add(((Attr)l_attrs.item(i)).getName());
        return l_names;
    }

    public String hasAttributes(String[] p_names)
    {
        StringBuilder l_missing = new StringBuilder();
        if (p_names != null)
        {
            for (String l_name : p_names)
            {
                if (l_name != null && !m_current.hasAttribute(l_name))
                {
                    if (l_missing.length() > 0)
                        l_missing.append(", ");
                    l_missing.append(l_name);
                }
            }
        }
        return l_missing.toString();
    }

    public String getElementText()
    {
        StringBuilder l_text = new StringBuilder();
        boolean l_hasElements = false;
        for (Node l_child = m_current.getFirstChild(); l_child != null; l_child = l_child.getNextSibling())
        {
            short l_type = l_child.getNodeType();
            if (l_type == Node.TEXT_NODE || l_type == Node.CDATA_SECTION_NODE)
                l_text.append(l_child.getNodeValue());
            else if (l_type == Node.ELEMENT_NODE)
                l_hasElements = true;
        }
        if (l_hasElements && l_text.toString().trim().length() == 0)
            return "";
        return l_text.toString();
    }

    public boolean moveToFirstChild()
    {
        return moveToFirstChild(null);
    }

    public boolean moveToFirstChild(String p_name)
    {
        for (Node l_child = m_current.getFirstChild(); l_child != null; l_child = l_child.getNextSibling())
        {
            if (matches(l_child, p_name))
            {
                m_current = (Element)l_child;
                return true;
            }
        }
        return false;
    }

    public boolean moveToNextSibling()
    {
        return moveToNextSibling(null);
    }

    public boolean moveToNextSibling(String p_name)
    {
        if (m_current == m_root)
            return false;
        for (Node l_next = m_current.getNextSibling(); l_next != null; l_next = l_next.getNextSibling())
        {
            if (matches(l_next, p_name))
            {
                m_current = (Element)l_next;
                return true;
            }
        }
        return false;
    }

    public boolean moveToParent()
    {
        if (m_current == m_root)
            return false;
        Node l_parent = m_current.getParentNode();
        if (l_parent instanceof Element)
        {
            m_current = (Element)l_parent;
            return true;
        }
        return false;
    }

    public void moveToRoot()
    {
        m_current = m_root;
    }

    private static void setFeature(DocumentBuilderFactory p_factory, String p_feature, boolean p_value)
    {
        try
        {
            p_factory.setFeature(p_feature, p_value);
        }
        catch (ParserConfigurationException l_ex)
        {
            // a parser without that feature keeps its default
        }
    }

    private static boolean matches(Node p_node, String p_name)
    {
        if (p_node.getNodeType() != Node.ELEMENT_NODE)
            return false;
        return p_name == null || p_name.equals(((Element)p_node).getTagName());
    }

    private final Element m_root;
    private Element m_current;
}
