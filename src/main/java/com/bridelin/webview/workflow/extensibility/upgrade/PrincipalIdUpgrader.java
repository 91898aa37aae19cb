package com.bridelin.webview.workflow.extensibility.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.UpgraderUtil;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;
import com.bridelin.workflow.upgrade.migrate71to72.PrincipalIdUpgrader72;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This class is in charge of upgrading Principal ID in extensible workflow. It handles the following principal IDs:
 * <ul>
 * <li>Principal IDs storage in step data (utilizing {@link PrincipalIdConverter}. 
 * 	 <ul>
 *   <li>{@link PrincipalIdConverter#getStepDataPrincipalIds(CustomStepBase)}</li>
 *   <li>{@link PrincipalIdConverter#saveConvertedStepDataPrincipalIds(String[], String[], CustomStepBase)}</li>
 *   </ul>
 * </li>
 * <li>Principal IDs storage in runtime data (utilizing {@link PrincipalIdConverter}.
 *   <ul>
 *   <li>{@link PrincipalIdConverter#getRuntimeDataPrincipalIds(ExtensibleFlowInstance, CustomStepBase)}</li>
 *   <li>{@link PrincipalIdConverter#saveRuntimeDataPrincipalIds(String[], String[], ExtensibleFlowInstance, CustomStepBase)}</li>
 *   </ul>
 * </li>
 * <li>Principal IDs storage in variables (utilizing {@link PrincipalIdConverter}.
 *   <ul>
 *   <li>{@link PrincipalIdConverter#getGlobalVariableNamesContainingPIDs(CustomStepBase)}</li>
 *   <li>{@link PrincipalIdConverter#getTaskVariableNamesContainingPIDs(CustomStepBase)}</li>
 *   <li>{@link PrincipalIdConverter#getStepVariableNamesContainingPIDs(CustomStepBase)}</li>
 *   <li>{@link PrincipalIdConverter#convertVariableValue(String, PrincipalIdConverter.VariableScope, String[], String[], VariableValue)}</li>
 *   <li>{@link PrincipalIdConverter#getPIDsForVariable(String, PrincipalIdConverter.VariableScope, VariableValue)}</li>
 *   </ul>
 * </li>
 * </ul> 
 */
public class PrincipalIdUpgrader 
{

    /**
     * This method converts all principal IDs found in the workflow instance.
     * Warning! This WorkflowInstance has to be in an active session.
     * 
     * This method needs to ensure correct PIDs in the following API calls:
     * <ul>
     * <li>{@link ExtensibleFlowInstance#getGlobalVariableContext()} of the ExtensibleFlowInstance
     * for which the Workflow Instance was created</li>
     * <li>{@link WorkflowLogicDefinition#getRealVariableName(String, String)} to construct 
     * the real variable names for accessing the variable through VariableContext.</li>
     * <li>{@link WorkflowLogicDefinition#createStepSpecificVariableName} to construct 
     * the real variable names for accessing the variable though VariableContext</li>
     * </ul>
     * 
     * @param p_wfInstance Extensible worklow instance to be upgraded 
     * @param p_stepNodes Mapping from step ID to node names. Used for correct name mangling when
     * converting the handling of task specific variables. 
     * @param p_context Security context
     * @param p_pidUpdater PIDUpdater that does the actual mapping between new and old PID IDs.
     * @return The new updated definition of the workflow instance.
     * 
     * @throws WorkflowException If the workflow definition update fails
     */
    public String doWorkflowUpgrade(WorkflowInstance p_wfInstance, Map<Integer, Collection<String>> p_stepNodes, Context p_context, PrincipalIdUpgrader72 p_pidUpdater) throws WorkflowException {
        
        // The catch below rethrows WorkflowException unchanged, so any failure leaves the template
        // and variable context partly converted; no rollback happens here.
        try {
            
            ExtensibleFlowInstance l_workflow = UpgraderUtil.getExtensibleFlowInstance(p_wfInstance, p_context);
            
            ExtensibleTemplate l_extTemplate = l_workflow.getExtensibleTemplate();
            List<CustomStepBase> l_customSteps = l_extTemplate.getAllCustomSteps();
            
            // Each step is converted in four phases in a fixed order: step data, global variables,
            // task variables, step variables, then runtime data. All of them write through the
            // same template and variable context.
            for (CustomStepBase l_step : l_customSteps) {
                
                PrincipalIdConverter l_pidConvertor = l_step.getPrincipalIdConvertor();
                // A null converter stops the whole upgrade rather than skipping the step, so every
                // custom step class must supply one, even if it returns empty arrays.
                if (l_pidConvertor == null) {
                    throw new WorkflowException("PrincipalIdUpgrader:39 Custom step (" + l_step.getClass().getName() + ") " +
                    		"can not return null convertor");
                }
                
                // ------------------------------------------------------------
                // STEP DATA
                // ------------------------------------------------------------
                {
                    String[] l_oldPIDs = l_pidConvertor.getStepDataPrincipalIds(l_step);
                    // The new array is index-aligned with the old one, so the converter can pair
                    // old[i] with new[i]. For example, old {"a","b"} produces new {upd("a"),
                    // upd("b")}.
                    String[] l_newPIDs = new String[l_oldPIDs.length];
                    for (int i = 0; i < l_oldPIDs.length; i++) {
                        l_newPIDs[i] = p_pidUpdater.updatePrincipalId(l_oldPIDs[i]);
                    }
                    // The new IDs come first and the old IDs second, which is the reverse of the
                    // usual old/new order.
                    l_pidConvertor.saveConvertedStepDataPrincipalIds(l_newPIDs, l_oldPIDs, l_step);
                }
                
                //
                // So far we have processed all PIDs that were plainly stored in the step data.
                // Here we want to process the PIDs stored in variables
                //
                {
                
                    // There are three types of variables. Global, Step Specific, Task Specific.
                    // They need to be treated separately.
                    
                    String[] l_globVarNames = l_pidConvertor.getGlobalVariableNamesContainingPIDs(l_step);
                    // Task and step variable names are logical names. They are mangled into real
                    // context names further down, and global names are used as they are.
                    String[] l_taskVarNames = l_pidConvertor.getTaskVariableNamesContainingPIDs(l_step);
                    String[] l_stepVarNames = l_pidConvertor.getStepVariableNamesContainingPIDs(l_step);
                    
                    // Task-specific and step-specific variables are also read from the global
                    // context under their mangled names, so one context serves all three scopes.
                    VariableContextInstance l_globVarContext = l_workflow.getGlobalVariableContext();
                    
                    //
                    // Now convert all PIDs in global variables
                    //
                    {
                        for (String l_globVarName : l_globVarNames) {
                            
                            // A declared variable that was never set is skipped, so converters
                            // never see an absent value.
                            if (l_globVarContext.hasVariable(l_globVarName)) {
                            
                                VariableValue l_varValue = l_globVarContext.getVariable(l_globVarName);
                                
                                // The order of calls to the following methods is crucial.
                                // #getPIDsForVariable method performs the check of variable type and throws an exception
                                // if it fails.
                                String[] l_oldPIDs = l_pidConvertor.getPIDsForVariable(l_globVarName, PrincipalIdConverter.VariableScope.GLOBAL, l_varValue);
                                String[] l_newPIDs = new String[l_oldPIDs.length];
                                
                                for (int i = 0; i < l_oldPIDs.length; i++) {
                                    l_newPIDs[i] = p_pidUpdater.updatePrincipalId(l_oldPIDs[i]);
                                }
                                
                                // #convertVariableValue method performs the check of variable type and throws an exception
                                // if it fails.
                                VariableValue l_newVarValue = l_pidConvertor.convertVariableValue(l_globVarName, 
                                        PrincipalIdConverter.VariableScope.GLOBAL, l_oldPIDs, l_newPIDs, l_varValue);
                                
                                // Only set the variable if value has changed
                                if (!l_varValue.equals(l_newVarValue)) {
                                    // This records the real context name, not the logical one, so
                                    // callers can match entries against the global context
                                    // directly.
                                    l_globVarContext.setVariable(l_globVarName, l_newVarValue);
                                    
                                    // Record the names of the variables whose value was changed here
                                    m_alreadyUpgradedVarNames.add(l_globVarName);
                                }
                            }
                        }
                    }
                    
                    //
                    // Now process all Task Specific variables for all tasks performed by the step being processed
                    //
                    {
                        // Only task variables of nodes that ran this step are visited, and each
                        // node gets its own mangled copy of every task variable name.
                        for (String l_taskVarName : l_taskVarNames) {
                                
                            // Only task that were performed by the currently processed customer step instance are interesting.
                            // Wee need to map step ID of given CustomStepBase instace to a node name.
                            // 
                            for (String l_nodeName : p_stepNodes.get(l_step.getStepID())) {
                                // This variable mangling has to be done using the given utility class.
                                String l_realVarName = WorkflowLogicDefinition.getRealVariableName(l_nodeName, l_taskVarName);
                                
                                // The lookup uses the mangled name, but the converter below
                                // receives the logical name l_taskVarName together with the TASK
                                // scope.
                                if (l_globVarContext.hasVariable(l_realVarName)) {
                                    
                                    VariableValue l_varValue = l_globVarContext.getVariable(l_realVarName);
                                    
                                    // The order of calls to the following methods is crucial.
                                    // #getPIDsForVariable method performs the check of variable type and throws an exception
                                    // if it fails.
                                    String[] l_oldPIDs = l_pidConvertor.getPIDsForVariable(l_taskVarName, PrincipalIdConverter.VariableScope.TASK, l_varValue);
                                    String[] l_newPIDs = new String[l_oldPIDs.length];
                                    
                                    for (int i = 0; i < l_oldPIDs.length; i++) {
                                        l_newPIDs[i] = p_pidUpdater.updatePrincipalId(l_oldPIDs[i]);
                                    }
                                    
                                    // #convertVariableValue method performs the check of variable type and throws an exception
                                    // if it fails.
                                    VariableValue l_newVarValue = l_pidConvertor.convertVariableValue(l_taskVarName, 
                                            PrincipalIdConverter.VariableScope.TASK, l_oldPIDs, l_newPIDs, l_varValue);
                                    
                                    // Only set the variable if value has changed
                                    if (!l_varValue.equals(l_newVarValue)) {
                                        // The same logical variable may be written once per node,
                                        // and each real name is recorded separately.
                                        l_globVarContext.setVariable(l_realVarName, l_newVarValue);
                                        
                                        // Record the names of the variables whose value was changed here
                                        m_alreadyUpgradedVarNames.add(l_realVarName);
                                    }
                                }
                            }
                        }
                    }
                        
                    //
                    // Step Specific variables processing
                    //
                    {
                        // There is one mangled name per step ID, so no node loop is needed here,
                        // unlike the task scope.
                        for (String l_stepVarName : l_stepVarNames) {
                                
                            // This variable mangling has to be done using the given utility class.
                            String l_realVarName = WorkflowLogicDefinition.createStepSpecificVariableName(
                                    l_step.getStepID(), l_stepVarName);
                            
                            if (l_globVarContext.hasVariable(l_realVarName)) {
                                VariableValue l_varValue = l_globVarContext.getVariable(l_realVarName);
                                
                                // The order of calls to the following methods is crucial.
                                // #getPIDsForVariable method performs the check of variable type and throws an exception
                                // if it fails.
                                String[] l_oldPIDs = l_pidConvertor.getPIDsForVariable(l_stepVarName, PrincipalIdConverter.VariableScope.STEP, l_varValue);
                                String[] l_newPIDs = new String[l_oldPIDs.length];
                                
                                for (int i = 0; i < l_oldPIDs.length; i++) {
                                    l_newPIDs[i] = p_pidUpdater.updatePrincipalId(l_oldPIDs[i]);
                                }
                                
                                // #convertVariableValue method performs the check of variable type and throws an exception
                                // if it fails.
                                VariableValue l_newVarValue = l_pidConvertor.convertVariableValue(l_stepVarName, 
                                        PrincipalIdConverter.VariableScope.STEP, l_oldPIDs, l_newPIDs, l_varValue);
                                
                                // Only set the variable if value has changed
                                if (!l_varValue.equals(l_newVarValue)) {
                                    l_globVarContext.setVariable(l_realVarName, l_newVarValue);
                                    
                                    // Record the names of the variables whose value was changed here
                                    m_alreadyUpgradedVarNames.add(l_realVarName);
                                }
                                
                            }
                        }
                    }
                }
                
                // ------------------------------------------------------------
                // RUNTIME DATA
                // ------------------------------------------------------------
                {
                    // Runtime data is converted last, after all variables have been written back
                    // for this step.
                    String[] l_oldPIDs = 
                        l_pidConvertor.getRuntimeDataPrincipalIds(l_workflow, l_step);
                    String[] l_newPIDs = new String[l_oldPIDs.length];
                    
                    for (int i = 0; i < l_oldPIDs.length; i++) {
                        l_newPIDs[i] = p_pidUpdater.updatePrincipalId(l_oldPIDs[i]);
                    }
                    
                    // As with step data, new IDs are passed before old ones.
                    l_pidConvertor.saveRuntimeDataPrincipalIds(l_newPIDs, l_oldPIDs, l_workflow, l_step);
                }
            }
            
            // Only the template XML is returned. Variable changes were written into the live
            // context and are listed by getAlreadyUpgradedVarNames.
            return l_extTemplate.saveToXml(true);
        } catch (WorkflowException l_xe) {
            // A checked BridelinException that is not a WorkflowException cannot reach here. The
            // rethrow keeps the original exception, unlike doTemplateUpgrade, which wraps
            // BridelinException.
            throw l_xe;
        }
    }

    /**
     * This method does the conversion of template of an extensible workflow. 
     * It processes the STEP DATA -section of all custom steps contained in the template. 
     * There is no need to process RUNTIME and VARIABLE portion of all step as we do not define 
     * any runtime data or variables in a template and variables/runtime data will be processed 
     * when a new each workflow instance is created by using this tempalate.
     * So once the actual workflow instance is created, it can be already upgraded 
     * by a call to
     * {@link #doWorkflowUpgrade(WorkflowInstance, Map, Context, PrincipalIdUpgrader72)} 
     * method.
     * 
     * @param p_templateXml Workflow template definition stored as a string. 
     * Must not be <code>null</code>.
     * @param p_context Security context. 
     * @param p_pidUpdater The actual implementation of PID conversion for a given "from version / or what to what" conversion. 
     * @return Converted workflow definition string.
     * @throws WorkflowException In a case of failure.
     */
    public String doTemplateUpgrade(String p_templateXml, Context p_context, PrincipalIdUpgrader72 p_pidUpdater) 
    throws WorkflowException {

        try {
            
            // The template is parsed from the string, so p_templateXml must not be null.
            ExtensibleTemplate l_extTemplate = new ExtensibleTemplate(p_templateXml, true, p_context);
            
            for (CustomStepBase l_step : l_extTemplate.getAllCustomSteps()) {
                
                // Unlike doWorkflowUpgrade, a null converter is not checked here and would cause a
                // NullPointerException.
                PrincipalIdConverter l_pidConvertor = l_step.getPrincipalIdConvertor();
                
                // Only step data is converted, because a template holds no variables or runtime
                // data.
                String[] l_oldPIDs = l_pidConvertor.getStepDataPrincipalIds(l_step);
                String[] l_newPIDs = new String[l_oldPIDs.length];
                for (int i = 0; i < l_oldPIDs.length; i++) {
                    l_newPIDs[i] = p_pidUpdater.updatePrincipalId(l_oldPIDs[i]);
                }
                l_pidConvertor.saveConvertedStepDataPrincipalIds(l_newPIDs, l_oldPIDs, l_step);
            }
            
            return l_extTemplate.saveToXml(true);
        } catch (BridelinException l_xe) {
            // BridelinException is wrapped so that callers see only WorkflowException.
            throw new WorkflowException(l_xe);
        }
    }
    
    /**
     * Get a list of the variable names (as stored in the global variable context)
     * whose value was changed by {@link #doWorkflowUpgrade(WorkflowInstance, Map, Context, PrincipalIdUpgrader72)}.
     * 
     * @return List of names of the variables that were upgraded.
     */
    public List<String> getAlreadyUpgradedVarNames() {
        // The live internal list is returned, not a copy. It grows across every doWorkflowUpgrade
        // call on this object and is never cleared.
        return m_alreadyUpgradedVarNames;
    }
    
    /**
     * Names are appended once per change, so the same name can appear more than once if several
     * calls change it.
     */
    List<String> m_alreadyUpgradedVarNames = new ArrayList<String>();
    
    static 
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/upgrade/PrincipalIdUpgrader.java#1 $");
    }
}
