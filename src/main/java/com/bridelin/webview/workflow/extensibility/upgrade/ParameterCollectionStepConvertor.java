/*
 * Collects and rewrites the principal ids held by a ParameterCollectionStep.
 * getStepDataPrincipalIds builds one flat list: inputter, template owner, template modifier, then
 * each custom step's ids in getAllCustomSteps order. saveConvertedStepDataPrincipalIds takes old
 * and new lists in that same order, checks each old id against the step's current data, applies
 * changed ids and hands each custom step's slice to that step's own converter. Runtime data and
 * variables are not handled: those methods return empty arrays or null, or do nothing.
 */
package com.bridelin.webview.workflow.extensibility.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.ParameterCollectionStep;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.VariableValue;

import java.util.ArrayList;
import java.util.List;

public class ParameterCollectionStepConvertor extends PrincipalIdConverter {

	// Used to map the PID index of the string[] returned by getStepDataPrincipalIds.
	private static final int INPUTTER = 0;
	/**
	 * Fixed slot positions; any index above MODIFIED_BY belongs to a custom step.
	 */
	private static final int OWNER_ID = 1;
	private static final int MODIFIED_BY = 2;

	@Override
	public VariableValue convertVariableValue(String p_varName,
			VariableScope p_scope, String[] p_oldPIDs, String[] p_newPIDs,
			VariableValue p_oldValue) throws WorkflowException {
		return null;
	}

	@Override
	public String[] getGlobalVariableNamesContainingPIDs(CustomStepBase p_step)
			throws WorkflowException {
		return new String[0];
	}

	@Override
	public String[] getPIDsForVariable(String p_varName, VariableScope p_scope,
			VariableValue p_value) throws WorkflowException {
		return new String[0];
	}

