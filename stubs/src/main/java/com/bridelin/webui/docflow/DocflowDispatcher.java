/* Stand-in for the document server platform: texts of the workflow user interface. */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.workflow.api.docflow.WorkflowInstance;

/**
 * Translates message keys of the workflow user interface through the web interface's message
 * bundle (MessageUtil) in the language of the user. A key with no text shows as the key itself;
 * a null key gives "".
 */
public class DocflowDispatcher
{
    private DocflowDispatcher()
    {
    }

    public static String trans(String p_key, Context p_context)
    {
        return bundle(p_context).getString(p_key);
    }

    public static String trans(String p_key, Object[] p_args, Context p_context)
    {
        if (p_key == null)
            return "";
        return bundle(p_context).getFormattedString(p_key, p_args);
    }

    public static String trans(String p_key, UserBase p_user)
    {
        return bundle(p_user).getString(p_key);
    }

    /**
     * Translates with the given bundle when it has a text for the key, else with the web
     * interface's bundle in the server's default language. Null arguments mean none.
     */
    public static String customTrans(MessageBundle p_bundle, String p_key, String[] p_args)
    {
        if (p_key == null)
            return "";
        MessageBundle l_bundle = (p_bundle != null && p_bundle.containsKey(p_key)) ? p_bundle : MessageUtil.getDefaultMessageBundle();
        if (p_args == null)
            return l_bundle.getString(p_key);
        return l_bundle.getFormattedString(p_key, p_args);
    }

    /** The translated name of a workflow state. */
    public static String translateFlowStatus(WorkflowInstance.FlowStatus p_status, Context p_context)
    {
        return trans(getFlowStatusKey(p_status), p_context);
    }

    /** Internal: the message key of a workflow state. */
    public static String getFlowStatusKey(WorkflowInstance.FlowStatus p_status)
    {
        if (p_status == WorkflowInstance.FlowStatus.DF_RUNNING)
            return "XM_OBJECT_WF_STATUS_RUNNING";
        if (p_status == WorkflowInstance.FlowStatus.DF_COMPLETED)
            return "XM_OBJECT_WF_STATUS_COMPLETED";
        if (p_status == WorkflowInstance.FlowStatus.DF_ABORTED)
            return "XM_OBJECT_WF_STATUS_STOPPED";
        if (p_status == WorkflowInstance.FlowStatus.DF_ERROR)
            return "XM_OBJECT_WF_STATUS_ERROR";
        return "XM_OBJECT_WF_STATUS_UNKNOWN";
    }

    private static MessageBundle bundle(Context p_context)
    {
        return bundle(p_context == null ? null : p_context.getContextUser());
    }

    private static MessageBundle bundle(UserBase p_user)
    {
        try
        {
            return MessageUtil.getUserMessageBundle(p_user);
        }
        catch (BridelinException l_ex)
        {
            WebuiLog.logError("DocflowDispatcher", "Cannot read the language of the user", l_ex);
            return MessageUtil.getDefaultMessageBundle();
        }
    }
}
