/* Stand-in for the document server platform: the web user interface's log (System.err). */
package com.bridelin.webui;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log of the web user interface, written to System.err with the caller's location tag. Trace
 * output is written only when m_bTraceOn is true, which it is when the JVM system property
 * Bridelin.Trace is "true".
 */
public class WebuiLog
{
    /** true when trace messages are wanted */
    public static boolean m_bTraceOn = Boolean.getBoolean("Bridelin.Trace");

    private WebuiLog()
    {
    }

    public static void logError(String p_location, String p_message)
    {
        write("ERROR", p_location, p_message, null);
    }

    public static void logError(String p_location, String p_message, Throwable p_exception)
    {
        write("ERROR", p_location, p_message, p_exception);
    }

    public static void logInfo(String p_location, String p_message)
    {
        write("INFO", p_location, p_message, null);
    }

    public static void logInfo(String p_location, String p_message, Throwable p_exception)
    {
        write("INFO", p_location, p_message, p_exception);
    }

    /** Writes the message only when tracing is on. */
    public static void logTrace(String p_location, String p_message)
    {
        if (m_bTraceOn)
        {
            write("TRACE", p_location, p_message, null);
        }
    }

    private static void write(String p_level, String p_location, String p_message, Throwable p_exception)
    {
        String l_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        synchronized (System.err)
        {
            System.err.println(l_time + " [webui " + p_level + "] " + p_location + ": " + p_message);
            if (p_exception != null)
            {
                p_exception.printStackTrace(System.err);
            }
        }
    }
}
