/* Stand-in for the document server platform: administration helpers. */
package com.bridelin.storageServer.admin.api;

import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;

import java.util.Properties;

/** Helpers for work the server does with administrator rights. */
public class AdminUtil
{
    /** Internal: the context property naming why an administrator context was made. */
    public static final String REASON_PROPERTY = "Bridelin.Admin.Reason";

    private AdminUtil()
    {
    }

    /**
     * @param p_reason who asks and why (kept in the context's properties, for logs)
     * @return a new context of the system user that may do everything; its changes are undone by
     *         rollbackContext and kept by commitContext like any other context's
     */
    public static Context getContextForAdmin(String p_reason)
    {
        Properties l_props = new Properties();
        if (p_reason != null)
        {
            l_props.setProperty(REASON_PROPERTY, p_reason);
        }
        ContextImpl l_context = new ContextImpl(BridelinCorePrincipalManager.getInstance().getSystemUser(), l_props);
        l_context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
        return l_context;
    }
}
