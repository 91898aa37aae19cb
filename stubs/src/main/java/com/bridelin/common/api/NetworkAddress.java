/* Stand-in for the document server platform: an address a virtual server is reached at. */
package com.bridelin.common.api;

import com.bridelin.security.api.Context;

import javax.servlet.http.HttpServletRequest;

/**
 * Protocol, host and port under which a virtual server answers.
 */
public class NetworkAddress
{
    /** protocol code of plain HTTP */
    public static final int PROTOCOL_HTTP = 0;
    /** protocol code of HTTPS */
    public static final int PROTOCOL_HTTPS = 1;

    private final VirtualServer m_virtualServer;
    private final int m_protocol;
    private final String m_host;
    private final int m_port;
    private final boolean m_primary;

    /** Internal: made by VirtualServer.findAllNetworkAddresses. */
    NetworkAddress(VirtualServer p_virtualServer, int p_protocol, String p_host, int p_port, boolean p_primary)
    {
        m_virtualServer = p_virtualServer;
        m_protocol = p_protocol;
        m_host = p_host;
        m_port = p_port;
        m_primary = p_primary;
    }

    /** @return {@link #PROTOCOL_HTTP} or {@link #PROTOCOL_HTTPS} */
    public int getProtocol()
    {
        return m_protocol;
    }

    public String getHost()
    {
        return m_host;
    }

    public int getPort()
    {
        return m_port;
    }

    /** @return true for the address links to the virtual server are built with */
    public boolean isPrimary(Context p_context)
    {
        return m_primary;
    }

    /** Internal: the virtual server of this address. */
    public VirtualServer getVirtualServer()
    {
        return m_virtualServer;
    }

    /** Internal: "http://host:port" (the port is left out when it is the protocol's default). */
    public String getBaseURL()
    {
        boolean l_https = (m_protocol == PROTOCOL_HTTPS);
        StringBuilder l_ret = new StringBuilder(l_https ? "https://" : "http://").append(m_host);
        if (m_port > 0 && m_port != (l_https ? 443 : 80))
        {
            l_ret.append(':').append(m_port);
        }
        return l_ret.toString();
    }

    /**
     * @return the virtual server whose address matches the request's host and port; when none
     *         matches (e.g. the server is reached under another name) the default virtual server
     */
    public static VirtualServer findVirtualServer(HttpServletRequest p_req)
    {
        VirtualServer[] l_servers = VirtualServer.getAllVirtualServers();
        if (p_req != null)
        {
            for (VirtualServer l_vs : l_servers)
            {
                for (NetworkAddress l_address : l_vs.findAllNetworkAddresses())
                {
                    if (l_address.getHost().equalsIgnoreCase(p_req.getServerName())
                        && l_address.getPort() == p_req.getServerPort())
                    {
                        return l_vs;
                    }
                }
            }
            for (VirtualServer l_vs : l_servers)
            {
                for (NetworkAddress l_address : l_vs.findAllNetworkAddresses())
                {
                    if (l_address.getHost().equalsIgnoreCase(p_req.getServerName()))
                    {
                        return l_vs;
                    }
                }
            }
        }
        return VirtualServer.getDefaultVirtualServer();
    }

    public String toString()
    {
        return getBaseURL();
    }
}
