/*
 * Drives the login, session and page-routing behaviour over HTTP, each test using fresh clients
 * whose cookie stores are read directly. Results are judged by status code, redirect location,
 * page body and whether the session cookie is present. Only the logout test reuses one client
 * across requests, so the order of its steps matters: it reads the live session, logs out, then
 * replays the old cookie.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Logging in and out, the session check, the error pages and the filters, over HTTP. */
public class LoginIT
{
    @Test
    public void goodPasswordLandsOnTheNextActionWithToken() throws Exception
    {
        WebClient l_alice = new WebClient();
        // The next action is passed as a form field; the test checks that the redirect keeps it.
        WebClient.Response l_res = l_alice.post(WebClient.LOGIN, "username", "alice", "password", "alice",
            "nextAction", "fileManager.action?entryName=/alice");
        assertEquals(302, l_res.status);
        // The expected location carries the requested entry, then an extra x=y parameter, then the
        // stk parameter whose value is left unchecked.
        assertTrue(l_res.location, l_res.location.contains("fileManager.action?entryName=/alice&x=y&stk="));
        assertNotNull(l_alice.getCookies().get("BridelinSessionID"));

        // an unsafe next action falls back to the file manager
        l_res = new WebClient().post(WebClient.LOGIN, "username", "alice", "password", "alice",
            "nextAction", "http://elsewhere.example/steal");
        // tokenOf takes the stk value from this same location, so only what comes before it is
        // fixed: a foreign absolute URL is replaced by the bare file manager action with no entry
        // name.
        assertTrue(l_res.location, l_res.location.endsWith("/fileManager.action?x=y&stk=" + tokenOf(l_res.location)));
    }

    @Test
    public void wrongPasswordOrEmptyNameComesBackToTheLoginView() throws Exception
    {
        // The three cases are a known user with a wrong password, blank fields and an unknown
        // user, and every one must render the same login view with the same error key.
        for (String[] l_credentials : new String[][] { { "alice", "wrong" }, { "", "" }, { "nobody", "x" } })
        {
            WebClient l_client = new WebClient();
            WebClient.Response l_res = l_client.post(WebClient.LOGIN, "username", l_credentials[0], "password", l_credentials[1]);
            assertEquals(200, l_res.status);
            assertTrue(l_res.body, l_res.body.contains("error.BadAuthentication"));
            assertTrue(l_res.body.contains("name=\"password\""));
            assertNull(l_client.getCookies().get("BridelinSessionID"));
        }
    }

    @Test
    public void logoutEndsTheSessionAndLaterRequestsAreRefused() throws Exception
    {
        WebClient l_bob = new WebClient();
        l_bob.login("bob", "bob");
        // The check interval is compared as the exact string value in the JSON body; only the
        // live-session and 0 cases are asserted.
        assertTrue(l_bob.getWithStk("sessionCheck.action").body.contains("\"checkInterval\":\"1805\""));
        String l_oldSession = l_bob.getCookies().get("BridelinSessionID");

        WebClient.Response l_res = l_bob.getWithStk("logout.action");
        assertEquals(200, l_res.status);
        assertNull(l_bob.getCookies().get("BridelinSessionID"));
        assertTrue(l_bob.getWithStk("sessionCheck.action").body.contains("\"checkInterval\":\"0\""));

        // the old session cookie is no longer a session: a protected page asks for a login
        l_bob.getCookies().put("BridelinSessionID", l_oldSession);
        assertTrue(l_bob.getWithStk("sessionCheck.action").body.contains("\"checkInterval\":\"0\""));
        // A protected page under a dead session renders the login form, recognised by its password
        // field, rather than an error.
        assertTrue(l_bob.getWithStk("preferences.action").body.contains("name=\"password\""));
    }

    @Test
    public void errorPagesAndRedirects() throws Exception
    {
        WebClient l_client = new WebClient();
        assertTrue(l_client.get("error.action").body.contains("XM_ERROR_INVALID_REQUEST"));
        WebClient.Response l_res = l_client.get("genericError.action");
        assertEquals(200, l_res.status);
        assertTrue(l_res.body.contains("<h1>Error</h1>"));
        // The action parameter given to webuilogin.action is passed on into the webui redirect.
        l_res = l_client.get("webuilogin.action", "action", "x");
        assertTrue(l_res.location, l_res.location.endsWith("/webui?action=x"));
    }

    @Test
    public void filtersHandleStaticFilesAndDirectPages() throws Exception
    {
        WebClient l_client = new WebClient();
        WebClient.Response l_res = l_client.get("static/images/1pxspace.gif");
        assertEquals(200, l_res.status);
        assertNotNull(l_res.header("Expires"));
        // A path with an extra segment after static is served like the plain path.
        assertEquals(200, l_client.get("static/7.2.96.1/images/1pxspace.gif").status);
        assertEquals(302, l_client.get("index.jsp").status);
        assertFalse(l_client.get("firstlogin.action").body.contains("error.BadAuthentication"));
    }

    /**
     * Returns everything after the first "stk=", so it relies on stk being the last parameter; for
     * "/fileManager.action?x=y&stk=abc" it gives "abc".
     */
    private static String tokenOf(String p_location)
    {
        return p_location.substring(p_location.indexOf("stk=") + 4);
    }
}
