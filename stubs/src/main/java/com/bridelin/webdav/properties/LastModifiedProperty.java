/* Stand-in for the document server platform: the live WebDAV property DAV:getlastmodified (when the entry was last modified). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property DAV:getlastmodified: when the entry was last modified. Its value comes from the entry itself (see DaslStatement).
 */
public final class LastModifiedProperty
{
    public static final PropertyDefinition LAST_MODIFIED =
        WebdavPropertyID.define(WebdavPropertyID.DAV_NAMESPACE, "getlastmodified", 5 /* timestamp */, true, "when the entry was last modified");

    private LastModifiedProperty()
    {
    }
}
