/*
 * Drives the file manager's HTTP actions as the logged-in users admin, alice and bob, and checks
 * the pages, JSON and messages that come back. Each test makes its own WebClient through client().
 * grid() fetches dirlistingload.action, and the ids, columnIds, sorted and between helpers pull
 * rows, columns and page fragments out of the answers. Tests that change stored per-user state,
 * such as the sort column or the chosen columns, restore it in a finally block, because later
 * listings by the same user read that state back. The expected values assume home folders named
 * /admin, /alice and /bob, and a 10 MB home quota.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The file manager over HTTP: main screen, folder grid (columns, sort, paging), breadcrumbs,
 * column choice, context menu, pickers, the user's own lists and preferences.
 */
public class FileManagerIT
{
    @Test
    public void mainScreenOpensTheHomeFolderAndRefusesWhatCannotBeRead() throws Exception
    {
        WebClient l_alice = client("alice");
        WebClient.Response l_res = l_alice.getWithStk("fileManager.action");
        assertEquals(200, l_res.status);
        // the page configuration holds script, not only JSON
        String l_config = WebClient.unescape(between(l_res.body, "<pre id=\"config\">", "</pre>"));
        // No entryName was sent, so the main screen opens on the user's own home folder, here
        // /alice.
        assertTrue(l_config, l_config.contains("\"initialEntry\":\"/alice\""));
        // The grid data URL embeds this client's own stk value, which ties the rendered page to
        // the session that asked for it.
        assertTrue(l_config.contains("\"getGridDataURLRoot\":\"/dirlistingload.action?stk=" + l_alice.getStk() + "\""));
        assertTrue(l_config.contains("\"id\":\"CREATE_FOLDER\""));

        // the page fetches another folder's toolbars; a missing one is a bad request
        String l_ui = l_alice.getWithStk("fileManagerConfig.action", "entryName", "/alice").body;
        assertTrue(l_ui, l_ui.contains("\"fullEntryPath\":\"/webdav/alice\""));
        assertTrue(l_ui.contains("\"isTrash\":false"));
        // For this action a missing folder is reported as HTTP status 400, not as a page carrying
        // an error key.
        assertEquals(400, l_alice.getWithStk("fileManagerConfig.action", "entryName", "/nothere").status);

        // fileManager.action answers differently: it returns a page naming the error. A missing
        // entry gives the not-found key, and another user's home folder gives the cannot-read key.
        assertTrue(l_alice.getWithStk("fileManager.action", "entryName", "/nothere").body.contains("XM_ERROR_ENTRY_NOT_FOUND"));
        assertTrue(l_alice.getWithStk("fileManager.action", "entryName", "/bob").body.contains("XM_ERROR_CANNOT_READ_ENTRY"));
        // the public user is sent to log in
        assertTrue(new WebClient().get("fileManager.action", "entryName", "/alice").body.contains("name=\"password\""));
    }

    @Test
    public void tabsSetupAndWebuiPagesCarryTheirMenus() throws Exception
    {
        WebClient l_alice = client("alice");
        // The selected parameter picks the open tab. Only the links to the subscriptions and
        // tickets lists are checked, each carrying the stk.
        String l_tabs = WebClient.unescape(l_alice.getWithStk("fmgrTabs.action", "selected", "reportsTab").body);
        assertTrue(l_tabs, l_tabs.contains("/mySubscriptions.action?stk=" + l_alice.getStk()));
        assertTrue(l_tabs.contains("/myTickets.action?stk=" + l_alice.getStk()));

        // The setup page's menu is JSON inside a pre element. Its first item is the settings
        // entry, which links to the preferences page and is expected to be marked selected.
        JSONObject l_setup = new JSONObject(WebClient.unescape(between(l_alice.getWithStk("setupApp.action").body, "<pre id=\"menu\">", "</pre>")));
        JSONObject l_settings = l_setup.getJSONArray("itemData").getJSONObject(0);
        assertEquals("/preferences.action?stk=" + l_alice.getStk(), l_settings.getString("url"));
        assertTrue(l_settings.getBoolean("selected"));

        // goWebui frames the given webui URL. The title key is shown with a bracketed suffix, the
        // link points at webuiUrl, and menuType passes through into the page's script config.
        String l_webui = WebClient.unescape(l_alice.getWithStk("goWebui.action", "webuiUrl", "/webui?action=report", "title", "XM_TITLE_REPORT",
            "menuType", "xyFileMgrMenu", "returnUrl", "/fileManager.action").body);
        assertTrue(l_webui.contains("<h1 id=\"title\">XM_TITLE_REPORT [Bridelin]</h1>"));
        assertTrue(l_webui.contains("href=\"/webui?action=report\""));
        assertTrue(l_webui.contains("\"menuType\":\"xyFileMgrMenu\""));
        assertTrue(l_webui.contains("MENU_TAB_FILE_MANAGER"));
    }

