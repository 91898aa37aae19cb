/* Stand-in for the document server platform: in-memory workflow engine (exception of the workflow API). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Thrown when links into a virtual server are needed but the virtual server has no network
 * address to build them with.
 */
public class NoVirtualServerAddressSetException extends WorkflowException
{
    private static final long serialVersionUID = 1L;

    public NoVirtualServerAddressSetException(VirtualServer p_virtualServer)
    {
        super("The virtual server " + (p_virtualServer == null ? "" : p_virtualServer.getName()) + " has no network address set");
        m_virtualServer = p_virtualServer;
    }

    public VirtualServer getVirtualServer()
    {
        return m_virtualServer;
    }

    private final VirtualServer m_virtualServer;
}
