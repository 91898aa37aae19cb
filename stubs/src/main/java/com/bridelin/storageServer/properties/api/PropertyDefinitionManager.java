/* Stand-in for the document server platform: in-memory property definitions. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.UnsupportedPropertyException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The registry of property definitions, by namespace and name. The server's own definitions
 * (namespace {@link #STORAGE_SERVER_NAMESPACE}: trash data and directory defaults) exist from the
 * start; others are made with createPropertyDefinition and live until the JVM stops.
 */
public class PropertyDefinitionManager
{
    /** Internal: the namespace of the server's own properties. */
    public static final String STORAGE_SERVER_NAMESPACE = "http://www.bridelin.com/namespaces/StorageServer";
    /** Internal: the namespace of custom properties, which also holds the users' saved searches. */
    public static final String CUSTOM_NAMESPACE = "http://www.bridelin.com/namespaces/custom/";

    private static final Object LOCK = new Object();
    private static final Map<String, PropertyDefinition> s_definitions = new LinkedHashMap<String, PropertyDefinition>();

    static
    {
        // trash data the store writes on entries it moves to a trash can
        define("XY_TRASH_DATE", PropertyDefinition.TIMESTAMP, "When the entry was moved to the trash can");
        define("XY_TRASH_ORIGINAL_OWNER", PropertyDefinition.STRING, "Owner of the entry before it was moved to the trash can");
        define("XY_TRASH_DELETED_BY", PropertyDefinition.STRING, "Principal that moved the entry to the trash can");
        define("XY_TRASH_ORGINAL_PERMISSIONS", PropertyDefinition.SHORT_STRING_ARRAY, "Access control entries before the move to the trash can");
        define("XY_TRASH_OVERWRITTEN_FILES_DIRNAME", PropertyDefinition.STRING, "Trash can subdirectory holding overwritten files");
        // directory defaults for new files (see PropertyInfos), stored as "true" or "false"
        define(PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName(), PropertyDefinition.SHORT_STRING, "Access logging of new files");
        define(PropertyInfos.DEFAULT_ACCESS_LOGGING_WRITEABLE.getPropertyName(), PropertyDefinition.SHORT_STRING, "Whether users may change the access logging default");
        define(PropertyInfos.DEFAULT_VERSIONING.getPropertyName(), PropertyDefinition.SHORT_STRING, "Versioning of new files");
        define(PropertyInfos.DEFAULT_VERSIONING_WRITEABLE.getPropertyName(), PropertyDefinition.SHORT_STRING, "Whether users may change the versioning default");
        // the e-mail addresses a user has sent notifications to (kept on the user, offered again)
        s_definitions.put(key("http://www.bridelin.com/namespaces/custom/", "XY_USER_EMAIL_AUTO_COMPLETE"),
                          new PropertyDefinition("http://www.bridelin.com/namespaces/custom/", "XY_USER_EMAIL_AUTO_COMPLETE",
                                                 PropertyDefinition.SHORT_STRING_ARRAY, false, true, true, false, false,
                                                 false, "E-mail addresses the user has notified"));
        // each user's last search and saved searches (DASL text), kept on the user
        s_definitions.put(key(CUSTOM_NAMESPACE, "LastSearch"), new PropertyDefinition(CUSTOM_NAMESPACE, "LastSearch",
            PropertyDefinition.STRING, false, true, true, false, true, true, "The user's last search"));
        s_definitions.put(key(CUSTOM_NAMESPACE, "SavedSearches"), new PropertyDefinition(CUSTOM_NAMESPACE, "SavedSearches",
            PropertyDefinition.STRING_ARRAY, false, true, true, false, true, true, "The user's saved searches, each followed by [name]"));
    }

    private PropertyDefinitionManager()
    {
    }

    private static void define(String p_name, int p_datatype, String p_description)
    {
        s_definitions.put(key(STORAGE_SERVER_NAMESPACE, p_name),
                          new PropertyDefinition(STORAGE_SERVER_NAMESPACE, p_name, p_datatype, false, true, false, false,
                                                 true, true, p_description));
    }

    private static String key(String p_namespace, String p_name)
    {
        return p_namespace + "\u0000" + p_name;
    }

    /** @return the definition with that namespace and name, or null */
    public static PropertyDefinition findPropertyDefinition(String p_namespace, String p_name, Context p_context)
        throws BridelinException
    {
        if (p_namespace == null || p_name == null)
        {
            return null;
        }
        synchronized (LOCK)
        {
            return s_definitions.get(key(p_namespace, p_name));
        }
    }

