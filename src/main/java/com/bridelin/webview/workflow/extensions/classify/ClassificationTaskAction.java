/*
 * Sends email notices at points in a classification task's life: each callback first runs the
 * inherited behaviour, then wraps the current task in a ClassificationNotifier and sends the
 * notices that fit the event. prepare notifies the participant, plus late notices if the task is
 * already late; afterFinished tells the owner of progress; timerTriggered sends late notices only
 * when the task turns late.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.workflow.api.WorkflowException;

/**
 *
 * Action controlling the flow of a classification task.
 *
 */
public class ClassificationTaskAction extends ExtensibleTaskAction
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationTaskAction.java#1 $");
    }

    /**
     * Notifies the participant, and the owner if necessary.
     */
    public String prepare(String p_argument)
        throws WorkflowException
    {
        super.prepare(p_argument);
        ExtensibleTaskInstance l_task = getDocflowTaskInstance();
        Notifier l_notifier = new ClassificationNotifier(l_task);
        l_notifier.notifyParticipant(null, getExecutionContext(), false);
        // Without this check, a task created already past due would get its late notices only from
        // a timer.
        if (l_task.isLate())
        {
            l_notifier.notifyParticipant(null, getExecutionContext(), true);
            l_notifier.notifyOwnerOfDelay();
        }
        return "";
    }

    /**
     * Notifies the workflow owner of the progress.
     */
    public String afterFinished(String p_argument, String p_transitionToTake)
        throws WorkflowException
    {
        super.afterFinished(p_argument, p_transitionToTake);
        ExtensibleTaskInstance l_task = getDocflowTaskInstance();
        Notifier l_notifier = new ClassificationNotifier(l_task);
        l_notifier.notifyOwnerOfProgress();
        return ".anyTransition";
    }

    /**
     * Handles timer first to determine if this is the first time the task is late, and notifies if so.
     */
    public String timerTriggered(String p_timerName, String p_transitionName)
        throws WorkflowException
    {
        ExtensibleTaskInstance l_task = getDocflowTaskInstance();
        // Lateness is read before the inherited timer handling, because that call can change it;
        // comparing before and after sends late notices once, when the task first becomes late,
        // not on every timer firing.
        boolean l_late = l_task.isLate();
        super.timerTriggered(p_timerName, p_transitionName);
        if (!l_late && l_task.isLate())
        {
            Notifier l_notifier = new ClassificationNotifier(l_task);
            l_notifier.notifyParticipant(null, getExecutionContext(), true);
            l_notifier.notifyOwnerOfDelay();
        }
        return "";
    }
}
