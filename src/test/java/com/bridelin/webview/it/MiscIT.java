/*
 * Integration tests that drive the running web application over HTTP through WebClient, each
 * logging in as alice or bob and checking the returned HTML, JSON, redirects and headers. Most
 * tests first upload a file with a nanoTime-based name and then reach it through its shared link,
 * which the sharedLink helper scrapes from the entry's link tab. The find and relative helpers
 * turn scraped absolute URLs into paths that the client resolves against WebClient.BASE. The
 * aggregator test changes the modification time of a stylesheet on disk through a relative path,
 * so it relies on the tests running from the module root.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Shared links, e-mail records, the script aggregator, the tag library and the WebDAV servlet's
 * answers, over HTTP.
 */
public class MiscIT
{
    /**
     * Raw message with a multipart/mixed body holding a multipart/alternative (plain text, then
     * HTML) and a base64 CSV attachment; the emailRecord test expects that attachment to be part
     * number 2 and to stream back as the CSV text it asserts. The plain part's angle brackets and
     * ampersand test escaping, and the style block tests that styles are stripped.
     */
    private static final String EML = "From: Carol <carol@example.com>\r\n"
        + "To: alice@example.com\r\n"
        + "Subject: Quarterly figures\r\n"
        + "MIME-Version: 1.0\r\n"
        + "Content-Type: multipart/mixed; boundary=\"outer\"\r\n\r\n"
        + "--outer\r\nContent-Type: multipart/alternative; boundary=\"inner\"\r\n\r\n"
        + "--inner\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nPlain body of the figures <Q1 & Q2>\r\n"
        + "--inner\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<style>p {color: red}</style><p>HTML body of the <b>figures</b></p>\r\n"
        + "--inner--\r\n\r\n"
        + "--outer\r\nContent-Type: text/csv; name=\"figures.csv\"\r\n"
        + "Content-Disposition: attachment; filename=\"figures.csv\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
        + "cXVhcnRlcix0b3RhbApRMSw0Mgo=\r\n"
        + "--outer--\r\n";

    @Test
    public void sharedLinkOpensTheFileAsTheActionDecides() throws Exception
    {
        WebClient l_alice = login("alice");
        // The nanoTime suffix keeps names unique, so repeated runs against the same server never
        // hit an existing file.
        String l_name = upload(l_alice, "/alice", "link" + System.nanoTime() + ".txt", "hello");
        String l_link = sharedLink(l_alice, l_name);
        // The link must be absolute, under BASE, and end in "/webview/_xy-" followed by word
        // characters only.
        assertTrue(l_link, l_link.matches(Pattern.quote(WebClient.BASE) + "/webview/_xy-\\w+"));

        // a file the user may change: the file's page, reached through the filter's forward
        WebClient.Response l_res = l_alice.getWithStk(relative(l_link));
        assertEquals(200, l_res.status);
        // The heading shows only the file name, so "/alice/link42.txt" must appear as
        // "<h1>link42.txt</h1>".
        assertTrue(l_res.body, l_res.body.contains("<h1>" + l_name.substring("/alice/".length()) + "</h1>"));
        assertTrue(l_res.body.contains("/webdav" + l_name + "?bridelin-download=true"));
        // the same link relative to the application root (as the share login builds it)
        assertEquals(200, l_alice.getWithStk(relative(l_link).substring("webview/".length()) + ".action").status);

        // a folder opens in the file manager
        l_res = l_alice.getWithStk(relative(sharedLink(l_alice, "/alice")));
        // A folder is answered with a redirect rather than a page, and the target must carry the
        // session's stk token.
        assertEquals(302, l_res.status);
        assertTrue(l_res.location, l_res.location.contains("/fileManager.action?entryName=/alice&stk=" + l_alice.getStk()));
    }

    @Test
    public void sharedLinkSendsStrangersToLogInAndRefusesOthers() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = upload(l_alice, "/alice", "private" + System.nanoTime() + ".txt", "secret");
        String l_link = relative(sharedLink(l_alice, l_name));

