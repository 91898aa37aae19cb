/*
 * Provides a wiki panel that holds one title and a block of rich HTML content, edited in the
 * browser through a script-driven editor and stored as properties on the published wiki entry.
 * editCallback takes form values into m_title and m_rtfContent, publishCallback writes them out,
 * and loadFromPublishedEntry reads them back. Links in the content are kept with a placeholder in
 * place of the wiki's server root; filterRelativePaths swaps that placeholder out or back in for
 * the edit, save and publish forms. Images whose id names another panel of the same template are
 * expanded into that panel's published HTML, or wired to click listeners in the editor, which
 * needs m_template to be set.
 */
package com.bridelin.webview.wiki;

import com.opensymphony.xwork2.ActionContext;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.actions.ModalBrowserAction;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * RTF wiki panel. The panel extends the basic wiki panel to add basic rtf editing
 * capabilities.
 */
public class RTFPanel extends PanelImpl
{
    /**
     * Form field names are built by appending the panel number, so panel 3 uses "panel_rtftitle_3"
     * and "panel_content_3".
     */
    public static final String RTF_TITLE_PREFIX = "panel_rtftitle_";
    public static final String RTF_CONTENT_PREFIX = "panel_content_";
    /**
     * Prefix of the wiki config section that holds this panel's title, again suffixed with the
     * panel number.
     */
    public static final String RTF_CONFIG_PREFIX = "rtfconfig_";
    /**
     * Key in the edit data, not suffixed by panel number, that holds the wiki path the content was
     * edited from.
     */
    public static final String RTF_PANEL_ORIGINAL_PATH = "rtf_original";


    /**
       Constructor

        @param   p_template         The template containing the html template information
    */
    public RTFPanel(Template p_template)
    {
        // Embedded panel images are looked up through this template when building publish HTML and
        // edit scripts.
        m_template = p_template;
    }


    /**
     * Empty Constructor.
     *
     */
    public RTFPanel()
    {
        // Leaves m_template null; setTemplate must be called before content that embeds other
        // panels is published or edited.
        ;
    }


    /**
     * editCallback
     *
     * @param p_editData Map The edit data from the panel. This method needs to
     * pull out the data for this panel based on the panel number.
     * @param p_publishedEntryPathName String The webdav path for the published wiki.
     *
     * @throws BridelinException if there is a problem accessing the edit data or
     * the published entry.
     */
    public void editCallback(Map<String, Object> p_editData, String p_publishedEntryPathName) throws BridelinException
    {
        // Base panel values are handled first, then the modified parameters, then this panel's
        // title and content.
        super.editCallback(p_editData, p_publishedEntryPathName);

        setModifiedValues(p_editData);

        String[] l_tmp = (String[])p_editData.get(RTF_TITLE_PREFIX + getPanelNumber());
        // Only the first submitted value of the title field is used; a missing field keeps the
        // current title.
        if (l_tmp != null && l_tmp[0] != null)
            m_title = l_tmp[0];
        if (m_title == null)
            m_title = "";

        l_tmp = (String[])p_editData.get(RTF_CONTENT_PREFIX + getPanelNumber());
        if (l_tmp != null && l_tmp[0] != null)
        {
            // The original path must be read before filtering, because save mode uses it to
            // recognise links pointing at that path.
            m_originalPath = (String)p_editData.get(RTF_PANEL_ORIGINAL_PATH);
            // Absolute and prefixed wiki links in the submitted content are turned back into the
            // placeholder before storing.
            m_rtfContent = filterRelativePaths(l_tmp[0], SAVE_RELATIVE_MODE);
        }
    }

