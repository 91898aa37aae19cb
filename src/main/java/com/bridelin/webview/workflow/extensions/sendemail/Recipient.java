package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for storing data about recipient of email
 *
 */
public class Recipient {

    /**
     * Possible types of an recipient
     */
    public static enum RecipientType {

        /** Recipient is of type User or Group. Principal must exists in the repository. */
        USER_OR_GROUP,
        /**Recipient is of type email address. Principal does not have to exist in the repository*/
        EMAIL_ADDRESS,
        /**Recipient is of type TEMPLATE_OWNER. Members of an template's owner group are get as receiver.*/
        TEMPLATE_OWNER,
        /**Recipient is of type INITIATOR. The workflow initiator (or members of the initiator group) are get as receiver.*/
        WORKFLOW_INITIATOR,
        /**Recipient is of type WORKFLOW_PARTICIPANTS. Users who completed or are running tasks of the workflow are get as receiver.*/
        WORKFLOW_PARTICIPANTS;
    }

    /**
     * @return Returns a recipient with {@link RecipientType#TEMPLATE_OWNER}'s members
     */
    public static Recipient createTemplateOwnerRecipient() {
        return new Recipient(null, null, RecipientType.TEMPLATE_OWNER);
    }

    /**
     * @return Returns a recipient with {@link RecipientType#WORKFLOW_INITIATOR}'s members
     */
    public static Recipient createWorkflowInitiatorRecipient() {

        return new Recipient(null, null, RecipientType.WORKFLOW_INITIATOR);
    }
    
    /**
     * @return Returns a recipient with {@link RecipientType#WORKFLOW_PARTICIPANTS}'s members
     */
    public static Recipient createWorkflowParticipantRecipient() {

        return new Recipient(null, null, RecipientType.WORKFLOW_PARTICIPANTS);
    }

    /**
     * Creates a recipient of type {@link RecipientType#USER_OR_GROUP}
     * @param p_principalID principal ID of an user or a group
     */
    public static Recipient createUserOrGroupRecipient(String p_principalID) {
        return new Recipient(p_principalID, null, RecipientType.USER_OR_GROUP);
    }

    /**
     * Creates a receiver of type {@link RecipientType#EMAIL_ADDRESS}
     */    
    public static Recipient createAddressRecipient(String p_emailAddress) {

        return new Recipient(null, p_emailAddress, RecipientType.EMAIL_ADDRESS);
    }
    
    /**
     * Creates for a given {@link com.bridelin.security.api.Principal} a set of {@link Recipient}.
     * Returned recipients are of type {@link RecipientType#EMAIL_ADDRESS} with not null 
     * parameter m_emailAddress.
     *
     * If a given {@link com.bridelin.security.api.Principal} can not be found in the repository,
     * or it is neither user nor group, empty set is returned.
     *
     * For an user set of 1 user is returned. For a group, it returns a set of n users,
     * where n is a nr of users including users from sub-groups.
     *
     * @param p_principalID id of a principal
     * @return Set of recipients which contains an email address, or an empty set if
     * for a given principal can not be found in the repository.
     */
    public static Set<Recipient> createAddressRecipientsFromPrincipalID(String p_principalID) throws WorkflowException {

        // Built from the keys of the email-to-principal map, so duplicate addresses among group
        // members give one recipient each.
        Set<Recipient> l_recipients=new HashSet<Recipient>();
        Set<String> l_emails=getEmailAddressesAndPrincipalIDs(p_principalID).keySet();
        for (String l_email: l_emails){
            l_recipients.add(new Recipient(null, l_email, RecipientType.EMAIL_ADDRESS));
        }
        return l_recipients;

    }

    /**
     *  Returns a PrincipalID for recipient with {@link RecipientType#USER_OR_GROUP}.
     *  For other recipients it returns empty string ("").
     */
    public String getTheOnlyPrincipalID() {

        if (getRecipientType()==RecipientType.USER_OR_GROUP){
          return m_principalID;
        }else{
          // Logs a misuse and returns an empty string instead of throwing, so callers must tell an
          // empty ID from a real one.
          XSSLog.log(53, "Recipient:112","Method getTheOnlyPrincipalID() can be used only for " +
                  RecipientType.USER_OR_GROUP.toString() + " type");
          return "";
        }
    }

