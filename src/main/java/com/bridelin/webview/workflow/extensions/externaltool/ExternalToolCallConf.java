package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Current configuration data item - always a single external tool.
 *
 */
public class ExternalToolCallConf
{
 /**
  * Registers this class with ClassVersionCache once, when the class is loaded.
  */
 static
 {
  ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolCallConf.java#1 $");
 }

 /**
  * What to do if a WFS file name to be created by the transformation
  * already exists.
  */
 public enum OverwriteMode
 {
  OVERWRITE , //< Delete it
  SKIP , //< Do not overwrite, do not report error
  ERROR , //< Do not overwrite, report error
 }
 
 /**
  * How to create the WFS file name (only the file name is meant)
  * of the input file. Prepend the full path yourself to get the
  * full name.
  */
 public enum FilenameTransformation
 {
   NONE ,
   /** Same name */
   IDENTICAL ,
   ADD_POSTFIX ,
   REPLACE_EXTENSION ,
   REMOVE_POSTFIX ;
 }
 
 /**
  * Parsed case-insensitively from <delete_temp_directory value="...">; ALWAYS when the option is
  * absent.
  */
 public enum DeleteTempDirectory
 {
  ALWAYS ,
  ONSUCCESS ,
  NEVER
 }
 
 /**
  * Result of one exit code rule; also returned by getFirstResultFor when no rule matches
  * (CORRECT_FALSE).
  */
 public enum ResultCodes
 {
  /** Report the transformation as correct success */
  CORRECT_TRUE ,
  /** Report the transformation as correct failure */
  CORRECT_FALSE ,
  /** Report the transformation as broken */
  ERROR
 }

 /** The transformation has been deprecated */
 private boolean m_deprecated;
 
 /** Values of parameters to be passed to the executable */
 private List<ExternalToolParameter> m_parameters;

 /** Executable to call */
 private String m_executable;
 
 /** The display name of the entire task type */
 private String m_taskDisplayName;

 /** The working directory */
 private String m_workingDirectory;

 /** How the new WFS file name is derived from the old one. */
 private FilenameTransformation m_filenameTransformation;
 
  /**
   * Name of the extension used by the file name transformation.
   */
 private String m_newFilenameExtension;

 /** The old name in the OS */
 private String  m_oldNameInOs;

 /** The new name in the OS */
 private String  m_newNameInOs;

 /** Maximal running time of the executable; -1 means unlimited */
 private long  m_timeout;

 /** Inclusive exit code ranges, one entry per result rule. */
 private List<Integer> m_lowEnds, m_highEnds;

 /** List of results, one for each exit code range defined. */
 private List<ResultCodes> m_results;

 /** Yes, a timeout does not need to be erroneous */
 private boolean  m_timeoutIsCorrect;
 
 /**
  * Result message for each corresponding
  * {@link com.bridelin.webview.workflow.extensions.externaltool.ExternalToolCallConf#m_lowEnds}
  * etc. range.
  */
 private List<String> m_resultMessages;
 
 /**
  * Transformation status value for each corresponding exit code range.
  */
 private List<String> m_statuses;
 
 /** What to do if the new file is not present after the executable exits */
 private boolean m_newFileNeedNotExist;
 
 /** What to do if the new file is already present */
 private OverwriteMode m_overwrite;
 
 /**
  * The content type (MIME) of the new file.
  */
 private String m_newFileContentType;
 
 /**
  * If true, the executable output is logged when the exit code
  * is marked as error.
  */
 private boolean m_logOutputOnError;

 /**
  * External identification of the external tool (does not match display name
  * in user interface).
  */
 private String m_id;
 
 /**
  * If true, the old (input) file is not exported to the temp directory.
  */
 private boolean m_doNotExportOldFile;

 /**
  * If true, the old file may be exported as a directory.
  */
 private boolean m_oldDirAllowed;

 /**
  * Whether the temp directory should be deleted:
  * - never
  * - on success
  * - always
  */
 private DeleteTempDirectory m_deleteTempDir;
 
 private String m_displayName;
 

/**
 * Until parseFromXml succeeds, parameters, executable and working directory are null and there are
 * no exit code rules.
 */
public ExternalToolCallConf() {setConfigDataToDefault();}
 
