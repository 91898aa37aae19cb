/* Stand-in for the document server platform: the live WebDAV property {StorageServer}Tags (an
   entry's tags). */
package com.bridelin.webdav.properties;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * The live property {StorageServer}Tags: the entry's tags (FileSystemEntry.getTags()), a
 * multi-valued short string property. DASL searches test it with some-eq.
 */
public final class TagsProperty
{
    public static final WebdavPropertyID TAGS_PROPERTY_ID = new WebdavPropertyID(WebdavPropertyID.SERVER_NAMESPACE, "Tags");

    private static final PropertyDefinition TAGS_DEFINITION =
        WebdavPropertyID.define(TAGS_PROPERTY_ID.getNamespaceName(), TAGS_PROPERTY_ID.getPropertyName(), 10 /* short string array */,
                                false, "the entry's tags");

    private TagsProperty()
    {
    }

    /**
     * @return the definition of the tags property (the same for every context)
     */
    public static PropertyDefinition getTagsDefinition(Context p_context)
    {
        return TAGS_DEFINITION;
    }
}
