/* Stand-in for the document server platform: in-memory store, helpers for entry names. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for entry names. Entry names are full paths: the root is "/", every other name starts
 * with "/" and never ends with "/".
 */
public class FileSystemUtil
{
    /** Characters an entry's base name may not hold. */
    private static final String INVALID_CHARACTERS = "/\\:*?\"<>|";

    /** Longest base name accepted. */
    private static final int MAX_NAME_LENGTH = 255;

    private FileSystemUtil()
    {
    }

    /** @return the last segment of a full name ("c" for "/a/b/c", "" for "/") */
    public static String getBaseName(String p_name)
    {
        if (p_name == null)
        {
            return "";
        }
        String l_name = stripTrailingSlash(p_name);
        int l_slash = l_name.lastIndexOf('/');
        return (l_slash < 0) ? l_name : l_name.substring(l_slash + 1);
    }

    /**
     * @return the full name of the parent ("/a/b" for "/a/b/c", "/" for "/a"); "" for the root or a
     *         name without any "/"
     */
    public static String getParentFullName(String p_name)
    {
        if (p_name == null)
        {
            return "";
        }
        String l_name = stripTrailingSlash(p_name);
        if ("/".equals(l_name))
        {
            return "";
        }
        int l_slash = l_name.lastIndexOf('/');
        if (l_slash < 0)
        {
            return "";
        }
        return (l_slash == 0) ? "/" : l_name.substring(0, l_slash);
    }

    /** @return the name without trailing slashes ("/" stays "/") */
    public static String stripTrailingSlash(String p_name)
    {
        if (p_name == null)
        {
            return null;
        }
        String l_name = p_name;
        while (l_name.length() > 1 && l_name.endsWith("/"))
        {
            l_name = l_name.substring(0, l_name.length() - 1);
        }
        return l_name;
    }

    /**
     * @return the full name of the top-level directory holding the entry ("/a" for "/a/b/c"; "/"
     *         for the root)
     */
    public static String getTopLevelDirectory(String p_name)
    {
        String l_name = normalize(p_name);
        if ("/".equals(l_name))
        {
            return "/";
        }
        int l_slash = l_name.indexOf('/', 1);
        return (l_slash < 0) ? l_name : l_name.substring(0, l_slash);
    }

    /**
     * Whether a base name may name an entry: not empty or blank, not "." or "..", at most 255
     * characters, without control characters and without any of / \ : * ? " &lt; &gt; |.
     */
    public static boolean isValidEntryName(String p_name)
    {
        if (p_name == null || p_name.trim().length() == 0 || p_name.length() > MAX_NAME_LENGTH)
        {
            return false;
        }
        if (".".equals(p_name) || "..".equals(p_name))
        {
            return false;
        }
        for (int i = 0; i < p_name.length(); i++)
        {
            char l_c = p_name.charAt(i);
            if (l_c < 0x20 || l_c == 0x7f || INVALID_CHARACTERS.indexOf(l_c) >= 0)
            {
                return false;
            }
        }
        return true;
    }

    /** @return the name without the characters isValidEntryName refuses */
    public static String removeInvalidEntryNameCharacters(String p_name)
    {
        if (p_name == null)
        {
            return "";
        }
        StringBuilder l_ret = new StringBuilder();
        for (int i = 0; i < p_name.length(); i++)
        {
            char l_c = p_name.charAt(i);
            if (!(l_c < 0x20 || l_c == 0x7f || INVALID_CHARACTERS.indexOf(l_c) >= 0))
            {
                l_ret.append(l_c);
            }
        }
        String l_ret2 = l_ret.toString();
        if (".".equals(l_ret2) || "..".equals(l_ret2))
        {
            return "";
        }
        return l_ret2.length() > MAX_NAME_LENGTH ? l_ret2.substring(0, MAX_NAME_LENGTH) : l_ret2;
    }

    /**
     * A ticket name for sharing the entry that none of the user's tickets has yet: the entry's
     * base name, followed by " (2)", " (3)" ... when taken.
     */
    public static String generateTicketName(UserBase p_user, FileSystemEntry p_entry, Context p_context)
        throws BridelinException
    {
        return generateTicketName(p_user, p_entry == null ? new FileSystemEntry[0] : new FileSystemEntry[] { p_entry },
                                  p_context);
    }

    /**
     * A ticket name for sharing several entries: the first entry's base name, with " +n" for the
     * n other entries, made unique among the user's tickets as above.
     */
    public static String generateTicketName(UserBase p_user, FileSystemEntry[] p_entries, Context p_context)
        throws BridelinException
    {
        String l_base = "Share";
        int l_count = 0;
        if (p_entries != null)
        {
            for (FileSystemEntry l_entry : p_entries)
            {
                if (l_entry == null)
                {
                    continue;
                }
                if (l_count == 0)
                {
                    String l_name = getBaseName(l_entry.getName());
                    l_base = (l_name.length() == 0) ? "/" : l_name;
                }
                l_count++;
            }
        }
        if (l_count > 1)
        {
            l_base = l_base + " +" + (l_count - 1);
        }
        Set<String> l_taken = new HashSet<String>();
        if (p_user != null)
        {
            Ticket[] l_tickets = p_user.getTickets();
            if (l_tickets != null)
            {
                for (Ticket l_ticket : l_tickets)
                {
                    l_taken.add(l_ticket.getID().toLowerCase());
                }
            }
        }
        String l_candidate = l_base;
        for (int n = 2; l_taken.contains(l_candidate.toLowerCase()); n++)
        {
            l_candidate = l_base + " (" + n + ")";
        }
        return l_candidate;
    }

    /**
     * Internal: a full name in canonical form: leading "/", no doubled or trailing "/" ("/" for
     * null or empty).
     */
    public static String normalize(String p_name)
    {
        if (p_name == null)
        {
            return "/";
        }
        StringBuilder l_ret = new StringBuilder();
        for (String l_part : p_name.split("/"))
        {
            if (l_part.length() > 0)
            {
                l_ret.append('/').append(l_part);
            }
        }
        return (l_ret.length() == 0) ? "/" : l_ret.toString();
    }
}
