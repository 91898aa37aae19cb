/*
 * Runs a send-email step at execution time. It takes the step's EmailData and passes it, with the
 * task and the execution context, to SendEmailUtil.sendEmails. A non-empty result is a message
 * key, which is translated and used to put the task into error for the error assignee. The key is
 * returned, empty on success.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.exe.SimpleBasicAction;
import com.bridelin.workflow.api.WorkflowException;

public class SendEmailAction extends SimpleBasicAction{

  public String execute(String p_argument) throws WorkflowException {

      //get the step
      SendEmailStep l_step = (SendEmailStep)getDocflowTaskInstance().getStepData();

      //get data from a step
      EmailData l_emailData = l_step.getEmailData();

      //sends the emails; returns an error message key or an empty string
      String l_errorMessage =SendEmailUtil.sendEmails(l_emailData,
              getDocflowTaskInstance(), getExecutionContext());
      
    // An empty string from sendEmails means success, so the task is put into error only for a real
    // key.
    if (!"".equals(l_errorMessage)){

      setError(l_errorMessage);
    }

    return l_errorMessage;
  }

  
  private void setError(String p_messageKey) throws WorkflowException{

    String l_errorStatus=DocflowDispatcher.trans(p_messageKey, getExecutionContext());

    // The status is translated first so that it can be embedded as the argument of the generic
    // error-during-execution notification.
    String l_notification=DocflowDispatcher.trans("XM_MESSAGE_WF_ERROR_DURING_TASK_EXECUTION",
            new Object[] { l_errorStatus }, getExecutionContext());
    setTaskIntoError(getErrorAssignee(), l_errorStatus, l_notification);
  }


  static {
    ClassVersionCache.addClass(
        "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailAction.java#1 $");
  }
}
