/* Stand-in for the document server platform: principal lookup that never fails. */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

/**
 * A principal ID looked up without failing: it knows whether the ID names a user, a group, no
 * one (empty or the system's "NO_USER@PUBLIC"), a principal that no longer exists
 * (DELETED_USER) or one that could not be looked up or is of another kind (UNKNOWN_USER).
 * A new object stands for no one.
 */
public class SafePrincipal
{
    /** What the principal ID names. */
    public enum Type
    {
        USER,
        GROUP,
        NO_USER,
        DELETED_USER,
        UNKNOWN_USER
    }

    /** Principal ID of the system (the author of system notes). */
    public static final String NO_USER_ID = "NO_USER@PUBLIC";

    public SafePrincipal()
    {
    }

    /**
     * Looks the principal ID up; lookup failures are passed on.
     */
    public void findPrincipal(String p_principalID) throws BridelinException
    {
        m_rawID = p_principalID;
        m_principal = null;
        if (p_principalID == null || p_principalID.length() == 0 || NO_USER_ID.equals(p_principalID))
        {
            m_type = Type.NO_USER;
            return;
        }
        Principal l_principal = PrincipalManager.findPrincipal(p_principalID);
        if (l_principal == null)
            l_principal = PrincipalManager.findPrincipalBase(p_principalID);
        m_principal = l_principal;
        if (l_principal == null)
            m_type = Type.DELETED_USER;
        else if (l_principal instanceof UserBase)
            m_type = Type.USER;
        else if (l_principal instanceof Group)
            m_type = Type.GROUP;
        else
            m_type = Type.UNKNOWN_USER;
    }

    /**
     * Looks the principal ID up; a lookup failure makes it UNKNOWN_USER.
     */
    public void findPrincipalSafe(String p_principalID)
    {
        try
        {
            findPrincipal(p_principalID);
        }
        catch (BridelinException l_ex)
        {
            m_rawID = p_principalID;
            m_principal = null;
            m_type = Type.UNKNOWN_USER;
        }
    }

    public Type getType()
    {
        return m_type;
    }

    /** The principal, null unless it exists. */
    public Principal getPrincipal()
    {
        return m_principal;
    }

    /** The principal ID as given ("NO_USER@PUBLIC" for a new object). */
    public String getRawPrincipalId()
    {
        return m_rawID;
    }

    public boolean isUser()
    {
        return m_type == Type.USER;
    }

    public boolean isGroup()
    {
        return m_type == Type.GROUP;
    }

    public boolean isUserOrGroup()
    {
        return isUser() || isGroup();
    }

    /** The workflow actor for the principal: a USER or GROUP actor, null for anything else. */
    public ActorValue getActorValue()
    {
        if (m_type == Type.USER)
            return ValueFactory.createActorValue(m_principal.getPrincipalID(), "USER");
        if (m_type == Type.GROUP)
            return ValueFactory.createActorValue(m_principal.getPrincipalID(), "GROUP");
        return null;
    }

    /**
     * The display name: the principal's own, else a translated label (in the language of the
     * context's user; null for the server's default language) naming the raw ID.
     */
    public String getDisplayName(Context p_context)
    {
        if (m_principal != null && (m_type == Type.USER || m_type == Type.GROUP || m_type == Type.UNKNOWN_USER))
        {
            try
            {
                String l_name = m_principal.getDisplayName();
                if (l_name != null && l_name.length() > 0)
                    return l_name;
            }
            catch (BridelinException l_ex)
            {
                // shown by its principal ID
            }
            return m_principal.getPrincipalID();
        }
        if (m_type == Type.NO_USER)
            return DocflowDispatcher.trans("XM_LABEL_WF_SYSTEM_USER", p_context);
        if (m_type == Type.DELETED_USER)
            return DocflowDispatcher.trans("XM_LABEL_WF_DELETED_USER", new Object[] { m_rawID }, p_context);
        return m_rawID == null ? "" : m_rawID;
    }

    private Type m_type = Type.NO_USER;
    private String m_rawID = NO_USER_ID;
    private Principal m_principal = null;
}
