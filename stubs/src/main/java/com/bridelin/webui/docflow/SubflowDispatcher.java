/* Stand-in for the document server platform: page flows (subflows) of workflow pages. */
package com.bridelin.webui.docflow;

import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.workflow.api.WorkflowException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpSession;

/**
 * Sends the user to a subflow page. The wrapper of the subflow's controller is kept in the
 * HTTP session under "com.bridelin.webui.docflow.subflow.&lt;n&gt;" (also under
 * {@link #SESSION_CURRENT_SUBFLOW}) and the browser is redirected to
 * <code>/webui?action=docflow&amp;subaction=subflow&amp;subflowId=&lt;n&gt;&amp;stk=..</code>,
 * whose page takes the wrapper from the session ({@link #getSubflow}).
 */
public class SubflowDispatcher
{
    /** Session attribute name prefix of the stored wrappers. */
    public static final String SESSION_SUBFLOW_PREFIX = "com.bridelin.webui.docflow.subflow.";
    /** Session attribute holding the wrapper stored last. */
    public static final String SESSION_CURRENT_SUBFLOW = "com.bridelin.webui.docflow.subflow.current";
    /** Request parameter of the subflow page naming the stored wrapper. */
    public static final String PARAM_SUBFLOW_ID = "subflowId";

    private SubflowDispatcher()
    {
    }

    /**
     * Stores the subflow controller wrapper in the session and redirects to the subflow page.
     */
    public static void redirectToSubflow(RequestData p_data, Object p_wrapper) throws WorkflowException
    {
        if (p_wrapper == null)
            throw new WorkflowException("No subflow to redirect to");
        String l_id = Long.toString(s_ids.incrementAndGet());
        HttpSession l_session = p_data.getReq().getSession(true);
        l_session.setAttribute(SESSION_SUBFLOW_PREFIX + l_id, p_wrapper);
        l_session.setAttribute(SESSION_CURRENT_SUBFLOW, p_wrapper);
        String l_path = getSubflowPath(l_id, p_data.getSecurityToken());
        try
        {
            p_data.getRes().sendRedirect(p_data.getReq().getContextPath() + l_path);
        }
        catch (IOException l_ex)
        {
            throw new WorkflowException("Cannot redirect to the subflow page", l_ex);
        }
        catch (IllegalStateException l_ex)
        {
            throw new WorkflowException("Cannot redirect to the subflow page: the response was already sent", l_ex);
        }
    }

    /** Internal: the path of the subflow page for a stored wrapper. */
    public static String getSubflowPath(String p_subflowID, String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(null, TemplateOperations.WEBUI_ACTION, "subflow", PARAM_SUBFLOW_ID + "=" + p_subflowID,
            p_securityToken);
    }

    /** Internal: the wrapper stored under that ID in the request's session (null for none). */
    public static Object getSubflow(RequestData p_data, String p_subflowID)
    {
        HttpSession l_session = p_data.getReq().getSession(false);
        if (l_session == null)
            return null;
        if (p_subflowID == null || p_subflowID.length() == 0)
            return l_session.getAttribute(SESSION_CURRENT_SUBFLOW);
        return l_session.getAttribute(SESSION_SUBFLOW_PREFIX + p_subflowID);
    }

    private static final AtomicLong s_ids = new AtomicLong();
}
