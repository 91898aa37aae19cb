/*
 * Runs the search features end to end through logged-in clients: tests upload or tag their own
 * files and build names from System.nanoTime() so that runs against the same server do not
 * collide, then post search requests and read back the JSON grid. Advanced criteria travel as
 * indexed form fields built by criterion and flattened by append, and ids reduces a grid to its
 * row ids. Dialog actions answer with a script inside a pre element that callback extracts, and
 * groupDasl reads the records criteria group out of that script. The records and document class
 * tests expect a /records tree and a Contract class to exist on the server.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Simple, advanced, saved and records searches over files the users uploaded and tagged. */
public class SearchIT
{
    @Test
    public void simpleSearchFindsFilesByNameOrContent() throws Exception
    {
        WebClient l_alice = login("alice");
        // The nanoTime suffix makes the word unique, so only the file uploaded here can match by
        // content.
        String l_word = "kumquat" + System.nanoTime();
        String l_file = upload(l_alice, "/alice", "notes" + System.nanoTime() + ".txt", "a note about " + l_word + " trees");

        JSONObject l_res = json(l_alice.getWithStk("search.action", "entryName", "/alice", "query", l_word));
        // The single id shows that the file was found through its content.
        assertEquals("[" + l_file + "]", ids(l_res).toString());
        assertEquals("XM_ALT_SEARCH_CONTENTS_LOADED", l_res.getString("message"));
        // substring(7) drops "/alice/", which is 7 characters, so this searches by the bare file
        // name.
        assertEquals(l_file, ids(json(l_alice.getWithStk("search.action", "entryName", "/alice", "query", l_file.substring(7)))).get(0));

        l_res = json(l_alice.getWithStk("search.action", "entryName", "/alice", "query", "nothing" + l_word));
        assertTrue(ids(l_res).isEmpty());
        assertEquals("NO_RESULTS", l_res.getString("message"));
        // another user's files are not found, nor searched directly; a blank query is refused
        WebClient l_bob = login("bob");
        assertTrue(ids(json(l_bob.getWithStk("search.action", "entryName", "/bob", "query", l_word))).isEmpty());
        // Searching inside another user's folder gives a read error page instead of an empty grid.
        assertTrue(l_bob.getWithStk("search.action", "entryName", "/alice", "query", l_word).body.contains("XM_ERROR_CANNOT_READ_ENTRY"));
        assertTrue(l_alice.getWithStk("search.action", "entryName", "/alice", "query", "  ").body.contains("<h1>Error</h1>"));
    }

    @Test
    public void advancedSearchCombinesCriteriaAndReportsBadInput() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_tag = "t" + System.nanoTime();
        String l_small = upload(l_alice, "/alice", "small" + l_tag + ".txt", "tiny");
        String l_large = upload(l_alice, "/alice", "large" + l_tag + ".txt", "a much longer text than the other one");
        // addTag takes repeated ACTIONTAGS values, so the small file gets both the unique tag and
        // "red", while the large file gets only the unique tag.
        assertEquals("{\"status\":\"STATUS_SUCCESS\"}", l_alice.getWithStk("xyTags!addTag.action", "entryName", l_small, "ACTIONTAGS", l_tag, "ACTIONTAGS", "red").body.trim());
        l_alice.getWithStk("xyTags!addTag.action", "entryName", l_large, "ACTIONTAGS", l_tag);

