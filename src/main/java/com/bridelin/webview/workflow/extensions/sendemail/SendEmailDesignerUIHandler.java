/*
 * Designer handler for the send-email step. It copies the submitted form parameters into the
 * step's EmailData through updateEmailData, then delegates to the base handler and returns its
 * result.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.workflow.api.WorkflowException;

public class SendEmailDesignerUIHandler extends SendEmailDesignerUIHandlerBase{

  public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp, RequestData p_dataForJsp, CustomStepBase p_stepData) throws WorkflowException {
    
  //get data
    EmailData l_emailData = ((SendEmailStep) p_stepData).getEmailData();  

    //Email table data
    updateEmailData(l_emailData, p_dataFromJsp);

    // The email data is already updated when the base handler runs on the same step.
    return super.updateDataByHTTPParameters(p_dataFromJsp, p_dataForJsp, p_stepData);
  }

   static {
    ClassVersionCache.addClass(
            "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailDesignerUIHandler.java#1 $");
    }

}
