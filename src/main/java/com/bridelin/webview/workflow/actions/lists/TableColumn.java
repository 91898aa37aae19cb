/*
 * Holds the settings of one grid column and renders them as an XML column element. The constructor
 * replaces a null align, type or sort with a default. Setters then switch the move, resize,
 * tooltip and auto-size flags, which getColumnHeaderXML does not write. In the XML the id is
 * always escaped, and the header text is escaped unless the column is a checkbox or radio-button
 * column.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;

public class TableColumn {

    /**
     * Ids for selection columns; their header text goes into the XML without HTML escaping.
     */
    public static final String COLUMN_CHECKBOX = "CHECKBOX";
    public static final String COLUMN_RADIOBUTTON = "RADIOBUTTON";

    /**
     * A null align, type or sort becomes left, ro or na; a width of zero or less means an
     * automatic width.
     */
    public TableColumn(String id, String header, String align, String type, String sort, int width) {
        this.m_id = id;
        this.m_header = header;
        this.m_align = align != null ? align : "left";
        this.m_type = type != null ? type : "ro"; //ro is read only
        this.m_sort = sort != null ? sort : "na"; //sorting is not enabled by default
        this.m_width = width;
    }

    public void setAdjustColumnSize(boolean adjust) {
        this.m_isAdjustColumnSizeEnabled = adjust;
    }

    public boolean isAdjustColumnSizeEnabled() {
        return this.m_isAdjustColumnSizeEnabled;
    }

    public String getId() {
        return this.m_id;
    }

    public String getHeader() {
        return this.m_header;
    }

    public String getAlign() {
        return this.m_align;
    }

    public String getSort() {
        return this.m_sort;
    }

    public String getType() {
        return this.m_type;
    }

    public String getWidth() {
        // Example: width 120 gives "120", while 0 or -5 gives "*", which is written as the width
        // attribute.
        return this.m_width > 0 ? ("" + this.m_width) : "*";
    }

    public int getWidthP() {
        return this.m_widthp;
    }

    public boolean isMoveEnabled() {
        return this.m_isMoveEnabled;
    }

    public void setMoveEnabled(boolean isMoveEnabled) {
        this.m_isMoveEnabled = isMoveEnabled;
    }

    public boolean isResizeEnabled() {
        return this.m_isResizeEnabled;
    }

    public void setResizeEnabled(boolean isResizeEnabled) {
        this.m_isResizeEnabled = isResizeEnabled;
    }

    public boolean isToolTipEnabled() {
        return this.m_isToolTipEnabled;
    }

    public void setToolTipEnabled(boolean isToolTipEnabled) {
        this.m_isToolTipEnabled = isToolTipEnabled;
    }

    /**
     * Attributes are written in a fixed order; align, type, sort and width go in unescaped, and
     * only id and the header are escaped.
     */
    public String getColumnHeaderXML() {
        StringBuffer sb = new StringBuffer();

        sb.append("<column");
        sb.append(" align=\"" + getAlign() + "\"");
        sb.append(" type=\""  + getType()  + "\"");
        sb.append(" sort=\""  + getSort()  + "\"");
        sb.append(" width=\"" + getWidth() + "\"");
        sb.append(" id=\""    + ServletUtil.makeHtmlSafe(getId())  + "\"");
        sb.append(">");
        // Each comma in the header gets a backslash before it. The Java literal yields a single
        // backslash, so "Name, First" becomes "Name\, First". The header must not be null.
        String l_name = getHeader().replaceAll(",", "\\\\,");

        // getId must not be null here, or equals throws.
        if (!getId().equals(COLUMN_CHECKBOX) && !getId().equals(COLUMN_RADIOBUTTON))
        {
            l_name = ServletUtil.makeHtmlSafe(l_name);
        }

        sb.append(l_name);

        sb.append("</column>");

        return sb.toString();
    }

    private String   m_id       = null;
    private String   m_header   = null;
    private String   m_align    = "right";
    private String   m_sort     = "na";     // not sortable
    private String   m_type     = "ro";     // read only is default
    private int      m_width    = 0;
    private int      m_widthp   = 0;        // width percentage
    private boolean  m_isMoveEnabled = false;
    private boolean  m_isResizeEnabled = false;
    private boolean  m_isToolTipEnabled = false;
    private boolean  m_isAdjustColumnSizeEnabled = false;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/TableColumn.java#1 $");
    }
}
