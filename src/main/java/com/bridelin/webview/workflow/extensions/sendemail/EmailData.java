package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The class encapsulates data related to the Send Email Action.
 */

public class EmailData
{
    /**
     * Returns set of {@link Recipient}s.
     *
     * @return set of recipients.
     */
    public Set<Recipient> getRecipients()
    {
        // This returns the live set. Changes a caller makes to it change this object's recipients.
        return m_recipients;
    }

    /**
     * Adds a {@link Recipient} with {@link Recipient.RecipientType#EMAIL_ADDRESS} type to this object.
     * @param p_emailAddress email to be added
     * @throws WorkflowException
     */
    public void addAddressRecipient(String p_emailAddress) throws WorkflowException
    {
        // The recipients are kept in a LinkedHashSet. An equal Recipient is not added twice, and
        // insertion order decides the order of the email list and of the saved XML.
        m_recipients.add(Recipient.createAddressRecipient(p_emailAddress));
    }

    /**
     * Adds {@link Recipient} with {@link Recipient.RecipientType#USER_OR_GROUP} type to this object.
     *
     * @param p_principalId principal ID to be added
     * @throws WorkflowException
     */
    public void addUserRecipient(String p_principalId) throws WorkflowException
    {
        m_recipients.add(Recipient.createUserOrGroupRecipient(p_principalId));
    }

    /**
     * Appends a {@link Recipient} with {@link Recipient.RecipientType#WORKFLOW_INITIATOR} type.
     *
     * @throws WorkflowException
     */
    public void addWorkflowInitiatorRecipient() throws WorkflowException
    {
        m_recipients.add(Recipient.createWorkflowInitiatorRecipient());
    }

    /**
     * Appends a {@link Recipient} with {@link Recipient.RecipientType#TEMPLATE_OWNER} type.
     *
     * @throws WorkflowException
     */
    public void addTemplateOwnerRecipient() throws WorkflowException
    {
        m_recipients.add(Recipient.createTemplateOwnerRecipient());
    }

    /**
     * Appends a {@link Recipient} with {@link Recipient.RecipientType#WORKFLOW_PARTICIPANTS} type.
     */
    public void addWorkflowParticipantRecipient()
    {
        m_recipients.add(Recipient.createWorkflowParticipantRecipient());
    }

    /**
     * Adds all {@link Recipient}s with {@link Recipient.RecipientType#EMAIL_ADDRESS} type
     * with address obtained from given principal ID.
     *
     * @param p_principalID principal that this method will retreive the email address recipients from
     * @throws WorkflowException
     */
    public void addAddressRecipientFromPrincipalID(String p_principalID) throws WorkflowException
    {
        m_recipients.addAll(Recipient.createAddressRecipientsFromPrincipalID(p_principalID));
    }

    /**
     * Removes a {@link Recipient} with {@link Recipient.RecipientType#WORKFLOW_INITIATOR} type.
     */
    public void removeWorkflowInitiatorRecipient()
    {
        // Removal uses a freshly created recipient, so it relies on Recipient equality matching
        // the instance that was stored earlier.
        m_recipients.remove(Recipient.createWorkflowInitiatorRecipient());
    }

    /**
     * Removes a {@link Recipient} with {@link Recipient.RecipientType#TEMPLATE_OWNER} type.
     */
    public void removeTemplateOwnerRecipient()
    {
        m_recipients.remove(Recipient.createTemplateOwnerRecipient());
    }

    /**
     * Removes a {@link Recipient} with {@link Recipient.RecipientType#WORKFLOW_PARTICIPANTS} type.
     */
    public void removeWorkflowParticipantRecipient()
    {
        m_recipients.remove(Recipient.createWorkflowParticipantRecipient());
    }

    /**
     * Recipients set becomes empty.
     */
    public void removeAllRecipients()
    {
        m_recipients.clear();
    }

    /**
     * Removes all recipients which are added based on email address.
     */
    public void removeAllAddressRecipients()
    {
        // Removing through the iterator avoids the ConcurrentModificationException that calling
        // m_recipients.remove inside the loop would raise.
        Iterator<Recipient> l_iterator = m_recipients.iterator();
        while(l_iterator.hasNext())
        {
            if(l_iterator.next().getRecipientType() == Recipient.RecipientType.EMAIL_ADDRESS)
            {
                l_iterator.remove();
            }
        }
    }

