/* Stand-in for the document server platform: the live WebDAV property {StorageServer}documentclass
   (the name of an entry's document class). */
package com.bridelin.webdav.properties;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property {StorageServer}documentclass: the name of the entry's document class
 * (FileSystemEntry.getDocumentClass()), undefined for an unclassified entry.
 */
public final class DocumentClassProperty
{
    public static final WebdavPropertyID DOCUMENTCLASS_PROPERTY_ID =
        new WebdavPropertyID(WebdavPropertyID.SERVER_NAMESPACE, "documentclass");

    private static final PropertyDefinition DOCUMENTCLASS_DEFINITION =
        WebdavPropertyID.define(DOCUMENTCLASS_PROPERTY_ID.getNamespaceName(), DOCUMENTCLASS_PROPERTY_ID.getPropertyName(),
                                1 /* string */, true, "the name of the entry's document class");

    private DocumentClassProperty()
    {
    }

    /**
     * @return the definition of the document class property (the same on every virtual server)
     */
    public static PropertyDefinition getDocumentClassPropertyDefinition(VirtualServer p_virtualServer, Context p_context)
    {
        return DOCUMENTCLASS_DEFINITION;
    }
}
