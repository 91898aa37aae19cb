package com.bridelin.webview.filemanager.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.ShortStringDeadProperty;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.recordManagement.columns.ColumnListing;
import com.bridelin.webui.recordManagement.columns.RMColumn;
import com.bridelin.webview.WebviewUtil;

import java.util.ArrayList;
import java.util.List;

public class ColumnManager
{

    public static enum ViewType
    {
        GRID, THUMBNAIL
    }

    public static enum ThumbnailSize
    {
        THUMB24,
        THUMB32,
        THUMB48,
        THUMB128,
        THUMB256;
    }

    public static final String RM_COLUM_ID_PREFEX = "_xyProp_";
    public static final String RM_COLUM_ID_NAMESPACE_SEPARATOR = "_xyNs_";
    public static final int DEFAULT_WIDTH = 60;

    private static final WellKnownColumns[] ALL_FILE_MANAGER_COLUMN_IDS_ORDERED =
    {
        WellKnownColumns.COLUMN_NAME,
        WellKnownColumns.COLUMN_LAST_MODIFIED_DATE,
        WellKnownColumns.COLUMN_SIZE,
        WellKnownColumns.COLUMN_CONTENT_TYPE,
        WellKnownColumns.COLUMN_SHARE,
        WellKnownColumns.COLUMN_LOCK,
        WellKnownColumns.COLUMN_OWNER,
        WellKnownColumns.COLUMN_CREATED_ON,
        WellKnownColumns.COLUMN_CREATED_BY,
        WellKnownColumns.COLUMN_LAST_MODIFIED_BY,
        WellKnownColumns.COLUMN_TAGS
    };

    private static final WellKnownColumns[] DEFAULT_FILE_MANAGER_COLUMNS =
    {
        WellKnownColumns.COLUMN_NAME,
        WellKnownColumns.COLUMN_SHARE,
        WellKnownColumns.COLUMN_LAST_MODIFIED_DATE,
        WellKnownColumns.COLUMN_SIZE,
        WellKnownColumns.COLUMN_TAGS,
        WellKnownColumns.COLUMN_LOCK
    };

    private static final WellKnownColumns[] DEFAULT_RECORD_MANAGER_COLUMNS =
    {
        WellKnownColumns.COLUMN_NAME,
        WellKnownColumns.COLUMN_SHARE,
        WellKnownColumns.COLUMN_CREATED_ON,
        WellKnownColumns.COLUMN_LAST_MODIFIED_DATE,
        WellKnownColumns.COLUMN_SIZE
    };

    private static final WellKnownColumns[] DEFAULT_TRASH_CAN_COLUMNS =
    {
        WellKnownColumns.COLUMN_TRASH_DELETED_BY,
        WellKnownColumns.COLUMN_TRASH_DELETION_DATE,
        WellKnownColumns.COLUMN_TRASH_DELETED_FROM
    };

    /**
     * Get all columns which are available for the file manager
     * @param p_vServer The virtual server to get columns from for the user
     * @param p_context The context for the request
     * @param p_msgBun The message boundle containing labels for the columns
     * @return an ordered list of summary columns
     * @throws BridelinException
     */
    public static List<TableColumn> getAllFileManagerColumns(VirtualServer p_vServer, Context p_context,
        MessageBundle p_msgBun) throws BridelinException
    {
        return getColumnsFromWellKnown(ALL_FILE_MANAGER_COLUMN_IDS_ORDERED, p_context, p_msgBun);
    }

    /**
     * Gets the columns selected by a user
     * @param p_user The user
     * @param p_entry The entry which is currently selected
     * @param p_isRM A flag indicating if this is for Records Manager or Document Manager
     * @param p_vServer The virtual server to get columns from for the user
     * @param p_context The context for the request
     * @param p_msgBun The message boundle containing labels for the columns
     * @return List of added columns
     */
    public static List<TableColumn> getColumns(UserBase p_user, FileSystemEntry p_entry, boolean p_isRM,
        VirtualServer p_vServer, Context p_context, MessageBundle p_msgBun)
    {
        String[] l_colIds = getSelectedColumnIds(p_user, p_entry, p_isRM, p_context);
        // Widths are read before the RM migration below runs, so migrated column ids may not line
        // up with these widths.
        Long[] l_colWidths = getColumnSizes(p_user, p_entry, p_vServer, p_context, p_isRM, p_msgBun);
        if (p_isRM && (l_colIds == null || l_colIds.length == 0))
        {
            // Records Manager only: when no columns are saved, columns from the older listing are
            // converted to current ids, and that listing is deleted once at least one column was
            // found.
            l_colIds = get60RMColumnsAndMigrate(p_user, p_vServer, p_context, p_msgBun);
        }

        if (l_colIds == null || l_colIds.length == 0)
        {
            // Reached when nothing is saved and nothing could be migrated.
            return getDefaultColumns(p_isRM, p_vServer, p_context, p_msgBun);
        }
        else
        {
            List<TableColumn> l_colList = new ArrayList<TableColumn>();
            for (int i = 0; i < l_colIds.length; i++)
            {
                // Ids that no longer resolve to a column are skipped, but the width index still
                // advances, so widths stay paired with their original ids.
                TableColumn l_tableColumn = createTableColumn(l_colIds[i], p_vServer, p_context, p_msgBun);
                if (l_tableColumn != null)
                {
                    if (l_colWidths != null)
                    {
                        // Assumes the stored widths array is at least as long as the column ids;
                        // the two are paired by index, so a shorter widths array throws
                        // ArrayIndexOutOfBoundsException here.
                        int l_width = l_colWidths[i].intValue();
                        l_tableColumn.setWidth(l_width);
                    }
                    l_colList.add(l_tableColumn);
                }
            }
            return l_colList;
        }
    }

