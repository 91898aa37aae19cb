/* Stand-in for the document server platform: in-memory records management. */
package com.bridelin.storageServer.recordsManagement;

import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;

/** Helpers of records management for the server's own components. */
public class RecordsManagementUtil
{
    private RecordsManagementUtil()
    {
    }

    /** @return true when the entry lies in the records-management space ("/records" and below) */
    public static boolean isInRMSpace(FileSystemEntry p_entry)
    {
        return RecordsManager5015.isInRMSpace(p_entry);
    }
}
