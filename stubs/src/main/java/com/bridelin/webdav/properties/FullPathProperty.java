/* Stand-in for the document server platform: the live WebDAV property {StorageServer}fullpath (the entry's full name). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property {StorageServer}fullpath: the entry's full name. Its value comes from the entry itself (see DaslStatement).
 */
public final class FullPathProperty
{
    public static final PropertyDefinition FULL_PATH =
        WebdavPropertyID.define(WebdavPropertyID.SERVER_NAMESPACE, "fullpath", 1 /* string */, true, "the entry's full name");

    private FullPathProperty()
    {
    }
}