    @Test
    public void displayNamesCompleteUsersInTheRequestedForm() throws Exception
    {
        WebClient l_alice = client("alice");
        // The query "bo" matches only bob. The return parameter picks whether each value holds the
        // display name ("Bob") or the user ID ("bob").
        JSONArray l_result = new JSONObject(l_alice.getWithStk("displayNames.action", "query", "bo", "return", "DISPLAY_NAME").body)
            .getJSONObject("ResultSet").getJSONArray("Result");
        assertEquals(1, l_result.length());
        assertEquals("Bob", l_result.getJSONObject(0).getString("value"));
        l_result = new JSONObject(l_alice.getWithStk("displayNames.action", "query", "bo", "return", "USER_ID").body)
            .getJSONObject("ResultSet").getJSONArray("Result");
        assertEquals("bob", l_result.getJSONObject(0).getString("value"));
    }

    @Test
    public void gridListsAFoldersChildrenWithColumnsAndFooter() throws Exception
    {
        WebClient l_admin = client("admin");
        // colSort has the form "<column index>_<order>". Column 1 is NAME in the column list
        // checked below, so "1_asc" sorts by name ascending. sendHeaders asks for the columns
        // array and total_count.
        JSONObject l_grid = grid(l_admin, "entryName", "/", "colSort", "1_asc", "sendHeaders", "on");
        List<String> l_ids = ids(l_grid);
        // No paging parameters were sent, so every child of the root comes back and total_count
        // equals the number of rows.
        assertEquals(l_ids.size(), l_grid.getInt("total_count"));
        assertTrue(l_ids.toString(), l_ids.containsAll(Arrays.asList("/admin", "/alice", "/bob")));
        // sorted(..., false) gives a case-insensitive ascending copy, which the server's name sort
        // must match row for row.
        assertEquals(sorted(l_ids, false), l_ids);
        assertEquals("[CHECKBOX, NAME, SHARE, LAST_MODIFIED_DATE, SIZE, TAGS, LOCK]", columnIds(l_grid).toString());
        JSONObject l_alice = l_grid.getJSONArray("rows").getJSONObject(l_ids.indexOf("/alice"));
        assertEquals("D", l_alice.getJSONObject("userdata").getString("ENTRYTYPE"));
        // PERM is a six-letter Y/N string. For admin looking at /alice it is expected to read
        // exactly YYYYNN.
        assertEquals("YYYYNN", l_alice.getJSONObject("userdata").getString("PERM"));

        // a name that is not a folder lists its parent; the footer shows the home folder's quota
        WebClient l_bob = client("bob");
        l_grid = grid(l_bob, "entryName", "/bob/no-such-file.txt", "sendHeaders", "true");
        // The listing of the missing file's parent is not flagged as an error, and its rows equal
        // those of a direct /bob listing.
        assertFalse(l_grid.getBoolean("iserror"));
        assertEquals(ids(grid(l_bob, "entryName", "/bob", "sendHeaders", "true")), ids(l_grid));
        // The footer is matched as literal text, including the double space before AVAILABLE.
        assertTrue(l_grid.getString("footer"), l_grid.getString("footer").contains("(QUOTA: 10 MB,  AVAILABLE: 10 MB)"));
        // without the header flag only rows come back
        assertFalse(grid(l_bob, "entryName", "/bob", "sendHeaders", "false").has("columns"));
    }

