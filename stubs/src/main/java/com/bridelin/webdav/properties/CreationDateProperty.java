/* Stand-in for the document server platform: the live WebDAV property DAV:creationdate (when the entry was created). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property DAV:creationdate: when the entry was created. Its value comes from the entry itself (see DaslStatement).
 */
public final class CreationDateProperty
{
    public static final PropertyDefinition CREATION_DATE =
        WebdavPropertyID.define(WebdavPropertyID.DAV_NAMESPACE, "creationdate", 5 /* timestamp */, true, "when the entry was created");

    private CreationDateProperty()
    {
    }
}
