package com.bridelin.webview.wiki;

import static org.junit.Assert.assertEquals;

import com.bridelin.storageServer.admin.api.AdminUtil;

import org.junit.Test;

/**
 * What the wiki's HTML validator lets through from a panel's rich text, with the lists it ships
 * with (HTMLValidatorLists.xml): whitelisted tags stay with their allowed attributes, blacklisted
 * tags go, any other tag and all text come out escaped.
 */
public class HTMLValidatorTest
{
    /**
     * Builds a fresh validator for every call, with an admin context, so each assertion reads the
     * lists the validator ships with.
     */
    private static String filter(String p_html) throws Exception
    {
        return new HTMLValidator(AdminUtil.getContextForAdmin("HTMLValidatorTest")).filterHtml(p_html);
    }

    @Test
    public void acceptsWhitelistedMarkupWithItsAllowedAttributes() throws Exception
    {
        assertEquals("<p align=\"center\">Hi <b>there</b><br><a href=\"files/a.txt\" target=\"_blank\">a</a></p>",
                     filter("<p align=\"center\">Hi <b>there</b><br><a href=\"files/a.txt\" target=\"_blank\">a</a></p>"));
        assertEquals("<table border=\"1\"><tr><td colspan=\"2\">x</td></tr></table>",
                     filter("<table border=\"1\"><tr><td colspan=\"2\">x</td></tr></table>"));
        // entities the editor wrote stay as they are
        assertEquals("a&nbsp;b &amp; c&#160;", filter("a&nbsp;b &amp; c&#160;"));
    }

    @Test
    public void rewritesFontsLinksAndEmbeddedPanelImages() throws Exception
    {
        // (the parser keeps the blanks that stood between the removed attributes)
        assertEquals("<span style=\"font-size: 12pt; font-family: Arial; color: red\">t</span>",
                     filter("<font size=\"3\" face=\"Arial\" color=\"red\">t</font>").replaceAll(" +", " "));
        // Font sizes become point sizes: size 3 gives 12pt, size 8 gives 48pt.
        assertEquals("<span style=\"font-size: 48pt\">big</span>", filter("<font size=\"8\">big</font>").replaceAll(" +", " "));
        assertEquals("<a href=\"mailto:bob@example.com\">bob</a>", filter("<a href=\"mailto:bob@example.com\">bob</a>"));
        // The tag name is lowered and the unquoted id value comes back quoted, so an embedded
        // panel image keeps its id.
        assertEquals("<img id=\"embeddedpanel_2\" src=\"x.gif\">", filter("<IMG id=embeddedpanel_2 src=\"x.gif\">"));
    }

    @Test
    public void refusesScriptsEventHandlersAndJavascriptLinks() throws Exception
    {
        // a blacklisted tag is dropped; what it held is left as escaped text
        assertEquals("<p>alert(&quot;x&quot;)</p>", filter("<p><script>alert(\"x\")</script></p>"));
        // Nothing is left because the dropped iframe held no text.
        assertEquals("", filter("<iframe src=\"http://example.com/\"></iframe>"));
        // attributes outside the list are removed, script links emptied
        assertEquals("<img src=\"a.png\">", filter("<img src=\"a.png\" onerror=\"steal()\">"));
        // The href attribute is kept, but its script value is emptied.
        assertEquals("<a href=\"\">x</a>", filter("<a href=\"javascript:steal()\">x</a>"));
    }

    @Test
    public void escapesUnknownTagsTextAndComments() throws Exception
    {
        assertEquals("&lt;form&gt;&lt;input name=&quot;q&quot;&gt;&lt;/form&gt;",
                     filter("<form action=\"http://example.com/\"><input name=\"q\"></form>"));
        // The apostrophe is escaped as well, as &#39;.
        assertEquals("1 &lt; 2 &amp; 3 &gt; &#39;0&#39;", filter("1 < 2 & 3 > '0'"));
        // Comment markers stay, but the text inside the comment is escaped.
        assertEquals("<!-- a&lt;b -->", filter("<!-- a<b -->"));
    }
}
