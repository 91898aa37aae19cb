/*
 * Decides whether an entry is shared with anyone besides its owner, and supplies the logo path,
 * logo link and site title from virtual-server parameters, falling back to built-in defaults when
 * a parameter is unset. The public overloads take either an action or request data and pull out
 * its virtual server. For the logo path they also build a default image path first, then call the
 * private helpers that do the lookup. A few flags and the powered-by link are fixed values.
 */
package com.bridelin.webview.filemanager.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import javax.servlet.ServletContext;

public class OverrideUtil
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/util/OverrideUtil.java#1 $");
    }

    /**
     * Appended to an images root to form the default logo location, and also used to recognize
     * that location in isDefaultLogo.
     */
    private static final String DEFAULT_LOGO_PATH = "/logo.png";
    private static final String DEFAULT_LOGO_HREF = "http://www.vendor.example/";
    private static final String DEFAULT_BRANDING_TEXT = "Bridelin";

    public static boolean isShared(FileSystemEntry p_entry, UserBase p_user) throws BridelinException
    {
        AccessControlEntry[] l_ace = p_entry.getPrincipalAccessControlEntries();

        // An entry counts as shared when any access entry belongs to neither the entry's owner nor
        // the generic owner principal and grants at least one of read, write, delete or permission
        // rights.
        for ( int i = 0; i < l_ace.length; i++ )
        {
            if ( l_ace[i].getPrincipalID().equals(p_entry.getEntryOwnerPrincipalID()) == false )
            {
                if ( !l_ace[i].getPrincipalID().equals("OWNER@PUBLIC") )
                {
                    if ( l_ace[i].isReadable() || l_ace[i].isWriteable() || l_ace[i].isDeleteable() || l_ace[i].isPermissionable() )
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isDefaultLogo(BridelinAction p_action)
    {
        String l_stored = getLogoPath(p_action);

        // A missing value, or one ending with the action's images root plus the default file name,
        // counts as default, so a stored parameter equal to the default path is also treated as
        // default.
        if (l_stored == null || l_stored.equals("") || l_stored.endsWith(p_action.getImagesRoot() + DEFAULT_LOGO_PATH))
            return true;

        return false;
    }

    public static String getDefaultLogoPath(ServletContext p_context)
    {
        // The static path prefix may be versioned, depending on what the servlet context supports.
        return WebviewUtil.getStaticPath(Parameters.getServletOutPrefix(), WebviewUtil.isVersionedPathSupported(p_context)) + "/images" + DEFAULT_LOGO_PATH;
    }

    public static String getLogoPath(BridelinAction p_action)
    {
        String l_default = p_action.getImagesRoot() + DEFAULT_LOGO_PATH;

        // get stored
        return getLogoPath(p_action.getVServer(), l_default);
    }

    public static String getLogoPath(RequestData p_rd)
    {
        // Builds the same default as getDefaultLogoPath, but decides versioning support from the
        // request data.
        String l_default = WebviewUtil.getStaticPath(Parameters.getServletOutPrefix(), WebuiUtil.isVersionedPathSupported(p_rd)) + "/images" + DEFAULT_LOGO_PATH;

        return getLogoPath(p_rd.getVServer(), l_default);
    }

    public static String getLogoHref(BridelinAction p_action)
    {
        return getLogoHref(p_action.getVServer());
    }

    public static String getLogoHref(RequestData p_rd)
    {
        return getLogoHref(p_rd.getVServer());
    }

    public static boolean isBrandingSet(BridelinAction p_action)
    {
        // Branding counts as set only through the logo; a custom link or title alone does not make
        // this true.
        return !isDefaultLogo(p_action);
    }

    public static String getBrandingText(BridelinAction p_action)
    {
        return getBrandingText(p_action.getVServer());
    }

    public static String getBrandingText(RequestData p_rd)
    {
        return getBrandingText(p_rd.getVServer());
    }

    public static String getPoweredByURL()
    {
        return "http://www.vendor.example/";
    }

    public static boolean getShowVersion()
    {
        return true;
    }
    public static boolean getShowForgotPasswordLink()
    {
        return false;
    }

    public static boolean getShowPrivacyPolicyLink()
    {
        return false;
    }

    private static String getLogoPath(VirtualServer p_vServer, String p_default)
    {
        String l_stored = p_vServer.getVirtualServerParameter("brandingLogoPath");

        // An empty parameter is treated like a missing one.
        if (l_stored == null || l_stored.equals(""))
            return p_default;

        return l_stored;
    }

    private static String getLogoHref(VirtualServer p_vServer)
    {
        String l_stored = p_vServer.getVirtualServerParameter("brandingLogoLinkHref");
        if (l_stored == null || l_stored.equals(""))
            return DEFAULT_LOGO_HREF;

        return l_stored;
    }

    private static String getBrandingText(VirtualServer p_vServer)
    {
        String l_stored = p_vServer.getVirtualServerParameter("brandingSiteTitle");

        // Only a missing title falls back to the default; an empty stored title is returned as is,
        // unlike the logo path and link.
        if (l_stored == null)
            return DEFAULT_BRANDING_TEXT;

        return l_stored;
    }
}
