/*
 * Builds display data for the workflow's target entry: its HTML-escaped base name, a URL to open
 * it, and HTML for its icon and a link. The constructor does all the work from the flow instance's
 * target and the request, and a cookie chooses between a WebDAV URL and the web UI open path. With
 * no target, the name is the translated not-found label and the open URL stays empty.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiIcon;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class FileInfo 
{
    private boolean m_useBridelinDrive;
    private FileSystemEntry m_fse;
    private String m_fileName;
    private String m_fseOpenUrl;

    public FileInfo(ExtensibleTaskInstance p_task, RequestData p_data)
        throws WorkflowException
    {
        m_fse = p_task.getFlowInstance().getWorkflowTarget();
        m_fileName = DocflowDispatcher.trans("XM_LABEL_WF_FILE_NOT_FOUND", p_data.getContext());
        m_fseOpenUrl = "";
        // The cookie defaults to "0" when absent, so only an explicit value other than "0" turns
        // on the WebDAV drive mode.
        m_useBridelinDrive = !ServletUtil.getCookie(
                p_data.getReq(), "xythosdrive", "0").equals("0");
        if(m_fse != null) {
            // The base name is escaped here because getAHrefHtml puts it straight into both an
            // attribute and the link text.
            m_fileName = ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(m_fse.getName()));
            try {
                if (m_useBridelinDrive) {
                    m_fseOpenUrl = p_data.getFullWebdavURL(m_fse.getName());
                } else {
                   m_fseOpenUrl = WebuiServlet.getOpenPath(p_data, m_fse);
                }
            } catch (Exception l_ex) {
                // Any failure while building the URL becomes a WorkflowException that carries only
                // the original message.
                throw new WorkflowException(l_ex.getMessage());
            }
        }
    }

    public boolean useBridelinDrive() {
        return m_useBridelinDrive;
    }

    public FileSystemEntry getFileSytemEntry() 
    {
        return m_fse;
    }

    public String getFileName() 
    {
        return m_fileName;
    }

    public String getFileOpenUrl() 
    {
        return m_fseOpenUrl;
    }

    public String getImageHtml(RequestData p_data)
    {
        // The icon URL is built from the stored entry, and the size comes from WebuiIcon's icon
        // height and width.
        return "<img src=\"" + WebuiServlet.getImageURL(m_fse, p_data) + "\" border=0 " +
                "allign=\"bottom\" " +
                "height=" + WebuiIcon.getIconHeight() + " " +
                "width=" + WebuiIcon.getIconWidth() + " " +
                "title=\"\" alt=\"\">";
    }

    public String getAHrefHtml(String p_webDavUrl)
    {
        StringBuffer l_sb = new StringBuffer();
        l_sb.append("<a");
        // Drive mode links to the URL the caller passes in; otherwise the stored open URL is used
        // and opens in a new window whose name has a unique suffix, so each link gets its own
        // window.
        if(m_useBridelinDrive) {
            l_sb.append(" href='").append(p_webDavUrl).append("'");
        } else { 
            l_sb.append(" href='").append(m_fseOpenUrl).append("'");
            l_sb.append(" target='_new_").append(WebuiUtil.getUniquifier()).append("'");
        }
        l_sb.append(" title='").append(m_fileName).append("'>")
            .append(m_fileName)
            .append("</a>");
        return l_sb.toString();
    }
     static{com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/FileInfo.java#1 $");}


}
