/* Stand-in for the document server platform: in-memory records management (audit events). */
package com.bridelin.storageServer.api.recordsManagement.records5015.events;

import com.bridelin.common.api.VirtualServer;

/** A user searched the records-management space for record categories. */
public class SearchForRecordCategoriesEvent extends RecordsSearchEvent
{
    public SearchForRecordCategoriesEvent(String p_searchFrom, String p_dasl, VirtualServer p_virtualServer)
    {
        super(p_searchFrom, p_dasl, p_virtualServer);
    }

    @Override
    protected String getEventName()
    {
        return "SEARCH_FOR_RECORD_CATEGORIES";
    }
}
