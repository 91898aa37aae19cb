/* Stand-in for the document server platform: the security manager that allows everything (used
   for work done on a user's behalf that the user could not do alone). */
package com.bridelin.storageServer.security.api;

import com.bridelin.security.api.Principal;
import com.bridelin.storageServer.api.FileSystemEntry;

public class FileSystemAdminSecurityManager extends FileSystemSecurityManager6
{
    private static final FileSystemAdminSecurityManager INSTANCE = new FileSystemAdminSecurityManager();

    private FileSystemAdminSecurityManager()
    {
    }

    public static FileSystemAdminSecurityManager getInstance()
    {
        return INSTANCE;
    }

    public boolean isAdminManager()
    {
        return true;
    }

    public boolean hasRight(FileSystemEntry p_entry, Principal p_principal, int p_right, boolean p_childInherit)
    {
        return p_entry != null;
    }
}
