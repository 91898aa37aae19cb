package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.exe.EmailUtils;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.StringValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/** 
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailUtil.java#1 $ 
 */

public class SendEmailUtil
{
    public static final String EMAIL_SEPARATOR = ",";
    public static final String EMAIL_SEPARATOR2 = ";";
    private static final String NO_ERROR_MESSAGE = "";
    private static final String SYSTEM_ADDRESS_NOT_CONFIGURED = "XM_LABEL_WF_SEND_EMAIL_NO_SYSTEM_ADDRESS";
    
    /**
     * Reference used as a value in the Email body and subject fields
     */
    public static enum Reference
    {
        TEMPLATE_OWNER ("Template Owner", "XM_LABEL_WF_SEND_EMAIL_TEMPLATE_OWNER_REF_DESCRIPTION"), 
        WORKFLOW_INITIATOR ("Workflow Initiator", "XM_LABEL_WF_SEND_EMAIL_WF_INITIATOR_REF_DESCRIPTION"), 
        WORKFLOW_NAME("Workflow Name", "XM_LABEL_WF_SEND_EMAIL_WORKFLOW_NAME_REF_DESCRIPTION"), 
        FILE_FOLDER_NAME("File/Folder Name", "XM_LABEL_WF_SEND_EMAIL_FILE_FOLDER_NAME_REF_DESCRIPTION"),
        FILE_FOLDER_URL("File/Folder URL", "XM_LABEL_WF_SEND_EMAIL_FILE_FOLDER_URL_REF_DESCRIPTION"); 
        
        private Reference(String p_stringValue, String p_description)
        {
            m_stringValue = p_stringValue;
            m_description = p_description;
        }
        
        public String getName()
        {
            return m_stringValue;
        }
        
        /**
         * Getter to get actual reference string that will be used in UI.
         */
        public String getReference()
        {
            return Reference.WF_REF_LEFT_PARENTHESIS + m_stringValue + Reference.WF_REF_RIGHT_PARENTHESIS;
        }  
        
        /**
         * Returns referenced string for particular type of reference
         * @param p_task
         * @param p_context
         * @return
         * @throws WorkflowException
         */
        public String getReferencedString(ExtensibleTaskInstance p_task, Context p_context) throws WorkflowException
        {
            ExtensibleFlowInstance l_flow = p_task.getFlowInstance();
            
            switch(this)
            {
                case TEMPLATE_OWNER:
                {
                    SafePrincipal l_templateOwner = WorkflowWebuiCommon.findPrincipalSafe(l_flow.getTemplateOwnerID());

                    return l_templateOwner.getDisplayName(p_context);
                }
                case WORKFLOW_INITIATOR:
                {
                    return l_flow.getOwnerDisplayName();
                }
                case WORKFLOW_NAME:
                {
                    return l_flow.getName();
                }
                case FILE_FOLDER_NAME:
                {
                    String l_filename = null;

                    // A missing workflow target gives a translated "file not found" label instead
                    // of a name.
                    if(l_flow.getWorkflowTarget() == null)
                    {
                        l_filename = DocflowDispatcher.trans("XM_LABEL_WF_FILE_NOT_FOUND", p_context);
                    }
                    else
                    {
                        l_filename = l_flow.getWorkflowTarget().getName();
                    }

                    return l_filename;
                }
                case FILE_FOLDER_URL:
                {
                    return WorkflowWebuiCommon.getEntryURL(l_flow.getWorkflowTarget(), p_context);
                }
            }

            throw new WorkflowException("Unknown reference");
        }
        
        public String getDescription()
        {
            return m_description;
        }
        
        public static List<Reference> getListOfReferences(List<String> p_refValues)
        {
            List<Reference> l_references = new ArrayList<Reference>();
            
            for(String l_refValue : p_refValues)
            {
                // valueOf takes enum constant names such as "WORKFLOW_NAME", not display names,
                // and throws IllegalArgumentException for an unknown one.
                l_references.add(Reference.valueOf(l_refValue));
            }
            
            return l_references;
        }
        
