/*
 * Builds, for tests, the thread-bound XWork action context that a request of a user carries. It
 * holds the user's security context and principal, a value stack from XWork's own configuration, a
 * US locale, and an action invocation that only answers with a fresh BridelinAction. start
 * installs all of this with ActionContext.setContext and returns the security context, so callers
 * must clear the thread's context themselves when they are done.
 */
package com.bridelin.webview;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.config.ConfigurationManager;
import com.opensymphony.xwork2.config.providers.XWorkConfigurationProvider;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.ValueStackFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Properties;

/** For the unit tests of rules: a request of a user as the interceptors set it up. */
final class ActionRequest
{
    private ActionRequest()
    {
    }

    /** Starts a request of the user (context, user and action as the interceptors set them). */
    static Context start(String p_user) throws Exception
    {
        // The suffix turns "alice" into the principal name "alice@default"; the cast assumes that
        // principal is a user.
        UserBase l_user = (UserBase) PrincipalManager.findPrincipal(p_user + "@default");
        Context l_context = ContextFactory.create(l_user, new Properties());
        // a value stack of XWork's own configuration, for the texts
        ConfigurationManager l_configuration = new ConfigurationManager();
        l_configuration.addContainerProvider(new XWorkConfigurationProvider());
        // The container built from XWorkConfigurationProvider supplies only the ValueStackFactory
        // here; the stack's context map then backs the ActionContext.
        ValueStack l_stack = l_configuration.getConfiguration().getContainer().getInstance(ValueStackFactory.class).createValueStack();
        ActionContext l_actionContext = new ActionContext(l_stack.getContext());
        l_actionContext.put(BridelinAction.CONTEXT_KEY, l_context);
        l_actionContext.put(BridelinAction.USER_BASE_KEY, l_user);
        l_actionContext.setLocale(Locale.US);
        final BridelinAction l_action = new BridelinAction();
        // The proxy returns the single action instance for getAction and null for every other
        // ActionInvocation method, so code under test may only ask it for the action.
        l_actionContext.setActionInvocation((ActionInvocation) Proxy.newProxyInstance(ActionRequest.class.getClassLoader(),
            new Class<?>[] { ActionInvocation.class }, new InvocationHandler()
            {
                public Object invoke(Object p_proxy, Method p_method, Object[] p_args)
                {
                    return "getAction".equals(p_method.getName()) ? l_action : null;
                }
            }));
        // This is the last step because it binds the context to the current thread, and every
        // model created later on that thread sees this user.
        ActionContext.setContext(l_actionContext);
        return l_context;
    }
}
