/* Stand-in for the document server platform: administration of document stores. */
package com.bridelin.storageServer.admin.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;

/** The document stores holding the entries' data. The in-memory server has one. */
public class DocumentStore
{
    private DocumentStore()
    {
    }

    /** @return the names of every document store */
    public static String[] getAllDocumentStoreNames(Context p_context) throws BridelinException
    {
        return new String[] { FileSystem.DOCUMENT_STORE_NAME };
    }
}
