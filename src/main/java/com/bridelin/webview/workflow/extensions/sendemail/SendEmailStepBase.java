package com.bridelin.webview.workflow.extensions.sendemail;

/**
 * Gives access to the send email data and the interactivity
 * of a <i>send email</i> step.
 */
public interface SendEmailStepBase {
    /**
     * Returns <code>true</code> if this task is interactive otherwise <code>false</code>.
     * @return <code>true</code> if this task is interactive otherwise <code>false</code>.
     */
    public boolean isInteractive();

    /**
     * Returns data for this Send Step.
     * @return data for this Send Step.
     */
    public EmailData getEmailData();

}
