/*
 * Describes one column of the file manager's grid and turns a file system entry into that column's
 * cell value. The constructors and setters fix the column's id, header, property definition,
 * alignment, sort comparators, cell type, width and visibility. The static getDisplayPair chooses
 * a cell by the column's id, then by whether the column is an RMColumn, and last by the type of
 * the entry's stored property. Each cell is a GridCellValuePair: a native value for sorting or
 * editing, plus display text that is mostly escaped with ServletUtil.makeHtmlSafe. getTitle
 * supplies extra title text, which only the trash deleted-from column uses.
 */
package com.bridelin.webview.filemanager.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.recordManagement.columns.RMColumn;
import com.bridelin.webview.WebviewBigdecimalUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.dropbox.DropBoxEntry;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.main.CollaborationUtil;
import com.bridelin.webview.trash.util.WebviewTrashUtil;
import com.bridelin.webview.widgets.xmodule.TagsDialog;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Settings for one grid column. Fields start at defaults, and the constructors replace them,
 * substituting defaults for null enums and for a width that is not positive.
 */
public class TableColumn
{

  private String m_id = null;
  private String m_header = null;
  private PropertyDefinition m_propDef;
  private List<PropertyDefinition> m_sortPropDef;
  /**
   * The constructors always overwrite this, and they fall back to LEFT rather than RIGHT when no
   * alignment is given.
   */
  private Align m_align = Align.RIGHT;
  private Sort m_sort = Sort.NONE;
  /**
   * Comparator used for large sorts. It is forced to NONE whenever the main sort is null, even if
   * a large sort was passed.
   */
  private Sort m_largeSort = Sort.NONE;
  private Type m_type = Type.READ_ONLY;
  /**
   * Fallback width used when the constructor receives zero or a negative width, as in width 0
   * giving 60.
   */
  private int m_width = 60;
  private boolean m_hidden = false;
  /**
   * Neither constructor sets this, so it stays 60 until setWidthPercent is called.
   */
  private int m_widthp = 60;

  private boolean m_isMoveEnabled = true;
  private boolean m_isResizeEnabled = true;
  private boolean m_isToolTipEnabled = false;

  public TableColumn (String p_id, String p_header, PropertyDefinition p_propDef, Align p_align, Type p_type,
                      Sort p_sort, Sort p_largeSort, int p_width)
  {
    // Sorts on the display property alone. The singleton list cannot be changed, so callers must
    // not add to what getSortPropertyDefinitions returns.
    this(p_id, p_header, p_propDef, Collections.singletonList(p_propDef), p_align, p_type, p_sort, p_largeSort, p_width);
  }

  /**
   * Lets a column display one property but sort on several. The list is stored as given, not
   * copied.
   */
  public TableColumn (String p_id, String p_header, PropertyDefinition p_propDef, List<PropertyDefinition> p_sortPropDef, Align p_align,
                      Type p_type, Sort p_sort, Sort p_largeSort, int p_width)
  {
    m_id = p_id;
    m_header = p_header;
    m_propDef = p_propDef;
    m_sortPropDef = p_sortPropDef;
    m_align = p_align != null ? p_align : Align.LEFT;
    m_sort = p_sort != null ? p_sort : Sort.NONE;
    // Example: p_sort null with p_largeSort STRING gives NONE, while p_sort NUMERIC with
    // p_largeSort STRING gives STRING.
    m_largeSort = p_sort != null && p_largeSort != null ? p_largeSort : Sort.NONE;
    m_type = p_type != null ? p_type : Type.READ_ONLY;
    // Negative or zero widths become 60 here, but setWidth stores any value without this check.
    m_width = (p_width > 0)? p_width: 60;
  }

  public void setWidthPercent(int p_widthp)
  {
    m_widthp = p_widthp;
  }

  public int getWidthPercent()
  {
    return m_widthp;
  }

  public String getId()
  {
    return m_id;
  }

  public String getHeader()
  {
    return m_header;
  }

  public PropertyDefinition getPropertyDefinition()
  {
    return m_propDef;
  }

  public List<PropertyDefinition> getSortPropertyDefinitions()
  {
    return m_sortPropDef;
  }

  /**
   * Returns the lowercase alignment word, such as "left", not the enum constant.
   */
  public String getAlign()
  {
    return m_align.getAlign();
  }

  public Sort getSort()
  {
    return m_sort;
  }

  public Sort getLargeSort()
  {
    return m_largeSort;
  }

