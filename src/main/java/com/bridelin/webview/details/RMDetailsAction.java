/*
 * Supplies the records-management panel of the details page with read-only data: whether the entry
 * is a record category, record folder or record, its document-class property values, disposition
 * schedule or rule names, and links to edit or view them. Every public getter catches lookup
 * failures, logs them and falls back to false, an empty string, the unassigned label or null, so
 * the page renders even when a lookup fails. The document class, schedule, rule, abilities object
 * and entry type are fetched lazily and kept in fields for later calls on the same instance.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionSchedule;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.recordManagement.DispositionRuleWebUI;
import com.bridelin.webui.recordManagement.DispositionScheduleWebUI;
import com.bridelin.webui.recordManagement.RMUpload;
import com.bridelin.webui.tasks.TaskUi;
import com.bridelin.webview.WebviewPropertyUtil;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.main.UiAbilities;

public class RMDetailsAction extends DetailsModuleBase 
{
  static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/RMDetailsAction.java#1 $"); }
  
  private String m_entryType;
  private UiAbilities m_abilities;
  private DocumentClass m_docClass;
  private DispositionSchedule m_schedule;
  private DispositionRule m_rule;

  /**
   * Entry type markers; isFile and isDir compare them by reference, which works because
   * m_entryType is only ever set to one of these two constants.
   */
  private static final String FILE_TYPE = "F";
  private static final String DIR_TYPE = "D";
  
  
  /**
   * Non-static inner class, so it reads the context, entry and message bundle of the enclosing
   * action.
   */
  public class DocClassPropInfo
  {
    private String m_propName;
    private String[] m_propValues;
    
    public DocClassPropInfo(DocumentClassProperty p_docClassprop)
    {
      try{
        // If a lookup below throws, the error is logged and any field not yet set stays null; the
        // name may be filled while the values are null.
        PropertyDefinition l_propDef = p_docClassprop.getDefinition(getContext());
        m_propName = translateObjectName(l_propDef.getPropertyName());
        
        // Reads the entry's value for this class property and turns it into display strings.
        Property l_prop = getEntry().getProperty(l_propDef, true, getContext());
        m_propValues = WebviewPropertyUtil.getPropertyValueDisplayStrings( l_prop, 
                                                                           BridelinAction.getCurrentAction(), 
                                                                           getMessageBundle() );
        
      }catch( BridelinException l_xe)
      {
        WebuiLog.logError("RMDetails:200", "Error getting DocClass Props", l_xe);
      }
    }
    
    public String getPropertyName()
    {
      return m_propName;
    }

    public String[] getPropertyValues()
    {
      return m_propValues;
    }
  }
    
  
  /**
   * Display only; it sets the help page on first display and always succeeds, since all data comes
   * from the getters the page calls.
   */
  public String execute()
  {
    if (!isPostback())
    {
      setHelpFile("rm_record_props.htm"); // Determine where to load help file.
    }
    
    return "success";
  }
  
  public String getJspPath() 
  {
    return "/WEB-INF/webview/xmodule/recordsmanagement.jsp";
  }
  
  public String getTitle() 
  {
    return getText("XM_RECORDS_MANAGEMENT_FOR", new String[] { getHtmlSafeEntryName() } );
  }
  
  public boolean getIsRecordCategory()
  {
    try{
      // isDir is tested first, so getDir never returns null at this call.
      return isDir() && RecordsManager5015.isRecordCategory(getDir(), getContext());
    }catch( BridelinException l_xe )
    {
      WebuiLog.logError("RMDetails:75", "Error in isRecordCategory.",l_xe);
    }
    return false;
  }
  
  public boolean getIsRecordFolder()
  {
    try{
      return (isDir()) && RecordsManager5015.isRecordFolder(getDir(), getContext());
    }catch( BridelinException l_xe )
    {
      WebuiLog.logError("RMDetails:85", "Error in isRecordFolder.",l_xe);
    }
    return false;
  }
  
  public boolean getIsRecord()
  {
    try{
      // isFile guards getFile the same way.
      return isFile() && RecordsManager5015.isRecord(getFile(), getContext());
    }catch( BridelinException l_xe )
    {
      WebuiLog.logError("RMDetails:95", "Error in isRecord.",l_xe);
    }
    return false;
  }
  
  /**
   * Returns false both when the entry may not be modified and when the ability check throws.
   */
  public boolean getCanManageRMObject()
  {
    try{
      return canManageRMObject();
    }catch( BridelinException l_xe )
    {
      WebuiLog.logError("RMDetails:105", "Error in getCanManageRMObject.",l_xe);
    }
    return false;
  }
  
  public DocClassPropInfo[] getRmProperties() 
  {
    DocClassPropInfo[] l_props = null;
    try{
      // With no document class the result is null rather than an empty array; on an exception, any
      // slots not yet filled stay null.
      if( getDocClass() != null )
      {
        DocumentClassProperty l_docClassProps[] =  getDocClass().getDocumentClassProperties();
        l_props = new DocClassPropInfo[l_docClassProps.length];
        for (int i=0; i<l_docClassProps.length; i++)
        {
          l_props[i] = new DocClassPropInfo(l_docClassProps[i]);
        }
      }
    }catch(BridelinException l_xe)
    {
      WebuiLog.logError("RMDetails:120", "Error getting RM Props", l_xe);
    }
    return l_props;
  }
  
  public String getChangeRMPropertiesUrl()
  {
    // Checked in the order category, folder, record; the first match picks the edit path, and an
    // entry matching none gets an empty string.
    if( getIsRecordCategory() )
    {
      return RMUpload.getPrintEditRecordCategoryPath(getEntryName(), null, getStk());
    }
    if( getIsRecordFolder() )
    {
      return RMUpload.getPrintEditRecordFolderPath(getEntryName(), null, getStk());
    }
    if( getIsRecord() )
    {
      return RMUpload.getPrintEditRecordPath(getEntryName(), null, getStk());
    }
    return "";
  }
  
  public String getDispositionScheduleName()
  {
    try{
      if( getSchedule() != null )
      {
        // The displayed schedule name is the name of the rule behind the schedule.
        return getSchedule().getDispositionRule(getContext()).getName(getContext());
      }
    }catch( BridelinException l_xe )
    {
      WebuiLog.logError("RMDetails:130", "Error getting RetentionSchedule Name",l_xe);
    }
    // Both a missing schedule and a failed lookup show the unassigned label.
    return getText("UNASSIGNED");
  }
  
  public String getViewDispositionScheduleUrl()
  {
    try{
      return DispositionScheduleWebUI.getViewScheduleURL(getEntryName(), "info-",getStk());
    }catch( Exception l_e )
    {
      WebuiLog.logError("RMDetails:140", "Error getting Change Disposition Schedule Url.",l_e);
    }
    return "";
  }
  
  public String getDispositionRuleName()
  {
    try{
      if( getRule() != null )
      {
        return getRule().getName(getContext());
      }
    }catch( BridelinException l_xe )
    {
      WebuiLog.logError("RMDetails:150", "Error getting RetentionSchedule Name",l_xe);
    }
    return getText("UNASSIGNED");
  }
  
  public String getViewDispositionRuleUrl()
  {
    try{
      return DispositionRuleWebUI.getViewRuleURL(getEntryName(), "info-",getStk());
    }catch( Exception l_e )
    {
      WebuiLog.logError("RMDetails:160", "Error getting Change Disposition Rule Url.",l_e);
    }
    return "";
  }
  
  public String getViewPendingEventsUrl()
  {
    try{
      // Builds the pending-tasks link for this entry; any exception yields an empty string.
      return TaskUi.getViewDoRMTasksPathForRecord(getEntry(),getStk());
      
    }catch( Exception l_e )
    {
      WebuiLog.logError("RMDetails:170", "Error getting Pending Events Url.",l_e);
    }
    return "";
  }
  
  public String[] getDispositionStates()
  {
    String[] l_states = null;
    try{
      // Returns null when the lookup throws.
      l_states = WebviewRMUtil.getDispositionStatesForDisplay(getEntry(), getMessageBundle(), getContext());
    }catch( Exception l_e )
    {
      WebuiLog.logError("RMDetails:180", "Error getting DispostionStates.", l_e);
    }
    return l_states;
  }
  
  private DocumentClass getDocClass() throws BridelinException
  {
    // Cached after the first non-null result; a null document class is fetched again on each call.
    if( m_docClass == null )
    {
      m_docClass = getEntry().getDocumentClass();
    }

    return m_docClass;
  }
  
  private DispositionSchedule getSchedule() throws BridelinException
  {
    // Only records and record folders have a schedule looked up; for any other entry this stays
    // null. A null lookup result is not cached, so it is requested again on each call.
    if( (m_schedule == null) && (getIsRecord() || getIsRecordFolder())  )
    {
      m_schedule = DispositionManager.getDispositionSchedule(getEntry(), getContext());
    }
    return m_schedule;
  }
  
  private DispositionRule getRule() throws BridelinException
  {
    // The rule is looked up only for record categories, with the same uncached null case.
    if( (m_rule == null) && (getIsRecordCategory()) )
    {
       m_rule = DispositionManager.getDispositionRule(getDir(), getContext());
    }
      return m_rule;
    
  }
  
  private boolean canManageRMObject() throws BridelinException
  {
    return getAbilities().canModifyRMObject(getEntry());
  }
  
  private UiAbilities getAbilities()
  {
    if( m_abilities == null )
    {
      // Created once per action and given this action.
      m_abilities = new UiAbilities(this);
    }

    return m_abilities;
  }
  
  private FileSystemFile getFile() throws BridelinException 
  { 
    // Returns null for a directory, so callers check isFile first.
    if( isFile() )
    {
      return (FileSystemFile) getEntry(); 
    }
    return null;
  }
  
  private FileSystemDirectory getDir() throws BridelinException 
  { 
    if( isDir() )
    {
      return (FileSystemDirectory) getEntry();
    }
    return null;
  }
  
  private boolean isFile() throws BridelinException
  {
    return getEntryType() == FILE_TYPE;
  }
  
  private boolean isDir() throws BridelinException
  {
    return getEntryType() == DIR_TYPE;
  }
  
  private String getEntryType() throws BridelinException
  {
    if( m_entryType == null )
    {
      // Anything that is not a FileSystemFile is treated as a directory.
      m_entryType = getEntry() instanceof FileSystemFile ? FILE_TYPE : DIR_TYPE;
    }
    
    return m_entryType;
  }
}