 public String getWorkingDirectory() {return m_workingDirectory;}
 public String getId() {return m_id;}
 public boolean getDoNotExportOldFile() {return m_doNotExportOldFile;}
 public boolean getOldDirAllowed() {return m_oldDirAllowed;};
 public DeleteTempDirectory getDeleteTempDir() {return m_deleteTempDir;}
 public boolean isDeprecated() {return m_deprecated;}
 public long getTimeout() {return m_timeout;}
 public boolean getTimeoutIsCorrect() {return m_timeoutIsCorrect;}
 public boolean getLogOutputOnError() {return m_logOutputOnError;}
 
 /**
  * The simulate-read method, returning the first translation. The rules are
  * ordered, the first matching one triggers the return. If there is no
  * rule, the return value is {@link ResultCodes#CORRECT_FALSE}.
  */
 public ResultCodes getFirstResultFor(int p_exitCode)
 {
  // m_lowEnds, m_highEnds, m_results, m_resultMessages and m_statuses are parallel lists of equal
  // length; index i is rule i. Both ends are inclusive and the first match wins, e.g. rules
  // [0,0]->CORRECT_TRUE, [0,255]->ERROR give 0->CORRECT_TRUE, 7->ERROR, -1->CORRECT_FALSE. A rule
  // with from greater than to never matches.
  for (int i = 0; i < m_lowEnds.size(); i ++)
  {
   if (p_exitCode >= m_lowEnds.get(i) && p_exitCode <= m_highEnds.get(i))
   {
    return m_results.get(i);
   }
  }

  return ResultCodes.CORRECT_FALSE;
 }
 
 /**
  * The simulate-read method, returning the first error message. The rules are
  * ordered, the first matching one triggers the return. If there is no
  * matching rule, this method returns empty string. Otherwise returns
  * the message of the rule.
  */
 public String getErrorResultMessage(int p_exitCode)
 {
  // Same scan as getFirstResultFor. Rules from correct_true and correct_false never carry a
  // message, because parsing rejects one there.
  for (int i = 0; i < m_lowEnds.size(); i ++)
  {
   if (p_exitCode >= m_lowEnds.get(i) && p_exitCode <= m_highEnds.get(i))
   {
    return m_resultMessages.get(i);
   }
  }

  return "";
 }
 
 /**
  * The simulate-read method, returning the first status. The rules are
  * ordered, the first matching one triggers the return. If there is no
  * matching rule, this method returns empty string. Otherwise returns
  * the status of the rule.
  */
 public String getResultingStatus(int p_exitCode)
 {
  // Same scan as getFirstResultFor, so message, status and result always come from the same rule.
  for (int i = 0; i < m_lowEnds.size(); i ++)
  {
   if (p_exitCode >= m_lowEnds.get(i) && p_exitCode <= m_highEnds.get(i))
   {
    return m_statuses.get(i);
   }
  }

  return "";
 }
 /**
  * Returns the internal list itself, so changes made by the caller alter later lookups.
  */
 public List<String> getAllStatuses() 			{return m_statuses;}
 public FilenameTransformation getFilenameTransformation() {return m_filenameTransformation;}
 public boolean getNewFileNeedNotExist() 		{return m_newFileNeedNotExist;}
 public OverwriteMode getOverwriteMode() 		{return m_overwrite;}
 public String getNewFileContentType() 			{return m_newFileContentType;}
 public List<ExternalToolParameter> getParameters()	{return m_parameters;}
 public String getExecutable() 				{return m_executable;}
 public String getNewFilenameExtension() 		{return m_newFilenameExtension;}
 public String getNewNameInOs() 			{return m_newNameInOs;}
 public String getOldNameInOs() 			{return m_oldNameInOs;}
 public String getDisplayName() 			{return m_displayName;}
 public String getTaskTypeName() 			{return m_taskDisplayName;}
 
 
 /**
  * Parses the external tool configuration data from the XML parse tree.
  * The XML element <external_tool> must be the current element of the
  * parse tree. The rules are ordered, the search
  * goes from the first to the last. <p>
  *
  * @throws XmlParsingException
  *   if the configuration data are illegal
  */
 
