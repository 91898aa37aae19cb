/* Stand-in for the document server platform: reading e-mail messages stored as files. */
package com.bridelin.webui.mail;

import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.File;
import com.bridelin.fileSystem.Revision;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.StorageServerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * E-mail messages kept in the store as RFC 822 files (".eml", content type "message/rfc822").
 */
public class WUIMail
{
    /** Content type of plain text parts. */
    public static final String MIME_TYPE_TEXT = "text/plain";
    /** Content type of HTML parts. */
    public static final String MIME_TYPE_HTML = "text/html";
    /** Content type of stored e-mail messages. */
    public static final String MIME_TYPE_MESSAGE = "message/rfc822";

    private WUIMail()
    {
    }

    /**
     * @return true for content types whose content is a MIME message that may have several parts:
     *         "multipart/..." and stored messages ("message/rfc822")
     */
    public static boolean isMultipart(String p_mimeType)
    {
        if (p_mimeType == null)
        {
            return false;
        }
        String l_type = p_mimeType.trim().toLowerCase();
        return l_type.startsWith("multipart/") || l_type.startsWith(MIME_TYPE_MESSAGE);
    }

    /**
     * Reads the version of the file the handle points at as a MIME message.
     *
     * @param p_lock      kept for the interface: the in-memory store needs no lock to read
     * @param p_logAccess whether the read counts as an access of the file
     * @throws com.bridelin.storageServer.api.EntryReadException unless the context may read the file
     */
    public static MultipartMimeMessageWrapper getMultipartWrapperFromFile(FileSystemFile p_file, boolean p_lock,
        boolean p_logAccess, Context p_context) throws BridelinException, MessagingException
    {
        if (!(p_file instanceof File))
        {
            throw new StorageServerException("Not a file of the store: " + p_file, p_context);
        }
        Revision l_revision = ((File) p_file).getRevision(p_file.getFileVersion());
        if (l_revision == null)
        {
            throw new StorageServerException("The file " + p_file.getName() + " has no content", p_context);
        }
        ByteArrayOutputStream l_content = new ByteArrayOutputStream((int) l_revision.getSize());
        l_revision.getBytes(l_content, 0, l_revision.getSize(), true, true, p_logAccess);
        MimeMessage l_message = new MimeMessage(Session.getInstance(new Properties()),
            new ByteArrayInputStream(l_content.toByteArray()));
        return new MultipartMimeMessageWrapper(l_message);
    }
}
