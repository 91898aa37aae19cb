/* Stand-in for the document server platform: the registry of loaded classes' version strings. */
package com.bridelin.common.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Every platform and plug-in class registers its source revision string ("$Id: ... $") when it
 * is loaded, so support can see which file revisions are running.
 */
public class ClassVersionCache
{
    private static final Set<String> s_versions = new LinkedHashSet<String>();

    private ClassVersionCache()
    {
    }

    /** Records the revision string of a class; registering the same string again is harmless. */
    public static void addClass(String p_versionString)
    {
        if (p_versionString == null)
        {
            return;
        }
        synchronized (s_versions)
        {
            s_versions.add(p_versionString);
        }
    }

    /** Internal: the revision strings registered so far, in registration order. */
    public static List<String> getVersions()
    {
        synchronized (s_versions)
        {
            return new ArrayList<String>(s_versions);
        }
    }
}
