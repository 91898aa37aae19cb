/*
 * Checks which action names WorkflowSecurityInterceptor lets through for a logged-in user and for
 * a sharing-link ticket user, and what it leaves on the value stack when it refuses. Each check
 * goes through intercept, which sets up the XWork configuration again, stores the user context and
 * the action name, and runs the interceptor on a proxy invocation whose invoke() returns INVOKED.
 * A result equal to INVOKED means the interceptor passed the call on, while "error" means it
 * refused. After a refusal, errorMessage, xmodule or exception are read from the value stack of
 * that same call.
 */
package com.bridelin.webview.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.workflow.actions.lists.MyTasksAction;
import com.bridelin.webview.workflow.interceptors.WorkflowSecurityInterceptor;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.config.ConfigurationManager;
import com.opensymphony.xwork2.util.XWorkTestCaseHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page rules of the workflow actions (WorkflowSecurityInterceptor with
 * WorkflowUISecurityManager): which action names run for a logged-in user, for a user of a
 * sharing link (ticket), and what a refusal leaves for the error page.
 */
public class WorkflowSecurityInterceptorTest
{
    /**
     * Only the proxy's invoke() returns this, so getting it back proves the interceptor called
     * through instead of answering itself.
     */
    private static final String INVOKED = "invoked";

    /** The actions that run with no page check. */
    private static final String[] UNCHECKED = { "searchWFs", "myTemplatesLoad", "tasksLoad", "searchWFsLoad", "exportTemplate",
        "deleteTemplate", "deleteTemplateAcl", "templateAclUpdate", "exitTemplateAcl", "getUserDisplayNames", "wfStopWorkflow",
        "wfLink", "getTaskTabText" };

    /**
     * Replaced on every intercept call, so tearDown releases whichever configuration was set up
     * last.
     */
    private ConfigurationManager m_configuration;

    @Before
    public void setUp() throws Exception
    {
        m_configuration = XWorkTestCaseHelper.setUp();
    }

    @After
    public void tearDown() throws Exception
    {
        XWorkTestCaseHelper.tearDown(m_configuration);
    }

    @Test
    public void aUserRunsEveryWorkflowPageButNoOtherAction() throws Exception
    {
        Context l_alice = ContextFactory.create((UserBase)PrincipalManager.findPrincipal("alice@default"), new Properties());
        for (String l_name : UNCHECKED)
            assertEquals(l_name, INVOKED, intercept(l_alice, l_name));
        // For a logged-in user these page-checked actions pass as well.
        for (String l_name : new String[] { "myTasks", "searchTasks", "wfDetail", "wfDetailSummary", "wfDetailTasks",
            "wfDetailTemplate", "templateAcl", "myTemplates" })
            assertEquals(l_name, INVOKED, intercept(l_alice, l_name));

        // fileManager is not a workflow page, so it is refused; intercept gave this call its own
        // action context, so the errorMessage read next can only come from this refusal.
        assertEquals("error", intercept(l_alice, "fileManager"));
        assertEquals("XM_MESSAGE_WF_NOT_ENOUGH_PERMISSIONS_FOR_PAGE", ActionContext.getContext().getValueStack().findValue("errorMessage"));
    }