        private String m_stringValue;
        private String m_description;
        
        private static final String WF_REF_LEFT_PARENTHESIS = "[";
        private static final String WF_REF_RIGHT_PARENTHESIS = "]";
    }

    /**
     * Sends emails defined by p_emailData
     * @param p_emailData the email data
     * @param p_task the task which sends the email
     * @param p_context context object
     * @return error message
     */
    public static String sendEmails(EmailData p_emailData, ExtensibleTaskInstance p_task, Context p_context) throws WorkflowException
    {
        if(!p_emailData.hasAnyRecipient())
        {
            return "XM_MESSAGE_WF_SEND_EMAIL_ALL_RECIPIENTS_EMPTY_ADDR";
        }

        // 1. Get recipient addresses and principal IDs
        Map<String, String> l_addrIds = new LinkedHashMap<String, String>();
        for(Recipient l_recipient : p_emailData.getRecipients())
        {
            // The map is keyed by address, so a duplicate address from several recipients is sent
            // only once, with the principal ID of the last recipient that supplied it.
            // LinkedHashMap keeps the send order the same as the recipient order.
            l_addrIds.putAll(l_recipient.getEmailAddressesAndPrincipalIDs(p_task));
        }

        List<String> l_emails = new ArrayList<String>(l_addrIds.keySet());

        // 2. validate the addresses
        int l_invalidIndex = -1;
        // Validation is rerun after each removal because the returned index only points at the
        // first bad address. Each pass drops one entry from both the map and the list, so the loop
        // ends once every remaining address is valid or none are left.
        while( (l_invalidIndex = validateEmails(l_emails.toArray(new String[l_emails.size()]))) != -1)
        {
            logInvalidAddressError(p_context, l_addrIds.get(l_emails.get(l_invalidIndex)), l_emails.get(l_invalidIndex));
            l_addrIds.remove(l_emails.get(l_invalidIndex));
            l_emails.remove(l_invalidIndex);
        }

        // 3. now check if we have any addresses left to send mail to. If not, return error message
        if(l_addrIds.keySet().isEmpty())
        {
            return "XM_MESSAGE_WF_SEND_EMAIL_ALL_RECIPIENTS_EMPTY_ADDR";
        }

        // 4. now send the emails
        String l_principalID = getSenderPrincipalID(p_emailData.getSender(), p_task);

        for(String l_toAddress : l_addrIds.keySet())
        {
            // The sender address is looked up again for each recipient, while the principal ID is
            // resolved once before the loop.
            String l_fromAddress = p_emailData.getSender().getEmailAddress(p_task);

            String l_error = SendEmailUtil.sendSingleEmail(
                    l_fromAddress, l_principalID, l_toAddress, l_addrIds.get(l_toAddress), p_emailData, p_task, p_context);

            // Sending stops at the first error, so recipients earlier in the order may already
            // have been mailed when an error is returned.
            if(!NO_ERROR_MESSAGE.equals(l_error))
            {
                return l_error;
            }            
        }
        
        // An empty string means success and matches NO_ERROR_MESSAGE.
        return "";
    }

