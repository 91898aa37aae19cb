/* Stand-in for the document server platform: the message bundles of the web user interface. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.Language;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Hands out the web user interface's message bundle (resource {@link #WEBUI_BUNDLE}; the server
 * ships no texts for it, so keys show as themselves) in the language of a user, of a request or
 * the server's default language.
 */
public class MessageUtil
{
    /** Resource name of the web user interface's texts. */
    public static final String WEBUI_BUNDLE = "com.bridelin.webui.WebuiMessages";

    private MessageUtil()
    {
    }

    /** @return the bundle in the server's default language */
    public static MessageBundle getDefaultMessageBundle()
    {
        return getMessageBundle(Parameters.getDefaultLanguage());
    }

    /**
     * @return the bundle in the first language of the request's Accept-Language header that the
     *         server offers, else in the server's default language
     */
    public static MessageBundle getDefaultMessageBundle(HttpServletRequest p_req)
    {
        if (p_req != null && p_req.getHeader("Accept-Language") != null)
        {
            try
            {
                Language[] l_offered = Language.getAllLanguages(null);
                for (Enumeration<?> l_locales = p_req.getLocales(); l_locales.hasMoreElements();)
                {
                    Locale l_wanted = (Locale) l_locales.nextElement();
                    for (Language l_language : l_offered)
                    {
                        if (l_language.getName().equalsIgnoreCase(l_wanted.getLanguage()))
                        {
                            return getMessageBundle(l_language.getName());
                        }
                    }
                }
            }
            catch (BridelinException l_e)
            {
                WebuiLog.logError("MessageUtil:request", "Cannot read the offered languages", l_e);
            }
        }
        return getDefaultMessageBundle();
    }

    /** @return the bundle in the given language ("en", "en_US"); null gives the default language */
    public static MessageBundle getMessageBundle(String p_languageCode)
    {
        String l_code = (p_languageCode == null || p_languageCode.length() == 0) ? Parameters.getDefaultLanguage() : p_languageCode;
        return new MessageBundle(WEBUI_BUNDLE, MessageBundleFactory.toLocale(l_code), false);
    }

    /** @return the bundle in the user's language (the default language when the user has none) */
    public static MessageBundle getUserMessageBundle(UserBase p_user) throws BridelinException
    {
        return getMessageBundle((p_user == null) ? null : p_user.getLanguageCode());
    }
}
