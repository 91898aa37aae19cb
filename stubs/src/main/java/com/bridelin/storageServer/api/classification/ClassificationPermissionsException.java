/* Stand-in for the document server platform: in-memory classification (document classes). */
package com.bridelin.storageServer.api.classification;

import com.bridelin.common.api.BridelinException;

/**
 * Thrown when the context's user lacks the ability a classification operation needs (for example
 * listing the document classes without the ability to view them).
 */
public class ClassificationPermissionsException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    private final String m_abilityName;

    public ClassificationPermissionsException(String p_message, String p_abilityName)
    {
        super(p_message);
        m_abilityName = p_abilityName;
    }

    /** @return the name of the missing ability */
    public String getAbilityName()
    {
        return m_abilityName;
    }
}
