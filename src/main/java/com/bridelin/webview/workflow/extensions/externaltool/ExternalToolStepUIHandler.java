package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Class for rendering the workflow activity that runs external command line tools.
 */
public class ExternalToolStepUIHandler extends WorkflowDesignerUIHandler {
   /**
    * Request parameter names and values below are shared with the JSP page and must match the
    * names it posts.
    */
   public static final String PARAM_EXTERNAL_TOOL_MAIN_PAGE = "externalToolMainPage";
   public static final String PARAM_EXTERNAL_TOOL_TRANSFORM = "externalToolTransform";
   public static final String PARAM_EXTERNAL_TOOL_DESTINATION = "externalToolDestination";
   public static final String PARAM_EXTERNAL_TOOL_DESTINATION_TEXT = "externalToolDestinationText";
   public static final String PARAM_EXTERNAL_TOOL_CONTINUEWF = "externalToolContinueWF";
   public static final String VALUE_EXTERNAL_TOOL_DESTINATION_ORIGIN = "destinationOrigin";
   public static final String VALUE_EXTERNAL_TOOL_DESTINATION_OTHER = "destinationOther";
   public static final String VALUE_EXTERNAL_TOOL_CONTINUEWF_CURRFILE = "continueWFCurrFile";
   public static final String VALUE_EXTERNAL_TOOL_CONTINUEWF_TRANSFILE = "continueWFTransFile";
   
   /**
    * Create workflow activity
    *
    * @param p_config configuration data for this activity - information about all the command line tools and their configuration that this acticity can run
    * @param p_data  persistent data shared by this activity in workflow designer and in the actual workflow - all the user input (settings selected and entered) in the workflow designer
    * @param p_context User context in which the page is to be printed
    * @exception WorkflowException   in case of configuration problems
    */
   public ExternalToolStepUIHandler(ExternalToolStepConfig p_config, ExternalToolStepData p_data, Context p_context) throws WorkflowException {
      // Fields are set before the bundle lookup because prepareDisplayNames reads m_data, m_config
      // and m_context.
      m_data = p_data;
      m_config = p_config;
      m_context = p_context;

      String l_bundleName = m_config.getMainBundleName();
      // A main bundle named in the configuration takes priority over the user's or the default
      // bundle.
      if (l_bundleName != null && l_bundleName.length() > 0) {
         m_bundle = ExternalToolStep.getCustomMessageBundle(l_bundleName, p_context, p_config.getExtensibilityId());
      } else {
         // Without a context there is no user whose language could be looked up, so the default
         // bundle is used.
         if (p_context == null) {
            m_bundle = MessageUtil.getDefaultMessageBundle();
         } else {
            try {
               m_bundle = MessageUtil.getUserMessageBundle(p_context.getContextUser());
            } catch (BridelinException e) {
               // Wraps the bundle lookup failure so the constructor only declares
               // WorkflowException.
               throw new WorkflowException(e);
            }
         }
      }

      // Must run last: it falls back to m_bundle, which is only set by the branches above.
      prepareDisplayNames();
   }

   /**
    * @inheritDoc
    **/
   public String getJSPToInclude() {
      return "com_bridelin_externaltool.jsp";
   }

