/* Stand-in for the learning platform (reached by reflection from the web client): knows the
   virtual installations. */
package blackboard.platform.vxi.service;

import blackboard.platform.vxi.data.VirtualInstallation;

/**
 * The stand-in has one virtual installation, "default" (override with the JVM system property
 * blackboard.vi.default).
 */
public class VirtualInstallationManager
{
    private final VirtualInstallation m_default =
        new VirtualInstallation(System.getProperty("blackboard.vi.default", "default"));

    /** @return the installation used when none is named */
    public VirtualInstallation getDefaultVirtualInstallation()
    {
        return m_default;
    }
}
