/* Stand-in for the document server platform: display of workflow actors. */
package com.bridelin.webui.workflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.MessageUtil;
import com.bridelin.workflow.api.WorkflowException;

/**
 * A principal taking part in a workflow, shown by its display name; a principal that no longer
 * exists (or none) is shown with a translated label naming its ID.
 */
public class PrincipalActor
{
    public PrincipalActor(String p_principalID)
    {
        m_principalID = p_principalID;
    }

    /** The display name; labels are translated into the viewer's language. */
    public String getDisplayName(UserBase p_viewer) throws WorkflowException
    {
        try
        {
            return getDisplayName(MessageUtil.getUserMessageBundle(p_viewer));
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    /** The display name; labels are taken from the bundle. */
    public String getDisplayName(MessageBundle p_bundle) throws WorkflowException
    {
        MessageBundle l_bundle = p_bundle != null ? p_bundle : MessageUtil.getDefaultMessageBundle();
        if (m_principalID == null || m_principalID.length() == 0 || "NO_USER@PUBLIC".equals(m_principalID))
            return l_bundle.getString("XM_LABEL_WF_SYSTEM_USER");
        try
        {
            Principal l_principal = PrincipalManager.findPrincipalBase(m_principalID);
            if (l_principal == null)
                return l_bundle.getFormattedString("XM_LABEL_WF_DELETED_USER", new Object[] { m_principalID });
            String l_name = l_principal.getDisplayName();
            return (l_name == null || l_name.length() == 0) ? m_principalID : l_name;
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    /** Internal: the principal ID. */
    public String getPrincipalID()
    {
        return m_principalID;
    }

    private final String m_principalID;
}