    @Test
    public void gridSortsByTheChosenColumnAndKeepsTheChoice() throws Exception
    {
        WebClient l_admin = client("admin");
        try
        {
            // The ascending listing is the reference order; every other expected order in this
            // test is derived from it.
            List<String> l_ascending = ids(grid(l_admin, "entryName", "/", "colSort", "1_asc"));
            // The expected descending order is the reverse of the case-insensitive ascending
            // order, not a fresh server listing.
            List<String> l_descending = sorted(l_ascending, true);
            JSONObject l_grid = grid(l_admin, "entryName", "/", "colSort", "1_des", "sendHeaders", "true");
            assertEquals(l_descending, ids(l_grid));
            // colSort in the answer echoes the order that was actually applied.
            assertEquals("des", l_grid.getJSONObject("colSort").getString("order"));
            // the choice is kept as the user's preference for the next listing
            l_grid = grid(l_admin, "entryName", "/", "sendHeaders", "true");
            assertEquals(l_descending, ids(l_grid));
            // The index 1 comes from the stored preference, because this request sent no colSort.
            assertEquals(1, l_grid.getJSONObject("colSort").getInt("index"));
            // the checkbox column (0) or an unknown column sorts by name; anything but "des" ascends
            l_grid = grid(l_admin, "entryName", "/", "colSort", "0_des", "sendHeaders", "true");
            assertEquals(l_descending, ids(l_grid));
            // The stored index is 0 as sent, even though the rows are sorted by name descending.
            assertEquals(0, l_grid.getJSONObject("colSort").getInt("index"));
            assertEquals(l_ascending, ids(grid(l_admin, "entryName", "/", "colSort", "99_up")));
        }
        finally
        {
            // This puts back the ascending name sort as admin's stored choice. Listings of / that
            // send no colSort, like one in the paging test, then see a known order.
            grid(l_admin, "entryName", "/", "colSort", "1_asc");
        }
    }

    @Test
    public void gridPagesByPositionAndCount() throws Exception
    {
        WebClient l_admin = client("admin");
        // l_all is the full ascending list. Each page below is checked as a slice of it.
        List<String> l_all = ids(grid(l_admin, "entryName", "/", "colSort", "1_asc"));
        int l_last = l_all.size() - 1;
        // a page asked for beyond the data falls back to the highest page there is
        JSONObject l_grid = grid(l_admin, "entryName", "/", "colSort", "1_asc", "posStart", "1", "count", "2", "page", "7", "sendHeaders", "true");
        assertEquals(l_all.subList(1, 3), ids(l_grid));
        assertEquals(1, l_grid.getInt("pos"));
        assertEquals(3, l_grid.getInt("end"));
        assertEquals(0, l_grid.getInt("page"));
        // Rows remain past this page, so fullDataset is false, and a partial page carries no
        // total_count.
        assertFalse(l_grid.getBoolean("fullDataset"));
        assertFalse(l_grid.has("total_count"));
        // Starting at the last index with count 2 returns just that one row, l_all.subList(l_last,
        // l_last + 1). This time fullDataset is true.
        l_grid = grid(l_admin, "entryName", "/", "colSort", "1_asc", "posStart", String.valueOf(l_last), "count", "2");
        assertEquals(l_all.subList(l_last, l_last + 1), ids(l_grid));
        assertTrue(l_grid.getBoolean("fullDataset"));

        // an empty page past the end asks the client to reload a block of pages earlier, twice,
        // then from the start (the position is read with the user's number format)
        l_grid = grid(l_admin, "entryName", "/", "posStart", "1,000");
        // "1,000" is read as 1000. No rows lie there, so the answer asks for a reload of pos 500
        // to end 1000 at page 19, and counts it as reload attempt 1.
        assertTrue(l_grid.getBoolean("reload"));
        assertEquals(500, l_grid.getInt("pos"));
        assertEquals(1000, l_grid.getInt("end"));
        assertEquals(19, l_grid.getInt("page"));
        assertEquals(1, l_grid.getInt("reloadAttempts"));
        // The client hands reloadAttempts back. At 2 the window moves to 0..500, and the count is
        // echoed unchanged as 2.
        l_grid = grid(l_admin, "entryName", "/", "posStart", "500", "reloadAttempts", "2");
        assertEquals(0, l_grid.getInt("pos"));
        assertEquals(500, l_grid.getInt("end"));
        assertEquals(2, l_grid.getInt("reloadAttempts"));
    }

