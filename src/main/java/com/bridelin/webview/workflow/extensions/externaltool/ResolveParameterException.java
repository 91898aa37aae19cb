package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;

/**
 * This exception is thrown after replacing variable parameter with the actual value. It is thrown when the application isn't able to perform a replacement of a parameter whose real value is taken from definition file (like file ID, file name, host URL, etc).
 */
public class ResolveParameterException extends WorkflowException {

   private String m_id;


   /**
    * Constructs an exception.
    * @param p_parameterId ID of the parameter which caused problem
    * @param p_reason additional message describing a reason of the exception. 
    */
   public ResolveParameterException(String p_parameterId, String p_reason) {
      // The reason becomes the exception message.
      super(p_reason);
      m_id = p_parameterId;
      // A null id is stored as an empty string, so getParameterId never returns null.
      if (m_id == null) m_id = "";
   }

   /**
    * Gets ID of the parameter which caused problem
    */
   public String getParameterId()
   {
      return m_id;
   }

   
   /**
    * See parent class javadoc for details.
    */
   protected boolean shouldBeAutomaticallyLogged() {
      // Returning false keeps this exception out of the parent's automatic logging.
      return false;
   }

   static{
      // Registers this class's version string when the class is loaded.
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ResolveParameterException.java#1 $");
   }
}