    /**
     *  Returns an email address for recipient with {@link RecipientType#EMAIL_ADDRESS}.
     *  For other recipients it returns empty string (""). 
     */
    public String getTheOnlyEmailAddress() {
        if (getRecipientType()==RecipientType.EMAIL_ADDRESS){
          return m_emailAddress;
        }else{
          XSSLog.log(53, "Receipient:112","Method getTheOnlyEmailAddress() can be used only for " +
                  RecipientType.EMAIL_ADDRESS.toString()+ " type");
          return "";
        }
    }

    /**
     * @return type of a recipient
     */
     public RecipientType getRecipientType() {
        return m_recipientType;
    }

    /**
     * @return Returns true if a given recipient is runtime recipient.
     * {@link RecipientType} which are considered as a runtime are:
     *   {@link RecipientType#TEMPLATE_OWNER}
     *   {@link RecipientType#WORKFLOW_INITIATOR}
     *   {@link RecipientType#WORKFLOW_PARTICIPANTS}
     */
    public boolean isRuntimeRecipient() {
        // These types have no stored ID or address and resolve only against a task's workflow
        // instance.
        return getRecipientType() == RecipientType.TEMPLATE_OWNER
               || getRecipientType() == RecipientType.WORKFLOW_INITIATOR
               || getRecipientType() == RecipientType.WORKFLOW_PARTICIPANTS;
    }
    
    /**
     * Returns a <b>set</b> of email addresses matching the recipient.
     * If the recipient is defined principalId, while the returning set contains
     * an email address of that user or of all group members.
     *
    */
    public Set<String> getEmailAddresses(ExtensibleTaskInstance p_task) throws WorkflowException {

        Set<String> l_emails = new HashSet<String>();

        //if it is a runtime recipient, but no task is given
        //we return an empty set
        if (isRuntimeRecipient() && p_task == null) {

            return l_emails;
        }

       if (getRecipientType() == RecipientType.TEMPLATE_OWNER) {

           // Returns the map's key set directly, not the set being filled below.
           return getEmailAddressesAndPrincipalIDs(p_task.getFlowInstance().getTemplateOwnerID()).keySet();
        } else if (getRecipientType() == RecipientType.WORKFLOW_INITIATOR) {

            return getEmailAddressesAndPrincipalIDs(p_task.getFlowInstance().getInitiatorID()).keySet();

        } else if (getRecipientType() == RecipientType.WORKFLOW_PARTICIPANTS) {

            l_emails.addAll(getEmailAddressesAndPrincipalIDsOfAllWFParticipants(p_task).keySet());

        }


        //if there is an email address
        if (getRecipientType() == RecipientType.EMAIL_ADDRESS) {

            // An empty or null address adds nothing here, unlike the map variant, which always
            // puts the address.
            if (m_emailAddress != null && !"".equals(m_emailAddress)) {

                l_emails.add(getTheOnlyEmailAddress());
            }
        //if the recipient is pointing to a principalID
        } else if (getRecipientType() == RecipientType.USER_OR_GROUP) {

            l_emails.addAll(getEmailAddressesAndPrincipalIDs(getTheOnlyPrincipalID()).keySet());
        }

        return l_emails;
    }
    
