/* Stand-in for the document server platform: the server's log (written to System.err). */
package com.bridelin.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server log. Each line carries a message category number (e.g. 42 notification, 51 workflow
 * trace, 52 information, 53 errors) and the caller's location tag. Optional output is switched by
 * JVM system properties: Bridelin.Info (m_bInfo, default true), Bridelin.NotificationTrace
 * (m_bNotificationTrace) and Bridelin.WorkflowTrace (m_bWorkflowTrace); Bridelin.Trace=true turns
 * all traces on.
 */
public class XSSLog
{
    private static final boolean s_allTraces = Boolean.getBoolean("Bridelin.Trace");

    /** true when information messages are wanted */
    public static boolean m_bInfo = !"false".equalsIgnoreCase(System.getProperty("Bridelin.Info"));
    /** true when notification (e-mail) tracing is wanted */
    public static boolean m_bNotificationTrace = s_allTraces || Boolean.getBoolean("Bridelin.NotificationTrace");
    /** true when workflow tracing is wanted */
    public static boolean m_bWorkflowTrace = s_allTraces || Boolean.getBoolean("Bridelin.WorkflowTrace");

    private XSSLog()
    {
    }

    /** Writes one message. */
    public static void log(int p_category, String p_location, String p_message)
    {
        write(p_category, p_location, p_message, null);
    }

    /** Writes an exception with its stack trace. */
    public static void logException(int p_category, String p_location, Throwable p_exception)
    {
        write(p_category, p_location, "Exception", p_exception);
    }

    /** Writes a message and an exception with its stack trace. */
    public static void logException(int p_category, String p_location, String p_message, Throwable p_exception)
    {
        write(p_category, p_location, p_message, p_exception);
    }

    private static void write(int p_category, String p_location, String p_message, Throwable p_exception)
    {
        String l_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        StringBuilder l_line = new StringBuilder();
        l_line.append(l_time).append(" [server ").append(p_category).append("] ").append(p_location).append(": ")
            .append(p_message);
        synchronized (System.err)
        {
            System.err.println(l_line);
            if (p_exception != null)
            {
                p_exception.printStackTrace(System.err);
            }
        }
    }
}
