/* Stand-in for the document server platform: reads the files of a multipart/form-data request
   one after the other, as streams, without storing them first. */
package com.bridelin.util.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * Walks the parts of a multipart/form-data request body in order. Each call of
 * {@link #getNextInputStream()} moves to the next file part (a part whose Content-Disposition has
 * a filename, possibly empty for a file input left empty) and returns its content; plain form
 * fields met on the way are kept and can be read with {@link #getParameter(String)}. Reading the
 * next part skips what is left of the previous one. The request body must not have been read by
 * anyone else (e.g. a multipart parser of the web framework).
 */
public class MultipartContentHandler
{
    private final FileItemIterator m_iterator;
    private final Map<String, String> m_fields = new HashMap<String, String>();
    private String m_fileName;
    private String m_contentType;
    private String m_fieldName;

    /**
     * @param p_req the request; one that is not multipart has no parts
     */
    public MultipartContentHandler(HttpServletRequest p_req) throws IOException
    {
        FileItemIterator l_iterator = null;
        if (p_req != null && ServletFileUpload.isMultipartContent(p_req))
        {
            ServletFileUpload l_upload = new ServletFileUpload();
            l_upload.setHeaderEncoding(p_req.getCharacterEncoding() != null ? p_req.getCharacterEncoding() : "UTF-8");
            try
            {
                l_iterator = l_upload.getItemIterator(p_req);
            }
            catch (FileUploadException l_e)
            {
                throw new IOException("Cannot read the multipart request: " + l_e.getMessage(), l_e);
            }
        }
        m_iterator = l_iterator;
    }

    /**
     * @return the content of the next file part, or null when there is none left
     */
    public InputStream getNextInputStream() throws IOException
    {
        m_fileName = null;
        m_contentType = null;
        m_fieldName = null;
        if (m_iterator == null)
        {
            return null;
        }
        try
        {
            while (m_iterator.hasNext())
            {
                FileItemStream l_item = m_iterator.next();
                if (l_item.isFormField())
                {
                    m_fields.put(l_item.getFieldName(), Streams.asString(l_item.openStream(), "UTF-8"));
                    continue;
                }
                m_fieldName = l_item.getFieldName();
                m_fileName = baseName(l_item.getName());
                m_contentType = l_item.getContentType();
                return l_item.openStream();
            }
        }
        catch (FileUploadException l_e)
        {
            throw new IOException("Cannot read the multipart request: " + l_e.getMessage(), l_e);
        }
        return null;
    }

    /**
     * @return the file name the browser gave for the current part, without any directory part
     *         (some browsers send "C:\dir\name"); "" when the file input was left empty
     */
    public String getSuggestedFileName()
    {
        return (m_fileName == null) ? "" : m_fileName;
    }

    /** @return the content type the browser gave for the current part, or null */
    public String getContentType()
    {
        return m_contentType;
    }

    /** Internal: the form field name of the current file part, or null. */
    public String getFieldName()
    {
        return m_fieldName;
    }

    /** Internal: the value of a plain form field read so far (fields before the current part). */
    public String getParameter(String p_name)
    {
        return m_fields.get(p_name);
    }

    private static String baseName(String p_name)
    {
        if (p_name == null)
        {
            return "";
        }
        int l_slash = Math.max(p_name.lastIndexOf('/'), p_name.lastIndexOf('\\'));
        return p_name.substring(l_slash + 1);
    }
}