    /**
     * getEditHtml
     *
     * @return String The HTML to construct the edit page for this panel.
     */
    public String getEditHtml()
    {
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example a'b becomes a\'b.
        String l_escapedContent = m_rtfContent.replaceAll("\\\\", "\\\\\\\\");
        l_escapedContent = l_escapedContent.replaceAll("'", "\\\\'");
        l_escapedContent = l_escapedContent.replaceAll("\"", "\\\\\"");
        l_escapedContent = l_escapedContent.replaceAll("\r", "\\\\r");
        l_escapedContent = l_escapedContent.replaceAll("\n", "\\\\n");
        l_escapedContent = l_escapedContent.replaceAll("\t", "\\\\t");
        l_escapedContent = l_escapedContent.replaceAll("<", "\\\\u003c");

        // Placeholders become absolute URLs on the requesting server so links and images resolve
        // inside the editor.
        l_escapedContent = filterRelativePaths(l_escapedContent, EDIT_RELATIVE_MODE);

        String l_fieldname = RTF_CONTENT_PREFIX + getPanelNumber();

        StringBuffer l_ret = new StringBuffer(super.getEditHtml());
        l_ret.append("<br><label class=\"title\" for=\"");
        l_ret.append(RTF_TITLE_PREFIX).append(getPanelNumber());
        l_ret.append("\">");
        l_ret.append(getMessageBundle().getString("PANEL_TITLE"));
        l_ret.append("</label> <input type=text name=\"");
        l_ret.append(RTF_TITLE_PREFIX).append(getPanelNumber());
        l_ret.append("\" id=\"");
        l_ret.append(RTF_TITLE_PREFIX).append(getPanelNumber());
        l_ret.append("\" value=\"");
        // The title is HTML-escaped for the attribute value and then Unicode-escaped like the
        // content.
        l_ret.append(WikiUtil.escapeUnicode(HTMLValidator.htmlEscape(m_title)));
        l_ret.append("\">");

        //We add a hidden field to hold the value of the content. The script below sets its
        //value from the content variable, so it is submitted with the form.
        l_ret.append("<input type=\"hidden\" name=\"").append(l_fieldname);
        l_ret.append("\" id=\"").append(l_fieldname).append("\" value=\"\">\n");

        //The script is written here, right after the hidden field, instead of in getEditScript().
        l_ret.append("<script type=\"text/javascript\">\n");
            // The content is emitted as a double-quoted JavaScript string literal, which is why
            // quotes and line breaks were escaped above.
            l_ret.append("  var content = \"" + WikiUtil.escapeUnicode(l_escapedContent) + "\";\n");

            // Registers a new editor in the page-wide list, giving it the hidden field id and the
            // ids of its editor and toolbar divs.
            l_ret.append("  Bridelin.Wiki.Edit.Webeditors[Bridelin.Wiki.Edit.Webeditors.length] = \n");
            l_ret.append("    new Bridelin.Wiki.Edit.Webeditor(\"").append(l_fieldname).append("\", ");
            l_ret.append("\"").append(l_fieldname).append("EditorDiv\", ");
            l_ret.append("\"").append(l_fieldname).append("ToolbarDiv\", ");
            l_ret.append("content);\n");
            // Seeding the hidden field means the form submits the original content even if the
            // editor never writes back.
            l_ret.append("    document.getElementById(\"" + l_fieldname + "\").value = content;\n");
        l_ret.append("</script>\n");

        //Toolbar and editor divs for the webeditor.
        l_ret.append("<div id=\"" + l_fieldname + "ToolbarDiv\"></div>\n");
        l_ret.append("<div id=\"" + l_fieldname + "EditorDiv\"></div>\n");

        return l_ret.toString();
    }


    /**
     * getEditScript
     *
     * This script needs to be unique for each edit panel.
     *
     * @return String The JavaScript to be added to the HTML to set up the edit form.
     */
    public String getEditScript()
    {
        // The full script, including the browse and insert handlers, is returned by default.
        return getEditScript(false);
    }


