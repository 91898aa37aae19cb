/* Stand-in for the document server platform: the live WebDAV property DAV:displayname (the entry's name within its directory). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property DAV:displayname: the entry's name within its directory. Its value comes from the entry itself (see DaslStatement).
 */
public final class DisplayNameProperty
{
    public static final PropertyDefinition DISPLAY_NAME =
        WebdavPropertyID.define(WebdavPropertyID.DAV_NAMESPACE, "displayname", 1 /* string */, false, "the entry's name within its directory");

    private DisplayNameProperty()
    {
    }
}
