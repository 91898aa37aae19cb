/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** The entry is not in a state that allows the operation (e.g. check-out conditions). */
public class EntryConditionsException extends FileSystemEntryException
{
    public EntryConditionsException(com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName, com.bridelin.security.api.Context p_context)
    {
        super(p_virtualServer, p_entryName, p_context);
    }

    public EntryConditionsException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }

    /** Internal: a message plus the entry concerned. */
    public EntryConditionsException(String p_message, com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName,
              com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_virtualServer, p_entryName, p_context);
    }
}
