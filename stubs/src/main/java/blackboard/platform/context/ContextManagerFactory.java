/* Stand-in for the learning platform (reached by reflection from the web client). */
package blackboard.platform.context;

public class ContextManagerFactory
{
    private static final ContextManager s_instance = new ContextManager();

    private ContextManagerFactory()
    {
    }

    public static ContextManager getInstance()
    {
        return s_instance;
    }
}