    /**
     * Makes a definition.
     *
     * @param p_datatype one of the PropertyDefinition datatype codes
     * @param p_isSystem marks a definition the server uses itself
     * @throws DuplicatePropertyException when the namespace already has a definition of that name
     * @throws UnsupportedPropertyException for an unknown datatype
     * @throws PropertyException for an empty namespace or name
     */
    public static PropertyDefinition createPropertyDefinition(String p_namespace, String p_name, int p_datatype,
                                                              boolean p_isVersioned, boolean p_isReadable,
                                                              boolean p_isWriteable, boolean p_isCaseSensitive,
                                                              boolean p_isProtected, boolean p_isSystem,
                                                              String p_description, Context p_context)
        throws BridelinException
    {
        if (p_namespace == null || p_namespace.length() == 0 || p_name == null || p_name.trim().length() == 0)
        {
            throw new PropertyException("A property definition needs a namespace and a name", p_context);
        }
        if (p_datatype < PropertyDefinition.STRING || p_datatype > PropertyDefinition.BIGDECIMAL_ARRAY)
        {
            throw new UnsupportedPropertyException("Unknown property datatype " + p_datatype, p_context);
        }
        final String l_key = key(p_namespace, p_name);
        final PropertyDefinition l_def = new PropertyDefinition(p_namespace, p_name, p_datatype, p_isVersioned, p_isReadable,
                                                                p_isWriteable, p_isCaseSensitive, p_isProtected, p_isSystem,
                                                                p_description);
        synchronized (LOCK)
        {
            if (s_definitions.containsKey(l_key))
            {
                throw new DuplicatePropertyException("Property definition " + p_namespace + p_name + " exists already", p_context);
            }
            s_definitions.put(l_key, l_def);
        }
        ContextImpl.registerUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (s_definitions.get(l_key) == l_def)
                    {
                        s_definitions.remove(l_key);
                    }
                }
            }
        });
        return l_def;
    }

    /**
     * Finds definitions by name and namespace patterns, in which "%" and "*" match any run of
     * characters and "_" and "?" one character. The result is sorted by namespace and name.
     *
     * @param p_includeReadOnly false leaves out definitions clients may not write
     * @param p_includeProtected false leaves out protected definitions
     */
    public static PropertyDefinition[] searchForPropertyDefinitions(String p_namePattern, String p_namespacePattern,
                                                                    boolean p_includeReadOnly, boolean p_includeProtected,
                                                                    Context p_context)
        throws BridelinException
    {
        Pattern l_name = toPattern(p_namePattern);
        Pattern l_namespace = toPattern(p_namespacePattern);
        List<PropertyDefinition> l_ret = new ArrayList<PropertyDefinition>();
        synchronized (LOCK)
        {
            for (PropertyDefinition l_def : s_definitions.values())
            {
                if (!l_name.matcher(l_def.getPropertyName()).matches()
                    || !l_namespace.matcher(l_def.getPropertyNamespaceName()).matches())
                {
                    continue;
                }
                if ((!p_includeReadOnly && !l_def.isWriteable()) || (!p_includeProtected && l_def.isProtected()))
                {
                    continue;
                }
                l_ret.add(l_def);
            }
        }
        java.util.Collections.sort(l_ret, new java.util.Comparator<PropertyDefinition>()
        {
            public int compare(PropertyDefinition p_a, PropertyDefinition p_b)
            {
                int l_c = p_a.getPropertyNamespaceName().compareTo(p_b.getPropertyNamespaceName());
                return (l_c != 0) ? l_c : p_a.getPropertyName().compareTo(p_b.getPropertyName());
            }
        });
        return l_ret.toArray(new PropertyDefinition[l_ret.size()]);
    }

    private static Pattern toPattern(String p_pattern)
    {
        if (p_pattern == null)
        {
            return Pattern.compile(".*", Pattern.DOTALL);
        }
        StringBuilder l_re = new StringBuilder();
        StringBuilder l_literal = new StringBuilder();
        for (int i = 0; i < p_pattern.length(); i++)
        {
            char l_c = p_pattern.charAt(i);
            if (l_c == '%' || l_c == '*' || l_c == '_' || l_c == '?')
            {
                if (l_literal.length() > 0)
                {
                    l_re.append(Pattern.quote(l_literal.toString()));
                    l_literal.setLength(0);
                }
                l_re.append((l_c == '%' || l_c == '*') ? ".*" : ".");
            }
            else
            {
                l_literal.append(l_c);
            }
        }
        if (l_literal.length() > 0)
        {
            l_re.append(Pattern.quote(l_literal.toString()));
        }
        return Pattern.compile(l_re.toString(), Pattern.DOTALL);
    }
}
