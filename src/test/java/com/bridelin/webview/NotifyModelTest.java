/*
 * Tests NotifyModel's recipient checks, how recipients are taken from permission rows, and how a
 * message is split at the link marker. JUnit creates a new test instance for each method, so each
 * test gets a fresh model.
 */
package com.bridelin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Who a notification may go to: principals or well-formed e-mail addresses, and, taken from the
 * rights being shared, the principals who read and the addresses that get a ticket.
 */
public class NotifyModelTest
{
    /**
     * The override sends the one-argument tokenizeMessage to the static form with the marker
     * "[link]".
     */
    private final NotifyModel m_model = new NotifyModel()
    {
        @Override
        protected List<String> tokenizeMessage(String p_message)
        {
            return tokenizeMessage(p_message, "[link]");
        }
    };

    @Test
    public void recipientsArePrincipalsOrWellFormedAddresses() throws Exception
    {
        // A model whose list was never set counts as valid.
        assertTrue(m_model.isValid());
        m_model.setToList(new ArrayList<String>(Arrays.asList("bob@default", "staff@default", "carol@example.com")));
        assertTrue(m_model.isValid());
        // Each bad value next to a good one makes the whole list invalid: an unknown principal, an
        // address without a domain, an address without "@", and the empty string.
        for (String l_bad : new String[] { "nobody@default", "carol@", "carol at example.com", "" })
        {
            m_model.setToList(new ArrayList<String>(Arrays.asList("bob@default", l_bad)));
            assertFalse(l_bad, m_model.isValid());
        }
    }

    @Test
    public void sharedRightsGiveTheReadersAndTheTicketAddresses() throws Exception
    {
        PermissionState l_bob = new PermissionState("bob@default", PermissionState.PermissionType.VIEWER);
        PermissionState l_writerOnly = new PermissionState("admin@default", PermissionState.PermissionType.NONE);
        l_writerOnly.setWrite(true);
        PermissionState l_public = new PermissionState("ALL_PRINCIPALS@PUBLIC", PermissionState.PermissionType.VIEWER);
        PermissionState l_gone = new PermissionState("gone@default", PermissionState.PermissionType.VIEWER);
        PermissionState l_ticket = new PermissionState(PermissionState.PermissionType.VIEWER);
        l_ticket.setEmailAddress(new String[] { "carol@example.com", "not an address" });

        // Only bob, who reads, and the ticket's well-formed address remain. The write-only admin
        // row, ALL_PRINCIPALS@PUBLIC, gone@default and "not an address" are not in the result.
        m_model.seedFromPermissions(Arrays.asList(l_bob, l_writerOnly, l_public, l_gone, l_ticket));
        assertEquals(Arrays.asList("bob@default", "carol@example.com"), m_model.getToList());
    }

    @Test
    public void theEntryLinksTakeThePlaceOfTheMarker()
    {
        // The marker matches regardless of case, and a marker at the end yields a trailing empty
        // piece, so two markers give three pieces.
        assertEquals(Arrays.asList("Hi ", " and ", ""), NotifyModel.tokenizeMessage("Hi [LINK] and [Link]", "[link]"));
        // A leading marker and two adjacent markers each produce an empty piece.
        assertEquals(Arrays.asList("", "", "x"), NotifyModel.tokenizeMessage("[link][link]x", "[link]"));
        assertEquals(Arrays.asList("no marker"), NotifyModel.tokenizeMessage("no marker", "[link]"));
    }
}
