/* Stand-in for the document server platform: in-memory workflow engine (XML text helpers). */
package com.bridelin.workflow.api.graph.exe;

/**
 * Escaping of values written into the workflow XML documents (element text and single- or
 * double-quoted attribute values).
 */
public class WorkflowUtils
{
    private WorkflowUtils()
    {
    }

    /**
     * Replaces the characters that are special in XML by entities (&amp;amp; &amp;lt; &amp;gt;
     * &amp;quot; &amp;apos;) and line breaks and tabs by character references, so they survive
     * attribute value normalization. Null gives "".
     */
    public static String escapeXml(String p_text)
    {
        if (p_text == null)
            return "";
        StringBuilder l_sb = new StringBuilder(p_text.length() + 16);
        for (int i = 0; i < p_text.length(); i++)
        {
            char l_c = p_text.charAt(i);
            switch (l_c)
            {
                case '&': l_sb.append("&amp;"); break;
                case '<': l_sb.append("&lt;"); break;
                case '>': l_sb.append("&gt;"); break;
                case '"': l_sb.append("&quot;"); break;
                case '\'': l_sb.append("&apos;"); break;
                case '\n': l_sb.append("&#10;"); break;
                case '\r': l_sb.append("&#13;"); break;
                case '\t': l_sb.append("&#9;"); break;
                default: l_sb.append(l_c);
            }
        }
        return l_sb.toString();
    }

    /**
     * Reverses {@link #escapeXml(String)}. Values read back through the XML parser have already
     * been decoded by it; such a text still holding a raw '&lt;' or '&gt;' (for instance a whole
     * XML document kept as element text) is returned unchanged, so nothing is decoded twice.
     * Null gives null.
     */
    public static String unescapeXml(String p_text)
    {
        if (p_text == null)
            return null;
        if (p_text.indexOf('&') < 0 || p_text.indexOf('<') >= 0 || p_text.indexOf('>') >= 0)
            return p_text;
        StringBuilder l_sb = new StringBuilder(p_text.length());
        int i = 0;
        while (i < p_text.length())
        {
            char l_c = p_text.charAt(i);
            if (l_c == '&')
            {
                int l_semi = p_text.indexOf(';', i);
                if (l_semi > i && l_semi - i <= 10)
                {
                    String l_entity = p_text.substring(i + 1, l_semi);
                    String l_decoded = decodeEntity(l_entity);
                    if (l_decoded != null)
                    {
                        l_sb.append(l_decoded);
                        i = l_semi + 1;
                        continue;
                    }
                }
            }
            l_sb.append(l_c);
            i++;
        }
        return l_sb.toString();
    }

    private static String decodeEntity(String p_entity)
    {
        if ("amp".equals(p_entity))
            return "&";
        if ("lt".equals(p_entity))
            return "<";
        if ("gt".equals(p_entity))
            return ">";
        if ("quot".equals(p_entity))
            return "\"";
        if ("apos".equals(p_entity))
            return "'";
        if (p_entity.startsWith("#"))
        {
            try
            {
                int l_code;
                if (p_entity.startsWith("#x") || p_entity.startsWith("#X"))
                    l_code = Integer.parseInt(p_entity.substring(2), 16);
                else
                    l_code = Integer.parseInt(p_entity.substring(1));
                return new String(Character.toChars(l_code));
            }
            catch (IllegalArgumentException l_ex)
            {
                return null;
            }
        }
        return null;
    }
}
