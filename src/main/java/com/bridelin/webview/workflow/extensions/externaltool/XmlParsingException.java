package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;

/**
 * This exception is thrown when application is unable to parse an XML file, usually workflow configuration file.
 * This is a subclass of {@link WorkflowException}.
 */
public class XmlParsingException extends WorkflowException {

   /**
    * Constructor.
    *
    * @param p_message Additional message describing problem
    *
    */   
   public XmlParsingException(String p_message)
   {
      // Every message gets the same fixed prefix.
      super("Could not parse the XML condfiguration - "+p_message);
   }

   /**
    * See parent class javadoc for details.
    */
   protected boolean shouldBeAutomaticallyLogged() {
      // Returning false keeps this exception out of the parent's automatic logging.
      return false;
   }

   static{
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/XmlParsingException.java#1 $");
   }
}
