package com.bridelin.webview.wiki;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.webui.WebuiLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.htmlparser.Attribute;
import org.htmlparser.Parser;
import org.htmlparser.Remark;
import org.htmlparser.Tag;
import org.htmlparser.Text;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

/**
 * This class is used to validate the html when a wiki card is published.
 * It makes sure that we only allow known "good" tags and it escapes any
 * other tags.
 * 
 */
public class HTMLValidator extends NodeVisitor
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/HTMLValidator.java#1 $");
		}

	/**
	 * The tag and attribute lists are static and are loaded once per JVM under the class lock,
	 * using the first caller's Context. Later instances keep their own Context only for error
	 * reporting. If loading throws, m_loaded stays false and the next constructor tries again.
	 */
	public HTMLValidator(Context p_context) throws BridelinException
		{
		m_context = p_context;

		synchronized (HTMLValidator.class)
			{
			if (!m_loaded)
				{
				m_whitelist = HTMLValidatorSettings.getWhitelist(m_context);
				m_blacklist = HTMLValidatorSettings.getBlacklist(m_context);
				m_tagAttributeWhitelist = HTMLValidatorSettings.getTagAttributeWhitelist(m_context);
				}
			m_loaded = true;
			}
		}

	/**
	 * Filter the html and return the filtered html.  Drop any blacklisted tags,
	 * and escape any tag that isn't explicitly whitelisted.  The blacklist takes
	 * precedence over the whitelist.
	 * 
	 * @param p_str the html to filter
	 * @return  the filtered html
	 */
	public String filterHtml(String p_str) throws HTMLValidatorException
		{
		Parser l_parser = Parser.createParser(p_str, "UTF-8");
		// Each call replaces the buffer that the visitor callbacks append to, so one instance must
		// not filter two strings at the same time. p_str must not be null.
		m_filteredHtml = new StringBuffer(p_str.length());

		if (WebuiLog.m_bTraceOn)
			WebuiLog.logTrace("HTMLValidator:50", "Validator init with Raw html = \n" + p_str);

		try
			{
			l_parser.visitAllNodesWith(this);
			}
		catch(ParserException l_pe)
			{
			WebuiLog.logError("HTMLValidator:82", "Got an exception filtering html", l_pe);
			throw new HTMLValidatorException(l_pe.getMessage(), m_context);
			}

		if (WebuiLog.m_bTraceOn)
			WebuiLog.logTrace("HTMLValidator:63", "Validator finished; Filtered html = \n" + m_filteredHtml.toString());

		return m_filteredHtml.toString();
		}
	
	// call back routines
	public void visitStringNode(Text p_text)
		{
		// Text is escaped, not dropped. Text inside a blacklisted element still passes through,
		// because only the tags themselves are omitted.
		m_filteredHtml.append(htmlEscape(p_text.getText()));
		}

	public void visitTag(Tag p_tag)
		{
		String l_tagname = p_tag.getTagName();

		// Tag names are matched exactly as the parser reports them, so list entries must use the
		// same case. A blacklisted tag is omitted without a trace, and an unlisted one appears as
		// escaped text.
		if (!getBlacklist().contains(l_tagname))
			{
			if (getWhitelist().contains(l_tagname))
				m_filteredHtml.append(formatTag(p_tag));
			else
				m_filteredHtml.append(htmlEscape(formatTag(p_tag)));
			}
		}
	
	public void visitEndTag(Tag p_tag)
		{
		String l_tagname = p_tag.getTagName();

		if (!getBlacklist().contains(l_tagname))
			{
			if (getWhitelist().contains(l_tagname))
				m_filteredHtml.append(formatTag(p_tag));
			else
				m_filteredHtml.append(htmlEscape(formatTag(p_tag)));
			}
		}

	public void visitRemarkNode(Remark p_remark)
		{
		// Escaping turns any "-->" inside the remark into "--&gt;", so the comment cannot end
		// early and expose the markup after it.
		m_filteredHtml.append("<!--" + htmlEscape(p_remark.getText()) + "-->");
		}
	
	/**
	 * escape the passed string and return it
	 * 
	 * @param p_str - the string to escape
	 * @return  the escaped string
	 */
	public static String htmlEscape(String p_str)
		{
		// The ampersand pass runs first so that the "&#39;" added below is not escaped again. An
		// ampersand that already opens an entity of 2-7 letters or 3-5 digits is kept: "a & b"
		// becomes "a &amp; b", while "&lt;" stays. A 2-digit entity in the input, such as "&#39;",
		// becomes "&amp;#39;". Null input throws.
		p_str = AMPERSANDS_NOT_OPENING_ENTITIES.matcher(p_str).replaceAll("&amp;");
		p_str = LESS_THAN.matcher(p_str).replaceAll("&lt;");
		p_str = GREATER_THAN.matcher(p_str).replaceAll("&gt;");
		p_str = DOUBLE_QUOTE.matcher(p_str).replaceAll("&quot;");
		p_str = SINGLE_QUOTE.matcher(p_str).replaceAll("&#39;");

		return p_str;
		}

	protected static Set<String> getWhitelist()
		{
		return m_whitelist;
		}

	protected static Set<String> getBlacklist()
		{
		return m_blacklist;
		}

	protected static Set<String> getTagAttributeWhitelist()
		{
		return m_tagAttributeWhitelist;
		}

	private String formatTag(Tag p_tag)
		{
		// Font attributes are converted after the attribute whitelist runs. Only whitelisted ones
		// reach the style, and the style attribute added there is not stripped again.
		scrubLinks(p_tag);
		filterTagAttributes(p_tag);
		changeFontToSpan(p_tag);

		return "<" + p_tag.getText().trim() + ">";
		}

	private void scrubLinks(Tag p_tag)
		{
		//prevent javascript attacks
		if(p_tag instanceof LinkTag)
			{
			LinkTag l_linkTag = (LinkTag) p_tag;

			if (l_linkTag.isJavascriptLink())
				l_linkTag.setLink("");

			String l_link = l_linkTag.getLink();

			//make sure a mail link has its protocol attached to it
			if (l_linkTag.isMailLink())
				l_link = "mailto:" + l_link;

			l_linkTag.setLink(l_link);
			}

		if(p_tag instanceof ImageTag)
			{
			ImageTag l_imgTag = (ImageTag) p_tag;

			// use a lowercase "img" tag name
			if(l_imgTag.getTagName().equals("IMG"))
				l_imgTag.setTagName("img");

			// quote the id attribute value of embedded panel images with double quotes
			String l_idAttributeValue = l_imgTag.getAttribute("id");

			if((l_idAttributeValue != null) && l_idAttributeValue.startsWith("embeddedpanel_"))
				l_imgTag.setAttribute("id", l_idAttributeValue, '"');
			}
		}

	private void filterTagAttributes(Tag p_tag)
		{
		Vector<?> l_attribs = p_tag.getAttributesEx();
		Iterator<?> l_iter = l_attribs.iterator();
		List<String> l_badAttributeNames = new ArrayList<String>();
		
		// skip tag name; htmlparser return tagname as first attribute
		l_iter.next();

		while (l_iter.hasNext())
			{
			Attribute l_attrib = (Attribute) l_iter.next();
			String l_attribName = l_attrib.getName();

			// Entries with a null name are left in place, as is the leading tag-name entry. Names
			// are upper-cased before the lookup, so the attribute whitelist must hold upper-case
			// names.
			if (l_attribName != null)
				{
				if (!getTagAttributeWhitelist().contains(l_attribName.toUpperCase()))
					{
					// don't remove the attribute while iterating over the attribs in p_tag;
					// save the bad attributes up to remove afterwards
					l_badAttributeNames.add(l_attribName);
					}
				}
			}

		// remove all the bad attributes we found
		l_iter = l_badAttributeNames.iterator();

		while (l_iter.hasNext())
			{
			String l_attribName = (String) l_iter.next();
			p_tag.removeAttribute(l_attribName);
			}
		}

	/**
	 * If this is a "font" tag, then change it to a "span" tag
	 * 
	 * @param p_tag - the tag to check
	 */
	private void changeFontToSpan(Tag p_tag)
		{
		String l_tagName = p_tag.getTagName();

		if (l_tagName.equalsIgnoreCase("FONT"))
			{
			// preserve the endTag-ness of the tag
			if (p_tag.isEndTag())
				p_tag.setTagName("/span");
			else
				p_tag.setTagName("span");

			// Example: <font size="3" face="Arial" color="red"> becomes <span style="font-size:
			// 12pt; font-family: Arial; color: red">.
			List<?> l_fontAttrs = p_tag.getAttributesEx();
			Iterator<?> l_iter = l_fontAttrs.iterator();
			List<String> l_spanAttrs = new ArrayList<String>();

			// skip tag name; htmlparser return tagname as first attribute
			l_iter.next();

			while (l_iter.hasNext())
				{
				Attribute l_attr = (Attribute) l_iter.next();

				if ((l_attr != null) && (l_attr.getName() != null))
					{
					String l_name = l_attr.getName();
					String l_value = l_attr.getValue();

					if (l_name.equalsIgnoreCase("size"))
						{
						int l_size;

						try
							{
							l_size = Integer.parseInt(l_value);
							}
						catch (NumberFormatException l_nfe)
							{
							// drop a size attribute that isn't a number
							continue;
							}

						// map html font sizes 1-7 to point sizes; other sizes scale by 6pt
						switch(l_size)
							{
							case 1:
								l_value = "8pt";
								break;
							case 2:
								l_value = "10pt";
								break;
							case 3:
								l_value = "12pt";
								break;
							case 4:
								l_value = "14pt";
								break;
							case 5:
								l_value = "18pt";
								break;
							case 6:
								l_value = "24pt";
								break;
							case 7:
								l_value = "36pt";
								break;
							default:
								// Size 10 gives 60pt. A non-numeric size has already been skipped
								// above.
								l_value = (l_size * 6) + "pt";
							}
						}
					else if (l_name.equalsIgnoreCase("face"))
						l_name = "family";

					if(!l_name.equalsIgnoreCase("color"))
						l_name = "font-" + l_name;

					l_spanAttrs.add(l_name + ": " + l_value);
					}
				}

			// remove all the old tag attributes
			l_iter = new ArrayList<Object>(l_fontAttrs).iterator();

			// skip tag name; htmlparser return tagname as first attribute
			l_iter.next();
			
			while (l_iter.hasNext())
				{
				Attribute l_attr = (Attribute) l_iter.next();

				if((l_attr != null) && (l_attr.getName() != null))
					p_tag.removeAttribute(l_attr.getName());
				}
				
			String l_styleValue = "";
			l_iter = l_spanAttrs.iterator();
	   
			while (l_iter.hasNext())
				{
				String l_value = (String) l_iter.next();

				if (l_styleValue.length() > 0)
					l_styleValue += "; ";

				l_styleValue += l_value;
				}

			// With no convertible attributes the span gets no style at all. End tags carry none,
			// so "</font>" becomes "</span>".
			if (l_styleValue.length() > 0)
				p_tag.setAttribute("style", l_styleValue);
			}
		}

	private StringBuffer m_filteredHtml = new StringBuffer();
	private Context m_context = null;

	private static boolean m_loaded = false;
	private static Set<String> m_whitelist = null;
	private static Set<String> m_blacklist = null;
	private static Set<String> m_tagAttributeWhitelist = null;

	private static final Pattern AMPERSANDS_NOT_OPENING_ENTITIES = Pattern.compile("&(?![a-zA-Z]{2,7};|#[0-9]{3,5};)");
	private static final Pattern GREATER_THAN = Pattern.compile(">");
	private static final Pattern LESS_THAN = Pattern.compile("<");
	private static final Pattern DOUBLE_QUOTE = Pattern.compile("\"");
	private static final Pattern SINGLE_QUOTE = Pattern.compile("'");
	}