    /**
     * Set the user and folder specific columns in the file or record manager
     * @param p_user The user to set columns for
     * @param p_entry The entry to set columns for
     * @param p_type The view type to set
     * @param p_thumbSize The thumbnail size to set
     * @param p_colIds The ids of the columns to set
     * @param p_colWidths The widths of the columns specified
     * @param p_isRM A flag indicating if this is for Records Manager or Document Manager
     * @param p_vServer The virtual server to get columns from for the user
     * @param p_context The context for the request
     * @param p_msgBun The message boundle containing labels for the columns
     * @throws BridelinException
     */
    public static void setUserColumns(UserBase p_user, FileSystemEntry p_entry, ViewType p_type,
        ThumbnailSize p_thumbSize, String[] p_colIds, Long[] p_colWidths, boolean p_isRM, VirtualServer p_vServer,
        Context p_context, MessageBundle p_msgBun) throws BridelinException
    {

        // Settings go on the folder when one is given, otherwise on the user; getProperty reads
        // them back in the same order, folder first and then user.
        Object l_owner = (p_entry != null) ? p_entry : p_user;

        if (p_type != null)
        {
            PropertyDefinition l_typePropDef = getFileViewTypePropDef(p_context);
            ShortStringProperty l_typeProp = (ShortStringProperty) ((PropertyOwner) l_owner).getProperty(l_typePropDef, false, p_context);
            if (l_typeProp == null)
            {
                ((PropertyOwner) l_owner).addShortStringProperty(l_typePropDef, p_type.toString(), false, p_context);
            }
            else
            {
                l_typeProp.setPropertyValue(p_type.toString(), false, p_context);
            }
        }

        if (p_thumbSize != null)
        {
            PropertyDefinition l_thumbSizePropDef = getThumbnailSizePropDef(p_context);
            ShortStringProperty l_thumbSizeProp = (ShortStringProperty) ((PropertyOwner) l_owner).getProperty(l_thumbSizePropDef, false, p_context);
            if (l_thumbSizeProp == null)
            {
                ((PropertyOwner) l_owner).addShortStringProperty(l_thumbSizePropDef, p_thumbSize.toString(), false, p_context);
            }
            else
            {
                l_thumbSizeProp.setPropertyValue(p_thumbSize.toString(), false, p_context);
            }
        }

        if (p_colIds != null)
        {

            // Get the column id/width property
            PropertyDefinition l_selColsPropDef;
            PropertyDefinition l_colWidthsPropDef;
            if (p_isRM)
            {
                l_selColsPropDef = getRMColumnsPropDef(p_context);
                l_colWidthsPropDef = getRMColumnSizesPropDef(p_context);
            }
            else
            {
                l_selColsPropDef = getFileManagerColumnsPropDef(p_context);
                l_colWidthsPropDef = getFileManagerColumnSizesPropDef(p_context);
            }

            // If there are no column widths specified, just calculate them
            Long[] l_colWidths;
            if (p_colWidths == null)
            {
                l_colWidths = new Long[p_colIds.length];
                for (int i = 0; i < p_colIds.length; i++)
                {
                    // The NONE_SELECTED placeholder has no column behind it, so its width is
                    // stored as null instead of being computed.
                    if ("NONE_SELECTED".equals(p_colIds[i]))
                    {
                        WebviewUtil.log("ColumnManager:198", "Input columns include the non-column NONE_SELECTED");
                        l_colWidths[i] = null;
                    }
                    else
                    {
                        // Throws NullPointerException when the id resolves to no column, since
                        // createTableColumn can return null.
                        TableColumn l_tc = createTableColumn(p_colIds[i], p_vServer, p_context, p_msgBun);
                        l_colWidths[i] = (long) l_tc.getWidth();
                    }
                }
            }
            else
            {
                l_colWidths = p_colWidths;
            }
            // Caller-supplied widths must pair one to one with the ids; on a mismatch nothing more
            // is written, but the view type and thumbnail size set above are already stored.
            if (l_colWidths.length != p_colIds.length)
            {
                WebviewUtil.log("ColumnManager:206", "Number of column IDs does not equal number of column widths");
                return;
            }

            // If there are no columns still, treat it as a special "none
            // selected" column
            String[] l_colIds;
            // An empty selection is stored as the single id NONE_SELECTED, so that it is not read
            // back as "nothing saved" and replaced by the defaults. The widths array stays empty
            // here, so ids and widths differ in length for this case.
            if (p_colIds.length == 0)
            {
                l_colIds = new String[]
                {
                    "NONE_SELECTED"
                };
            }
            else
            {
                l_colIds = p_colIds;
            }

            // Set the column ids
            ShortStringArrayProperty l_selColsProp = (ShortStringArrayProperty) ((PropertyOwner) l_owner).getProperty(l_selColsPropDef, false, p_context);
            if (l_selColsProp == null)
            {
                ((PropertyOwner) l_owner).addShortStringArrayProperty(l_selColsPropDef, l_colIds, false, p_context);
            }
            else
            {
                l_selColsProp.setStringValues(l_colIds, false, p_context);
            }

            // Store the width property
            LongArrayProperty l_colWidthsProp = (LongArrayProperty) ((PropertyOwner) l_owner).getProperty(l_colWidthsPropDef, false, p_context);
            if (l_colWidthsProp == null)
            {
                ((PropertyOwner) l_owner).addLongArrayProperty(l_colWidthsPropDef, l_colWidths, false, p_context);
            }
            else
            {
                l_colWidthsProp.setLongValues(l_colWidths, false, p_context);
            }
        }
    }