  public void parseFromXml(XmlParsingTree p_tree)
   throws WorkflowException
  {
  // Clears everything first, so parsing the same object again does not append to the rules of an
  // earlier parse.
  setConfigDataToDefault();
  if (!p_tree.getElementName().equals("external_tool"))
   throw new XmlParsingException("<external_tool> expected");

  // Only the exact text "true" marks the tool deprecated.
  m_deprecated = p_tree.getAttribute("deprecated").equals("true");
  m_id = p_tree.getAttribute("id");
  
  // **** display_name mandatory ***************************
  if (!p_tree.moveToFirstChild("display_name"))
   throw new XmlParsingException("Missing <display_name>");
  m_displayName = p_tree.getElementText();
  p_tree.moveToParent();

  // **** task_display_name optional **************************
  if (p_tree.moveToFirstChild("task_display_name")){
	  m_taskDisplayName= p_tree.getElementText();
	  p_tree.moveToParent();
  }else {
	  // Without <task_display_name> the task type shows the tool's display name.
	  m_taskDisplayName=m_displayName;
  }
  // **** Parameters optional ******************************
  m_parameters = new ArrayList<ExternalToolParameter>();
  if (p_tree.moveToFirstChild("parameters"))
  {
   if (p_tree.moveToFirstChild("parameter"))
   {
    do
    {
     // An empty escaped attribute keeps NOTHING; otherwise the value is matched
     // case-insensitively, e.g. "quote" gives QUOTE.
     ExternalToolParameter.EscapedBy l_escaped = ExternalToolParameter.EscapedBy.NOTHING;
     try
     {
      // Default value for the escaped attribute is "nothing".
      if (p_tree.getAttribute("escaped").length() > 0)
       // If present, the conversion must be right, at least to escaped.
       l_escaped = ExternalToolParameter.EscapedBy.valueOf(
        p_tree.getAttribute("escaped").toUpperCase());
      
      ExternalToolParameter.Type l_type =
       ExternalToolParameter.Type.valueOf(
        p_tree.getAttribute("type").toUpperCase());
      
      if (l_type == ExternalToolParameter.Type.PREDEFINED)
      {
       m_parameters.add(
        new ExternalToolParameter(
         ExternalToolParameter.Predefined.valueOf(
          p_tree.getAttribute("value").toUpperCase()) ,
         l_escaped));
      }
      else if (l_type == ExternalToolParameter.Type.LITERAL)
       m_parameters.add(
        new ExternalToolParameter(p_tree.getAttribute("value") , l_escaped));
      else
       throw new IllegalArgumentException();
     }
     catch (IllegalArgumentException e)
     {
      throw new
       XmlParsingException(
        "Invalid predefined parameter or escaped value " +
        p_tree.getAttribute("type") + ", " +
        p_tree.getAttribute("value") + ", " +
        p_tree.getAttribute("escaped"));
     }
    } while (p_tree.moveToNextSibling("parameter"));
    p_tree.moveToParent();
   }
   // Back to <external_tool>.
   p_tree.moveToParent();
  }
  
  // **** Executable **************************************
  if (!p_tree.moveToFirstChild("execute"))
   throw new XmlParsingException("Missing <execute>");
  if (!p_tree.moveToFirstChild("command"))
   throw new XmlParsingException("Missing <command>");

  m_executable = p_tree.getAttribute("executable");
  if (m_executable == null || m_executable.length() == 0)
   throw new XmlParsingException("Missing or empty executable attribute in <command>");
  
  // **** Working directory content + OS-name ************
  p_tree.moveToParent();
  // <working_directory> is a sibling of <command> under <execute>, reached after moving up from
  // <command>.
  if (!p_tree.moveToFirstChild("working_directory"))
   throw new XmlParsingException("Missing <working_directory>");

  m_workingDirectory = p_tree.getAttribute("path");
  if (m_workingDirectory == null || m_workingDirectory.length() == 0)
   throw new XmlParsingException("Missing or empty path attribute in <working_directory>");
  // "/tmp/work/" passes, "/tmp/work" is rejected.
  if (!(m_workingDirectory.endsWith("/") || m_workingDirectory.endsWith("\\")))
   throw new XmlParsingException("The content of <working_directory> path attribute must end with path separator (either / or \\ depending on your OS)");
  
  p_tree.moveToParent();
  
  
  // **** OS file names , optional **************************
  if (p_tree.moveToFirstChild("os_file_names"))
  {
   m_oldNameInOs = p_tree.getAttribute("old");
   m_newNameInOs = p_tree.getAttribute("new");
   p_tree.moveToParent();
  }
  
  // Leaves <execute>; the lookups below are relative to <external_tool>.
  p_tree.moveToParent();

  // **** Options **********************************************
  
  if (p_tree.moveToFirstChild("options"))
  {
   if (p_tree.moveToFirstChild("wfs_filename_transformation"))
   {
    try
    {
     m_filenameTransformation =
      FilenameTransformation.valueOf(
       p_tree.getAttribute("type").toUpperCase());
    }
    catch (IllegalArgumentException e)
    {
     throw new XmlParsingException(
      "Illegal value of the option wfs_filename_transformation");
    }
    
    // Read whatever transformation type was chosen.
    m_newFilenameExtension = p_tree.getAttribute("extension");
  
    p_tree.moveToParent();
   }

   if (p_tree.moveToFirstChild("delete_temp_directory"))
   {
    try
    {
     m_deleteTempDir = DeleteTempDirectory.valueOf(p_tree.getAttribute("value").toUpperCase());
    }
    catch (IllegalArgumentException e)
    {
     throw new XmlParsingException("Illegal value of the option delete_temp_directory");
    }
    
    p_tree.moveToParent();
   }

   if (p_tree.moveToFirstChild("max_running_time"))
   {
    try
    {
     // Only the exact text "unlimited" means no limit. A non-numeric value throws
     // NumberFormatException, a subclass of IllegalArgumentException, and is caught below.
     if (p_tree.getAttribute("value").equals("unlimited"))
    	 m_timeout = -1;
     else
    	 m_timeout = Long.valueOf(p_tree.getAttribute("value"));
    }
    catch (IllegalArgumentException e)
    {
     throw new XmlParsingException("Illegal value of the option max_running_time");
    }
    
    p_tree.moveToParent();
   }

   // These boolean options are all optional and false by default; only value="true" turns one on.
   m_newFileNeedNotExist =
    parseBooleanOption(
     p_tree , "allow_new_file_missing_on_exit" , false , false);
   
   m_doNotExportOldFile = 
	parseBooleanOption(
	 p_tree , "do_not_export_old_file" , false , false);
   
   m_oldDirAllowed = 
	parseBooleanOption(
	 p_tree , "old_file_as_directory_allowed" , false , false);

   // Value is matched case-insensitively; OVERWRITE is kept when the option is absent.
   if (p_tree.moveToFirstChild("new_wfs_file_already_exists"))
   {
    try
    {
     m_overwrite =
      OverwriteMode.valueOf(
       p_tree.getAttribute("value").toUpperCase());
    }
    catch (IllegalArgumentException e)
    {
     throw new XmlParsingException("Illegal value of the option new_wfs_file_already_exists");
    }
    
    p_tree.moveToParent();
   }

   if (p_tree.moveToFirstChild("new_file_content_type"))
   {
    m_newFileContentType = p_tree.getAttribute("value");
    p_tree.moveToParent();
   }
   
   m_logOutputOnError =
    parseBooleanOption(
     p_tree , "log_output_on_error" , false , false);
   
   p_tree.moveToParent();
  }
  
  // ********* Results **************************************
  if (!p_tree.moveToFirstChild("results"))
  {
   throw new XmlParsingException("Missing <results>");
  }
   
  // Moves to the first child whatever its name; each name is checked below.
  if (p_tree.moveToFirstChild())
  {
    do
    {
     if (! (p_tree.getElementName().equals("error") ||
      p_tree.getElementName().equals("correct_true") ||
      p_tree.getElementName().equals("correct_false")))
     {
      // This flag adds no entry to the rule lists, so their indices stay aligned.
      if (p_tree.getElementName().equals("timeout_is_correct"))
       m_timeoutIsCorrect = true;
      else
       throw new XmlParsingException(
        "Unexpected <" + p_tree.getElementName() + "> under <results>");
     }
     else
     {
      // The result is appended before the exit codes are validated; any later failure aborts the
      // whole parse.
      if (p_tree.getElementName().equals("error"))
       m_results.add(ResultCodes.ERROR);
      else if (p_tree.getElementName().equals("correct_true"))
      {
       m_results.add(ResultCodes.CORRECT_TRUE);
       if (p_tree.getAttribute("message").length() > 0)
        throw new XmlParsingException(
         "<correct_true> element cannot contain 'message' attribute. " +
         "This is only for the <error> element.");
      }
      else if (p_tree.getElementName().equals("correct_false"))
      {
       m_results.add(ResultCodes.CORRECT_FALSE);
       if (p_tree.getAttribute("message").length() > 0)
        throw new XmlParsingException(
         "<correct_false> element cannot contain the 'message' attribute. " +
         "This is only for the <error> element.");
      }
      
      // Both range ends are mandatory for every rule.
      String[] l_split = new String[2];
      
       l_split[0] = p_tree.getAttribute("exit_code_from");
       if (l_split[0] == null || l_split[0].length() == 0)
    	   throw new XmlParsingException(
    	   "Attribute exit_code_from mandatory under <error> and <correct> elements");
      
       l_split[1] = p_tree.getAttribute("exit_code_to");
       if (l_split[1] == null || l_split[1].length() == 0)
        throw new XmlParsingException(
         "Attribute exit_code_to mandatory under <error> and <correct> elements");
       
     // Integer.parseInt accepts "-1" but rejects "1.5" or " 3".
     try
     {
     m_lowEnds.add(Integer.parseInt(l_split[0]));
     m_highEnds.add(Integer.parseInt(l_split[1]));
     }
     catch (NumberFormatException e)
     {
     	throw new XmlParsingException("Attribute exit_code_from and exit_code_to must be in numeric format");
     }
     // Message and status are appended last, so each rule grows all five lists by exactly one.
     m_resultMessages.add(p_tree.getAttribute("message"));
     m_statuses.add(p_tree.getAttribute("status"));
     }
    } while (p_tree.moveToNextSibling());
   // Back from the last rule element to <results>.
   p_tree.moveToParent();
  }

   p_tree.moveToParent(); // From <results>
 }
  