  /**
   * Returns the cell type code string, such as "aria_ro", not the enum constant.
   */
  public String getType()
  {
    return m_type.getType();
  }

  public void setWidth(int p_width)
  {
    m_width = p_width;
  }

  public int getWidth()
  {
    return m_width;
  }

  public void setHidden(boolean p_hidden)
  {
    m_hidden = p_hidden;
  }

  public boolean getHidden()
  {
    return m_hidden;
  }

  public boolean isMoveEnabled()
  {
    return m_isMoveEnabled;
  }

  public void setMoveEnabled(boolean p_enabled)
  {
    m_isMoveEnabled = p_enabled;
  }

  public boolean isResizeEnabled()
  {
    return m_isResizeEnabled;
  }

  public void setResizeEnabled(boolean p_enabled)
  {
    m_isResizeEnabled = p_enabled;
  }


  public boolean isToolTipEnabled()
  {
    return m_isToolTipEnabled;
  }

  public void setToolTipEnabled(boolean p_enabled)
  {
    m_isToolTipEnabled = p_enabled;
  }


  /**
   * Cell kinds, each carrying the code string that getType hands out for the column.
   */
  public enum Type {
    CHECK ("aria_ch"),
    FILE_NAME("fileName_ro"),
    READ_ONLY("aria_ro");


    private final String m_type;
    Type(String p_type) {
      m_type = p_type;
    }

    public String getType() {
      return m_type;
    }

  }

  /**
   * Alignment choices, each carrying its lowercase word.
   */
  public enum Align {
    LEFT("left"),
    CENTER("center"),
    RIGHT("right");

    private final String m_align;
    Align(String p_align) {
      m_align = p_align;
    }

    public String getAlign() {
      return m_align;
    }
  }

  /**
   * <table border="1" cellspacing="0" cellpadding="3">
   *  <tr><td><b>Enum</b></td><td><b>Description</b></td><tr>
   *  <tr><td><code>SERVER_SORT</code></td><td> means the columns will be sorted on the server
   *  <tr><td><code>GRID_NAME</code></td><td> compare names
   *  <tr><td><code>STRING</code></td><td> compare strings
   *  <tr><td><code>NUMERIC</code></td><td> compare numbers
   * </table>
   */
  public enum Sort {
    /**
     * The "na" name marks a column with no sort. The other constants carry either "server" or the
     * name of a grid comparator.
     */
    NONE("na"),
    SERVER_SORT("server"),
    GRID_NAME("xyGridNameColumnComparator"),
    STRING("xyGridStringColumnComparator"),
    NUMERIC("xyGridNumericColumnComparator"),
    MULTI_STRING("xyGridMultiStringColumnComparator"),
    MULTI_NUMERIC("xyGridMultiNumericColumnComparator");

    /**
     * Each constant sets this once in its constructor, and nothing reassigns it later.
     */
    private String m_sortName;
    Sort(String p_name) {
      m_sortName = p_name;
    }
    public String getSortName() {
      return m_sortName;
    }
  }

  /**
   * Class combining an objects entry value along with an objects display value.
   */
  public static class GridCellValuePair {
    /**
     * Value kept for sorting or editing, such as epoch milliseconds for timestamps, the raw
     * principal id for users, or the first element for multi-valued properties.
     */
    private final Object m_nativeValue;
    /**
     * Markup shown in the cell. Most subclasses escape it, but the size cell, RM cell and
     * multiple-value link build it without calling makeHtmlSafe here.
     */
    private final String m_safeDisplay;

    public Object getNativeValue() {
      return m_nativeValue;
    }

    public String getSafeDisplay() {
      return m_safeDisplay;
    }

    /**
     * Private, so pairs can only be built inside TableColumn, either directly or through its
     * nested subclasses.
     */
    private GridCellValuePair(Object p_nativeValue, String p_safeDisplay) {
      m_nativeValue = p_nativeValue;
      m_safeDisplay = p_safeDisplay;
    }
  }