    /**
     * Builds an id of the form prefix + name + separator + namespace; for example name "dept" in
     * namespace "ns" gives "_xyProp_dept_xyNs_ns". createTableColumn splits it back apart.
     */
    public static String getColumnId(PropertyDefinition p_defProperty)
    {
        return RM_COLUM_ID_PREFEX + p_defProperty.getPropertyName() + RM_COLUM_ID_NAMESPACE_SEPARATOR + p_defProperty.getPropertyNamespaceName();
    }

    /**
     * Lookup the sorting function for a custom grid column
     * @param p_defProperty The property to be sorted by
     * @return The sort function by which to sort the property
     */
    public static TableColumn.Sort getGridSortHandlerFn(PropertyDefinition p_defProperty)
    {
        // Odd datatype codes map to single-valued sorts and even codes to multi-valued sorts
        // (STRING/MULTI_STRING, NUMERIC/MULTI_NUMERIC). Codes outside 1 to 12 cannot be sorted in
        // the grid.
        int l_propDataType = p_defProperty.getDatatype();

        if(l_propDataType == 1)
        {
            return TableColumn.Sort.STRING;
        }
        else if(l_propDataType == 2)
        {
            return TableColumn.Sort.MULTI_STRING;
        }
        else if(l_propDataType == 3)
        {
            return TableColumn.Sort.NUMERIC;
        }
        else if(l_propDataType == 4)
        {
            return TableColumn.Sort.MULTI_NUMERIC;
        }
        else if(l_propDataType == 5)
        {
            return TableColumn.Sort.NUMERIC;
        }
        else if(l_propDataType == 6)
        {
            return TableColumn.Sort.MULTI_NUMERIC;
        }
        else if(l_propDataType == 7)
        {
            return TableColumn.Sort.STRING;
        }
        else if(l_propDataType == 8)
        {
            return TableColumn.Sort.MULTI_STRING;
        }
        else if(l_propDataType == 9)
        {
            return TableColumn.Sort.STRING;
        }
        else if(l_propDataType == 10)
        {
            return TableColumn.Sort.MULTI_STRING;
        }
        else if(l_propDataType == 11)
        {
            return TableColumn.Sort.NUMERIC;
        }
        else if(l_propDataType == 12)
        {
            return TableColumn.Sort.MULTI_NUMERIC;
        }
        return TableColumn.Sort.NONE;
    }

    /**
     * Lookup the sorting function for a custom large grid column
     * @param p_propDef The property to be sorted by
     * @return The sort function by which to sort the property
     */
    public static TableColumn.Sort getLargeGridSortHandlerFn(PropertyDefinition p_propDef)
    {
        String l_propName = p_propDef.getPropertyName();
        String l_nameSpace = p_propDef.getPropertyNamespaceName();

        // look for matching system properties
        if( "http://www.bridelin.com/namespaces/StorageServer".equals(l_nameSpace))
        {
            if( "accesslogging".equals(l_propName) || 
                "fullpath".equals(l_propName) || 
                "latestversion".equals(l_propName) ||
                "quota".equals(l_propName) ||
                "versioning".equals(l_propName) ||
                "version".equals(l_propName) ||
                "xgetcontenttype".equals(l_propName))
            {
                return TableColumn.Sort.SERVER_SORT;
            }
        }
        else if( "DAV:".equals(l_nameSpace))
        {
            if( "getcontentlength".equals(l_propName) ||
                "creationdate".equals(l_propName) ||
                "displayname".equals(l_propName) ||
                "getetag".equals(l_propName) ||
                "getcontentlanguage".equals(l_propName) ||
                "getcontenttype".equals(l_propName) ||
                "getlastmodified".equals(l_propName) ||
                "quota-used-bytes".equals(l_propName) ||
                "resourcetype".equals(l_propName))
            {
                return TableColumn.Sort.SERVER_SORT;
            }
        }

        // can't for sure determine the data type
        // so can not exclude any case in this function
        return TableColumn.Sort.SERVER_SORT;
    }

    /**
     * Returns the view type the user should see for this folder
     * @param p_user The user to get the view type for
     * @param p_entry The folder being viewed
     * @param p_context The context to execute the request in
     */
    public static ViewType getViewType(UserBase p_user, FileSystemEntry p_entry, Context p_context)
    {
        Property l_prop = getProperty(getFileViewTypePropDef(p_context), p_user, p_entry, p_context);
        if (l_prop != null)
        {
            // valueOf throws IllegalArgumentException if the stored text is not a ViewType
            // constant name; setUserColumns stores toString(), which is that name.
            return ViewType.valueOf(l_prop.getValue());
        }
        return ViewType.GRID;
    }

    /**
     * Returns the thumbnail size the user should see for this folder
     * @param p_user The user to get the view type for
     * @param p_entry The folder being viewed
     * @param p_context The context to execute the request in
     */
    public static ThumbnailSize getThumbnailSize(UserBase p_user, FileSystemEntry p_entry, Context p_context)
    {
        Property l_prop = getProperty(getThumbnailSizePropDef(p_context), p_user, p_entry, p_context);
        if (l_prop != null)
        {
            // The same rule applies here: the stored value must be exactly a ThumbnailSize
            // constant name.
            return ThumbnailSize.valueOf(l_prop.getValue());
        }
        return ThumbnailSize.THUMB48;
    }

