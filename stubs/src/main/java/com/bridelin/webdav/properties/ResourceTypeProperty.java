/* Stand-in for the document server platform: the live WebDAV property DAV:resourcetype (collection for directories, empty for files). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property DAV:resourcetype: collection for directories, empty for files. Its value comes from the entry itself (see DaslStatement).
 */
public final class ResourceTypeProperty
{
    public static final PropertyDefinition RESOURCE_TYPE =
        WebdavPropertyID.define(WebdavPropertyID.DAV_NAMESPACE, "resourcetype", 1 /* string */, true, "collection for directories, empty for files");

    private ResourceTypeProperty()
    {
    }
}
