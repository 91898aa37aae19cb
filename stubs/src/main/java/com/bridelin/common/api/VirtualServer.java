/* Stand-in for the document server platform: the virtual servers (one per settings file). */
package com.bridelin.common.api;

import com.bridelin.storageServer.api.Parameters;

import java.util.HashMap;
import java.util.Map;

/**
 * A virtual server: a separate file space with its own users, reached at its network addresses.
 * The stand-in runs one, the default, named by the setting "server.name" (default "default") and
 * reached at "server.protocol" (http or https, default http), "server.host" and "server.port".
 * Its parameters are the settings "server.param.&lt;name&gt;"; they can be changed at run time.
 */
public class VirtualServer
{
    private static final Object LOCK = new Object();
    private static VirtualServer s_default;

    private final int m_id;
    private final String m_name;
    /** parameters changed at run time; null values stand for removed parameters */
    private final Map<String, String> m_parameters = new HashMap<String, String>();

    private VirtualServer(int p_id, String p_name)
    {
        m_id = p_id;
        m_name = p_name;
    }

    /** @return the virtual server configured in the settings file */
    public static VirtualServer getDefaultVirtualServer()
    {
        synchronized (LOCK)
        {
            if (s_default == null)
            {
                s_default = new VirtualServer(1, Parameters.getSetting("server.name", "default"));
            }
            return s_default;
        }
    }

    /** Internal: the virtual server with this name, or null. */
    public static VirtualServer findVirtualServer(String p_name)
    {
        VirtualServer l_default = getDefaultVirtualServer();
        return l_default.getName().equals(p_name) ? l_default : null;
    }

    /** Internal: the virtual server with this ID, or null. */
    public static VirtualServer findVirtualServer(int p_id)
    {
        VirtualServer l_default = getDefaultVirtualServer();
        return (l_default.getID() == p_id) ? l_default : null;
    }

    /** Internal: every virtual server. */
    public static VirtualServer[] getAllVirtualServers()
    {
        return new VirtualServer[] { getDefaultVirtualServer() };
    }

    /** @return the numeric ID of this virtual server */
    public int getID()
    {
        return m_id;
    }

    /** @return the name of this virtual server */
    public String getName()
    {
        return m_name;
    }

    /** @return the value of the named parameter, or null when it is not set */
    public String getVirtualServerParameter(String p_name)
    {
        synchronized (LOCK)
        {
            if (m_parameters.containsKey(p_name))
            {
                return m_parameters.get(p_name);
            }
        }
        return Parameters.getSetting("server.param." + p_name, null);
    }

    /** Internal: sets (or with null removes) a parameter until the server stops. */
    public void setVirtualServerParameter(String p_name, String p_value)
    {
        synchronized (LOCK)
        {
            m_parameters.put(p_name, p_value);
        }
    }

    /** @return the network addresses this virtual server is reached at (the first is primary) */
    public NetworkAddress[] findAllNetworkAddresses()
    {
        String l_protocol = Parameters.getSetting("server.protocol", "http");
        int l_protocolCode = "https".equalsIgnoreCase(l_protocol.trim())
            ? NetworkAddress.PROTOCOL_HTTPS : NetworkAddress.PROTOCOL_HTTP;
        String l_host = Parameters.getSetting("server.host", "localhost").trim();
        int l_port;
        try
        {
            l_port = Integer.parseInt(Parameters.getSetting("server.port", "8080").trim());
        }
        catch (NumberFormatException l_e)
        {
            l_port = (l_protocolCode == NetworkAddress.PROTOCOL_HTTPS) ? 443 : 80;
        }
        return new NetworkAddress[] { new NetworkAddress(this, l_protocolCode, l_host, l_port, true) };
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof VirtualServer) && ((VirtualServer) p_other).m_id == m_id;
    }

    public int hashCode()
    {
        return m_id;
    }

    public String toString()
    {
        return m_name;
    }
}
