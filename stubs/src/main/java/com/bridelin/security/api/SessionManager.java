/* Stand-in for the document server platform: login sessions (and the ticket sessions of visitors
   who came through a sharing link), kept in memory and handed to the browser in the cookie
   "BridelinSessionID". A session ends when it was not used for
   Parameters.getSessionTimeoutSeconds() or at logout. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionManager
{
    /** Name of the session cookie and of the request attribute holding a session made by a login. */
    public static final String SESSION_COOKIE = "BridelinSessionID";
    /** Request parameters a login reads. */
    public static final String USERNAME_PARAMETER = "username";
    public static final String PASSWORD_PARAMETER = "password";
    /** Request attribute set when the ticket of the request is to be ignored. */
    private static final String BYPASS_ATTRIBUTE = "Bridelin.BypassTicketSession";

    private static final Map<String, Session> s_sessions = new LinkedHashMap<String, Session>();
    private static final SecureRandom s_random = new SecureRandom();

    /** One login session. */
    private static final class Session
    {
        final String m_id;
        final String m_userID;
        long m_lastAccess;

        Session(String p_id, String p_userID)
        {
            m_id = p_id;
            m_userID = p_userID;
            m_lastAccess = System.currentTimeMillis();
        }
    }

    private static long timeoutMillis()
    {
        long l_seconds = Parameters.getSessionTimeoutSeconds();
        return (l_seconds <= 0 ? 1800L : l_seconds) * 1000L;
    }

    /** Returns the live session with that ID (caller holds the lock), dropping it when it expired. */
    private static Session live(String p_sessionID)
    {
        if (p_sessionID == null)
            return null;
        Session l_s = s_sessions.get(p_sessionID);
        if (l_s != null && System.currentTimeMillis() - l_s.m_lastAccess > timeoutMillis())
        {
            s_sessions.remove(p_sessionID);
            l_s = null;
        }
        return l_s;
    }

    /** @return the principal ID of the live session with that ID, or null */
    private static String sessionUserID(String p_sessionID)
    {
        synchronized (s_sessions)
        {
            Session l_s = live(p_sessionID);
            return (l_s == null) ? null : l_s.m_userID;
        }
    }

    private static void prune()
    {
        long l_now = System.currentTimeMillis();
        long l_timeout = timeoutMillis();
        for (Iterator<Session> l_it = s_sessions.values().iterator(); l_it.hasNext(); )
        {
            if (l_now - l_it.next().m_lastAccess > l_timeout)
                l_it.remove();
        }
    }

    /**
     * Logs in with the request parameters "username" and "password": makes a session, stores its
     * ID in the request attribute "BridelinSessionID" and adds the session cookie to the response.
     *
     * @throws CrossServerAuthenticationException when the name is "user@location" for another location
     * @throws AuthenticationException when the name is empty, unknown or the password is wrong
     */
    public static UserBase getUserFromAuthentication(HttpServletRequest p_request) throws BridelinException
    {
        String l_name = p_request.getParameter(USERNAME_PARAMETER);
        String l_password = p_request.getParameter(PASSWORD_PARAMETER);
        if (l_name == null || l_name.trim().length() == 0)
            throw new AuthenticationException("No user name given");
        l_name = l_name.trim();
        BridelinCorePrincipalManager l_core = BridelinCorePrincipalManager.getInstance();
        int l_at = l_name.lastIndexOf('@');
        if (l_at > 0)
        {
            if (!l_name.substring(l_at + 1).equalsIgnoreCase(l_core.getLocation()))
                throw new CrossServerAuthenticationException("User '" + l_name + "' belongs to another server");
            l_name = l_name.substring(0, l_at);
        }
        UserBase l_user = l_core.findUserByName(l_name);
        if (l_user == null || !l_user.checkPassword(l_password))
            throw new AuthenticationException("Wrong user name or password");

        startSession(p_request, l_user.getPrincipalID());
        return l_user;
    }

    /**
     * Internal: carries the ticket of a request that named it on to the browser's later requests,
     * in a ticket session (a session of the ticket's principal ID). A browser whose session is a
     * real user's keeps it; one whose session is this ticket's keeps that.
     */
    static void startTicketSession(HttpServletRequest p_request, Ticket p_ticket) throws BridelinException
    {
        String l_userID = sessionUserID(getSessionID(p_request));
        if (l_userID != null && (l_userID.equals(p_ticket.getPrincipalID())
            || BridelinCorePrincipalManager.getInstance().findTicket(l_userID) == null))
            return;
        startSession(p_request, p_ticket.getPrincipalID());
    }

    /** Internal: true when the browser's session is the ticket's session. */
    static boolean isSessionOf(HttpServletRequest p_request, Ticket p_ticket) throws BridelinException
    {
        return p_ticket.getPrincipalID().equals(sessionUserID(getSessionID(p_request)));
    }

    /**
     * Makes a session of the principal, in place of the one the browser had: stores its ID in the
     * request attribute "BridelinSessionID" and adds the session cookie to the response.
     */
    private static void startSession(HttpServletRequest p_request, String p_principalID)
    {
        String l_sessionID = newSessionID();
        synchronized (s_sessions)
        {
            prune();
            String l_old = getCookieSessionID(p_request);
            if (l_old != null)
                s_sessions.remove(l_old);
            s_sessions.put(l_sessionID, new Session(l_sessionID, p_principalID));
        }
        p_request.setAttribute(SESSION_COOKIE, l_sessionID);
        Object l_response = p_request.getAttribute(ContextFactory.RESPONSE_ATTRIBUTE);
        if (l_response instanceof HttpServletResponse)
        {
            Cookie l_cookie = new Cookie(SESSION_COOKIE, l_sessionID);
            l_cookie.setPath(cookiePath(p_request));
            l_cookie.setMaxAge(Parameters.isMakeSessionCookiesPersistent() ? (int)(timeoutMillis() / 1000L) : -1);
            ((HttpServletResponse)l_response).addCookie(l_cookie);
        }
    }

    private static String newSessionID()
    {
        byte[] l_bytes = new byte[24];
        s_random.nextBytes(l_bytes);
        StringBuilder l_id = new StringBuilder();
        for (byte l_b : l_bytes)
            l_id.append(String.format("%02x", l_b & 0xff));
        return l_id.toString();
    }

    private static String cookiePath(HttpServletRequest p_request)
    {
        String l_path = p_request.getContextPath();
        return (l_path == null || l_path.length() == 0) ? "/" : l_path;
    }

    private static String getCookieSessionID(HttpServletRequest p_request)
    {
        Cookie[] l_cookies = p_request.getCookies();
        if (l_cookies == null)
            return null;
        for (Cookie l_c : l_cookies)
        {
            if (SESSION_COOKIE.equals(l_c.getName()) && l_c.getValue() != null && l_c.getValue().length() > 0)
                return l_c.getValue();
        }
        return null;
    }

    /**
     * @return the session of the request: the one a login made in this request, else the live
     *         session named by its cookie, else null
     */
    public static String getSessionID(HttpServletRequest p_request) throws BridelinException
    {
        if (p_request == null)
            return null;
        Object l_attr = p_request.getAttribute(SESSION_COOKIE);
        synchronized (s_sessions)
        {
            if (l_attr instanceof String && live((String)l_attr) != null)
                return (String)l_attr;
            String l_cookie = getCookieSessionID(p_request);
            return (live(l_cookie) != null) ? l_cookie : null;
        }
    }

    /**
     * @return the user of a live session (its idle time starts again): for a ticket session the
     *         ticket's user while the ticket lasts; else null
     */
    public static UserBase getUserFromSession(String p_sessionID, HttpServletRequest p_request) throws BridelinException
    {
        String l_userID;
        synchronized (s_sessions)
        {
            Session l_s = live(p_sessionID);
            if (l_s == null)
                return null;
            l_s.m_lastAccess = System.currentTimeMillis();
            l_userID = l_s.m_userID;
        }
        BridelinCorePrincipalManager l_core = BridelinCorePrincipalManager.getInstance();
        Principal l_p = l_core.find(l_userID);
        if (l_p instanceof Ticket)
            return ((Ticket)l_p).isExpired() ? null : l_core.getTicketUser((Ticket)l_p);
        return (l_p instanceof UserBase) ? (UserBase)l_p : null;
    }

    /**
     * @return the live session of the user: the session of the current request when it is the
     *         user's, else the user's most recently used session, else null
     */
    public static String findValidSession(UserBase p_user, ContextConfigData p_config) throws BridelinException
    {
        if (p_user == null)
            return null;
        Context l_ctx = ContextImpl.getThreadContext();
        if (l_ctx instanceof BridelinServletContext && p_user.equals(l_ctx.getContextUser()))
        {
            String l_current = getSessionID(((BridelinServletContext)l_ctx).getHttpServletRequest());
            if (l_current != null)
                return l_current;
        }
        synchronized (s_sessions)
        {
            prune();
            Session l_best = null;
            for (Session l_s : s_sessions.values())
            {
                if (l_s.m_userID.equals(p_user.getPrincipalID()) && (l_best == null || l_s.m_lastAccess >= l_best.m_lastAccess))
                    l_best = l_s;
            }
            return (l_best == null) ? null : l_best.m_id;
        }
    }

    /** Ends a session. */
    public static void deleteSession(String p_sessionID, HttpServletRequest p_request) throws BridelinException
    {
        synchronized (s_sessions)
        {
            s_sessions.remove(p_sessionID);
        }
        if (p_request != null && p_sessionID != null && p_sessionID.equals(p_request.getAttribute(SESSION_COOKIE)))
            p_request.removeAttribute(SESSION_COOKIE);
    }

    /** Tells the browser to drop the session cookie. */
    public static void removeSessionFromResponse(HttpServletRequest p_request, HttpServletResponse p_response) throws BridelinException
    {
        p_request.removeAttribute(SESSION_COOKIE);
        if (p_response != null)
        {
            Cookie l_cookie = new Cookie(SESSION_COOKIE, "");
            l_cookie.setPath(cookiePath(p_request));
            l_cookie.setMaxAge(0);
            p_response.addCookie(l_cookie);
        }
    }

    /**
     * Makes the request ignore the ticket (sharing link) it came through, so that it runs as the
     * session's user; a session that belongs to a ticket user is ended as well.
     *
     * @param p_removeCookie true to also drop such a session's cookie in the browser
     */
    public static void bypassTicketSessionForRequest(HttpServletRequest p_request, HttpServletResponse p_response,
                                                     boolean p_removeCookie) throws WFSSecurityException
    {
        if (p_request == null)
            throw new WFSSecurityException("No request to bypass the ticket session for");
        p_request.setAttribute(BYPASS_ATTRIBUTE, Boolean.TRUE);
        String l_cookie = getCookieSessionID(p_request);
        String l_userID = sessionUserID(l_cookie);
        if (l_userID != null && BridelinCorePrincipalManager.getInstance().findTicket(l_userID) != null)
        {
            synchronized (s_sessions)
            {
                s_sessions.remove(l_cookie);
            }
            if (p_removeCookie && p_response != null)
            {
                Cookie l_c = new Cookie(SESSION_COOKIE, "");
                l_c.setPath(cookiePath(p_request));
                l_c.setMaxAge(0);
                p_response.addCookie(l_c);
            }
        }
    }

    /** Internal: true when bypassTicketSessionForRequest was called for the request. */
    static boolean isTicketSessionBypassed(HttpServletRequest p_request)
    {
        return p_request != null && Boolean.TRUE.equals(p_request.getAttribute(BYPASS_ATTRIBUTE));
    }
}
