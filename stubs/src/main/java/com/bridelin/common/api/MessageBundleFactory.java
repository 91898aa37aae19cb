/* Stand-in for the document server platform: loads named message bundles. */
package com.bridelin.common.api;

import java.util.Locale;

/**
 * Makes message bundles by resource name and language code. The bundle's texts are the
 * properties resource of that name on the class path (e.g. "com/acme/texts_de.properties" for
 * "com.acme.texts" and "de"); when there is none, reading its locale fails.
 */
public class MessageBundleFactory
{
    private MessageBundleFactory()
    {
    }

    /**
     * @param p_name         resource name of the bundle (dots or slashes)
     * @param p_languageCode "en" or "en_US" style code; null for the JVM's default locale
     */
    public static MessageBundle getMessageBundle(String p_name, String p_languageCode)
    {
        return new MessageBundle(p_name, toLocale(p_languageCode), true);
    }

    /** Internal: "en", "en_US" or "en_US_variant" as a locale; null or "" give the JVM default. */
    public static Locale toLocale(String p_languageCode)
    {
        if (p_languageCode == null || p_languageCode.trim().length() == 0)
        {
            return Locale.getDefault();
        }
        String[] l_parts = p_languageCode.trim().replace('-', '_').split("_", 3);
        if (l_parts.length == 1)
        {
            return new Locale(l_parts[0]);
        }
        if (l_parts.length == 2)
        {
            return new Locale(l_parts[0], l_parts[1]);
        }
        return new Locale(l_parts[0], l_parts[1], l_parts[2]);
    }
}
