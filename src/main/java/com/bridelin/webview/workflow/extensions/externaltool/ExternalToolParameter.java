package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;

import java.sql.Timestamp;

/**
 * One argument passed to the external executable: either a literal or a predefined value resolved
 * per task, plus the way it is escaped.
 */
public class ExternalToolParameter
{
 static
 {
  ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolParameter.java#1 $");
 }

 public enum Type
 {
  PREDEFINED , // Internal field from WFS, see enum Predefined
  LITERAL ;
 }
 
 public enum Predefined
 {
  /** Name of the <b>old</b> WFS file expressed in the OS file system. */
  OLD_FILE_OS_NAME ,
  
  /** Name of the <b>new</b> WFS file expressed in the OS file system (if the transformation does not return OK, it might actually not exist). */
  NEW_FILE_OS_NAME ,
  
  /** Old WFS file name without the path. */
  OLD_FILE_WFS_NAME,
  /** New WFS file name without the path. This name is generated using the FilenameTransformation. It might originally exist in the WFS file
   * system or not.
   */
  NEW_FILE_WFS_NAME,
  OLD_FILE_FULL_WFS_PATH ,
  /** Full WFS path for the new file (if the transformation does not return OK, it might actually not exist). */
  NEW_FILE_FULL_WFS_PATH ,
  /** The temporary directory unique for the given task. */
  TEMP_DIR_PATH ,
  /** ID of the old WFS file */
  OLD_FILE_ID,
  /** Workflow initiator login */
  INITIATOR_LOGIN,
  /** Workflow initiator ID (used for checking permissions) */
  INITIATOR_ID,
  /** Workflow initiator email */
  INITIATOR_EMAIL,
  /** ID of template which executes the workflow */
  TEMPLATE_ID,
  /** Owner of the template which executes the workflow */
  TEMPLATE_OWNER_LOGIN,
  /** ID of the owner (for checking permissions) */
  TEMPLATE_OWNER_ID,
  /** Email of the template owner */
  TEMPLATE_OWNER_EMAIL,
  /** Start date of the workflow, millisec since 1970 as a number, suitable for <code>new Date(long_number)</code> */
  WF_START_DATE ,
  /** Name of the workflow instance. */
  WORKFLOW_NAME,
  /** Workflow instance ID. */
  WORKFLOW_ID,
  /** Task instance ID. */
  TASK_ID;

 }
 
 /**
  * In what way to escape the parameter(s).
  */
 public enum EscapedBy
 {
  /** <code>file.pdf</code> (no quotes) */
  NOTHING,
  /** <code>"file.pdf"</code> */
  QUOTE,
  /** <code>`file.pdf`</code> */
  BACKQUOTE,
  /** <code>'file.pdf'</code> */
  APOSTROPHE,
 }
 
 /** Whether the value is predefined or literal */
 private Type m_type;
 
 /** The predefined value if PREDEFINED */
 private Predefined m_predefined;

 /** Only used if LITERAL */
 private String m_literalValue;
 
 /** How to escape the value */
 private EscapedBy m_escaped;
 
 /**
  * Creates a parameter with a predefined value.
  *
  * @param p_value one of values in {@link Predefined}
  */
 ExternalToolParameter(Predefined p_value , EscapedBy p_escaped)
 {
  m_type = Type.PREDEFINED;
  m_predefined = p_value;
  m_literalValue = "";
  m_escaped = p_escaped;
 }
 
 /** Creates a parameter with a constant literal value */
 ExternalToolParameter(String p_value , EscapedBy p_escaped)
 {
  m_type = Type.LITERAL;
  m_literalValue = p_value;
  // The predefined value is used all the time, so set it to an innocent value
  // instead of null.
  m_predefined = Predefined.WORKFLOW_ID;
  m_escaped = p_escaped;
 }
 
 /** If the parameter is predefined, it returns one of values from
  * {@link Predefined}, else returns <code>Predefined.WORKFLOW_ID</code>
  */
 Predefined getPredefinedType()
 {
  return m_predefined;
 }
 