    /**
     * Returns a <b>hashMap</b>, where key is an email address and value is a corresponding principalID, if there is one,
     * of matching recipient.
     * If the recipient is defined principalId, while the returning hashMap contains mappings of an email address of that user with his principalID
     * or of all group members.
     *
     * Return hashMap can contain a mapping with null key.
     * 
     *
    */
    public Map<String, String> getEmailAddressesAndPrincipalIDs(ExtensibleTaskInstance p_task) throws WorkflowException {

        Map<String, String> l_map = new HashMap<String, String>();

        //if it is a runtime recipient, but no task is given
        //we return an empty set
        if (isRuntimeRecipient() && p_task == null) {

            return l_map;
        }

        if (getRecipientType() == RecipientType.TEMPLATE_OWNER) {

            l_map.putAll(getEmailAddressesAndPrincipalIDs(p_task.getFlowInstance().getTemplateOwnerID()));
            return l_map;
        } else if (getRecipientType() == RecipientType.WORKFLOW_INITIATOR) {

            l_map.putAll(getEmailAddressesAndPrincipalIDs(p_task.getFlowInstance().getInitiatorID()));
            return l_map;

        } else if (getRecipientType() == RecipientType.WORKFLOW_PARTICIPANTS) {

            l_map.putAll(getEmailAddressesAndPrincipalIDsOfAllWFParticipants(p_task));            
        }

        if (getRecipientType() == RecipientType.EMAIL_ADDRESS) {

            // The address is stored with an empty principal ID; a null address gives the null key
            // the Javadoc mentions.
            l_map.put(m_emailAddress, "");
        //if the recipient is pointing to a principalID
        } else if (getRecipientType() == RecipientType.USER_OR_GROUP) {
            l_map.putAll(getEmailAddressesAndPrincipalIDs(getTheOnlyPrincipalID()));            
        }

        return l_map;
    }