    @Test
    public void breadcrumbsLinkTheReadableFoldersOfAPath() throws Exception
    {
        WebClient l_alice = client("alice");
        // alice cannot read the root, and x.txt is not a folder. Each of these therefore comes
        // back as a [false, name] pair with no link, while the readable folder /alice comes as
        // [path, name].
        assertEquals("[[false,\"\"],[\"/alice\",\"alice\"],[false,\"x.txt\"]]",
            l_alice.getWithStk("getbreadcrumbs.action", "dirName", "/alice/x.txt").body.trim());
        WebClient l_admin = client("admin");
        // admin may read the root, so it gets the link "/" with an empty label. The trailing slash
        // in "/alice/" adds no empty last segment.
        assertEquals("[[\"/\",\"\"],[\"/alice\",\"alice\"]]", l_admin.getWithStk("getbreadcrumbs.action", "dirName", "/alice/").body.trim());

        String l_children = l_admin.getWithStk("breadcrumbsgetchildren.action", "dirName", "/").body;
        // Children come as [name, path] pairs, the reverse of the breadcrumb pair order, listed by
        // name.
        assertTrue(l_children, l_children.startsWith("[[\"admin\",\"/admin\"],[\"alice\",\"/alice\"],[\"bob\",\"/bob\"]"));
        // A folder the user cannot read gives an empty array, and so does one that does not exist.
        // Neither gives an error status.
        assertEquals("[]", l_alice.getWithStk("breadcrumbsgetchildren.action", "dirName", "/").body.trim());
        assertEquals("[]", l_alice.getWithStk("breadcrumbsgetchildren.action", "dirName", "/nothere").body.trim());
    }

