/* Stand-in for the document server platform: the live WebDAV property DAV:getcontentlength (size of the file's content in bytes). */
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property DAV:getcontentlength: size of the file's content in bytes. Its value comes from the entry itself (see DaslStatement).
 */
public final class ContentLengthProperty
{
    public static final PropertyDefinition CONTENT_LENGTH =
        WebdavPropertyID.define(WebdavPropertyID.DAV_NAMESPACE, "getcontentlength", 3 /* long */, true, "size of the file's content in bytes");

    private ContentLengthProperty()
    {
    }
}