    /**
     * Is "Template Owner" among recipients?
     *
     * @return true when selected, false otherwise
     */
    public boolean isTemplateOwnerAmongRecipients()
    {
        return m_recipients.contains(Recipient.createTemplateOwnerRecipient());
    }

    /**
     * Is "Workflow Initiator" among recipients?
     *
     * @return true when selected, false otherwise
     */
    public boolean isWfInitiatorAmongRecipients()
    {
        return m_recipients.contains(Recipient.createWorkflowInitiatorRecipient());
    }

    /**
     * Is "Workflow Participants" among recipients?
     *
     * @return true when selected, false otherwise
     */
    public boolean isWfParticipantAmongRecipients()
    {
        return m_recipients.contains(Recipient.createWorkflowParticipantRecipient());
    }

    /**
     * Does any recipient exist?
     *
     * @return false when recipients set is empty, true otherwise
     */
    public boolean hasAnyRecipient()
    {
        if(m_recipients.isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * Does any recipient exist among recipients with the given recipient type?
     *
     * @param p_recipientType The type of the recipient
     * @return true when there is at least one recipient with the given type, false otherwise
     */
    public boolean hasAnyRecipient(Recipient.RecipientType p_recipientType)
    {
        for(Recipient l_recipient:m_recipients)
        {
            if(l_recipient.getRecipientType() == p_recipientType)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets sender.
     *
     * @param p_sender the sender
     */
    public void setSender(Sender p_sender) throws WorkflowException
    {
        m_sender = p_sender;
    }

    /**
     * Returns sender data.
     *
     * @return Sender
     */
    public Sender getSender()
    {
        return m_sender;
    }

    /**
     * Returns emails in single string. Emails are separated by ",".
     *
     * @param p_task any task belonging to this process (necessary to resolve template owner)
     * @return emails as string
     * @throws WorkflowException
     */
    public String getEmailsAsString(ExtensibleTaskInstance p_task) throws WorkflowException
    {
        // Example: one recipient resolving to "a@x" and one to "b@y" gives "a@x,b@y". The same
        // address reached through two recipients appears twice. No recipients give "".
        StringBuffer l_emails = new StringBuffer();
        for(Recipient l_recipient:m_recipients)
        {
            for(String l_emailAddress:l_recipient.getEmailAddresses(p_task))
            {
                l_emails.append(l_emailAddress);
                l_emails.append(",");
            }
        }
        if(l_emails.length()>0)
        {
            // This drops the trailing comma left after the last address.
            l_emails.deleteCharAt(l_emails.length()-1);
        }
        return l_emails.toString();
    }

    /**
     * Checks the recipients which are based on the email address whether the address
     * is valid or not.
     *
     * @return true when all addresses are valid, false when there is at least one invalid address
     */
    public boolean areAddressRecipientAddressesValid()
    {
        for(Recipient l_rec:m_recipients)
        {
            // A result of 0 or more from validateEmails marks an invalid address, so the first bad
            // address-type recipient ends the check. Recipients of other types are not checked.
            if(l_rec.getRecipientType() == Recipient.RecipientType.EMAIL_ADDRESS
                        && SendEmailUtil.validateEmails(new String[] { l_rec.getTheOnlyEmailAddress() }) >= 0)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns display names of all {@link Recipient}s with {@link Recipient.RecipientType#USER_OR_GROUP} type.
     *
     * @param p_context the context
     * @return label list
     */
    public String[] getUserRecipientDisplayNames(Context p_context)
    {
        List<String> l_displayNames = new ArrayList<String>();
        for(Recipient l_recipient:m_recipients)
        {
            if(l_recipient.getRecipientType() == Recipient.RecipientType.USER_OR_GROUP)
            {
                // Only user or group recipients are resolved here. The result follows set
                // insertion order.
                l_displayNames.add(WorkflowWebuiCommon.findPrincipalSafe(l_recipient.getTheOnlyPrincipalID())
                                .getDisplayName(p_context));
            }
        }
        return l_displayNames.toArray(new String[l_displayNames.size()]);
    }

    /**
     * Returns subject.
     *
     * @return subject
     */
    public String getSubject()
    {
        return m_subject;
    }

    /**
     * Sets subject. Carriage returns are removed.
     *
     * @param p_subject Subject
     */
    public void setSubject(String p_subject)
    {
        // A null subject throws NullPointerException. Example: "a\r\nb" becomes "a\nb".
        p_subject = p_subject.replaceAll("\r", "");
        m_subject = p_subject;
    }

    /**
     * Returns body.
     *
     * @return body
     */
    public String getBody()
    {
        return m_body;
    }

    /**
     * Sets the body. Carriage returns are removed.
     *
     * @param p_body Body
     */
    public void setBody(String p_body)
    {
        // This is the same carriage-return stripping as setSubject, so text from the web form and
        // from XML ends up with "\n" line endings only.
        p_body = p_body.replaceAll("\r","");
        m_body = p_body;
    }

    /**
     * Inserts the given references into the subject at the given position.
     *
     * @param p_position insert position
     * @param p_references List of references.
     */
    public void addReferencesToSubject(int p_position, List<SendEmailUtil.Reference> p_references)
    {
        // The reference text is spliced into the current subject and then passed through
        // setSubject again, so carriage returns are stripped once more.
        setSubject(addReferences(p_position, p_references, getSubject()));
    }

    /**
     * Inserts the given references into the body at the given position.
     *
     * @param p_position insert position
     * @param p_references List of references.
     */
    public void addReferencesToBody(int p_position, List<SendEmailUtil.Reference> p_references)
    {
        setBody(addReferences(p_position, p_references, getBody()));
    }

    /*
     *  XML definition:
     *
     *  <com_bridelin_send_email>
     *      <sender sender_type="senderType[user]" sender_principal_id="Principal ID[... ]"/>
     *
     *      <recipients template_owner="true" workflow_initiator="true" workflow_participants="true">
     *            <recipient recipient_id="user ID"/>
     *            <recipient email_address="email0@domain.example"/>
     *            <recipient email_address="email1@domain.example"/>
     *            <recipient email_address="email2@domain.example"/>
     *      </recipients>
     *      <subject> Subject</subject>
     *      <body> Body </body>
     *
     *      Specific data defined by extensible action.
     *
     *  </com_bridelin_send_email>
     */

    /**
     * Builds object from XML representation.
     *
     * @param p_tree Tree representation of XML
     * @throws WorkflowException Parsing error
     */
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        //
        // Read <com_bridelin_send_email>
        //

        String l_missingAttribute;

        // The children must appear in the order sender, recipients, subject, body. Each later step
        // moves to the next sibling from the element before it.
        if (!TAG_SEND_EMAIL.equals(p_tree.getElementName()))
        {
            throw new WorkflowException("<" + TAG_SEND_EMAIL + "> expected");
        }

        //
        // Retrieve subelement <sender>
        //

        if (!p_tree.moveToFirstChild(TAG_SENDER))
        {
            throw new WorkflowException("<" + TAG_SENDER + "> excepted");
        }

        // hasAttributes returns the first missing name, or "" when all are present.
        l_missingAttribute = p_tree.hasAttributes(new String[] { ATTR_SENDER_TYPE });
        if (l_missingAttribute.length() > 0)
        {
            throw new WorkflowException("<" + TAG_SENDER + "> is missing mandatory attribute " + l_missingAttribute);
        }

        Sender.SenderType l_senderType;
        try
        {
            l_senderType = Sender.SenderType.valueOf(p_tree.getAttribute(ATTR_SENDER_TYPE));
        }
        catch(IllegalArgumentException l_ex)
        {
            throw new WorkflowException("Unknown sender type: " + p_tree.getAttribute(ATTR_SENDER_TYPE));
        }

        switch(l_senderType)
        {
            case TEMPLATE_OWNER:
                m_sender = Sender.createTemplateOwnerSender();
                break;
            case WORKFLOW_INITIATOR:
                m_sender = Sender.createWorkflowInitiatorSender();
                break;
            case USER:
                String l_principalID = p_tree.getAttribute(ATTR_SENDER_PRINCIPAL_ID);
                // A USER sender needs a non-empty principal id. Other sender types ignore that
                // attribute.
                if(l_principalID != null && !"".equals(l_principalID))
                {
                    m_sender = Sender.createUserSender(l_principalID);
                }
                else
                {
                    throw new WorkflowException("Sender type is defined as " + Sender.SenderType.USER + " but no principalID was provided");
                }
                break;
            case TASK_OWNER:
                m_sender = Sender.createTaskOwnerSender();
                break;
            case SYSTEM_DEFAULT:
                m_sender = Sender.createSystemDefaultSender();
                break;
            default:
                throw new WorkflowException("Unknown Sender type in EmailData.readFromXml()");
        }

        //
        // Retrieve subelement <recipients>
        //

        if (!p_tree.moveToNextSibling(TAG_RECIPIENTS))
        {
            throw new WorkflowException("<" + TAG_RECIPIENTS + "> excepted");
        }

        // Only template_owner and workflow_initiator are required. workflow_participants is
        // optional and is checked separately below.
        l_missingAttribute = p_tree.hasAttributes(new String[] { ATTR_TEMPLATE_OWNER, ATTR_WORKFLOW_INITIATOR });
        if (l_missingAttribute.length() > 0)
        {
            throw new WorkflowException("<" + TAG_RECIPIENTS + "> is missing mandatory attribute " + l_missingAttribute);
        }

        // Template owner, workflow initiators by default are not added to the recipients list

        if(Boolean.parseBoolean(p_tree.getAttribute(ATTR_TEMPLATE_OWNER)))
        {
            addTemplateOwnerRecipient();
        }

        if(Boolean.parseBoolean(p_tree.getAttribute(ATTR_WORKFLOW_INITIATOR)))
        {
            addWorkflowInitiatorRecipient();
        }

        // ATTR_WORKFLOW_PARTICIPANTS is optional
        if(p_tree.getAttribute(ATTR_WORKFLOW_PARTICIPANTS).length() > 0 &&
                    Boolean.parseBoolean(p_tree.getAttribute(ATTR_WORKFLOW_PARTICIPANTS)))
        {
            addWorkflowParticipantRecipient();
        }

        // This loop does not run when recipients has no recipient children.
        if(p_tree.moveToFirstChild(TAG_RECIPIENT))
        {
            do
            {
                String l_missingRecipientId = p_tree.hasAttributes(new String[] { ATTR_RECIPIENT_ID });
                String l_missingEmailAddress = p_tree.hasAttributes(new String[] { ATTR_EMAIL_ADDRESS });
                // A recipient element must have recipient_id or email_address. The parse fails
                // only when both are missing.
                if(l_missingRecipientId.length() > 0 && l_missingEmailAddress.length() > 0)
                {
                    throw new WorkflowException("<" + TAG_RECIPIENT + "> is missing mandatory attribute "
                                                    + ATTR_RECIPIENT_ID + " or " + ATTR_EMAIL_ADDRESS);
                }

                String l_principalID = p_tree.getAttribute(ATTR_RECIPIENT_ID);
                String l_emailAddress = p_tree.getAttribute(ATTR_EMAIL_ADDRESS);
                // When both attributes are present, recipient_id wins and the email address is
                // ignored.
                if("".equals(l_principalID))
                {
                    // Addresses are unescaped because saveToXml escapes them. Principal ids are
                    // stored without escaping.
                    m_recipients.add(Recipient.createAddressRecipient(WorkflowUtils.unescapeXml(l_emailAddress)));
                }
                else
                {
                    m_recipients.add(Recipient.createUserOrGroupRecipient(l_principalID));
                }
            }
            while(p_tree.moveToNextSibling(TAG_RECIPIENT));
            // This returns the cursor to recipients so the next step can find subject as a
            // sibling.
            p_tree.moveToParent();
        }

        //
        // Read mail's subject
        //
        if (!p_tree.moveToNextSibling(TAG_SUBJECT))
        {
            throw new WorkflowException("<" + TAG_SUBJECT + "> excepted");
        }
        // Subject and body are unescaped here to mirror escapeXml in saveToXml, and then pass
        // through the carriage-return stripping in their setters.
        setSubject(WorkflowUtils.unescapeXml(p_tree.getElementText()));

        //
        // Read mail's body
        //
        if (!p_tree.moveToNextSibling(TAG_BODY))
        {
            throw new WorkflowException("<" + TAG_BODY + "> excepted");
        }
        setBody(WorkflowUtils.unescapeXml(p_tree.getElementText()));
        // The cursor goes back to the root element before the subclass hook runs, so
        // parseAdditionalDataFromXml starts from the com_bridelin_send_email element.
        p_tree.moveToParent();

        //
        // read additional data from extensible action
        //

        parseAdditionalDataFromXml(p_tree);
    }

    /**
     * Saves data into the XML format.
     *
     * @return XML representation of current email action
     */
    public String saveToXml()
    {
        StringBuffer l_buf = new StringBuffer();

        l_buf.append("<");
        l_buf.append(TAG_SEND_EMAIL);
        l_buf.append(">\n");

        l_buf.append("<");
        l_buf.append(TAG_SENDER);
        // The sender principal id is written only for USER senders, which matches readFromXml
        // requiring it only for that type.
        l_buf.append(" " + ATTR_SENDER_TYPE + "='" + m_sender.getSenderType().toString() + "'");
        if(m_sender.getSenderType() == Sender.SenderType.USER)
        {
            l_buf.append(" " + ATTR_SENDER_PRINCIPAL_ID + "='" + m_sender.getTheOnlyPrincipalID() + "'");
        }
        l_buf.append("/>\n");

        l_buf.append("<");
        l_buf.append(TAG_RECIPIENTS);
        // The three special recipient types are saved as boolean attributes, not child elements.
        // readFromXml rebuilds them from these flags.
        l_buf.append(" " + ATTR_TEMPLATE_OWNER + "='" + Boolean.toString(isTemplateOwnerAmongRecipients()) + "'");
        l_buf.append(" " + ATTR_WORKFLOW_INITIATOR + "='" + Boolean.toString(isWfInitiatorAmongRecipients()) + "'");
        l_buf.append(" " + ATTR_WORKFLOW_PARTICIPANTS + "='" + Boolean.toString(isWfParticipantAmongRecipients()) + "'");
        l_buf.append(">\n");

        // all other user types
        for(Recipient l_recipient:m_recipients)
        {
            // This skips the flag-type recipients already covered by the attributes above, so each
            // recipient is written exactly once.
            if(l_recipient.getRecipientType() != Recipient.RecipientType.TEMPLATE_OWNER
                    && l_recipient.getRecipientType() != Recipient.RecipientType.WORKFLOW_INITIATOR
                    && l_recipient.getRecipientType() != Recipient.RecipientType.WORKFLOW_PARTICIPANTS)
            {
                l_buf.append("<");
                l_buf.append(TAG_RECIPIENT);
                if(l_recipient.getRecipientType() == Recipient.RecipientType.USER_OR_GROUP)
                { // user/group
                    l_buf.append(" " + ATTR_RECIPIENT_ID + "='" + l_recipient.getTheOnlyPrincipalID() + "'/>");
                }
                else
                { // email addresses
                    l_buf.append(" " + ATTR_EMAIL_ADDRESS + "='" +
                                    WorkflowUtils.escapeXml(l_recipient.getTheOnlyEmailAddress()) + "'/>");
                }
            }
        }
        l_buf.append("</");
        l_buf.append(TAG_RECIPIENTS);
        l_buf.append(">\n");

        l_buf.append("<");
        l_buf.append(TAG_SUBJECT);
        l_buf.append(">");
        l_buf.append(WorkflowUtils.escapeXml(m_subject));
        l_buf.append("</");
        l_buf.append(TAG_SUBJECT);
        l_buf.append(">\n");

        l_buf.append("<");
        l_buf.append(TAG_BODY);
        l_buf.append(">");
        l_buf.append(WorkflowUtils.escapeXml(m_body));
        l_buf.append("</");
        l_buf.append(TAG_BODY);
        l_buf.append(">\n");

        //
        // put into XML additional parts generated by extensible action
        //
        saveAdditionalDataToXml(l_buf);

        l_buf.append("</");
        l_buf.append(TAG_SEND_EMAIL);
        l_buf.append(">\n");

        return l_buf.toString();
    }

    /**
     * Is p_address one of the template owner's addresses, with the template owner among recipients?
     *
     * @param p_task the task
     * @param p_address the address we're checking
     * @return true when p_address is template owner's address
     * @throws WorkflowException
     */
    public boolean isTemplateOwnerAddress(ExtensibleTaskInstance p_task, String p_address)
                throws WorkflowException
    {
        // The membership check runs first, so template owner addresses are resolved only when the
        // template owner is a recipient.
        if(isTemplateOwnerAmongRecipients() && Recipient.createTemplateOwnerRecipient()
                        .getEmailAddresses(p_task).contains(p_address))
        {
            return true;
        }
        return false;
    }

    /**
     * Is p_address one of the workflow initiator's addresses, with the workflow initiator among recipients?
     *
     * @param p_task the task
     * @param p_address the address we're checking
     * @return true when p_address is workflow initiator's address
     * @throws WorkflowException
     */
    public boolean isWorkflowInitiatorAddress(ExtensibleTaskInstance p_task, String p_address)
                throws WorkflowException
    {
        // This is the same short-circuit as isTemplateOwnerAddress: initiator addresses are
        // resolved only when the initiator is a recipient.
        if(isWfInitiatorAmongRecipients() && Recipient.createWorkflowInitiatorRecipient()
                        .getEmailAddresses(p_task).contains(p_address))
        {
            return true;
        }
        return false;
    }

    /**
     * Does p_address belong to any of the recipients?
     *
     * @param p_task the task
     * @param p_address the address we're checking
     * @return true when p_address belongs to one of the recipients
     * @throws WorkflowException
     */
    public boolean hasAnyRecipientAddress(ExtensibleTaskInstance p_task, String p_address)
                throws WorkflowException
    {
        for(Recipient l_recipient : m_recipients)
        {
            // Addresses are resolved for every recipient in turn. The loop stops at the first
            // match.
            if(l_recipient.getEmailAddresses(p_task).contains(p_address))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Method which may be overriden in subclasses to save additional data into the XML.
     *
     * @param p_xml XML
     */
    protected void saveAdditionalDataToXml(StringBuffer p_xml)
    {
        // add data to {@code p_xml}
    }

    /**
     * Method which may be overriden in subclasses to read additional data from the XML.
     *
     * @param p_tree XML
     */
    protected void parseAdditionalDataFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        // parse data from {@code p_tree}
    }

    /**
     * Adds given references to given text at specifed position.
     *
     * @param p_position insert position
     * @param p_references list of references to add
     * @param p_text the text
     * @return new text
     */
    private String addReferences(int p_position, List<SendEmailUtil.Reference> p_references, String p_text)
    {
        // A null text throws NullPointerException.
        StringBuffer l_text = new StringBuffer(p_text);

        StringBuffer l_references = new StringBuffer();
        // The references are joined with single spaces, with no space added before or after the
        // inserted block. Example: references "{a}" and "{b}" inserted at 2 into "Hi there" give
        // "Hi{a} {b} there".
        for (SendEmailUtil.Reference l_reference : p_references)
        {
            l_references.append(l_reference.getReference());
            l_references.append(" ");
        }

        if (l_references.length() > 0)
        {
            l_references.deleteCharAt(l_references.length() - 1);
        }

        // A negative or too-large position appends at the end. Example: position 9 in "Hi" inserts
        // at 2. An empty reference list leaves the text unchanged.
        if(p_position < 0 || p_position > l_text.length())
        {
            p_position = l_text.length();
        }
        l_text.insert(p_position, l_references);

        return l_text.toString();
    }

    /** List of recipients. */
    private Set<Recipient> m_recipients = new LinkedHashSet<Recipient>();

    /** Subject of the email. */
    private String m_subject = "";

    /** Body of the email. */
    private String m_body = "";

    /** Sender of the email. */
    private Sender m_sender = Sender.createTemplateOwnerSender();

    // XML definition

    private static final String TAG_RECIPIENTS = "recipients";
    private static final String TAG_RECIPIENT = "recipient";
    private static final String TAG_SUBJECT = "subject";
    private static final String TAG_BODY = "body";
    private static final String TAG_SEND_EMAIL = "com_bridelin_send_email";
    private static final String TAG_SENDER = "sender";

    private static final String ATTR_RECIPIENT_ID = "recipient_id";
    private static final String ATTR_EMAIL_ADDRESS = "email_address";
    private static final String ATTR_TEMPLATE_OWNER = "template_owner";
    private static final String ATTR_WORKFLOW_INITIATOR = "workflow_initiator";
    private static final String ATTR_WORKFLOW_PARTICIPANTS = "workflow_participants";

    private static final String ATTR_SENDER_TYPE = "sender_type";
    private static final String ATTR_SENDER_PRINCIPAL_ID = "sender_principal_id";

    static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/EmailData.java#1 $"); }
}
