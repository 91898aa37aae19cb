/* Stand-in for the document server platform: the live WebDAV property DAV:owner (principal ID of the entry's owner). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property DAV:owner: principal ID of the entry's owner. Its value comes from the entry itself (see DaslStatement).
 */
public final class OwnerProperty
{
    public static final PropertyDefinition OWNER =
        WebdavPropertyID.define(WebdavPropertyID.DAV_NAMESPACE, "owner", 1 /* string */, true, "principal ID of the entry's owner");

    private OwnerProperty()
    {
    }
}