    public String getEditScript(boolean p_addEmbeddedPanelOnly)
    {

        // In embedded-only mode just the click listeners for embedded panel images are returned,
        // without the editor handlers.
        if (p_addEmbeddedPanelOnly)
        {
            StringBuffer l_ret = new StringBuffer();
            l_ret.append("<script type=\"text/javascript\">\n");
            l_ret.append(filterEmbeddedEditScript());
            l_ret.append("</script>\n");
            return l_ret.toString();
        }

        StringBuffer l_ret = new StringBuffer();

        // Uploads from the browse dialogs go to a "files" folder beside the published entry, under
        // the parent of its path.
        String l_uploadTargetDirName =
            FileSystemUtil.getParentFullName(m_publishedEntryPathName) + "/" + "files";

        // The security token from the current action context is passed into every browse URL built
        // below.
        String l_securityToken = (String)ActionContext.getContext().get("BridelinSecurityToken");

        String l_browseUrl = ModalBrowserAction.getModalBrowserURL("", true, ModalBrowserAction.MODE_SELECT_WITH_UPLOAD, true, l_uploadTargetDirName, "link_url", "link_field", l_securityToken);

        l_ret.append("<script type=\"text/javascript\">\n");
            l_ret.append(filterEmbeddedEditScript());

            l_ret.append("  function webeditor_custom_wfsfile() { \n");
            // Both browse handlers open the modal for the savenewwiki form; they differ only in
            // the browse mode, which limits the image handler to images.
            l_ret.append("    Bridelin.BrowseModal.openForEditor(\"");
            l_ret.append(l_browseUrl);
            l_ret.append("\", document.savenewwiki);\n");
            l_ret.append("  }\n");

            l_browseUrl = ModalBrowserAction.getModalBrowserURL("", true, ModalBrowserAction.MODE_SELECT_WITH_UPLOAD_FOR_IMAGES, true, l_uploadTargetDirName, "link_url", "link_field", l_securityToken);
            l_ret.append("  function webeditor_custom_insertimage() { \n");
            l_ret.append("    Bridelin.BrowseModal.openForEditor(\"");
            l_ret.append(l_browseUrl);
            l_ret.append("\", document.savenewwiki);\n");
            l_ret.append("  }\n");

            //remove any extra encoded ampersands from the editor content
            l_ret.append("  function webeditor_custom_decode(content) { \n");
            // The /g flag on the pattern below already replaces every match; /i also matches &AMP;
            // in any case.
            l_ret.append("    RegExp.global = true; \n");
            l_ret.append("    RegExp.multiline = true; \n");
            l_ret.append("    content = content.replace(/&amp;/gi, \"&\"); \n");
            l_ret.append("    return content; \n");
            l_ret.append("  }  \n");

            // Java string holding a JavaScript expression; it is written unquoted, so the browser
            // evaluates it to the id of the active editor's iframe.
            String l_editorFrameID = "tinyMCE.activeEditor.getContentAreaContainer().getElementsByTagName('iframe')[0].id";

            // The search and files panel handlers build the same embedded panel app for this wiki
            // and editor iframe, differing only in the final numeric argument.
            l_ret.append("  function webeditor_custom_wfssearchpanel() { \n");
            l_ret.append("    xy.embeddedpanel = new xy.Wiki.EmbeddedPanel.app('");
            l_ret.append(getWikiDirectory().getEntryID());
            l_ret.append("', ");
            l_ret.append(l_editorFrameID);
            l_ret.append(", ");
            l_ret.append(3);
            l_ret.append("); \n");
            l_ret.append("    xy.embeddedpanel.open(true);\n");
            l_ret.append("  }  \n");

            l_ret.append("  function webeditor_custom_wfsfilespanel() { \n");
            l_ret.append("    xy.embeddedpanel = new xy.Wiki.EmbeddedPanel.app('");
            l_ret.append(getWikiDirectory().getEntryID());
            l_ret.append("', ");
            l_ret.append(l_editorFrameID);
            l_ret.append(", ");
            l_ret.append(2);
            l_ret.append("); \n");
            l_ret.append("    xy.embeddedpanel.open(true);\n");
            l_ret.append("  }  \n");


        l_ret.append("</script>\n");

        return l_ret.toString();
    }

    public String getPublishHtml() throws BridelinException
    {
    	// When the content was not changed in this request, the stored content and title are
    	// reloaded so the published output matches what is stored.
    	if (!m_contentChanged)
        {
            FileSystemEntry l_entry = getPublishedEntry();
            loadFromPublishedEntry(l_entry);
        }

        // Embedded panel images are expanded first, so placeholders in the inserted panel HTML are
        // also replaced in the next step.
        String l_publishContent = filterEmbeddedPublishHtml();

        //Once the panels have been properly formatted, then replace the relative root with the proper path name
        l_publishContent = filterRelativePaths(l_publishContent, PUBLISH_RELATIVE_MODE);
        StringBuffer l_ret = new StringBuffer();

        //Must add clear="right" to make the floats line up properly
        l_ret.append("<br clear=\"right\">\n");
        //m_rtfContent should be html at this point, so don't escape it, and put it into the page
        l_ret.append("<div class=\"wiki_panelText\"><div class=\"wiki_rtfText\">").append(l_publishContent).append("</div></div>\n");

        return l_ret.toString();
    }

    /**
     * getPublishScript
     *
     * Overridden to do nothing.
     *
     * @return String The empty string
     */
    public String getPublishScript()
    {
        return "";
    }