	@Override
	public String[] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow,
			CustomStepBase p_step) throws WorkflowException {
		return new String[0];
	}

	/**
	 * Builds the flat list that saveConvertedStepDataPrincipalIds expects back, so the order here
	 * and there must stay the same.
	 */
	@Override
	public String[] getStepDataPrincipalIds(CustomStepBase p_step)
			throws WorkflowException {

		if (! (p_step instanceof ParameterCollectionStep)) {
			throw new WorkflowException("ParameterCollectionStepConvertor:15, Step should be instance of ParameterCollectionStep");
		}
		
		List<String> l_oldPids = new ArrayList<String>();
		
		ParameterCollectionStep l_parCollStep = (ParameterCollectionStep) p_step;
		
		// 0. Add inputter
		l_oldPids.add(l_parCollStep.getInputter());
		
		// 1. Add template metadata owner
		String l_templateMetadataXml = l_parCollStep.getTemplateMetadataXml();
		// Owner and modifier both come from the metadata XML stored on the step, parsed again on
		// each call.
		TemplateMetadata l_wfTemplate = new TemplateMetadata(l_templateMetadataXml);
		l_oldPids.add(l_wfTemplate.getOwner());
		
		// 2. Add template modified by id
		l_oldPids.add(l_wfTemplate.getModifiedBy());
		
		// 3, Add from custom steps
		String l_templateXml = l_parCollStep.getTemplateXml();
		ExtensibleTemplate l_extTemplate = new ExtensibleTemplate(l_templateXml, true, null);
		List<CustomStepBase> l_customSteps = l_extTemplate.getAllCustomSteps();
		for (CustomStepBase l_step : l_customSteps) {
			// A null converter is an error rather than being skipped, because skipping it would
			// shift every later index in the flat list.
			PrincipalIdConverter l_pidConvertor = l_step.getPrincipalIdConvertor();
			if (l_pidConvertor == null) {
				throw new WorkflowException("PrincipalIdUpgrader:39 Custom step (" +
						l_step.getClass().getName() + ") can not return null convertor");
			}
			// Each step adds as many entries as its converter reports; for example, two custom
			// steps reporting 2 and 1 ids give a list of 3 + 2 + 1 = 6.
			String[] l_stepOldPIDs = l_pidConvertor.getStepDataPrincipalIds(l_step);
			for (String l_oldPID : l_stepOldPIDs) {
				l_oldPids.add(l_oldPID);
			}
		}

		return l_oldPids.toArray(new String[l_oldPids.size()]);
	}

	@Override
	public String[] getStepVariableNamesContainingPIDs(CustomStepBase p_step)
			throws WorkflowException {
		return new String[0];
	}

	@Override
	public String[] getTaskVariableNamesContainingPIDs(CustomStepBase p_step)
			throws WorkflowException {
		return new String[0];
	}

	@Override
	public void saveConvertedStepDataPrincipalIds(String[] p_newPIDs,
			String[] p_oldPIDs, CustomStepBase p_step)
			throws WorkflowException {
		if (! (p_step instanceof ParameterCollectionStep)) {
			throw new WorkflowException("ParameterCollectionStepConvertor:17, Step should be instance of ParameterCollectionStep");
		}
		
		ParameterCollectionStep l_parCollStep = (ParameterCollectionStep) p_step;

		// Load Template Metadata
		String l_templateMetadataXml = l_parCollStep.getTemplateMetadataXml();
		TemplateMetadata l_wfTemplate = new TemplateMetadata(l_templateMetadataXml);
		
		// Load Extensible Template
		String l_templateXml = l_parCollStep.getTemplateXml();
		ExtensibleTemplate l_extTemplate = new ExtensibleTemplate(l_templateXml, true, null);

		// Both arrays are indexed by the same i, so p_oldPIDs must be at least as long as
		// p_newPIDs, in the order getStepDataPrincipalIds produces.
		for (int i=0; i < p_newPIDs.length; i++) {
			// A null or empty new id skips its slot. Custom step ids are not skipped here; they are
			// passed on to each custom step's own convertor.
			if (i <= MODIFIED_BY && (p_newPIDs[i] == null || "".equals(p_newPIDs[i]))){
				continue;
			}
			
			switch (i) {
			
			case INPUTTER:
				// The inputter slot is only checked here; the new inputter is applied by the
				// setData call below.
				if (!p_oldPIDs[i].equals(l_parCollStep.getInputter())) {
					throw new WorkflowException("ParameterCollectionStepConverter:69, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
				}
				break;
			
			case OWNER_ID:
				if (!p_oldPIDs[i].equals(l_wfTemplate.getOwner())) {
					throw new WorkflowException("ParameterCollectionStepConverter:75, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
				}
				
				// Rewrites the metadata only when the id actually changes, keeping label,
				// description and shipped flag as they are.
				if (!p_newPIDs[i].equals(p_oldPIDs[i])) {
					l_wfTemplate.changeValues(l_wfTemplate.getLabel(), l_wfTemplate.getDescription(), p_newPIDs[i], l_wfTemplate.getShippedByBridelin());
				}
				
				break;

			case MODIFIED_BY:
				if (!p_oldPIDs[i].equals(l_wfTemplate.getModifiedBy())) {
					throw new WorkflowException("ParameterCollectionStepConverter:81, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
				}

				if (!p_newPIDs[i].equals(p_oldPIDs[i])) {
					// Keeps the last modified time and replaces only the modifier id.
					l_wfTemplate.setModified(l_wfTemplate.getLastModified(), p_newPIDs[i]);
				}

				break;
			
			// Reached once, at the first custom-step index; the inner loop walks every custom step
			// and consumes all remaining indexes.
			default:
				List<CustomStepBase> l_customSteps = l_extTemplate.getAllCustomSteps();
				for (CustomStepBase l_step : l_customSteps) {
					PrincipalIdConverter l_pidConvertor = l_step.getPrincipalIdConvertor();
					if (l_pidConvertor == null) {
						throw new WorkflowException("PrincipalIdUpgrader:39 Custom step (" +
								l_step.getClass().getName() + ") can not return null convertor");
					}
					
					String[] l_stepOldPIDs = l_pidConvertor.getStepDataPrincipalIds(l_step);
					
					String[] l_stepNewPIDs = new String[l_stepOldPIDs.length];
					int j = 0;
					for (String l_oldPID : l_stepOldPIDs) {
						// Each old id from the step's converter must equal the old id at the
						// current flat index; any mismatch means the lists are out of step.
						if (!p_oldPIDs[i].equals(l_oldPID)) {
							throw new WorkflowException("ParameterCollectionStepConverter:109, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
						}
						
						// Advances i along with j. Example: flat indexes 3 and 4 belonging to one
						// step fill its new array at j=0 and j=1, leaving i at 5.
						l_stepNewPIDs[j++] = p_newPIDs[i++];
					}

					l_pidConvertor.saveConvertedStepDataPrincipalIds(l_stepNewPIDs, l_stepOldPIDs, l_step);
				}
				
				// Undoes one extra step, since the for loop adds one again; in the example, i goes
				// 5 to 4 to 5 and the loop ends.
				i--; // to go back one index

			}
			// Runs once per processed slot; a null or empty new inputter keeps the current one,
			// and the template XML written back includes the custom steps' saved changes.
			l_parCollStep.setData(p_newPIDs[0] == null || "".equals(p_newPIDs[0]) ? l_parCollStep.getInputter() : p_newPIDs[0], l_wfTemplate, l_extTemplate.saveToXml(true));
		}
	}

	@Override
	public void saveRuntimeDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs,
								ExtensibleFlowInstance p_flow, CustomStepBase p_step)
		throws WorkflowException {
	}
	
	static {
		ClassVersionCache
		.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/upgrade/ParameterCollectionStepConvertor.java#1 $");
	}
}
