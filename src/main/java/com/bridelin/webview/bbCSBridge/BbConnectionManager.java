package com.bridelin.webview.bbCSBridge;

import com.bridelin.common.api.ClassVersionCache;

import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * Provides an interface to the blackboard ConnectionManager class. DB connections are obtained from
 * within a container-supplied connection pool through reflection, so the Blackboard classes are not a compile-time dependency.
 */
public class BbConnectionManager {

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/bbCSBridge/BbConnectionManager.java#1 $"); //$NON-NLS-1$
  }

  /**
   * Gets a connection from within a container-supplied connection pool. The context is first set to the
   * default virtual installation.
   * 
   * @return a pooled DB connection
   * @throws Exception on failed connections.
   */
  public static Connection getConnection() throws Exception {

    // get the context manager
    Method getInstanceMethod1 = Class.forName("blackboard.platform.context.ContextManagerFactory").getMethod("getInstance");
    // Static factory method, so the target is null; any failure surfaces as a reflective exception
    // from invoke.
    Object l_contextManager = getInstanceMethod1.invoke(null);

    // get the default VI
    Method getInstanceMethod2 = Class.forName("blackboard.platform.vxi.service.VirtualInstallationManagerFactory").getMethod("getInstance");
    Object l_virtualInstallationManager = getInstanceMethod2.invoke(null);
    // The method is looked up on the runtime class of the manager instance, not on an interface,
    // so it must be public on that class.
    Method getDefaultVirtualInstallationMethod = l_virtualInstallationManager.getClass().getMethod("getDefaultVirtualInstallation");
    Object l_virtualInstallation = getDefaultVirtualInstallationMethod.invoke(l_virtualInstallationManager);

    // set the context
    Method setContextMethod = l_contextManager.getClass().getMethod("setContext", Class.forName("blackboard.platform.vxi.data.VirtualInstallation"));
    // The context must be set to the default virtual installation before the connection is
    // requested; otherwise the default connection has no installation to bind to.
    setContextMethod.invoke(l_contextManager, l_virtualInstallation);

    // get the default connection
    Method getDefaultConnectionMethod = Class.forName("blackboard.db.ConnectionManager").getMethod("getDefaultConnection");
    // The caller owns this connection and must hand it back through releaseConnection, not close
    // it directly.
    return (Connection) getDefaultConnectionMethod.invoke(null);
  }

  /**
   * Releases a DB connection from the container-supplied connection pool.
   * 
   * @param p_conn
   *          the pooled connection to release
   * @throws Exception on failures.
   */
  public static void releaseConnection(Connection p_conn) throws Exception {

    // Release goes through the same pool class that supplied the connection; the class and method
    // are looked up again on every call.
    Method releaseDefaultConnectionMethod = Class.forName("blackboard.db.ConnectionManager").getMethod("releaseDefaultConnection", Connection.class);
    releaseDefaultConnectionMethod.invoke(null, p_conn);
  }

}
