/* Stand-in for the document server platform: the live WebDAV property DAV:getcontenttype (MIME type of the file's content). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property DAV:getcontenttype: MIME type of the file's content. Its value comes from the entry itself (see DaslStatement).
 */
public final class GetContentTypeProperty
{
    public static final PropertyDefinition GET_CONTENT_TYPE =
        WebdavPropertyID.define(WebdavPropertyID.DAV_NAMESPACE, "getcontenttype", 1 /* string */, false, "MIME type of the file's content");

    private GetContentTypeProperty()
    {
    }
}
