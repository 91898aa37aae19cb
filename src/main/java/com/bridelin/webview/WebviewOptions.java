/*
 * Supplies a WebDAV options provider that, when the web UI is enabled, writes XML link elements
 * pointing at web UI detail views of a resource, and also gives a lock-owner prefix and a default
 * thumbnail redirect. printOptionsMenuItemList works out one security token, then passes it into
 * the details path of every link it prints through printNewWebuiLink. The token comes from the
 * session ID when one is usable, and otherwise from the servlet context.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webdav.api.WebappOptionsProvider;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.widgets.UrlFactory;

import java.io.PrintWriter;

public class WebviewOptions extends WebappOptionsProvider {

    public static final String LOCK_OWNER_PREFIX = "xyappmodule::";

    @Override
    public void printOptionsMenuItemList(PrintWriter p_out,
                                         BridelinServletContext p_context,
                                         boolean p_userAuthenticated) {
        // With the web UI disabled, nothing at all is written to the output.
        if (Parameters.isWebUIEnabled()) {
            String l_securityToken;
            // The bundle's locale supplies both the link texts and the xml:lang value stamped on
            // every link.
            MessageBundle p_msgBun = MessageUtil.getDefaultMessageBundle(p_context.getHttpServletRequest());
            String l_lang = p_msgBun.getLocale().toString();

            // Unauthenticated callers keep this empty token, so their links are built with an
            // empty token.
            l_securityToken = "";

            if (p_userAuthenticated) {
                try {
                    String l_sessionID = SessionManager.getSessionID(p_context.getHttpServletRequest());
                    // A null, empty or "-1" session ID is skipped, which leaves the token empty
                    // and sends the code to the context-based fallback below.
                    if (l_sessionID != null && !"".equals(l_sessionID) && !"-1".equals(l_sessionID)) {
                        l_securityToken = WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(l_sessionID);
                    }
                }
                catch (BridelinException l_xe) {
                    // A failure while reading the session or computing the token is not passed on;
                    // the empty token triggers the fallback instead.
                    l_securityToken = "";
                }
                // This check covers both the skipped session ID and the caught exception.
                if ("".equals(l_securityToken)) {
                    l_securityToken = WebuiUtil.CALC_SECURITY_TOKEN_NEVER_CALL_ME(p_context);
                }
            }

            printNewWebuiLink(p_out, "resourceInfoLink",
                    UrlFactory.getWebuiXMLDetailsPath(l_securityToken, null), false, p_msgBun.getString("LINK_VIEW_INFO"),
                    l_lang);

            // This is the only link passed true for p_filesOnly, so only it carries the
            // appliestoresources element.
            printNewWebuiLink(p_out, "accessLogViewLink",
                    UrlFactory.getWebuiXMLDetailsPath(l_securityToken, "LOGGING"), true, p_msgBun.getString("LINK_FILE_ACCESS_LOG"),
                    l_lang);
            printNewWebuiLink(p_out, "resourceCommentsViewLink",
                    UrlFactory.getWebuiXMLDetailsPath(l_securityToken, "COMMENTS"), false, p_msgBun.getString("LINK_COMMENTS"),
                    l_lang);
            // The subscriptions link is printed only when subscriptions are enabled.
            if (Parameters.isSubscriptionsEnabled()) {
                printNewWebuiLink(p_out, "resourceSubscriptionViewLink",
                        UrlFactory.getWebuiXMLDetailsPath(l_securityToken, "SUBSCRIPTIONS"), false, p_msgBun.getString("LINK_SUBSCRIPTIONS"),
                        l_lang);
            }
            printNewWebuiLink(p_out, "resourceShareViewLink",
                    UrlFactory.getWebuiXMLDetailsPath(l_securityToken, "ADV_PERMISSIONS"), false, p_msgBun.getString("XM_MANAGE_ADVANCED_PERMISSIONS"),
                    l_lang);
        }
    }


    /**
     * Override the default implementation of getLockOwnerPrefix in top class
     *
     * @return LOCK_OWNER_PREFIX
     */
    @Override
    public String getLockOwnerPrefix() {
        return LOCK_OWNER_PREFIX;
    }

    /*
     * Returns a full redirect string for display of default thumbnails by the EDM WebApp.
     *
     * @param p_entry   entry missing a thumbnail
     * @param p_size    size of thumbnail to return
     * @param p_context user context
     *
     * @return a string with a full redirect path for the 'missing' thumbnail
     *
     */
    @Override
    public String getDefaultThumbnailRedirect(FileSystemEntry p_entry,
                                              FileSystemEntry.ThumbnailSize p_size,
                                              Context p_context) {
        // The default image is resolved under the servlet output prefix followed by "/static", for
        // the requested thumbnail size.
        return WebviewUtil.getImageURL(Parameters.getServletOutPrefix() + "/static",
                p_entry,
                p_size,
                p_context);
    }

    private void printNewWebuiLink(PrintWriter p_out,
                                   String p_id,
                                   String p_URL,
                                   boolean p_filesOnly,
                                   String p_displayString,
                                   String p_displayLang) {

        // p_id is written as an empty element inside x:id, so it must be a valid XML name.
        p_out.println("<x:webuilink><x:id><x:" + p_id + "/></x:id>");
        p_out.println("  <x:webuiurl>" + p_URL + "</x:webuiurl>");
        if (p_filesOnly) {
            p_out.println("  <x:appliestoresources><D:resourcetype/></x:appliestoresources>");
        }
        // When p_displayString is null, the defaultdisplay element is left out.
        if (p_displayString != null) {
            p_out.println("  <x:defaultdisplay xml:lang=\"" + p_displayLang + "\">" + p_displayString + "</x:defaultdisplay>");
        }
        // The href prefix comes from the WebDAV servlet output prefix and not from p_URL.
        p_out.println("  <x:hrefprefix>" + WebuiUtil.getWebdavServletOutPrefix() + "</x:hrefprefix>");
        p_out.println("</x:webuilink>");
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/WebviewOptions.java#1 $");
    }
}
