package com.bridelin.webview.dropbox;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.def.TaskNode;
import com.bridelin.workflow.graph.exe.ProcessInstance;
import com.bridelin.workflow.graph.exe.RuntimeFactory;
import com.bridelin.workflow.graph.exe.RuntimeSessionJet;

import java.sql.Timestamp;

public class DropBoxWorkflowManager {

    static {
        //remember which version of this source code is running in memory
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/DropBoxWorkflowManager.java#1 $");
    }    
    
    protected static final String OPEN_TIMER_NAME = "openDropBox";
    protected static final String CLOSE_TIMER_NAME = "closeDropBox";
    protected static final String ENTRY_ID_VARIABLE_NAME = "entryID";
   
    private static final String PROCESS_DEFINITION_ID = "dropBoxWorkflow";
    private static final String TASK_NODE_ID = "dropBoxAutomationTaskNode";

    public DropBoxWorkflowManager() {    
    }        

    /**
     * Starts the open/close timer workflow for the dropbox.
     * @return the new workflow instance ID, or null if no workflow was started
     * @throws BridelinException
     */
    public static String startWorkflow(DropBox p_box, Context p_context) throws BridelinException
    {
        Timestamp l_openTime = p_box.getConfig().getOpenTime();
        Timestamp l_closeTime = p_box.getConfig().getCloseTime();
        Timestamp l_now = new Timestamp(System.currentTimeMillis());

        //Don't bother starting the workflow if both open and
        //close times have already gone by.
        if ((l_openTime != null && !l_openTime.before(l_now)) ||
            (l_closeTime != null && !l_closeTime.before(l_now)))
        {
            ProcessDefinition l_processDef = DefinitionFactory.createDefinition(PROCESS_DEFINITION_ID);
            // The entry's name ID is stored in the instance so the timer task can find which
            // dropbox to open or close when it fires.
            StringValue l_entryIDValue = ValueFactory.createStringValue(p_box.getEntry(p_context).getNameID());
            l_processDef.addVariableDefinition(ENTRY_ID_VARIABLE_NAME, VariableValue.STRING_VALUE_TYPE, l_entryIDValue);

            TaskNode l_taskNode = l_processDef.addTaskNode(TASK_NODE_ID);
            l_processDef.getStartNode().makeTransitionToNode(l_taskNode);
            l_taskNode.makeTransitionToNode(l_processDef.getEndNode());

            // A timer is added only for a time still in the future; a time equal to now passed the
            // outer check but gets no timer here.
            if (l_openTime != null && l_now.before(l_openTime))
            {
                WebviewUtil.log("DropBoxWorkflowManager:70", "Setting dropbox open timer to " + l_openTime.toString() + " for entryID " + l_entryIDValue.getStringVal());
                l_taskNode.addAbsoluteTimer(OPEN_TIMER_NAME, l_openTime);
            }
            if (l_closeTime != null && l_now.before(l_closeTime))
            {
                WebviewUtil.log("DropBoxWorkflowManager:70", "Setting dropbox close timer to " + l_closeTime.toString() + " for entryID " + l_entryIDValue.getStringVal());
                l_taskNode.addAbsoluteTimer(CLOSE_TIMER_NAME, l_closeTime);
            }
            l_taskNode.setTaskAction(DropBoxAutomationTask.class.getName(), "");

            RuntimeSessionJet l_runtime = RuntimeFactory.createNewRuntimeSession(p_context);

            ProcessInstance l_instance = l_runtime.createProcessInstance(l_processDef);
            // The instance is created non-persistent here; the dropbox remembers it only through
            // the workflow instance ID saved below.
            l_instance.setPersistent(false);
            l_instance.start();

            //Setup the workflow instance ID and then mark any previously used
            //process instance for deletion.
            resetWorkflow(p_box, p_context);//resetWorkflow will save the box
            // The config is fetched again after resetWorkflow saved the box, and the new ID is
            // saved with a second save.
            DropBoxConfig l_config  = p_box.getConfig();
            l_config.setWorkflowInstanceID(l_instance.getId());
            p_box.save(l_config, p_context);
            return l_instance.getId();
        }

        return null;
    }

    /**
     * Getter method for the VariableName of the <code>EntryID</code> 
     * variable in the Process Definition
     */
    public static String getEntryIdVariableName()
    {
        return ENTRY_ID_VARIABLE_NAME;
    }

    /**
     * Mark any current workflows associated with this dropbox for deletion.
     * @throws BridelinException
     */
    private static void resetWorkflow(DropBox p_box, Context p_context) throws BridelinException
    {
        // Cache any existing workflow instance ID
        DropBoxConfig l_config = p_box.getConfig();
        String l_previousWorkflowInstanceID = l_config.getWorkflowInstanceID();

        // Clear the workflow instance ID.
        l_config.setWorkflowInstanceID(null);

        // The box is saved with a null ID before the old instance is touched, so the box never
        // points at an instance being retired.
        p_box.save(l_config, p_context);

        //Mark any previously used process instance for deletion.
        if (l_previousWorkflowInstanceID != null)
        {
            markWorkflowForDelete(l_previousWorkflowInstanceID, p_context);
        }

    }

    /**
     * Set the value of the entryID variable to a magic value beginning with '__XY...'.
     * The '__XY...' is a magic value that tells the timer that the workflow instance
     * is not being used, and should be marked for deletion.
     *
     * @throws BridelinException
     */
    private static void markWorkflowForDelete(String p_workflowInstanceID, Context p_context) throws BridelinException
    {
        ProcessInstance l_process = RuntimeFactory.createNewRuntimeSession(p_context).loadProcessInstance(p_workflowInstanceID);

        if(l_process != null)
        {
            // The timer side recognises this entryID value by its prefix; keep the value in step
            // with that check.
            VariableValue l_newEntryIdVariableValue = ValueFactory.createStringValue("__XY_WF_TO_DEL55463");
            l_process.getVariableContext().setVariable(ENTRY_ID_VARIABLE_NAME, l_newEntryIdVariableValue);
        }
    }
}
