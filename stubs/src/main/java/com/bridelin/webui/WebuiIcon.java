/* Stand-in for the document server platform: the icons the user interface shows for entries. */
package com.bridelin.webui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps content (MIME) types to icon names. Icons are square images of {@link #getIconWidth()} by
 * {@link #getIconHeight()} pixels named "&lt;icon name&gt;.gif" in the folder
 * "/static/images/icons" of the web application (see WebuiServlet.getImageURL).
 */
public class WebuiIcon
{
    private static final int ICON_SIZE = 16;

    /** icon of directories */
    public static final String ICON_FOLDER = "folder";
    /** icon of files of no known type */
    public static final String ICON_FILE = "file";

    private static final Map<String, String> s_icons = new LinkedHashMap<String, String>();

    static
    {
        s_icons.put("text/plain", "text");
        s_icons.put("text/html", "html");
        s_icons.put("text/xml", "xml");
        s_icons.put("text/css", "text");
        s_icons.put("text/csv", "spreadsheet");
        s_icons.put("text/rtf", "document");
        s_icons.put("application/xml", "xml");
        s_icons.put("application/pdf", "pdf");
        s_icons.put("application/rtf", "document");
        s_icons.put("application/msword", "document");
        s_icons.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "document");
        s_icons.put("application/vnd.oasis.opendocument.text", "document");
        s_icons.put("application/vnd.ms-excel", "spreadsheet");
        s_icons.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "spreadsheet");
        s_icons.put("application/vnd.oasis.opendocument.spreadsheet", "spreadsheet");
        s_icons.put("application/vnd.ms-powerpoint", "presentation");
        s_icons.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "presentation");
        s_icons.put("application/vnd.oasis.opendocument.presentation", "presentation");
        s_icons.put("application/zip", "archive");
        s_icons.put("application/x-gzip", "archive");
        s_icons.put("application/x-tar", "archive");
        s_icons.put("application/java-archive", "archive");
        s_icons.put("application/octet-stream", ICON_FILE);
        s_icons.put("application/x-msdownload", "program");
        s_icons.put("message/rfc822", "email");
        s_icons.put("image/gif", "image");
        s_icons.put("image/jpeg", "image");
        s_icons.put("image/png", "image");
        s_icons.put("image/bmp", "image");
        s_icons.put("image/tiff", "image");
        s_icons.put("image/svg+xml", "image");
        s_icons.put("audio/mpeg", "audio");
        s_icons.put("audio/wav", "audio");
        s_icons.put("video/mpeg", "video");
        s_icons.put("video/mp4", "video");
        s_icons.put("video/quicktime", "video");
    }

    private WebuiIcon()
    {
    }

    /** @return the content types that have their own icon, sorted */
    public static List<String> getKnownMimeTypes()
    {
        List<String> l_ret = new ArrayList<String>(s_icons.keySet());
        Collections.sort(l_ret);
        return l_ret;
    }

    /** @return the icon width in pixels */
    public static int getIconWidth()
    {
        return ICON_SIZE;
    }

    /** @return the icon height in pixels */
    public static int getIconHeight()
    {
        return ICON_SIZE;
    }

    /**
     * Internal: the icon name of a content type ("image" for "image/png"); types not listed fall
     * back to their major type's icon (image, audio, video, text) or {@link #ICON_FILE}.
     */
    public static String getIconName(String p_contentType)
    {
        if (p_contentType == null)
        {
            return ICON_FILE;
        }
        String l_type = p_contentType.toLowerCase();
        int l_semi = l_type.indexOf(';');
        if (l_semi >= 0)
        {
            l_type = l_type.substring(0, l_semi);
        }
        l_type = l_type.trim();
        String l_icon = s_icons.get(l_type);
        if (l_icon != null)
        {
            return l_icon;
        }
        if (l_type.startsWith("image/"))
            return "image";
        if (l_type.startsWith("audio/"))
            return "audio";
        if (l_type.startsWith("video/"))
            return "video";
        if (l_type.startsWith("text/"))
            return "text";
        return ICON_FILE;
    }

    /** Internal: every icon name in use (the image files the web application must hold). */
    public static List<String> getAllIconNames()
    {
        List<String> l_ret = new ArrayList<String>();
        l_ret.add(ICON_FOLDER);
        for (String l_icon : s_icons.values())
        {
            if (!l_ret.contains(l_icon))
            {
                l_ret.add(l_icon);
            }
        }
        for (String l_icon : new String[] { "image", "audio", "video", "text", ICON_FILE })
        {
            if (!l_ret.contains(l_icon))
            {
                l_ret.add(l_icon);
            }
        }
        return l_ret;
    }
}