        // The tag is upper-cased, yet both files match in the next assertion, so TAGMATCH is
        // expected to ignore case.
        String[] l_tagged = criterion(0, "X", "Tags", "TAGMATCH", l_tag.toUpperCase(), "1");
        String[] l_big = criterion(1, "D", "getcontentlength", "GT", "10", "3");
        assertEquals(2, ids(advanced(l_alice, "/alice", l_tagged)).size());
        // Criteria are combined with AND: both files carry the tag, but only the long text (37
        // bytes) passes the size-over-10 test, while "tiny" (4 bytes) does not.
        assertEquals("[" + l_large + "]", ids(advanced(l_alice, "/alice", l_tagged, l_big)).toString());
        // Two space-separated tags in one value match only the file that carries both.
        assertEquals("[" + l_small + "]", ids(advanced(l_alice, "/alice", criterion(0, "X", "Tags", "TAGMATCH", l_tag + " red", "1"))).toString());
        // All four criteria must hold: an upper-cased LIKEWD on the name, today's creation date in
        // M/d/yyyy, the creator, and a content test given with an empty namespace and name.
        assertEquals("[" + l_small + "]", ids(advanced(l_alice, "/alice", criterion(0, "D", "displayname", "LIKEWD", "SMALL" + l_tag, "1"),
            criterion(1, "D", "creationdate", "EQ", new SimpleDateFormat("M/d/yyyy").format(new Date()), "5"),
            criterion(2, "X", "createdby", "EQ", "alice", "1000"), criterion(3, "", "", "CONTAINS", "tiny", "1"))).toString());
        // The trailing isAllAnd=false pair switches to OR, so two exact-name LIKE criteria return
        // both files.
        List<String> l_either = ids(advanced(l_alice, "/alice", append(criterion(0, "D", "displayname", "LIKE", "small" + l_tag + ".txt", "1"),
            criterion(1, "D", "displayname", "LIKE", "large" + l_tag + ".txt", "1"), new String[] { "isAllAnd", "false" })));
        assertEquals(2, l_either.size());

        // a criterion the code refuses comes back as the search error
        assertSearchError(advanced(l_alice, "/alice", criterion(0, "D", "getcontentlength", "GT", "ten", "3")), "NUMBER_NOT_VALID [ten]");
        assertSearchError(advanced(l_alice, "/alice", criterion(0, "D", "getcontentlength", "LT", "-1", "3")), "NEGATIVE_NUMBER_NOT_ALLOWED_FILE_SIZE_SEARCH [-1]");
        assertSearchError(advanced(l_alice, "/alice", criterion(0, "X", "createdby", "EQ", "nobody", "1000")), "USER_DOES_NOT_EXIST_SEARCH [nobody]");
        assertSearchError(advanced(l_alice, "/alice", criterion(0, "D", "creationdate", "GT", "someday", "5")), "DATE_NOT_VALID [someday]");
        assertSearchError(advanced(l_alice, "/alice", criterion(0, "", "", "CONTAINS", "*tiny", "1")), "CONTENT_SEARCH_CANT_START_WITH_WILDCARD");
        // An empty LIKE value is not reported through errormsg; it gives SEARCH_NO_ENTRIES, still
        // typed as searcherror.
        JSONObject l_empty = advanced(l_alice, "/alice", criterion(0, "D", "displayname", "LIKE", "", "1"));
        assertEquals("SEARCH_NO_ENTRIES", l_empty.getString("message"));
        assertEquals("searcherror", l_empty.getString("messageType"));