    public static String getColumnSorting(UserBase p_user, boolean p_rmSorting, Context p_context)
    {
        PropertyDefinition l_propDef = p_rmSorting ? getRecordManagerColumnSortingPropDef(p_context) : getFileManagerColumnSortingPropDef(p_context);
        // Sorting is kept per user only; a null entry means no folder is consulted.
        Property l_prop = getProperty(l_propDef, p_user, null, p_context);
        return l_prop != null ? l_prop.getValue() : null;
    }

    /**
     * Sets the column sorting for the file or record manager
     * @param p_user The user to set the sorting for
     * @param p_rmSorting A flag indicating if this is for records manager or file manager
     * @param p_sorting The sorting to set
     * @param p_context The context to perform the update in
     */
    public static void setColumnSorting(UserBase p_user, boolean p_rmSorting, String p_sorting, Context p_context)
    {

        // don't store the sorting if the user is a ticket user or an anonymous user
        // this allows only the user's themself to set the preference not ticket holders
        if (WebviewUtil.isTicketUser(p_user) || WebviewUtil.isUnauthenticatedUser(p_user))
        {
            return;
        }
        PropertyDefinition l_propDef = p_rmSorting ? getRecordManagerColumnSortingPropDef(p_context) : getFileManagerColumnSortingPropDef(p_context);
        try
        {
            // The cast assumes the stored sorting property is a ShortStringDeadProperty; any other
            // type throws ClassCastException.
            ShortStringDeadProperty l_prop = (ShortStringDeadProperty) p_user.getProperty(l_propDef, false, p_context);
            if (l_prop != null)
            {
                // The language argument is fixed at "en" and the content type is null.
                l_prop.setPropertyValue(p_sorting, "en",/*language*/null/*contype*/, false, p_context);
            }
            else
            {
                p_user.addShortStringProperty(l_propDef, p_sorting, false, p_context);
            }
        }
        catch (BridelinException l_e)
        {
            WebviewUtil.log("ColumnManager:329", "Error settting column sorting for file manager", l_e);
        }
    }

    /**
     * Set up a table column object for a custom property
     * @param p_propDef The property definition to set up a column for
     * @param p_vServer The server which context is executing in
     * @param p_context The context the request is executing in
     * @param p_msgBun The message bundle containing the column label
     * @return the configured TableColumn object
     */
    public static TableColumn getTableColumn(PropertyDefinition p_propDef, VirtualServer p_vServer, Context p_context,
        MessageBundle p_msgBun)
    {

        // Handle the case of the null property
        if (p_propDef == null)
        {
            return null;
        }

        // Lookup any well known columns
        for (WellKnownColumns l_column : WellKnownColumns.values())
        {
            // Well known columns are checked before the document class namespace, so a definition
            // that matches both uses the well known column.
            if (p_propDef.equals(l_column.getPropertyDefinition(p_context)))
            {
                return l_column.getTableCol(p_context, p_msgBun);
            }
        }

        // Otherwise, get the column label from the document class properties
        // resource bundle
        if (ClassificationManager.getDocumentClassPropertyNamespace(p_vServer).equals(p_propDef.getPropertyNamespaceName()))
        {
            String l_columnLabel = p_msgBun.containsKey(p_propDef.getPropertyName()) ? p_msgBun.getString(p_propDef.getPropertyName()) : p_propDef.getPropertyName();
            // The label is HTML-escaped here; createTableColumn below builds its label without
            // escaping.
            return new TableColumn(p_propDef.getPropertyName(), ServletUtil.makeHtmlSafe(l_columnLabel), p_propDef, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, getGridSortHandlerFn(p_propDef),
                    getLargeGridSortHandlerFn(p_propDef), 100);
        }

        // Failing that, there is no column for this property
        return null;
    }

    /**
     * Returns a column based on its id
     * @param p_id The id of the column to load
     * @param p_vServer The vServer requesting the column
     * @param p_context The context the request is executing in
     * @param p_msgBun The message bundle containing the column label
     * @return a configured TableColumn object
     */
    public static TableColumn createTableColumn(String p_id, VirtualServer p_vServer, Context p_context,
        MessageBundle p_msgBun)
    {

        // Check if it is a records management style column header and if so,
        // create that
        if (p_id.startsWith(RM_COLUM_ID_PREFEX))
        {
            try
            {
                String l_propName = getPropertyNameFromColumnId(p_id);
                String l_propNamespace = getPropertyNamespaceFromColumnId(p_id);
                return RMColumn.createInstance(l_propNamespace, l_propName, p_context);
            }
            catch (BridelinException l_xe)
            {
                // This shouldn't ever happen, since they just gave us the
                // column id we use
                WebviewUtil.log("ColumnManager:527", "Couldn't create RM column", l_xe);
            }
        }

        // Lookup any well known columns
        for (WellKnownColumns l_column : WellKnownColumns.values())
        {
            if (p_id.equals(l_column.getId()))
            {
                return l_column.getTableCol(p_context, p_msgBun);
            }
        }
        // Otherwise, get the column label from the document class properties
        // resource bundle
        try
        {
            // A plain id is treated as a property name in the document class namespace; an unknown
            // name gives null.
            PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_vServer), p_id, p_context);
            if (l_propDef == null)
            {
                return null;
            }

