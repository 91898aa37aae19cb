/* Stand-in for the learning platform (reached by reflection from the web client): the
   per-thread context, i.e. which virtual installation the current thread works for. */
package blackboard.platform.context;

import blackboard.platform.vxi.data.VirtualInstallation;

public class ContextManager
{
    private final ThreadLocal<VirtualInstallation> m_current = new ThreadLocal<VirtualInstallation>();

    /** Binds the current thread to a virtual installation. */
    public void setContext(VirtualInstallation p_installation)
    {
        m_current.set(p_installation);
    }

    /** @return the virtual installation of the current thread, or null when none was set */
    public VirtualInstallation getVirtualInstallation()
    {
        return m_current.get();
    }

    /** Unbinds the current thread. */
    public void releaseContext()
    {
        m_current.remove();
    }
}
