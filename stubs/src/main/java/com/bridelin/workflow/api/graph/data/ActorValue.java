/* Stand-in for the document server platform: in-memory workflow engine (typed process variable values). */
package com.bridelin.workflow.api.graph.data;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.roles.AbilityImpl;
import com.bridelin.workflow.api.WorkflowException;

/**
 * The actor a task is assigned to: a principal ID with its kind, "USER", "GROUP" or "ABILITY"
 * (the principal ID of an ability actor is the ability key).
 */
public class ActorValue extends VariableValue
{
    ActorValue(String p_principalID, String p_principalType)
    {
        m_principalID = p_principalID;
        m_principalType = (p_principalType == null || p_principalType.length() == 0) ? TYPE_USER : p_principalType;
    }

    public String getPrincipalID()
    {
        return m_principalID;
    }

    public String getPrincipalType()
    {
        return m_principalType;
    }

    /**
     * Whether the user with the given principal ID is this actor: the user itself, a member of
     * the group (also through nested groups), or a holder of the ability.
     */
    public boolean matchesPrincipalID(String p_userPrincipalID, Context p_context) throws WorkflowException
    {
        if (p_userPrincipalID == null || m_principalID == null)
            return false;
        if (m_principalID.equals(p_userPrincipalID))
            return true;
        try
        {
            if (TYPE_GROUP.equals(m_principalType))
            {
                // members of groups nested in the group count as well
                Principal l_user = PrincipalManager.findPrincipal(p_userPrincipalID);
                if (l_user instanceof UserBase)
                {
                    for (String l_groupID : PrincipalManager.getGroupMembership((UserBase)l_user))
                    {
                        if (m_principalID.equals(l_groupID))
                            return true;
                    }
                    return false;
                }
                Group l_group = PrincipalManager.findGroup(m_principalID);
                if (l_group == null)
                    return false;
                Principal[] l_members = l_group.getMembers();
                if (l_members != null)
                {
                    for (Principal l_member : l_members)
                    {
                        if (l_member != null && p_userPrincipalID.equals(l_member.getPrincipalID()))
                            return true;
                    }
                }
                return false;
            }
            else if (TYPE_ABILITY.equals(m_principalType))
            {
                Principal l_user = PrincipalManager.findPrincipal(p_userPrincipalID);
                Ability l_ability = AbilityImpl.findAbilityByKey(m_principalID, p_context);
                return l_user != null && l_ability != null && AbilityImpl.hasAbility(l_user, l_ability, p_context);
            }
            return false;
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    @Override
    String asText()
    {
        return m_principalType + ":" + m_principalID;
    }

    /** Internal: the actor kinds. */
    static final String TYPE_USER = "USER";
    static final String TYPE_GROUP = "GROUP";
    static final String TYPE_ABILITY = "ABILITY";

    private final String m_principalID;
    private final String m_principalType;
}
