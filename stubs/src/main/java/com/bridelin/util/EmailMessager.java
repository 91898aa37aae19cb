/* Stand-in for the document server platform: the mail sender. No SMTP server is reached: every
   message is written, as built with javax.mail, into the mail drop folder. */
package com.bridelin.util;

import com.bridelin.storageServer.api.Parameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends e-mail. Each message is written as "&lt;timestamp&gt;-&lt;n&gt;.eml" (RFC 822 text) into
 * the folder named by the setting "folder.maildrop" (default "target/maildrop", relative to the
 * working directory), where tests and people can read it. Recipient lists may be separated by
 * commas or semicolons.
 */
public class EmailMessager
{
    private static final AtomicLong s_counter = new AtomicLong();

    private EmailMessager()
    {
    }

    /** Sends a message with one body of the given content type (e.g. "text/plain"). */
    public static void sendSimpleEmail(String p_to, String p_from, String p_subject, String p_contentType, String p_body)
        throws UnsupportedEncodingException, MessagingException
    {
        sendSimpleEmail(p_to, p_from, null, null, p_subject, p_contentType, p_body);
    }

    /**
     * Sends a message with one body of the given content type.
     *
     * @param p_replyTo  the reply address, null for none
     * @param p_fromName the sender's display name, null for none
     */
    public static void sendSimpleEmail(String p_to, String p_from, String p_replyTo, String p_fromName, String p_subject,
        String p_contentType, String p_body) throws UnsupportedEncodingException, MessagingException
    {
        MimeMessage l_message = createMessage(p_to, p_from, p_replyTo, p_fromName, p_subject);
        l_message.setContent(p_body == null ? "" : p_body, withCharset(p_contentType));
        send(l_message);
    }

    /** Sends a multipart/alternative message with a plain text and an HTML body. */
    public static void sendTextAndHtmlEmail(String p_to, String p_from, String p_subject, String p_htmlBody, String p_textBody)
        throws UnsupportedEncodingException, MessagingException
    {
        sendTextAndHtmlEmail(p_to, p_from, null, null, p_subject, p_htmlBody, p_textBody);
    }

    /** Sends a multipart/alternative message with a plain text and an HTML body. */
    public static void sendTextAndHtmlEmail(String p_to, String p_from, String p_replyTo, String p_fromName, String p_subject,
        String p_htmlBody, String p_textBody) throws UnsupportedEncodingException, MessagingException
    {
        MimeMessage l_message = createMessage(p_to, p_from, p_replyTo, p_fromName, p_subject);
        MimeMultipart l_alternative = new MimeMultipart("alternative");
        MimeBodyPart l_text = new MimeBodyPart();
        l_text.setText(p_textBody == null ? "" : p_textBody, "UTF-8", "plain");
        l_alternative.addBodyPart(l_text);
        MimeBodyPart l_html = new MimeBodyPart();
        l_html.setText(p_htmlBody == null ? "" : p_htmlBody, "UTF-8", "html");
        l_alternative.addBodyPart(l_html);
        l_message.setContent(l_alternative);
        send(l_message);
    }

    /** Internal: an empty message (no body yet) with addresses, subject and date set. */
    public static MimeMessage createMessage(String p_to, String p_from, String p_replyTo, String p_fromName, String p_subject)
        throws UnsupportedEncodingException, MessagingException
    {
        if (p_to == null || p_to.trim().length() == 0)
        {
            throw new MessagingException("No recipient address");
        }
        if (p_from == null || p_from.trim().length() == 0)
        {
            throw new MessagingException("No sender address");
        }
        MimeMessage l_message = new MimeMessage(Session.getInstance(new Properties()));
        InternetAddress l_from = (p_fromName == null || p_fromName.length() == 0)
            ? new InternetAddress(p_from.trim(), true)
            : new InternetAddress(p_from.trim(), p_fromName, "UTF-8");
        l_message.setFrom(l_from);
        l_message.setRecipients(Message.RecipientType.TO, parseAddresses(p_to));
        if (p_replyTo != null && p_replyTo.trim().length() > 0)
        {
            l_message.setReplyTo(parseAddresses(p_replyTo));
        }
        l_message.setSubject(p_subject == null ? "" : p_subject, "UTF-8");
        l_message.setSentDate(new Date());
        return l_message;
    }

    /** Internal: writes the finished message into the mail drop folder; returns the file. */
    public static File send(MimeMessage p_message) throws MessagingException
    {
        p_message.saveChanges();
        File l_folder = getMailDropFolder();
        if (!l_folder.isDirectory() && !l_folder.mkdirs() && !l_folder.isDirectory())
        {
            throw new MessagingException("Cannot create the mail drop folder " + l_folder.getAbsolutePath());
        }
        String l_name = System.currentTimeMillis() + "-" + s_counter.incrementAndGet();
        File l_partial = new File(l_folder, l_name + ".part");
        File l_file = new File(l_folder, l_name + ".eml");
        OutputStream l_out = null;
        try
        {
            l_out = new FileOutputStream(l_partial);
            p_message.writeTo(l_out);
            l_out.close();
            l_out = null;
            // written under another name first, so readers never see half a message
            if (!l_partial.renameTo(l_file))
            {
                throw new IOException("Cannot rename " + l_partial + " to " + l_file);
            }
        }
        catch (IOException l_e)
        {
            l_partial.delete();
            throw new MessagingException("Cannot write the message to " + l_file.getAbsolutePath(), l_e);
        }
        finally
        {
            if (l_out != null)
            {
                try
                {
                    l_out.close();
                }
                catch (IOException l_e)
                {
                    // already failing
                }
            }
        }
        XSSLog.log(42, "EmailMessager:send", "Mail to " + InternetAddress.toString(p_message.getAllRecipients())
            + " written to " + l_file.getPath());
        return l_file;
    }

    /** Internal: the folder messages are written to (setting "folder.maildrop"). */
    public static File getMailDropFolder()
    {
        return new File(Parameters.getSetting("folder.maildrop", "target/maildrop"));
    }

    private static InternetAddress[] parseAddresses(String p_addresses) throws MessagingException
    {
        InternetAddress[] l_ret = InternetAddress.parse(p_addresses.replace(';', ','), false);
        if (l_ret.length == 0)
        {
            throw new MessagingException("No address in \"" + p_addresses + "\"");
        }
        for (InternetAddress l_address : l_ret)
        {
            l_address.validate();
        }
        return l_ret;
    }

    private static String withCharset(String p_contentType)
    {
        String l_type = (p_contentType == null || p_contentType.trim().length() == 0) ? "text/plain" : p_contentType.trim();
        return (l_type.toLowerCase().indexOf("charset") >= 0) ? l_type : l_type + "; charset=UTF-8";
    }
}