    /**
     * Sends a single email
     * @param p_fromAddress the from address
     * @param p_fromPrincipalID the from principal ID
     * @param p_toAddress the recipient address
     * @param p_toPrincipalID the recipient principal ID
     * @return error message if any
     */
    public static String sendSingleEmail(String p_fromAddress, String p_fromPrincipalID, String p_toAddress,
            String p_toPrincipalID, EmailData p_emailData, ExtensibleTaskInstance p_task, Context p_context)
    {
        EmailUtils.SendEmailResult l_result = EmailUtils.sendSimpleMail(p_toAddress, p_fromAddress,
                 "text/plain", replaceReferences(p_emailData.getSubject(), p_task, p_context), 
                 replaceReferences(p_emailData.getBody(), p_task, p_context));

        switch(l_result)
        {
            case SENT_ERROR:
                return "XM_MESSAGE_WF_SEND_EMAIL_ERROR";
            // A missing recipient address is only logged and counts as success, so the loop in
            // sendEmails goes on to the next recipient.
            case RECIPIENT_ADDRESS_NOT_DEFINED:
                logInvalidAddressError(p_context, p_toPrincipalID, p_toAddress);
                break;
            case RETURN_ADDRESS_NOT_DEFINED:
                // When there is a sender principal, the message is translated with its display
                // name. The system sender has an empty ID and gets the raw message key instead.
                if(!"".equals(p_fromPrincipalID))
                {
                    return DocflowDispatcher.trans("XM_MESSAGE_WF_SEND_EMAIL_RET_ADDR_NOT_DEF",
                            new String[] { getPrincipalDisplayName(p_fromPrincipalID, p_context) }, p_context);
                }

                return "XM_MESSAGE_WF_SEND_EMAIL_RET_ADDR_NOT_DEF";
        }

        return "";
    }

    /**
     * Gets the array of emails from EmailField
     * @param p_emailString the String with email addresses
     * @return array of addresses
     */
    public static String[] getEmails(String p_emailString)
    {
        if(StringUtils.isBlank(p_emailString))
        {
            return new String[0];
        }

        //change all spaces to empty string:
        p_emailString = p_emailString.replace(" ", "");

        //change all ; to ,
        p_emailString = p_emailString.replace(EMAIL_SEPARATOR2, EMAIL_SEPARATOR);

        //strip final comma if exists
        if(p_emailString.endsWith(EMAIL_SEPARATOR))
        {
            p_emailString = p_emailString.substring(0, p_emailString.length() - 1);
        }

        //strip initial comma if exists
        if(p_emailString.startsWith(EMAIL_SEPARATOR))
        {
            p_emailString = p_emailString.substring(1, p_emailString.length());
        }

        if("".equals(p_emailString))    // string contained only separators
        {
            return new String[0];
        }

        // split drops trailing empty strings, but leading and inner empty entries are kept.
        return p_emailString.split(EMAIL_SEPARATOR);
    }

    /**
     * Validates given emails. Use getEmails to get emails from EmailField and pass resulting array as input to this method.
     * Returns index of first invalid email address or -1 if all addresses are valid
     * @param p_emails
     * @return
     */
    public static int validateEmails(String[] p_emails)
    {
        for(int l_index = 0; l_index < p_emails.length; l_index++)
        {
            if(!UserBase.isValidEmailAddress(p_emails[l_index]))
            {
                return l_index;
            }    
        }
        
        return -1;
    }

    /**
     * This method extracts parameter value safely. If unable to extract the value or conversion to int fails, -1 is returned.
     * @param p_webuiParameters
     * @param p_req
     * @param p_parameter
     * @return
     */
    public static int getIntParameterValueSafely(WebuiParameters p_webuiParameters, HttpServletRequest p_req, String p_parameter)
    {
        // -1 is returned for a missing, empty or non-numeric value. Request parameters are read
        // only when p_webuiParameters is null.
        int l_int = -1;

        try
        {
            String l_parValue = "";
            if(p_webuiParameters != null)
            {
                l_parValue = p_webuiParameters.getParameterValue(p_parameter);
            }
            else if(p_req != null)
            {
                l_parValue = p_req.getParameter(p_parameter);
            }

            if(l_parValue != null && !"".equals(l_parValue))
            {
                l_int = Integer.parseInt(l_parValue);
            }

            return l_int;
        }
        catch(NumberFormatException l_ex)
        {
            return l_int;
        }
    }

    /**
     * Returns the value of the system notifications address
     * @param p_returnMsgBundle
     * @return
     */
    public static String getSystemAddress(boolean p_returnMsgBundle)
    {
        if(isSystemAddressConfigured())
        {
            return Parameters.getNotificationSenderEmail();
        }
        
        // Passing true gives a message key when no address is configured; passing false gives an
        // empty string.
        if(p_returnMsgBundle)
        {
            return SendEmailUtil.SYSTEM_ADDRESS_NOT_CONFIGURED; 
        }

        return NO_ERROR_MESSAGE;
    }

