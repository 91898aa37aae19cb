/* Stand-in for the document server platform: the live WebDAV property {StorageServer}createdby (principal ID of the entry's creator). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property {StorageServer}createdby: principal ID of the entry's creator. Its value comes from the entry itself (see DaslStatement).
 */
public final class CreatedByProperty
{
    public static final PropertyDefinition CREATED_BY =
        WebdavPropertyID.define(WebdavPropertyID.SERVER_NAMESPACE, "createdby", 1 /* string */, true, "principal ID of the entry's creator");

    private CreatedByProperty()
    {
    }
}
