/*
 * Exercises two drop box rules: the name a new submission gets when the folder already holds that
 * name, and whether a box accepts submissions at the current time. The naming test creates a fresh
 * directory in the user's home folder and stores files through a helper. After each store it asks
 * the drop box for the next free name, so each assertion depends on the files created before it.
 */
package com.bridelin.webview.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.Test;

/**
 * The rules submissions rest on: a submitted file never replaces an earlier one of the same name,
 * and a drop box is open only between its open and close times.
 */
public class DropBoxTest
{
    private static final String ALICE = "alice@default";

    @Test
    public void submissionNamesCountUpFromTheOriginalName() throws Exception
    {
        // A security context for the user, built from the principal lookup with empty properties;
        // the directory, the files and the name lookups all run under it.
        Context l_alice = ContextFactory.create((UserBase) PrincipalManager.findPrincipal(ALICE), new Properties());
        FileSystemDirectory l_dir = FileSystem.createDirectory(new CreateDirectoryData(VirtualServer.getDefaultVirtualServer(),
            "/alice", "submissions" + System.nanoTime(), ALICE), l_alice);

        assertEquals("a.txt", unique(l_dir, "a.txt", l_alice));
        file(l_dir, "a.txt", l_alice);
        // Once a.txt exists the suffix _1 goes before the extension, and with a_1.txt also present
        // the next name is a_2.txt, not a_1_1.txt.
        assertEquals("a_1.txt", unique(l_dir, "a.txt", l_alice));
        file(l_dir, "a_1.txt", l_alice);
        assertEquals("a_2.txt", unique(l_dir, "a.txt", l_alice));

        // the last period marks the extension; without one the number goes at the end
        file(l_dir, "report.final.pdf", l_alice);
        assertEquals("report.final_1.pdf", unique(l_dir, "report.final.pdf", l_alice));
        file(l_dir, "README", l_alice);
        assertEquals("README_1", unique(l_dir, "README", l_alice));
        file(l_dir, ".profile", l_alice);
        // A leading period counts as the start of the extension, so the base part is empty and the
        // suffix stands alone before it.
        assertEquals("_1.profile", unique(l_dir, ".profile", l_alice));
        assertEquals("", unique(l_dir, "", l_alice));
    }

    @Test
    public void aDropBoxIsOpenOnlyBetweenItsOpenAndCloseTimes()
    {
        long l_now = System.currentTimeMillis();
        DropBoxConfig l_config = new DropBoxConfig();
        // A fresh config with neither time set counts as open.
        assertTrue(l_config.isInOpenTimeRange());

        l_config.setOpenTime(new Timestamp(l_now - 60000L));
        l_config.setCloseTime(new Timestamp(l_now + 60000L));
        assertTrue(l_config.isInOpenTimeRange());

        // the deadline has passed
        l_config.setCloseTime(new Timestamp(l_now - 1000L));
        assertFalse(l_config.isInOpenTimeRange());

        // not open yet, whatever the close time
        l_config.setOpenTime(new Timestamp(l_now + 60000L));
        l_config.setCloseTime(null);
        assertFalse(l_config.isInOpenTimeRange());
        l_config.setCloseTime(new Timestamp(l_now + 120000L));
        assertFalse(l_config.isInOpenTimeRange());
    }

    /**
     * Passes the directory's own virtual server, so the lookup runs against the server the
     * directory was created on.
     */
    private static String unique(FileSystemDirectory p_dir, String p_name, Context p_context) throws Exception
    {
        return DropBox.getUniqueFileNameForSubmission(p_context, p_dir.getVirtualServer(), p_dir, p_name);
    }

    private static void file(FileSystemDirectory p_dir, String p_name, Context p_context) throws Exception
    {
        // Stores a one-byte text file under the given name, addressed by the directory's
        // getName(), so the next unique-name lookup finds that name taken.
        FileSystem.createFile(new CreateFileData(p_dir.getVirtualServer(), p_dir.getName(), p_name, "text/plain", ALICE,
            new ByteArrayInputStream(new byte[] { 'x' })), p_context);
    }
}
