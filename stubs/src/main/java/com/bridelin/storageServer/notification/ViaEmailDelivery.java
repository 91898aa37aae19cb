/* Stand-in for the document server platform: delivery of notifications by e-mail. */
package com.bridelin.storageServer.notification;

import com.bridelin.storageServer.api.Parameters;

/** Sends notifications by e-mail (through the mail drop, see EmailMessager). */
public class ViaEmailDelivery
{
    private ViaEmailDelivery()
    {
    }

    /** @return the sender address of notification mails (Parameters.getNotificationSenderEmail) */
    public static String getNotificationSenderEmail()
    {
        return Parameters.getNotificationSenderEmail();
    }
}
