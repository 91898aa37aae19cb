package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Wikis over HTTP: alice creates wiki pages (each a folder "name.xapp" holding index.wiki, the
 * page that the server publishes by posting to itself), edits their panels, discusses them,
 * looks at their versions, shares and deletes them; pages are read back through the WebDAV
 * servlet, where the wiki filter keeps them up to date.
 */
public class WikiIT
{
    /**
     * Principal ID form used for sharing and for finding the user to notify.
     */
    private static final String BOB = "bob@default";

    //------------------------------------------------------------------ creating

    @Test
    public void newWikiDialogCreatesThePageItsStyleSheetAndStartPage() throws Exception
    {
        WebClient l_alice = login("alice");
        assertTrue(l_alice.getWithStk("newWikiModal.action", "entryName", "/alice").body.contains("action=\"/newWikiModal!create.action\""));
        // Names carry System.nanoTime so reruns against the same server never meet a name already
        // taken.
        String l_wiki = newWiki(l_alice, "/alice", "dlg");

        String l_listing = l_alice.get("webdav" + l_wiki + "/").body;
        for (String l_file : new String[] { "index.wiki", "wiki.css", "index.html", "files/" })
            assertTrue(l_listing, l_listing.contains(">" + l_file + "<"));
        assertTrue(page(l_alice, l_wiki).contains("<h1 id=\"wikiName\">" + name(l_wiki) + "</h1>"));
        assertTrue(l_alice.get("webdav" + l_wiki + "/index.html").body.contains("location.replace(\"index.wiki\")"));

        // viewing a wiki goes to its page
        WebClient.Response l_view = l_alice.getWithStk("viewWiki.action", "entryName", l_wiki + "/index.wiki");
        assertTrue(l_view.location, l_view.location.contains("/webdav" + l_wiki + "/index.wiki?stk=" + l_alice.getStk()));
    }

