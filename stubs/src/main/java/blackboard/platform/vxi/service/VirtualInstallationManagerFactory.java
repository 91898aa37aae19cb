/* Stand-in for the learning platform (reached by reflection from the web client). */
package blackboard.platform.vxi.service;

public class VirtualInstallationManagerFactory
{
    private static final VirtualInstallationManager s_instance = new VirtualInstallationManager();

    private VirtualInstallationManagerFactory()
    {
    }

    public static VirtualInstallationManager getInstance()
    {
        return s_instance;
    }
}