    @Test
    public void chosenColumnsAreKeptForTheUserAndPerFolder() throws Exception
    {
        WebClient l_bob = client("bob");
        try
        {
            String l_module = l_bob.getWithStk("viewColumnsModule.action", "entryName", "/bob").body;
            // Before the change TAGS sits among the current columns, so it is not offered again as
            // available. OWNER is only offered.
            assertTrue(between(l_module, "<ol id=\"currentColumns\">", "</ol>").contains("id=\"TAGS\""));
            assertTrue(between(l_module, "<ul id=\"availableColumns\">", "</ul>").contains("id=\"OWNER\""));
            assertFalse(between(l_module, "<ul id=\"availableColumns\">", "</ul>").contains("id=\"TAGS\""));

            // the user's own choice (the checkbox column is dropped with its width)
            JSONObject l_saved = new JSONObject(l_bob.postWithStk("columnmove.action", "fileGridEntryName", "/bob",
                "columns", "CHECKBOX,NAME,OWNER,SIZE", "widths", "33,300,120,80", "forUser", "true").body);
            // forUser true stores this as bob's own default layout. The grid then shows CHECKBOX
            // in front again, and the module lists OWNER with its saved width of 120.
            assertEquals("XM_INFO_VIEW_SAVED_DEFAULT", l_saved.getString("message"));
            assertEquals("[CHECKBOX, NAME, OWNER, SIZE]", columnIds(grid(l_bob, "entryName", "/bob", "sendHeaders", "true")).toString());
            assertTrue(l_bob.getWithStk("viewColumnsModule.action", "entryName", "/bob").body.contains("<li id=\"OWNER\">XM_COLUMN_OWNER (120)</li>"));

            // a folder's own layout wins over the user's until it is reset
            l_bob.postWithStk("columnmove.action", "fileGridEntryName", "/bob", "columns", "NAME,CREATED_ON", "widths", "200,150",
                "forUser", "false", "type", "THUMBNAIL", "thumbSize", "THUMB128");
            // forUser false stores the layout on /bob alone, together with a THUMBNAIL view type
            // and a thumbnail size.
            JSONObject l_grid = grid(l_bob, "entryName", "/bob", "sendHeaders", "true");
            // CHECKBOX is put in front even though the posted column list left it out.
            assertEquals("[CHECKBOX, NAME, CREATED_ON]", columnIds(l_grid).toString());
            assertEquals("THUMBNAIL", l_grid.getString("type"));
            assertEquals("THUMB128", l_grid.getString("thumbSize"));
            // While /bob has a layout of its own, the main screen offers the reset entry.
            assertTrue(l_bob.getWithStk("fileManager.action", "entryName", "/bob").body.contains("XM_VIEW_RESET_FOLDER_LAYOUT"));
            // resetCurrentLayout removes the folder's layout. The grid then falls back to bob's
            // default columns and the GRID view type.
            assertEquals("XM_INFO_VIEW_REMOVED", new JSONObject(l_bob.getWithStk("updateColumns!resetCurrentLayout.action",
                "fileGridEntryName", "/bob").body).getString("message"));
            l_grid = grid(l_bob, "entryName", "/bob", "sendHeaders", "true");
            assertEquals("[CHECKBOX, NAME, OWNER, SIZE]", columnIds(l_grid).toString());
            assertEquals("GRID", l_grid.getString("type"));
        }
        finally
        {
            // This restores bob's default columns: the same set the root listing shows, minus
            // CHECKBOX, with explicit widths. Other tests and later runs then list /bob with the
            // usual columns.
            l_bob.postWithStk("columnmove.action", "fileGridEntryName", "/bob", "columns", "NAME,SHARE,LAST_MODIFIED_DATE,SIZE,TAGS,LOCK",
                "widths", "350,140,200,80,100,100", "forUser", "true");
        }
    }

    @Test
    public void contextMenuOffersWhatTheSelectionAllows() throws Exception
    {
        WebClient l_alice = client("alice");
        // One selected entry of alice's own offers the single-entry items, such as RENAME and the
        // summary manager.
        String l_single = l_alice.getWithStk("rightclickmenuload.action", "selectedEntryName", "/alice", "numSelected", "1").body;
        assertTrue(l_single.contains("\"xyRightClickMenu\""));
        assertTrue(l_single.contains("\"text\":\"RENAME\""));
        assertTrue(l_single.contains("\"text\":\"XM_MANAGE_SUMMARY\""));

        WebClient l_admin = client("admin");
        // selectedEntryName repeats once for each entry. With two entries RENAME drops out while
        // COPY stays.
        String l_multiple = l_admin.getWithStk("rightclickmenuload.action", "selectedEntryName", "/alice", "selectedEntryName", "/bob",
            "numSelected", "2").body;
        assertTrue(l_multiple.contains("\"text\":\"COPY\""));
        assertFalse(l_multiple.contains("\"text\":\"RENAME\""));
        // what alice may not touch leaves nothing to offer
        assertEquals("{\"itemData\":[]}", l_alice.getWithStk("rightclickmenuload.action", "selectedEntryName", "/alice",
            "selectedEntryName", "/bob", "numSelected", "2").body.trim());
    }

