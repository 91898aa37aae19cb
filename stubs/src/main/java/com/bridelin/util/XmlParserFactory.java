/* Stand-in for the document server platform: hands out XML parsers. */
package com.bridelin.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Makes namespace-aware DOM parsers that refuse document type declarations, so that no external
 * entity is ever read.
 */
public class XmlParserFactory
{
    private XmlParserFactory()
    {
    }

    /** @return a new namespace-aware DOM parser */
    public static DocumentBuilder getDOMParser() throws ParserConfigurationException
    {
        DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
        l_factory.setNamespaceAware(true);
        l_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        l_factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        l_factory.setXIncludeAware(false);
        l_factory.setExpandEntityReferences(false);
        return l_factory.newDocumentBuilder();
    }
}
