/* Stand-in for the document server platform: translated user interface texts. */
package com.bridelin.common.api;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of one named bundle in one locale. Texts come from a properties resource of the
 * bundle's name on the class path when there is one (java.util.ResourceBundle rules); the server
 * ships none for its own user interface, so a key with no text shows as the key itself.
 * Formatted texts are java.text.MessageFormat patterns; for a key with no text the arguments are
 * shown after the key in brackets ("KEY [a, b]") so that no value is lost.
 */
public class MessageBundle
{
    private final String m_baseName;
    private final Locale m_locale;
    /** true when the bundle was asked for by name and must exist (see getBundleLocale) */
    private final boolean m_required;
    private ResourceBundle m_texts;
    private boolean m_loaded;

    /**
     * Internal (made by MessageUtil and MessageBundleFactory).
     *
     * @param p_baseName resource name of the texts, null for a bundle without texts
     * @param p_locale   the locale of the texts
     * @param p_required true if a missing resource is an error
     */
    public MessageBundle(String p_baseName, Locale p_locale, boolean p_required)
    {
        m_baseName = p_baseName;
        m_locale = (p_locale == null) ? Locale.getDefault() : p_locale;
        m_required = p_required;
    }

    private synchronized ResourceBundle getTexts()
    {
        if (!m_loaded)
        {
            m_loaded = true;
            if (m_baseName != null)
            {
                try
                {
                    m_texts = ResourceBundle.getBundle(m_baseName, m_locale, MessageBundle.class.getClassLoader());
                }
                catch (MissingResourceException l_e)
                {
                    m_texts = null;
                }
            }
        }
        return m_texts;
    }

    /** @return true if the bundle holds a text for the key */
    public boolean containsKey(String p_key)
    {
        ResourceBundle l_texts = getTexts();
        return p_key != null && l_texts != null && l_texts.containsKey(p_key);
    }

    /** @return the text of the key, or the key itself when it has no text ("" for null) */
    public String getString(String p_key)
    {
        if (p_key == null)
        {
            return "";
        }
        if (containsKey(p_key))
        {
            return getTexts().getString(p_key);
        }
        return p_key;
    }

    /** @return the text of the key formatted with one argument */
    public String getFormattedString(String p_key, Object p_arg)
    {
        return getFormattedString(p_key, new Object[] { p_arg });
    }

    /** @return the text of the key as a MessageFormat pattern, formatted with the arguments */
    public String getFormattedString(String p_key, Object[] p_args)
    {
        Object[] l_args = (p_args == null) ? new Object[0] : p_args;
        if (!containsKey(p_key))
        {
            StringBuilder l_ret = new StringBuilder(getString(p_key));
            if (l_args.length > 0)
            {
                l_ret.append(" [");
                for (int l_i = 0; l_i < l_args.length; l_i++)
                {
                    if (l_i > 0)
                    {
                        l_ret.append(", ");
                    }
                    l_ret.append(l_args[l_i]);
                }
                l_ret.append(']');
            }
            return l_ret.toString();
        }
        MessageFormat l_format = new MessageFormat(getString(p_key), m_locale);
        return l_format.format(l_args);
    }

    /** @return the locale the texts are meant for */
    public Locale getLocale()
    {
        return m_locale;
    }

    /**
     * @return the locale of the texts actually found (may be more general than the asked one)
     * @throws MissingResourceException if the bundle was asked for by name and does not exist
     */
    public Locale getBundleLocale()
    {
        ResourceBundle l_texts = getTexts();
        if (l_texts == null)
        {
            if (m_required)
            {
                throw new MissingResourceException("No message bundle " + m_baseName + " for " + m_locale,
                    m_baseName, "");
            }
            return m_locale;
        }
        Locale l_found = l_texts.getLocale();
        // the base resource (no locale suffix) reports the root locale: the texts stand for the asked one
        return (l_found == null || l_found.toString().length() == 0) ? m_locale : l_found;
    }

    /** Internal: the resource name of the texts (null for a bundle without texts). */
    public String getBaseName()
    {
        return m_baseName;
    }
}
