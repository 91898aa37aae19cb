/* Stand-in for the document server platform: a typed-in date could not be read. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.MessageBundle;

/**
 * Raised when a date the user typed is not a valid date in their date format.
 */
public class WUIInvalidCalendarDateException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    private final String m_messageKey;
    private final String m_input;

    /**
     * @param p_message    technical description
     * @param p_messageKey key of the text for the user (e.g. "INVALID_DATE_FORMAT")
     * @param p_input      what the user typed
     * @param p_cause      the parse failure
     */
    public WUIInvalidCalendarDateException(String p_message, String p_messageKey, String p_input, Throwable p_cause)
    {
        super(p_message, p_cause);
        m_messageKey = p_messageKey;
        m_input = p_input;
    }

    /** Internal: the key of the text for the user. */
    public String getMessageKey()
    {
        return m_messageKey;
    }

    /** Internal: what the user typed. */
    public String getInput()
    {
        return m_input;
    }

    /** Internal: the text for the user, the key's text formatted with the input. */
    public String getMessage(MessageBundle p_bundle)
    {
        return p_bundle.getFormattedString(m_messageKey, m_input);
    }
}
