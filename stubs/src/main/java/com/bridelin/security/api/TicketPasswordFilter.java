/* Stand-in for the document server platform: its prompt for the password of a ticket (sharing
   link) that has one. A request that names such a ticket in its "ticket" parameter, without the
   ticket's password and outside that ticket's session, gets a form that asks for the password and
   sends the request again with it (ContextFactory then lets the ticket in). */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class TicketPasswordFilter implements Filter
{
    public void init(FilterConfig p_config)
    {
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest p_request, ServletResponse p_response, FilterChain p_chain)
        throws IOException, ServletException
    {
        HttpServletRequest l_request = (HttpServletRequest)p_request;
        String l_key = l_request.getParameter("ticket");
        try
        {
            Ticket l_ticket = (l_key == null) ? null : BridelinCorePrincipalManager.getInstance().findTicketByTicketKey(l_key);
            if (l_ticket == null || ContextFactory.isPasswordGiven(l_ticket, l_request)
                || SessionManager.isSessionOf(l_request, l_ticket))
            {
                p_chain.doFilter(p_request, p_response);
                return;
            }
        }
        catch (BridelinException l_e)
        {
            throw new ServletException(l_e);
        }
        p_response.setContentType("text/html; charset=UTF-8");
        PrintWriter l_out = p_response.getWriter();
        l_out.println("<!DOCTYPE html>\n<html>\n<head><title>TICKET_PASSWORD</title></head>\n<body>");
        if (l_request.getParameter(ContextFactory.TICKET_PASSWORD_PARAMETER) != null)
            l_out.println("<div id=\"errorMessage\">error.BadAuthentication</div>");
        l_out.println("<form method=\"get\" action=\"" + ServletUtil.makeHtmlSafe(l_request.getRequestURI()) + "\">");
        l_out.println("  <input type=\"hidden\" name=\"ticket\" value=\"" + ServletUtil.makeHtmlSafe(l_key) + "\"/>");
        l_out.println("  <label>LABEL_TICKET_PASSWORD <input type=\"password\" name=\""
                      + ContextFactory.TICKET_PASSWORD_PARAMETER + "\"/></label>");
        l_out.println("  <input type=\"submit\" value=\"OK\"/>\n</form>\n</body>\n</html>");
    }
}
