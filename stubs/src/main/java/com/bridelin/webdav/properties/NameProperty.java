/* Stand-in for the document server platform: the live WebDAV property {StorageServer}name (the entry's name within its directory). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property {StorageServer}name: the entry's name within its directory. Its value comes from the entry itself (see DaslStatement).
 */
public final class NameProperty
{
    public static final PropertyDefinition NAME =
        WebdavPropertyID.define(WebdavPropertyID.SERVER_NAMESPACE, "name", 1 /* string */, false, "the entry's name within its directory");

    private NameProperty()
    {
    }
}
