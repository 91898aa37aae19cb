/* Stand-in for the document server platform: the icons the user interface shows for entries. */
package com.bridelin.webui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The content (MIME) types that have an icon of their own, and the icons' size. No icons ship:
 * WebuiServlet.getImageURL gives the blank placeholder.
 */
public class WebuiIcon
{
    private static final int ICON_SIZE = 16;

    /** the content types with an icon of their own, sorted */
    private static final String[] MIME_TYPES = {
        "application/java-archive",
        "application/msword",
        "application/octet-stream",
        "application/pdf",
        "application/rtf",
        "application/vnd.ms-excel",
        "application/vnd.ms-powerpoint",
        "application/vnd.oasis.opendocument.presentation",
        "application/vnd.oasis.opendocument.spreadsheet",
        "application/vnd.oasis.opendocument.text",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/x-gzip",
        "application/x-msdownload",
        "application/x-tar",
        "application/xml",
        "application/zip",
        "audio/mpeg",
        "audio/wav",
        "image/bmp",
        "image/gif",
        "image/jpeg",
        "image/png",
        "image/svg+xml",
        "image/tiff",
        "message/rfc822",
        "text/css",
        "text/csv",
        "text/html",
        "text/plain",
        "text/rtf",
        "text/xml",
        "video/mp4",
        "video/mpeg",
        "video/quicktime"
    };

    private WebuiIcon()
    {
    }

    /** @return the content types that have their own icon, sorted */
    public static List<String> getKnownMimeTypes()
    {
        return new ArrayList<String>(Arrays.asList(MIME_TYPES));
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
}