    /**
     * Returns whether the system address is configured
     * @return
     */
    public static boolean isSystemAddressConfigured()
    {
        if(Parameters.getNotificationSenderEmail() != null && !"".equals(Parameters.getNotificationSenderEmail()))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Reports to the server log that the given principal has no specified email address.
     * @param p_who message identifying the caller
     * @param p_principalID principal whose email is missing
     * @param p_context
     */
    public static void logNoAddressError(String p_who, String p_principalID, Context p_context)
    {
        XSSLog.log(53, "SendEmailUtil:337", p_who + getPrincipalDisplayName(p_principalID, p_context) + " has not defined email address");
    }

    /**
     * Prints invalid address error to the server log.
     * @param p_context
     * @param p_principalID
     * @param p_email
     */
    private static void logInvalidAddressError(Context p_context, String p_principalID, String p_email)
    {
        String l_displayName = "";
        // An empty principal ID means the address has no principal, so no display name is looked
        // up.
        if(!"".equals(p_principalID))
        {
            l_displayName = getPrincipalDisplayName(p_principalID, p_context);
        }
        
        XSSLog.log(53, "SendEmailUtil:206", "Recipient " + l_displayName + " has not defined email address or email address is invalid (" + (p_email == null ? "" : p_email) + ")");
    }
    
    /**
     * Gets sender principal ID
     * @param p_sender
     * @param p_task
     * @return the sender principal ID
     * @throws WorkflowException
     */
    private static String getSenderPrincipalID(Sender p_sender, ExtensibleTaskInstance p_task) throws WorkflowException
    {
        switch(p_sender.getSenderType())
        {
            case SYSTEM_DEFAULT:
            {
                return "";
            }
            case TASK_OWNER:
            {
                int l_stepID = p_task.getStepData().getStepID();
                // This reads the step-scoped variable written as SENDER_PRINCIPAL_ID_VARIABLE in
                // addWorkflowLogic, using this task's step ID.
                StringValue l_var = (StringValue) p_task.getFlowInstance().getGlobalVariableContext().getVariable(
                            WorkflowLogicDefinition.createStepSpecificVariableName(l_stepID, SendEmailTaskStep.SENDER_PRINCIPAL_ID_VARIABLE));

                return l_var.getStringVal();
            }
            case TEMPLATE_OWNER:
            {
                return p_task.getFlowInstance().getTemplateOwnerID();
            }
            case USER:
            {
                return p_sender.getTheOnlyPrincipalID();
            }
            case WORKFLOW_INITIATOR:
            {
                return p_task.getFlowInstance().getInitiatorID();
            }
            default:
                return "";
        }
    }

    /**
     * Returns display name of the principal
     * @param p_principalID
     * @param p_context
     * @return
     */
    private static String getPrincipalDisplayName(String p_principalID, Context p_context)
    {
        SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe(p_principalID);
        return l_principal.getDisplayName(p_context);
    }
    
    /**
     * Replaces references in the string
     * @param p_text
     * @param p_task
     * @param p_context
     * @return
     */
    private static String replaceReferences(String p_text, ExtensibleTaskInstance p_task, Context p_context)
    {
        // Each reference is replaced in enum order. If its value cannot be resolved, it is logged
        // and the bracketed text is left in place.
        for(Reference l_ref : Reference.values())
        {
            // Placeholders take the form "[" + name + "]", for example "[Workflow Name]".
            if(p_text.contains(l_ref.getReference()))
            {
                try
                {
                    p_text = p_text.replace(l_ref.getReference(), l_ref.getReferencedString(p_task, p_context));
                }
                catch(WorkflowException l_ex)
                {
                    XSSLog.log(53, "Error when trying to replace reference " + l_ref.getReference() + " in Send Email task : ", l_ex.getMessage());
                }
            }
        }
        
        return p_text;
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailUtil.java#1 $");
    }
}
