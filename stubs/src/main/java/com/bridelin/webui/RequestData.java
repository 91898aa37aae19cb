/* Stand-in for the document server platform: everything a user interface step needs to know
   about the request it serves. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request, response and user context of one request, with what is derived from them: the
 * user, the virtual server, the current entry (named by the constructor or by the request
 * parameter "entryName"), the user's locale, texts and date format, and the security token.
 * Whoever serves a request through the older user interface's helpers makes one and may leave it
 * in the request attribute {@link #REQUEST_ATTRIBUTE}.
 */
public class RequestData
{
    /** Name of the request attribute a RequestData is kept in. */
    public static final String REQUEST_ATTRIBUTE = "requestData";
    /** Request parameter naming the current entry. */
    public static final String PARAM_ENTRY_NAME = "entryName";
    /**
     * Request parameter naming the principal fields a principal search sorts by: a comma
     * separated list of "displayname", "userid", "email" (default "displayname").
     */
    public static final String PARAM_SEARCH_PROPERTY = "searchProperty";

    private final HttpServletRequest m_req;
    private final HttpServletResponse m_res;
    private Context m_context;
    private final String m_entryName;

    public RequestData(HttpServletRequest p_req, HttpServletResponse p_res, Context p_context)
    {
        this(p_req, p_res, p_context, null);
    }

    /** @param p_entryName the current entry; null to take it from the request parameter "entryName" */
    public RequestData(HttpServletRequest p_req, HttpServletResponse p_res, Context p_context, String p_entryName)
    {
        m_req = p_req;
        m_res = p_res;
        m_context = p_context;
        m_entryName = p_entryName;
    }

    public HttpServletRequest getReq()
    {
        return m_req;
    }

    public HttpServletResponse getRes()
    {
        return m_res;
    }

    /** @return the user context of the request; null once it was committed and let go */
    public Context getContext()
    {
        return m_context;
    }

    public void setContext(Context p_context)
    {
        m_context = p_context;
    }

    /** @return the user of the context */
    public UserBase getUser()
    {
        return (m_context == null) ? null : m_context.getContextUser();
    }

    /** @return the virtual server the request is served by */
    public VirtualServer getVirtualServer()
    {
        return VirtualServer.getDefaultVirtualServer();
    }

    /** Same as {@link #getVirtualServer()}. */
    public VirtualServer getVServer()
    {
        return getVirtualServer();
    }

    /** @return the full name of the current entry, or null */
    public String getEntryName()
    {
        if (m_entryName != null)
        {
            return m_entryName;
        }
        return (m_req == null) ? null : m_req.getParameter(PARAM_ENTRY_NAME);
    }

    /** @return the current entry as the context sees it, or null when there is none */
    public FileSystemEntry getEntry() throws BridelinException
    {
        String l_name = getEntryName();
        if (l_name == null || l_name.length() == 0 || m_context == null)
        {
            return null;
        }
        return FileSystem.findEntry(getVirtualServer(), l_name, false, m_context);
    }

    /** @return the user's language code, or the server's default language */
    private String getLanguageCode()
    {
        try
        {
            UserBase l_user = getUser();
            if (l_user != null && l_user.getLanguageCode() != null)
            {
                return l_user.getLanguageCode();
            }
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("RequestData:language", "Cannot read the user's language", l_e);
        }
        return Parameters.getDefaultLanguage();
    }

    /** @return the locale of the user's language */
    public Locale getLocale()
    {
        return MessageBundleFactory.toLocale(getLanguageCode());
    }

    /** @return the user interface texts in the user's language */
    public MessageBundle getMessageBundle()
    {
        return MessageUtil.getMessageBundle(getLanguageCode());
    }

    /** @return the user's date format (code, language and time zone of the user) */
    public DateFormat getDateFormat()
    {
        try
        {
            UserBase l_user = getUser();
            if (l_user != null)
            {
                return new DateFormatCode(l_user.getDateFormatCode()).getDateFormat(l_user.getLanguageCode(),
                    l_user.getTimezoneCode());
            }
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("RequestData:dateFormat", "Cannot read the user's date format", l_e);
        }
        return new DateFormatCode(3).getDateFormat(Parameters.getDefaultLanguage(), Parameters.getDefaultTimezone());
    }

    /** @return the security token of the request's session (see WebuiUtil) */
    public String getSecurityToken()
    {
        if (m_context instanceof BridelinServletContext)
        {
            return WebuiUtil.CALC_SECURITY_TOKEN_NEVER_CALL_ME((BridelinServletContext) m_context);
        }
        return WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(null);
    }

    /**
     * @return the absolute WebDAV URL of an entry as the browser reached the server,
     *         e.g. "http://localhost:8080/webdav/alice/a%20b.txt"
     */
    public String getFullWebdavURL(String p_entryName)
    {
        StringBuilder l_ret = new StringBuilder();
        if (m_req != null)
        {
            String l_scheme = m_req.getScheme();
            int l_port = m_req.getServerPort();
            l_ret.append(l_scheme).append("://").append(m_req.getServerName());
            if (l_port > 0 && !(("http".equals(l_scheme) && l_port == 80) || ("https".equals(l_scheme) && l_port == 443)))
            {
                l_ret.append(':').append(l_port);
            }
        }
        else
        {
            l_ret.append(getVirtualServer().findAllNetworkAddresses()[0].getBaseURL());
        }
        l_ret.append(WebuiUtil.getFullFilePath(p_entryName));
        return l_ret.toString();
    }

    /**
     * @return the principal fields a principal search of this request sorts by (request parameter
     *         {@link #PARAM_SEARCH_PROPERTY}), "displayname" when none is given
     */
    public PropertyName[] getSearchProperty() throws BridelinException
    {
        String l_param = ServletUtil.getStringParameter(m_req, PARAM_SEARCH_PROPERTY, "");
        List<PropertyName> l_ret = new ArrayList<PropertyName>();
        for (String l_name : l_param.split(","))
        {
            String l_field = l_name.trim().toLowerCase(Locale.ENGLISH);
            if ("displayname".equals(l_field) || "userid".equals(l_field) || "email".equals(l_field))
            {
                l_ret.add(new PropertyName(l_field));
            }
        }
        if (l_ret.isEmpty())
        {
            l_ret.add(new PropertyName("displayname"));
        }
        return l_ret.toArray(new PropertyName[l_ret.size()]);
    }
}
