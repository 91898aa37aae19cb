/* Stand-in for the learning platform (reached by reflection from the web client): a virtual
   installation, i.e. one tenant of the learning platform with its own database. */
package blackboard.platform.vxi.data;

public class VirtualInstallation
{
    private final String m_id;

    /** @param p_id the installation's ID; its database is named after it */
    public VirtualInstallation(String p_id)
    {
        m_id = p_id;
    }

    public String getId()
    {
        return m_id;
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof VirtualInstallation) && ((VirtualInstallation) p_other).m_id.equals(m_id);
    }

    public int hashCode()
    {
        return m_id.hashCode();
    }

    public String toString()
    {
        return m_id;
    }
}