        // no session: the login page, which comes back to the link afterwards
        WebClient l_visitor = new WebClient();
        WebClient.Response l_res = l_visitor.get(l_link);
        assertTrue(l_res.body, l_res.body.contains("name=\"nextAction\" value=\"" + l_link + ".action\""));
        // Logging in with nextAction set must redirect back to the link, with a query string
        // appended after ".action".
        l_res = l_visitor.post(WebClient.LOGIN, "username", "alice", "password", "alice", "nextAction", l_link + ".action");
        assertTrue(l_res.location, l_res.location.startsWith(WebClient.BASE + "/" + l_link + ".action?"));
        assertTrue(l_visitor.send("GET", relative(l_res.location), null, null).body.contains("<h1>"));

        // a user who may not read the file, and an ID that names no entry
        WebClient l_bob = login("bob");
        assertTrue(l_bob.getWithStk(l_link).body.contains("XM_ERROR_CANNOT_READ_ENTRY"));
        // The ID in this path names no entry, so the error differs from the read refusal above.
        assertTrue(l_alice.getWithStk("webview/_xy-999999_nowhere").body.contains("XM_ERROR_ENTRY_ID_NOT_FOUND"));
    }

    @Test
    public void emailRecordShowsItsHeadersAndPartsAndStreamsTheAttachment() throws Exception
    {
        // as a browser does, alice lands on the file manager after logging in
        WebClient l_alice = new WebClient();
        // login returns the redirect; following it makes the session look like a browser's before
        // uploading.
        assertEquals(200, l_alice.get(relative(l_alice.login("alice", "alice").location)).status);
        String l_name = upload(l_alice, "/alice", "mail" + System.nanoTime() + ".eml", EML);
        // Marking the file as an e-mail record is what lets viewMultipart treat it as a message;
        // the trailing arguments are property name and value pairs.
        classify(l_alice, l_name, "XY_EMAIL_RECORD", "XY_RECORD_ID", "R-" + System.nanoTime(),
            "XY_AUTHOR", "Carol <carol@example.com>", "XY_ADDRESSEES", "alice@example.com");
        WebClient.Response l_res = l_alice.getWithStk("viewMultipart.action", "entryName", l_name);
        assertEquals(200, l_res.status);
        String l_body = l_res.body;
        // Header values are HTML-escaped, so the sender's angle brackets appear as entities.
        assertTrue(l_body, l_body.contains("<td id=\"from\">Carol &lt;carol@example.com&gt;</td>")
            && l_body.contains("<td id=\"to\">alice@example.com</td>"));
        int l_plain = l_body.indexOf("Plain body of the figures &lt;Q1 &amp; Q2&gt;");
        int l_html = l_body.indexOf("<p>HTML body of the <b>figures</b></p>");
        int l_form = l_body.indexOf("<input type=hidden name=\"partNumber\" value=\"2\">");
        // Checks order as well as presence: plain text, then the HTML part, then the attachment's
        // form with part number 2; indexOf returns -1 when missing, which fails the comparisons.
        assertTrue(l_body, l_plain > 0 && l_html > l_plain && l_form > l_html);
        assertFalse(l_body, l_body.contains("<style>"));
        assertTrue(l_body.contains("ATTACHMENT_VIEW_LINK [figures.csv]"));
        assertTrue(l_body.contains("action=\"/viewAttachment.action?entryName=" + l_name + "&stk=" + l_alice.getStk() + "\""));

        // The entry name contains slashes, so it is URL-encoded into the query while the part
        // number goes in the form body.
        l_res = l_alice.post("viewAttachment.action?entryName=" + URLEncoder.encode(l_name, "UTF-8") + "&stk=" + l_alice.getStk(),
            "partNumber", "2");
        assertEquals("quarter,total\nQ1,42\n", l_res.body);
        assertEquals("attachment; filename=figures.csv", l_res.header("Content-Disposition"));
        assertTrue(l_res.header("Content-Type").startsWith("text/csv"));

        // another user gets nothing of it
        WebClient l_bob = login("bob");
        l_res = l_bob.post("viewAttachment.action?entryName=" + URLEncoder.encode(l_name, "UTF-8") + "&stk=" + l_bob.getStk(),
            "partNumber", "2");
        // Only the absence of the CSV content is checked, so any refusal response passes.
        assertFalse(l_res.body, l_res.body.contains("Q1,42"));
    }

    @Test
    public void aggregatorServesOneScriptAndOneStylesheetRebuiltWhenASourceIsNewer() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_page = filePage(l_alice);
        // Each find returns the captured URL of the single aggregated stylesheet or script
        // referenced by the page.
        String l_css = find(l_page, "<link href=\"([^\"]+\\.css\\.aggr)\" type=\"text/css\" rel=\"stylesheet\" >");
        String l_js = find(l_page, "<script src=\"([^\"]+\\.javascript\\.aggr)\" type=\"text/javascript\"></script>");
        assertTrue(l_page.contains("<script type=\"text/javascript\">/* /static/js/inline.js */\n/* web view: the page scripts written inline"));

        // The captured paths start with "/", which substring(1) removes so the client resolves
        // them against BASE.
        WebClient.Response l_res = l_alice.get(l_js.substring(1));
        assertEquals("text/javascript", l_res.header("Content-Type"));
        // The aggregate opens with a comment naming its sources in order, followed by their
        // contents.
        assertTrue(l_res.body, l_res.body.startsWith("/* /static/js/webview.js, /static/js/intellittach.js */\n/* web view: the scripts every page"));
        assertTrue(l_res.body.indexOf("shared link page") > l_res.body.indexOf("every page"));

        l_res = l_alice.get(l_css.substring(1));
        assertEquals("text/css", l_res.header("Content-Type"));
        assertTrue(l_res.body.contains("the styles every page shares") && l_res.body.contains("styles of the shared link page"));
        long l_built = lastModified(l_res);

        // a source newer than the cache: built again
        Thread.sleep(1100);
        assertTrue(new File("src/main/webapp/static/css/intellittach.css").setLastModified(System.currentTimeMillis()));
        assertTrue(lastModified(l_alice.get(l_css.substring(1))) > l_built);

        // a link written by another build is not served
        assertEquals(404, l_alice.get(l_css.substring(1).replaceAll("_\\d+\\.css", "_1.css")).status);
    }

    @Test
    public void tagLibraryRendersEachTag() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_page = filePage(l_alice);
        // The page embeds its configuration as JSON in a script element; find's non-greedy group
        // stops at the first closing tag.
        JSONObject l_config = new JSONObject(find(l_page, "<script type=\"application/json\" id=\"pageConfig\">(.*?)</script>"));
        String l_name = l_config.getString("entryName");
        assertTrue(l_name.startsWith("/alice/page"));
        // The title and strings equal their message keys, so the assertions hold only where those
        // keys come back unresolved.
        assertEquals("XM_MENU_TAB_INTELLITTACH", l_config.getString("title"));
        assertEquals("default", l_config.getJSONArray("userLocations").getString(0));
        JSONObject l_links = l_config.getJSONObject("links");
        assertTrue(l_links.getString("child").startsWith("/intellittachChild.action?entryName=" + l_name + "&stk="));
        assertTrue(l_links.getString("download").endsWith("/webdav" + l_name + "?bridelin-download=true"));
        assertEquals("LINK_VIEW_INFO", l_config.getJSONObject("strings").getString("LINK_VIEW_INFO"));
        assertEquals("XM_MENU_TAB_INTELLITTACH", l_config.getJSONObject("strings").getString("tab"));

        // The edit link from the configuration must render the editor textarea with its data
        // attributes.
        String l_edit = l_alice.get(relative(l_links.getString("edit"))).body;
        assertTrue(l_edit, l_edit.contains("<textarea name=\"content\" id=\"content\" data-upload=\"false\" data-toolbar-options=\"bold,italic,link\"></textarea>"));

        // a data table without items shows its empty message (a folder has no e-mail parts)
        String l_empty = l_alice.getWithStk("viewMultipart.action", "entryName", "/alice").body;
        // All whitespace is removed before comparing, so the check ignores how the table markup is
        // indented or wrapped.
        assertTrue(l_empty, l_empty.replaceAll("\\s+", "").contains("<tableid=\"parts\"summary=\"XM_EMAIL_PARTS\"><tr><td>XM_EMAIL_NO_PARTS</td></tr></table>"));
    }

    @Test
    public void webdavServesTheFileAndAnswersOptionsThroughTheWebviewProvider() throws Exception
    {
        WebClient l_alice = login("alice");
        // The space in the name checks that WebDAV links percent-encode it.
        String l_name = upload(l_alice, "/alice", "dav " + System.nanoTime() + ".txt", "content over WebDAV");
        String l_open = find(l_alice.getWithStk(relative(sharedLink(l_alice, l_name))).body,
            "<a id=\"open\" href=\"([^\"]+)\">");
        // For "/alice/dav 123.txt" the link must end with "/webdav/alice/dav%20123.txt".
        assertTrue(l_open, l_open.endsWith("/webdav/alice/dav%20" + l_name.substring("/alice/dav ".length())));
        WebClient.Response l_res = l_alice.send("GET", relative(l_open), null, null);
        assertEquals("content over WebDAV", l_res.body);
        assertEquals(403, login("bob").send("GET", relative(l_open), null, null).status);

        l_res = l_alice.send("OPTIONS", "webdav/", null, null);
        // The OPTIONS body is XML, so the "&" before stk is escaped as "&amp;" and the current
        // session's token is inserted.
        assertTrue(l_res.body, l_res.body.contains("<x:webuiurl>/details.action?entryName=<x:path/>&amp;stk=" + l_alice.getStk() + "</x:webuiurl>"));
        assertTrue(l_res.body.contains("<x:webuiurl>/details.action?entryName=<x:path/>&amp;stk=" + l_alice.getStk()
            + "&amp;initialModule=LOGGING</x:webuiurl>\n  <x:appliestoresources><D:resourcetype/></x:appliestoresources>"));
        assertTrue(l_res.body.contains("<x:lockownerprefix>xyappmodule::</x:lockownerprefix>"));
        // without a session the links carry no token
        assertTrue(new WebClient().send("OPTIONS", "webdav/", null, null).body.contains("entryName=<x:path/>&amp;stk=</x:webuiurl>"));

        // the default thumbnail (through WebviewOptions) is the blank placeholder
        l_res = l_alice.send("GET", relative(l_open) + "?thumbnail=SMALL", null, null);
        // The thumbnail query redirects to the placeholder image instead of returning content.
        assertEquals(302, l_res.status);
        assertEquals(WebClient.BASE + "/static/images/1pxspace.gif", l_res.location);
    }

    // ------------------------------------------------------------------ helpers

    private static WebClient login(String p_user) throws Exception
    {
        WebClient l_client = new WebClient();
        // Each test user's password equals its user name.
        l_client.login(p_user, p_user);
        // An empty stk would mean the login failed, since later requests need the token.
        assertFalse(l_client.getStk().isEmpty());
        return l_client;
    }

    /** Uploads a file into the folder and returns its full name. */
    private static String upload(WebClient p_client, String p_folder, String p_fileName, String p_content) throws Exception
    {
        WebClient.Response l_res = p_client.upload("simpleUpload.action?entryName=" + URLEncoder.encode(p_folder, "UTF-8")
            + "&stk=" + p_client.getStk(), p_fileName, p_content.getBytes(StandardCharsets.UTF_8));
        // The upload answers with JSON whose message names the file; the raw body is the failure
        // text.
        assertEquals(l_res.body, "UPLOAD_COMPLETE [" + p_fileName + "]", new JSONObject(l_res.body).getString("message"));
        return p_folder + "/" + p_fileName;
    }

    /**
     * The classify wizard's properties step for the class, posted as a browser posts it with the
     * values (property name, value pairs) typed into their rows.
     */
    private static void classify(WebClient p_client, String p_file, String p_class, String... p_values) throws Exception
    {
        // Opens the properties step of the classify wizard for the given class.
        String l_page = p_client.getWithStk("setProperties.action", "entryName", p_file, "documentClass", p_class).body;
        List<String> l_fields = new ArrayList<String>();
        String l_property = null;
        // Matches each hidden or text input in page order; a row's propertyName field comes before
        // its propertyValues field.
        Matcher l_m = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"([^\"]+)\" value=\"([^\"]*)\"/>").matcher(l_page);
        while (l_m.find())
        {
            String l_value = l_m.group(2);
            if (l_m.group(1).endsWith(".propertyName"))
                l_property = l_value;
            else if (l_m.group(1).endsWith(".propertyValues"))
            {
                // Finds the row's property among the pairs and takes the value after it: with
                // ["XY_AUTHOR", "Carol"], a row for XY_AUTHOR gets index 0 and so value "Carol";
                // rows not listed keep their current value.
                int l_at = Arrays.asList(p_values).indexOf(l_property);
                l_value = l_at < 0 ? l_value : p_values[l_at + 1];
            }
            l_fields.add(l_m.group(1));
            l_fields.add(l_value);
        }
        // Adds the finish button's name and value, as a browser includes the button that submitted
        // the form.
        l_fields.add("method:finish");
        l_fields.add("FINISH");
        String l_res = p_client.post(find(l_page, "<form method=\"post\" action=\"([^\"]+)\">"), l_fields.toArray(new String[0])).body;
        // Success is recognised by the callback that hides the wizard.
        assertTrue(l_res, l_res.contains("<div id=\"callback\">function() {xy.app.hideWizard(); }</div>"));
    }

    /** The shared link that the entry's link tab shows. */
    private static String sharedLink(WebClient p_client, String p_entryName) throws Exception
    {
        return find(p_client.getWithStk("intellittachChild.action", "entryName", p_entryName).body, "<a id=\"sharedLink\" href=\"([^\"]+)\">");
    }

    /** The page of a new file of the client's user, opened through its shared link. */
    private static String filePage(WebClient p_client) throws Exception
    {
        String l_name = upload(p_client, "/alice", "page" + System.nanoTime() + ".txt", "page");
        return p_client.getWithStk(relative(sharedLink(p_client, l_name))).body;
    }

    private static String relative(String p_url)
    {
        // "BASE/webview/_xy-1" becomes "/webview/_xy-1" and then "webview/_xy-1"; input already
        // relative only loses a leading slash.
        String l_url = p_url.startsWith(WebClient.BASE) ? p_url.substring(WebClient.BASE.length()) : p_url;
        return l_url.startsWith("/") ? l_url.substring(1) : l_url;
    }

    private static String find(String p_text, String p_regex)
    {
        // DOTALL lets "." cross line breaks; only the first match's first group is returned, and
        // no match fails the test.
        Matcher l_m = Pattern.compile(p_regex, Pattern.DOTALL).matcher(p_text);
        assertTrue(p_regex + " in " + p_text, l_m.find());
        return l_m.group(1);
    }

    private static long lastModified(WebClient.Response p_res) throws Exception
    {
        String l_value = p_res.header("Last-Modified");
        assertNotNull(l_value);
        // The pattern matches the HTTP date format, and Locale.US makes the English day and month
        // names parse under any default locale.
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(l_value).getTime();
    }
}
