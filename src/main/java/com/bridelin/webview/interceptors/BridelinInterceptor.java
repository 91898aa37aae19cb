package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.BridelinServletDispatcherResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles standard and common processing tasks used in Webview requests.
 */
public class BridelinInterceptor
	extends AbstractInterceptor
{
    /** Key used to count nested executions of this interceptor in the ActionContext Map */
    private static final String EXEC_COUNT = "BridelinInterceptorExecCount";


/**
 * Get the version string from source control
 */
static
{
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/BridelinInterceptor.java#1 $");
}


//---------------------------
//
//  Public methods
//
//---------------------------

/**
 * Interceptor.intercept() implementation
 * Performs before() and after() processing, which notably consists
 * of getting (and later committing/rolling back) a Bridelin Context object.
 *
 * @param p_invocation the current invocation context
 */
@Override
public String intercept(ActionInvocation p_invocation)
    throws Exception
{
	// When the web UI is disabled or the server is not ready, the action never runs and no Bridelin
	// context is opened or committed; the chain is short-circuited with "error".
	boolean l_bWebuiEnabled = Parameters.isWebUIEnabled() && Parameters.isReady();

	String l_ret;
	if (l_bWebuiEnabled)
	{
	    before(p_invocation);
	    try
	    {
	        l_ret = p_invocation.invoke();
	    }
	    catch (Exception l_e)
	    {
	        // An exception from the action rolls the context back and decrements the exec count.
	        after(p_invocation, "error");
	        throw l_e;
	    }
	    after(p_invocation, l_ret);
	}
	else
	{
		if (p_invocation.getAction() instanceof BridelinAction)
		{
			BridelinAction l_xyAction = (BridelinAction)p_invocation.getAction();

			// Set error message
			l_xyAction.setErrorMessage(l_xyAction.getText("WEBUI_DISABLED"));
		}

		// Non-BridelinAction actions get no error message but still return "error".
		l_ret = "error";
	}

    // Remember to return the same string the chain generated!
    return ( l_ret);
}


/**
 * Interceptor 'before' tasks.
 *
 * @param p_invocation the current invocation context
 */
public void before(ActionInvocation p_invocation)
{
    // Get a usable ActionContext
    ActionContext l_context = p_invocation.getInvocationContext();
    HttpServletRequest l_req = (HttpServletRequest)l_context.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
    HttpServletResponse l_resp = (HttpServletResponse)l_context.get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");
    
    // Enable compatibility mode for IE.
    WebviewUtil.enableIECompatibilityMode(l_resp);

    // Get the execution count from the request.
    Integer l_execCount = (Integer)l_context.get(EXEC_COUNT);
    // A nested run of this interceptor within the same ActionContext only bumps the count, so the
    // outer run alone creates the context and later commits or rolls it back.
    if ( l_execCount != null)
    {
        // Increment the exec count.
        l_context.put( EXEC_COUNT, l_execCount.intValue() + 1);
        return;
    }

    // Got here, so start a new exec count.
    l_context.put( EXEC_COUNT, 1);

    // Create a new session-key map to override the blackbox session key
    ValueStack l_stack = l_context.getValueStack();
    Map<Object, Object> l_baseRemap = l_stack.getExprOverrides();
    // The existing overrides are copied rather than changed in place, so entries set earlier
    // survive and the shared base map is untouched.
    Map<Object, Object> l_sessionRemap = new HashMap<Object, Object>( (l_baseRemap != null) ? l_baseRemap : Collections.emptyMap());
    // Use a string representation of null, since this map throws an NPE if the value is actually null
    l_sessionRemap.put("bb-session-key", "null");
    l_sessionRemap.put("session-id", "null");
    l_sessionRemap.put("int-session-id", "null");
    l_stack.setExprOverrides( l_sessionRemap);
    
    // Bypass is attempted only for an explicit, case-insensitive "true"; a failure is logged and
    // the request carries on.
    if ("true".equalsIgnoreCase(l_req.getParameter("XY_performTicketSessionBypass")))
    {
        try
        {
           SessionManager.bypassTicketSessionForRequest( l_req, l_resp, true);
        }
        catch(WFSSecurityException l_e)
        {
            WebuiLog.logError("BridelinInterceptor:x101", "An exception occured during ticket session bypassing", l_e);
        }
    }

    // Get and save a bridelin context

    // We will need this for Redirect actions (among others)
    // because some of them store the page they want to transmit
    // in the request, so they need to prevent that request from
    // being used later.
    try
    {
        Context l_bridelinContext = null;
        // A RequestData attached by the servlet supplies its existing context; it is also stored
        // in the action context so after() can clear that context once committed.
        RequestData l_rd = (RequestData)l_req.getAttribute("requestData");
        if ( l_rd != null)
        {
            l_bridelinContext = l_rd.getContext();
            l_context.put( "requestData", l_rd);
        }
        else
        {  // if l_rd is null
            // Without RequestData a fresh context is built, carrying the client IP and any valid
            // directory ticket.
            l_bridelinContext = ContextFactory.create(l_req, l_resp, createContextProps(l_req));
        }

        // Finally, put the context into the current action context.
        l_context.put( "BridelinContext", l_bridelinContext);
        l_context.put( "BridelinUserBase", l_bridelinContext.getContextUser());
        // This cast assumes every context here is a BridelinServletContext; a ClassCastException
        // lands in the catch below and leaves the session ID key unset.
        l_context.put( "BridelinSessionID", ((BridelinServletContext)l_bridelinContext).getSessionID());
    }  // try
    catch( Exception l_e)
    {
        // Any failure is only logged, so the action still runs, possibly with no "BridelinContext";
        // after() then finds null and does nothing with it.
        WebuiLog.logError( "BridelinInterceptor:51", "An exception occured", l_e);
    }
}


/**
 * Interceptor 'after' tasks.
 *
 * @param p_invocation the current invocation context
 * @param p_string the result code
 */
public void after( ActionInvocation p_invocation, String p_string)
    throws Exception
{
    ActionContext l_context = p_invocation.getInvocationContext();

    Context l_bridelinContext = (Context)l_context.get("BridelinContext");
	
	if(WebuiLog.m_bTraceOn)
	{
		String l_actionMethod = p_invocation.getProxy().getMethod();
		String l_actionName = p_invocation.getProxy().getActionName();

		if(l_actionMethod==null)
            l_actionMethod = "execute";

		Result l_result = null;
		try
        {
			// getResult() can throw; tracing must not disturb the request, so the JSP path is
			// simply left null.
			l_result = p_invocation.getResult();
        }
        catch(Exception l_e)
        {
		}

		String l_jspPath = null;

		if ((l_result!=null) && (l_result instanceof  BridelinServletDispatcherResult))
			l_jspPath = ((BridelinServletDispatcherResult)l_result).getJSPPath();

        WebuiLog.logTrace("BridelinInterceptor:78", "Action " + l_actionName + " called " + p_invocation.getAction().getClass().getName() + "." + l_actionMethod + "()" + " and returned '" + p_invocation.getResultCode() + "'." + " JSP path: " + l_jspPath);
	}	//if webuitracing

    // Decrease the execcount
    Integer l_execCount = (Integer)l_context.get(EXEC_COUNT);
    // This assumes before() set the count; only the outermost run, where the count is 1, finishes
    // the context, and the count is never removed.
    if ( l_execCount.intValue() > 1)
    {
        l_context.put( EXEC_COUNT, l_execCount.intValue() - 1);
        return;
    }

    // Only the exact result code "success" commits; every other code, including "input", rolls
    // back.
    if ( p_string.equals("success"))
    {
        try
        {
            // Got here, so we want to do a commit!
            if ( l_bridelinContext != null)
            {
                // Once committed, the RequestData reference is cleared so the same context is not
                // committed again later on this request.
                l_bridelinContext.commitContext();
                // Set local vars to null.
                l_bridelinContext = null;
                // And remove from the rd, too.
                RequestData l_rd = (RequestData)l_context.get("requestData");
                if ( l_rd != null)
                    l_rd.setContext(null);
            }
        }
        catch( Exception l_e)
        {
            WebuiLog.logError( "BridelinInterceptor:91", "Got exception committing context", l_e);
            // An exception was caught, so try to roll back!
            try
            {
                // A failed commit is followed by a rollback attempt; if that also fails, both
                // errors are logged. The commit's exception is then thrown, so the request fails.
                if ( l_bridelinContext != null)
                    l_bridelinContext.rollbackContext();
            }
            catch( Exception l_e2)
            {
                WebuiLog.logError( "BridelinInterceptor:180", "Got exception rolling back context", l_e2);
            }
            throw l_e;
        }
    }
    else
    {
        // Result != "success"
        try
        {
            if ( l_bridelinContext != null)
            {
                l_bridelinContext.rollbackContext();
                if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("BridelinInterceptor:100",  "Rolled back context");
            }
        }
        catch( Exception l_e)
        {
            WebuiLog.logError( "BridelinInterceptor:105", "Got exception rolling back context", l_e);
        }
    }
}


//---------------------------
//
//  Private methods
//
//---------------------------

/**
 * Gets a Properties object that contains context-specific properties.
 * Most importantly, this includes specifying IP address and ticket string.
 *
 * @param p_req the HttpServletRequest from which to get the IP address.
 */
private static Properties createContextProps(HttpServletRequest p_req)
{
    Properties l_properties = new Properties();

    // Get the ticket key (if this request is for a directory) and put it in the context props.
    String l_directoryTicket = findDirectoryTicketInURL(p_req);
    // Only a ticket starting with "t_" is passed on, with the prefix removed; for example "t_abc"
    // becomes "abc". Tickets without that prefix are dropped.
    if ((l_directoryTicket!=null) && l_directoryTicket.startsWith("t_"))      // Stripping the "t_" makes it a actual usable ticket key.
        l_properties.put("Bridelin.Ticket.TicketKey", l_directoryTicket.substring(2));      // stripping off "t_"

    // Add the IP address of the client.
    l_properties.put("Bridelin.Logger.IPAddress", p_req.getRemoteAddr());

    return l_properties;
}


/**
 * Given a directory ticket_key, makes sure that directory is a valid ticket key.
 *
 * @param p_ticket the ticket key string
 * @return boolean - True if this valid.
 */
private static boolean isDirectoryTicketValid( String p_ticket)
    throws BridelinException
{
    BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
    return (l_xyCoreInstance.findTicketByTicketKey( p_ticket) != null);
}


/**
 * Searches the request to find any directory ticket keys for this request.
 *
 * @param p_req the current HTTP request
 * @return String the ticket that was found in the URI.
 */
private static String findDirectoryTicketInURL( HttpServletRequest p_req)
{
    String l_uri = p_req.getRequestURI();
    // If the servlet path occurs anywhere in the URI, everything up to and including its first
    // occurrence is cut off before checking for "/_xy-".
    String l_servletPath = WebuiServlet.getServletPath();
    String l_ticketFromConstructedURL = null;
    // If this request uses the "old" style Bridelin parameter (using the servlet path),
    // strip that out of the uri
    if (l_uri.indexOf(l_servletPath) > -1)
        l_uri = l_uri.substring( l_uri.indexOf(l_servletPath) + l_servletPath.length());
    if (l_uri.startsWith("/_xy-"))
    {
        // Tokens are split on "-", so a URI such as "/_xy-t_abc-file" yields "/_xy", "t_abc" and
        // "file", and each one is checked against the database.
        StringTokenizer l_strTok = new StringTokenizer( l_uri, "-");
        String l_oldTicketPrefix = "tid_";
        // Iterate through the tokens looking for ones that look like tickets.
        // If we find one that exists in the DB, stop looking; this is a "ticket request"
        while (l_strTok.hasMoreTokens())
        {
            String l_thisToken = l_strTok.nextToken();
            // Note that this operation is potentially expensive.
            // We need to query the database which could be slow.
            // But, its purpose is to prevent URLS that are ticket-like (ie: t_xxxxx)
            // from actually being treated like tickets.
            // ie. random keyboard pounding would sometimes result in these strings:
            // t_yxffyavy fgqz zdkl , t_nibfnxi
            // or longer files may contain tid_ followed by something that looks ticket-like,
            // which is tricky. but since the user should want to access /_xy-tid_adsfkjdlka
            // we'll treat that string just like they want.
            try
            {
                // The first token that is a valid ticket wins; a "tid_" token is checked again
                // with that prefix removed.
                if(isDirectoryTicketValid(l_thisToken))
                {
                    l_ticketFromConstructedURL = l_thisToken;
                    break;
                }
                else if (l_thisToken.startsWith( l_oldTicketPrefix))
                {
                    // Older ticket format: strip the "tid_" prefix and query the database again.
                    String l_stripPrefix = l_thisToken.substring( l_oldTicketPrefix.length());
                    if(isDirectoryTicketValid(l_stripPrefix))
                    {
                        l_ticketFromConstructedURL = l_stripPrefix;
                        break;
                    }
                }
            }catch(Exception  e)
            {
                // A failed lookup only skips this token; the search goes on with the next one.
                if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("BridelinInterceptor:317",  "Exception occured when checking ticket, with error Message: " +e);
            }
        }
    }
    // Directory ticket request parameter name is "ticket"
    String l_ticketFromParams = ServletUtil.getStringParameter( p_req, "ticket", null);
	//we do not like just anything, we need this to be a REAL ticket!	
	if(l_ticketFromParams!=null)
	{
		try
		{
			// The "ticket" parameter is kept only if it names an existing ticket; if the lookup
			// throws, the unverified value is kept.
			if(!isDirectoryTicketValid(l_ticketFromParams))
				l_ticketFromParams = null;
		}catch(Exception e)
		{
            if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("BridelinInterceptor:331",  "Exception occured when checking ticket, with error Message: " +e);			
		}
	}
    // A ticket found in the URI takes precedence over the request parameter.
    return (l_ticketFromConstructedURL == null) ? l_ticketFromParams : l_ticketFromConstructedURL;
}

} //class
