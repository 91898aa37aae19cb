/*
 * Checks how a folder grid's sort state becomes the order clause of a DASL search, and how a page
 * becomes its range clause. A TableColumn carries its display property, an optional list of
 * properties to sort on, and a client sort kind and a server sort kind. SortState pairs a column
 * with a direction, and its sort properties are what SearchQuery.getOrderByClause turns into XML.
 */
package com.bridelin.webview.filemanager.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.FileSystemEntryComparator;
import com.bridelin.webdav.properties.DisplayNameProperty;
import com.bridelin.webdav.properties.ResourceTypeProperty;
import com.bridelin.webview.filemanager.columns.TableColumn;
import com.bridelin.webview.search.SearchQuery;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The rules by which the folder grid turns its sort column and page into the DASL search:
 * the sort state's order clause and the range clause.
 */
public class GridSortAndPagingTest
{
    /**
     * The sort properties of the name column. The order clause lists them in this order: resource
     * type first, then display name.
     */
    private static final List<PropertyDefinition> NAME_SORT = Arrays.asList(ResourceTypeProperty.RESOURCE_TYPE, DisplayNameProperty.DISPLAY_NAME);

    @Test
    public void aServerSortedColumnOrdersTheSearchByEachOfItsPropertiesInOneDirection()
    {
        TableColumn l_name = new TableColumn("NAME", "XM_COLUMN_NAME", DisplayNameProperty.DISPLAY_NAME, NAME_SORT, TableColumn.Align.LEFT,
            TableColumn.Type.FILE_NAME, TableColumn.Sort.GRID_NAME, TableColumn.Sort.SERVER_SORT, 350);
        // With a descending direction, each order entry gets its own descending element. With an
        // ascending direction, the next check shows that no direction element is written, leaving
        // the DASL default, ascending.
        assertEquals("<D:orderby><D:order><D:prop><D:resourcetype/></D:prop><D:descending/></D:order>"
            + "<D:order><D:prop><D:displayname/></D:prop><D:descending/></D:order></D:orderby>",
            orderBy(new FileDataSource.SortState(l_name, 1, FileSystemEntryComparator.SORT_ORDER.DESCENDING)));
        assertEquals("<D:orderby><D:order><D:prop><D:resourcetype/></D:prop></D:order>"
            + "<D:order><D:prop><D:displayname/></D:prop></D:order></D:orderby>",
            orderBy(new FileDataSource.SortState(l_name, 1, FileSystemEntryComparator.SORT_ORDER.ASCENDING)));
    }

    @Test
    public void columnsTheServerDoesNotSortAddNoOrder()
    {
        // sorted by the client only
        TableColumn l_clientSorted = new TableColumn("TAGS", "XM_COLUMN_TAGS", DisplayNameProperty.DISPLAY_NAME, TableColumn.Align.LEFT,
            TableColumn.Type.READ_ONLY, TableColumn.Sort.STRING, TableColumn.Sort.NONE, 100);
        // The column has a property and a descending direction, but no server sort kind, so the
        // resulting order clause is empty.
        assertEquals("", orderBy(new FileDataSource.SortState(l_clientSorted, 5, FileSystemEntryComparator.SORT_ORDER.DESCENDING)));
        // no property to sort on at all
        TableColumn l_noProperty = new TableColumn("CHECKBOX", "", null, Collections.<PropertyDefinition>emptyList(), TableColumn.Align.CENTER,
            TableColumn.Type.CHECK, TableColumn.Sort.NONE, TableColumn.Sort.NONE, 33);
        // A column with a null property and an empty sort list yields null sort properties rather
        // than an empty list.
        assertNull(new FileDataSource.SortState(l_noProperty, 0, FileSystemEntryComparator.SORT_ORDER.ASCENDING).getSortProps());
    }

    @Test
    public void aPageIsAnInclusiveRangeOfOneBasedPositions() throws Exception
    {
        // the grid asks for positions from posStart + 1: posStart 20, count 10 is 21 to 30
        assertEquals("<D:limit><X:range><X:from>21</X:from><X:to>30</X:to></X:range></D:limit>\n",
            SearchQuery.getRangeLimitClause(20 + 1, 10, "/alice", null));
        // no count or a negative start leaves the search unlimited
        assertEquals("", SearchQuery.getRangeLimitClause(1, 0, "/alice", null));
        assertEquals("", SearchQuery.getRangeLimitClause(-1, 10, "/alice", null));
    }

    private static String orderBy(FileDataSource.SortState p_state)
    {
        // Builds the clause from the state's sort properties alone, against the default virtual
        // server.
        return SearchQuery.getOrderByClause(p_state.getSortProps(), VirtualServer.getDefaultVirtualServer());
    }
}
