/*
 * Reads and rewrites the principal IDs held in the rows of an Update Permission step's permission
 * data. getStepDataPrincipalIds returns one ID per row in row order.
 * saveConvertedStepDataPrincipalIds expects its new and old arrays in that same order and writes
 * each changed ID into the row at the matching index. Every runtime and variable method here
 * reports nothing: each returns an empty array, null, or does nothing.
 */
package com.bridelin.webview.workflow.extensions.updatepermission.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.updatepermission.PermissionRow;
import com.bridelin.webview.workflow.extensions.updatepermission.UpdatePermissionData;
import com.bridelin.webview.workflow.extensions.updatepermission.UpdatePermissionStep;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.VariableValue;

import java.util.ArrayList;
import java.util.List;

public class UpdatePermissionStepConvertor extends PrincipalIdConverter {

	@Override
	public String[] getStepDataPrincipalIds(CustomStepBase p_step) throws WorkflowException {
		// Other step types are rejected before the cast, so a wrong step raises WorkflowException
		// rather than ClassCastException.
		if ( !(p_step instanceof UpdatePermissionStep) ){
			throw new WorkflowException("UpdatePermissionStepConvertor:21, Step should be instance of UpdatePermissionStep");
		}
		UpdatePermissionStep l_updatePermStep = (UpdatePermissionStep) p_step;
		UpdatePermissionData l_permissionData = l_updatePermStep.getPermissionData();
		int l_rowCount = l_permissionData.getSize();
		List<String> l_principalIds = new ArrayList<String>();
		// Each row's ID is added as returned, duplicates included, so array position i always
		// stands for row i.
		for(int i = 0; i < l_rowCount; i++){
			String l_principalId = l_permissionData.getRow(i).getPrincipalId();
			l_principalIds.add(l_principalId);
		}		
		return l_principalIds.toArray(new String[l_principalIds.size()]);		
	}

	@Override
	public void saveConvertedStepDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs, CustomStepBase p_step) throws WorkflowException {		
		if ( !(p_step instanceof UpdatePermissionStep) ){
			throw new WorkflowException("UpdatePermissionStepConvertor:21, Step should be instance of UpdatePermissionStep");
		}	
		UpdatePermissionStep l_updatePermStep = (UpdatePermissionStep) p_step;
		UpdatePermissionData l_permissionData = l_updatePermStep.getPermissionData();	
		
		// Keeps the index alignment with rows; for example, 3 rows but 2 new IDs throws before any
		// row is touched.
		if(p_newPIDs.length != l_permissionData.getSize()) {
			WorkflowException l_wfe = new WorkflowException("UpdatePermissionStepConverter:40, Error when saving converted principal IDs for UpdatePermissionStep (step ID: " + l_updatePermStep.getStepID() 
					+ ") : " + "Length of array with converted principal IDs does not match length of " + 
					"rows with non-converted principal IDs");		
			throw l_wfe;			
		}
		
		for(int i = 0; i < p_newPIDs.length; i++) {
			// Null, empty or unchanged new IDs leave the row alone; new "u2" over old "u1" is
			// applied, new "u1" over old "u1" is skipped.
			if(    (p_newPIDs[i] != null) 
				&& !"".equals(p_newPIDs[i]) 
				&& !(p_newPIDs[i].equals(p_oldPIDs[i])) ){
								
				PermissionRow l_row = l_permissionData.getRow(i);	
				// The old ID must still match the row's current ID; a mismatch throws, and rows
				// updated earlier in this loop keep their new principal.
				if(! p_oldPIDs[i].equals(l_row.getPrincipalId()) ) {
					WorkflowException l_wfe = new WorkflowException("UpdatePermissionStepConverter:58, Error when saving converted principal IDs for UpdatePermissionStep (step ID: " + l_updatePermStep.getStepID() 
							+ ") : " + "Old principal ID and current principal ID does not match");		
					throw l_wfe;					
				}
				// Every other field of the row is copied back unchanged; only the principal is
				// replaced, by the one WorkflowWebuiCommon.findPrincipalSafe returns for the new
				// ID.
				l_permissionData.updateRow(	i, l_row.getAction( ), 
											l_row.getApplyTo( ), 
											WorkflowWebuiCommon.findPrincipalSafe(p_newPIDs[i]), 
											l_row.getRead( ), l_row.getWrite( ),
											l_row.getDelete( ), l_row.getAdmin( ), 
											l_row.getReadInherit( ), l_row.getWriteInherit( ),
											l_row.getDeleteInherit( ), l_row.getAdminInherit( ) );				
			}
		}
	}

	@Override
	public String[] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow, CustomStepBase p_step) throws WorkflowException {		
		// No runtime principal IDs are reported, so saveRuntimeDataPrincipalIds below is left with
		// nothing to store.
		return new String[0];
	}

	@Override
	public void saveRuntimeDataPrincipalIds(String[] p_newPIDs,	String[] p_oldPIDs, ExtensibleFlowInstance p_flow, CustomStepBase p_step) throws WorkflowException {
		//do nothing
	}

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/updatepermission/upgrade/UpdatePermissionStepConvertor.java#1 $");
	}


	/**
	 * No global, task or step variable names are reported for this step type.
	 */
	@Override
	public String[] getGlobalVariableNamesContainingPIDs(CustomStepBase p_step)	throws WorkflowException {
		return new String[0];
	}


	@Override
	public String[] getTaskVariableNamesContainingPIDs(CustomStepBase p_step)
			throws WorkflowException {
		return new String[0];
	}


	@Override
	public String[] getStepVariableNamesContainingPIDs(CustomStepBase p_step)
			throws WorkflowException {
		return new String[0];
	}


	@Override
	public String[] getPIDsForVariable(String p_varName,
			VariableScope p_scope, VariableValue p_value)
			throws WorkflowException {
		// Returns no IDs for any variable name, scope or value.
		return new String[0];
	}


	@Override
	public VariableValue convertVariableValue(String p_varName,
			VariableScope p_scope, String[] p_oldPIDs, String[] p_newPIDs,
			VariableValue p_oldValue) throws WorkflowException {
		// Returns null for every variable, whatever the old and new IDs.
		return null;
	}

}
