/*
 * Backs the dialog for adding and removing grid columns. execute seeds three lists. These are the
 * column sources (standard properties, each document class the user may see, all properties), the
 * user's columns for the entry, and the standard columns not among them. getColumnConfig turns the
 * same sources into a JSON map from each source name to header-to-id pairs for the client. save
 * and doResetCurrentLayout report back through a JavaScript callback that refreshes the app, and
 * getJson returns the status and message as JSON.
 */
package com.bridelin.webview.filemanager.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.DocumentClassComparator;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ConfigViewColumnsModule extends ModuleResult
{
  // Name and display text of a source of columns
  public static class ColumnSource
  {
    public ColumnSource(String p_name, String p_text) { m_name = p_name; m_text = p_text; }
    public String getText() { return m_text; }
    public String getName() { return m_name; }
    private String m_name = null;
    private String m_text = null;
  }


  /**
   * Always starts with the standard source; without the view ability the early return yields only
   * that one, otherwise the all-properties source is appended last.
   */
  public ColumnSource[] getAllColumnSources()
  {
    ArrayList<ColumnSource> l_columnSources = new ArrayList<ColumnSource>();
    l_columnSources.add(new ColumnSource("XY_STANDARD_PROPERTIES", getText("XM_SEARCH_STANDARD_PROPERTIES")));
    try
    {
      DocumentClass [] l_docClasses = new DocumentClass [0];
      boolean l_canViewDocClassNames = getUiAbilities().hasAbility(ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME);
      if (!l_canViewDocClassNames) {
        // without this ability only the standard properties are offered
        return l_columnSources.toArray(new ColumnSource [l_columnSources.size()]);
      }
      l_docClasses = ClassificationManager.getAllDocumentClasses(getVServer(), getContext());
      Arrays.sort(l_docClasses, new DocumentClassComparator("DESCENDING"));
      for (DocumentClass l_docClass : l_docClasses)
      {
        String l_docClassName = l_docClass.getName();
        // Classes without a name are skipped; the display text is the message bundle's entry for
        // the class name.
        if (l_docClassName != null)
          l_columnSources.add(new ColumnSource(l_docClassName, getMessageBundle().getString(l_docClassName)));
      }
    }
    catch (Exception l_e)
    {
      WebviewUtil.log("ConfigViewColumnsModule:134", "Error retrieving classification properties", l_e);
    }
    l_columnSources.add(new ColumnSource("XY_ALL_PROPERTIES", getText("XM_SEARCH_ALL_PROPERTIES")));
    return l_columnSources.toArray(new ColumnSource [l_columnSources.size()]);
  }

  public JSONObject getColumnConfig() throws BridelinException
  {
    JSONObject l_obj = null;
    JSONObject l_columns = new JSONObject();
    JSONObject l_all = new JSONObject();
    JSONObject l_standard = new JSONObject();
    boolean l_canViewDocClassNames = getUiAbilities().hasAbility(ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME);
    try
    {
      for (ColumnSource l_source : getAllColumnSources())
      {
        // Without the ability every source takes this branch; only the standard source fills maps
        // here, and the all-properties source adds nothing in the loop because its map is put
        // after it.
        if (l_source.m_name.equals("XY_STANDARD_PROPERTIES") ||
            l_source.m_name.equals("XY_ALL_PROPERTIES") ||
            !l_canViewDocClassNames)
        {
          if (l_source.m_name.equals("XY_STANDARD_PROPERTIES"))
          {
            List<TableColumn> l_standardColumns = ColumnManager.getAllFileManagerColumns(getVServer(), getContext(), getMessageBundle());
            for (TableColumn l_tc : l_standardColumns)
            {
              // Header is the key and id the value, and each standard column also goes into the
              // all-properties map; a repeated header keeps the last id, since JSONObject.put
              // replaces.
              l_standard.put(l_tc.getHeader(), l_tc.getId());
              l_all.put(l_tc.getHeader(), l_tc.getId());
            }
            l_columns.put("XY_STANDARD_PROPERTIES", l_standard);
          }
        }
        else
        {
          DocumentClass l_docClass = ClassificationManager.findDocumentClass(l_source.m_name,
                                                                             getVServer(),
                                                                             getContext());
          DocumentClassProperty[] l_docclass_props = l_docClass.getDocumentClassProperties();
          l_obj = new JSONObject();
          for (DocumentClassProperty l_prop : l_docclass_props)
          {
            // Class properties are keyed by their translated name and map to the raw property
            // name; merged into the all-properties map, a translated name equal to a standard
            // header overwrites that entry.
            l_obj.put(translateObjectName(l_prop.getDefinition(getContext()).getPropertyName()),
                      l_prop.getDefinition(getContext()).getPropertyName());
            l_all.put(translateObjectName(l_prop.getDefinition(getContext()).getPropertyName()),
                      l_prop.getDefinition(getContext()).getPropertyName());
          }
          l_columns.put(l_source.m_name, l_obj);
        }
      }
      // Put after the loop so it holds the standard columns and the properties of every class
      // listed.
      l_columns.put("XY_ALL_PROPERTIES", l_all);
    }
    catch (JSONException l_je)
    {
      WebviewUtil.log("ConfigViewColumnsModule:268", "Error building JSON config for classification properties view", l_je);
    }
    catch (BridelinException l_xe)
    {
      WebviewUtil.log("ConfigViewColumnsModule:270", "Error building JSON config for classification properties view", l_xe);
    }
    return l_columns;    
  }

  public String save()
  {
    // Success depends only on column ids having been set on the action; the callback refreshes the
    // app and hides the dialog.
    if (getCurrentColumnIDs() != null)
    {
      setCallback("function(){" +
                  "  xy.app.refresh();" +
                  "  this.hide();" +
                  "}");
      return "success";
    }

    return "error";
  }

  public String doResetCurrentLayout()
  {
    try
    {
      // The entry is looked up by the file grid entry name, and its stored folder column settings
      // are removed.
      FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getFileGridEntryName(), false, getContext());
      ColumnManager.removeFolderColumnSettings(isRMSpace(), l_entry, getContext());
      setMessage(getText("XM_INFO_VIEW_REMOVED"));
      setStatus(STATUS_SUCCESS);
    }
    catch (BridelinException l_xe)
    {
      WebviewUtil.log("ConfigViewColumnsModule:185", "Error resetting current entry layout", l_xe);
      setMessage(getText("UNKNOWN_ERROR"));
      setStatus(STATUS_FAIL);
      // Returns before the callback is set, so a failed reset does not refresh the app.
      return "error";
    }
    setCallback("function(){" +
               "  xy.app.refresh();" +
               "  }");
    return "success";
  }

  public String getJson() throws Exception
  {
    JSONObject l_objRet = new JSONObject();
    // org.json drops a key whose value is put as null, so an unset status or message is absent
    // from the output.
    l_objRet.put("status", m_status);
    l_objRet.put("message", m_message);
    return l_objRet.toString();
  }


  public String execute()
  {
    setHelpFile("view.htm");
    seedInitialData();
    return "success";
  }

  public static String getConfigViewColumnsURL(String p_entryName)
  {
    // Uses the security token of the action BridelinAction.getCurrentAction returns, since this
    // static method has no action of its own.
    return getActionPath(p_entryName,
                         "viewColumnsModule",
                         BridelinAction.getCurrentAction().getSecurityToken());
  }

  public String getTitle()
  {
    return getText("XM_TITLE_VIEW_ADD_REMOVE_COLUMNS");
  }

  public String getJspPath()
  {
    return "/WEB-INF/webview/xmodule/manageViewColumns.jsp";
  }

  public XModuleButton [] getButtons()
  {
    // OK, on the right, selects and sets the columns on the client before hiding; Cancel sits on
    // the left.
    return new XModuleButton [] { new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT,
                                                    "xy.viewCol.selectColumns(); xy.viewCol.setColumns();this.hide();"),
                                  new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();") };
  }

  public String [] getCurrentColumnIDs() { return m_currentColumnIDs; }
  public void setCurrentColumnIDs(String [] p_columns) { m_currentColumnIDs = p_columns; }
  public List<TableColumn> getCurrentColumns() { return m_currentColumns; }
  public void setCurrentColumns(List<TableColumn> p_columns) { m_currentColumns = p_columns; }
  public List<TableColumn> getAvailableColumns() { return m_availableColumns; }
  public void setAvailableColumns(List<TableColumn> p_columns) { m_availableColumns = p_columns; }
  public ColumnSource [] getColumnSources() { return m_columnSources; }
  public void setColumnSources(ColumnSource [] p_sources) { m_columnSources = p_sources; }
  public String getMessage() { return m_message; }
  public void setMessage(String p_message) { m_message = p_message; }
  public String getStatus() { return m_status; }
  public void setStatus(String p_status) { m_status = p_status; }
  public String getFileGridEntryName() { return m_fileGridEntryName; }
  public void setFileGridEntryName(String p_name) { m_fileGridEntryName = p_name; }

  private void seedInitialData()
  {
    try
    {
      // Init data
      setColumnSources(getAllColumnSources());
      // Current columns must be set before filtering, because filterCurrentColumns reads
      // m_currentColumns.
      setCurrentColumns(ColumnManager.getColumns(getUserBase(), getEntry(), isRMSpace(),  getVServer(), getContext(), getMessageBundle()));
      setAvailableColumns(filterCurrentColumns(ColumnManager.getAllFileManagerColumns(getVServer(), getContext(), getMessageBundle())));
  
    }
    catch (BridelinException l_xe)
    {
      WebviewUtil.log("ConfigViewColumnsModule:245 Error loading initial data ", l_xe);
    }
  }

  /**
   * Returns a copy of p_columns minus every column whose id matches a current column, e.g. ids a,
   * b, c with current b give a, c; p_columns itself is unchanged.
   */
  private List<TableColumn> filterCurrentColumns(List<TableColumn> p_columns)
  {
    List<TableColumn> l_filtered = new ArrayList<TableColumn>();
    for (TableColumn l_column : p_columns)
    {
      l_filtered.add(l_column);
    }
    for (TableColumn l_useColumn : m_currentColumns)
    {
      for (TableColumn l_column : p_columns)
      {
        if (l_column.getId().equals(l_useColumn.getId()))
        {
          l_filtered.remove(l_column);
        }
      }
    }
    return l_filtered;
  }

  /**
   * Status values written by doResetCurrentLayout and reported by getJson.
   */
  private static final String STATUS_SUCCESS = "STATUS_SUCCESS";
  private static final String STATUS_FAIL = "STATUS_FAIL";

  private ColumnSource [] m_columnSources = null;
  private List<TableColumn> m_availableColumns = null;
  private List<TableColumn> m_currentColumns = null;
  private String [] m_currentColumnIDs = null;
  private String m_message = null;
  private String m_status = null;
  private String m_fileGridEntryName = null;

  static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/columns/ConfigViewColumnsModule.java#1 $");}
}
