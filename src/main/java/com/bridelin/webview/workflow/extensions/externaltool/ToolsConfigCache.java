package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for loading configuration files for the {@link com.bridelin.webview.workflow.extensions.externaltool.ExternalToolStep} activities
 */
public class ToolsConfigCache {

   /**Relative name of the package where configuration files are stored*/
   public final static String  CONFIG_PACKAGE = "com/bridelin/webview/workflow/extensions/externaltool/";

   /**
    * Get singleton instance of the cache
    */   
   public static synchronized ToolsConfigCache getInstance()
   {
      // Lazy creation is guarded by the synchronized method, so only one instance is ever created.
      if (m_cache == null)
         m_cache = new ToolsConfigCache();
      return m_cache;
   }

   /**
    * Return the configuration information as stored in the configuration XML file for the workflow step with the given id
    *
    * @param p_extensibilityId Workflow step ID for which to provide configuration
    * @return  Configuration data read from XML file associated with the step in workflow configuration
    * @throws WorkflowException In case of errors in XML parsing or if there is no configuration file assigned to the activity in the workflow configuration
    */
   public synchronized ExternalToolStepConfig getStepConfig(String p_extensibilityId) throws WorkflowException {

      // The step must still be listed in the activity configuration; this check runs on every
      // call, even when a configuration is already cached.
      if (DocflowExtensibilityManager.getInstance().getAttributesForCustomStep(p_extensibilityId) == null) {
         throw new WorkflowException("Loading the configuration for the custom workflow activity "+p_extensibilityId+" failed. You need to have this activity contained in the "+
                 "activity configuration file. May be this activity configuration was once there and later was removed. " +
                 "You only can remove custom activities from your configuration if it is no more present in any workflows or templates in your system");
      }

      // Configurations are cached per step id, so each file is parsed at most once per id; later
      // edits to a file are not picked up.
      if (m_confs.get(p_extensibilityId)==null)
      {
         // The config attribute is a file name relative to CONFIG_PACKAGE; for example "tools.xml"
         // becomes "com/bridelin/webview/workflow/extensions/externaltool/tools.xml".
         String l_configName = DocflowExtensibilityManager.getInstance().
            getAttributesForCustomStep(p_extensibilityId).get("config");
          
         String l_fileName = CONFIG_PACKAGE+l_configName;
         ExternalToolStepConfig l_conf = new ExternalToolStepConfig(p_extensibilityId);
         if (l_configName != null && l_configName.length()>0)
         {
            try {
               l_conf = loadToolConfig(l_fileName, p_extensibilityId);
            } catch (WorkflowException e) {
               // Load failures are rethrown with the file name for easier diagnosis.
               throw new ConfigurationException("Error loading the configuration file "+l_fileName, e);
            }
         }
         else
            throw new WorkflowException("Custom step "+p_extensibilityId
                                       +" missing configuration - attribute 'config' in the "
                                       +"step configuration file");
            
         // Nothing is cached when loading fails, so the next call tries again.
         m_confs.put(p_extensibilityId, l_conf);
      }
      return m_confs.get(p_extensibilityId);
   }
   
   /**
    * Loads configuration for the workflow step
    *@param p_fileName Name of the configuration file where configuration is stored
    *@param p_extensibilityId ID of workflow step for which to load information from the configuration file
    */
   private ExternalToolStepConfig loadToolConfig(String p_fileName, String p_extensibilityId) throws WorkflowException {
      // Parsing errors from reading or parseFromXml reach the caller as WorkflowException.
      XmlParsingTree l_tree = DocflowExtensibilityManager.readConfigFile(p_fileName);
      ExternalToolStepConfig l_conf = new ExternalToolStepConfig(p_extensibilityId);
      l_conf.parseFromXml(l_tree);
      return l_conf;
   }
   

   /**
    * Private constructor
    */
   private ToolsConfigCache(){
   }

   
   /**
    * Singleton instance of the cache
    */
   private static ToolsConfigCache m_cache;

   /**
    * Map containing already loaded configuration. Map keys are the workflow activity IDs
    */
   private Map<String, ExternalToolStepConfig> m_confs = new HashMap<String, ExternalToolStepConfig>();


   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ToolsConfigCache.java#1 $");
   }
}