        // the properties offered: the standard ones, a document class's, one with the asked selection
        assertTrue(l_alice.getWithStk("getsearchproperties.action", "docClassName", "XY_STANDARD_PROPERTIES").body.contains("\"name\":\"Tags\""));
        JSONArray l_contract = new JSONArray(l_alice.getWithStk("getsearchproperties.action", "docClassName", "Contract").body);
        assertEquals("ContractNumber", l_contract.getJSONObject(0).getString("name"));
        // Asking with namespace, name, op and value returns that one property with the selection
        // echoed back, and the value " 5 " comes back trimmed to "5".
        JSONObject l_size = new JSONArray(l_alice.getWithStk("getsearchproperties.action", "namespace", "D", "name", "getcontentlength", "op", "GT", "value", " 5 ").body).getJSONObject(0);
        assertEquals("GT", l_size.getString("selectedOp"));
        assertEquals("5", l_size.getString("selectedValue"));
    }

    @Test
    public void advancedSearchFindsDocumentClassesAndTheirProperties() throws Exception
    {
        WebClient l_admin = login("admin");
        assertEquals("[/records/Finance/Invoices/2024]", ids(advanced(l_admin, "/records",
            criterion(0, "X", "documentclass", "EQ", "XY_RECORD_FOLDER", "1"))).toString());
        assertEquals("[/records/Finance/Invoices/2024]", ids(advanced(l_admin, "/records",
            criterion(0, "C", "XY_RECORD_FOLDER_ID", "LIKEWD", "INV-20", "1"))).toString());
        // UNDEFINEDOP with an empty value, together with ISCOLLECTION, should select folders
        // without a category id: Finance is expected, but Invoices, which the category search
        // below finds by its id, is not.
        List<String> l_noId = ids(advanced(l_admin, "/records", criterion(0, "C", "XY_RECORD_CATEGORY_ID", "UNDEFINEDOP", "", "1"),
            criterion(1, "", "", "ISCOLLECTION", "", "1")));
        assertTrue(l_noId.toString(), l_noId.contains("/records/Finance") && !l_noId.contains("/records/Finance/Invoices"));
    }

    @Test
    public void savedAndLastSearches() throws Exception
    {
        WebClient l_bob = login("bob");
        String l_word = "quince" + System.nanoTime();
        String l_file = upload(l_bob, "/bob", "q" + System.nanoTime() + ".txt", l_word);
        String l_first = "first " + l_word;
        String l_second = "second " + l_word;

        // This plain search becomes the user's last search, which getlastsearchquery returns with
        // its folder and the query as the first criterion.
        l_bob.getWithStk("search.action", "entryName", "/bob", "query", l_word);
        JSONObject l_last = json(l_bob.getWithStk("getlastsearchquery.action"));
        assertEquals("/bob", l_last.getString("from"));
        assertEquals(l_word, l_last.getJSONArray("criterias").getJSONObject(0).getString("value"));
        assertTrue(l_bob.getWithStk("saveSearchDialog.action", "entryName", "/bob").body.contains("name=\"savedSearchName\""));
        // doSaveSearch stores the current last search under the given name; the callback reports
        // success with the name in brackets.
        assertTrue(callback(l_bob.postWithStk("saveSearchDialog!doSaveSearch.action", "entryName", "/bob", "postback", "true", "savedSearchName", l_first))
            .contains("XM_MESSAGE_MANAGE_SEARCH_SAVE_SUCESS [" + l_first + "]"));
        assertTrue(callback(l_bob.postWithStk("saveSearchDialog!doSaveSearch.action", "postback", "true", "savedSearchName", "")).contains("NO_VALUE"));

        // This advanced search replaces the last search, so the second name saves the size
        // criterion while the first keeps the name-or-content query.
        advanced(l_bob, "/bob", criterion(0, "D", "getcontentlength", "LT", "1000", "3"));
        l_bob.postWithStk("saveSearchDialog!doSaveSearch.action", "entryName", "/bob", "postback", "true", "savedSearchName", l_second);
        JSONObject l_saved = json(l_bob.getWithStk("getsavedsearchquery.action", "savedSearchName", l_first));
        assertEquals("NAME_CONTENT_CONTAINS", l_saved.getJSONArray("criterias").getJSONObject(0).getString("op"));
        assertEquals(l_word, l_saved.getJSONArray("criterias").getJSONObject(0).getString("value"));
        assertEquals("getcontentlength", json(l_bob.getWithStk("getsavedsearchquery.action", "savedSearchName", l_second)).getJSONArray("criterias").getJSONObject(0).getString("name"));
        // An unknown saved name gives an empty body, not an error.
        assertEquals("", l_bob.getWithStk("getsavedsearchquery.action", "savedSearchName", "none" + l_word).body.trim());

        // rename: to a name in use is refused, else the search goes by the new name
        assertTrue(l_bob.getWithStk("renameSearchDialog.action", "numFiles", "1", "file0", l_first).body.contains("value=\"" + l_first + "\""));
        assertTrue(callback(l_bob.postWithStk("renameSearchDialog!rename.action", "postback", "true", "numFiles", "1", "file0", l_first, "targetPath", l_second))
            .contains("XM_ERROR_SEARCH_MANAGER_RENAME_DUPLICATE_SEARCH_NAME [" + l_second + "]"));
        assertTrue(callback(l_bob.postWithStk("renameSearchDialog!rename.action", "postback", "true", "numFiles", "1", "file0", l_first, "targetPath", l_first))
            .contains("XM_ERROR_SEARCH_MANAGER_RENAME_SAME_NEW_OLD_SEARCH_NAME"));
        String l_renamed = "renamed " + l_word;
        // The success message sits HTML-escaped inside reloadManageSearchPage, with the old and
        // new names in brackets.
        assertTrue(callback(l_bob.postWithStk("renameSearchDialog!rename.action", "postback", "true", "numFiles", "1", "file0", l_first, "targetPath", l_renamed))
            .contains("reloadManageSearchPage(&quot;XM_MESSAGE_MANAGE_SEARCH_RENAME_SUCESS [" + l_first + ", " + l_renamed + "]&quot;)"));
        assertEquals(l_word, json(l_bob.getWithStk("getsavedsearchquery.action", "savedSearchName", l_renamed)).getJSONArray("criterias").getJSONObject(0).getString("value"));

        String l_list = l_bob.getWithStk("manageSearch.action", "entryName", "/bob").body;
        // Names are matched between > and < so that only a whole cell text counts, not a name that
        // merely contains it.
        assertTrue(l_list.contains(">" + l_renamed + "<") && l_list.contains(">" + l_second + "<") && !l_list.contains(">" + l_first + "<"));
        // Deleting returns the refreshed list, which still shows the other saved search.
        l_list = l_bob.postWithStk("manageSearch!deleteSearchNames.action", "entryName", "/bob", "searchNamesToBeProcessed", l_renamed).body;
        assertTrue(l_list.contains("XM_MESSAGE_MANAGE_SEARCH_DELETE_SUCESS"));
        assertTrue(!l_list.contains(">" + l_renamed + "<") && l_list.contains(">" + l_second + "<"));
        assertFalse(l_bob.getWithStk("manageSearch.action").body.contains(">" + l_renamed + "<"));
        assertTrue(l_file.startsWith("/bob/"));
    }

    @Test
    public void saveSearchResultsWritesTheReportIntoTheChosenFolder() throws Exception
    {
        WebClient l_admin = login("admin");
        String l_word = "medlar" + System.nanoTime();
        String l_file = upload(l_admin, "/admin", "m" + System.nanoTime() + ".txt", l_word);
        l_admin.getWithStk("search.action", "entryName", "/admin", "query", l_word);
        // The dialog offers the entry folder as its default target.
        assertTrue(l_admin.getWithStk("saveSearchResultsDialog.action", "entryName", "/admin").body.contains("name=\"targetPath\" value=\"/admin\""));

        String l_report = "report" + System.nanoTime();
        // The report is built from the last search, here the one for the uploaded word, and the
        // target folder may be given with or without a leading slash.
        assertTrue(callback(saveResults(l_admin, l_report + ".txt", "/alice")).contains("XM_SEARCH_SAVEDRESULTS_SUCCESS"));
        assertTrue(callback(saveResults(l_admin, l_report + ".Htm", "alice")).contains("XM_SEARCH_SAVEDRESULTS_SUCCESS"));
        // the report lists the search's entries
        List<String> l_reports = ids(json(l_admin.getWithStk("search.action", "entryName", "/alice", "query", l_file.substring(7))));
        // The TreeSet sorts the ids; ".Htm.html" comes first because 'H' sorts before 't'.
        assertEquals("[/alice/" + l_report + ".Htm.html, /alice/" + l_report + ".txt.html]", new java.util.TreeSet<String>(l_reports).toString());

        // Refusals come back in the callback: a name already used, a missing parent, a file given
        // as target, a blank file name and a blank target.
        assertTrue(callback(saveResults(l_admin, l_report + ".txt", "/alice")).contains("DUPLICATE_FILE_NAME"));
        assertTrue(callback(saveResults(l_admin, "x.html", "/nowhere" + l_word)).contains("PARENT_FOLDER_DOES_NOT_EXIST"));
        assertTrue(callback(saveResults(l_admin, "x.html", l_file)).contains("XM_ERROR_DESTINATION_FOLDER"));
        assertTrue(callback(saveResults(l_admin, "", "/alice")).contains("NO_VALUE"));
        assertTrue(callback(saveResults(l_admin, "x.html", "")).contains("MUST_SPECIFY_TARGET"));
    }

    @Test
    public void recordsSearchWithCriteriaGroups() throws Exception
    {
        WebClient l_admin = login("admin");
        // The action: field selects which dialog method runs; adding a FILE_SIZE group returns a
        // form whose fields carry the index 0.
        String l_form = l_admin.postWithStk("addRMCriteriaModule.action", "entryName", "/records", "postback", "true", "groupAddType", "FILE_SIZE",
            "action:addRMCriteriaModule!addCriteria", "x").body;
        assertTrue(l_form, l_form.contains("name=\"criteriaReqType0\" value=\"FILE_SIZE\"") && l_form.contains("name=\"criteriaReqOp0\""));

        // the group is checked, then handed to the search as DASL
        String l_invalid = l_admin.postWithStk("addRMCriteriaModule.action", "entryName", "/records", "postback", "true", "criteriaID", "0", "criteriaReqType0", "FILE_SIZE",
            "criteriaReqOp0", "4", "criteriaReqValue0", "big", "criteriaID", "1", "criteriaReqType1", "FILE", "criteriaReqOp1", "3", "criteriaReqValue1", "x",
            "action:addRMCriteriaModule!finish", "x").body;
        assertTrue(l_invalid.contains("RECORD_INVALID_CRITERIA") && l_invalid.contains("RECORD_INVALID_OPERATOR") && !l_invalid.contains("rmSearch.addCriteria"));
        String l_again = l_admin.postWithStk("addRMCriteriaModule.action", "entryName", "/records", "postback", "true", "criteriaID", "0", "criteriaReqType0", "FILE_SIZE",
            "criteriaReqOp0", "4", "criteriaReqValue0", "big", "criteriaID", "1", "criteriaReqType1", "CREATION_DATE", "criteriaReqOp1", "0", "criteriaReqValue1", "1/5/2024",
            "action:addRMCriteriaModule!finish", "x").body;
        // The re-rendered form keeps the values already entered, such as the date typed for
        // criterion 1.
        assertTrue(l_again, l_again.contains("id=\"criteriaReqValue1\" value=\"1/5/2024\""));
        // With every criterion valid, the finish step returns the callback script from which
        // groupDasl extracts the group.
        String l_group = groupDasl(l_admin.postWithStk("addRMCriteriaModule.action", "entryName", "/records", "postback", "true", "groupOperator", "CRITERIA_ALL",
            "criteriaID", "0", "criteriaReqType0", "FILE", "criteriaReqOp0", "2", "criteriaReqValue0", "202",
            "criteriaID", "1", "criteriaReqType1", "CREATION_DATE", "criteriaReqOp1", "0", "criteriaReqValue1", new SimpleDateFormat("M/d/yyyy").format(new Date()),
            "action:addRMCriteriaModule!finish", "x"));

        // The same group finds the dated record folder when searching for folders, but nothing
        // when searching for categories.
        assertEquals("[/records/Finance/Invoices/2024]", ids(rmSearch(l_admin, "forFolders", l_group, "GROUP_AND")).toString());
        assertTrue(ids(rmSearch(l_admin, "forCategory", l_group, "GROUP_AND")).isEmpty());
        // A hand-written group: an and holding an eq on the record category id.
        String l_category = "<D:and xmlns:D=\"DAV:\" xmlns:C=\"http://www.bridelin.com/namespaces/classification/default/\">"
            + "<D:eq><D:prop><C:XY_RECORD_CATEGORY_ID/></D:prop><D:literal>FIN-INV</D:literal></D:eq></D:and>";
        assertEquals("[/records/Finance/Invoices]", ids(rmSearch(l_admin, "forEverything", l_category, "GROUP_AND")).toString());

        // the records search is the last search, read back as a records query
        JSONObject l_last = json(l_admin.getWithStk("getlastsearchquery.action"));
        assertTrue(l_last.getBoolean("isRMSearch"));
        assertEquals("/records", l_last.getString("from"));
        assertTrue(l_last.getJSONArray("groups").getJSONObject(0).getString("data").contains("XY_RECORD_CATEGORY_ID"));
    }

    // ------------------------------------------------------------------ helpers

    private static WebClient login(String p_user) throws Exception
    {
        WebClient l_client = new WebClient();
        // Each test account's password equals its name.
        l_client.login(p_user, p_user);
        return l_client;
    }

    /** Uploads through the upload action; returns the new entry's name. */
    private static String upload(WebClient p_client, String p_folder, String p_name, String p_content) throws Exception
    {
        // Folder and stk go into the URL, and the file is sent as the upload body.
        String l_body = p_client.upload("multipleUpload!doUpload.action?entryName=" + p_folder + "&stk=" + p_client.getStk(), p_name,
            p_content.getBytes(StandardCharsets.UTF_8)).body;
        String l_entry = p_folder + "/" + p_name;
        // The upload page must list the new entry followed by a space; the space stops a longer
        // name sharing the same prefix from counting.
        assertTrue(l_body, l_body.contains("<li>" + l_entry + " "));
        return l_entry;
    }

    private static String[] criterion(int p_i, String p_namespace, String p_name, String p_op, String p_value, String p_datatype)
    {
        // For example, criterion(1, "D", "getcontentlength", "GT", "10", "3") yields the pairs
        // criterias[1].namespace=D through criterias[1].datatype=3, plus an empty
        // criterias[1].unit.
        String l_c = "criterias[" + p_i + "].";
        return new String[] { l_c + "namespace", p_namespace, l_c + "name", p_name, l_c + "op", p_op, l_c + "value", p_value, l_c + "datatype", p_datatype,
            l_c + "unit", "" };
    }

    private static String[] append(String[]... p_parts)
    {
        List<String> l_all = new ArrayList<String>();
        // Parts are joined in order; since each part holds name and value pairs, the result stays
        // paired.
        for (String[] l_part : p_parts)
            for (String l_s : l_part)
                l_all.add(l_s);
        return l_all.toArray(new String[l_all.size()]);
    }

    private static JSONObject advanced(WebClient p_client, String p_from, String[]... p_criteria) throws Exception
    {
        // The entryName pair comes first, followed by every criterion's pairs.
        return json(p_client.postWithStk("doadvancedsearch.action", append(new String[] { "entryName", p_from }, append(p_criteria))));
    }

    private static JSONObject rmSearch(WebClient p_client, String p_for, String p_group, String p_operator) throws Exception
    {
        // Group 0 and operator 0 point the action at queryGroupValue0 and queryGroupOper0; the
        // search always starts from /records.
        return json(p_client.postWithStk("rmAdvSearch.action", "entryName", "/records", "searchIn", "/records", "searchFor", p_for,
            "groupID", "0", "operatorID", "0", "queryGroupValue0", p_group, "queryGroupOper0", p_operator));
    }

    private static WebClient.Response saveResults(WebClient p_client, String p_fileName, String p_target) throws Exception
    {
        return p_client.postWithStk("saveSearchResultsDialog!doSaveSearchResults.action", "entryName", "/admin", "postback", "true",
            "fileName", p_fileName, "targetPath", p_target);
    }

    private static void assertSearchError(JSONObject p_res, String p_message) throws Exception
    {
        assertEquals(p_message, p_res.getString("errormsg"));
        assertEquals("searcherror", p_res.getString("messageType"));
    }

    private static JSONObject json(WebClient.Response p_res) throws Exception
    {
        // The status is checked before parsing, with the body as the message, so a failed request
        // shows the page rather than a JSON parse error.
        assertEquals(p_res.body, 200, p_res.status);
        return new JSONObject(p_res.body);
    }

    private static List<String> ids(JSONObject p_grid) throws Exception
    {
        List<String> l_ids = new ArrayList<String>();
        // optJSONArray gives null when there are no rows, and the loop condition turns that into
        // an empty list.
        JSONArray l_rows = p_grid.optJSONArray("rows");
        for (int i = 0; l_rows != null && i < l_rows.length(); i++)
        {
            l_ids.add(l_rows.getJSONObject(i).getString("id"));
        }
        return l_ids;
    }

    /** The script a dialog hands back to the page. */
    private static String callback(WebClient.Response p_res)
    {
        // (?s) lets the dot cross line breaks, and the reluctant group stops at the first closing
        // pre tag.
        Matcher l_m = Pattern.compile("(?s)<pre id=\"callback\">(.*?)</pre>").matcher(p_res.body);
        assertTrue(p_res.body, l_m.find());
        return l_m.group(1);
    }

    /** The DASL of the criteria group that the records criteria dialog hands to the search. */
    private static String groupDasl(WebClient.Response p_res) throws Exception
    {
        // The script is stored HTML-escaped, so it is unescaped first; the greedy group then takes
        // the whole object between addCriteria( and ");this.hide", and its data field holds the
        // DASL.
        String l_script = WebClient.unescape(callback(p_res));
        Matcher l_m = Pattern.compile("(?s)addCriteria\\((\\{.*\\})\\);this\\.hide").matcher(l_script);
        assertTrue(l_script, l_m.find());
        return new JSONObject(l_m.group(1)).getString("data");
    }
}