  // Returns the default value if the element is missing (if missing and
  // p_mandatory is true, instead throws XmlParsingException)
 private boolean parseBooleanOption(
  XmlParsingTree p_tree ,
  String p_optionName ,
  boolean p_mandatory ,
  boolean p_default)
  throws XmlParsingException , WorkflowException
 {
  // Must be called with <options> as the current element, and leaves it current. Only the exact
  // value "true" yields true; "TRUE" or "yes" yield false.
  boolean l_result;
  
  if (!p_tree.moveToFirstChild(p_optionName))
  {
   if (p_mandatory)
    throw new
     XmlParsingException(
      "<" + p_optionName + " expected under <options>");
   else
    return p_default;
  }
  
  if (p_tree.getAttribute("value").equals("true"))
    l_result = true;
  else
   l_result = false;
  p_tree.moveToParent();
   return l_result;
 }
 
 /** Sets all fields to defaults (like in the constructor). */
 private void setConfigDataToDefault()
 {
  // Also called by the constructor, so a fresh object and a re-parsed one start from the same
  // state.
  m_deprecated = false;
  m_parameters = null;
  m_executable = null;
  m_workingDirectory = null;
  m_filenameTransformation = FilenameTransformation.IDENTICAL;
  m_newFilenameExtension = "";
  m_oldNameInOs = null;
  m_newNameInOs = null;
  m_timeout = -1;
  m_lowEnds = new ArrayList<Integer>();
  m_highEnds = new ArrayList<Integer>();
  m_results = new ArrayList<ResultCodes>();
  m_timeoutIsCorrect = false;
  m_resultMessages = new ArrayList<String>();
  m_statuses = new ArrayList<String>();
  m_newFileNeedNotExist = false;
  m_overwrite = OverwriteMode.OVERWRITE;
  m_newFileContentType = null;
  m_logOutputOnError = false;
  m_id = "<unknown>";
  m_doNotExportOldFile = false;
  m_oldDirAllowed = false;
  m_deleteTempDir = DeleteTempDirectory.ALWAYS;
  m_displayName = "";
  m_taskDisplayName = "";
  
 }
 
}
