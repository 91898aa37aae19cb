/* Stand-in for the document server platform: the user interface languages the server offers. */
package com.bridelin.common.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A language users may choose, named by its ISO 639 code ("en"). The offered languages are the
 * comma separated codes of the setting "languages" (default "en").
 */
public class Language
{
    private final String m_name;

    private Language(String p_name)
    {
        m_name = p_name;
    }

    /** @return the language code, e.g. "en" */
    public String getName()
    {
        return m_name;
    }

    /** Internal: the language as a Java locale. */
    public Locale getLocale()
    {
        return new Locale(m_name);
    }

    /** @return the languages the server offers, in the order of the settings */
    public static Language[] getAllLanguages(Context p_context) throws BridelinException
    {
        String l_setting = Parameters.getSetting("languages", "en");
        List<Language> l_ret = new ArrayList<Language>();
        for (String l_code : l_setting.split(","))
        {
            String l_trimmed = l_code.trim();
            if (l_trimmed.length() > 0)
            {
                l_ret.add(new Language(l_trimmed));
            }
        }
        return l_ret.toArray(new Language[l_ret.size()]);
    }

    public String toString()
    {
        return m_name;
    }
}
