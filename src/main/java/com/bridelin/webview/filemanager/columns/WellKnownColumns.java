/*
 * Defines the fixed set of columns a file-listing table can show, each carrying an id, a
 * message-bundle key for its header, the storage property it displays, alignment, cell type, two
 * sort modes and a width. getTableCol turns a constant into a TableColumn, looking up and
 * HTML-escaping the header text and asking the overridable getPropertyDefinition and
 * getSortPropertyDefinition for the property and sort keys. Constants with bodies change only what
 * differs: a custom header, a property resolved per context, a compound sort key, or the move and
 * tooltip flags. Each call builds a new TableColumn, so the flag changes made by one call do not
 * carry over to the next.
 */
package com.bridelin.webview.filemanager.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.properties.ContentLengthProperty;
import com.bridelin.webdav.properties.CreatedByProperty;
import com.bridelin.webdav.properties.CreationDateProperty;
import com.bridelin.webdav.properties.DisplayNameProperty;
import com.bridelin.webdav.properties.FullPathProperty;
import com.bridelin.webdav.properties.GetContentTypeProperty;
import com.bridelin.webdav.properties.LastModifiedByProperty;
import com.bridelin.webdav.properties.LastModifiedProperty;
import com.bridelin.webdav.properties.OwnerProperty;
import com.bridelin.webdav.properties.ResourceTypeProperty;
import com.bridelin.webdav.properties.TagsProperty;
import com.bridelin.webview.BridelinAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum WellKnownColumns
{
  /**
   * The checkbox column skips the localized-header path entirely: its header is raw HTML for an
   * image input, and it passes null for both property and sort definitions, so the empty display
   * key is never looked up. Moving, resizing and tooltips are switched off so the selection column
   * stays fixed.
   */
  COLUMN_CHECKBOX("CHECKBOX", "", null, TableColumn.Align.CENTER, TableColumn.Type.CHECK, TableColumn.Sort.NONE, TableColumn.Sort.NONE, 33) {
    @Override
    public TableColumn getTableCol(Context p_context, MessageBundle p_msgBun)
    {
      TableColumn l_col = new TableColumn(getId(), "<input id=\"checkall_id\" type=\"image\" src=\"" + BridelinAction.getCurrentAction().getDummyImage() + "\" class=\"item_chk0\">", null, null, getAlign(), getType(), getSort(), getLargeSort(), getWidth());
      l_col.setMoveEnabled(false);
      l_col.setResizeEnabled(false);
      l_col.setToolTipEnabled(false);
      return l_col;
    }
  },
  /**
   * Name sorting uses a two-key list, resource type first and then display name, so the listing
   * groups by type before ordering by name; swapping the two adds would drop that grouping.
   */
  COLUMN_NAME("NAME", "XM_COLUMN_NAME", DisplayNameProperty.DISPLAY_NAME, TableColumn.Align.LEFT, TableColumn.Type.FILE_NAME, TableColumn.Sort.GRID_NAME, TableColumn.Sort.SERVER_SORT, 350) {
    @Override
    public List<PropertyDefinition> getSortPropertyDefinition(Context p_context)
    {
      List<PropertyDefinition> l_ret = new ArrayList<PropertyDefinition>(2);
      l_ret.add(ResourceTypeProperty.RESOURCE_TYPE);
      l_ret.add(DisplayNameProperty.DISPLAY_NAME);
      return l_ret;
    }
  },
  COLUMN_LAST_MODIFIED_DATE("LAST_MODIFIED_DATE", "XM_COLUMN_LAST_MODIFIED_DATE", LastModifiedProperty.LAST_MODIFIED, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.NUMERIC, TableColumn.Sort.SERVER_SORT, 200),
  COLUMN_SIZE("SIZE", "XM_COLUMN_SIZE", ContentLengthProperty.CONTENT_LENGTH, TableColumn.Align.RIGHT, TableColumn.Type.READ_ONLY, TableColumn.Sort.NUMERIC, TableColumn.Sort.SERVER_SORT, 80),
  COLUMN_CONTENT_TYPE("CONTENT_TYPE", "XM_COLUMN_CONTENT_TYPE", GetContentTypeProperty.GET_CONTENT_TYPE, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.SERVER_SORT, 100),
  /**
   * Columns with a null property and no override still get a sort list from the default
   * getSortPropertyDefinition, but it holds a single null element rather than being empty.
   */
  COLUMN_SHARE("SHARE", "XM_COLUMN_SHARE", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 140),
  COLUMN_LOCK("LOCK", "XM_COLUMN_LOCK", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 100),
  COLUMN_OWNER("OWNER", "XM_COLUMN_OWNER", OwnerProperty.OWNER, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 80),
  COLUMN_CREATED_ON("CREATED_ON", "XM_COLUMN_CREATED_ON", CreationDateProperty.CREATION_DATE, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.NUMERIC, TableColumn.Sort.SERVER_SORT, 140),
  COLUMN_CREATED_BY("CREATED_BY", "XM_COLUMN_CREATED_BY", CreatedByProperty.CREATED_BY, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 100),
  COLUMN_LAST_MODIFIED_BY("LAST_MODIFIED_BY", "XM_COLUMN_LAST_MODIFIED_BY", LastModifiedByProperty.LAST_MODIFIED_BY, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 140),
  /**
   * Tags pass null to the constructor and instead resolve their property from the context on each
   * call; because getTableCol and the default sort list both call getPropertyDefinition, this
   * override reaches both.
   */
  COLUMN_TAGS("TAGS", "XM_COLUMN_TAGS", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.SERVER_SORT, 100) {
    @Override
    public PropertyDefinition getPropertyDefinition(Context p_context)
    {
      return TagsProperty.getTagsDefinition(p_context);
    }
  },
  /**
   * The id here differs from the constant name, and the header key has no XM_COLUMN_ prefix, so
   * lookups by id must use the string, not name().
   */
  COLUMN_FULL_ENTRYNAME("FULL_ENTRY_NAME", "FULL_PATH", FullPathProperty.FULL_PATH, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.SERVER_SORT, 100),
  COLUMN_DESCRIPTION("DROPBOXDESCRIPTION", "DESCRIPTION", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 200),
  COLUMN_SUBMITTED_BY("DROPBOXSUBMITTER", "XM_COLUMN_SUBMITTED_BY", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 100),
  COLUMN_SUBMISSION_DATE("DROPBOXSUBMISSIONDATE", "XM_COLUMN_SUBMISSION_DATE", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.NUMERIC, TableColumn.Sort.NONE, 140),
  /**
   * Trash columns reuse the default construction and only turn off moving afterwards, so the
   * header, property and sort values stay those of the shared path.
   */
  COLUMN_TRASH_DELETION_DATE("TRASH_DELETION_DATE", "XM_COLUMN_DELETION_DATE", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.NUMERIC, TableColumn.Sort.NONE, 200) {
    @Override
    public TableColumn getTableCol(Context p_context, MessageBundle p_msgBun)
    {
      TableColumn l_col = super.getTableCol(p_context, p_msgBun);
      l_col.setMoveEnabled(false);
      return l_col;
    }
  },
  COLUMN_TRASH_DELETED_BY("TRASH_DELETED_BY", "XM_COLUMN_DELETED_BY", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 100) {
    @Override
    public TableColumn getTableCol(Context p_context, MessageBundle p_msgBun)
    {
      TableColumn l_col = super.getTableCol(p_context, p_msgBun);
      l_col.setMoveEnabled(false);
      return l_col;
    }
  },
  COLUMN_TRASH_DELETED_FROM("TRASH_DELETED_FROM", "XM_COLUMN_DELETED_FROM", null, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 100) {
    @Override
    public TableColumn getTableCol(Context p_context, MessageBundle p_msgBun)
    {
      TableColumn l_col = super.getTableCol(p_context, p_msgBun);
      l_col.setMoveEnabled(false);
      // Tooltips are switched on explicitly for this column after the default construction.
      l_col.setToolTipEnabled(true);
      return l_col;
    }
  };

  /**
   * All fields are set once in the constructor and never changed, so every constant is a fixed
   * definition shared across requests.
   */
  private final String m_id;
  private final String m_display;
  private final PropertyDefinition m_propDef;
  private final TableColumn.Align m_align;
  private final TableColumn.Type m_type;
  private final TableColumn.Sort m_sort;
  private final TableColumn.Sort m_largeSort;
  private final int m_width;

  /**
   * Registers this class's version id string with ClassVersionCache when the enum is first loaded.
   */
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/columns/WellKnownColumns.java#1 $");
  }

  private WellKnownColumns(String p_id, String p_display, PropertyDefinition p_propDef, TableColumn.Align p_align, TableColumn.Type p_type, TableColumn.Sort p_sort, TableColumn.Sort p_largeSort, int p_width)
  {
    m_id = p_id;
    m_display = p_display;
    m_propDef = p_propDef;
    m_align = p_align;
    m_type = p_type;
    m_sort = p_sort;
    m_largeSort = p_largeSort;
    m_width = p_width;
  }

  /**
   * The default ignores p_context and returns the constructor value, which may be null; constants
   * that override it use the context.
   */
  public PropertyDefinition getPropertyDefinition(Context p_context)
  {
    return m_propDef;
  }

  /**
   * The list from Collections.singletonList cannot be changed, whereas the name column's override
   * returns a mutable ArrayList, so callers should not rely on either behavior.
   */
  public List<PropertyDefinition> getSortPropertyDefinition(Context p_context)
  {
    return Collections.singletonList(getPropertyDefinition(p_context));
  }

  /**
   * The header is looked up by key in p_msgBun and then passed through makeHtmlSafe, so translated
   * text cannot inject markup. Property and sort lists come from the overridable methods, not the
   * fields, so per-constant overrides take effect here.
   */
  public TableColumn getTableCol(Context p_context, MessageBundle p_msgBun)
  {
    return new TableColumn(
      m_id,
      ServletUtil.makeHtmlSafe(p_msgBun.getString(m_display)),
      getPropertyDefinition(p_context),
      getSortPropertyDefinition(p_context),
      m_align,
      m_type,
      m_sort,
      m_largeSort,
      m_width
    );
  }

  public String getId()
  {
    return m_id;
  }

  /**
   * This returns the message key, not the translated header text.
   */
  public String getDisplay()
  {
    return m_display;
  }

  public TableColumn.Align getAlign()
  {
    return m_align;
  }

  public TableColumn.Type getType()
  {
    return m_type;
  }

  public TableColumn.Sort getSort()
  {
    return m_sort;
  }

  public TableColumn.Sort getLargeSort()
  {
    return m_largeSort;
  }

  public int getWidth()
  {
    return m_width;
  }
}