 /**
  * If false, the transformation cannot call the method
  * {@link #getUnescapedValueFromTask} because the value depends on
  * the WFS files being processed, so it has to be prepared elsewhere.
  */
 boolean canGetValueFromTask()
 {
  // && binds tighter than ||, so this is true for any literal and for predefined values not tied
  // to the processed files. The eight listed values have no branch in getUnescapedValueFromTask
  // and would end there as ResolveParameterException.
  return m_type == Type.PREDEFINED &&
   ! (m_predefined == Predefined.NEW_FILE_WFS_NAME || m_predefined == Predefined.NEW_FILE_FULL_WFS_PATH  || 
		m_predefined == Predefined.OLD_FILE_OS_NAME || 
		m_predefined == Predefined.NEW_FILE_OS_NAME ||
		m_predefined == Predefined.OLD_FILE_ID ||
		m_predefined == Predefined.TEMP_DIR_PATH ||
		m_predefined == Predefined.OLD_FILE_WFS_NAME ||
		m_predefined == Predefined.OLD_FILE_FULL_WFS_PATH)
		|| m_type == Type.LITERAL;
 }
 
 
 
 /**
  * If the parameter is NOT literal, gets the value
  * from the task with the specified task instance and the context.
  * If the parameter is literal, it returns the constant value saved
  * in this object.
  *
  * @return the unescaped value of the parameter
  *
  * @throws ResolveParameterException 
  *  if the value of the parameter cannot be resolved
  */
 String getUnescapedValueFromTask(ExtensibleTaskInstance p_task, Context p_context)
  throws ResolveParameterException
 {
  // Every WorkflowException from the lookups, including those thrown below for unknown types,
  // leaves this method as ResolveParameterException named after m_predefined.
  try
  {
  if (m_type == Type.LITERAL)
  {
   return m_literalValue;
  }
  else if (m_type != Type.PREDEFINED)
   throw new WorkflowException("Unknown parameter type " + m_type);
  
  // ****** Initiator *********************************************
  
  if (m_predefined == Predefined.INITIATOR_LOGIN ||
      m_predefined == Predefined.INITIATOR_ID ||
      m_predefined == Predefined.INITIATOR_EMAIL)
  {
   String l_initiatorId =
    p_task.getWorkflowInstance().getInitiatorID();
   // Checked before any branch, so even INITIATOR_ID fails on a workflow without an initiator.
   if (l_initiatorId == null)
    throw new ResolveParameterException(
     m_predefined.toString(), "Missing initiator ID");
   
   // The ID is returned without looking the user up, so it resolves even when that user no longer
   // exists.
   if (m_predefined == Predefined.INITIATOR_ID)
    return l_initiatorId;
    
   UserBase l_user = null;
   try
   {
    l_user = WorkflowWebuiCommon.findUserCached(l_initiatorId);
   }
   catch (BridelinException e)
   {
    logException(e);
    throw new ResolveParameterException(
     m_predefined.toString(), "Error finding the workflow initiator, " +
     "see previous exception");
   }
   
   if (l_user == null)
    throw new ResolveParameterException(
     m_predefined.toString(),
     "The workflow initiator is missing, probably has been deleted");
   
   if (m_predefined == Predefined.INITIATOR_LOGIN)
   {
    try
    {
     return l_user.getID();
    }
    catch (BridelinException e)
    {
     logException(e);
     throw new ResolveParameterException(
      m_predefined.toString(), "Error getting the user login, " +
      "see previous exception");
     }
   }
   else if (m_predefined == Predefined.INITIATOR_EMAIL)
   {
    try
    {
     String l_address = l_user.getEmailAddress();
     if (l_address == null || l_address.length() == 0)
      return "@";
      return l_address;
     }
     catch (BridelinException e)
     {
      logException(e);
      throw new ResolveParameterException(
       m_predefined.toString(), "Error getting the user email address, " +
       "see previous exception");
        }
     }
    else
     throw new WorkflowException("Never should get here");
  }
  
  // ****** Template **************************************************
  
  else if (m_predefined == Predefined.TEMPLATE_ID)
  {
   // Read from the workflow instance directly, without loading the template through
   // TemplateManager.
   return p_task.getWorkflowInstance().getTemplate().getID();
  }
  else if (m_predefined == Predefined.TEMPLATE_OWNER_LOGIN ||
           m_predefined == Predefined.TEMPLATE_OWNER_ID ||
           m_predefined == Predefined.TEMPLATE_OWNER_EMAIL)
  {
   String l_templateId = p_task.getWorkflowInstance().getTemplate().getID();
   if (l_templateId == null)
    throw new ResolveParameterException(
     m_predefined.toString(), "The template ID is missing");
   
   // Owner values need the stored template, loaded with the caller's context.
   WorkflowTemplate l_template = TemplateManager.getTemplateByID(l_templateId, p_context);
   if (l_template == null)
    throw new ResolveParameterException(m_predefined.toString(), "The template is missing");
   
   String l_ownerId = l_template.getOwner();
   if (l_ownerId == null)
    throw new ResolveParameterException(m_predefined.toString(), "The template owner ID is missing");
   
   // The owner ID is returned without a user lookup, so it resolves even when that user no longer
   // exists.
   if (m_predefined == Predefined.TEMPLATE_OWNER_ID)
    return l_ownerId;
    
   UserBase l_user = null;
   try
   {
    l_user = WorkflowWebuiCommon.findUserCached(l_ownerId);
   }
   catch (BridelinException e)
   {
    logException(e);
    throw new
     ResolveParameterException(
      m_predefined.toString(),
      "Error finding the template owner, " +
      "see previous exception");
    }
    
   if (l_user == null)
    throw new ResolveParameterException(
     m_predefined.toString(),
     "The template owner is missing, probably has been deleted");
   
   if (m_predefined == Predefined.TEMPLATE_OWNER_LOGIN)
   {
    try
    {
     return l_user.getID();
    }
    catch (BridelinException e)
    {
     logException(e);
     throw new ResolveParameterException(
      m_predefined.toString(),
      "Error getting the template owner login, " +
      "see previous exception");
    }
   }
   else if (m_predefined == Predefined.TEMPLATE_OWNER_EMAIL)
   {
    try
    {
     String l_address = l_user.getEmailAddress();
    if (l_address == null || l_address.length() == 0)
      return "@";
    return l_address;
    }
    catch (BridelinException e)
    {
     logException(e);
     throw new ResolveParameterException(
      m_predefined.toString(),
      "Error getting the template owner email address, " +
      "see previous exception");
    }
   }
   else
    throw new WorkflowException("Never should get here");
  }

  else if (m_predefined == Predefined.WF_START_DATE)
  {
   Timestamp l_time = p_task.getWorkflowInstance().getStartTimestamp();
   if (l_time == null)
    throw new ResolveParameterException(m_predefined.toString(),
     "Missing workflow start date");
   
   // Returns only number, the caller must decide how to use it (test it, format it as date, etc.) (e.g. new Date(long_number))
    return String.valueOf(l_time.getTime());
  }

  else if (m_predefined == Predefined.WORKFLOW_ID)
  {
   return p_task.getWorkflowInstance().getWorkflowInstanceID();
  }
  
  else if (m_predefined == Predefined.WORKFLOW_NAME)
  {
   return p_task.getWorkflowInstance().getName();
  }
  
  else if (m_predefined == Predefined.TASK_ID)
  {
   return p_task.getID();
  }
  

  else
   throw new WorkflowException("Unknown predefined parameter type " +
    m_predefined);
  }
  
  catch (WorkflowException e)
  {
    throw new
     ResolveParameterException(
      m_predefined.toString(),
      "Workflow system error, see previous exception");
  }
 }
 
 
 /**
  * The p_value is an unescaped string; the result is
  * this string escaped. The escaping method was chosen by the
  * constructor of this transformation parameter.
  */
 String escapeValue(String p_value)
 {
  // Only wraps the value in the chosen quote character; the value's own characters are left
  // unchanged. Example: QUOTE turns a b.pdf into "a b.pdf".
  if (m_escaped == EscapedBy.APOSTROPHE)
   return "'" + p_value + "'";
  else if (m_escaped == EscapedBy.BACKQUOTE)
   return "`" + p_value + "`";
  else if (m_escaped == EscapedBy.QUOTE)
   return "\"" + p_value + "\"";
  else if (m_escaped == EscapedBy.NOTHING)
   return p_value;
  else
   return p_value;
 }
 
 /**
  * Logs with a fixed tag plus the current thread name, so entries from parallel tasks can be told
  * apart.
  */
 private void logException(BridelinException p_exception)
 {
  XSSLog.logException(
   0 , "TransformationParameter:95@" + Thread.currentThread().getName() ,
   p_exception);
 }

}
