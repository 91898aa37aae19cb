/* Stand-in for the document server platform: a search form was filled in wrongly. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.MessageBundle;

/**
 * Raised when a search input cannot be used (an invalid number or date, an empty group ...). It
 * carries a message key and its arguments, so the user can be told in their language.
 */
public class SearchInputException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    private final String m_messageKey;
    private final String[] m_args;

    public SearchInputException(String p_location, String p_messageKey)
    {
        this(p_location, p_messageKey, null);
    }

    public SearchInputException(String p_location, String p_messageKey, String[] p_args)
    {
        super(p_location + ": " + p_messageKey);
        m_messageKey = p_messageKey;
        m_args = (p_args == null) ? new String[0] : p_args.clone();
    }

    /** @return the text for the user: the key's text formatted with the arguments */
    public String getMessage(MessageBundle p_bundle)
    {
        if (p_bundle == null)
        {
            return getMessage();
        }
        return (m_args.length == 0) ? p_bundle.getString(m_messageKey) : p_bundle.getFormattedString(m_messageKey, m_args);
    }

    /** Internal: the message key. */
    public String getMessageKey()
    {
        return m_messageKey;
    }

    /** Internal: the message arguments. */
    public String[] getArgs()
    {
        return m_args.clone();
    }
}
