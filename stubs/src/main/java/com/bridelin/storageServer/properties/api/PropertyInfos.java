/* Stand-in for the document server platform: in-memory property definitions. */
package com.bridelin.storageServer.properties.api;

/**
 * The directory properties that decide the settings of new files. The store reads them from the
 * nearest directory above a new file that has them ("true" or "false"), else uses the default.
 */
public class PropertyInfos
{
    /** Whether new files log their accesses (default false). */
    public static final BooleanPropertyInfo DEFAULT_ACCESS_LOGGING =
        new BooleanPropertyInfo(PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, "XY_DEFAULT_ACCESS_LOGGING", false);

    /** Whether users may change DEFAULT_ACCESS_LOGGING of the directory (default true). */
    public static final BooleanPropertyInfo DEFAULT_ACCESS_LOGGING_WRITEABLE =
        new BooleanPropertyInfo(PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, "XY_DEFAULT_ACCESS_LOGGING_WRITEABLE", true);

    /**
     * Whether new files keep versions (default false, like DEFAULT_ACCESS_LOGGING: the sharing
     * wizard compares both settings with the logging default, and the wiki asks for versions of
     * its page explicitly).
     */
    public static final BooleanPropertyInfo DEFAULT_VERSIONING =
        new BooleanPropertyInfo(PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, "XY_DEFAULT_VERSIONING", false);

    /** Whether users may change DEFAULT_VERSIONING of the directory (default true). */
    public static final BooleanPropertyInfo DEFAULT_VERSIONING_WRITEABLE =
        new BooleanPropertyInfo(PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, "XY_DEFAULT_VERSIONING_WRITEABLE", true);

    private PropertyInfos()
    {
    }
}