  /**
   * Tests the column id against each well-known column in order, and the first match wins. A
   * matched branch whose condition fails, such as a share column on an entry that is not
   * permissionable, skips the later RMColumn and property branches and returns null. Only columns
   * with no well-known id reach the RMColumn check, and then the property lookup.
   */
  public static GridCellValuePair getDisplayPair(TableColumn p_column, FileSystemEntry p_entry, BridelinAction p_action, boolean p_wrapMultiple) throws BridelinException {
    Context l_context = BridelinAction.getContext();

    if(WellKnownColumns.COLUMN_NAME.getId().equals(p_column.getId()))
    {
      // Displays only the base name of the entry, while the full-entry-name column further down
      // shows the whole name.
      return new StringDisplayPair(FileSystemUtil.getBaseName(p_entry.getName()));
    }
    else if(WellKnownColumns.COLUMN_SHARE.getId().equals(p_column.getId()))
    {
      // A null return tells the caller to leave the share cell empty when sharing does not apply
      // to the entry.
      boolean l_showShare = BridelinAction.getContext().isEntryPermissionable(p_entry);
      if (l_showShare)
      {
        return new StringDisplayPair(FileManagerUtil.getSharedToDisplay(p_entry, BridelinAction.getContext(), p_action.getMessageBundle()));
      }
    }
    else if (WellKnownColumns.COLUMN_LOCK.getId().equals(p_column.getId()))
    {
      return new StringDisplayPair(FileManagerUtil.getLockStatusDisplay(CollaborationUtil.getLockString(p_entry, l_context), p_entry, p_action.getMessageBundle(), p_action.getUserBase()));
    }
    else if(WellKnownColumns.COLUMN_LAST_MODIFIED_DATE.getId().equals(p_column.getId()))
    {
      return new TimestampDisplayPair(p_entry.getLastUpdateTimestamp(), p_action.getDateFormat());
    }
    else if (WellKnownColumns.COLUMN_SIZE.getId().equals(p_column.getId()))
    {
      // The native value is the raw byte count, so the column sorts numerically, and the display
      // is the formatted size from the message bundle.
      return new GridCellValuePair(p_entry.getEntrySize(), ServletUtil.getPrintableNumberBytes(p_entry.getEntrySize(), p_action.getMessageBundle()));
    }
    else if (WellKnownColumns.COLUMN_TAGS.getId().equals(p_column.getId()))
    {
      return new StringDisplayPair(TagsDialog.getPrintableTags(p_entry));
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_CONTENT_TYPE.getId()))
    {
      // Folders and other entries that are not FileSystemFile get no content type, so they fall
      // through to null.
      if (p_entry instanceof FileSystemFile)
      {
        return new StringDisplayPair(((FileSystemFile)p_entry).getFileMimeType());
      }
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_CREATED_BY.getId()))
    {
      return new PrincipalDisplayPair(p_entry.getCreatedByPrincipalID(), p_action);
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_CREATED_ON.getId()))
    {
      return new TimestampDisplayPair(p_entry.getCreationTimestamp(), p_action.getDateFormat());
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_LAST_MODIFIED_BY.getId()))
    {
      return new PrincipalDisplayPair(p_entry.getLastUpdatedByPrincipalID(), p_action);
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_OWNER.getId()))
    {
      return new PrincipalDisplayPair(p_entry.getEntryOwnerPrincipalID(), p_action);
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_FULL_ENTRYNAME.getId()))
    {
      return new StringDisplayPair(p_entry.getName());
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_TRASH_DELETED_BY.getId()))
    {
      String l_deletedBy = WebviewTrashUtil.getTrashDeletedByProperty(p_entry, l_context);
      // An empty string is treated the same as null here, leaving the cell empty instead of
      // looking up a principal with id "".
      if (l_deletedBy != null && !l_deletedBy.equals(""))
      {
        return new PrincipalDisplayPair(l_deletedBy, p_action);
      }
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_TRASH_DELETION_DATE.getId()))
    {
      Timestamp l_time = WebviewTrashUtil.getTrashDateProperty(p_entry, l_context);
      if (l_time != null)
      {
        return new TimestampDisplayPair(l_time, p_action.getDateFormat());
      }
    }
    else if (p_column.getId().equals(WellKnownColumns.COLUMN_TRASH_DELETED_FROM.getId()))
    {
      String l_premoveName = p_entry.getPreMoveName();
      if (l_premoveName != null && !l_premoveName.equals(""))
      {
        // Displays only the base name of the folder the entry was deleted from. getTitle supplies
        // that folder's full name as tooltip text.
        return new StringDisplayPair(FileSystemUtil.getBaseName(FileSystemUtil.getParentFullName(l_premoveName)));
      }
    }
    else if (WellKnownColumns.COLUMN_DESCRIPTION.getId().equals(p_column.getId()))
    {
      // A DropBoxEntry is built fresh for each cell, in this branch and in the two drop box
      // branches after it.
      DropBoxEntry l_dbEntry = new DropBoxEntry(p_entry, p_action.getVServer(), l_context);
      if (l_dbEntry.getDescription() != null)
      {
        return new StringDisplayPair(l_dbEntry.getDescription());
      }
    }
    else if (WellKnownColumns.COLUMN_SUBMITTED_BY.getId().equals(p_column.getId()))
    {
      DropBoxEntry l_dbEntry = new DropBoxEntry(p_entry, p_action.getVServer(), l_context);            
      //Get the display name for the submitter
      Principal l_prin = PrincipalManager.findPrincipal(l_dbEntry.getSubmitter());
      // Falls back to the raw submitter id when no principal is found. Unlike
      // PrincipalDisplayPair, this shows no message that the user no longer exists.
      String l_displayName = (l_prin == null) ? l_dbEntry.getSubmitter() : l_prin.getDisplayName();
      return new StringDisplayPair(l_displayName);
    }
    else if (WellKnownColumns.COLUMN_SUBMISSION_DATE.getId().equals(p_column.getId()))
    {
      DropBoxEntry l_dbEntry = new DropBoxEntry(p_entry, p_action.getVServer(), l_context);
      return new TimestampDisplayPair(l_dbEntry.getSubmissionDate(), p_action.getDateFormat());
    }
    else if (p_column instanceof RMColumn)
    {
      // Placed after every well-known id test, so an RMColumn that reuses a well-known id is
      // handled by that id's branch instead.
      return getRMColumnDisplay(p_entry, (RMColumn)p_column, p_action);
    }

    else if (p_column.getPropertyDefinition() != null)
    {
      PropertyDefinition l_propDef = p_column.getPropertyDefinition();
      // The true argument is passed through to getProperty together with the request context. A
      // null result skips every typed branch and returns null.
      Property l_prop = p_entry.getProperty(l_propDef, true, l_context);
      if (l_prop != null)
      {
        if (l_prop instanceof StringProperty )
        {
          return new StringDisplayPair(((StringProperty)l_prop).getValue());
        }
        else if (l_prop instanceof ShortStringProperty)
        {
          return new StringDisplayPair(((ShortStringProperty)l_prop).getValue());
        }
        else if(l_prop instanceof TimestampProperty)
        {
          return new TimestampDisplayPair(((TimestampProperty)l_prop).getTimestampValue(), p_action.getDateFormat());
        }
        else if(l_prop instanceof BooleanProperty)
        {
          Boolean l_boolean = ((BooleanProperty)l_prop).getBooleanValue();
          // The value is shown as the bundle's localized YES or NO text, while the Boolean itself
          // is the native value.
          String l_value = (l_boolean) ? p_action.getMessageBundle().getString("YES") : p_action.getMessageBundle().getString("NO");
          return new StringDisplayPair(l_value);
        }
        else if (l_prop instanceof LongProperty)
        {
          return new NumericDisplayPair(((LongProperty)l_prop).getLongValue());
        }
        else if (l_prop instanceof BigDecimalProperty)
        {
          return new NumericDisplayPair(((BigDecimalProperty)l_prop).getBigDecimalValue(), p_action.getLocale());
        }
        else if (l_prop instanceof StringArrayProperty)
        {
          // Multi-valued properties all follow one pattern: more than one value gives the first
          // value plus a "multiple" link, exactly one value gives a normal pair, and a null or
          // empty array falls through to the generic l_prop.getValue() display.
          String[] l_values = ((StringArrayProperty)l_prop).getStringValues();
          if (l_values != null)
          {
            if (l_values.length > 1)
            {
              return new GridCellValuePair(l_values[0], getMultipleDisplay(p_entry, l_propDef, p_action.getMessageBundle(), p_action.getSecurityToken()));
            }
            if (l_values.length == 1)
            {
              return new StringDisplayPair(l_values[0]);
            }
          }
        }
        else if (l_prop instanceof ShortStringArrayProperty)
        {
          String[] l_values = ((ShortStringArrayProperty)l_prop).getStringValues();
          if (l_values != null)
          {
            if (l_values.length > 1)
            {
              return new GridCellValuePair(l_values[0], getMultipleDisplay(p_entry, l_propDef, p_action.getMessageBundle(), p_action.getSecurityToken()));
            }
            if (l_values.length == 1)
            {
              return new StringDisplayPair(l_values[0]);
            }
          }
        }
        else if (l_prop instanceof TimestampArrayProperty)
        {
          Timestamp[] l_values = ((TimestampArrayProperty)l_prop).getTimestampValues();
          if (l_values != null)
          {
            if (l_values.length > 1)
            {
              // The native value is the first timestamp as epoch milliseconds, to match what
              // TimestampDisplayPair stores.
              return new GridCellValuePair(l_values[0].getTime(), getMultipleDisplay(p_entry, l_propDef, p_action.getMessageBundle(), p_action.getSecurityToken()));
            }
            if (l_values.length == 1)
            {
              return new TimestampDisplayPair(l_values[0], p_action.getDateFormat());
            }
          }
        }
        else if(l_prop instanceof BooleanArrayProperty)
        {
          Boolean[] l_booleans = ((BooleanArrayProperty)l_prop).getBooleanValues();
          if (l_booleans != null) {
            // Each Boolean becomes its localized YES or NO text before the single-or-multiple rule
            // is applied, so the native value is also that text.
            String[] l_values = new String[l_booleans.length];
            for(int i = 0; i < l_booleans.length; i++)
            {
              l_values[i] = (l_booleans[i]) ? p_action.getMessageBundle().getString("YES") : p_action.getMessageBundle().getString("NO");
            }

            if (l_values.length > 1)
            {
              return new GridCellValuePair(l_values[0], getMultipleDisplay(p_entry, l_propDef, p_action.getMessageBundle(), p_action.getSecurityToken()));
            }
            if (l_values.length == 1)
            {
              return new StringDisplayPair(l_values[0]);
            }
          }
        }
        else if (l_prop instanceof LongArrayProperty)
        {
          Long[] l_values = ((LongArrayProperty)l_prop).getLongValues();
          if (l_values != null)
          {
            if (l_values.length > 1)
            {
              return new GridCellValuePair(l_values[0], getMultipleDisplay(p_entry, l_propDef, p_action.getMessageBundle(), p_action.getSecurityToken()));
            }
            if (l_values.length == 1)
            {
              return new NumericDisplayPair(l_values[0]);
            }
          }
        }
        else if (l_prop instanceof BigDecimalArrayProperty)
        {
          BigDecimal[] l_values = ((BigDecimalArrayProperty)l_prop).getBigDecimalValues();
          if (l_values != null)
          {
            if (l_values.length > 1)
            {
              // The native value here is the plain string of the first decimal, not the
              // BigDecimal, unlike the single-value case.
              return new GridCellValuePair(l_values[0].toPlainString(), getMultipleDisplay(p_entry, l_propDef, p_action.getMessageBundle(), p_action.getSecurityToken()));
            }
            if (l_values.length == 1)
            {
              return new NumericDisplayPair(l_values[0], p_action.getLocale());
            }
          }
        }

        // Reached for property types not tested above, and for array properties whose values are
        // null or empty.
        return new StringDisplayPair(l_prop.getValue());
      }
    }

    return null;
  }

  /**
   * Only the trash deleted-from column gets title text, which is the escaped parent full name of
   * the entry's pre-move name. Every other column, and an entry with no pre-move name, gets an
   * empty string.
   */
  public static String getTitle(TableColumn p_column, FileSystemEntry p_entry, BridelinAction p_action) {
    StringBuffer l_strbuf = new StringBuffer();

    if (p_column.getId().equals(WellKnownColumns.COLUMN_TRASH_DELETED_FROM.getId()))
    {
      String l_premoveName = p_entry.getPreMoveName();
      if (l_premoveName != null)
      {
        l_strbuf.append(FileSystemUtil.getParentFullName(l_premoveName));
      }
    }

    return ServletUtil.makeHtmlSafe(l_strbuf.toString());
  }

  /**
   * Builds an anchor whose href is a javascript: call to xy.app.viewProperty with the entry id,
   * property name and namespace. Each argument is quoted as a JSON string literal, and then the
   * whole URL is escaped for the HTML attribute. The link text is the bundle's PROP_MULTIPLE text.
   */
  protected static String getMultipleDisplay(FileSystemEntry p_entryDisplay, PropertyDefinition p_propDef, MessageBundle p_msgBun, String p_securityToken)
  {
    StringBuffer l_buildDisplay = new StringBuffer();
    // Example: entry id abc, property tags and namespace ns give the call
    // xy.app.viewProperty("abc", "tags","ns").
    String l_js = "xy.app.viewProperty("+JSONObject.quote(p_entryDisplay.getEntryID())+
                  ", "+JSONObject.quote(p_propDef.getPropertyName())+
                  ","+JSONObject.quote(p_propDef.getPropertyNamespaceName())+")";
    l_buildDisplay.append("<a href=\"");
    l_buildDisplay.append(ServletUtil.makeHtmlSafe("javascript:"+l_js));
    l_buildDisplay.append("\">");
    l_buildDisplay.append(p_msgBun.getString("PROP_MULTIPLE"));
    l_buildDisplay.append("</a>");
    return l_buildDisplay.toString();
  }


  /**
   * Display text is the escaped toString of the value, and the native value is the object itself.
   */
  private static class StringDisplayPair extends GridCellValuePair
  {
    private StringDisplayPair (Object p_value)
    {
      // The value must not be null, because toString is called on it directly.
      super(p_value, ServletUtil.makeHtmlSafe(p_value.toString()));
    }
  }

  private static class NumericDisplayPair extends GridCellValuePair
  {
    private NumericDisplayPair (BigDecimal p_value, Locale p_locale)
    {
      // The display text is localized for the given locale, while the native value keeps the exact
      // BigDecimal.
      super(p_value, WebviewBigdecimalUtil.localize(p_value, p_locale));
    }

    private NumericDisplayPair (Number p_value)
    {
      // Used for Long values, which are shown with plain String.valueOf and no locale grouping, so
      // 1234567 shows as "1234567".
      super(p_value, String.valueOf(p_value));
    }
  }

  private static class TimestampDisplayPair extends GridCellValuePair
  {
    private TimestampDisplayPair (Timestamp p_value, DateFormat p_format)
    {
      // The native value is epoch milliseconds, so timestamp columns sort by number. The display
      // is formatted with the action's DateFormat.
      super(p_value.getTime(), p_format.format(p_value));
    }
  }

  private static class PrincipalDisplayPair extends GridCellValuePair
  {
    private PrincipalDisplayPair (String p_principalId, BridelinAction p_action)
    {
      // The native value is the principal id, and the display is the resolved name.
      super(p_principalId, getPrincipalDisplayName(p_principalId, p_action));
    }

    private static String getPrincipalDisplayName(String p_principalID, BridelinAction p_action)
    {
      try
      {
        Principal l_principal = null;
        // Comparing against the context user first avoids a PrincipalManager lookup for the
        // current user's own entries.
        if (p_principalID.equals(BridelinAction.getContext().getContextUser().getPrincipalID()))
        {
          //use the context user already in memory instead of looking it up again
          l_principal = BridelinAction.getContext().getContextUser();
        }
        else
        {
          l_principal = PrincipalManager.findPrincipal(p_principalID);
        }

        if (l_principal == null)
        {
          // The shared no-user principal gets its own display text instead of the no-longer-exists
          // message.
          if (p_principalID.equals("NO_USER@PUBLIC"))
          {
            return p_action.getText("NO_USER_DISPLAYNAME");
          }
          else
          {
            // Example: a removed user "jdoe" shows the localized no-longer-exists text followed by
            // " (jdoe)", with the id escaped.
            return p_action.getText("USER_NO_LONGER_EXISTS")+" ("+ServletUtil.makeHtmlSafe(p_principalID)+")";
          }
        }
        // The name is translated for the action's language code and then escaped.
        return ServletUtil.makeHtmlSafe(l_principal.getTranslatedDisplayName(p_action.getLanguageCode()));
      }
      catch (Exception l_e)
      {
        // Any failure, including a null principal id, is logged here and ends with an empty
        // display name instead of an exception.
        WebuiLog.logError("GetFileGridDataAction:297", "error getting displayed username", l_e);
      }
      return "";
    }
  }

  private static GridCellValuePair getRMColumnDisplay(FileSystemEntry p_entry, RMColumn p_column, BridelinAction p_action)
  {
    try
    {
      // The native value comes from the column using the request context, and the display value
      // comes from the entry alone.
      return new GridCellValuePair(p_column.getValue(p_entry, BridelinAction.getContext()),
                                   p_column.getDisplayValue(p_entry));
    }
    catch (Exception l_ex)
    {
      // Failures are logged with the entry name and column id, and then null is returned so the
      // cell is left empty.
      WebviewUtil.log("GetFileGridDataAction:319 Problems getting display for entry: " + p_entry.getName() + " in column: " + p_column.getId(), l_ex);
    }

    return null;
  }

  static
  {
    // Registers this class's revision id string with ClassVersionCache when the class is loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/columns/TableColumn.java#1 $");
  }

}
