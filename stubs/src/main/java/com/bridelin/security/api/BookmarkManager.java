/* Stand-in for the document server platform: every user's bookmark tree, held in memory. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;

import java.util.HashMap;
import java.util.Map;

public class BookmarkManager
{
    private static final Map<String, RootBookmarkFolder> s_trees = new HashMap<String, RootBookmarkFolder>();

    /** @return a working copy of the user's bookmark tree (empty when the user has none) */
    public static RootBookmarkFolder getRootBookmarkFolder(UserBase p_user, Context p_context) throws BridelinException
    {
        if (p_user == null)
            throw new WFSSecurityException("No user to get bookmarks for");
        synchronized (s_trees)
        {
            RootBookmarkFolder l_stored = s_trees.get(p_user.getPrincipalID());
            return (l_stored == null) ? new RootBookmarkFolder(p_user.getPrincipalID(), 0) : l_stored.copyRoot();
        }
    }

    /** Internal: makes the working copy the owner's bookmarks. */
    static void store(RootBookmarkFolder p_root, Context p_context) throws BridelinException
    {
        final String l_owner = p_root.getOwnerID();
        Principal l_user = BridelinCorePrincipalManager.getInstance().find(l_owner);
        if (!(l_user instanceof UserBase) || !((UserBase)l_user).isRealUser())
            throw new WFSSecurityException("Only users can keep bookmarks");
        if (p_context != null && !p_context.isAdminSecurityManager() && !l_user.equals(p_context.getContextUser()))
            throw new WFSSecurityException("The bookmarks of another user cannot be changed");
        synchronized (s_trees)
        {
            final RootBookmarkFolder l_old = s_trees.put(l_owner, p_root.copyRoot());
            ContextImpl.registerUndo(p_context, new Runnable()
            {
                public void run()
                {
                    synchronized (s_trees)
                    {
                        if (l_old == null)
                            s_trees.remove(l_owner);
                        else
                            s_trees.put(l_owner, l_old);
                    }
                }
            });
        }
    }
}
