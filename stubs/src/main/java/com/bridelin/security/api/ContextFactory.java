/* Stand-in for the document server platform: makes the context a request (or a piece of server
   work) runs with. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContextFactory
{
    /** Context property naming the key of the ticket (sharing link) the request came through. */
    public static final String TICKET_KEY_PROPERTY = "Bridelin.Ticket.TicketKey";
    /** Request attribute holding the response, so that a login can add its session cookie. */
    public static final String RESPONSE_ATTRIBUTE = "BridelinResponse";
    /** Request parameter carrying the password of a ticket that has one. */
    public static final String TICKET_PASSWORD_PARAMETER = "ticketPassword";

    /**
     * Makes the context of a request: the user of a valid ticket named by the properties (kept for
     * the browser's later requests in a ticket session), else the user of the request's session
     * (a ticket session's is the ticket's user), else the unauthenticated user. The context is
     * also bound to the thread (changes made without a context are undone with it).
     */
    public static Context create(HttpServletRequest p_request, HttpServletResponse p_response, Properties p_properties)
        throws BridelinException
    {
        if (p_request != null && p_response != null)
            p_request.setAttribute(RESPONSE_ATTRIBUTE, p_response);
        BridelinCorePrincipalManager l_core = BridelinCorePrincipalManager.getInstance();
        UserBase l_user = null;

        String l_ticketKey = (p_properties != null) ? p_properties.getProperty(TICKET_KEY_PROPERTY) : null;
        if (l_ticketKey != null && !SessionManager.isTicketSessionBypassed(p_request))
        {
            Ticket l_ticket = l_core.findTicketByTicketKey(l_ticketKey);
            if (l_ticket != null && isPasswordGiven(l_ticket, p_request))
            {
                l_user = l_core.getTicketUser(l_ticket);
                // the browser's later requests carry the ticket in its session
                if (p_request != null)
                    SessionManager.startTicketSession(p_request, l_ticket);
            }
        }
        if (l_user == null && p_request != null)
        {
            String l_sessionID = SessionManager.getSessionID(p_request);
            if (l_sessionID != null)
                l_user = SessionManager.getUserFromSession(l_sessionID, p_request);
        }
        if (l_user == null)
            l_user = l_core.getUnauthenticatedPrincipal();

        BridelinServletContext l_context = new BridelinServletContext(l_user, p_properties, p_request);
        ContextImpl.bindToThread(l_context);
        return l_context;
    }

    /** Internal: true when the ticket has no password or the request carries it. */
    static boolean isPasswordGiven(Ticket p_ticket, HttpServletRequest p_request)
    {
        String l_password = p_ticket.getPassword();
        return l_password == null
            || (p_request != null && l_password.equals(p_request.getParameter(TICKET_PASSWORD_PARAMETER)));
    }

    /** Makes a context for the user, outside any request. */
    public static Context create(UserBase p_user, Properties p_properties) throws BridelinException
    {
        return new ContextImpl(p_user, p_properties);
    }
}
