/* Stand-in for the document server platform: walks the parts of a stored e-mail message. */
package com.bridelin.webui.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

/**
 * Gives the leaf parts of a MIME message one after the other: nested multiparts are walked
 * depth-first, so a message with a text/HTML alternative and two attachments gives the text part,
 * the HTML part and the two attachments. A message that is not multipart gives its single body as
 * one part. The parts' data handlers report bare content types ("text/html"), so that parts can be
 * told apart by comparing types.
 */
public class MultipartMimeMessageWrapper
{
    private final MimeMessage m_message;
    private List<MimeBodyPart> m_parts;
    private int m_next;

    public MultipartMimeMessageWrapper(MimeMessage p_message)
    {
        m_message = p_message;
    }

    /** Internal: the wrapped message. */
    public MimeMessage getMessage()
    {
        return m_message;
    }

    /**
     * @param p_first true to start again from the first part
     * @return the next leaf part, or null when there is none left
     */
    public MimeBodyPart getNextBodyPart(boolean p_first) throws MessagingException, IOException
    {
        if (m_parts == null)
        {
            m_parts = new ArrayList<MimeBodyPart>();
            Object l_content = m_message.getContent();
            if (l_content instanceof Multipart)
            {
                collect((Multipart) l_content);
            }
            else
            {
                m_parts.add(copyOf(m_message));
            }
        }
        if (p_first)
        {
            m_next = 0;
        }
        return (m_next < m_parts.size()) ? m_parts.get(m_next++) : null;
    }

    /** @return the boundary of the message's top-level multipart, or "" when it is not multipart */
    public String getBoundry()
    {
        try
        {
            String l_type = m_message.getContentType();
            if (l_type == null)
            {
                return "";
            }
            String l_boundary = new ContentType(l_type).getParameter("boundary");
            return (l_boundary == null) ? "" : l_boundary;
        }
        catch (MessagingException l_e)
        {
            return "";
        }
    }

    private void collect(Multipart p_multipart) throws MessagingException, IOException
    {
        for (int l_i = 0; l_i < p_multipart.getCount(); l_i++)
        {
            BodyPart l_part = p_multipart.getBodyPart(l_i);
            Object l_content = l_part.isMimeType("multipart/*") ? l_part.getContent() : null;
            if (l_content instanceof Multipart)
            {
                collect((Multipart) l_content);
            }
            else
            {
                m_parts.add(copyOf(l_part));
            }
        }
    }

    /**
     * A stand-alone copy of a leaf part (or of the body of a single-part message): its Content-*
     * headers and its undecoded content. The copy's data handler reports the bare content type
     * ("text/plain", without parameters such as the charset, which still decodes the text).
     */
    private static MimeBodyPart copyOf(Part p_part) throws MessagingException, IOException
    {
        InternetHeaders l_headers = new InternetHeaders();
        for (Enumeration<?> l_all = p_part.getAllHeaders(); l_all.hasMoreElements();)
        {
            Header l_header = (Header) l_all.nextElement();
            if (l_header.getName().toLowerCase().startsWith("content-"))
            {
                l_headers.addHeader(l_header.getName(), l_header.getValue());
            }
        }
        if (l_headers.getHeader("Content-Type") == null)
        {
            l_headers.setHeader("Content-Type", "text/plain");
        }
        InputStream l_raw;
        if (p_part instanceof MimeBodyPart)
        {
            l_raw = ((MimeBodyPart) p_part).getRawInputStream();
        }
        else if (p_part instanceof MimeMessage)
        {
            l_raw = ((MimeMessage) p_part).getRawInputStream();
        }
        else
        {
            // only the decoded content is available: store it unencoded
            l_raw = p_part.getInputStream();
            l_headers.setHeader("Content-Transfer-Encoding", "binary");
        }
        ByteArrayOutputStream l_body = new ByteArrayOutputStream();
        try
        {
            byte[] l_buffer = new byte[8192];
            int l_read;
            while ((l_read = l_raw.read(l_buffer)) > 0)
            {
                l_body.write(l_buffer, 0, l_read);
            }
        }
        finally
        {
            l_raw.close();
        }
        return new MimeBodyPart(l_headers, l_body.toByteArray())
        {
            public DataHandler getDataHandler() throws MessagingException
            {
                DataHandler l_handler = super.getDataHandler();
                final String l_bareType = bareType(getContentType());
                return new DataHandler(l_handler.getDataSource())
                {
                    public String getContentType()
                    {
                        return l_bareType;
                    }
                };
            }
        };
    }

    private static String bareType(String p_contentType)
    {
        if (p_contentType == null)
        {
            return "text/plain";
        }
        try
        {
            return new ContentType(p_contentType).getBaseType().toLowerCase();
        }
        catch (MessagingException l_e)
        {
            int l_semi = p_contentType.indexOf(';');
            return ((l_semi < 0) ? p_contentType : p_contentType.substring(0, l_semi)).trim().toLowerCase();
        }
    }
}