    @Test
    public void foldersArePickedFromTheTreeAndQuickViewShowsAnEntry() throws Exception
    {
        WebClient l_admin = client("admin");
        // MODE_DIRS_ONLY limits the tree to folders. getChildrenUrl, including the stk, is where
        // the tree fetches deeper levels.
        JSONObject l_tree = new JSONObject(l_admin.getWithStk("fsBrowse.action", "entryName", "/", "mode", "MODE_DIRS_ONLY").body);
        assertEquals("/fsBrowse.getChildren.action?stk=" + l_admin.getStk(), l_tree.getString("getChildrenUrl"));
        JSONArray l_roots = l_tree.getJSONArray("rootChildren");
        // For admin, rootChildren starts with the root itself and then admin's home folder.
        assertEquals("/", l_roots.getJSONObject(0).getString("entryFullPath"));
        assertEquals("/admin", l_roots.getJSONObject(1).getString("entryFullPath"));
        JSONArray l_children = new JSONObject(l_admin.getWithStk("fsBrowse.getChildren.action", "entryName", "/", "mode", "MODE_DIRS_ONLY").body)
            .getJSONArray("children");
        // returnValue holds the full path. /bob is third, after /admin and /alice.
        assertEquals("/bob", l_children.getJSONObject(2).getString("returnValue"));
        // a child carries no node IDs of its own: the tree hangs it under the node that asked
        assertFalse(l_children.getJSONObject(2).toString(), l_children.getJSONObject(2).has("parentNodeID"));
        // The number of tree children equals the number of rows in the root's grid listing.
        assertEquals(ids(grid(l_admin, "entryName", "/")).size(), l_children.length());
        // alice's tree starts at her home folder: the root is not hers to read
        l_roots = new JSONObject(client("alice").getWithStk("fsBrowse.action", "mode", "MODE_FILES_AND_DIRS").body).getJSONArray("rootChildren");
        // There is a single root node here, even in MODE_FILES_AND_DIRS.
        assertEquals(1, l_roots.length());
        assertEquals("/alice", l_roots.getJSONObject(0).getString("entryFullPath"));

        // With selectionMode 1 the modal picks a folder (SELECT_DIR). Its dataUrl points at
        // fsBrowse with the starting entry and the stk.
        String l_modal = WebClient.unescape(l_admin.getWithStk("modalBrowse.action", "entryName", "/alice", "selectionMode", "1", "returnToWebEditor", "false").body);
        assertTrue(l_modal.contains("\"SELECT_DIR\""));
        assertTrue(l_modal.contains("\"dataUrl\":\"/fsBrowse.action?entryName=/alice&stk=" + l_admin.getStk() + "\""));

        String l_quick = l_admin.getWithStk("quickView.action", "entryName", "/bob").body;
        // The quick view names the entry in a dd element and carries a src attribute pointing at
        // the local test server.
        assertTrue(l_quick.contains("<dd id=\"name\">bob</dd>"));
        assertTrue(l_quick.contains("src=\"http://localhost:"));
    }

    @Test
    public void trashFolderGetsTheTrashColumns() throws Exception
    {
        WebClient l_alice = client("alice");
        // upload() stores a new, uniquely named file in /alice. The delete dialog then moves it
        // into alice's trash.
        String l_name = upload(l_alice, "trashed");
        assertTrue(l_alice.postWithStk("deleteDialog.action", "entryName", "/alice", "postback", "false", "file0", "/alice/" + l_name,
            "numFiles", "1").body.contains("SINGLE_TO_TRASHCAN"));

        // Only the listing of /alice/Trash gains the three trash columns, placed at the end of the
        // column list.
        JSONObject l_grid = grid(l_alice, "entryName", "/alice/Trash", "sendHeaders", "true");
        List<String> l_columns = columnIds(l_grid);
        assertEquals(l_columns.toString(), Arrays.asList("TRASH_DELETED_BY", "TRASH_DELETION_DATE", "TRASH_DELETED_FROM"),
            l_columns.subList(l_columns.size() - 3, l_columns.size()));
        // Cells line up with the columns by index, so a column's position in l_columns picks its
        // cell out of the row's data array.
        JSONArray l_cells = l_grid.getJSONArray("rows").getJSONObject(ids(l_grid).indexOf("/alice/Trash/" + l_name)).getJSONArray("data");
        assertEquals("Alice", l_cells.getJSONObject(l_columns.indexOf("TRASH_DELETED_BY")).getString("value"));
        // The deleted-from cell keeps the source folder's path in its title.
        assertEquals("/alice", l_cells.getJSONObject(l_columns.indexOf("TRASH_DELETED_FROM")).getString("title"));
        // the folder it came from has none of them
        assertFalse(columnIds(grid(l_alice, "entryName", "/alice", "sendHeaders", "true")).contains("TRASH_DELETED_BY"));
    }

