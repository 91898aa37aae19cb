/*
 * Holds the email settings of a send-email step that also creates a task: the task owner, the task
 * length in days and a due time, with the sender fixed to the task owner. saveAdditionalDataToXml
 * writes a task_owner element, only for a user-or-group owner, and then a task_length element
 * carrying days and, when not implicit, due_time. parseAdditionalDataFromXml reads the same
 * elements back, falls back to the workflow initiator as owner and to an implicit due time, and
 * finally sets the sender to the task owner through the superclass. The parser expects the tree
 * cursor on the parent of both elements and leaves it there.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSpec;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
 * @see EmailData
 */
public class EmailTaskData extends EmailData {


    public TaskOwner getTaskOwner(){

      return m_taskOwner;
    }

    
    public void setTaskOwner(TaskOwner l_taskOwner) {

      this.m_taskOwner = l_taskOwner;
    }

    /**
     * Throws an exception if a sender type set in emailData is <b>not</b> TASK_OWNER.
     */
    @Override
    public void setSender(Sender p_sender) throws WorkflowException {
        // Only a TASK_OWNER sender is accepted, and nothing is stored, because getSender builds a
        // fresh task-owner sender on every call.
        if (p_sender.getSenderType() != Sender.SenderType.TASK_OWNER)
            throw new WorkflowException("You can not set Sender " + p_sender.getSenderType() + " in EmailTaskData");
    }

    /**
     * Returns sender of type {@link Sender.SenderType#TASK_OWNER}
     */
    @Override
    public Sender getSender() {
      return Sender.createTaskOwnerSender();
    }


    public String getTaskOwnerDisplayName() throws WorkflowException {
        // Returns an empty string when there is no owner, when the owner is not USER_OR_GROUP, or
        // when the principal cannot be found or is neither a user nor a group.
        if (getTaskOwner() != null && getTaskOwner().getTaskOwnerType()== TaskOwner.TaskOwnerType.USER_OR_GROUP) {
            SafePrincipal l_principal=WorkflowWebuiCommon.findPrincipalSafe(getTaskOwner().getTheOnlyPrincipalID());
            if (l_principal == null || !l_principal.isUserOrGroup()) return "";
            else return l_principal.getDisplayName(null);
        }else {
            return "";
        }
    }

    public void setTaskLength(int p_taskLength){

      m_taskLength = p_taskLength;
    }

    public int getTaskLength(){

      return m_taskLength;
    }


    public void setTaskDueTime(DueTimeSpec p_taskDueTime){

      m_taskDueTime = p_taskDueTime;
    }

    public DueTimeSpec getTaskDueTime(){

      return m_taskDueTime;
    }


    protected void saveAdditionalDataToXml(StringBuffer p_xml){

          if (m_taskOwner != null && m_taskOwner.getTaskOwnerType()==TaskOwner.TaskOwnerType.USER_OR_GROUP){

              p_xml.append("<");
              p_xml.append(TAG_TASK_OWNER);
              // With owner ID jdoe and length 5 this method writes <task_owner
              // task_owner_id='jdoe'/> followed by <task_length days='5'/>.
              p_xml.append(" " + ATTR_TASK_OWNER_ID +"='" + m_taskOwner.getTheOnlyPrincipalID()+"'");
              //end of xml tag <task_owner>
              p_xml.append("/>\n");
          }

        p_xml.append("<");
        p_xml.append(TAG_TASK_LENGTH);
        p_xml.append(" " + ATTR_TASK_LENGTH_IN_DAYS+"='" + m_taskLength+"'");
        // due_time is left out for an implicit spec; the parser rebuilds an implicit spec when the
        // attribute is absent, so save and parse round-trip.
        if (m_taskDueTime != null && !m_taskDueTime.isImplicitValue()){
          p_xml.append(" due_time='");
          p_xml.append(WorkflowUtils.escapeXml(m_taskDueTime.saveToString()));
          p_xml.append("'");
        }
        //end of start xml tag <task_length>
        p_xml.append("/>\n");
    }

    protected void parseAdditionalDataFromXml(XmlParsingTree p_tree)
        throws WorkflowException{

      // moveToFirstChild steps into the child, and the moveToParent below steps back out, so the
      // task_length lookup is made from the same parent node.
      if(p_tree.moveToFirstChild(TAG_TASK_OWNER)){
        //hasAttributes returns the missing attributes, empty if all are present
        if (p_tree.hasAttributes(new String[]{ATTR_TASK_OWNER_ID}).length() != 0)
          throw new WorkflowException("<" + TAG_TASK_OWNER + "> is missing mandatory attribute" + ATTR_TASK_OWNER_ID);
        m_taskOwner = TaskOwner.createUserTaskOwner(p_tree.getAttribute(ATTR_TASK_OWNER_ID));
        p_tree.moveToParent();
      }else{
        //no task owner tag means the workflow initiator owns the task
        m_taskOwner =TaskOwner.createWfInitiatorTaskOwner();
      }

      //get 'task length' in days - section
      if(!p_tree.moveToFirstChild(TAG_TASK_LENGTH))
        throw new WorkflowException("<" + TAG_TASK_LENGTH +"> excepted");
      // hasAttributes returns the names that are missing, so any non-empty result means days is
      // absent.
      if (p_tree.hasAttributes(new String[]{ATTR_TASK_LENGTH_IN_DAYS}).length() > 0)
          throw new WorkflowException("<" + TAG_TASK_LENGTH +"> is missing mandatory attribute " + ATTR_TASK_LENGTH_IN_DAYS);


      //get task due time
      DueTimeSpec l_dueTimeSpec = null;
      // An empty result from hasAttributes means due_time is present.
      if ("".equals(p_tree.hasAttributes(new String[]{"due_time"}))){
        l_dueTimeSpec = DueTimeSpec.readFromString(WorkflowUtils.unescapeXml(p_tree.getAttribute("due_time")));
      }else{
        l_dueTimeSpec = new DueTimeSpec(true);
      }
      m_taskDueTime = l_dueTimeSpec;

      //get the task length in days
      try{
        // A non-numeric value such as abc leaves m_taskLength unchanged, either the default 5 or a
        // value set earlier.
        m_taskLength = Integer.parseInt(p_tree.getAttribute(ATTR_TASK_LENGTH_IN_DAYS));
      }catch(NumberFormatException l_ex){
        //keeps the current value
      }
      //call super method to set the sender to the task owner
      super.setSender(Sender.createTaskOwnerSender());
      //move to parent tag
      p_tree.moveToParent();
    }

    /**
     * These defaults apply until XML is parsed or a setter is called: initiator as owner, 5 days,
     * implicit due time.
     */
    private TaskOwner m_taskOwner= TaskOwner.createWfInitiatorTaskOwner();
    private int m_taskLength= 5;
    private DueTimeSpec m_taskDueTime=new DueTimeSpec(true);

    private static final String TAG_TASK_OWNER="task_owner";
    private static final String TAG_TASK_LENGTH="task_length";
    
    private static final String ATTR_TASK_OWNER_ID="task_owner_id";
    private static final String ATTR_TASK_LENGTH_IN_DAYS="days";

    static {
        ClassVersionCache.addClass(
            "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/EmailTaskData.java#1 $");
    }

}
