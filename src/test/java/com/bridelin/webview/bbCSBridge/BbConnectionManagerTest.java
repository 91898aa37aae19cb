/*
 * Checks that the bridge's connection helper hands out connections to one shared database and
 * closes each one it takes back. A first connection creates a uniquely named table, inserts one
 * row and is released in a finally block, and a second connection must then read that row.
 */
package com.bridelin.webview.bbCSBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** The bridge's connections come from the learning platform's database of the default installation. */
public class BbConnectionManagerTest
{
    @Test
    public void connectionsReachTheSameDatabaseAndGoBackToThePlatform() throws Exception
    {
        // The nanosecond suffix gives each run its own table name, so a table left over from an
        // earlier run cannot make the CREATE fail.
        String l_table = "BRIDGE_" + System.nanoTime();
        Connection l_first = BbConnectionManager.getConnection();
        try
        {
            l_first.createStatement().execute("CREATE TABLE " + l_table + " (NAME VARCHAR(40))");
            PreparedStatement l_insert = l_first.prepareStatement("INSERT INTO " + l_table + " VALUES (?)");
            l_insert.setString(1, "course");
            l_insert.executeUpdate();
        }
        finally
        {
            BbConnectionManager.releaseConnection(l_first);
        }
        assertTrue(l_first.isClosed());

        // a later connection sees what the first one stored
        Connection l_second = BbConnectionManager.getConnection();
        try
        {
            ResultSet l_rows = l_second.createStatement().executeQuery("SELECT NAME FROM " + l_table);
            assertTrue(l_rows.next());
            assertEquals("course", l_rows.getString(1));
        }
        finally
        {
            BbConnectionManager.releaseConnection(l_second);
        }
    }
}