            String l_columnLabel = p_msgBun.containsKey(l_propDef.getPropertyName()) ? p_msgBun.getString(l_propDef.getPropertyName()) : l_propDef.getPropertyName();

            // Classification columns get a fixed width of 100, unlike DEFAULT_WIDTH.
            return new TableColumn(p_id, l_columnLabel, l_propDef, TableColumn.Align.LEFT, TableColumn.Type.READ_ONLY, getGridSortHandlerFn(l_propDef), getLargeGridSortHandlerFn(l_propDef),
                    100);
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("ColumnManager:538", "couldn't find classification property definition", l_xe);
        }

        return null;
    }

    /**
     * Get the table columns represented by an array of well known columns in
     * the order given
     * @param p_wellKnown The array of well known columns
     * @param p_context The context the request is executing in
     * @param p_msgBun The message bundle containing the column label
     * @return The list of configured TableColumn objects
     */
    public static List<TableColumn> getColumnsFromWellKnown(WellKnownColumns[] p_wellKnown, Context p_context,
        MessageBundle p_msgBun)
    {
        List<TableColumn> l_colList = new ArrayList<TableColumn>();
        for (WellKnownColumns l_wellKnownCol : p_wellKnown)
        {
            TableColumn l_tableColumn = l_wellKnownCol.getTableCol(p_context, p_msgBun);
            // Well known columns that yield no column are dropped, so the result can be shorter
            // than the input array.
            if (l_tableColumn != null)
            {
                l_colList.add(l_tableColumn);
            }
        }
        return l_colList;
    }

    /**
     * Get the list of table columns which should be added to the default
     * columns if the trash can be displayed
     * @param p_vServer The vServer requesting the table columns
     * @param p_context The context the request is executing in
     * @param p_msgBun The message bundle containing the column labels
     * @return The list of table columns to add for the trahs can
     */
    public static List<TableColumn> getExtraTrashCanColumns(VirtualServer p_vServer, Context p_context,
        MessageBundle p_msgBun)
    {
        return getColumnsFromWellKnown(DEFAULT_TRASH_CAN_COLUMNS, p_context, p_msgBun);
    }

    /** Removes any column-related information that may have been added to a folder */
    public static void removeFolderColumnSettings(boolean p_isRM, FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        // Column sorting is stored per user and so is not cleared here. The other side's column
        // ids and widths (RM or file manager) are also left in place.
        PropertyDefinition l_propDef = null;
        if (p_isRM)
        {
            l_propDef = getRMColumnsPropDef(p_context);
        }
        else
        {
            l_propDef = getFileManagerColumnsPropDef(p_context);
        }
        deleteProperty(p_entry, l_propDef, p_context);

        if (p_isRM)
        {
            l_propDef = getRMColumnSizesPropDef(p_context);
        }
        else
        {
            l_propDef = getFileManagerColumnSizesPropDef(p_context);
        }
        deleteProperty(p_entry, l_propDef, p_context);

        l_propDef = getFileViewTypePropDef(p_context);
        deleteProperty(p_entry, l_propDef, p_context);

        l_propDef = getThumbnailSizePropDef(p_context);
        deleteProperty(p_entry, l_propDef, p_context);
    }

    /**
     * Widths alone do not count as a custom view; only ids, view type or thumbnail size do.
     */
    public static boolean isCustomView(boolean p_isRM, Context p_context, FileSystemEntry p_entry)
        throws BridelinException
    {
        PropertyDefinition l_propDef = null;
        if (p_isRM)
        {
            l_propDef = getRMColumnsPropDef(p_context);
        }
        else
        {
            l_propDef = getFileManagerColumnsPropDef(p_context);
        }
        if (p_entry.getProperty(l_propDef, false, p_context) != null)
        {
            return true;
        }

        l_propDef = getFileViewTypePropDef(p_context);
        if (p_entry.getProperty(l_propDef, false, p_context) != null)
        {
            return true;
        }

        l_propDef = getThumbnailSizePropDef(p_context);
        if (p_entry.getProperty(l_propDef, false, p_context) != null)
        {
            return true;
        }

        return false;
    }

    private static String getPropertyNameFromColumnId(String p_id)
    {
        if (p_id == null)
        {
            return null;
        }
        // Uses lastIndexOf for the prefix but indexOf for the separator. A name that itself
        // contains the separator text is cut short, and if the separator is missing entirely,
        // substring throws.
        int l_start = p_id.lastIndexOf(ColumnManager.RM_COLUM_ID_PREFEX) + ColumnManager.RM_COLUM_ID_PREFEX.length();
        int l_end = p_id.indexOf(ColumnManager.RM_COLUM_ID_NAMESPACE_SEPARATOR);
        return p_id.substring(l_start, l_end);
    }

    private static String getPropertyNamespaceFromColumnId(String p_id)
    {
        if (p_id == null)
        {
            return null;
        }
        // The namespace is everything after the last separator, so a namespace containing the
        // separator text loses its leading part.
        int l_start = p_id.lastIndexOf(ColumnManager.RM_COLUM_ID_NAMESPACE_SEPARATOR) + ColumnManager.RM_COLUM_ID_NAMESPACE_SEPARATOR.length();
        return p_id.substring(l_start);
    }

	private static String[] get60RMColumnsAndMigrate(UserBase p_user, VirtualServer p_vServer, Context p_context,
			MessageBundle p_msgBun)
	{
		List<String> l_returnTableColumnList = new ArrayList<String>();
		try
		{
			ColumnListing l_columnListing = new ColumnListing(p_user, p_context);
			// Assumes getPropName never returns null, because of the equals calls below.
			RMColumn[] l_60Cols = l_columnListing.getColumns();

			if (l_60Cols != null && l_60Cols.length > 0)
			{
				for (RMColumn l_60Col : l_60Cols)
				{
					String l_propName = l_60Col.getPropName();

					// The FILE column is left out when converting the older columns.
					if (l_propName.equals("FILE"))
					{
						continue;
					}

					if (l_propName.equals("FILE_SIZE"))
					{
						l_returnTableColumnList.add(WellKnownColumns.COLUMN_SIZE.getId());
					}
					else if (l_propName.equals("CREATION_DATE"))
					{
						l_returnTableColumnList.add(WellKnownColumns.COLUMN_CREATED_ON.getId());
					}
					else if (l_propName.equals("LAST_MODIFIED"))
					{
						l_returnTableColumnList.add(WellKnownColumns.COLUMN_LAST_MODIFIED_DATE.getId());
					}
					else if (l_propName.equals("CREATED_BY"))
					{
						l_returnTableColumnList.add(WellKnownColumns.COLUMN_CREATED_BY.getId());
					}
					else if (l_propName.equals("LAST_MODIFIED_BY"))
					{
						l_returnTableColumnList.add(WellKnownColumns.COLUMN_LAST_MODIFIED_BY.getId());
					}
					else
					{
						// Unmapped columns keep their old id, which must then resolve through
						// createTableColumn, usually by its prefixed RM form.
						l_returnTableColumnList.add(l_60Col.getId());
					}
				}

				if (!l_returnTableColumnList.isEmpty())
				{
					setUserColumns(p_user, null, null, null,
							l_returnTableColumnList.toArray(new String[l_returnTableColumnList.size()]), null, true,
							p_vServer, p_context, p_msgBun);
				}

				// The old listing is deleted only after every column has been converted and stored,
				// so a failure before this point leaves it to be retried on a later request.
				l_columnListing.deleteXMLUserProperty();
			}

		}
		catch (Exception l_ex)
		{
			WebviewUtil.log("ColumnManager:194", l_ex);
		}
		return l_returnTableColumnList.toArray(new String[l_returnTableColumnList.size()]);
	}

    private static final String FILE_VIEW_TYPE = "FileViewType";
    /**
     * Cached in an unsynchronized static field. Concurrent first calls may each look up the
     * definition, and a null result, meaning the lookup failed, is retried on the next call. The
     * same applies to the fields below.
     */
    private static PropertyDefinition m_fileViewTypePropertyDefinition = null;

    private static PropertyDefinition getFileViewTypePropDef(Context p_context)
    {
        if (m_fileViewTypePropertyDefinition == null)
        {
            // Datatype 9 is used for the single string preferences, 10 for the column id lists and
            // 4 for the width lists. These match the casts to ShortString, ShortStringArray and
            // LongArray properties elsewhere in this class.
            m_fileViewTypePropertyDefinition = findOrCreatePropDef(FILE_VIEW_TYPE, 9, "user preference for the file view type in the file manager", false, p_context);
        }
        return m_fileViewTypePropertyDefinition;
    }

    private static final String THUMBNAIL_SIZE = "FILE_VIEW_THUMBNAIL_SIZE";
    private static PropertyDefinition m_thumbnailSizePropertyDefinition = null;

    private static PropertyDefinition getThumbnailSizePropDef(Context p_context)
    {
        if (m_thumbnailSizePropertyDefinition == null)
        {
            m_thumbnailSizePropertyDefinition = findOrCreatePropDef(THUMBNAIL_SIZE, 9, "user preference for the size of thumbnails in the file manager",
                    false, p_context);
        }
        return m_thumbnailSizePropertyDefinition;
    }

    private static final String RM_TABLE_COLUMNS = "RMTableColumns";
    private static PropertyDefinition m_rmColumnPropertyDefinition = null;

    private static PropertyDefinition getRMColumnsPropDef(Context p_context)
    {
        if (m_rmColumnPropertyDefinition == null)
        {
            // The column id lists are created versioned; the width lists are not.
            m_rmColumnPropertyDefinition = findOrCreatePropDef(RM_TABLE_COLUMNS, 10, "user preference for rm columns", true, p_context);
        }
        return m_rmColumnPropertyDefinition;
    }

    private static final String TABLE_COLUMNS = "TableColumns";
    private static PropertyDefinition m_fileManagerColumnPropertyDefinition = null;

    private static PropertyDefinition getFileManagerColumnsPropDef(Context p_context)
    {

        if (m_fileManagerColumnPropertyDefinition == null)
        {
            m_fileManagerColumnPropertyDefinition = findOrCreatePropDef(TABLE_COLUMNS, 10, "user preference for file manager columns", true, p_context);
        }
        return m_fileManagerColumnPropertyDefinition;
    }

    private static final String FILE_MANAGER_COLUMN_SORTING = "FILE_MANAGER_COLUMN_SORTING";
    private static PropertyDefinition m_fileManagerColumnSortingPropertyDefinition = null;

    private static PropertyDefinition getFileManagerColumnSortingPropDef(Context p_context)
    {
        if (m_fileManagerColumnSortingPropertyDefinition == null)
        {
            String l_desc = "user preference for the column sorting in the file manager";
            m_fileManagerColumnSortingPropertyDefinition = findOrCreatePropDef(FILE_MANAGER_COLUMN_SORTING, 9, l_desc, false, p_context);
        }
        return m_fileManagerColumnSortingPropertyDefinition;
    }

    private static final String RECORD_MANAGER_COLUMN_SORTING = "RECORD_MANAGER_COLUMN_SORTING";
    private static PropertyDefinition m_recordManagerColumnSortingPropertyDefinition = null;

    private static PropertyDefinition getRecordManagerColumnSortingPropDef(Context p_context)
    {
        if (m_recordManagerColumnSortingPropertyDefinition == null)
        {
            String l_desc = "user preference for the column sorting in the record manager";
            m_recordManagerColumnSortingPropertyDefinition = findOrCreatePropDef(RECORD_MANAGER_COLUMN_SORTING, 9, l_desc, false, p_context);
        }
        return m_recordManagerColumnSortingPropertyDefinition;
    }

    private static PropertyDefinition m_fileManagerColumnSizesPropertyDefinition = null;
    private static final String FILE_MANAGER_COLUMN_SIZES = "FILE_MANAGER_COLUMN_SIZES";

    private static PropertyDefinition getFileManagerColumnSizesPropDef(Context p_context)
    {
        if (m_fileManagerColumnSizesPropertyDefinition == null)
        {
            String l_desc = "user preference for file manager column sizes";
            m_fileManagerColumnSizesPropertyDefinition = findOrCreatePropDef(FILE_MANAGER_COLUMN_SIZES, 4, l_desc, false, p_context);
        }
        return m_fileManagerColumnSizesPropertyDefinition;
    }

    private static PropertyDefinition m_recordManagerColumnSizesPropertyDefinition = null;
    private static final String RECORD_MANAGER_COLUMN_SIZES = "RECORD_MANAGER_COLUMN_SIZES";

    private static PropertyDefinition getRMColumnSizesPropDef(Context p_context)
    {
        if (m_recordManagerColumnSizesPropertyDefinition == null)
        {
            String l_desc = "user preference for record manager column sizes";
            m_recordManagerColumnSizesPropertyDefinition = findOrCreatePropDef(RECORD_MANAGER_COLUMN_SIZES, 4, l_desc, false, p_context);
        }
        return m_recordManagerColumnSizesPropertyDefinition;
    }

    /**
     * Gets the specified property, returning null if there is no entry, or if the user is a ticket or unauth user
     * @param p_propDef The property to load
     * @param p_user The user to load the property for
     * @param p_entry The entry to load the property for, or null if only user properties should be loaded
     * @return the property, or null if no value exists, or if the current user is a ticket or unauth user
     */
    private static Property getProperty(PropertyDefinition p_propDef, UserBase p_user, FileSystemEntry p_entry,
        Context p_context)
    {
        try
        {
            // Don't try to load this for ticket users, since we don't allow
            // them to save values
            if (WebviewUtil.isTicketUser(p_user) || WebviewUtil.isUnauthenticatedUser(p_user))
            {
                return null;
            }
            if (p_entry != null)
            {
                // A folder value overrides the user value, and the user value is the fallback.
                Property l_ret = p_entry.getProperty(p_propDef, false, p_context);
                if (l_ret != null)
                {
                    return l_ret;
                }
            }
            return p_user.getProperty(p_propDef, false, p_context);
        }
        catch (BridelinException l_e)
        {
            WebviewUtil.log("ColumnManager:981", "Error loading view type", l_e);
            return null;
        }
    }

    /**
     * Lookup and return a property def with the specified name and type, or create it if it does not exist already
     * @param p_propName The name of the property that we are looking for
     * @param p_dataType The data type of the property desired
     * @param p_desc The description for the property definition, if it does not exist
     * @param p_versioned True if the property should be versioned, false otherwise
     * @param p_context The context to execute the request in
     * @return the property definition, or null if it is not found and could not be created
     */
    private static PropertyDefinition findOrCreatePropDef(String p_propName, int p_dataType, String p_desc,
        boolean p_versioned, Context p_context)
    {
        try
        {
            // Every preference definition lives in the same custom namespace, looked up by name
            // alone, so an existing definition with that name is reused whatever its datatype.
            PropertyDefinition l_ret = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", p_propName, p_context);
            if (l_ret != null)
            {
                return l_ret;
            }
            // The definition is created under a separate admin context and committed on its own.
            // If creation throws, the finally block rolls it back and the result is null.
            Context l_createContext = AdminUtil.getContextForAdmin("ColumnManager:1062");
            try
            {
                l_ret = PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/custom/", p_propName,
                        p_dataType, p_versioned, false, false, false, false, false, p_desc, l_createContext);
                l_createContext.commitContext();
                // Clearing the context marks success, so the finally block will not roll back.
                l_createContext = null;
            }
            finally
            {
                if (l_createContext != null)
                {
                    l_ret = null;
                    l_createContext.rollbackContext();
                }
            }
            return l_ret;
        }
        catch (BridelinException l_ex)
        {
            WebviewUtil.log("ColumnManager:1030 - Failed to lookup property: " + p_propName, l_ex);
            return null;
        }
    }

    /**
     * Delete the property if it exists
     * @param p_owner The owner of the property
     * @param p_propDef The property definition to delete the property for
     * @param p_context The context to execute the request in
     * @throws BridelinException if there is an error actually deleting the property from the file or folder
     */
    private static void deleteProperty(PropertyOwner p_owner, PropertyDefinition p_propDef, Context p_context)
        throws BridelinException
    {
        // Handles the case where the definition could not be found or created.
        if (p_propDef == null)
        {
            return;
        }
        Property l_prop = p_owner.getProperty(p_propDef, false, p_context);
        if (l_prop != null)
        {
            p_owner.deleteProperty(l_prop, false, p_context);
        }
    }

    /**
     * Returns the column ids the user has selected
     */
    private static String[] getSelectedColumnIds(UserBase p_user, FileSystemEntry p_entry, boolean p_rm,
        Context p_context)
    {
        PropertyDefinition l_propDef = p_rm ? getRMColumnsPropDef(p_context) : getFileManagerColumnsPropDef(p_context);
        ShortStringArrayProperty l_prop = (ShortStringArrayProperty) getProperty(l_propDef, p_user, p_entry, p_context);
        if (l_prop != null)
        {
            return l_prop.getStringValues();
        }
        // An empty array, rather than null, stands for "nothing saved", which is how callers test
        // for it.
        return new String[0];
    }

    /**
     * Checks if we should use the default columns
     */
    private static boolean useDefaultColumns(UserBase p_user, FileSystemEntry p_entry, VirtualServer p_vServer,
        Context p_context, boolean p_isRM, MessageBundle p_msgBun)
    {

        // Check if any columns are selected
        if (getSelectedColumnIds(p_user, p_entry, p_isRM, p_context).length != 0)
        {
            return false;
        }

        // If there is a set of old columns that can be migrated, then don't use
        // the defaults (get60RMColumnsAndMigrate will migrate those old columns
        // when called)
        if (p_isRM)
        {
            try
            {
                // Assumes getColumns returns non-null here, unlike in get60RMColumnsAndMigrate,
                // which checks for null.
                return new ColumnListing(p_user, p_context).getColumns().length == 0;
            }
            catch (BridelinException l_xe)
            {
                return true;
            }
        }

        // If we don't have any hits yet, return the default columns
        return true;
    }

    /**
     * Gets the default columns in place when users have none manually saved
     * @param p_isRM A flag indicating if this is for the records manager or file manager
     * @param p_vServer The virtual server to get the columns from
     * @param p_context The context to execute the request in
     * @param p_msgBun The message bundle containing the labels for the columns
     * @return The default columns associated with the file manager or records manager
     */
    private static List<TableColumn> getDefaultColumns(boolean p_isRM, VirtualServer p_vServer, Context p_context,
        MessageBundle p_msgBun)
    {
        return getColumnsFromWellKnown((p_isRM) ? DEFAULT_RECORD_MANAGER_COLUMNS : DEFAULT_FILE_MANAGER_COLUMNS,
                p_context, p_msgBun);
    }

    /**
     * Gets the well known sizes for the default columns
     * @param p_columns the columns to get the widths for
     * @return the column widths
     */
    private static Long[] getWellKnownSizes(WellKnownColumns[] p_columns)
    {
        List<Long> l_ret = new ArrayList<Long>(p_columns.length);
        for (WellKnownColumns l_column : p_columns)
        {
            l_ret.add(Long.valueOf(l_column.getWidth()));
        }
        return l_ret.toArray(new Long[l_ret.size()]);
    }

    /**
     * Gets the column sizes for this user
     * @param p_user The user to get the sizes for
     * @param p_entry The entry to get the widths for
     * @param p_vServer The server which will be the context for the request
     * @param p_context The context to execute the request in
     * @param p_msgBun The message bundle containing labels
     * @return the column sizes defined for the user and folder, or null if they do not exist
     */
    private static Long[] getColumnSizes(UserBase p_user, FileSystemEntry p_entry, VirtualServer p_vServer,
        Context p_context, boolean p_isRM, MessageBundle p_msgBun)
    {
        // When the defaults will be shown, their built-in widths are returned so they line up with
        // getDefaultColumns.
        boolean l_defaultCols = useDefaultColumns(p_user, p_entry, p_vServer, p_context, p_isRM, p_msgBun);
        if (l_defaultCols)
        {
            return getWellKnownSizes(p_isRM ? DEFAULT_RECORD_MANAGER_COLUMNS : DEFAULT_FILE_MANAGER_COLUMNS);
        }
        LongArrayProperty l_prop = null;
        try
        {
            PropertyDefinition l_propDef;
            if (p_isRM)
            {
                l_propDef = getRMColumnSizesPropDef(p_context);
            }
            else
            {
                l_propDef = getFileManagerColumnSizesPropDef(p_context);
            }
            if (p_entry != null)
            {
                l_prop = (LongArrayProperty) p_entry.getProperty(l_propDef, false, p_context);
            }
            // Falls back to the user's widths when the folder has none; this lookup order mirrors
            // getProperty.
            if (l_prop == null || p_entry == null)
            {
                l_prop = (LongArrayProperty) p_user.getProperty(l_propDef, false, p_context);
            }
            if (l_prop == null)
            {
                return null;
            }
            return l_prop.getLongValues();
        }
        catch (BridelinException l_xe)
        {
            String l_area = p_isRM ? "Records Manager" : "Document Manager";
            WebviewUtil.log("ColumnManager:540", "Couldn't get " + l_area + " column size property", l_xe);
            return null;
        }
    }

    static
    {
        // Registers this class's version string when the class loads.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/columns/ColumnManager.java#1 $");
    }
}