    /**
     * Mirrors publishCallback: content comes from the chunked content property and the title from
     * the rtfconfig section, with an absent title read as empty.
     */
    public void loadFromPublishedEntry(FileSystemEntry p_entry) throws BridelinException
    {
        super.loadFromPublishedEntry(p_entry);

        loadContent(p_entry);

        Properties l_properties = WikiUtil.getWikiConfig(p_entry, RTF_CONFIG_PREFIX + getPanelNumber(), getContext());
        m_title = l_properties.getProperty(RTF_TITLE_PREFIX + getPanelNumber());
        if (m_title == null)
            m_title = "";
    }

    public void publishCallback(FileSystemEntry p_entry) throws BridelinException
    {
        Properties l_properties = new Properties();
        // The title is stored under the same key that loadFromPublishedEntry reads back.
        l_properties.setProperty(RTF_TITLE_PREFIX + getPanelNumber(), m_title);

        WikiUtil.setWikiConfig(p_entry, RTF_CONFIG_PREFIX + getPanelNumber(), l_properties, getContext());
        storeContent(p_entry);
    }


    /**
     * getPanelParameters
     *
     * @return Map A map containing parameters set by this panel. A panel can use
     * the base class getModifiedParams method to provide a basic set of modifiable
     * parameters. The panel is free to add more of its own values.
     */
    public Map<String, Object> getPanelParameters()
    {
        // Panel-specific values are added after the modified parameters, so they replace any
        // entries with the same key.
        Map<String, Object> l_params = new HashMap<String, Object>();
        // default panel parameters
        l_params.putAll(getModifiedParams());
        // Panel specific parameter values
        l_params.put(RTF_CONTENT_PREFIX + getPanelNumber(), m_rtfContent);
        l_params.put(RTF_TITLE_PREFIX + getPanelNumber(), m_title);

        return l_params;
    }

    /**
     * Run HTMLValidator on the content of this panel when the content has changed.
     */
    public void filterHtml()
    {
        // Unchanged content was already filtered when it was stored, so validation runs only on
        // new edits.
        if (m_contentChanged)
        {
            super.filterHtml();
            try
            {
                HTMLValidator l_validator = new HTMLValidator(getContext());
                m_rtfContent = l_validator.filterHtml(m_rtfContent);
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("RTFPanel:233", "Got exception filtering html", l_xe);
                // If validation fails the whole content is HTML-escaped, so it shows as text
                // rather than markup.
                m_rtfContent = HTMLValidator.htmlEscape(m_rtfContent);
            }
        }
    }

    protected void setTemplate(Template p_template)
    {
        m_template = p_template;
    }

    private void storeContent(FileSystemEntry p_entry) throws BridelinException
    {
        // Content is split so that no single stored string exceeds PROPERTY_LENGTH characters.
        int l_length = m_rtfContent.length();
        String[] l_value = null;

        //Long content is split into chunks of PROPERTY_LENGTH characters
        if (l_length < PROPERTY_LENGTH)
        {
            l_value = new String[] {m_rtfContent};
        }
        else
        {
            List<String> l_vector = new ArrayList<String>();
            for (int i = 0; i < l_length; i+=PROPERTY_LENGTH)
            {
                // The last chunk is cut at the content end; 4500 characters give chunks 0-2000,
                // 2000-4000 and 4000-4500.
                l_vector.add(m_rtfContent.substring(i, i+PROPERTY_LENGTH > l_length ? l_length : i+PROPERTY_LENGTH));
            }
            l_value = l_vector.toArray(new String[0]);
        }

        WikiUtil.setWikiProperty(p_entry, 2, CONTENT_PROP_PREFIX + getPanelNumber(), l_value, getContext());
    }

    private void loadContent(FileSystemEntry p_entry) throws BridelinException
    {
        // The content property is expected to be a string array; the chunks are joined in stored
        // order, undoing storeContent.
        StringArrayProperty l_prop = (StringArrayProperty)WikiUtil.getWikiProperty(p_entry, CONTENT_PROP_PREFIX + getPanelNumber(), getContext());
        String[] l_value = l_prop.getStringValues();

        int l_length = l_value.length;
        StringBuffer l_buffer = new StringBuffer();

        for (int i = 0; i < l_length; i++)
        {
            l_buffer.append(l_value[i]);
        }
        // Any absolute or prefixed links to this wiki in the stored content are turned into the
        // placeholder, as editCallback does.
        m_rtfContent = filterRelativePaths(l_buffer.toString(), SAVE_RELATIVE_MODE);
    }

