package com.bridelin.webview;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.util.CreateIfNull;
import com.opensymphony.xwork2.util.Element;
import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.BooleanPropertyInfo;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.filemanager.util.OverrideUtil;
import com.bridelin.webview.interceptors.LocaleInterceptor;
import com.bridelin.webview.main.UiAbilities;
import com.bridelin.webview.util.DropDownMenuFactory;
import com.bridelin.webview.util.MessageBundleTextProvider;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.UrlFactory;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.StrutsStatics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of the web view's Struts actions. It gives every action the request's Bridelin
 * context, user, security token and current entry (the "entryName" request parameter), the
 * user's message bundle, date format and language, the URLs of the pages, static files and
 * WebDAV, the error and status messages shown by the pages, and the hooks the pages read their
 * JSON configuration from.
 *
 * <p>The Bridelin interceptors put into the ActionContext: "BridelinContext" (the Context),
 * "BridelinUserBase" (the user), "BridelinSessionID", "BridelinSecurityToken" and
 * LocaleInterceptor.BRIDELIN_USER_LANGUAGE.
 */
public class BridelinAction extends ActionSupport implements MessageBundleTextProvider
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/BridelinAction.java#1 $");
    }

    private static final long serialVersionUID = 1L;

    /** ActionContext keys filled by the Bridelin interceptors. */
    public static final String CONTEXT_KEY = "BridelinContext";
    public static final String USER_BASE_KEY = "BridelinUserBase";
    public static final String SESSION_ID_KEY = "BridelinSessionID";
    public static final String SECURITY_TOKEN_KEY = "BridelinSecurityToken";

    /** Result that answers with the status code stored in the request attribute "statusCode". */
    public static final String RETURN_STATUS_CODE = "returnStatusCode";

    /** Template placeholders ("{0}") survive the URL encoding of getActionPath. */
    private static final Pattern ENCODED_PLACEHOLDER = Pattern.compile("%7B(\\d+)%7D");

    /** Keys of the accessibility (ARIA) texts handed to the client. */
    private static final String[] ARIA_KEYS = {
        "ARIA_LOADING", "ARIA_BUTTON", "ARIA_MENU", "ARIA_MENU_ITEM", "ARIA_MENU_BAR", "ARIA_DIALOG",
        "ARIA_CLOSE", "ARIA_EXPANDED", "ARIA_COLLAPSED", "ARIA_SELECTED", "ARIA_CHECKED", "ARIA_TREE",
        "ARIA_GRID", "ARIA_TAB", "ARIA_REQUIRED"
    };

    /** User agents of devices used by touch (no hover, no right click). */
    private static final String[] TOUCH_DEVICE_AGENTS = { "ipad", "iphone", "ipod", "android", "mobile", "touch" };

    //======================================================================
    // Static access to the request and its Bridelin objects
    //======================================================================

    /**
     * @return the Bridelin Context of the current request (ActionContext key "BridelinContext"),
     *         null outside an action request
     */
    public static Context getContext()
    {
        ActionContext l_context = ActionContext.getContext();
        return (l_context == null) ? null : (Context) l_context.get(CONTEXT_KEY);
    }

    /**
     * @return the Bridelin action that handles the current request (the invocation's action, else
     *         the first BridelinAction on the value stack), null when there is none
     */
    public static BridelinAction getCurrentAction()
    {
        ActionContext l_context = ActionContext.getContext();
        if (l_context == null)
        {
            return null;
        }
        ActionInvocation l_invocation = l_context.getActionInvocation();
        // The invocation's action is preferred. The value stack is searched only when that action
        // is not a BridelinAction, for example while a result or tag renders.
        if (l_invocation != null && l_invocation.getAction() instanceof BridelinAction)
        {
            return (BridelinAction) l_invocation.getAction();
        }
        ValueStack l_stack = l_context.getValueStack();
        if (l_stack != null && l_stack.getRoot() != null)
        {
            // The first BridelinAction in the root's iteration order is returned.
            for (Object l_item : l_stack.getRoot())
            {
                if (l_item instanceof BridelinAction)
                {
                    return (BridelinAction) l_item;
                }
            }
        }
        return null;
    }

    /**
     * @return the servlet request of the current action request, null outside one
     */
    public static HttpServletRequest getHttpServletRequest()
    {
        ActionContext l_context = ActionContext.getContext();
        return (l_context == null) ? null : (HttpServletRequest) l_context.get(StrutsStatics.HTTP_REQUEST);
    }

    /**
     * @return the servlet response of the current action request, null outside one
     */
    public static HttpServletResponse getHttpServletResponse()
    {
        ActionContext l_context = ActionContext.getContext();
        return (l_context == null) ? null : (HttpServletResponse) l_context.get(StrutsStatics.HTTP_RESPONSE);
    }

    //======================================================================
    // URLs of actions
    //======================================================================

    /**
     * Builds the URL of an action for an entry:
     * <code>/&lt;actionName&gt;.action[?entryName=&lt;name&gt;][&amp;stk=&lt;token&gt;]</code>
     * (the web application's path prefix, Parameters.getServletOutPrefix(), comes first).
     * The query holds entryName (URL-encoded) when p_entryName is not null, even when it is empty,
     * and stk when p_securityToken is not null, even when it is empty; "{0}" style placeholders in
     * the entry name are kept as they are, so the URL can serve as a template.
     *
     * <p>So the result carries a query string exactly when one of the two is not null: callers
     * that pass one of them go on with "&amp;name=value" (or "#anchor"), callers that pass neither
     * start their parameters with "?". The action name may name a method: "xyLock!doLock".
     *
     * @param p_entryName the full name of the entry the action works on, or null
     * @param p_actionName the action's name as mapped in struts.xml
     * @param p_securityToken the security token, or null
     * @return the URL, absolute from the server root (for example
     *         "/details.action?entryName=/alice/a.txt&amp;stk=1f2e")
     */
    public static String getActionPath(String p_entryName, String p_actionName, String p_securityToken)
    {
        StringBuilder l_url = new StringBuilder();
        String l_prefix = Parameters.getServletOutPrefix();
        l_url.append((l_prefix == null) ? "" : l_prefix);
        l_url.append('/').append(p_actionName).append(".action");
        // The first parameter written takes '?' and any later one takes '&'. With only a token the
        // result is "/details.action?stk=1f2e"; with neither there is no query at all, which
        // callers rely on when they choose their next separator.
        char l_separator = '?';
        if (p_entryName != null)
        {
            // The name is encoded first and keepPlaceholders runs on the encoded text, so a "{0}"
            // in the name comes out as "{0}" again and can be filled in later.
            l_url.append(l_separator).append("entryName=").append(keepPlaceholders(ServletUtil.string2HttpSafe(p_entryName)));
            l_separator = '&';
        }
        if (p_securityToken != null)
        {
            l_url.append(l_separator).append("stk=").append(ServletUtil.string2HttpSafe(p_securityToken));
        }
        return l_url.toString();
    }

    /**
     * Like getActionPath(String, String, String) for a method of the action:
     * "/&lt;actionName&gt;!&lt;method&gt;.action?...".
     */
    public static String getActionPath(String p_entryName, String p_actionName, String p_method, String p_securityToken)
    {
        // A null or empty method gives the plain action name; "xyLock" with "doLock" gives
        // "xyLock!doLock".
        String l_action = (p_method == null || p_method.length() == 0) ? p_actionName : p_actionName + "!" + p_method;
        return getActionPath(p_entryName, l_action, p_securityToken);
    }

    /**
     * @return one "&amp;actionFiles=&lt;name&gt;" parameter per name (URL-encoded), "" for null
     */
    public static String getActionFilesURLParam(List<String> p_actionFiles)
    {
        StringBuilder l_ret = new StringBuilder();
        if (p_actionFiles != null)
        {
            for (String l_file : p_actionFiles)
            {
                // Null names are skipped. Every parameter starts with "&", so the URL it is
                // appended to must already have a query.
                if (l_file != null)
                {
                    l_ret.append("&actionFiles=").append(ServletUtil.string2HttpSafe(l_file));
                }
            }
        }
        return l_ret.toString();
    }

    //======================================================================
    // Global client configuration
    //======================================================================

    /**
     * @return the global JavaScript configuration (JSON) for a page rendered outside a web view
     *         action (a FreeMarker page of the older web UI), in the provider's language
     */
    public static String getGlobalConfig(MessageBundleTextProvider p_provider)
    {
        BridelinAction l_action = getCurrentAction();
        try
        {
            JSONObject l_config = createGlobalConfig(l_action, p_provider);
            return l_config.toString();
        }
        catch (Exception l_e)
        {
            // Any failure gives an empty JSON object, so the page still receives valid JSON.
            WebviewUtil.log("BridelinAction:getGlobalConfig", l_e);
            return "{}";
        }
    }

    /**
     * @return the accessibility (ARIA) texts the client uses, as a JSON object from text key to
     *         text, in the provider's language
     */
    public static String getAriaMessageBundleStrings(MessageBundleTextProvider p_provider)
    {
        JSONObject l_strings = new JSONObject();
        try
        {
            for (String l_key : ARIA_KEYS)
            {
                // Without a provider, each key stands in as its own text.
                l_strings.put(l_key, (p_provider == null) ? l_key : p_provider.getText(l_key));
            }
        }
        catch (JSONException l_e)
        {
            WebviewUtil.log("BridelinAction:getAriaMessageBundleStrings", l_e);
        }
        return l_strings.toString();
    }

    //======================================================================
    // Escaping helpers
    //======================================================================

    /**
     * @return the text as a double-quoted JavaScript string literal ("null" text for null)
     */
    public static String javascriptString(String p_text)
    {
        return JSONObject.quote(p_text);
    }

    /**
     * @return the text as a single-quoted JavaScript string literal that is also safe inside an
     *         HTML attribute and a "javascript:" URL: quotes, backslashes, line ends and the
     *         characters &lt; &gt; &amp; " % are written as escapes; null gives ''
     */
    public static String jsProtoString(String p_text)
    {
        StringBuilder l_ret = new StringBuilder("'");
        if (p_text != null)
        {
            for (int i = 0; i < p_text.length(); i++)
            {
                char l_c = p_text.charAt(i);
                switch (l_c)
                {
                    // The five characters with a short escape come first. "a'b" becomes 'a\'b' and
                    // a backslash is doubled, so the text cannot end the single-quoted literal
                    // early.
                    case '\'': l_ret.append("\\'"); break;
                    case '\\': l_ret.append("\\\\"); break;
                    case '\n': l_ret.append("\\n"); break;
                    case '\r': l_ret.append("\\r"); break;
                    case '\t': l_ret.append("\\t"); break;
                    default:
                        if (l_c < 0x20 || l_c == '"' || l_c == '<' || l_c == '>' || l_c == '&' || l_c == '%'
                            || l_c == '\u2028' || l_c == '\u2029')
                        {
                            l_ret.append(String.format("\\u%04x", Integer.valueOf(l_c)));
                        }
                        else
                        {
                            l_ret.append(l_c);
                        }
                }
            }
        }
        return l_ret.append('\'').toString();
    }

    /**
     * @return the text with the HTML special characters replaced by entities ("" for null)
     */
    public static String makeHtmlSafe(String p_text)
    {
        return ServletUtil.makeHtmlSafe(p_text);
    }

    /**
     * @return the text percent-encoded for a URL ("" for null)
     */
    public static String string2HttpSafe(String p_text)
    {
        return ServletUtil.string2HttpSafe(p_text);
    }

    /**
     * Puts a value into a JSON object; a null value is written as JSON null (instead of removing
     * the key, as JSONObject.put does).
     */
    public static void putJsonEntry(JSONObject p_json, String p_key, Object p_value) throws JSONException
    {
        p_json.put(p_key, (p_value == null) ? JSONObject.NULL : p_value);
    }

    //======================================================================
    // The entry the action works on
    //======================================================================

    /**
     * @return the full name of the entry the action works on (request parameter "entryName")
     */
    public String getEntryName()
    {
        return m_entryName;
    }

    public void setEntryName(String p_entryName)
    {
        m_entryName = p_entryName;
    }

    /**
     * @return the entry name made safe for HTML
     */
    public String getHtmlSafeEntryName()
    {
        return ServletUtil.makeHtmlSafe(getEntryName());
    }

    /**
     * @return the last part of the entry name ("a.txt" for "/alice/a.txt"), "" without a name
     */
    public String getEntryNameEnd()
    {
        String l_name = getEntryName();
        if (l_name == null || l_name.length() == 0)
        {
            return "";
        }
        return FileSystemUtil.getBaseName(l_name);
    }

    /**
     * @return the entry named by getEntryName(), found with this request's context; null when
     *         there is no name or no such entry
     */
    public FileSystemEntry getEntry() throws BridelinException
    {
        String l_name = getEntryName();
        Context l_context = getContext();
        // Without a context there is nothing to look up with, and null is returned as for a
        // missing name.
        if (l_name == null || l_name.length() == 0 || l_context == null)
        {
            return null;
        }
        return FileSystem.findEntry(getVServer(), l_name, false, l_context);
    }

    /**
     * @return the children of the current directory that the user may read (an empty array for a
     *         file or a missing entry)
     */
    public FileSystemEntry[] getEntryReadableChildren() throws BridelinException
    {
        FileSystemEntry l_entry = getEntry();
        if (!(l_entry instanceof FileSystemDirectory))
        {
            return new FileSystemEntry[0];
        }
        FileSystemEntry[] l_children = ((FileSystemDirectory) l_entry).getReadableDirectoryContents(false, false);
        // A null result is turned into an empty array, so callers can always take the length.
        return (l_children == null) ? new FileSystemEntry[0] : l_children;
    }

    /**
     * @return true when the entry exists and the user may read it
     */
    public boolean canUserRead(String p_entryName)
    {
        Context l_context = getContext();
        if (p_entryName == null || l_context == null)
        {
            return false;
        }
        try
        {
            FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), p_entryName, false, l_context);
            // Any failure during the lookup or the check is logged and counts as no read access.
            return l_entry != null && l_context.isEntryReadable(l_entry);
        }
        catch (Exception l_e)
        {
            WebviewUtil.log("BridelinAction:canUserRead", "Cannot check read access to " + p_entryName, l_e);
            return false;
        }
    }

    /**
     * @return the user's home directory, null for users without one
     */
    public FileSystemDirectory getUserHomeDirectory() throws BridelinException
    {
        UserBase l_user = getUserBase();
        String l_home = (l_user == null) ? null : l_user.getHomeDirectoryName();
        if (l_home == null || getContext() == null)
        {
            return null;
        }
        FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_home, false, getContext());
        // A home that is not a directory gives null, the same as no home.
        return (l_entry instanceof FileSystemDirectory) ? (FileSystemDirectory) l_entry : null;
    }

    /**
     * @return the value of a boolean setting of a directory (a BooleanPropertyInfo such as
     *         default versioning): the entry's property when set, otherwise the setting's default
     */
    public boolean getBooleanPropertyInfoValue(FileSystemEntry p_entry, BooleanPropertyInfo p_info, Context p_context) throws BridelinException
    {
        String l_value = null;
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(p_info.getPropertyNamespaceName(), p_info.getPropertyName(), p_context);
        if (l_def != null && p_entry != null)
        {
            Property l_prop = p_entry.getProperty(l_def, false, p_context);
            // A property that exists but has a null value falls back to the default, the same as a
            // missing property.
            if (l_prop != null && l_prop.getValue() != null)
            {
                l_value = String.valueOf(l_prop.getValue());
            }
        }
        if (l_value == null)
        {
            l_value = String.valueOf(p_info.getDefaultValue());
        }
        // Surrounding blanks and case are ignored: " TRUE " gives true, and any other value gives
        // false. p_info must not be null.
        return "true".equalsIgnoreCase(l_value.trim());
    }

    //======================================================================
    // User, session and security
    //======================================================================

    /**
     * @return the virtual server of the request: the user's home directory server for a real
     *         user, the default virtual server otherwise
     */
    public VirtualServer getVServer()
    {
        UserBase l_user = getUserBase();
        if (l_user != null)
        {
            try
            {
                // A user without a home directory, or a failure reading its server, falls back to
                // the default virtual server.
                VirtualServer l_server = (l_user.getHomeDirectoryName() == null) ? null : l_user.getHomeDirectoryVirtualServer();
                if (l_server != null)
                {
                    return l_server;
                }
            }
            catch (Exception l_e)
            {
                WebviewUtil.log("BridelinAction:getVServer", "Cannot read the user's virtual server", l_e);
            }
        }
        return VirtualServer.getDefaultVirtualServer();
    }

    /**
     * @return the user of the request (ActionContext key "BridelinUserBase"); null when the login
     *         action cleared it
     */
    public UserBase getUserBase()
    {
        ActionContext l_context = ActionContext.getContext();
        return (l_context == null) ? null : (UserBase) l_context.get(USER_BASE_KEY);
    }

    /**
     * @return the login name of the user, null without a user
     */
    public String getUserID()
    {
        UserBase l_user = getUserBase();
        if (l_user == null)
        {
            return null;
        }
        try
        {
            return l_user.getID();
        }
        catch (Exception l_e)
        {
            WebviewUtil.log("BridelinAction:getUserID", "Cannot read the user's login name", l_e);
            return null;
        }
    }

    /**
     * @return the location (virtual server name) the user belongs to, for principal searches
     */
    public String getUserLocation()
    {
        UserBase l_user = getUserBase();
        // Unauthenticated users skip the home-server lookup and get the request's virtual server.
        if (l_user != null && !WebviewUtil.isUnauthenticatedUser(l_user))
        {
            try
            {
                VirtualServer l_server = l_user.getHomeDirectoryVirtualServer();
                if (l_server != null)
                {
                    return l_server.getName();
                }
            }
            catch (Exception l_e)
            {
                WebviewUtil.log("BridelinAction:getUserLocation", "Cannot read the user's location", l_e);
            }
        }
        return getVServer().getName();
    }

    /**
     * @return the locations a user can log in to: location key to virtual server name
     */
    public Map<String, String> getLoginLocations()
    {
        Map<String, String> l_locations = new LinkedHashMap<String, String>();
        VirtualServer l_server = VirtualServer.getDefaultVirtualServer();
        if (l_server != null)
        {
            l_locations.put(l_server.getName(), l_server.getName());
        }
        return l_locations;
    }

    /**
     * @return true when the user stands for a ticket (a visitor following a sharing link)
     */
    public boolean isTicketUser()
    {
        return WebviewUtil.isTicketUser(getUserBase());
    }

    /**
     * @return true when nobody is logged in (no user, or the unauthenticated principal)
     */
    public boolean isUnauthenticatedUser()
    {
        return WebviewUtil.isUnauthenticatedUser(getUserBase());
    }

    /**
     * @return the user, group or other principal with the ID, null when there is none
     */
    public Principal findPrincipal(String p_principalID) throws BridelinException
    {
        return PrincipalManager.findPrincipal(p_principalID);
    }

    /**
     * @return the display name of the principal with the ID, null when there is no such principal
     */
    public String getDisplayNameFromPrincipalID(String p_principalID) throws BridelinException
    {
        if (p_principalID == null)
        {
            return null;
        }
        Principal l_principal = PrincipalManager.findPrincipal(p_principalID);
        return (l_principal == null) ? null : l_principal.getTranslatedDisplayName(getLanguageCode());
    }

    /**
     * @return "Display Name (login)" for a principal that still exists; otherwise the name, login
     *         and location recorded with the event, or the "unknown user" text
     */
    public String getPrincipalDisplayNameAndID(String p_principalID, String p_userID, String p_location, String p_displayName)
    {
        Principal l_principal = null;
        if (p_principalID != null)
        {
            try
            {
                l_principal = PrincipalManager.findPrincipal(p_principalID);
            }
            catch (Exception l_e)
            {
                WebviewUtil.log("BridelinAction:getPrincipalDisplayNameAndID", "Cannot find principal " + p_principalID, l_e);
            }
        }
        String l_name = p_displayName;
        String l_id = p_userID;
        if (l_principal != null)
        {
            // If reading the principal fails, the values recorded with the event stay in place.
            try
            {
                l_name = l_principal.getDisplayName();
                l_id = l_principal.getID();
            }
            catch (Exception l_e)
            {
                WebviewUtil.log("BridelinAction:getPrincipalDisplayNameAndID", "Cannot read principal " + p_principalID, l_e);
            }
        }
        // Neither a current nor a recorded name and ID: the "unknown user" text, with the
        // principal ID or "".
        if (l_name == null && l_id == null)
        {
            return getMessageBundle().getFormattedString("XM_LAST_MODIFIED_BY_UNKNOWN_USER", new String[] { (p_principalID == null) ? "" : p_principalID });
        }
        StringBuilder l_ret = new StringBuilder((l_name != null) ? l_name : l_id);
        // Examples: name "Alice Smith" with ID "alice" gives "Alice Smith (alice)"; a deleted
        // principal recorded at location "east" gives "Alice Smith (alice@east)"; a name equal to
        // the ID gives just "alice".
        if (l_id != null && l_name != null && !l_id.equals(l_name))
        {
            l_ret.append(" (").append(l_id);
            // The location is added only from the recorded event data, never for a principal that
            // still exists.
            if (l_principal == null && p_location != null && p_location.length() > 0)
            {
                l_ret.append('@').append(p_location);
            }
            l_ret.append(')');
        }
        return l_ret.toString();
    }

    /**
     * @return the security token of the request: the one set on the action, else the one the
     *         security interceptor validated (ActionContext key "BridelinSecurityToken")
     */
    public String getSecurityToken()
    {
        // A token set on the action (for example from the "stk" parameter) wins over the one the
        // interceptor stored.
        if (m_securityToken != null)
        {
            return m_securityToken;
        }
        ActionContext l_context = ActionContext.getContext();
        return (l_context == null) ? null : (String) l_context.get(SECURITY_TOKEN_KEY);
    }

    public void setSecurityToken(String p_securityToken)
    {
        m_securityToken = p_securityToken;
    }

    /**
     * @return the security token to put into links as the "stk" parameter
     */
    public String getStk()
    {
        return getSecurityToken();
    }

    /**
     * @return the session ID of the request (after a login in this request, the new session's ID)
     */
    public String getSessionID()
    {
        Context l_context = getContext();
        if (l_context instanceof BridelinServletContext)
        {
            // The servlet context's ID comes first because, after a login in this request, the
            // ActionContext still holds the ID the request arrived with.
            String l_id = ((BridelinServletContext) l_context).getSessionID();
            if (l_id != null)
            {
                return l_id;
            }
        }
        ActionContext l_actionContext = ActionContext.getContext();
        return (l_actionContext == null) ? null : (String) l_actionContext.get(SESSION_ID_KEY);
    }

    /**
     * Ends the user's session: deletes it on the server and removes the session cookie.
     */
    public void logout()
    {
        HttpServletRequest l_req = getHttpServletRequest();
        HttpServletResponse l_res = getHttpServletResponse();
        try
        {
            String l_sessionID = getSessionID();
            UserBase l_user = getUserBase();
            // Without a session ID in this request, the user's valid session is looked up so that
            // it can still be deleted. The ID must be found before deleteSession runs.
            if (l_sessionID == null && l_user != null && getContext() != null)
            {
                l_sessionID = SessionManager.findValidSession(l_user, getContext().getContextConfigData());
            }
            if (l_sessionID != null)
            {
                SessionManager.deleteSession(l_sessionID, l_req);
            }
            // The cookie is removed only when both request and response exist, that is inside an
            // action request.
            if (l_req != null && l_res != null)
            {
                SessionManager.removeSessionFromResponse(l_req, l_res);
            }
        }
        catch (BridelinException l_e)
        {
            WebviewUtil.log("BridelinAction:logout", "Exception logging the user out", l_e);
        }
        ActionContext l_context = ActionContext.getContext();
        if (l_context != null)
        {
            // The session ID and token are cleared even when deleting the session failed. The
            // token becomes "" rather than null, so getSecurityToken returns "" afterwards
            // (m_securityToken is cleared below so that this value is the one read).
            l_context.put(SESSION_ID_KEY, null);
            l_context.put(SECURITY_TOKEN_KEY, "");
        }
        m_securityToken = null;
    }

    /**
     * @return the name under which the running action was mapped ("details", "fileManager")
     */
    public String getActionName()
    {
        ActionContext l_context = ActionContext.getContext();
        if (l_context == null)
        {
            return null;
        }
        ActionInvocation l_invocation = l_context.getActionInvocation();
        // The proxy's name is used only when this object is the invoked action; for any other
        // instance the ActionContext's name is returned.
        if (l_invocation != null && l_invocation.getProxy() != null && l_invocation.getAction() == this)
        {
            return l_invocation.getProxy().getActionName();
        }
        return l_context.getName();
    }

    //======================================================================
    // Request parameters
    //======================================================================

    /**
     * @return the first value of a request parameter, null when it is missing
     */
    public String getParam(String p_name)
    {
        HttpServletRequest l_req = getHttpServletRequest();
        return (l_req == null) ? null : l_req.getParameter(p_name);
    }

    /**
     * @return the values of a request parameter that are not empty (a text box left empty gives
     *         none), an empty array when there are none (callers take the length at once)
     */
    public String[] getArrayParam(String p_name)
    {
        HttpServletRequest l_req = getHttpServletRequest();
        String[] l_values = (l_req == null) ? null : l_req.getParameterValues(p_name);
        List<String> l_given = new ArrayList<String>();
        // Empty values are dropped: ["a", "", "b"] gives ["a", "b"]. The result is never null.
        for (int i = 0; l_values != null && i < l_values.length; i++)
        {
            if (l_values[i].length() > 0)
            {
                l_given.add(l_values[i]);
            }
        }
        return l_given.toArray(new String[l_given.size()]);
    }

    /**
     * @return the request parameters of the action (name to String[] of values)
     */
    public Map<String, Object> getParameters()
    {
        ActionContext l_context = ActionContext.getContext();
        if (l_context == null || l_context.getParameters() == null)
        {
            // A new empty map is returned when there are no parameters, so changes to it are not
            // kept.
            return new LinkedHashMap<String, Object>();
        }
        return l_context.getParameters();
    }

    /**
     * @return the search the user came from (request parameter "fromSearch")
     */
    public String getFromSearch()
    {
        return m_fromSearch;
    }

    public void setFromSearch(String p_fromSearch)
    {
        m_fromSearch = p_fromSearch;
    }

    /**
     * @return the pages to return to, filled from the request parameters "returnList[i].target"
     *         and "returnList[i].param" (see ReturnTarget)
     */
    public List<ReturnTarget> getReturnList()
    {
        return m_returnList;
    }

    /**
     * These annotations tell XWork's type conversion to create ReturnTarget elements for indexed
     * parameters such as "returnList[0].target".
     */
    @Element(ReturnTarget.class)
    @CreateIfNull(true)
    public void setReturnList(List<ReturnTarget> p_returnList)
    {
        // Null is replaced, so getReturnList never returns null.
        m_returnList = (p_returnList == null) ? new ArrayList<ReturnTarget>() : p_returnList;
    }

    /**
     * @return the URL to go back to (see ReturnTarget.getReturnURL), null without a return list
     */
    public String getReturnURL(String p_additionalParams)
    {
        return ReturnTarget.getReturnURL(this, p_additionalParams);
    }

    //======================================================================
    // Messages
    //======================================================================

    /**
     * Sets the error message from outside (a request parameter or an interceptor); the text is
     * made safe for HTML.
     */
    public void setErrorMessage(String p_errorMessage)
    {
        // through setErrorMessageInternal, which dialog modules override to hand the message on
        setErrorMessageInternal((p_errorMessage == null) ? null : ServletUtil.makeHtmlSafe(p_errorMessage));
    }

    /**
     * Sets the error message and logs the exception that caused it.
     */
    public void setErrorMessage(String p_errorMessage, Exception p_exception)
    {
        setErrorMessage(p_errorMessage);
        WebviewUtil.log(getClass().getName(), p_errorMessage, p_exception);
    }

    /**
     * Sets the error message from the action's own code: the text is HTML, shown as it is.
     */
    public void setErrorMessageInternal(String p_errorMessage)
    {
        m_errorMessage = p_errorMessage;
    }

    /**
     * @return the error message to show (HTML), null when there is none
     */
    public String getErrorMessage()
    {
        return m_errorMessage;
    }

    /**
     * Sets the status message from outside (a request parameter); made safe for HTML.
     */
    public void setMsgStatus(String p_msgStatus)
    {
        m_msgStatus = (p_msgStatus == null) ? null : ServletUtil.makeHtmlSafe(p_msgStatus);
    }

    /**
     * Sets the status message from the action's own code (HTML, shown as it is).
     */
    public void setMsgStatusInternal(String p_msgStatus)
    {
        m_msgStatus = p_msgStatus;
    }

    /**
     * @return the status message to show (HTML), null when there is none
     */
    public String getMsgStatus()
    {
        return m_msgStatus;
    }

    /**
     * Turns an exception an action's execute() did not expect into the error page: a missing
     * entry or a refused read gets its own message (an anonymous user is sent to log in instead),
     * anything else the unexpected-error message.
     * @return "login" or "error"
     */
    public String handleExecuteException(Exception p_exception)
    {
        WebviewUtil.log(getClass().getName() + ":execute", "Unexpected exception for " + getEntryName(), p_exception);
        BridelinException l_bridelin = (p_exception instanceof BridelinException) ? (BridelinException) p_exception : null;
        // Only a BridelinException is tested for the wrapped cause; any other exception gets the
        // unexpected-error message.
        if (l_bridelin != null && l_bridelin.isWrappedInstanceOf(EntryMissingException.class))
        {
            setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_ENTRY_NOT_FOUND", new String[] { getHtmlSafeEntryName() })));
        }
        else if (l_bridelin != null && (l_bridelin.isWrappedInstanceOf(EntryPermissionDeniedException.class)
            || l_bridelin.isWrappedInstanceOf(EntryPermissionException.class)))
        {
            setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_CANNOT_READ_ENTRY", new String[] { getHtmlSafeEntryName() })));
            // The message is set before LOGIN is returned, so it is present on that path as well.
            // Only the ERROR path gets the exit button.
            if (isUnauthenticatedUser())
            {
                return LOGIN;
            }
        }
        else
        {
            setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText(WebviewUtil.getUnexpectedErrorMsgKey(p_exception))));
        }
        setupErrorPageExitButton();
        return ERROR;
    }

    /**
     * Answers the request with an HTTP status instead of a page: the status is set on the
     * response and stored in the request attribute "statusCode" that the "returnStatusCode"
     * result sends.
     * @return "returnStatusCode"
     */
    public String doReturnStatusCode(int p_statusCode)
    {
        HttpServletRequest l_req = getHttpServletRequest();
        if (l_req != null)
        {
            l_req.setAttribute("statusCode", Integer.valueOf(p_statusCode));
        }
        HttpServletResponse l_res = getHttpServletResponse();
        // A status set after the response is committed has no effect, so it is set only before
        // that. The request attribute is stored in either case.
        if (l_res != null && !l_res.isCommitted())
        {
            l_res.setStatus(p_statusCode);
        }
        return RETURN_STATUS_CODE;
    }

    /**
     * Gives the error page a button back to the file manager: the folder of the entry when it
     * can be read, else the user's home directory (the root for anonymous users).
     */
    public void setupErrorPageExitButton()
    {
        String l_target = null;
        String l_entryName = getEntryName();
        if (l_entryName != null && l_entryName.length() > 0)
        {
            // The parent of "/" is taken as "/" itself. The parent is used only when the user may
            // read it; otherwise the home directory is used, or "/" when there is none or it
            // cannot be read.
            String l_parent = "/".equals(l_entryName) ? "/" : FileSystemUtil.getParentFullName(l_entryName);
            if (l_parent != null && canUserRead(l_parent))
            {
                l_target = l_parent;
            }
        }
        if (l_target == null)
        {
            l_target = "/";
            UserBase l_user = getUserBase();
            try
            {
                if (l_user != null && l_user.getHomeDirectoryName() != null)
                {
                    l_target = l_user.getHomeDirectoryName();
                }
            }
            catch (Exception l_e)
            {
                WebviewUtil.log("BridelinAction:setupErrorPageExitButton", "Cannot read the home directory", l_e);
            }
        }
        String l_href = getActionPath(l_target, "fileManager", getSecurityToken());
        // The same URL serves as the onclick script, quoted as a JavaScript string, and as the
        // href.
        Button l_button = new Button("exitButton", getText("XM_EXIT"), "window.location.href=" + javascriptString(l_href) + ";");
        l_button.setHref(l_href);
        m_errorPageExitButton = l_button;
    }

    /**
     * @return the exit button of the error page (see setupErrorPageExitButton), null when none
     *         was set up
     */
    public Button getErrorPageExitButton()
    {
        return m_errorPageExitButton;
    }

    //======================================================================
    // Language, texts and dates
    //======================================================================

    /**
     * @return the language of the user (set by LocaleInterceptor), for example "en"
     */
    public String getLanguageCode()
    {
        ActionContext l_context = ActionContext.getContext();
        String l_code = (l_context == null) ? null : (String) l_context.get(LocaleInterceptor.BRIDELIN_USER_LANGUAGE);
        // An empty language code is treated like a missing one.
        if (l_code == null || l_code.length() == 0)
        {
            l_code = WebviewUtil.getLanguageCode(getUserBase(), getHttpServletRequest());
        }
        return l_code;
    }

    /**
     * Takes the user's language again (after the user changed it): updates the ActionContext's
     * language and locale and forgets the message bundle.
     */
    public void resetLocale()
    {
        String l_code = WebviewUtil.getLanguageCode(getUserBase(), getHttpServletRequest());
        ActionContext l_context = ActionContext.getContext();
        // The context is updated only when a code was found, but the bundle is dropped in either
        // case so that the next text is read again.
        if (l_context != null && l_code != null)
        {
            l_context.put(LocaleInterceptor.BRIDELIN_USER_LANGUAGE, l_code);
            l_context.setLocale(toLocale(l_code));
        }
        m_messageBundle = null;
    }

    /**
     * @return the platform's message bundle in the user's language
     */
    public MessageBundle getMessageBundle()
    {
        if (m_messageBundle == null)
        {
            // The bundle is cached for the life of the action. The field is transient, so after
            // deserialization the bundle is built again here.
            m_messageBundle = MessageUtil.getMessageBundle(getLanguageCode());
        }
        return m_messageBundle;
    }

    @Override
    public String getText(String p_textName)
    {
        return getMessageBundle().getString(p_textName);
    }

    @Override
    public String getText(String p_textName, String[] p_params)
    {
        return getMessageBundle().getFormattedString(p_textName, p_params);
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public String getText(String p_textName, List p_params)
    {
        // Null parameters are passed on as null, not as an empty array.
        Object[] l_params = (p_params != null) ? p_params.toArray() : null;
        return getMessageBundle().getFormattedString(p_textName, l_params);
    }

    /**
     * @return the helpers that the validators' expressions reach as "util" (TicketModel)
     */
    public WebviewUtilModel getUtil()
    {
        return new WebviewUtilModel();
    }

    /**
     * @return the name translated with the message bundle (see WebviewUtil.translateObjectName)
     */
    public String translateObjectName(String p_name)
    {
        return WebviewUtil.translateObjectName(p_name, getMessageBundle());
    }

    /**
     * @return the user's date and time format (language and time zone included); the locale's
     *         short format without a user
     */
    public DateFormat getDateFormat() throws BridelinException
    {
        UserBase l_user = getUserBase();
        if (l_user != null)
        {
            DateFormat l_format = l_user.getDateFormat();
            if (l_format != null)
            {
                return l_format;
            }
        }
        Locale l_locale = getLocale();
        // Without a user, or a user without a format, the short date and time format of the
        // request locale is used, else of the JVM default locale.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, (l_locale == null) ? Locale.getDefault() : l_locale);
    }

    /**
     * @return the pattern the calendar widget writes dates with, in the order of the user's date
     *         format ("M/d/yyyy", "d/M/yyyy", "yyyy/M/d")
     */
    public String getCalendarWidgetDateFormat() throws BridelinException
    {
        return WebuiUtil.getDateFormatFromDateOrder(ServletUtil.getDateOrder(getDateFormat()));
    }

    /**
     * @return the calendar widget's configuration: names of months and days in the user's
     *         language, the first day of the week, the date order and pattern, the images
     */
    public JSONObject getCalendarConfig() throws JSONException, BridelinException
    {
        Locale l_locale = getLocale();
        if (l_locale == null)
        {
            l_locale = Locale.getDefault();
        }
        DateFormatSymbols l_symbols = DateFormatSymbols.getInstance(l_locale);
        JSONObject l_config = new JSONObject();
        // getMonths holds a thirteenth, empty entry after December, so only the first 12 are
        // taken.
        l_config.put("months", toJsonArray(l_symbols.getMonths(), 0, 12));
        l_config.put("shortMonths", toJsonArray(l_symbols.getShortMonths(), 0, 12));
        // the week day arrays of DateFormatSymbols start with an empty entry (index 0)
        l_config.put("days", toJsonArray(l_symbols.getWeekdays(), 1, 7));
        l_config.put("shortDays", toJsonArray(l_symbols.getShortWeekdays(), 1, 7));
        // Calendar numbers the days from SUNDAY = 1, and the widget counts from 0. Sunday gives 0
        // and Monday (2) gives 1.
        l_config.put("firstDayOfWeek", Calendar.getInstance(l_locale).getFirstDayOfWeek() - 1);
        DateFormat l_format = getDateFormat();
        l_config.put("dateOrder", ServletUtil.getDateOrder(l_format));
        l_config.put("dateFormat", getCalendarWidgetDateFormat());
        l_config.put("today", getText("TODAY"));
        l_config.put("imagesRoot", getImagesRoot());
        return l_config;
    }

    /**
     * Reads a date typed into a calendar widget (see getCalendarWidgetDateFormat), in the user's
     * time zone.
     * @return the time, null for an empty or incomplete date
     * @throws WUIInvalidCalendarDateException when the text is not a date (other
     *         BridelinExceptions when the user's date format cannot be read)
     */
    public Timestamp convertStringToTimestamp(String p_date) throws BridelinException
    {
        if (p_date == null || p_date.trim().length() == 0)
        {
            return null;
        }
        // The text is trimmed before parsing; only blank input gives null here.
        return FileManagerUtil.parseCalendarInputString(p_date.trim(), getDateFormat());
    }

    //======================================================================
    // Helpers the pages use
    //======================================================================

    /**
     * @return what the user may do in the user interface (created once per action)
     */
    public UiAbilities getUiAbilities()
    {
        // Created once per action and kept in a transient field; after deserialization it is built
        // again on first use.
        if (m_uiAbilities == null)
        {
            m_uiAbilities = new UiAbilities(this);
        }
        return m_uiAbilities;
    }

    /**
     * @return the builder of the URLs this action's pages link to (created once per action)
     */
    public UrlFactory getUrlFactory()
    {
        if (m_urlFactory == null)
        {
            m_urlFactory = new UrlFactory(this);
        }
        return m_urlFactory;
    }

    /**
     * @return the builder of the main menu's drop-down menus (created once per action)
     */
    public DropDownMenuFactory getDropDownMenuFactory()
    {
        if (m_dropDownMenuFactory == null)
        {
            m_dropDownMenuFactory = new DropDownMenuFactory(this);
        }
        return m_dropDownMenuFactory;
    }

    /**
     * @return true when records management is enabled on the virtual server
     */
    public boolean isRMEnabled()
    {
        return getUiAbilities().isRmEnabled();
    }

    /**
     * @return true when the entry lies in the records management area (its root or below)
     */
    public boolean isRMSpace()
    {
        String l_name = getEntryName();
        // Without an entry name, or with records management off, the answer is false and the RM
        // root is never read.
        if (l_name == null || !isRMEnabled())
        {
            return false;
        }
        String l_root = RecordsManager5015.getRMRootDirectory(getVServer());
        if (l_root == null || l_root.length() == 0)
        {
            return false;
        }
        // The trailing "/" keeps a sibling such as "/rmx" out when the root is "/rm", while "/rm"
        // itself and "/rm/a" count.
        return l_name.equals(l_root) || l_name.startsWith(l_root.endsWith("/") ? l_root : l_root + "/");
    }

    /**
     * @return true for phones and tablets (touch instead of pointer: no hover, no right click)
     */
    public boolean isHandTouchDevice()
    {
        HttpServletRequest l_req = getHttpServletRequest();
        String l_agent = (l_req == null) ? null : l_req.getHeader("User-Agent");
        if (l_agent == null)
        {
            return false;
        }
        // The agent is lower-cased with a fixed locale so that the result does not depend on the
        // server's default locale.
        l_agent = l_agent.toLowerCase(Locale.ENGLISH);
        for (String l_device : TOUCH_DEVICE_AGENTS)
        {
            // This is a plain substring test, so any agent that contains "mobile" or "touch"
            // anywhere counts.
            if (l_agent.indexOf(l_device) >= 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when files are opened through the Bridelin Drive desktop client (setting
     *         "webview.useBridelinDrive", default false)
     */
    public boolean getUseBridelinDrive()
    {
        // Blanks and case are ignored; a missing setting means false.
        return "true".equalsIgnoreCase(Parameters.getSetting("webview.useBridelinDrive", "false").trim());
    }

    //======================================================================
    // Paths of the server, static files and branding
    //======================================================================

    /**
     * @return "scheme://host[:port]" of the request (the port left out when it is the default)
     */
    public String getServerURL()
    {
        HttpServletRequest l_req = getHttpServletRequest();
        if (l_req == null)
        {
            return "";
        }
        String l_scheme = l_req.getScheme();
        int l_port = l_req.getServerPort();
        StringBuilder l_url = new StringBuilder(l_scheme).append("://").append(l_req.getServerName());
        if (!(("http".equalsIgnoreCase(l_scheme) && l_port == 80) || ("https".equalsIgnoreCase(l_scheme) && l_port == 443) || l_port <= 0))
        {
            l_url.append(':').append(l_port);
        }
        return l_url.toString();
    }

    /**
     * @return the path prefix of the web application ("" at the server root)
     */
    public String getServletRoot()
    {
        String l_prefix = Parameters.getServletOutPrefix();
        return (l_prefix == null) ? "" : l_prefix;
    }

    /**
     * @return the path of the static files ("/static", or "/static/&lt;version&gt;")
     */
    public String getStaticPath()
    {
        return WebviewUtil.getStaticPath(getServletRoot(), WebviewUtil.isVersionedPathSupported(getServletContext()));
    }

    /**
     * @return the path of the images
     */
    public String getImagesRoot()
    {
        return getStaticPath() + "/images";
    }

    /**
     * @return the blank placeholder image
     */
    public String getDummyImage()
    {
        return getImagesRoot() + "/1pxspace.gif";
    }

    /**
     * @return the path of the help pages (the help ships in English, see UrlFactory.getHelpIndexURL)
     */
    public String getHelpRoot()
    {
        return getStaticPath() + "/en";
    }

    /**
     * @return the icon of an entry: the blank placeholder (no icons ship)
     */
    public String getImageURL(FileSystemEntry p_entry)
    {
        return getDummyImage();
    }

    public String getLogoPath()
    {
        return OverrideUtil.getLogoPath(this);
    }

    public String getLogoHref()
    {
        return OverrideUtil.getLogoHref(this);
    }

    public boolean isBrandingSet()
    {
        return OverrideUtil.isBrandingSet(this);
    }

    public String getBrandingText()
    {
        return OverrideUtil.getBrandingText(this);
    }

    //======================================================================
    // Absolute URLs, links to entries and WebDAV
    //======================================================================

    /**
     * @return the URL made absolute with the request's server ("http://host:port/path"); a URL
     *         that is already absolute is returned as it is
     */
    public String getAbsoluteURL(String p_url)
    {
        if (p_url == null)
        {
            return null;
        }
        if (p_url.startsWith("http://") || p_url.startsWith("https://"))
        {
            return p_url;
        }
        // Without a request there is no host to take, so the URL is built from the virtual
        // server's settings instead.
        if (getHttpServletRequest() == null)
        {
            return WebuiUtil.getAbsoluteURL(getMessageBundle(), p_url, getVServer());
        }
        return getServerURL() + (p_url.startsWith("/") ? p_url : "/" + p_url);
    }

    /**
     * @return the permanent link of an entry (by its ID, so it survives renames and moves), absolute
     */
    public String getSafeURLLink(String p_entryName) throws BridelinException
    {
        FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), p_entryName, false, getContext());
        if (l_entry == null)
        {
            // For a missing entry there is no ID to link to, so the WebDAV path link is returned
            // instead.
            return getAbsoluteURL(getWebdavURLNoTicket(p_entryName));
        }
        return getAbsoluteURL(UrlFactory.getIntellittachURL(l_entry, null));
    }

    /**
     * @return the link a visitor uses to reach the entry through a ticket: the entry's permanent
     *         link with the ticket as "ticket=t_&lt;key&gt;" (see BridelinInterceptor), absolute
     */
    public String getNameIDURL(FileSystemEntry p_entry, String p_ticketKey)
    {
        if (p_entry == null)
        {
            return null;
        }
        String l_url = UrlFactory.getIntellittachURL(p_entry, null);
        if (p_ticketKey != null)
        {
            // The key is given the "t_" prefix and then encoded as a whole. The parameter is
            // always started with '?'.
            l_url = l_url + "?ticket=" + ServletUtil.string2HttpSafe("t_" + p_ticketKey);
        }
        return getAbsoluteURL(l_url);
    }

    /**
     * @return the absolute link to the share login page for the entry and ticket (visitors who
     *         may also log in)
     */
    public String getShareLoginURL(FileSystemEntry p_entry, String p_ticketKey)
    {
        return getAbsoluteURL(UrlFactory.getShareLoginURL(p_entry, p_ticketKey));
    }

    /**
     * @return the path of the entry on the WebDAV servlet ("/webdav/alice/a.txt"), URL-encoded
     */
    public String getWebdavURLNoTicket(String p_entryName)
    {
        // A null or empty name gives the WebDAV root "/", and a missing leading "/" is added
        // before the whole name is encoded.
        String l_name = (p_entryName == null || p_entryName.length() == 0) ? "/" : p_entryName;
        if (!l_name.startsWith("/"))
        {
            l_name = "/" + l_name;
        }
        return WebviewUtil.getWebdavServletOutPrefix() + ServletUtil.string2HttpSafe(l_name);
    }

    /**
     * @return the absolute WebDAV URL of the entry ("http://host:port/webdav/alice/a.txt"), for a
     *         ticket visitor with the ticket as its query ("?ticket=t_&lt;key&gt;")
     */
    public String getFullWebdavURL(String p_entryName)
    {
        String l_url = getAbsoluteURL(getWebdavURLNoTicket(p_entryName));
        // a visitor who came through a ticket link keeps the ticket (in the link's "t_" form)
        Context l_context = getContext();
        // The ticket is added only for ticket users whose context holds a ticket key.
        if (isTicketUser() && l_context != null && l_context.getProperties() != null)
        {
            String l_ticketKey = l_context.getProperties().getProperty("Bridelin.Ticket.TicketKey");
            if (l_ticketKey != null)
            {
                l_url = l_url + "?ticket=" + ServletUtil.string2HttpSafe("t_" + l_ticketKey);
            }
        }
        return l_url;
    }

    /**
     * @return the URL a WebDAV client (web folder) opens the entry with; the absolute WebDAV URL
     */
    public String getFullWebFolderURL(String p_entryName)
    {
        return getFullWebdavURL(p_entryName);
    }

    /**
     * @return the absolute URL of the WebDAV servlet's root, for upload clients
     */
    public String getWebDAVURL()
    {
        return getAbsoluteURL(WebviewUtil.getWebdavServletOutPrefix());
    }

    /**
     * @return the WebDAV URL that makes the browser save the file instead of showing it
     */
    public String getSaveAsURL(String p_entryName)
    {
        return getWebdavURLNoTicket(p_entryName) + "?" + FileManagerUtil.FORCE_SAVE_AS_PARAM;
    }

    //======================================================================
    // Hooks of the pages (subclasses override them)
    //======================================================================

    /**
     * @return the page title; the branding text unless the page names its own
     */
    public String getPageTitle() throws BridelinException
    {
        return getBrandingText();
    }

    /**
     * @return the header of a wizard page; the page title unless the wizard names its own
     */
    public String getPageHeader()
    {
        try
        {
            // If the title cannot be built, the header falls back to the branding text.
            return getPageTitle();
        }
        catch (BridelinException l_e)
        {
            WebviewUtil.log("BridelinAction:getPageHeader", l_e);
            return getBrandingText();
        }
    }

    /**
     * @return the URL of the page's help, the help index unless the page names its own
     */
    public String getHelpUrl()
    {
        return getUrlFactory().getHelpIndexURL();
    }

    /**
     * @return true for actions that render a module (dialog part) rather than a whole page
     */
    public boolean isXmodule()
    {
        return false;
    }

    /**
     * @return where the login page goes after a successful login: the page that asked for the
     *         login (this request, with its parameters but without credentials and token)
     */
    public String getNextAction()
    {
        StringBuilder l_action = new StringBuilder(getCurrentRequestPath());
        // "x=y" is a first, meaningless parameter so that every parameter appended with "&"
        // already follows a '?'.
        l_action.append("?x=y");
        WebviewUtil.createUrlParameterString(l_action, "&");
        return l_action.toString();
    }

    /**
     * @return the parameters that carry getNextAction() through the login form:
     *         "nextAction=&lt;URL-encoded next action&gt;"
     */
    public String getNextActionParams()
    {
        return "nextAction=" + ServletUtil.string2HttpSafe(getNextAction());
    }

    /**
     * @return true when the login page is the share login (a visitor with a ticket link)
     */
    public boolean isShareLogin()
    {
        return false;
    }

    /**
     * @return the global configuration the page's JavaScript application starts with
     */
    public JSONObject getGlobalApplicationConfig()
    {
        try
        {
            return createGlobalConfig(this, this);
        }
        catch (JSONException l_e)
        {
            WebviewUtil.log("BridelinAction:getGlobalApplicationConfig", l_e);
            return new JSONObject();
        }
    }

    /**
     * @return the page's configuration (JSON); pages with a client application override it
     */
    public JSONObject getConfig() throws JSONException, BridelinException
    {
        JSONObject l_config = new JSONObject();
        putJsonEntry(l_config, "entryName", getEntryName());
        putJsonEntry(l_config, "isRMSpace", Boolean.valueOf(isRMSpace()));
        return l_config;
    }

    /**
     * @return the URLs and paths the page's scripts use (JSON)
     */
    public JSONObject getConfigStrings() throws JSONException
    {
        JSONObject l_json = new JSONObject();
        try
        {
            putJsonEntry(l_json, "imagesRoot", getImagesRoot());
            putJsonEntry(l_json, "dummyImage", getDummyImage());
            putJsonEntry(l_json, "staticPath", getStaticPath());
        }
        catch (JSONException l_e)
        {
            WebviewUtil.log("BridelinAction:getConfigStrings", l_e);
        }
        return l_json;
    }

    /**
     * @return the links into the older web UI the page offers (JSON)
     */
    public JSONObject getWebuiConfig()
    {
        JSONObject l_json = new JSONObject();
        try
        {
            putJsonEntry(l_json, "goWebuiURL", getActionPath(null, "goWebui", getSecurityToken()));
        }
        catch (JSONException l_e)
        {
            WebviewUtil.log("BridelinAction:getWebuiConfig", l_e);
        }
        return l_json;
    }

    /**
     * @return the URLs of the dialogs the page opens (JSON)
     */
    public JSONObject getModalStrings()
    {
        return new JSONObject();
    }

    /**
     * @return the texts the page's scripts show (JSON, text key to text)
     */
    public JSONObject getMessageBundleStrings()
    {
        return new JSONObject();
    }

    /**
     * @return the data an AJAX action answers with (a JSON object, array or text); the page
     *         configuration unless the action answers with data of its own
     */
    public Object getJson() throws Exception
    {
        return getConfig();
    }

    //======================================================================
    // Private helpers
    //======================================================================

    static String keepPlaceholders(String p_encoded)
    {
        // Only the upper-case form "%7B<digits>%7D" is matched. For example "/a/%7B0%7D.txt"
        // becomes "/a/{0}.txt", and a name without such a placeholder is returned unchanged. "$1"
        // keeps the digits, so "%7B12%7D" becomes "{12}".
        Matcher l_match = ENCODED_PLACEHOLDER.matcher(p_encoded);
        return l_match.find() ? l_match.replaceAll("{$1}") : p_encoded;
    }

    private static JSONArray toJsonArray(String[] p_values, int p_from, int p_count)
    {
        JSONArray l_array = new JSONArray();
        // The second bound stops at the end of a shorter array, so a count larger than the array
        // gives fewer items instead of an exception.
        for (int i = p_from; i < p_from + p_count && i < p_values.length; i++)
        {
            l_array.put(p_values[i]);
        }
        return l_array;
    }

    private static Locale toLocale(String p_code)
    {
        // "pt-BR" and "pt_BR" both give Locale("pt", "BR"), and "en" gives Locale("en"). p_code
        // must not be null; resetLocale checks for that before it calls here.
        String[] l_parts = p_code.replace('-', '_').split("_");
        return (l_parts.length > 1) ? new Locale(l_parts[0], l_parts[1]) : new Locale(l_parts[0]);
    }

    private static ServletContext getServletContext()
    {
        ActionContext l_context = ActionContext.getContext();
        return (l_context == null) ? null : (ServletContext) l_context.get(StrutsStatics.SERVLET_CONTEXT);
    }

    /**
     * The global configuration: paths of the application, static files, images and WebDAV, the
     * language and, when an action handles the request, its security token and user.
     */
    private static JSONObject createGlobalConfig(BridelinAction p_action, MessageBundleTextProvider p_provider) throws JSONException
    {
        JSONObject l_config = new JSONObject();
        String l_root = Parameters.getServletOutPrefix();
        String l_static = WebviewUtil.getStaticPath(l_root, WebviewUtil.isVersionedPathSupported(getServletContext()));
        putJsonEntry(l_config, "xy_servletRoot", (l_root == null) ? "" : l_root);
        putJsonEntry(l_config, "xy_staticPath", l_static);
        putJsonEntry(l_config, "imagesRoot", l_static + "/images");
        putJsonEntry(l_config, "dummyImage", l_static + "/images/1pxspace.gif");
        putJsonEntry(l_config, "webdavRoot", WebviewUtil.getWebdavServletOutPrefix());
        String l_language = null;
        try
        {
            // A null provider, or one that fails, leaves the language to the platform default.
            l_language = (p_provider == null) ? null : p_provider.getLanguageCode();
        }
        catch (BridelinException l_e)
        {
            WebviewUtil.log("BridelinAction:createGlobalConfig", l_e);
        }
        putJsonEntry(l_config, "languageCode", (l_language == null) ? Parameters.getDefaultLanguage() : l_language);
        // Token, session check and user flags are written only when an action handles the request;
        // pages without an action get paths and language only.
        if (p_action != null)
        {
            String l_token = p_action.getSecurityToken();
            putJsonEntry(l_config, "stk", l_token);
            putJsonEntry(l_config, "sessionCheckURL", getActionPath(null, "sessionCheck", l_token));
            putJsonEntry(l_config, "isTicketUser", Boolean.valueOf(p_action.isTicketUser()));
            putJsonEntry(l_config, "isUnauthenticatedUser", Boolean.valueOf(p_action.isUnauthenticatedUser()));
            putJsonEntry(l_config, "isHandTouchDevice", Boolean.valueOf(p_action.isHandTouchDevice()));
            try
            {
                // If the date format cannot be read, the key is left out and the rest of the
                // configuration is kept.
                putJsonEntry(l_config, "calendarWidgetDateFormat", p_action.getCalendarWidgetDateFormat());
            }
            catch (BridelinException l_e)
            {
                WebviewUtil.log("BridelinAction:createGlobalConfig", l_e);
            }
        }
        return l_config;
    }

    /** The path of the current request below the web application, without the leading "/". */
    private String getCurrentRequestPath()
    {
        HttpServletRequest l_req = getHttpServletRequest();
        String l_path = (l_req == null) ? null : l_req.getServletPath();
        if (l_path == null || l_path.length() == 0)
        {
            // With no servlet path (no request, or an empty path) the login leads to the file
            // manager.
            return "fileManager.action";
        }
        return l_path.startsWith("/") ? l_path.substring(1) : l_path;
    }

    //======================================================================
    // Fields
    //======================================================================

    /** The full name of the entry the action works on (request parameter "entryName"). */
    protected String m_entryName = null;

    /** Built on first use by getDropDownMenuFactory (subclasses may build their own kind). */
    protected DropDownMenuFactory m_dropDownMenuFactory = null;

    private String m_securityToken = null;
    private String m_errorMessage = null;
    private String m_msgStatus = null;
    private String m_fromSearch = null;
    /**
     * Never null: only the initializer and setReturnList assign it, and setReturnList replaces
     * null.
     */
    private List<ReturnTarget> m_returnList = new ArrayList<ReturnTarget>();
    /**
     * Transient fields are caches built on first use and are not carried through serialization.
     */
    private transient MessageBundle m_messageBundle = null;
    private transient UrlFactory m_urlFactory = null;
    private transient UiAbilities m_uiAbilities = null;
    private transient Button m_errorPageExitButton = null;
}
