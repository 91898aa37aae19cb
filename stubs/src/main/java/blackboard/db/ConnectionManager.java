/* Stand-in for the learning platform (reached by reflection from the web client): database
   connections of the current virtual installation, from an in-memory database. */
package blackboard.db;

import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Hands out connections to the database of the virtual installation the current thread is bound
 * to (ContextManager.setContext). Each installation has its own in-memory H2 database
 * "jdbc:h2:mem:bb_&lt;installation&gt;" that lives as long as the JVM. Connections are handed back
 * with {@link #releaseDefaultConnection(Connection)}, which closes them.
 */
public class ConnectionManager
{
    private static final Set<Connection> s_open = Collections.synchronizedSet(
        Collections.newSetFromMap(new IdentityHashMap<Connection, Boolean>()));

    private ConnectionManager()
    {
    }

    /**
     * @return a new connection to the current installation's database
     * @throws IllegalStateException when the thread is bound to no installation
     */
    public static Connection getDefaultConnection() throws SQLException
    {
        VirtualInstallation l_installation = ContextManagerFactory.getInstance().getVirtualInstallation();
        if (l_installation == null)
        {
            throw new IllegalStateException("No virtual installation is set for this thread");
        }
        String l_name = l_installation.getId().replaceAll("[^A-Za-z0-9_]", "_");
        Connection l_conn = DriverManager.getConnection("jdbc:h2:mem:bb_" + l_name + ";DB_CLOSE_DELAY=-1", "sa", "");
        s_open.add(l_conn);
        return l_conn;
    }

    /** Gives a connection back (closes it); null and connections given back before are ignored. */
    public static void releaseDefaultConnection(Connection p_conn) throws SQLException
    {
        if (p_conn != null && s_open.remove(p_conn))
        {
            p_conn.close();
        }
    }
}