   /**
    * @inheritDoc
    **/
   public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp, RequestData p_dataForJsp, CustomStepBase p_step) throws WorkflowException
   {
      //evaluate the page that comes from main JSP page
      if (p_dataFromJsp.getParameterValue(PARAM_EXTERNAL_TOOL_MAIN_PAGE) != null)
      {
         String l_idTransform = p_dataFromJsp.getParameterValue(PARAM_EXTERNAL_TOOL_TRANSFORM);
         // Absent parameters keep the previously stored value instead of clearing it.
         if (l_idTransform != null)
         {
            m_data.setSelectedTool(l_idTransform);
         }
         String l_destination = p_dataFromJsp.getParameterValue(PARAM_EXTERNAL_TOOL_DESTINATION);
         if (l_destination != null)
         {
            // Any destination value other than destinationOrigin is treated as a custom folder,
            // and the folder text is passed along in both cases.
            m_data.setDestinationFolder(VALUE_EXTERNAL_TOOL_DESTINATION_ORIGIN.equals(l_destination)
                  ? ExternalToolStepData.DestinationFolder.ORIGINATING : ExternalToolStepData.DestinationFolder.CUSTOM,
                  p_dataFromJsp.getParameterValue(PARAM_EXTERNAL_TOOL_DESTINATION_TEXT));               
         }
         String continueWFOn = p_dataFromJsp.getParameterValue(PARAM_EXTERNAL_TOOL_CONTINUEWF);
         if (continueWFOn != null)
         {
            // Any value other than continueWFCurrFile selects the transformed file.
            m_data.setContinueWorkflowOn(VALUE_EXTERNAL_TOOL_CONTINUEWF_CURRFILE.equals(continueWFOn)
                  ? ExternalToolStepConfig.ContinueOn.CURRENT_FILE : ExternalToolStepConfig.ContinueOn.TRANSFORMED_FILE);
         }
      }

      // Always returns an empty string.
      return "";
   }

   public boolean containsSelectbox()
   {
      // A select box is only needed when there are at least two tools to choose from; with one
      // tool or none it is false.
      return m_config.getExternalTools().length > 1;
   }

   public String getTextBeforeSelectbox()
   {
      return DocflowDispatcher.customTrans(m_bundle, m_config.getTextBeforeSelect(), null);
   }

   public String[] getSubactivityDisplayNames() throws WorkflowException
   {
      // Computed once by prepareDisplayNames in the constructor.
      return m_displayNames;
   }

   public String[] getSubactivityIds()
   {
      // Ids come from m_data while display names are computed once in the constructor, so both
      // follow the order of getToolsToSelect.
      ExternalToolCallConf[] l_tools = m_data.getToolsToSelect();
      String l_result[] = new String[l_tools.length];
      for (int i = 0; i < l_tools.length; i++)
      {
         l_result[i] = l_tools[i].getId();
      }

      return l_result;
   }

   public boolean showFileOptions()
   {
      return m_config.showFileOptions();
   }

   
   /**
         Resolve subactivity display name using right message bundle. This is used instead of the method in parent class due to the fact, that in the configuration file there may be a different message bundle specified for each of the external tool.
    */
   private void prepareDisplayNames() throws WorkflowException
   {
      ExternalToolCallConf[] l_tools = m_data.getToolsToSelect();
      String l_result[] = new String[l_tools.length];
      for (int i = 0; i < l_tools.length; i++)
      {
         String l_bundleName = m_config.getMessageBundleNameForSubactivityId(l_tools[i].getId());
         MessageBundle l_bundle = null;
         // An empty or missing bundle name, or the same name as the main bundle, reuses m_bundle
         // instead of loading it again.
         if (l_bundleName == null || l_bundleName.length() == 0 || l_bundleName.equals(m_config.getMainBundleName()))
         {
            l_bundle =  m_bundle;
         }
         else
         {
            l_bundle = ExternalToolStep.getCustomMessageBundle(l_bundleName, m_context, m_config.getExtensibilityId());
         }
         l_result[i] = DocflowDispatcher.customTrans(l_bundle, l_tools[i].getDisplayName(), null);
      }
      m_displayNames = l_result;
   }


   public String getCustomDestinationFolder()
   {
      return m_data.getCustomDestinationFolder();
   }

   public ExternalToolStepData.DestinationFolder getDestinationFolderType()
   {     
      return m_data.getDestinationFolderType();
   }

   public ExternalToolStepConfig.ContinueOn getContinueWorkflowOn()
   {
      return m_data.getContinueWorkflowOn();
   }

   public String getSelectedActivityId()
   {
      // Assumes a tool has been selected; a null selection would make this call fail.
      return m_data.getSelectedTool().getId();
   }


   private String[] m_displayNames;
   private ExternalToolStepConfig m_config;
   private ExternalToolStepData m_data;
   private Context m_context;
   private MessageBundle m_bundle;
   

   /**
    * Registers this class's version string when the class is loaded.
    */
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolStepUIHandler.java#1 $");
   }

}
