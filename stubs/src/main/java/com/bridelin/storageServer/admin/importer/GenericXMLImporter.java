/* Stand-in for the document server platform: import of settings from XML files. */
package com.bridelin.storageServer.admin.importer;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an XML document and hands each element directly below its root element to the subclass:
 * parse() reads the document, then hasNext()/doNext() walk the elements in document order.
 */
public abstract class GenericXMLImporter
{
    private final InputStream m_in;
    private final VirtualServer m_virtualServer;
    private final Context m_context;
    private final List<Node> m_elements = new ArrayList<Node>();
    private int m_next = 0;
    private boolean m_parsed = false;

    /**
     * @param p_in the XML document (not closed here)
     * @param p_virtualServer the virtual server the data is for
     */
    protected GenericXMLImporter(InputStream p_in, VirtualServer p_virtualServer, Context p_context)
    {
        m_in = p_in;
        m_virtualServer = p_virtualServer;
        m_context = p_context;
    }

    /**
     * Handles one element (the subclass decides whether to look at its children).
     *
     * @return true when the element was understood
     */
    protected abstract boolean interpretElement(Node p_element) throws BridelinException;

    /** Reads the document (without external entities or DTDs). */
    public void parse() throws BridelinException
    {
        if (m_parsed)
        {
            return;
        }
        try
        {
            DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
            l_factory.setNamespaceAware(false);
            l_factory.setExpandEntityReferences(false);
            try
            {
                l_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException l_e)
            {
                // the parser cannot refuse DTDs; entities stay unexpanded anyway
            }
            DocumentBuilder l_builder = l_factory.newDocumentBuilder();
            Document l_doc = l_builder.parse(m_in);
            NodeList l_children = l_doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < l_children.getLength(); i++)
            {
                if (l_children.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    m_elements.add(l_children.item(i));
                }
            }
            m_parsed = true;
        }
        catch (ParserConfigurationException l_e)
        {
            throw new StorageServerException("Cannot make an XML parser: " + l_e.getMessage(), l_e, m_context);
        }
        catch (SAXException l_e)
        {
            throw new StorageServerException("The XML document is not valid: " + l_e.getMessage(), l_e, m_context);
        }
        catch (IOException l_e)
        {
            throw new StorageServerException("Cannot read the XML document: " + l_e.getMessage(), l_e, m_context);
        }
    }

    /** @return true while elements are left to hand to interpretElement */
    public boolean hasNext()
    {
        return m_next < m_elements.size();
    }

    /** Hands the next element to interpretElement. */
    public void doNext() throws BridelinException
    {
        if (!hasNext())
        {
            throw new StorageServerException("No element left to import", m_context);
        }
        interpretElement(m_elements.get(m_next++));
    }

    /** @return the virtual server the data is for */
    protected VirtualServer getVirtualServer()
    {
        return m_virtualServer;
    }

    /** @return the context the import runs in */
    protected Context getContext()
    {
        return m_context;
    }
}
