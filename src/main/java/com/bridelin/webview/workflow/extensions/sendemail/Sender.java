/*
 * Models who an email is sent from and resolves that choice to an address at runtime. Instances
 * come only from the static factory methods, each fixing a SenderType, and only the USER type
 * keeps a principal ID. getEmailAddress maps WORKFLOW_INITIATOR, TEMPLATE_OWNER and USER to a
 * principal ID and looks up that user's address. TASK_OWNER instead returns the step's stored
 * sender address variable, and SYSTEM_DEFAULT returns the configured system address. Failed
 * lookups give an empty string rather than null.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.StringValue;

/** 
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/Sender.java#1 $ 
 */

/**
 * Sender of the mail
 * It can be one of the following:
 * -system address = the configured system notification address
 * -defined user = one predefined user
 * -task owner = the sender stored in the step's sender variables
 * -workflow initiator = user who initiated the workflow run
 * -template owner = owner of the workflow template
 */
public class Sender
{
    /**
     * Sender type
     */
    public enum SenderType
    {
        TEMPLATE_OWNER,
        WORKFLOW_INITIATOR,
        USER,
        /**
         * Resolved from a step variable rather than by looking up a principal.
         */
        TASK_OWNER,
        /**
         * Resolves to the configured notification address, or an empty string when none is
         * configured.
         */
        SYSTEM_DEFAULT,
    }

    /**
     * Every factory except createUserSender passes a null ID, so m_principalID stays null for
     * those types.
     */
    public static Sender createTemplateOwnerSender()
    {
        return new Sender(null, SenderType.TEMPLATE_OWNER);
    }

    public static Sender createWorkflowInitiatorSender()
    {
        return new Sender(null, SenderType.WORKFLOW_INITIATOR);
    }

    /**
     * A null or empty ID is logged by the constructor but still accepted.
     */
    public static Sender createUserSender(String p_principalID)
    {
        return new Sender(p_principalID, SenderType.USER);
    }

    public static Sender createTaskOwnerSender()
    {
        return new Sender(null, SenderType.TASK_OWNER);
    }

    public static Sender createSystemDefaultSender()
    {
        return new Sender(null, SenderType.SYSTEM_DEFAULT);
    }
    
    /**
     * Gets the only (user defined) principal ID if sender type is USER. Otherwise always returns empty strings.
     * @return
     */
    public String getTheOnlyPrincipalID()
    {
        // For other types the stored ID is null, so an empty string and a log entry are returned
        // instead.
        if(getSenderType() == SenderType.USER)
        {
            return m_principalID;
        }

        XSSLog.log(53, "Sender:112", "Method getTheOnlyPrincipalID() can be used only for " + SenderType.USER.toString() + " type");
        
        return "";
    }

    /**
     * Gets sender type
     */
    public SenderType getSenderType()
    {
        return m_senderType;
    }

    /**
     * Gets sender email address
     * @param p_task current task
     * @return sender email address
     * @throws WorkflowException
     */
    public String getEmailAddress(ExtensibleTaskInstance p_task) throws WorkflowException
    {
        // Stays empty when p_task is null, because no lookup is possible without a task.
        String l_email = "";
        
        if(p_task != null)
        {
            String l_principalID = "";
            
            switch(m_senderType)
            {
                case WORKFLOW_INITIATOR:
                {
                    l_principalID = p_task.getFlowInstance().getInitiatorID();

                    break;
                }
                case TEMPLATE_OWNER:
                {
                    l_principalID = p_task.getFlowInstance().getTemplateOwnerID();

                    break;
                }
                case USER:
                {
                    l_principalID = m_principalID;

                    break;
                }
                case TASK_OWNER:
                {
                    // The variable name includes this task's step ID, so only the sender of the
                    // current step is read; the cast assumes the variable holds a StringValue.
                    int l_stepID = p_task.getStepData().getStepID();
                    StringValue l_var = (StringValue) p_task.getFlowInstance().getGlobalVariableContext().getVariable(
                                WorkflowLogicDefinition.createStepSpecificVariableName(l_stepID, SendEmailTaskStep.SENDER_ADDRESS_VARIABLE));

                    // Returned directly without a principal lookup, so an empty variable gives an
                    // empty address.
                    return l_var.getStringVal();
                }
                case SYSTEM_DEFAULT:
                {
                    // With false, an unconfigured system address gives an empty string rather than
                    // a message key.
                    return SendEmailUtil.getSystemAddress(false);
                }
                default:
                    // Reached only if a SenderType constant has no case in this switch.
                    throw new WorkflowException("Unknown Sender type in Sender.getEmailAddress()");
            }

            // Reached only for WORKFLOW_INITIATOR, TEMPLATE_OWNER and USER, since the other cases
            // return earlier.
            l_email = getEmailAddressFromPrincipalID(l_principalID);
        }

        return l_email;
    }

    /**
     * Constructor used by static methods
     * @param p_id
     * @param p_type
     */
    private Sender(String p_id, SenderType p_type)
    {
        m_senderType = p_type;

        // Inconsistent arguments are logged, not rejected, so construction always succeeds.
        if(p_type == SenderType.USER && (p_id == null || "".equals(p_id)))
        {
            XSSLog.log(53, "Sender:112", "Trying to create Sender of type " + SenderType.USER + " with empty principal ID");
        }

        if((p_type == SenderType.TEMPLATE_OWNER || p_type == SenderType.WORKFLOW_INITIATOR || p_type == SenderType.TASK_OWNER || p_type == SenderType.SYSTEM_DEFAULT) && (p_id != null && !"".equals(p_id)))
        {
            XSSLog.log(53, "Sender:112", "Trying to create Sender of type " + p_type + " with non-empty principal ID");
        }
        
        // Any ID passed with a non-USER type is dropped here after being logged.
        switch(p_type)
        {
            case USER:
            {
                m_principalID = p_id;

                break;
            }
            default:
                m_principalID = null;
        }
    }
    
    /**
     * Gets the Email address for given principal ID
     */
    private static String getEmailAddressFromPrincipalID(String p_principalID)
    {
        String l_email = "";

        // Returns a SafePrincipal whose isUser check decides whether an address lookup is
        // possible.
        SafePrincipal l_princ = WorkflowWebuiCommon.findPrincipalSafe(p_principalID);

        if(!l_princ.isUser())
        {
            return l_email;    // groups have no address
        }
        
        UserBase l_user = (UserBase) l_princ.getPrincipal();
    
        if(l_user != null)
        {
            try
            {
                l_email = l_user.getEmailAddress();
            }
            catch(BridelinException l_ex)
            {
                // A lookup failure is logged and turned into an empty address, so sending code
                // sees a missing address rather than an exception.
                XSSLog.logException(53, "Sender:212", l_ex);
                return "";
            }
    
            // Normalizes null so callers always get a string, for example an empty address for a
            // user with no email set.
            if(l_email == null)
            {
                l_email = "";
            }
        }

        return l_email;
    }
    
    private String m_principalID;
    private SenderType m_senderType;
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/Sender.java#1 $");
    }
}
