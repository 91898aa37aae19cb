/* Stand-in for the document server platform: helpers for writing and reading XML. */
package com.bridelin.common.api;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML writing and reading helpers.
 * <p>
 * Names that are not valid XML element names (property names with spaces, colons, leading digits
 * ...) are escaped character by character as "_xHHHH_" (the UTF-16 code in 4 hex digits), e.g.
 * "My Prop" becomes "My_x0020_Prop"; a "_" that would read as the start of such an escape is
 * itself escaped ("_x005F_"). {@link #unescapeStringForXmlElementName(String)} reverses it, so
 * everyone reading such names (e.g. the DASL search) must unescape them with it.
 */
public class Xml
{
    /** The declaration written at the top of XML documents. */
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private static final Pattern ESCAPE = Pattern.compile("_x([0-9A-Fa-f]{4})_");

    private Xml()
    {
    }

    /**
     * Writes an element: "&lt;prefix:name attributes&gt;content&lt;/prefix:name&gt;".
     *
     * @param p_prefix     namespace prefix, "" or null for none
     * @param p_name       element name (escape it first if it may be invalid)
     * @param p_attributes attribute text written as is (e.g. "a=\"1\""), "" or null for none
     * @param p_content    the element's content, written as is (escape or wrap it first)
     */
    public static String Element(String p_prefix, String p_name, String p_attributes, String p_content)
    {
        String l_qname = (p_prefix == null || p_prefix.length() == 0) ? p_name : p_prefix + ":" + p_name;
        StringBuilder l_ret = new StringBuilder();
        l_ret.append('<').append(l_qname);
        if (p_attributes != null && p_attributes.trim().length() > 0)
        {
            l_ret.append(' ').append(p_attributes.trim());
        }
        l_ret.append('>');
        if (p_content != null)
        {
            l_ret.append(p_content);
        }
        l_ret.append("</").append(l_qname).append('>');
        return l_ret.toString();
    }

    /** @return the name escaped so that it is a valid XML element name (see class comment) */
    public static String escapeStringForXmlElementName(String p_name)
    {
        if (p_name == null)
        {
            return null;
        }
        StringBuilder l_ret = new StringBuilder(p_name.length() + 8);
        for (int l_i = 0; l_i < p_name.length(); l_i++)
        {
            char l_c = p_name.charAt(l_i);
            boolean l_valid;
            if (l_c == '_')
            {
                // a "_" is kept unless the text after it would read as an escape
                l_valid = !ESCAPE.matcher(p_name).region(l_i, p_name.length()).lookingAt();
            }
            else if (l_i == 0)
            {
                l_valid = Character.isLetter(l_c);
            }
            else
            {
                l_valid = Character.isLetterOrDigit(l_c) || l_c == '.' || l_c == '-';
            }
            if (l_valid && !Character.isSurrogate(l_c))
            {
                l_ret.append(l_c);
            }
            else
            {
                l_ret.append(String.format("_x%04X_", (int) l_c));
            }
        }
        return l_ret.toString();
    }

    /** @return the name with every "_xHHHH_" escape replaced by its character */
    public static String unescapeStringForXmlElementName(String p_name)
    {
        if (p_name == null || p_name.indexOf("_x") < 0)
        {
            return p_name;
        }
        Matcher l_matcher = ESCAPE.matcher(p_name);
        StringBuffer l_ret = new StringBuffer(p_name.length());
        while (l_matcher.find())
        {
            char l_c = (char) Integer.parseInt(l_matcher.group(1), 16);
            l_matcher.appendReplacement(l_ret, Matcher.quoteReplacement(String.valueOf(l_c)));
        }
        l_matcher.appendTail(l_ret);
        return l_ret.toString();
    }

    /** @return the text in a CDATA section; "]]&gt;" inside it is split over two sections */
    public static String wrapInCDATA(String p_text)
    {
        String l_text = (p_text == null) ? "" : p_text;
        return "<![CDATA[" + l_text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    /** Internal: the text with &amp; &lt; &gt; &quot; &apos; replaced by entities. */
    public static String escapeText(String p_text)
    {
        if (p_text == null)
        {
            return "";
        }
        StringBuilder l_ret = new StringBuilder(p_text.length() + 16);
        for (int l_i = 0; l_i < p_text.length(); l_i++)
        {
            char l_c = p_text.charAt(l_i);
            switch (l_c)
            {
                case '&': l_ret.append("&amp;"); break;
                case '<': l_ret.append("&lt;"); break;
                case '>': l_ret.append("&gt;"); break;
                case '"': l_ret.append("&quot;"); break;
                case '\'': l_ret.append("&apos;"); break;
                default: l_ret.append(l_c);
            }
        }
        return l_ret.toString();
    }

    /** @return the direct child elements of the element, in document order */
    public static Element[] getChildElements(Element p_element)
    {
        List<Element> l_ret = new ArrayList<Element>();
        if (p_element != null)
        {
            NodeList l_children = p_element.getChildNodes();
            for (int l_i = 0; l_i < l_children.getLength(); l_i++)
            {
                Node l_child = l_children.item(l_i);
                if (l_child.getNodeType() == Node.ELEMENT_NODE)
                {
                    l_ret.add((Element) l_child);
                }
            }
        }
        return l_ret.toArray(new Element[l_ret.size()]);
    }
}