    @Test
    public void aSharingLinkUserRunsOnlyTheUncheckedActions() throws Exception
    {
        Context l_alice = ContextFactory.create((UserBase)PrincipalManager.findPrincipal("alice@default"), new Properties());
        BridelinCorePrincipalManager l_principals = BridelinCorePrincipalManager.getInstance();
        // The nanoTime suffix gives each run a ticket name of its own; the ticket is created with
        // alice's ID and context.
        Ticket l_ticket = l_principals.createTicket("link" + System.nanoTime(), null, null, "1", "alice@default", l_alice);
        // The context belongs to the ticket's user, not to alice, which is why the page checks
        // below come out differently than in the test above.
        Context l_linkUser = ContextFactory.create(l_principals.getTicketUser(l_ticket), new Properties());

        for (String l_name : UNCHECKED)
            assertEquals(l_name, INVOKED, intercept(l_linkUser, l_name));

        // the task and template lists are refused without the page headers
        for (String l_name : new String[] { "myTasks", "searchTasks", "myTemplates" })
        {
            // Each refusal of these list actions sets xmodule to true on the value stack, along
            // with the same message key.
            assertEquals(l_name, "error", intercept(l_linkUser, l_name));
            assertEquals(l_name, Boolean.TRUE, ActionContext.getContext().getValueStack().findValue("xmodule"));
            assertEquals("XM_MESSAGE_WF_NOT_ENOUGH_PERMISSIONS_FOR_PAGE", ActionContext.getContext().getValueStack().findValue("errorMessage"));
        }
        // the detail and access list pages are refused with them
        for (String l_name : new String[] { "wfDetail", "wfDetailTasks", "templateAcl" })
        {
            assertEquals(l_name, "error", intercept(l_linkUser, l_name));
            // These detail and access list refusals set xmodule to false instead.
            assertEquals(l_name, Boolean.FALSE, ActionContext.getContext().getValueStack().findValue("xmodule"));
        }
    }

    @Test
    public void anActionOfAnotherKindIsRefused() throws Exception
    {
        Context l_alice = ContextFactory.create((UserBase)PrincipalManager.findPrincipal("alice@default"), new Properties());
        // The intercept helper is bypassed here: the action is a bare Object, not a workflow
        // action, and nothing is pushed on the value stack.
        ActionContext.getContext().put(BridelinAction.CONTEXT_KEY, l_alice);
        ActionContext.getContext().setName("searchWFs");
        // searchWFs is one of the unchecked names, yet the call is refused because of the action
        // it is given.
        assertEquals("error", new WorkflowSecurityInterceptor().intercept(invocation(new Object())));
        // The refusal leaves a NullPointerException on the value stack under exception.
        assertTrue(ActionContext.getContext().getValueStack().findValue("exception") instanceof NullPointerException);
    }

    /** Runs the interceptor for a workflow action of that name in a fresh action context. */
    private String intercept(Context p_context, String p_actionName) throws Exception
    {
        // Tearing down and setting up again gives each call a new action context and value stack,
        // so values left by an earlier refusal cannot satisfy a later assertion.
        XWorkTestCaseHelper.tearDown(m_configuration);
        m_configuration = XWorkTestCaseHelper.setUp();
        // The user context goes under BridelinAction.CONTEXT_KEY and the name under test becomes
        // the action name; only the name differs between cases.
        ActionContext.getContext().put(BridelinAction.CONTEXT_KEY, p_context);
        ActionContext.getContext().setName(p_actionName);
        // The same MyTasksAction stands for every name and sits on the value stack as an action
        // would during a request.
        MyTasksAction l_action = new MyTasksAction();
        ActionContext.getContext().getValueStack().push(l_action);
        return new WorkflowSecurityInterceptor().intercept(invocation(l_action));
    }

    /** An invocation of the action whose invoke() answers INVOKED. */
    private static ActionInvocation invocation(final Object p_action)
    {
        // A dynamic proxy stands in for the invocation: getAction gives the passed action,
        // getInvocationContext the current action context, invoke the INVOKED marker, and every
        // other method null.
        return (ActionInvocation)Proxy.newProxyInstance(ActionInvocation.class.getClassLoader(), new Class<?>[] { ActionInvocation.class },
            new InvocationHandler()
            {
                public Object invoke(Object p_proxy, Method p_method, Object[] p_args)
                {
                    if ("getAction".equals(p_method.getName()))
                        return p_action;
                    if ("getInvocationContext".equals(p_method.getName()))
                        return ActionContext.getContext();
                    if ("invoke".equals(p_method.getName()))
                        return INVOKED;
                    return null;
                }
            });
    }
}