    /**
     * Replaces each img tag carrying an embeddedpanel_N id with panel N's title, description and
     * published HTML, copying all other text unchanged.
     */
    private String filterEmbeddedPublishHtml()
    {
        int l_start = 0;
        int l_end = 0;
        int l_pnStart = 0;
        int l_pnEnd = 0;
        int l_imgStart = 0;
        StringBuffer l_newContent = new StringBuffer();


        //replace embedded image paths with html
        while ((l_start = m_rtfContent.indexOf(EMBEDDED_IMG_ID_START, l_end)) > -1)
        {
            l_pnStart = l_start + EMBEDDED_IMG_ID_START.length();
            l_pnEnd = m_rtfContent.indexOf(EMBEDDED_IMG_MIDDLE, l_pnStart);
            // The text between the id prefix and the next quote must be a panel number of this
            // template.
            String l_pnString = m_rtfContent.substring(l_pnStart, l_pnEnd);
            int l_panelNum = Integer.parseInt(l_pnString);
            Panel l_panel = m_template.getPanel(l_panelNum);
            // The embedded panel is filtered before its publish HTML is taken.
            l_panel.filterHtml();

            // find the last img tag start before the embedded panel id
            for (int l_leap = l_end; l_leap != -1 && l_leap < l_start;
                 l_leap = m_rtfContent.indexOf(EMBEDDED_IMG_START,
                                    l_leap + EMBEDDED_IMG_START.length()))
            {
                l_imgStart = l_leap;
            }
            // Text between the previous tag and this image is copied as is; for "<p>x</p><img
            // id=\"embeddedpanel_4\">" that is "<p>x</p>".
            l_newContent.append(m_rtfContent.substring(l_end, l_imgStart));
            try
            {
                TemplateImpl l_templateImpl = (TemplateImpl)m_template;
                //Display the embedded panel with its title and description
                l_newContent.append("<br>");
                l_newContent.append(l_templateImpl.getPanelTitleHtml(l_panel));
                l_newContent.append("<br><hr>");
                l_newContent.append(l_templateImpl.getPanelDescriptionHtml(l_panel));
                l_newContent.append(l_panel.getPublishHtml());
            }
            catch (BridelinException l_xe)
            {
                // A failing embedded panel is logged and its HTML left out, while the rest of the
                // content is still produced.
                WebuiLog.logError("RTFPanel:320", "Error getting the published html from embedded panel " + l_panel.getPanelNumber(), l_xe);
            }

            // Scanning resumes just after the first ">" following the panel number, which closes
            // the replaced img tag.
            l_end = m_rtfContent.indexOf(EMBEDDED_IMG_END, l_pnStart) + EMBEDDED_IMG_END.length();
        }
        // Whatever follows the last embedded image, or the whole content when there is none, is
        // appended.
        if (l_end < m_rtfContent.length())
        {
            l_newContent.append(m_rtfContent.substring(l_end));
        }

        return l_newContent.toString();
    }

    /**
     * Builds one click listener call for each embedded panel image in the content, in the order
     * they appear.
     */
    private String filterEmbeddedEditScript()
    {
            int l_start = 0;
            int l_end = 0;
            int l_panelNum = 0;
            int l_pnStart = 0;
            int l_pnEnd = 0;

            StringBuffer l_script = new StringBuffer();
            // The editor's iframe is looked up with this name plus "_ifr".
            String l_editorElementName = RTF_CONTENT_PREFIX + getPanelNumber() + "editor";

            //add a click listener for each embedded panel image
            while ((l_start = m_rtfContent.indexOf(EMBEDDED_IMG_ID_START, l_end)) > -1)
            {
                l_pnStart = l_start + EMBEDDED_IMG_ID_START.length();
                l_pnEnd = m_rtfContent.indexOf(EMBEDDED_IMG_MIDDLE, l_pnStart);
                String l_pnString = m_rtfContent.substring(l_pnStart, l_pnEnd);
                l_panelNum = Integer.parseInt(l_pnString);
                Panel l_panel = m_template.getPanel(l_panelNum);

                //Once this element has been selected in the editor, this script must launch the correct modal for
                //this panel.
                l_script.append("  xy.Wiki.EmbeddedPanel.setClickListener('");
                l_script.append(getWikiDirectory().getEntryID());
                l_script.append("', xy.Wiki.EmbeddedPanel.docFromIframeId('");
                l_script.append(l_editorElementName + "_ifr");
                l_script.append("'),");
                // The listener gets the wiki directory id, the editor's document, the panel type
                // and the panel number, so clicking the image opens the matching panel dialog.
                l_script.append(WikiUtil.getPanelTypeForPanel(l_panel));
                l_script.append(",");
                l_script.append(l_panelNum);
                l_script.append(");\n");

                // Each scan resumes after the ">" that follows the panel number, as in
                // filterEmbeddedPublishHtml.
                l_end = m_rtfContent.indexOf(EMBEDDED_IMG_END, l_pnStart) + EMBEDDED_IMG_END.length();
            }

            StringBuffer l_return = new StringBuffer();
            // The listener function is added to the page-wide list only when at least one embedded
            // image exists; otherwise an empty string is returned.
            if (l_script.length() > 0)
            {
                l_return.append("xy.Wiki.EmbeddedPanel.listenerFncs[xy.Wiki.EmbeddedPanel.listenerFncs.length] = function(p_context){\n");
                l_return.append(l_script);
                l_return.append("};\n");
            }


        return l_return.toString();
    }

