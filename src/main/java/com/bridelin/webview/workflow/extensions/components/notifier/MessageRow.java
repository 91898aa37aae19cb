package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;

/**
* <p/>
* A labelled row of a notification message.
* One line displays as the label, a space and the value, followed by &lt;br&gt; or a newline.
*/
public class MessageRow
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/MessageRow.java#1 $");
	}

	private MessageBundle m_messageBundle;

	/** Row label. */
	private String m_label;

	/** Row value. */
	private String m_value;

	/**
	 * Default constructor. Sets everything to empty string.
	 *
	 * @param p_user authenticated user
	 */
	public MessageRow(UserBase p_user)
	{
		// Passes "" for label and value. translate returns a string unchanged when no bundle is
		// set or the key is absent, so an empty row stays empty.
		this(p_user, "", "");
	}

	/**
	 * By-value constructor.<br/>
	 * Translates strings to user's locale.<br/>
	 * If translation fails or resource bundles are unavailable, same strings are used.
	 *
	 * @param p_user  authenticated user
	 * @param p_label message label
	 * @param p_value message value
	 */
	public MessageRow(UserBase p_user, String p_label, String p_value)
	{
		// With a null user no bundle is loaded, and label and value are kept exactly as given.
		if (p_user != null)
		{
			try
			{
				m_messageBundle = MessageUtil.getUserMessageBundle(p_user);
			}
			catch (BridelinException l_xe)
			{
				// A bundle lookup failure is logged and not rethrown, so the row is still built
				// with untranslated strings.
				XSSLog.logException(53, "MessageRow:37", l_xe);
				m_messageBundle = null;
			}
		}
		set(translate(p_label), translate(p_value));
	}

	/**
	 * Returns the label and value, separated by a space, followed by &lt;br&gt; or a newline.
	 * <p>
	 * If the value is empty and <code>displayMessageRowWhenValueIsEmpty()</code> is <code>false</code>, <code>""</code> is returned.
	 *
	 * @param p_html <code>true</code> if string should be html-safe; <code>false</code> otherwise
	 * @return the row string
	 */
	public String getRowString(boolean p_html)
	{
		// m_value is never null here, because set turns null into "". So this test also covers a
		// null value passed to the constructor.
		if (displayMessageRowWhenValueIsEmpty() == false && "".equals(m_value))
		{
			return "";
		}
		StringBuffer l_sb = new StringBuffer();
		if (p_html)
		{
			// Label and value are escaped separately, while the "<br>" separator is added
			// unescaped so it still acts as markup.
			l_sb.append(ServletUtil.makeHtmlSafe(m_label))
					.append(" ")
					.append(ServletUtil.makeHtmlSafe(m_value))
					.append("<br>");
		}
		else
		{
			l_sb.append(m_label)
					.append(" ")
					.append(m_value)
					.append("\n");
		}
		return l_sb.toString();
	}

	/**
	 * Returns the label for this message row.
	 *
	 * @return the label for this message row
	 */
	protected final String getLabel()
	{
		return m_label;
	}

	/**
	 * Returns the value for this message row.
	 *
	 * @return the value for this message row
	 */
	protected final String getValue()
	{
		return m_value;
	}

	/**
	 * Set a new label and value.
	 *
	 * @param p_label label
	 * @param p_value value
	 */
	protected final void set(String p_label, String p_value)
	{
		// Null label or value is stored as "", so getRowString never appends the text "null".
		m_label = (p_label == null ? "" : p_label);
		m_value = (p_value == null ? "" : p_value);
	}

	/**
	 * Translate string to user's locale.<br/>
	 * If the key is not found or resource bundles are unavailable, same string is used.
	 *
	 * @param p_value string to translate
	 * @return translated string
	 */
	protected final String translate(String p_value)
	{
		if (m_messageBundle != null)
		{
			// Only strings present as keys are translated. Any other string, such as an already
			// readable value, passes through unchanged.
			if (m_messageBundle.containsKey(p_value))
			{
				return DocflowDispatcher.customTrans(m_messageBundle, p_value, null);
			}
		}
		else
		{
			return p_value;
		}
		return p_value;
	}

	/**
	 * Indicates that this message row should be displayed even if the value is empty.
	 * By default, this method returns <code>true</code>.
	 * <p/>
	 * Subclasses can override this method to selectively turn off messageRows that would otherwise be empty.
	 *
	 * @return true by default
	 */
	protected boolean displayMessageRowWhenValueIsEmpty()
	{
		// Subclasses return false to make getRowString return "" for rows whose value is empty.
		return true;
	}
}