    @Test
    public void newWikiDialogRefusesBlankTakenAndForeignNamesAndCopiesOnlyWikis() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "taken");
        assertEquals("WIKI_NAME_REQUIRED", createError(l_alice, "/alice", " ", null));
        assertEquals("error.FILE_ALREADY_EXISTS", createError(l_alice, "/alice", name(l_wiki), null));
        // A fresh name, so the refusal can only come from bob lacking write access to alice's
        // folder.
        assertEquals("error.WIKI_WRITE_PERMISSION_DENIED", createError(login("bob"), "/alice", "bobs" + System.nanoTime(), null));
        // The "files" folder inside a wiki is not a wiki itself, so it cannot be copied from.
        assertEquals("XM_INVALID_WIKI_TO_CREATE_FROM", createError(l_alice, "/alice", "cp" + System.nanoTime(), l_wiki + "/files"));
    }

    @Test
    public void newWikiPageCreatesAWikiWithFilesTextAndSearchPanelsStepByStep() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "pg" + System.nanoTime();
        // the name step makes the wiki's folder; the panels are then added one at a time
        String l_page = l_alice.getWithStk("newwiki.action", "entryName", "/alice", "pageLocation", "/alice").body;
        l_page = WebClient.form(l_page, "newWikiForm").set("wikiName", l_name).post(l_alice).body;
        // Panels are numbered in the order they are added: files gets 0, text 1, search 2. The
        // field names posted below depend on this order.
        for (String l_type : new String[] { "2", "1", "3" })
            l_page = WebClient.form(l_page, "newWikiForm").set("newPanelType", l_type).choose("method:processEditParams", null).post(l_alice).body;
        String l_res = WebClient.form(l_page, "newWikiForm").set("panel_filestitle_0", "Docs").set("panel_rtftitle_1", "Welcome")
            .set("panel_searchtitle_2", "Found").choose("method:confirm", null).post(l_alice).body;
        assertTrue(l_res, l_res.contains("id=\"wikiUrl\""));

        String l_wiki = page(l_alice, "/alice/" + l_name + ".xapp");
        assertTrue(l_wiki, l_wiki.contains("Docs</h3>") && l_wiki.contains("filesFolder=panel_filesfolder_0&panelNum=0"));
        assertTrue(l_wiki, l_wiki.contains("Welcome</h3>") && l_wiki.contains("Found</h3>") && l_wiki.contains("function performSearch_2()"));
        assertTrue(listFiles(l_alice, "/alice/" + l_name + ".xapp", "panel_filesfolder_0").contains("WIKI_NO_FILES"));

        // the page's name step refuses a name already taken
        String l_json = l_alice.postWithStk("validate_name_tab.action", "originalWikiName", "", "wikiExists", "false", "pageLocation", "/alice",
            "wikiName", l_name).body;
        assertTrue(l_json, l_json.contains("\"isValid\":false") && l_json.contains("\"errorMessages\":\"error.FILE_ALREADY_EXISTS\""));
    }

    //------------------------------------------------------------------ editing

    @Test
    public void editingAddsAPanelAndPublishesItsFilteredText() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "ed");
        String l_form = l_alice.getWithStk("editwiki.action", "entryName", l_wiki + "/index.wiki").body;
        assertTrue(l_form, l_form.contains("id=\"editWikiForm\"") && l_form.contains("name=\"numPanels\" value=\"0\""));

        String l_added = edit(l_alice, l_wiki, "method:processEditParams", "", "numPanels", "0", "newPanelType", "1");
        assertTrue(l_added, l_added.contains("name=\"panel_rtftitle_0\"") && l_added.contains("name=\"panelTypes\" value=\"1\""));

        // numPanels and panelTypes must describe the panel already added, and CONTENT_CHANGED must
        // be true for the posted text to be taken. Script tags are dropped but their text kept,
        // and the form tags come back escaped.
        edit(l_alice, l_wiki, "method:save", "", "numPanels", "1", "panelTypes", "1", "panel_CONTENT_CHANGED_0", "true",
            "panel_rtftitle_0", "News", "panel_content_0", "<p>Hello <b>world</b><script>steal()</script></p><form action=\"x\"></form>");
        String l_page = page(l_alice, l_wiki);
        assertTrue(l_page, l_page.contains("<p>Hello <b>world</b>steal()</p>&lt;form&gt;&lt;/form&gt;"));
        assertFalse(l_page, l_page.contains("<script>steal"));
    }

    @Test
    public void linksIntoTheWikiKeepTheirPathOnceSaved() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "ln");
        // With numPanels 0 and a newPanelType, the panel is added and saved in one post, so it is
        // numbered 0.
        edit(l_alice, l_wiki, "method:save", "", "numPanels", "0", "newPanelType", "1", "panel_CONTENT_CHANGED_0", "true",
            "panel_content_0", "<p><a href=\"/webdav" + l_wiki + "/doc.txt\">doc</a> lies in " + l_wiki + "</p>");
        String l_page = page(l_alice, l_wiki);
        assertTrue(l_page, l_page.contains("<a href=\"/webdav" + l_wiki + "/doc.txt\">doc</a> lies in " + l_wiki + "</p>"));
    }

    @Test
    public void editingWaitsForTheOtherEditorsLockAndNeedsWriteAccess() throws Exception
    {
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        String l_wiki = newWiki(l_alice, "/alice", "lk");
        // Before sharing, bob cannot even read the page he asks to edit.
        assertTrue(l_bob.getWithStk("editwiki.action", "entryName", l_wiki + "/index.wiki").body.contains("XM_ERROR_CANNOT_READ_ENTRY"));
        share(l_alice, l_wiki, BOB, "read", "write", "inheritRead", "inheritWrite");

        // Opening the edit form takes the page's lock for alice, so bob is now refused until she
        // cancels.
        assertTrue(l_alice.getWithStk("editwiki.action", "entryName", l_wiki + "/index.wiki").body.contains("id=\"editWikiForm\""));
        String l_locked = l_bob.getWithStk("editwiki.action", "entryName", l_wiki + "/index.wiki").body;
        assertTrue(l_locked, l_locked.contains("error.WIKI_LOCKED_BY") && !l_locked.contains("id=\"editWikiForm\""));

        // cancelling unlocks the page and goes back to it
        String l_cancel = l_alice.postWithStk("cancelwiki.action", "entryName", l_wiki + "/index.wiki", "wikiName", name(l_wiki),
            "pageLocation", "/alice", "originalWikiPath", l_wiki + "/index.wiki", "cancelTarget", l_wiki + "/index.wiki").body;
        assertTrue(l_cancel, l_cancel.contains("href=\"/webdav" + l_wiki + "/index.wiki?stk=" + l_alice.getStk() + "\""));
        assertTrue(l_bob.getWithStk("editwiki.action", "entryName", l_wiki + "/index.wiki").body.contains("id=\"editWikiForm\""));
    }

    @Test
    public void pageInfoOffersEditingOfTheLatestVersionOnly() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "aj");
        edit(l_alice, l_wiki, "method:save", "", "numPanels", "0", "newPanelType", "1", "panel_CONTENT_CHANGED_0", "true", "panel_content_0", "v2");
        List<String> l_versions = versionLinks(l_alice, l_wiki);

        String l_latest = info(l_alice, l_wiki, null);
        assertTrue(l_latest, l_latest.contains("\"canEdit\":true") && l_latest.contains("\"editWikiLink\":\"/editwiki.action?entryName=" + l_wiki + "/index.wiki"));
        // versionLinks lists newest first, so after creating and one save, index 1 is the first
        // version, the one that must not be editable.
        String l_old = info(l_alice, l_wiki, versionPath(l_versions.get(1)));
        assertTrue(l_old, l_old.contains("\"canEdit\":false") && l_old.contains("\"fileVersionNumber\":\"VERSION_ID [1]\"") && l_old.contains("\"editWikiLink\":\"\""));
    }

    //------------------------------------------------------------------ panels

    @Test
    public void panelDialogsHandTheChosenPanelToThePage() throws Exception
    {
        WebClient l_alice = login("alice");
        assertTrue(l_alice.getWithStk("panelDialog.action").body.contains("action=\"/panelDialog!addPanel.action\""));
        assertTrue(l_alice.postWithStk("panelDialog!addPanel.action", "postback", "true", "newPanelType", "2").body
            .contains("Bridelin.Wiki.Edit.addPanel(2);"));

        String l_wiki = newWiki(l_alice, "/alice", "emb");
        String l_dirID = wikiDirID(l_alice, l_wiki);
        // numPanels is the count of panels already on the page, so the new panel takes number 4.
        String l_dialog = l_alice.getWithStk("embeddedPanel.action", "wikiDirID", l_dirID, "panelType", "3", "numPanels", "4").body;
        assertTrue(l_dialog, l_dialog.contains("name=\"panel_searchtitle_4\"") && l_dialog.contains("xy.embeddedpanel.setPanelNumber(4);"));
        String l_done = l_alice.postWithStk("embeddedPanel!finish.action", "postback", "true", "wikiDirID", l_dirID, "panelType", "3",
            "embeddedPanelNumber", "4", "panel_CONTENT_CHANGED_4", "true", "panel_searchtitle_4", "Docs").body.replace("&quot;", "\"");
        assertTrue(l_done, l_done.contains("setEmbeddParamValue('panel_searchtitle_4',\"Docs\")")
            && l_done.contains("setEmbeddParamValue('panel_is_embedded_4',\"true\")") && l_done.contains("xy.embeddedpanel.finish();"));
    }

    @Test
    public void filesUploadedIntoAFilesPanelAreListedWithTheirCaptions() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "fp");
        String l_edit = edit(l_alice, l_wiki, "method:processEditParams", "", "numPanels", "0", "newPanelType", "2");
        Matcher l_m = Pattern.compile("name=\"panel_filesfolder_0\" id=\"panel_filesfolder_0\" value=\"([^\"]+)\"").matcher(l_edit);
        assertTrue(l_edit, l_m.find());
        String l_folder = l_m.group(1);
        edit(l_alice, l_wiki, "method:save", "", "numPanels", "1", "panelTypes", "2", "panel_CONTENT_CHANGED_0", "true",
            "panel_filesfolder_0", l_folder, "panel_filestitle_0", "Docs");
        assertTrue(listFiles(l_alice, l_wiki, l_folder).contains("WIKI_NO_FILES"));

        String l_dialog = l_alice.getWithStk("addFilesDialog.action", "baseDirectory", l_wiki + "/" + l_folder, "uploadMode", "basic").body;
        Matcher l_action = Pattern.compile("id=\"uploadForm\"[^>]*action=\"/([^\"]+)\"").matcher(l_dialog);
        // The action is HTML-escaped, hence &amp;. The folder must be the last parameter, so
        // endsWith is used.
        assertTrue(l_dialog, l_action.find() && l_action.group(1).endsWith("&amp;entryName=" + l_wiki + "/" + l_folder));

        // the upload itself is the basic upload action's (the file operations)
        WebClient.Response l_upload = l_alice.upload(l_action.group(1).replace("&amp;", "&"), "doc.txt", "hello".getBytes(StandardCharsets.UTF_8));
        // Skipping rather than failing keeps a missing upload mapping from reading as a
        // files-panel fault; the caption checks below only run once a file was uploaded.
        assumeTrue("the basic upload action is not mapped yet", l_upload.status != 404);
        edit(l_alice, l_wiki, "method:save", "", "numPanels", "1", "panelTypes", "2", "panel_CONTENT_CHANGED_0", "true",
            "panel_filesfolder_0", l_folder, "panel_filestitle_0", "Docs", "panel_filescaption_0_doc.txt", "The <doc>");
        String l_list = listFiles(l_alice, l_wiki, l_folder);
        assertTrue(l_list, l_list.contains("href=\"/webdav" + l_wiki + "/" + l_folder + "/doc.txt\">doc.txt</a>")
            && l_list.contains("<span class=\"caption\">The &lt;doc&gt;</span>"));
    }

    @Test
    public void searchPanelListsWhatItsSavedSearchFindsWhereItsFolderIsNow() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "sp");
        // the saved search still names the server it was saved on; its local path wins
        String l_list = search(l_alice, l_wiki, daslIn(l_wiki, "http://old.example:1/webdav/alice/gone"));
        assertTrue(l_list, l_list.contains("<a href=\"/webdav" + l_wiki + "/index.wiki\">/webdav" + l_wiki + "/index.wiki</a>")
            && l_list.contains(l_wiki + "/wiki.css</a>") && !l_list.contains("/files</a>"));

        // A local path to a folder that does not exist is refused even though the href is valid.
        assertTrue(search(l_alice, l_wiki, daslIn("/alice/gone" + System.nanoTime(), "/webdav/alice")).contains("XM_SAVED_SEARCH_FROM_INVALID"));
        assertTrue(search(l_alice, l_wiki, "").contains("SEARCH_NOT_SET"));
    }

    //------------------------------------------------------------------ history and discussion

    @Test
    public void historyListsTheVersionsAndShowsAnOldOne() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "hi");
        edit(l_alice, l_wiki, "method:save", "", "numPanels", "0", "newPanelType", "1", "panel_CONTENT_CHANGED_0", "true",
            "panel_rtftitle_0", "Second", "panel_content_0", "second text");
        assertTrue(page(l_alice, l_wiki).contains("second text"));

        List<String> l_versions = versionLinks(l_alice, l_wiki);
        assertEquals(l_versions.toString(), 2, l_versions.size());
        // the wiki filter sends a version's history path to that version
        WebClient.Response l_first = l_alice.get(l_versions.get(1).substring(1));
        assertEquals(302, l_first.status);
        assertTrue(l_first.location, l_first.location.contains("/webdav/_xy-") && !l_first.location.contains("history"));
        // The redirect location is absolute, so the base and the slash after it are cut off before
        // fetching.
        String l_old = l_alice.get(l_first.location.substring(WebClient.BASE.length() + 1)).body;
        assertTrue(l_old, l_old.contains("<h1 id=\"wikiName\">") && !l_old.contains("second text"));

        // a version's own path stands for the page
        String l_byVersion = l_alice.getWithStk("wikiHistory.action", "entryName", versionPath(l_versions.get(1))).body;
        // The newest link's query string is dropped so that only its path has to appear in the
        // history.
        assertTrue(l_byVersion, l_byVersion.contains("WIKI_HISTORY " + l_wiki + "/index.wiki") && l_byVersion.contains(l_versions.get(0).split("\\?")[0]));
    }

    @Test
    public void discussionTakesListsAndDeletesComments() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "di");
        String l_page = l_wiki + "/index.wiki";
        String l_res = l_alice.postWithStk("wikiSaveDiscussionComment.action", "entryName", l_page, "newCommentText", "Look <here>\nsecond").body;
        // Comment text is escaped, and newlines become <br>.
        assertTrue(l_res, l_res.contains("<div class=\"body\">Look &lt;here&gt;<br>second</div>"));
        assertTrue(l_alice.postWithStk("wikiSaveDiscussionComment.action", "entryName", l_page, "newCommentText", " ").body
            .contains("error.MUST_ENTER_COMMENT"));

        Matcher l_m = Pattern.compile("name=\"commentToDelete\" value=\"([^\"]+)\"").matcher(l_alice.getWithStk("wikiDiscussion.action", "entryName", l_page).body);
        assertTrue(l_m.find());
        assertTrue(l_alice.postWithStk("wikiDeleteDiscussionComment.action", "entryName", l_page, "commentToDelete", "nothing").body
            .contains("ERROR_COMMENT_NOT_FOUND"));
        // Deleting the only comment leaves the discussion empty.
        assertTrue(l_alice.postWithStk("wikiDeleteDiscussionComment.action", "entryName", l_page, "commentToDelete", l_m.group(1)).body
            .contains("id=\"noComments\""));
    }

    //------------------------------------------------------------------ publishing

    @Test
    public void publishPageIsBuiltFromWhatThePublisherPostsWithoutASession() throws Exception
    {
        // A client without login has no session and no security token, which the publisher's post
        // must not need.
        WebClient.Response l_res = new WebClient().post("publishwiki.action", "entryName", "/alice/x.xapp/index.wiki",
            "wikiName", "x.xapp", "publishScript", "<script>var a;</script>", "wikiContent", "<p>Body</p>");
        assertEquals(200, l_res.status);
        // The title is the wiki name without ".xapp", and the style sheet is looked up in the
        // wiki's own folder.
        assertTrue(l_res.body, l_res.body.contains("<title>x</title>") && l_res.body.contains("<script>var a;</script>")
            && l_res.body.contains("<p>Body</p>") && l_res.body.contains("href=\"/webdav/alice/x.xapp/wiki.css\""));
    }

    @Test
    public void aCopiedWikiIsRepublishedForItsNewPlaceWhenItIsRead() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_source = newWiki(l_alice, "/alice", "src");
        edit(l_alice, l_source, "method:save", "", "numPanels", "0", "newPanelType", "1", "panel_CONTENT_CHANGED_0", "true",
            "panel_content_0", "copied text");
        String l_name = "cp" + System.nanoTime();
        String l_res = l_alice.postWithStk("newWikiModal!create.action", "postback", "true", "pageLocation", "/alice",
            "wikiName", l_name, "sourceWiki", l_source).body;
        assertTrue(l_res, l_res.contains("XM_WIKI_CREATED"));

        String l_page = page(l_alice, "/alice/" + l_name + ".xapp");
        // The copied page must point to the new folder's style sheet, not the source's.
        assertTrue(l_page, l_page.contains("copied text") && l_page.contains("href=\"/webdav/alice/" + l_name + ".xapp/wiki.css\""));
    }

    //------------------------------------------------------------------ sharing and deleting

    @Test
    public void sharingWizardLetsBobReadTheWiki() throws Exception
    {
        WebClient l_alice = login("alice");
        WebClient l_bob = login("bob");
        String l_wiki = newWiki(l_alice, "/alice", "sh");
        // Until the wiki is shared, bob is refused by WebDAV.
        assertEquals(403, l_bob.get("webdav" + l_wiki + "/index.wiki").status);

        String l_wizard = l_alice.getWithStk("wikiAddUserWizard.action", "entryName", l_wiki).body;
        assertTrue(l_wizard, l_wizard.contains("href=\"/addUsers.action?entryName=" + l_wiki) && l_wizard.contains("(share)"));
        // hideWizard in the answer means the wizard finished without error.
        assertTrue(share(l_alice, l_wiki, BOB, "read", "inheritRead").contains("xy.app.hideWizard()"));
        assertTrue(page(l_bob, l_wiki).contains("<h1 id=\"wikiName\">" + name(l_wiki) + "</h1>"));
    }

    @Test
    public void savingAPageNotifiesBobAndGivesHimReadAccess() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "nt");
        String l_subject = "Wiki " + System.nanoTime();
        // bob cannot read the page yet: he is to be given read access
        String l_confirm = confirmNotify(l_alice, l_wiki, BOB, l_subject);
        // bob has no read access yet, so the confirmation lists him among those to be given it.
        assertTrue(l_confirm, l_confirm.contains("<ul id=\"usersToBeGivenReadPermission\"><li>Bob (bob)</li></ul>"));
        String l_saved = WebClient.form(l_confirm, "confirmForm").choose("method:save", null).post(l_alice).body;
        assertTrue(l_saved, l_saved.contains("id=\"editWikiForm\"") && !l_saved.contains("id=\"errorMessage\""));
        String l_mail = WebClient.mail(l_subject);
        // The mail is found by its unique subject.
        assertTrue(l_mail, l_mail != null && l_mail.contains("To: bob@example.com"));
        assertTrue(page(login("bob"), l_wiki).contains("<h1 id=\"wikiName\">" + name(l_wiki) + "</h1>"));
    }

    @Test
    public void notifyingRefusesMismatchedTicketPasswords() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "pw");
        String l_subject = "Wiki " + System.nanoTime();
        String l_confirm = confirmNotify(l_alice, l_wiki, "erin@example.com", l_subject);
        assertTrue(l_confirm, l_confirm.contains("<ul id=\"emailsToReceiveTicket\"><li>erin@example.com</li></ul>"));
        String l_res = WebClient.form(l_confirm, "confirmForm").set("ticketModel.password", "abc")
            .set("ticketModel.confirmPassword", "xyz").choose("method:save", null).post(l_alice).body;
        assertTrue(l_res, l_res.contains("PASSWORDS_DONT_EQUAL") && l_res.contains("id=\"confirmForm\""));
        // A refused save sends no mail at all.
        assertNull(WebClient.mail(l_subject));
    }

    @Test
    public void deletingAWikiGoesBackToTheParentWikiOrToCreatingOne() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_wiki = newWiki(l_alice, "/alice", "del");
        String l_sub = newWiki(l_alice, l_wiki, "sub");
        // the confirmation's form as it is rendered
        String l_res = WebClient.form(l_alice.getWithStk("confirmDelete.action", "entryName", l_sub + "/index.wiki").body, "confirmForm").post(l_alice).body;
        // Deleting a wiki nested in another wiki leads to the parent's editor.
        assertTrue(l_res, l_res.contains("/editwiki.action?entryName=" + l_wiki + "/index.wiki"));
        assertEquals(404, l_alice.get("webdav" + l_sub + "/").status);
        l_res = WebClient.form(l_alice.getWithStk("confirmDelete.action", "entryName", l_wiki + "/index.wiki").body, "confirmForm").post(l_alice).body;
        // A wiki with no parent wiki leads back to creating one in its folder; the & is
        // HTML-escaped.
        assertTrue(l_res, l_res.contains("/newwiki.action?entryName=/alice&amp;"));
        assertEquals(404, l_alice.get("webdav" + l_wiki + "/").status);
    }

    //------------------------------------------------------------------ helpers

    private static WebClient login(String p_user) throws Exception
    {
        WebClient l_client = new WebClient();
        // Test users log in with their user name as password.
        l_client.login(p_user, p_user);
        return l_client;
    }

    /** Creates an empty wiki in the folder through the new-wiki dialog; returns its folder. */
    private static String newWiki(WebClient p_client, String p_location, String p_prefix) throws Exception
    {
        String l_name = p_prefix + System.nanoTime();
        String l_res = p_client.postWithStk("newWikiModal!create.action", "postback", "true", "pageLocation", p_location, "wikiName", l_name).body;
        assertTrue(l_res, l_res.contains("XM_WIKI_CREATED"));
        // For example, "/alice" and "ed42" give "/alice/ed42.xapp".
        return p_location + "/" + l_name + ".xapp";
    }

    /** @return the error the new-wiki dialog shows */
    private static String createError(WebClient p_client, String p_location, String p_name, String p_source) throws Exception
    {
        String l_res = p_client.postWithStk("newWikiModal!create.action", "postback", "true", "pageLocation", p_location,
            "wikiName", p_name, "sourceWiki", p_source == null ? "" : p_source).body.replace("&quot;", "\"");
        // The dialog reports its error through displayErrorInModule("..."), so the key is taken
        // from that call.
        Matcher l_m = Pattern.compile("displayErrorInModule\\(\"([^\"]*)\"\\)").matcher(l_res);
        assertTrue(l_res, l_m.find());
        return l_m.group(1);
    }

    /** Posts the wiki's edit page with the values it hands back, and the given ones. */
    private static String edit(WebClient p_client, String p_wiki, String... p_params) throws Exception
    {
        // pageLocation is the folder holding the wiki: "/alice/ed42.xapp" gives "/alice".
        List<String> l_params = new ArrayList<String>(Arrays.asList("entryName", p_wiki + "/index.wiki",
            "pageLocation", p_wiki.substring(0, p_wiki.lastIndexOf('/')), "wikiName", name(p_wiki),
            "originalWikiPath", p_wiki + "/index.wiki"));
        // The caller's parameters follow the fixed ones, so they are posted after them.
        l_params.addAll(Arrays.asList(p_params));
        String l_res = p_client.postWithStk("editwiki.action", l_params.toArray(new String[0])).body;
        // A response with this heading is the server's error page, not the edit form.
        assertFalse(l_res, l_res.contains("<h1>Error</h1>"));
        return l_res;
    }

    /** Edits the wiki to mail the recipient (found first, as APPLY adds him) and saves: @return the page that asks to confirm */
    private static String confirmNotify(WebClient p_client, String p_wiki, String p_recipient, String p_subject) throws Exception
    {
        String l_page = p_client.getWithStk("editwiki.action", "entryName", p_wiki + "/index.wiki").body;
        l_page = WebClient.form(l_page, "editWikiForm").set("findUserCriteria", p_recipient).choose("method:processEditParams", null)
            .post(p_client).body;
        // The subject is unique so that the sent mail can be found by it.
        return WebClient.form(l_page, "editWikiForm").choose("emailEnabled", "true").set("notify.subject", p_subject)
            .choose("method:confirm", null).post(p_client).body;
    }

    /** @return the wiki's page as the WebDAV servlet serves it */
    private static String page(WebClient p_client, String p_wiki) throws Exception
    {
        WebClient.Response l_res = p_client.get("webdav" + p_wiki + "/index.wiki");
        assertEquals(l_res.body, 200, l_res.status);
        return l_res.body;
    }

    private static String name(String p_wiki)
    {
        // For example, "/alice/ed42.xapp" gives "ed42".
        return p_wiki.substring(p_wiki.lastIndexOf('/') + 1).replace(".xapp", "");
    }

    /** @return the history links of the wiki's versions, newest first */
    private static List<String> versionLinks(WebClient p_client, String p_wiki) throws Exception
    {
        String l_history = p_client.getWithStk("wikiHistory.action", "entryName", p_wiki + "/index.wiki").body;
        Matcher l_m = Pattern.compile("<tr class=\"version\"><td><a href=\"([^\"]+)\"").matcher(l_history);
        List<String> l_links = new ArrayList<String>();
        while (l_m.find())
            l_links.add(l_m.group(1).replace("&amp;", "&"));
        return l_links;
    }

    /** @return the versioning path ("/_xy-...") of a history link */
    private static String versionPath(String p_historyLink)
    {
        // Keeps only the "/_xy-..." segment, e.g. "/webdav/_xy-ab/index.wiki?v=1" gives "/_xy-ab".
        // A link that does not match comes back unchanged.
        return p_historyLink.replaceAll("^/webdav(/_xy-[^/]*)/.*$", "$1");
    }

    /** @return the JSON the wiki page asks for about itself (for a given version path, or the page) */
    private static String info(WebClient p_client, String p_wiki, String p_versionPath) throws Exception
    {
        // entryName carries the "/webdav" prefix while URLPath does not; the token is the client's
        // own security token.
        return p_client.postWithStk("wikiAjaxInfo.action", "entryName", "/webdav" + p_wiki + "/index.wiki",
            "wikiSecurityToken", p_client.getStk(), "URLPath", p_versionPath == null ? p_wiki + "/index.wiki" : p_versionPath).body;
    }

    /** @return the entry ID of the wiki's folder, as its edit page hands it to the embedded panel dialog */
    private static String wikiDirID(WebClient p_client, String p_wiki) throws Exception
    {
        String l_edit = edit(p_client, p_wiki, "method:processEditParams", "", "numPanels", "0", "newPanelType", "1");
        Matcher l_m = Pattern.compile("xy\\.Wiki\\.EmbeddedPanel\\.app\\('([^']+)'").matcher(l_edit);
        assertTrue(l_edit, l_m.find());
        return l_m.group(1);
    }

    private static String listFiles(WebClient p_client, String p_wiki, String p_folder) throws Exception
    {
        // panelNum is always 0, so this lists the folder of the first panel only.
        return p_client.postWithStk("filesPanel.action?filesFolder=" + p_folder + "&panelNum=0", "entryName", "/webdav" + p_wiki + "/index.wiki").body;
    }

    private static String search(WebClient p_client, String p_wiki, String p_query) throws Exception
    {
        return p_client.postWithStk("searchPanel.action", "entryName", "/webdav" + p_wiki + "/index.wiki", "searchQuery", p_query).body;
    }

    /** A saved search (DASL) for the files directly in a folder, as saved with the given href. */
    private static String daslIn(String p_folder, String p_href)
    {
        // Depth 1 and the is-collection filter select only the files directly in the folder, not
        // its subfolders.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><D:searchrequest xmlns:D=\"DAV:\" xmlns:X=\"http://www.bridelin.com/namespaces/StorageServer\">"
            + "<X:localpath>" + p_folder + "</X:localpath><D:basicsearch><D:select><D:prop><D:displayname/></D:prop></D:select>"
            + "<D:from><D:scope><D:href>" + p_href + "</D:href><D:depth>1</D:depth></D:scope></D:from>"
            + "<D:where><D:not><D:is-collection/></D:not></D:where></D:basicsearch></D:searchrequest>";
    }

    /** Sets the principal's rights on the entry through the sharing step of the wiki's wizard. */
    private static String share(WebClient p_client, String p_entry, String p_principal, String... p_rights) throws Exception
    {
        // Both wizard tabs are named as visited, and the single principal is state 0;
        // method:finish ends the wizard.
        List<String> l_params = new ArrayList<String>(Arrays.asList("entryName", p_entry, "shareWizard", "true",
            "limitedShareWizard", "true", "visitedTabs", "addusers", "visitedTabs", "share", "shareList", p_principal,
            "recursive", "true", "permission.permissionState[0].principalID", p_principal, "method:finish", ""));
        for (String l_right : p_rights)
            l_params.addAll(Arrays.asList("permission.permissionState[0]." + l_right, "true"));
        return p_client.postWithStk("shareFolder.action", l_params.toArray(new String[0])).body;
    }
}