    /**
     * Converts between the stored placeholder form of wiki links and the form needed by each mode.
     */
    private String filterRelativePaths(String p_content, int p_mode)
    {
        String l_return = null;
        // Publish mode uses a server-relative root, the WebDAV output prefix plus the HTTP-safe
        // wiki directory name.
        if (p_mode == PUBLISH_RELATIVE_MODE)
        {
            String l_root = WikiUtil.getWebdavServletOutPrefix();
            String l_relativePath = ServletUtil.string2HttpSafe(getWikiDirectory().getName());
            l_return = p_content.replaceAll(RELATIVE_ROOT, l_root + l_relativePath);
        }
        else
        {
          URL l_url = null;
          HttpServletRequest l_req = getServletRequest();
          try
          {
            // Edit and save modes need the scheme, host and port of the current request to form
            // absolute links.
            l_url = new URL(l_req.getScheme(),
                                l_req.getServerName(),
                                l_req.getServerPort(),
                                "");
          }
          catch (MalformedURLException l_mue)
          {
            WebuiLog.logError("RTFPanel:135", "Could not create URL", l_mue);
          }
          String l_root = l_url.toString() + WikiUtil.getWebdavServletOutPrefix();
          String l_relativePath = ServletUtil.string2HttpSafe(getWikiDirectory().getName());

          if (p_mode == EDIT_RELATIVE_MODE)
          {

            l_return = p_content.replaceAll(RELATIVE_ROOT, l_root + l_relativePath);
          }
          else if (p_mode == SAVE_RELATIVE_MODE)
          {
            // When the content was edited from another path, links to that original path are
            // turned into the placeholder instead of links to this wiki.
            if (m_originalPath != null)
            {
              l_relativePath = ServletUtil.string2HttpSafe(m_originalPath);
            }

            // Absolute links are replaced first, and prefix-only links after, so both forms end up
            // as the placeholder.
            l_return = p_content.replaceAll(l_root + l_relativePath, RELATIVE_ROOT);

            //Also replace paths that were saved without the server root.
            l_return = l_return.replaceAll(WikiUtil.getWebdavServletOutPrefix() + l_relativePath, RELATIVE_ROOT);
          }
        }
        return l_return;
    }

    /**
     * Mode values for filterRelativePaths.
     */
    private static int EDIT_RELATIVE_MODE = 0;
    private static int PUBLISH_RELATIVE_MODE = 1;
    private static int SAVE_RELATIVE_MODE = 2;

    /**
     * Marker stored in content in place of the wiki's server root and directory path.
     */
    private static String RELATIVE_ROOT = "XY_relative_XY";
    /**
     * Markers used to find embedded panel images: the tag start, the id prefix before the panel
     * number, the quote ending the number and the tag end.
     */
    private static String EMBEDDED_IMG_START = "<img";
    private static String EMBEDDED_IMG_ID_START = "id=\"embeddedpanel_";
    private static String EMBEDDED_IMG_MIDDLE = "\"";
    private static String EMBEDDED_IMG_END = ">";

    /**
     * Largest number of characters kept in one stored content string.
     */
    private static int PROPERTY_LENGTH = 2000;
    private static final String CONTENT_PROP_PREFIX = "RTFPANEL_CONTENT_";
    /**
     * Starts empty so edit HTML and parameters can be built before any content is loaded.
     */
    private String m_rtfContent = "";
    /**
     * Set from the edit data; null means save mode matches links to this wiki's own directory.
     */
    private String m_originalPath = null;
    private Template m_template;

    static
    {
        // Registers this class's identifier string with ClassVersionCache when the class is
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/RTFPanel.java#1 $");
    }

}
