/* Stand-in for the document server platform: the older web interface's records-management grid
   columns. The file manager's callers treat such a column as one of their grid columns, so this
   class extends the web client's TableColumn (the one place the platform names a web-client type). */
package com.bridelin.webui.recordManagement.columns;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.filemanager.columns.TableColumn;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.Date;

/**
 * A grid column of the records-management listing: either one of the built-in columns of the
 * older interface (FILE, FILE_SIZE, CREATION_DATE, LAST_MODIFIED, CREATED_BY, LAST_MODIFIED_BY)
 * or a property (namespace and name). Its id is "_xyProp_&lt;name&gt;_xyNs_&lt;namespace&gt;".
 */
public class RMColumn extends TableColumn
{
    /** Internal: the prefix and separator of the column ids. */
    public static final String ID_PREFIX = "_xyProp_";
    public static final String ID_NAMESPACE_SEPARATOR = "_xyNs_";

    private static final String[][] BUILT_IN = {
        { "FILE", "Name" }, { "FILE_SIZE", "Size" }, { "CREATION_DATE", "Created" },
        { "LAST_MODIFIED", "Last Modified" }, { "CREATED_BY", "Created By" }, { "LAST_MODIFIED_BY", "Last Modified By" } };

    private final String m_namespace;
    private final String m_propName;
    private final Context m_context;

    private RMColumn(String p_namespace, String p_propName, String p_header, PropertyDefinition p_definition,
                     Context p_context)
    {
        super(ID_PREFIX + p_propName + ID_NAMESPACE_SEPARATOR + (p_namespace == null ? "" : p_namespace),
              ServletUtil.makeHtmlSafe(p_header), p_definition, Align.LEFT, Type.READ_ONLY, Sort.STRING, Sort.NONE, 100);
        m_namespace = (p_namespace == null) ? "" : p_namespace;
        m_propName = p_propName;
        m_context = p_context;
    }

    /**
     * @return the column of the property (or built-in column) with this namespace and name
     * @throws BridelinException when there is neither
     */
    public static RMColumn createInstance(String p_namespace, String p_propName, Context p_context) throws BridelinException
    {
        if (p_propName == null || p_propName.length() == 0)
        {
            throw new StorageServerException("A records management column needs a property name", p_context);
        }
        PropertyDefinition l_def = (p_namespace == null || p_namespace.length() == 0) ? null
            : PropertyDefinitionManager.findPropertyDefinition(p_namespace, p_propName, p_context);
        if (l_def != null)
        {
            return new RMColumn(p_namespace, p_propName, p_propName, l_def, p_context);
        }
        for (String[] l_builtIn : BUILT_IN)
        {
            if (l_builtIn[0].equals(p_propName))
            {
                return new RMColumn(p_namespace, p_propName, l_builtIn[1], null, p_context);
            }
        }
        throw new StorageServerException("No property " + p_namespace + p_propName + " for a records management column",
            p_context);
    }

    /** @return the property's name (or the built-in column's name) */
    public String getPropName()
    {
        return m_propName;
    }

    /** Internal: the property's namespace ("" for a built-in column). */
    public String getPropNamespace()
    {
        return m_namespace;
    }

    /**
     * @return the entry's value in this column: the property's value (an array for multi-valued
     *         properties), or the built-in value; null when the entry has none
     */
    public Object getValue(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        if (getPropertyDefinition() == null)
        {
            if ("FILE".equals(m_propName))
                return p_entry.getName();
            if ("FILE_SIZE".equals(m_propName))
                return Long.valueOf(p_entry.getEntrySize());
            if ("CREATION_DATE".equals(m_propName))
                return p_entry.getCreationTimestamp();
            if ("LAST_MODIFIED".equals(m_propName))
                return p_entry.getLastUpdateTimestamp();
            if ("CREATED_BY".equals(m_propName))
                return p_entry.getCreatedByPrincipalID();
            return p_entry.getLastUpdatedByPrincipalID();
        }
        Property l_prop = p_entry.getProperty(getPropertyDefinition(), false, p_context);
        if (l_prop == null)
            return null;
        if (l_prop instanceof TimestampProperty)
            return ((TimestampProperty) l_prop).getTimestampValue();
        if (l_prop instanceof TimestampArrayProperty)
            return ((TimestampArrayProperty) l_prop).getTimestampValues();
        if (l_prop instanceof LongProperty)
            return ((LongProperty) l_prop).getLongValue();
        if (l_prop instanceof LongArrayProperty)
            return ((LongArrayProperty) l_prop).getLongValues();
        if (l_prop instanceof BooleanProperty)
            return ((BooleanProperty) l_prop).getBooleanValue();
        if (l_prop instanceof BooleanArrayProperty)
            return ((BooleanArrayProperty) l_prop).getBooleanValues();
        if (l_prop instanceof BigDecimalProperty)
            return ((BigDecimalProperty) l_prop).getBigDecimalValue();
        if (l_prop instanceof BigDecimalArrayProperty)
            return ((BigDecimalArrayProperty) l_prop).getBigDecimalValues();
        if (l_prop instanceof StringArrayProperty)
            return ((StringArrayProperty) l_prop).getStringValues();
        if (l_prop instanceof ShortStringArrayProperty)
            return ((ShortStringArrayProperty) l_prop).getStringValues();
        return l_prop.getValue();
    }

    /** @return the entry's value in this column as HTML-safe text ("" when it has none) */
    public String getDisplayValue(FileSystemEntry p_entry) throws BridelinException
    {
        return getDisplayValue(p_entry, getValue(p_entry, m_context));
    }

    /**
     * @return one value (or all values of an array, comma separated) as HTML-safe text; times in
     *         the column user's date format
     */
    public String getDisplayValue(FileSystemEntry p_entry, Object p_value) throws BridelinException
    {
        if (p_value == null)
        {
            return "";
        }
        if (p_value.getClass().isArray())
        {
            StringBuilder l_ret = new StringBuilder();
            for (int l_i = 0; l_i < Array.getLength(p_value); l_i++)
            {
                l_ret.append(l_i > 0 ? ", " : "").append(getDisplayValue(p_entry, Array.get(p_value, l_i)));
            }
            return l_ret.toString();
        }
        if (p_value instanceof Date)
        {
            return ServletUtil.makeHtmlSafe(getDateFormat().format((Date) p_value));
        }
        return ServletUtil.makeHtmlSafe(p_value.toString());
    }

    private DateFormat getDateFormat()
    {
        try
        {
            if (m_context != null && m_context.getContextUser() != null && m_context.getContextUser().getDateFormat() != null)
            {
                return m_context.getContextUser().getDateFormat();
            }
        }
        catch (BridelinException l_ex)
        {
            // fall back to the server's format
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }
}