    @Test
    public void ownSubscriptionsAndTicketsAreListedAndDeleted() throws Exception
    {
        WebClient l_alice = client("alice");
        String l_file = "/alice/" + upload(l_alice, "own");
        // Creating a subscription on the new file makes it show up as a resource row in the user's
        // list.
        l_alice.postWithStk("createSubscription!doForm.action", "entryName", l_file, "postback", "true", "subscriptions", "1",
            "notificationType", "1", "expiration", "true");
        String l_body = l_alice.getWithStk("mySubscriptions.action").body;
        assertTrue(l_body, l_body.contains("<h1>XM_TITLE_MYSUBSCRIPTIONS</h1>"));
        // subscriptionOf finds the row whose resource cell holds exactly the file path, and
        // returns that row's id. The id is used below as the subscription ID.
        String l_id = subscriptionOf(l_body, l_file);
        // an ID that is not the user's is passed over
        l_body = l_alice.postWithStk("mySubscriptions.action", "subAction", "deleteSubscription", "subscriptionsToBeHandled",
            "no-such-subscription").body;
        // The error area stays empty and the real subscription row is still there, under the same
        // ID.
        assertTrue(l_body.contains("<div id=\"errorMessage\"></div>"));
        assertEquals(l_id, subscriptionOf(l_body, l_file));
        l_body = l_alice.postWithStk("mySubscriptions.action", "subAction", "deleteSubscription", "subscriptionsToBeHandled", l_id).body;
        // After a delete by the real ID, the file no longer appears as a resource cell.
        assertFalse(l_body.contains(">" + l_file + "<"));

        // nanoTime keeps the ticket name unique across runs and tests.
        String l_ticket = "tk" + System.nanoTime();
        l_alice.postWithStk("createEditTicketModuleDialog!createTicket.action", "entryName", l_file, "ticketName", l_ticket, "readOnly", "true");
        l_body = WebClient.unescape(l_alice.getWithStk("myTickets.action").body);
        assertTrue(l_body.contains("\"editTicketModalUrl\""));
        // The regex finds this ticket's row through its hidden name field and captures the row id.
        // The delete form then sends that id as fooTickets, together with the name.
        Matcher l_m = Pattern.compile("<tr id=\"([^\"]+)\">\\s*<td><input type=\"checkbox\" name=\"fooTickets\"[^>]*>"
            + "<input type=\"hidden\" name=\"ticketNamesForDelete\" value=\"" + l_ticket + "\"/>").matcher(l_body);
        assertTrue(l_body, l_m.find());
        l_body = WebClient.unescape(l_alice.postWithStk("myTickets.action", "subaction", "delete", "fooTickets", l_m.group(1),
            "ticketNamesForDelete", l_ticket).body);
        // The delete reports through a displayMessage script call on the page, and the ticket name
        // is gone from the list.
        assertTrue(l_body, l_body.contains("displayMessage.call(xy.app, \"XM_ERROR_TICKET_DELETE_SUCCESS\")"));
        assertFalse(l_body.contains(l_ticket));
    }

