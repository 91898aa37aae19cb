/* Stand-in for the document server platform: in-memory workflow engine (runtime session factory). */
package com.bridelin.workflow.graph.exe;

import com.bridelin.security.api.Context;

/**
 * Hands out runtime sessions.
 */
public class RuntimeFactory
{
    private RuntimeFactory()
    {
    }

    public static RuntimeSessionJet createNewRuntimeSession(Context p_context)
    {
        return new RuntimeSessionJet(p_context);
    }
}
