package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.notification.ViaEmailDelivery;
import com.bridelin.util.EmailMessager;
import com.bridelin.util.XSSLog;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

/**
 * This class contains utilities related to e-mail. Errors are logged
 * through XSSLog; workflow tracing must be enabled to see the trace messages.
 */
public class EmailUtils {


    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/EmailUtils.java#1 $");}

    /**
     * Possible results of sending an e-mail
     */
    public static enum SendEmailResult {
        /**
         * SENT_OK means only that the mailer threw no exception, not that the message was
         * delivered.
         */
        SENT_OK,
        /**
         * SENT_ERROR covers both a missing SMTP server and a failure from the mailer.
         */
        SENT_ERROR,
        RECIPIENT_ADDRESS_NOT_DEFINED,
        RETURN_ADDRESS_NOT_DEFINED,
    }

    /**
     * Sends an e-mail to the given address, using the notification sender
     * address as the return address. Does nothing if no address is given.
     * @param p_address The target address (to).
     * @param p_subject The subject to use.
     * @param p_htmlMessageBody The message to transmit in html format.
     * @param p_textMessageBody The plain text message if needed.
     */
    public static void sendEmail(String p_address, String p_subject, String p_htmlMessageBody, String p_textMessageBody)
    {
        // An empty or null address makes this overload do nothing silently. The result of the send
        // is dropped, so the caller learns of no failure.
        if ((p_address != null) && (p_address.length() > 0))
        {
            // The return address comes from the notification settings; if it is unset, the
            // internal check reports it and nothing is sent.
            String l_returnAddress = ViaEmailDelivery.getNotificationSenderEmail();
            sendEmailInternal(p_address,
                    l_returnAddress, p_subject,
                    p_htmlMessageBody, p_textMessageBody,
                    null, true);
        }
    }

    /**
     * This method sends a e-mail message. The recipient of the message, the e-mail address,
     * is the first parameter.
     * @param p_toAddress The e-mail address of the recipient of the message.
     * @param p_fromAddress The e-mail address of the sender of the message
     * @param p_subject The subject of the message. It is required.
     * @param p_htmlMessageBody If you provide a value here and the client supports HTML, it is used.
     * @param p_textMessageBody Simples text version of the message.
     * @return {@link SendEmailResult}
     */
    public static SendEmailResult sendEmail(String p_toAddress, String p_fromAddress, String p_subject,
    										String p_htmlMessageBody,
    										String p_textMessageBody)
    {
        // Unlike the overload above, this one returns the result, so an empty address comes back
        // as RECIPIENT_ADDRESS_NOT_DEFINED.
        return  sendEmailInternal(p_toAddress,
                                  p_fromAddress, p_subject,
                                  p_htmlMessageBody, p_textMessageBody,
                                  null, true);
    }

    /**
     * This method sends a basic e-mail message. The recipient of the message, the e-mail address,
     * is the first parameter.
     * In most cases you should call the {@link #sendEmail(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)} method.
     * @param p_toAddress The e-mail address of the recipient of the message.
     * @param p_fromAddress The e-mail address of the sender of the message
     * @param p_contentType the content type of the message. Examples: "text/html" or "text/plain".
     * @param p_subject The subject of the message. It is required.
     * @param p_messageBody The message body. It is required.
     * @return {@link SendEmailResult}
     */
    public static SendEmailResult sendSimpleMail(String p_toAddress, String p_fromAddress, String p_contentType,
    											 String p_subject, String p_messageBody)
    {
        // The body goes in the text slot and the HTML slot is null; the given content type is used
        // for the single part.
        return  sendEmailInternal(p_toAddress,
                                  p_fromAddress, p_subject,
                                  null, p_messageBody,
                                  p_contentType, false);
    }

    /**
     * The checks run in a fixed order: SMTP server, then recipient, then sender. A call missing
     * several of these reports only the first one that fails.
     */
    private static SendEmailResult sendEmailInternal(String p_toAddress,
                                                     String p_fromAddress,
                                                     String p_subject,
                                                     String p_htmlMessageBody,
                                                     String p_textMessageBody,
                                                     String p_contentType,
                                                     boolean p_saveTextMessage)
    {
        /* If no SMTP server defined do not try to send mail */
        String l_smtpServer = Parameters.getSMTPServer();
        // Missing SMTP configuration is checked first, so this case reports SENT_ERROR even when
        // the addresses are also missing.
        if (l_smtpServer == null || l_smtpServer.length() < 1 ) {
            // The trace is written only when workflow tracing is enabled, so by default this
            // failure leaves no log entry.
            if (XSSLog.m_bWorkflowTrace)
                XSSLog.log(51, "WorkflowUtils:153@" + Thread.currentThread().getName(),"Cannot send email because SMTP server is not defined in the configuration");
            return SendEmailResult.SENT_ERROR;
        }

        /* If no destination e-mail specified go out */
        if (p_toAddress == null || p_toAddress.length() <= 0) {
            // This case is not logged, unlike the other early returns.
            return SendEmailResult.RECIPIENT_ADDRESS_NOT_DEFINED;
        }

        // The sender is only checked for being present; its format is left to the mailer.
        if (p_fromAddress == null || p_fromAddress.length() == 0)
        {
            if ( XSSLog.m_bWorkflowTrace)
            {
                XSSLog.log(51, "WorkflowUtils:106@" + Thread.currentThread().getName(),"Return addres is not defined when trying to send email to address " + p_toAddress);
            }
            return SendEmailResult.RETURN_ADDRESS_NOT_DEFINED;
        }

        try
        {
            // The flag picks the multipart text-and-HTML send; false sends a single body with an
            // explicit content type.
            if (p_saveTextMessage) {
                EmailMessager.sendTextAndHtmlEmail(p_toAddress, p_fromAddress, p_subject, p_htmlMessageBody,p_textMessageBody);
            }
            else
            {
                EmailMessager.sendSimpleEmail(p_toAddress, p_fromAddress, p_subject, p_contentType,p_textMessageBody);
            }
            return SendEmailResult.SENT_OK;
        }
        catch (UnsupportedEncodingException l_uee)
        {
            // Encoding and messaging failures are logged and turned into SENT_ERROR; neither is
            // rethrown to the caller.
            XSSLog.logException(53, "Error when trying to send e-mail to address "
            		+ p_toAddress + " " + Thread.currentThread().getName(), l_uee);
            return SendEmailResult.SENT_ERROR;
        }
        catch (MessagingException l_me)
        {
            XSSLog.logException(53, "Error when trying to send e-mail to address "
            		+ p_toAddress + " " + Thread.currentThread().getName(), l_me);
            return SendEmailResult.SENT_ERROR;
        }
    }

}
