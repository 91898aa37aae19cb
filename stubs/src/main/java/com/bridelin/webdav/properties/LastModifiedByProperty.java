/* Stand-in for the document server platform: the live WebDAV property {StorageServer}lastmodifiedby (principal ID of the entry's last modifier). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property {StorageServer}lastmodifiedby: principal ID of the entry's last modifier. Its value comes from the entry itself (see DaslStatement).
 */
public final class LastModifiedByProperty
{
    public static final PropertyDefinition LAST_MODIFIED_BY =
        WebdavPropertyID.define(WebdavPropertyID.SERVER_NAMESPACE, "lastmodifiedby", 1 /* string */, true, "principal ID of the entry's last modifier");

    private LastModifiedByProperty()
    {
    }
}