    @Test
    public void preferencesPage() throws Exception
    {
        WebClient l_alice = client("alice");
        // The preferences page links the user info module with the stk and names it as the module
        // to open first.
        String l_prefs = WebClient.unescape(l_alice.getWithStk("preferences.action").body);
        assertTrue(l_prefs.contains("<li id=\"userInfo\"><a href=\"/userInfoPrefs.action?stk=" + l_alice.getStk() + "\">"));
        assertTrue(l_prefs.contains("<li id=\"toolbarPrefs\">"));
        assertTrue(l_prefs.contains("\"initialModule\":\"userInfo\""));
    }

    // ------------------------------------------------------------------ helpers

    private static WebClient client(String p_user) throws Exception
    {
        WebClient l_client = new WebClient();
        // On the test server each user's password equals the user name.
        l_client.login(p_user, p_user);
        return l_client;
    }

    /** Uploads a new file into alice's home folder; returns its name. */
    private static String upload(WebClient p_client, String p_prefix) throws Exception
    {
        // nanoTime keeps each upload's name apart from earlier files. The content is the single
        // byte "x".
        String l_name = p_prefix + System.nanoTime() + ".txt";
        // The target is always /alice, whatever client is passed, and the answer must report
        // UPLOAD_COMPLETE.
        assertTrue(p_client.upload("simpleUpload.action?entryName=/alice&stk=" + p_client.getStk(), l_name, "x".getBytes("UTF-8"))
            .body.contains("UPLOAD_COMPLETE"));
        return l_name;
    }

    /** The ID of the one subscription row of the entry in the user's list. */
    private static String subscriptionOf(String p_page, String p_entryName)
    {
        // A row matches when its id is followed by an input cell and a resource cell holding
        // exactly the entry name. find() takes the first such row.
        Matcher l_m = Pattern.compile("<tr id=\"([^\"]+)\">\\s*<td><input[^>]*/></td>\\s*"
            + "<td class=\"resource\">" + p_entryName + "</td>").matcher(p_page);
        assertTrue(p_page, l_m.find());
        return l_m.group(1);
    }

    private static JSONObject grid(WebClient p_client, String... p_params) throws Exception
    {
        // Any status other than 200 fails the test, with the response body as the message.
        WebClient.Response l_res = p_client.getWithStk("dirlistingload.action", p_params);
        assertEquals(l_res.body, 200, l_res.status);
        return new JSONObject(l_res.body);
    }

    private static List<String> ids(JSONObject p_grid) throws Exception
    {
        // Row ids are full entry paths such as /alice, kept in the order the server sent them.
        List<String> l_ids = new ArrayList<String>();
        JSONArray l_rows = p_grid.getJSONArray("rows");
        for (int i = 0; i < l_rows.length(); i++)
            l_ids.add(l_rows.getJSONObject(i).getString("id"));
        return l_ids;
    }

    private static List<String> columnIds(JSONObject p_grid) throws Exception
    {
        List<String> l_ids = new ArrayList<String>();
        // When the grid was fetched without sendHeaders there is no columns array, and
        // getJSONArray throws.
        JSONArray l_columns = p_grid.getJSONArray("columns");
        for (int i = 0; i < l_columns.length(); i++)
            l_ids.add(l_columns.getJSONObject(i).getString("id"));
        return l_ids;
    }

    private static List<String> sorted(List<String> p_names, boolean p_descending)
    {
        // Sorting works on a copy, so the caller's list keeps its order. Descending is simply the
        // ascending case-insensitive order reversed.
        List<String> l_sorted = new ArrayList<String>(p_names);
        Collections.sort(l_sorted, String.CASE_INSENSITIVE_ORDER);
        if (p_descending)
            Collections.reverse(l_sorted);
        return l_sorted;
    }

    private static String between(String p_text, String p_from, String p_to)
    {
        // A missing start marker fails the test with the whole text as message. A missing end
        // marker makes indexOf return -1, and substring then throws.
        int l_start = p_text.indexOf(p_from);
        assertTrue(p_text, l_start >= 0);
        l_start += p_from.length();
        return p_text.substring(l_start, p_text.indexOf(p_to, l_start));
    }
}
