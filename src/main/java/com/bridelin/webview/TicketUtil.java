package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.util.Pair;

/**
 * Utility methods for tickets.
 */
public class TicketUtil {
    /**
     * Deletes the tickets with the given principal IDs that are owned by the current user.
     *
     * @param p_action                an action needed to get the user base and do I18N
     * @param p_ticketsToBeProcessed  the tickets to be processed
     * @param p_ticketNamesForDelete  the ticket names to be displayed if they cannot be deleted
     * @return a pair of boolean and message
     * @throws BridelinException
     */
    public static Pair<Boolean, String> deleteTicketsByPrincipalIDs(BridelinAction p_action,
                                                                    String[] p_ticketsToBeProcessed,
                                                                    String[] p_ticketNamesForDelete) throws BridelinException {
        boolean l_deleteSuccess = true;
        String l_deleteResultMessage;
        // A null or empty ID array is reported as a failure, not as an empty success.
        if (p_ticketsToBeProcessed != null && p_ticketsToBeProcessed.length != 0) {
            StringBuilder l_failedNames = new StringBuilder();
            // Counts only the non-null IDs, so names are matched by position among those IDs; a
            // null entry in the ID array shifts the match.
            int flagIndex = 0;
            BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
            for (String l_ticketIter : p_ticketsToBeProcessed) {
                if (l_ticketIter != null) {
                    Ticket l_ticket = l_xyCoreInstance.findTicket(l_ticketIter);
                    // Ensure the ticket exists, and the current user owns it.
                    if (l_ticket != null && l_ticket.getOwnerID().equals(p_action.getUserBase().getPrincipalID())) {
                        l_xyCoreInstance.deleteTicket(l_ticket);
                    }
                    else {
                        // Needs the names array to hold at least as many entries as the non-null
                        // IDs, or this throws ArrayIndexOutOfBoundsException.
                        l_failedNames.append(p_ticketNamesForDelete[flagIndex]);
                        l_failedNames.append(", ");
                        l_deleteSuccess = false;
                    }
                    flagIndex++;
                }
            }
            if (l_deleteSuccess) {
                l_deleteResultMessage = p_action.getText("XM_ERROR_TICKET_DELETE_SUCCESS");
                return new Pair<Boolean, String>(Boolean.TRUE, l_deleteResultMessage);
            }
            else {
                if (l_failedNames.length() > 0) {
                    // Drops the trailing ", " that follows the last name.
                    String l_failedTicketNames = l_failedNames.substring(0, l_failedNames.length() - 2);
                    String l_errorString = p_action.getText("XM_ERROR_TICKET_DELETE_FAILURE_WITH_TICKET_NAMES",
                            new String[]{ServletUtil.makeHtmlSafe(l_failedTicketNames)});
                    return new Pair<Boolean, String>(Boolean.FALSE, l_errorString);
                }
                else {
                    return new Pair<Boolean, String>(Boolean.FALSE,
                            p_action.getText("XM_ERROR_TICKET_DELETE_FAILURE"));
                }
            }
        }
        else {
            l_deleteResultMessage = p_action.getText("XM_ERROR_TICKET_DELETE_FAILURE");
            return new Pair<Boolean, String>(Boolean.FALSE, l_deleteResultMessage);
        }
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/TicketUtil.java#1 $");
    }
}