    /**
     * Returns true, if the argument is a Recipient with the same type, email address and principal ID. False otherwise
     */
    @Override
    public boolean equals(Object p_object) {

        if (p_object instanceof Recipient) {

            Recipient l_recipient = (Recipient)p_object;

          //different RecipientType => false
            if (m_recipientType != l_recipient.m_recipientType) {

                return false;
            }

          //one has null for emails, other non-null value => false
            if (!
                ((m_emailAddress == null && l_recipient.m_emailAddress == null) ||
                (m_emailAddress != null && m_emailAddress.equals(l_recipient.m_emailAddress))
                )
            ) {

                return false;
            }

            //if we're still here, continue the comparison with m_principalID
            if (!
                ((m_principalID == null && l_recipient.m_principalID == null) ||
                (m_principalID != null && m_principalID.equals(l_recipient.m_principalID))
                )
            ){

                return false;
            }

          //same type, email address and principal ID
            return true;
        } else {

            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Uses the same three fields as equals, so equal recipients have equal hashes.
        hash = 37 * hash + (this.m_principalID != null ? this.m_principalID.hashCode() : 0);
        hash = 37 * hash + (this.m_emailAddress != null ? this.m_emailAddress.hashCode() : 0);
        hash = 37 * hash + (this.m_recipientType != null ? this.m_recipientType.hashCode() : 0);
        return hash;
    }

      private String m_principalID;
      private String m_emailAddress;
      private RecipientType m_recipientType;

      //only if m_recipientType == USER_OR_GROUP, than m_principalID is not null
      /**
       * Recipient constructor
       * @param p_id PrincipalID (may be null)
       * @param p_emailAddress EmailAddress (may be null)
       * @param p_type Recipient Type
       */
      private Recipient(String p_id, String p_emailAddress, RecipientType p_type) {            
          // The constructor only logs inconsistent arguments and never rejects them; fields not
          // relevant to the type are forced to null below.
          m_recipientType = p_type;

          if (m_recipientType==RecipientType.EMAIL_ADDRESS && (p_emailAddress==null || "".equals(p_emailAddress))) {
            XSSLog.log(53, "Recipient:112","Trying to create Recipient of type " +
                            RecipientType.EMAIL_ADDRESS+ " with empty email address");
          }

          if (m_recipientType==RecipientType.USER_OR_GROUP && (p_id==null || "".equals(p_id))) {
            XSSLog.log(53, "Recipient:112","Trying to create Recipient of type " +
                            RecipientType.USER_OR_GROUP + " with empty principal ID");
          }

          // Logs only when both ID and address are non-empty; one of them alone is dropped without
          // a log.
          if ((m_recipientType==RecipientType.TEMPLATE_OWNER ||
              m_recipientType==RecipientType.WORKFLOW_INITIATOR || m_recipientType==RecipientType.WORKFLOW_PARTICIPANTS) &&
              (p_emailAddress!=null && !"".equals(p_emailAddress)) && (p_id!=null && !"".equals(p_id))) {
            XSSLog.log(53, "Recipient:112","Trying to create Recipient of type " +
                            p_type + " with non-empty principal ID or email address");
          }

          if (m_recipientType==RecipientType.EMAIL_ADDRESS) {
             m_principalID=null;
             m_emailAddress=p_emailAddress;
          }else if (m_recipientType==RecipientType.USER_OR_GROUP) {
             m_principalID=p_id;
             m_emailAddress=null;
          }else {
             m_principalID= null;
             m_emailAddress= null;
          }

      }

      /**
       * Returns a hash map if mapping between emails and principalIDs for an user/group, which
       * id is define by given principalID. Group members are resolved recursively;
       * users without an email address are skipped.
       */
      private static Map<String, String> getEmailAddressesAndPrincipalIDs(String p_principalID) throws WorkflowException {


          // LinkedHashMap keeps members in lookup order; a repeated address keeps the principal ID
          // put last.
          Map<String, String> l_emails = new LinkedHashMap<String, String>();
          try {
            SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe(p_principalID);

            if (l_principal.isUserOrGroup()) {
                if (l_principal.isUser()) {

                    String l_emailAddress = ((UserBase)l_principal.getPrincipal()).getEmailAddress();
                    if (l_emailAddress != null && !"".equals(l_emailAddress)) {

                      l_emails.put(l_emailAddress, p_principalID);
                    }
                } else {

                   // Recurses into nested groups with no cycle guard, so a group that contains
                   // itself would not terminate.
                   Principal[] l_members = ((Group)l_principal.getPrincipal()).getMembers();
                    for (Principal l_member: l_members) {
                      l_emails.putAll(getEmailAddressesAndPrincipalIDs(l_member.getPrincipalID()));
                    }
                }
            }

          } catch (BridelinException l_ex) {
            // Any repository error discards partial results and gives an empty map instead of
            // throwing.
            XSSLog.logException(53, "Recipient:335", l_ex);            
            return new LinkedHashMap<String, String>();
          }

          return l_emails;
      }

      /* get emails of users who completed or are running tasks of the workflow,
        child tasks are counted as well.
      */
      Map<String, String> getEmailAddressesAndPrincipalIDsOfAllWFParticipants(ExtensibleTaskInstance p_task)
                        throws WorkflowException{

        Map<String, String> l_emails = new LinkedHashMap<String, String>();
        // The true argument includes child tasks.
        WorkflowTaskInstance[] l_tasks = p_task.getWorkflowInstance().getTasks(true);

        String l_principalId;
        for (WorkflowTaskInstance l_task:l_tasks){
            WorkflowTaskInstance.TaskStatus l_taskStatus=l_task.getTaskStatus();
            l_principalId=null;
            // Tasks that are neither completed nor running add no participant.
            if (l_taskStatus == WorkflowTaskInstance.TaskStatus.TASK_COMPLETED) {
                //for completed the completed by
                l_principalId=l_task.getCompletedBy();
            }else if (l_taskStatus == WorkflowTaskInstance.TaskStatus.TASK_RUNNING) {
                //For running it gives back the executing user
                l_principalId = l_task.getExecutionUser();
            }

           try {
               // Only IDs that resolve to a user are expanded; groups are skipped here.
               if ((l_principalId != null) && (WorkflowWebuiCommon.findUserCached(l_principalId) != null)) {
                    l_emails.putAll(getEmailAddressesAndPrincipalIDs(l_principalId));
               }
           } catch (BridelinException l_ex) {
            throw new WorkflowException(l_ex);
          }
        }
       return l_emails;
      }


    static {
        ClassVersionCache.addClass(
            "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/Recipient.java#1 $");
    }
}
