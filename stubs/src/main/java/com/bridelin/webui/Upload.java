/* Stand-in for the document server platform: links to the upload page. */
package com.bridelin.webui;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

/**
 * Builds the link to the page where files are uploaded into a folder. The page is the web
 * application's "multipleUpload" action: the form posts the files to its "doUpload" method, which
 * reads them with MultipartContentHandler.
 */
public class Upload
{
    /** Name of the upload action. */
    public static final String UPLOAD_ACTION = "multipleUpload";

    private Upload()
    {
    }

    /**
     * @param p_user          the user who uploads
     * @param p_entryName     the folder (or a file in it) to upload into
     * @param p_returnPrefix  the page prefix the older interface returned to ("info-" for the
     *                        details page, "" for the folder); the upload page always goes back to
     *                        the folder, so it is not part of the link
     * @param p_securityToken the security token of the session
     * @return "/multipleUpload.action?entryName=&lt;folder&gt;&amp;stk=&lt;token&gt;"
     */
    public static String getPrintUploadPath(UserBase p_user, String p_entryName, String p_returnPrefix,
        String p_securityToken, Context p_context)
    {
        StringBuilder l_ret = new StringBuilder(Parameters.getServletOutPrefix());
        l_ret.append('/').append(UPLOAD_ACTION).append(".action?entryName=");
        l_ret.append(ServletUtil.string2HttpSafe(p_entryName == null ? "/" : p_entryName));
        l_ret.append(WebuiUtil.getSecurityTokenParam(p_securityToken));
        return l_ret.toString();
    }
}
