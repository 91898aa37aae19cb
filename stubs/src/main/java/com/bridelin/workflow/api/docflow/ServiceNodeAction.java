/* Stand-in for the document server platform: in-memory workflow engine (service node action). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.workflow.api.WorkflowException;

/**
 * Action of the service nodes the engine passes through without any user: it takes the
 * default leaving transition at once. Its tasks have no runtime data and are not visible.
 */
public class ServiceNodeAction extends TaskActionBase
{
    public ServiceNodeAction()
    {
    }

    @Override
    public String prepare(String p_argument) throws WorkflowException
    {
        super.prepare(p_argument);
        return ".anyTransition";
    }
}
